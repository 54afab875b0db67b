/*
 * Hosts the main screen: a three-page tab pager with a bottom tab bar, inside a sliding side menu
 * that shows MenuFragment. onCreate builds the menu layout first, because that step sets the
 * content view, and then builds the pager. It then compares an online-config "version" parameter
 * with the installed versionCode and offers a download when the parameter is higher. btnClick
 * switches pages and adjusts how far a swipe can open the menu. Back must be pressed twice within
 * two seconds to leave, and destroying the activity kills the whole process.
 */
package com.caltevo.en_mypro_activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnovo.zutilbuaa.ZGLogUtil;
import com.caltevo.en_mypro.R;
import com.caltevo.en_mypro_fragment.MainFragment;
import com.caltevo.en_mypro_fragment.Personcenterfragment;
import com.caltevo.en_mypro_fragment.Searchfragment;
import com.caltevo.en_mypro_view.CustomNoScrollViewPager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面
 * 
 */
public class MainActivity extends SlidingFragmentActivity {
	public static SharedPreferences ShareConfig = null;
	private Fragment mContent;
	public static SlidingMenu slidingMenu;
	private long mMillis = 0;
	private ImageView image_home, image_socal, image_person;
	private TextView text_home, text_socal, text_person;

	public static CustomNoScrollViewPager myviewpager;
	private MainFragment mainFragment;
	private List<Fragment> myfragmentlist = new ArrayList<Fragment>();
	private my_fragment_adpter fragmentadapter;
	static SharedPreferences.Editor edit;
	/**
	 * Static, and assigned only when the parameter is non-empty, so it keeps the last parsed value
	 * for the life of the process; it stays null if the parameter has never been set.
	 */
	public static Double value;
	/**
	 * 自动更新
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OnlineConfigAgent.getInstance().updateOnlineConfig(this); // 自动更新
		initSlidingMenu(savedInstanceState);
		initviewpager();
		// The parameter must parse as a number, such as "6" or "6.0"; parseDouble runs outside the
		// try below.
		if (!OnlineConfigAgent.getInstance().getConfigParams(this, "version")
				.equals("")) {
			value = Double.parseDouble(OnlineConfigAgent.getInstance()
					.getConfigParams(this, "version"));// 获取在线参数的储存值
		}
		PackageManager manager = this.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			int version = Integer.valueOf(info.versionCode);
			// Example: with versionCode 5, a parameter of "6" gives 6.0 > 5 and the dialog
			// appears, while "5" shows no dialog.
			if (value != null && value > version) {
				updateversion();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 自动更新弹窗
	 */
	private void updateversion() {
		AlertDialog.Builder builder=new AlertDialog.Builder(this);		
		builder.setMessage("发现新版本，是否更新？");	
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// UpdataService receives the fixed APK address under the path extra; the dialog is
				// dismissed right after the service starts, without waiting for the download.
				startService(new Intent(MainActivity.this,UpdataService.class).putExtra("path","http://203.0.113.10:8081/hbbapp/HJPic/apk/en_mypro.apk"));
			    dialog.dismiss();
			}
		});
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			    dialog.dismiss();
			}
		});
		builder.create().show();
	}
	/**
	 * 初始化 viewpager;
	 */
	private void initviewpager() {
		image_home = (ImageView) findViewById(R.id.img_home);
		image_socal = (ImageView) findViewById(R.id.img_socal);
		image_person = (ImageView) findViewById(R.id.img_person);
		image_home.setImageResource(R.drawable.a033);
		text_home = (TextView) findViewById(R.id.text_home);
		text_socal = (TextView) findViewById(R.id.text_socal);
		text_person = (TextView) findViewById(R.id.text_person);
		text_home.setTextColor(getResources().getColor(R.color.blue));

		myviewpager = (CustomNoScrollViewPager) findViewById(R.id.my_viewpage);
		// There are only three pages, so a limit of 3 keeps every fragment alive and switching
		// tabs does not recreate them.
		myviewpager.setOffscreenPageLimit(3);// 预加载
		mainFragment = new MainFragment();
		// The order of this list fixes the tab indices used by onPageSelected and btnClick: 0 is
		// home, 1 is search, 2 is the personal center.
		myfragmentlist.add(mainFragment);

		Searchfragment sfragment = new Searchfragment();// 采访
		myfragmentlist.add(sfragment);
		Personcenterfragment personfragment = new Personcenterfragment();// 个人中心
		myfragmentlist.add(personfragment);
		fragmentadapter = new my_fragment_adpter(getSupportFragmentManager());
		myviewpager.setAdapter(fragmentadapter);
		myviewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Exactly one tab is highlighted: its icon switches to the selected variant and
				// its label turns blue, while the other two go back to the plain icon and gray.
				// Any position other than 0 or 1 is treated as the personal tab.
				if (position == 0) {
					image_home.setImageResource(R.drawable.a033);
					image_socal.setImageResource(R.drawable.a04);
					image_person.setImageResource(R.drawable.a05);
					text_home.setTextColor(getResources().getColor(R.color.blue));
					text_socal.setTextColor(getResources().getColor(R.color.gray));
					text_person.setTextColor(getResources().getColor(R.color.gray));
				} else if (position == 1) {
					image_home.setImageResource(R.drawable.a03);
					image_socal.setImageResource(R.drawable.a044);
					image_person.setImageResource(R.drawable.a05);
					text_home.setTextColor(getResources().getColor(R.color.gray));
					text_socal.setTextColor(getResources().getColor(R.color.blue));
					text_person.setTextColor(getResources().getColor(R.color.gray));
				} else {
					image_home.setImageResource(R.drawable.a03);
					image_socal.setImageResource(R.drawable.a04);
					image_person.setImageResource(R.drawable.a055);
					text_home.setTextColor(getResources().getColor(R.color.gray));
					text_socal.setTextColor(getResources().getColor(R.color.gray));
					text_person.setTextColor(getResources().getColor(R.color.blue));

				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	/**
	 * 初始化侧拉的导航条
	 * @param savedInstanceState 
	 */
	private void initSlidingMenu(Bundle savedInstanceState) {
		// setContentView here inflates the layout whose views initviewpager looks up, which is why
		// onCreate calls this method first.
		slidingMenu = getSlidingMenu();
		setContentView(R.layout.content_frame);
		setBehindContentView(R.layout.menu_frame);// 设置菜单的布局
		// The menu fragment is committed into the behind view, so the menu layout must be set
		// before this transaction.
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new MenuFragment()).commit();
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);// 设置屏幕触碰响应范围
		getSlidingMenu().setShadowWidthRes(R.dimen.shadow_width);// 设置阴影宽度
		getSlidingMenu().setShadowDrawable(R.drawable.shadow);// 设置阴影图片
		getSlidingMenu().setBehindOffsetRes(R.dimen.slidingmenu_offset);// 预留的边
		getSlidingMenu().setFadeDegree(0.35F);
	}

	public void switchContent(Fragment fragment) {
		// Records the fragment and closes the menu; the pager's pages are left unchanged.
		mContent = fragment;
		getSlidingMenu().showContent();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			toggle();
			return true;
			
		}
		return super.onOptionsItemSelected(item);
	}
	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.id_home_layout:
			myviewpager.setCurrentItem(0);
			// On the home tab, full-screen swipes open the menu only while the home fragment's own
			// pager is on its first page. On later pages TOUCHMODE_NONE leaves horizontal swipes
			// to that inner pager.
			if (mainFragment.viewpager.getCurrentItem() == 0) {
				slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);// 设置屏幕触碰响应范围
			} else {
				slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			}
			break;
		case R.id.id_socal_layout:
			myviewpager.setCurrentItem(1);
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);// 设置屏幕触碰响应范围
			break;
		case R.id.id_person_layout:
			myviewpager.setCurrentItem(2);
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);// 设置屏幕触碰响应范围
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZGLogUtil.d("销毁" + android.os.Process.myPid());
		// Ending the process after super.onDestroy discards all static state, including value,
		// slidingMenu and myviewpager.
		android.os.Process.killProcess(android.os.Process.myPid());// 功能：结束一个进程。pid 为进程标识符。
	}
	/**
	 * 重写返回按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// mMillis starts at 0, so the first press always shows the toast. Two presses 1.5 s
			// apart exit, while presses 3 s apart only show the toast again and restart the
			// two-second window.
			if ((System.currentTimeMillis() - mMillis) > (2 * 1000)) {
				Toast.makeText(this, "再次点击返回键，将退出程序", Toast.LENGTH_SHORT).show();
				mMillis = System.currentTimeMillis();
			} else {
				try {
					finish();
				} catch (Exception e) {
					ZGLogUtil.e(e.toString());
				}

				flag = true;
			}
		} else {
			// Only keys other than back reach the default handling; back is never passed to super.
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private class my_fragment_adpter extends FragmentPagerAdapter {
		public my_fragment_adpter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt instances from myfragmentlist instead of creating a new
			// fragment on each call.
			return myfragmentlist.get(position);
		}
		@Override
		public int getCount() {
			return myfragmentlist.size();
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
}
