/*
 * Reuses the parent's page unchanged, overriding only the two hooks that supply the title text and
 * the list fragment.
 */
package com.caltevo.en_mypro_activity;

import android.support.v4.app.Fragment;

import com.caltevo.en_mypro_fragment.Zhibofangtanfragment;

/**
 * 订阅的直播访谈频道
 */
public class Dy_ZhibofangtanActivity extends Dy_RemenzhuantiActivity {

	@Override
	protected String getTopTitle() {
		return "直播访谈";
	}

	@Override
	protected Fragment newFragment() {
		return new Zhibofangtanfragment();
	}
}
