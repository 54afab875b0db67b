/*
 * Shows the registration agreement as a fixed web page in a WebView, with a back arrow in the top
 * bar that closes the screen.
 */
package com.caltevo.en_mypro_activity;

import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltevo.en_mypro.R;

public class XieyiActivity extends ParentActivity {

	private ImageView back;
	private WebView webview;
	private WebSettings webSettings;

	@Override
	public void setView() {
		setContentView(R.layout.xieyi);
	}

	@Override
	public void initView() {
		TextView title = (TextView) findViewById(R.id.toptitle);
		title.setText("注册协议");
		back = (ImageView) findViewById(R.id.topback);
		back.setVisibility(View.VISIBLE);
		back.setImageResource(R.drawable.left);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
		webview = (WebView) findViewById(R.id.webview);
		webSettings = webview.getSettings();
		webview.loadUrl("http://203.0.113.10:8081/hbbapp//zcxy/zcxy.html");
		// Wide viewport plus overview mode fits the page's full width to the screen.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
	}

	/**
	 * Empty because the only listener, on the back arrow, is attached in initView.
	 */
	@Override
	public void setListener() {

	}

}
