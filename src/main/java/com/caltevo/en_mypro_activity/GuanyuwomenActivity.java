/*
 * Shows a static about page in a WebView under the shared title bar with a back arrow. All setup
 * happens in initView, so setListener has nothing to do.
 */
package com.caltevo.en_mypro_activity;

import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltevo.en_mypro.R;

/**
 * 关于我们
 */
public class GuanyuwomenActivity extends ParentActivity {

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
		title.setText("关于我们");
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
		// Wide viewport together with overview mode lays the page out at its declared width and
		// then zooms out to fit the screen width.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webview.loadUrl("http://203.0.113.10:8081/hbbapp/zcxy/gywm.html");
	}

	@Override
	public void setListener() {

	}

}
