/*
 * Reuses the province list and its setup from the registration picker. It replaces the item click
 * so that a chosen province opens CityList with that province's id. initView also stores the
 * activity in the static instance field.
 */
package com.caltevo.en_mypro_activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * 空气质量选城市的第一步：与注册选省份同一个省份列表，点选后由CityList列出该省城市；本界面留着，由CityList选定城市后关闭。
 */
public class LocationActivity extends Choosecity_register {
	public static LocationActivity instance;

	@Override
	public void initView() {
		super.initView();
		instance = this;
	}

	@Override
	public void setListener() {
		// The parent's listeners are set first, and then this click listener replaces the parent's
		// one on citylist.
		super.setListener();
		citylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(LocationActivity.this, CityList.class);
				// Row positions are one ahead of list indexes, so tapping position 1 reads
				// list.get(0).
				intent.putExtra("pid", list.get(arg2 - 1).getProvinceid());
				startActivity(intent);
			}
		});
	}
}
