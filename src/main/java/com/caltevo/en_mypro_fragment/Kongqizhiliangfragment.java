/*
 * Shows a city's air-quality summary above a paged, pull-to-refresh list of user posts and today's
 * comment count, all fetched over HTTP through Myapplication's shared async client.
 * onActivityCreated binds the views and listeners, then fires three independent requests: the
 * header summary, the first page of posts and the comment count. Each callback stores its result
 * in a field and calls notifyDataSetChanged. MyAdapter draws row 0 from datalist_head, row 1 from
 * count and every later row from datalist_data. Pulling down, a "city" broadcast or a set
 * ShareVar.kqzlrefresh flag reloads from page 1, while scrolling to the end of a full page
 * requests the next page.
 */
package com.caltevo.en_mypro_fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evnovo.zutilbuaa.ZGLogUtil;
import com.evnovo.zutilbuaa.ZGToastUtil;
import com.caltevo.en_mypro.R;
import com.caltevo.en_mypro_activity.LocationActivity;
import com.caltevo.en_mypro_activity.Login;
import com.caltevo.en_mypro_activity.Wyhj_kqzl_send;
import com.caltevo.en_mypro_activity.Wyhjdetail;
import com.caltevo.en_mypro_bean.Kqzlbean;
import com.caltevo.en_mypro_util.Myapplication;
import com.caltevo.en_mypro_util.ShareVar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Kongqizhiliangfragment extends Fragment {
	String cityname;
	PullToRefreshListView mylist;
	/**
	 * One adapter instance is created with the fragment and reads the three data fields below
	 * directly, so any change to them needs a notifyDataSetChanged to show.
	 */
	MyAdapter myadapter = new MyAdapter();
	/**
	 * Posts of every page loaded so far, in arrival order; a refresh clears the list before page 1
	 * is requested again.
	 */
	ArrayList<Kqzlbean> datalist_data = new ArrayList<Kqzlbean>();
	ArrayList<Kqzlbean> datalist_head = new ArrayList<Kqzlbean>();
	int style = 0;
	private LinearLayout layout_fabu;
	Bitmap[] head_pic;
	ProgressBar progressbar;
	int oldPosition = 0;
	/**
	 * Last page requested; getdata's callbacks roll it back by one when that page fails, so the
	 * next scroll asks for the same page again.
	 */
	int page = 1;
	/**
	 * Set by the refresh listener so the posts callback knows to close the pull-to-refresh
	 * indicator.
	 */
	private Boolean isrefresh = false;
	/**
	 * Guards the scroll listener against sending a second page request while one is still pending.
	 */
	private boolean isloading = false;
	private Context context;
	/**
	 * Today's comment count, drawn in the middle row; it keeps its old value when the count
	 * request fails.
	 */
	private int count = 0;
	/**
	 * City used in every request URL; it is replaced by the "city" broadcast and copied to
	 * Myapplication.currentCity once its header loads.
	 */
	private String currentcity;
	/**
	 * Last visible list position, updated on every scroll and read when scrolling stops.
	 */
	private int lastItem;
	/**
	 * Shared by the avatar and post-picture loads so that each image fades in only the first time
	 * it appears.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	protected ImageLoader imageLoader = ImageLoader.getInstance();


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views must be bound before the requests start, because their callbacks use mylist and
		// the adapter.
		initview();
		setListener();
		// currentcity must be set before getdata and getcommentcount, which both URL-encode it.
		this.currentcity = Myapplication.currentCity;
		getdata(1);
		getcommentcount();
		try {
			getheaddata(Myapplication.currentCity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		registerBoradcastReceiver();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Loads the air-quality summary for the given city into datalist_head; when it succeeds, it
	 * also makes currentcity the app-wide city and saves it.
	 */
	private void getheaddata(String cityname) throws UnsupportedEncodingException {

		// The name is percent-encoded twice, so the second pass turns each escape's "%" into
		// "%25"; for example "A B" becomes "A+B" and then "A%2BB".
		String cityname_code = URLEncoder.encode(URLEncoder.encode(cityname, "utf-8"), "utf-8");
		String url = "http://203.0.113.10:8081/hbbapp/paper/getCityAirQuality.do?cityName=" + cityname_code;

		Myapplication.asyncHttpClient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String res = new String(responseBody);
				ZGLogUtil.d(res);
				if (res.equals("")) {
					ZGToastUtil.showShortToast(getActivity(), "获取数据失败");
				} else {
					try {
						JSONObject jsonObject = new JSONObject(res);
						int status = jsonObject.getInt("status");
						if (status == 0) {
							ZGLogUtil.d(res);
							JSONArray array = jsonObject.getJSONArray("list");
							// Only the first entry of "list" is used; an empty array throws
							// JSONException here, and the outer catch leaves the old header
							// unchanged.
							JSONObject jo = array.getJSONObject(0);
							Kqzlbean headbean = new Kqzlbean();
							// Each field is read in its own try, so a missing key leaves just that
							// field unset, not the whole header.
							try {
								headbean.setCurdate(jo.getString("curdate"));
							} catch (Exception e) {
								
							}
							try {
								headbean.setAqi(jo.getString("aqi"));
							} catch (Exception e) {
								
							}
							try {
								headbean.setCity(jo.getString("city"));
							} catch (Exception e) {
								
							}
							try {
								headbean.setEffect(jo.getString("effect"));
							} catch (Exception e) {
								
							}
							try {
								headbean.setMainpollutant(jo.getString("mainpollutant"));
							} catch (Exception e1) {
								// When the pollutant is absent, the header shows this default text
								// instead of nothing.
								headbean.setMainpollutant("无");
							}
							try {
								headbean.setRank(jo.getString("rank"));
							} catch (Exception e) {
								
							}
							try {
								headbean.setGrade(jo.getString("grade"));
							} catch (Exception e) {
								
							}
							try {
								headbean.setSuggest(jo.getString("suggest"));
							} catch (Exception e) {
								
							}
							try {
								headbean.setOperdate(jo.getString("operdate")); 
							} catch (Exception e) {
								
							}
							try {
								headbean.setHeadpic(jo.getString("ICON"));
							} catch (Exception e) {
								
							}
							// The header row always shows index 0 of datalist_head, so the new
							// entry replaces the one there.
							datalist_head.clear();
							datalist_head.add(headbean);
							myadapter.notifyDataSetChanged();
							// The city becomes app-wide only after its header has loaded, so a
							// city whose summary fails does not replace the stored choice.
							Myapplication.currentCity = currentcity;
							try{						
								// If the fragment has been detached, getActivity() returns null
								// and the resulting exception is dropped, so only the save is
								// skipped.
								SharedPreferences mSharedPreferences=getActivity().getSharedPreferences("currentcity", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = mSharedPreferences.edit();
								editor.putString("city", currentcity);
								editor.commit();
								}catch(Exception e){
									
								}
						}
						if (status == 1) {

							// With status 1 the server's own "msg" text is shown as the toast.
							ZGToastUtil.showShortToast(getActivity(), jsonObject.getString("msg"));
							ZGLogUtil.d(res);
						}

					} catch (JSONException e) {

						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ZGToastUtil.showShortToast(getActivity(), "获取数据失败");
			}
		});
	}

	/**
	 * Fetches today's comment count for currentcity into count and redraws the list so the middle
	 * row shows it.
	 */
	private void getcommentcount() {
		String url = "";
		String currentcity_code;
		try {
			currentcity_code = URLEncoder.encode(URLEncoder.encode(currentcity, "utf-8"), "utf-8");
			url = "http://203.0.113.10:8081/hbbapp/paper/getTodayAirQualityComentsCount.do?type=2" + "&cityName="
					+ currentcity_code;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		Myapplication.asyncHttpClient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String res = new String(responseBody);
				ZGLogUtil.d(res);
				if (res.equals("")) {
					ZGToastUtil.showShortToast(getActivity(), "获取数据失败");
				} else {
					try {
						JSONObject jsonObject = new JSONObject(res);
						int status = jsonObject.getInt("status");
						if (status == 0) {
							ZGLogUtil.d(res);
							// Only status 0 updates count; any other status or a parse error
							// leaves the previous number.
							count = jsonObject.getInt("count");
							myadapter.notifyDataSetChanged();
						}
						if (status == 1) {

							ZGToastUtil.showShortToast(getActivity(), jsonObject.getString("msg"));
							ZGLogUtil.d(res);
						}

					} catch (JSONException e) {

						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}
		});
	}

	/**
	 * Requests a page of posts for currentcity and appends them to datalist_data. The caller
	 * clears the list when it wants to start over.
	 */
	private void getdata(int page) {
		String url = "";
		String currentcity_code;
		try {
			currentcity_code = URLEncoder.encode(URLEncoder.encode(currentcity, "utf-8"), "utf-8");
			url = "http://203.0.113.10:8081/hbbapp/paper/queryHuanJingNewsByPage.do?type=2&cityName="
					+ currentcity_code + "&pageSize=" + ShareVar.PerPageCount + "&currentPage=" + page;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		Myapplication.asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String res = new String(responseBody);
				ZGLogUtil.d(res);
				if (res.equals("")) {
					ZGToastUtil.showShortToast(getActivity(), "获取数据失败");
					// The parameter page shadows the field, so the field is set through the outer
					// instance; an empty reply rolls it back to the previous page.
					Kongqizhiliangfragment.this.page = page - 1;
				} else {
					try {
						JSONObject jsonObject = new JSONObject(res);
						int status = jsonObject.getInt("status");
						if (status == 0) {
							ZGLogUtil.d(res);
							JSONArray array = jsonObject.getJSONArray("list");
							for (int i = 0; i < array.length(); i++) {
								JSONObject jo = array.getJSONObject(i);
								Kqzlbean kbean = new Kqzlbean();
								// These six keys are required: a missing one throws JSONException,
								// which abandons the rest of the page, but the posts already added
								// stay in the list.
								kbean.setId(jo.getString("id"));
								kbean.setMaintitle(jo.getString("maintitle"));
								kbean.setPubtime(jo.getString("pubtime"));
								kbean.setUsername(jo.getString("username"));
								kbean.setContent(jo.getString("content"));
								kbean.setIcon(jo.getString("icon"));
								// picname and match_degree are optional and stay unset when
								// absent.
								try {
									kbean.setPicname(jo.getString("picname"));
								} catch (Exception e) {
									
								}
								try {
									kbean.setMatch_degree(jo.getString("match_degree"));
								} catch (Exception e) {
									
								}
								datalist_data.add(kbean);
							}
						}
						if (status == 1) {
							// Status 1 means the server refused the page, so the counter steps
							// back for the next scroll to retry it.
							Kongqizhiliangfragment.this.page = page - 1;
							ZGToastUtil.showShortToast(getActivity(), jsonObject.getString("msg"));
							ZGLogUtil.d(res);
						}

					} catch (JSONException e) {
						Kongqizhiliangfragment.this.page = page - 1;
						e.printStackTrace();
					}
				}
				// Every answer ends the load, a failed one too, and shows the posts added so far.
				myadapter.notifyDataSetChanged();
				isloading = false;
				// Only a pull-to-refresh has an indicator to close; a scroll-triggered page load
				// leaves it alone.
				if (isrefresh == true) {
					mylist.onRefreshComplete();
					isrefresh=false;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// On a network failure the indicator is closed whether or not a refresh started
				// it.
				Kongqizhiliangfragment.this.page = page - 1;
				isloading = false;
				mylist.onRefreshComplete();
				isrefresh = false;
			}
		});
	}

	private void setListener() {
		mylist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing first makes the next response rebuild the list from its first post, and
				// notifying right away avoids drawing rows for posts that are gone.
				datalist_data.clear();
				myadapter.notifyDataSetChanged();
				page = 1;
				try {
					getheaddata(currentcity);
					getdata(page);
					getcommentcount();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// The responses arrive later through the async client, so setting the flag after
				// sending the requests still takes effect before the callbacks read it.
				isrefresh = true;
			}
		});
		mylist.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// load the next page once the list stops at its last row and the last page was full
				if (scrollState == SCROLL_STATE_IDLE) {
					// The list rows are offset by three: the header row, the count row and the
					// pull-to-refresh header. The next page is requested only when the last
					// visible position reaches the final post and the loaded count is a multiple
					// of the page size. With 20 posts, that means position 23 and 20 %
					// PerPageCount == 0, the page size getdata sends.
					if (!isloading && lastItem == datalist_data.size() + 3
							&& datalist_data.size() % ShareVar.PerPageCount == 0) {
						// The flag is set before the request and cleared in getdata's callbacks,
						// so further idle events do nothing until this page answers.
						isloading = true;
						page++;
						getdata(page);
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				lastItem = view.getLastVisiblePosition();
			}
		});
		layout_fabu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A user who is not logged in gets a two-button dialog: btn1 only closes it and
				// btn2 opens Login; a logged-in user goes straight to the posting screen.
				if (Myapplication.currentUser == null) {
					final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
					dialog.setContentView(R.layout.gologindialog);
					Button btn1 = (Button) dialog.findViewById(R.id.btn1);
					btn1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					Button btn2 = (Button) dialog.findViewById(R.id.btn2);
					btn2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							startActivity(new Intent(getActivity(), Login.class));
							dialog.dismiss();
						}
					});
					dialog.show();
				} else {
					// The "type" extra "2" matches the type=2 used in this fragment's own request
					// URLs.
					startActivity(new Intent(getActivity(), Wyhj_kqzl_send.class).putExtra("type", "2"));
				}
			}
		});

		mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ListView positions include the pull-to-refresh header, so 0 to 2 are that
				// header, the summary and the count row; position 3 maps to datalist_data.get(0).
				if (position > 2) {
					Intent intent = new Intent(getActivity(), Wyhjdetail.class);
					String postId = datalist_data.get(position-3).getId();
					intent.putExtra("type", "2");
					intent.putExtra("id", postId);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * layout_fabu is looked up in the host activity's layout, not this fragment's. The list is looked up in
	 * the fragment's own view, so this must run after onCreateView.
	 */
	private void initview() {
		layout_fabu = (LinearLayout) getActivity().findViewById(R.id.layout_fb);
		mylist = (PullToRefreshListView) getView().findViewById(R.id.mylist);
		mylist.setAdapter(myadapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated without a parent, so the root element's layout_ parameters are
		// not applied.
		View view = inflater.inflate(R.layout.kongqizhiliangfragment, null);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Another screen sets this shared flag; it triggers one refresh and is then cleared so
		// that later resumes do not reload.
		if (ShareVar.kqzlrefresh == true) {
			mylist.setRefreshing();
			ShareVar.kqzlrefresh = false;
		}
	}

	/**
	 * Adapter positions exclude the pull-to-refresh header: 0 is the summary, 1 is the count and 2
	 * onward are posts.
	 */
	private class MyAdapter extends BaseAdapter {
		final int Type_pic = 0;
		final int Type_list = 1;
		final int Type_mid = 2;

		@Override
		public int getCount() {

			// The two fixed rows are always counted, so even with no posts the summary and count
			// rows are drawn.
			return datalist_data.size() + 2;
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return Type_pic;
			}
			if (position == 1) {
				return Type_mid;
			} else {
				return Type_list;
			}
		}

		@Override
		public int getViewTypeCount() {
			// Three view types let the ListView recycle rows per type, so each convertView's tag
			// always holds the matching holder class.
			return 3;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder1 holder1 = null;
			ViewHolder2 holder2 = null;
			ViewHolder3 holder3 = null;
			switch (getItemViewType(position)) {
			case Type_pic:

				if (convertView == null) {
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.kongqizhiliang_head_item, null);
					holder1 = new ViewHolder1();
					holder1.condition = (TextView) convertView.findViewById(R.id.condition);
					holder1.city = (TextView) convertView.findViewById(R.id.city);
					holder1.date1 = (TextView) convertView.findViewById(R.id.date1);
					holder1.publishdate = (TextView) convertView.findViewById(R.id.publishdate);
					holder1.suggestion = (TextView) convertView.findViewById(R.id.suggestion);
					holder1.wrw = (TextView) convertView.findViewById(R.id.wrw);
					holder1.zhishu = (TextView) convertView.findViewById(R.id.zhishu_big);
					holder1.imageview = (ImageView) convertView.findViewById(R.id.imageview);
					convertView.setTag(holder1);
				} else {
					holder1 = (ViewHolder1) convertView.getTag();
				}
				try {
					// Position is 0 here; before the header loads datalist_head is empty, get
					// throws and the catch leaves the row unfilled.
					Kqzlbean kb = datalist_head.get(position);
					holder1.condition.setBackgroundResource(R.drawable.round_stork_red);
					imageLoader.displayImage(kb.getHeadpic(), holder1.imageview, Myapplication.airhead);
					holder1.condition.setText(kb.getRank());
					holder1.city.setText(kb.getCity());
					holder1.date1.setText(kb.getCurdate());
					holder1.publishdate.setText(kb.getOperdate()+"发布");
					holder1.wrw.setText("主要污染物"+kb.getMainpollutant());
					holder1.zhishu.setText(kb.getAqi());
					holder1.suggestion.setText("建议措施：" + kb.getSuggest());
					holder1.city.setText(kb.getCity());
					// Tapping the city name opens LocationActivity, which appears to lead back
					// here through the "city" broadcast.
					holder1.city.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							startActivity(new Intent(getActivity(),LocationActivity.class));
						}
					});

				} catch (Exception e) {
					
				}

				break;
			case Type_mid:

				if (convertView == null) {
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.kongqizhiliang_mid_item, null);
					holder3 = new ViewHolder3();
					holder3.count1 = (TextView) convertView.findViewById(R.id.count);
					convertView.setTag(holder3);
				} else {
					holder3 = (ViewHolder3) convertView.getTag();
				}
				holder3.count1.setText("今日评论数：" + count + "条");
				break;
			case Type_list:

				if (convertView == null) {
					holder2 = new ViewHolder2();

					convertView = LayoutInflater.from(getActivity()).inflate(
							R.layout.kongqizhiliang_list_item, null);

					holder2.tx = (ImageView) convertView.findViewById(R.id.tx);
					holder2.name = (TextView) convertView.findViewById(R.id.name);
					holder2.txt_content_1 = (TextView) convertView.findViewById(R.id.content);
					holder2.image_pic = (ImageView) convertView.findViewById(R.id.img);
					holder2.time = (TextView) convertView.findViewById(R.id.time);
					holder2.pipeidu = (TextView) convertView.findViewById(R.id.pipeidu);
					convertView.setTag(holder2);
				} else {
					holder2 = (ViewHolder2) convertView.getTag();
				}

				// Adapter row 2 maps to post 0, so the index is position minus the two fixed rows.
				Kqzlbean kjzl = datalist_data.get(position-2);
				holder2.name.setText(kjzl.getUsername());
				holder2.txt_content_1.setText(kjzl.getContent());
				holder2.time.setText(kjzl.getPubtime());
				holder2.pipeidu.setText("匹配度" + kjzl.getMatch_degree() + "%");
				// A missing or empty picname or the literal text "null" hides the picture, so a
				// recycled row does not keep an older image.
				if (kjzl.getPicname() == null || kjzl.getPicname().equals("") || kjzl.getPicname().equals("null")) {
					holder2.image_pic.setVisibility(View.GONE);
				} else {
					holder2.image_pic.setVisibility(View.VISIBLE);
					imageLoader.displayImage(kjzl.getPicname(), holder2.image_pic, Myapplication.airlist, animateFirstListener);
				}
				// The poster's avatar is loaded on every bind with the circular display options.
				String url = datalist_data.get(position-2).getIcon();
				imageLoader.displayImage(url, holder2.tx, Myapplication.options_circle, animateFirstListener);
				break;

			}

			return convertView;
		}

		private class ViewHolder1 {
			TextView condition, city, date1, publishdate, suggestion, wrw, zhishu;
			ImageView imageview;
		}

		class ViewHolder2 {
			public TextView name, time;
			TextView txt_content_1, pipeidu;
			ImageView tx, image_pic;
		}

		class ViewHolder3 {
			public TextView count1;
		}
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and wrapped as a synchronized list, so every instance shares one record of URIs
		 * already shown and concurrent add and contains calls stay consistent.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A failed load gives no bitmap, so its URI is not recorded and the fade can still run
			// on a later successful load.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// The 500 is the fade duration in milliseconds.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	/**
	 * Registers on the host activity for the "city" action; onDestroy unregisters it from the same
	 * activity.
	 */
	public void registerBoradcastReceiver(){
		IntentFilter myIntentFilter = new IntentFilter();		
		myIntentFilter.addAction("city");		
	    getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Unregistering here pairs with the registration in onActivityCreated; without it the
		// activity would keep delivering broadcasts to a destroyed fragment.
		getActivity().unregisterReceiver(mBroadcastReceiver);		
	}
	 private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {			
			if(intent.getAction().equals("city")){
				// The new city takes effect for every request the refresh sends, and clearing the
				// header hides the old city's summary until the new one loads.
				currentcity = intent.getStringExtra("city");
				datalist_head.clear();
				// setRefreshing starts the pull-to-refresh as if the user had pulled, so the
				// refresh listener above clears the posts and reloads everything for the new city.
				mylist.setRefreshing();
			}
		}
	 };
}
