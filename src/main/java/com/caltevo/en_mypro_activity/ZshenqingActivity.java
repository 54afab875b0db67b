/*
 * Shows a fixed web page in a WebView under a title bar. The title bar has a back button that
 * closes the screen and a top-right button that opens ZaixianshenqingActivity. That button checks
 * Myapplication.currentUser first and shows a toast instead when no user is set. setscreen adjusts
 * the WebView's settings to the screen density after the page load has been started.
 */
package com.caltevo.en_mypro_activity;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evnovo.zutilbuaa.ZGToastUtil;
import com.caltevo.en_mypro.R;
import com.caltevo.en_mypro_util.Myapplication;

public class ZshenqingActivity extends ParentActivity {
	private WebSettings webSettings;
	private WebView webview;
	private Button toprightbutton;
	private ImageView back;
	private ProgressBar progressbar;

	@Override
	public void setView() {
		setContentView(R.layout.zgk);
	}

	@Override
	public void initView() {
		toprightbutton= (Button) findViewById(R.id.toprightbutton);
		toprightbutton.setText("在线申请");
		toprightbutton.setVisibility(View.VISIBLE);
		toprightbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The user is checked on each tap, not once at setup, so a login made later lets
				// the next tap through.
				if(Myapplication.currentUser==null){
					ZGToastUtil.showShortToast(context, "请先登录");
					return;
				}else{
					startActivity(new Intent(ZshenqingActivity.this, ZaixianshenqingActivity.class));
				}
			}
		});
		webview = (WebView) findViewById(R.id.webview);
		// webSettings has to be set here because setscreen reads it.
		webSettings = webview.getSettings();
		back = (ImageView) findViewById(R.id.topback);
		back.setImageResource(R.drawable.left);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		((TextView) findViewById(R.id.toptitle)).setText("依申请公开");
		
		webview.loadUrl("http://203.0.113.10:8081/hbbapp/zcxy/smy.html");
		setscreen();
	}

	@Override
	public void setListener() {

	}
	/**
	 * Turns on JavaScript, a wide viewport and overview mode, so the page lays out at its own
	 * width and is scaled to fit the view. The default zoom is then picked from densityDpi.
	 */
	private void setscreen() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mDensity = dm.densityDpi;
		webSettings.setJavaScriptEnabled(true);

		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// Only exact density constants match. Low gets CLOSE, medium gets MEDIUM, high and above
		// and TV get FAR, and any other value, such as 420 dpi, falls through to MEDIUM.
		if (mDensity == DisplayMetrics.DENSITY_HIGH) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else if (mDensity == DisplayMetrics.DENSITY_LOW) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		} else if (mDensity == DisplayMetrics.DENSITY_XHIGH) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if (mDensity == DisplayMetrics.DENSITY_XXHIGH) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if (mDensity == DisplayMetrics.DENSITY_XXXHIGH) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if (mDensity==DisplayMetrics.DENSITY_TV) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		}else {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		}
	}
}
