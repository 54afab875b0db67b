/*
 * Builds a tabbed screen: a horizontal strip of title TextViews above a swipeable pager of content
 * fragments, with the page order read from a saved list in SharedPreferences or from a fixed
 * default. onActivityCreated wires the views in a required order: title views, then the page list,
 * then the adapter, then tab listeners. Page changes and tab taps are kept in step by index, so
 * child i of the title strip must match page i. onResume rebuilds the pages when the shared
 * Myapplication.ischange flag is set. The static MainActivity.slidingMenu is toggled and allowed
 * to open by swipe only while the first page is showing.
 */
package com.caltevo.en_mypro_fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltevo.en_mypro.R;
import com.caltevo.en_mypro_activity.DragLanmuActivity;
import com.caltevo.en_mypro_activity.LocationActivity;
import com.caltevo.en_mypro_activity.MainActivity;
import com.caltevo.en_mypro_util.Myapplication;
import com.caltevo.en_mypro_view.Cust_HorizontalScrollView;
import com.caltevo.en_mypro_view.Cust_ViewPage_false;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint({ "ValidFragment", "NewApi" })
public class MainFragment extends Fragment {
	public Cust_ViewPage_false viewpager;
	private FragmentStatePagerAdapter adapter;
	// Pages shown by the pager, in display order; the adapter reads this list directly, so it must
	// be refilled before notifyDataSetChanged is called.
	private List<Fragment> fragmentlist = new ArrayList<Fragment>();
	private Cust_HorizontalScrollView ScrollView;
	// 栏目按钮以及栏目contener
	private LinearLayout title_scrollLayout;
	// 栏目顶部按钮
	ImageView buttonright, back;
	// The eight title views, t0 to t7, in strip order; initlanmu writes saved titles into them by
	// the same index as the pages.
	List<TextView> tvlist = new ArrayList<TextView>();
	// Saved page order as deserialized maps; each map's "item_text" value is a numeric page id.
	List<HashMap<String, Object>> list;
	ImageView btn_lanmu;
	List<String> titlelist = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// 引入栏目窗口
		View view = inflater.inflate(R.layout.content, null);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		// inittitle must run first because initlanmu sets text on tvlist entries by index.
		inittitle();
		initlanmu();

		// 设置顶部栏目图标
		back = (ImageView) getActivity().findViewById(R.id.topback);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The back button toggles the shared sliding menu: it closes it when open and
				// opens it otherwise.
				if (MainActivity.slidingMenu.isMenuShowing()) {
					MainActivity.slidingMenu.showContent();
				} else {
					MainActivity.slidingMenu.showMenu();
				}
			}
		});
		buttonright = (ImageView) getActivity().findViewById(
				R.id.toprightimageview);
		buttonright.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), LocationActivity.class));
			}
		});
		TextView title = (TextView) getActivity().findViewById(R.id.toptitle);
		title.setText("走进环保");

		btn_lanmu = (ImageView) getView().findViewById(R.id.btn_lanmu);
		btn_lanmu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), DragLanmuActivity.class);
				startActivity(i);
			}
		});

		ScrollView = (Cust_HorizontalScrollView) getView().findViewById(
				R.id.title_scrollview);
		title_scrollLayout = (LinearLayout) getView().findViewById(
				R.id.title_scrollLayout);
		viewpager = (Cust_ViewPage_false) getView().findViewById(
				R.id.my_viewpage);
		// With eight pages, a limit of 7 keeps every page alive, since the farthest page is seven
		// away from any other.
		viewpager.setOffscreenPageLimit(7);
		// Child fragment manager, so the pages are owned by this fragment rather than by the
		// activity.
		adapter = new my_fragment_adpter(getChildFragmentManager());
		viewpager.setAdapter(adapter);
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Touch-opening of the side menu is turned off first and turned back on only for page
			// 0, so a swipe opens the menu only from the first page.
			@Override
			public void onPageSelected(int position) {
				// 不显示左侧
				MainActivity.slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
				// viewpager时候打开左侧菜单
				if (viewpager.getCurrentItem() == 0) {
					/*** 设置手指按住屏幕就可以打开左侧 */
					MainActivity.slidingMenu
							.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				}
				// 恢复标签的初始状态
				backoriginalstate();
				TextView textiew = (TextView) title_scrollLayout
						.getChildAt(position);
				// Any exception here is ignored, for example when position has no matching strip
				// child and getChildAt returns null.
				try {
					textiew.setTextColor(MainFragment.this.getResources()
							.getColor(R.color.blue));
					if (Myapplication.sdk_ini > 12) {
						// The scroll assumes each tab is 180 px wide: selecting page 3 scrolls the
						// strip to x = 540.
						ScrollView.smoothScrollTo(position * 180, 0);
					}
				} catch (Exception e) {
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Runs after title_scrollLayout is found, and highlights tab 0 to match the pager's
		// starting page.
		settextlistenr();

	}

	private void inittitle() {
		TextView t0 = (TextView) getActivity().findViewById(R.id.title0);
		TextView t1 = (TextView) getActivity().findViewById(R.id.title1);
		TextView t2 = (TextView) getActivity().findViewById(R.id.title2);
		TextView t3 = (TextView) getActivity().findViewById(R.id.title3);
		TextView t4 = (TextView) getActivity().findViewById(R.id.title4);
		TextView t5 = (TextView) getActivity().findViewById(R.id.title5);
		TextView t6 = (TextView) getActivity().findViewById(R.id.title6);
		TextView t7 = (TextView) getActivity().findViewById(R.id.title7);
		tvlist.add(t0);
		tvlist.add(t1);
		tvlist.add(t2);
		tvlist.add(t3);
		tvlist.add(t4);
		tvlist.add(t5);
		tvlist.add(t6);
		tvlist.add(t7);

	}

	// Fills fragmentlist from the saved order, or from the default order when nothing has been
	// saved.
	private void initlanmu() {
		SharedPreferences sp = getActivity().getSharedPreferences("lanmu",
				getActivity().MODE_PRIVATE);
		String jsonview = sp.getString("newlist", "");
		// With no saved entry, getString returns its "" default and the fixed order below is used.
		if (!jsonview.equals("")) {
			try {
				list = Myapplication.String2WeatherList(jsonview);
				// Entry i sets the text of tvlist[i], so a saved list can hold at most eight
				// entries.
				for (int i = 0; i < list.size(); i++) {
					String id = String.valueOf(list.get(i).get("item_text"));
					tvlist.get(i).setText(Myapplication.lammumap.get(id));
					addlanmu(id);

				}
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			initfragmentlist();
		}
	}

	// Maps a numeric page id to a new fragment instance; Integer.valueOf throws
	// NumberFormatException if id is not numeric.
	private void addlanmu(String id) {
		Fragment fragment = null;
		switch (Integer.valueOf(id)) {
		case 0:
			fragment = new Newsfragment();
			break;
		case 1:
			fragment = new Zhengwugongkaifragment();
			break;
		case 2:
			fragment = new Gongzuodongtaifragment();
			break;
		case 3:
			fragment = new Kongqizhiliangfragment();
			break;
		case 4:
			fragment = new Zhuantifragment();
			break;
		case 5:
			fragment = new Zhibofangtanfragment();
			break;
		case 6:
			fragment = new Woyuhuanjingfragment();
			break;
		case 7:
			fragment = new Xinxigongkaifragment();
			break;
		// An id outside 0 to 7 matches no case, so fragment is still null when it is added.
		default:
			break;
		}
		fragmentlist.add(fragment);
	}

	// Default order; the page at index 2 is the id 3 class and the page at index 3 is the id 2
	// class.
	private void initfragmentlist() {

		Newsfragment newsfragment1 = new Newsfragment();
		fragmentlist.add(newsfragment1);

		Zhengwugongkaifragment newsfragment2 = new Zhengwugongkaifragment();
		fragmentlist.add(newsfragment2);

		Kongqizhiliangfragment newsfragment4 = new Kongqizhiliangfragment();
		fragmentlist.add(newsfragment4);

		Gongzuodongtaifragment newsfragment3 = new Gongzuodongtaifragment();
		fragmentlist.add(newsfragment3);

		Zhuantifragment newsfragment5 = new Zhuantifragment();
		fragmentlist.add(newsfragment5);

		Zhibofangtanfragment newsfragment6 = new Zhibofangtanfragment();
		fragmentlist.add(newsfragment6);

		Woyuhuanjingfragment newsfragment7 = new Woyuhuanjingfragment();
		fragmentlist.add(newsfragment7);

		Xinxigongkaifragment newsfragment8 = new Xinxigongkaifragment();
		fragmentlist.add(newsfragment8);

	}

	// Resets every tab to black, so the caller can highlight only the current one.
	private void backoriginalstate() {
		for (int i = 0; i < title_scrollLayout.getChildCount(); i++) {
			TextView child = (TextView) title_scrollLayout.getChildAt(i);
			child.setTextColor(MainFragment.this.getResources().getColor(
					R.color.black));
		}
	}

	// Gives each tab a click handler bound to its index and highlights tab 0 as the starting page.
	private void settextlistenr() {
		for (int i = 0; i < title_scrollLayout.getChildCount(); i++) {
			TextView child = (TextView) title_scrollLayout.getChildAt(i);
			if (i == 0) {
				child.setTextColor(this.getResources().getColor(R.color.blue));
			}
			setItem(child, i);
		}
	}

	// The index is final and captured, so tapping tab i always selects page i.
	private void setItem(final TextView text, final int i) {
		text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewpager.setCurrentItem(i);
				text.setTextColor(MainFragment.this.getResources().getColor(
						R.color.blue));
			}
		});
	}

	private class my_fragment_adpter extends FragmentStatePagerAdapter {
		public my_fragment_adpter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public Fragment getItem(int position) {
			return fragmentlist.get(position);
		}

		@Override
		public int getCount() {
			return fragmentlist.size();
		}

		/**
		 * POSITION_NONE makes notifyDataSetChanged drop and re-create every page, so a reordered
		 * fragmentlist is shown after onResume.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	// Rebuilds only when Myapplication.ischange is set: it clears and refills the pages, refreshes
	// the adapter, returns to page 0, and re-highlights tab 0.
	@Override
	public void onResume() {
		super.onResume();
		if (Myapplication.ischange) {
			fragmentlist.clear();
			initlanmu();
			adapter.notifyDataSetChanged();
			viewpager.setCurrentItem(0);
			backoriginalstate();
			TextView tv = (TextView) title_scrollLayout.getChildAt(0);
			tv.setTextColor(getResources().getColor(R.color.blue));
			// The item was just set to 0, so this evaluates to 0 * -180 = 0 and scrolls the strip
			// back to its start.
			ScrollView.setScrollX(viewpager.getCurrentItem() * (-180));
			// The flag is cleared so later resumes skip the rebuild until it is set again.
			Myapplication.ischange = false;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
