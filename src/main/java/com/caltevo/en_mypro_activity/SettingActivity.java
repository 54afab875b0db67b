/*
 * Settings screen that shows and clears the cache size, logs the user out, checks for a newer app
 * version and switches push notifications on or off. initView restores the push toggle from the
 * "tuisong" flag in the private "serinfo" preferences. setListener routes the three rows and the
 * toggle to this activity's onClick and onCheckedChanged. The same "serinfo" file holds both the
 * push flag and the login data, so the logout row's clear also wipes the push flag. The update
 * check compares against the server version that MainActivity keeps in its static value field.
 */
package com.caltevo.en_mypro_activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.caltevo.en_mypro.R;
import com.caltevo.en_mypro_util.DataCleanManager;
import com.caltevo.en_mypro_util.Myapplication;

public class SettingActivity extends ParentActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

	private RelativeLayout r1;
	private RelativeLayout r2;
	private RelativeLayout rn;
	private ImageView back;
	private String size;
	private TextView cachesize;
	private ToggleButton tvSound;

	@Override
	public void setView() {
		setContentView(R.layout.setting);
	}

	@Override
	public void initView() {
		r1 = (RelativeLayout) findViewById(R.id.r1);
		r2 = (RelativeLayout) findViewById(R.id.r2);
		rn = (RelativeLayout) findViewById(R.id.rn);
		TextView title = (TextView) findViewById(R.id.toptitle);
		tvSound = (ToggleButton) findViewById(R.id.tglSound);
		// A missing flag defaults to false, so a fresh install or a cleared "serinfo" file shows
		// the toggle off.
		SharedPreferences sp = getSharedPreferences("serinfo",
				Context.MODE_PRIVATE);

		boolean istusong = sp.getBoolean("tuisong", false);

		if (istusong) {
			tvSound.setChecked(true);
		} else {
			tvSound.setChecked(false);
		}
		title.setText("设置");
		back = (ImageView) findViewById(R.id.topback);
		back.setVisibility(View.VISIBLE);
		back.setImageResource(R.drawable.left);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cachesize = (TextView) findViewById(R.id.size);
		// getTotalCacheSize can throw; in that case the size label keeps its layout text and the
		// screen still opens.
		try {
			size = DataCleanManager.getTotalCacheSize(context);
			cachesize.setText(size);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setListener() {
		r1.setOnClickListener(this);
		r2.setOnClickListener(this);
		rn.setOnClickListener(this);
		tvSound.setOnCheckedChangeListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.r1:
			// The label is set to "0K" directly instead of being measured again after clearing.
			DataCleanManager.clearAllCache(context);
			cachesize.setText("0K");
			Toast.makeText(context, "请除缓存成功", 200).show();
			break;
		case R.id.r2:
			// Clears every key in "serinfo", not only the login data, so the push toggle reads off
			// the next time this screen opens; currentUser is nulled so other screens see no
			// logged-in user.
			SharedPreferences sp = getSharedPreferences("serinfo",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor cleandata = sp.edit();
			cleandata.clear().commit();
			Myapplication.currentUser = null;
			Toast.makeText(context, "已退出登录", 200).show();
			finish();
			break;
		case R.id.rn:
			PackageManager pm = getPackageManager();
			PackageInfo packageInfo;
			try {
				packageInfo = pm.getPackageInfo(getPackageName(), 0);
				int currentversionCode = packageInfo.versionCode;
				// 获取服务器版本号:
				if (MainActivity.value != null) {
					double currentver = MainActivity.value;
					if (currentver > currentversionCode) {
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setMessage("发现新版本，是否更新？");
						builder.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// The update service receives the APK location as the
										// "path" extra.
										startService(new Intent(
												SettingActivity.this,
												UpdataService.class)
												.putExtra(
														"path",
														"http://203.0.113.10:8081/hbbapp/HJPic/apk/en_mypro.apk"));
										dialog.dismiss();
									}
								});
						builder.setNegativeButton("否",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.create().show();
					}

				}
			} catch (Exception e) {
			}
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Besides resuming or stopping push delivery, each branch writes the "tuisong" flag so
		// that initView restores the same toggle state next time.
		if (isChecked) {
			JPushInterface.resumePush(this);
			SharedPreferences mSharedPreferences = this.context
					.getSharedPreferences("serinfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			mEditor.putBoolean("tuisong", true);
			mEditor.commit();
		} else {
			JPushInterface.stopPush(this);
			SharedPreferences mSharedPreferences = this.context
					.getSharedPreferences("serinfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			mEditor.putBoolean("tuisong", false);
			mEditor.commit();
		}
	}
}
