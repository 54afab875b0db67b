/*
 * Shows a full-screen subscription channel page: onCreate removes the window title bar and
 * inflates dy_fragment. It then puts the text from getTopTitle() into the top bar, turns the
 * top-left image into a back arrow that finishes the activity, and swaps the fragment from
 * newFragment() into dy_frame. Subclasses change the page by overriding only those two hooks.
 */
package com.caltevo.en_mypro_activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltevo.en_mypro.R;
import com.caltevo.en_mypro_fragment.Zhuantifragment;

/**
 * 订阅的热点专题频道：在标题栏下放入专题列表fragment。
 * Dy_ZhibofangtanActivity换成直播访谈的标题和fragment。
 */
public class Dy_RemenzhuantiActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the framework throws if a window feature is
		// requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dy_fragment);
		((TextView) findViewById(R.id.toptitle)).setText(getTopTitle());
		ImageView back = (ImageView) findViewById(R.id.topback);
		back.setVisibility(View.VISIBLE);
		back.setImageResource(R.drawable.left);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// commit() only schedules the swap; it runs on the main thread after onCreate returns, not
		// immediately here.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.dy_frame, newFragment()).commit();
	}

	/**
	 * Hook read once during onCreate; override it to give the top bar a different title.
	 */
	protected String getTopTitle() {
		return "热点专题";
	}

	/**
	 * Hook called once per onCreate, so it must return a new fragment instance each time.
	 */
	protected Fragment newFragment() {
		return new Zhuantifragment();
	}
}
