/*
 * Shows a fixed information guide page in a WebView, under a fixed title and a back button that
 * closes the screen. initView starts the page load and then applies the web settings.
 */
package com.caltevo.en_mypro_activity;

import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltevo.en_mypro.R;

public class ZzhinanActivity extends ParentActivity {
	WebSettings webSettings;
	WebView webview;
	ImageView back;

	@Override
	public void setView() {
		setContentView(R.layout.zhinan);
	}

	@Override
	public void initView() {
		webview = (WebView) findViewById(R.id.webview);
		webSettings = webview.getSettings();
		back = (ImageView) findViewById(R.id.topback);
		back.setVisibility(View.VISIBLE);
		back.setImageResource(R.drawable.left);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.toptitle);
		title.setText("信息公开指南");
		webview.loadUrl("http://203.0.113.10:8081/hbbapp/zcxy/publicinfoguide/index.html");
		setscreen();
	}

	@Override
	public void setListener() {
	}

	/**
	 * Turns on JavaScript and lets the page use a wide viewport that is zoomed out to fit the
	 * screen width.
	 */
	private void setscreen() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int mDensity = metrics.densityDpi;
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
	}

}
