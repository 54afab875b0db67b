/*
 * Shows a scrolling news front page made of a picture carousel, a fixed headline row, a titled
 * block of news items and a titled block of summary items that grows one page at a time.
 * onActivityCreated wires up the list and starts three loads. Their handlers fill the shared lists
 * datalist_pic, datalist_data and zylist_data and then notify the one adapter, which maps each row
 * position to one of five row layouts. Pulling down sets clear flags, resets the page and repeats
 * the loads. Scrolling to the bottom adds a loading footer and asks for the next summary page
 * after a short delay.
 */
package com.caltevo.en_mypro_fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evnovo.zutilbuaa.ZGLogUtil;
import com.caltevo.en_mypro.R;
import com.caltevo.en_mypro_activity.Detail;
import com.caltevo.en_mypro_activity.Dy_News_picActivity;
import com.caltevo.en_mypro_activity.JinritoutiaoActivity;
import com.caltevo.en_mypro_activity.ZwfwlistActivity;
import com.caltevo.en_mypro_adapter.NewsPageAdapter;
import com.caltevo.en_mypro_bean.News;
import com.caltevo.en_mypro_bean.Pic_bean;
import com.caltevo.en_mypro_bean.Zybean;
import com.caltevo.en_mypro_util.Myapplication;
import com.caltevo.en_mypro_util.ShareVar;
import com.caltevo.en_mypro_view.Cust_ViewPage;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Newsfragment extends Fragment {
	Bitmap[] head_pic;
	PullToRefreshListView mylist;
	/**
	 * The single adapter for every row; each loader calls notifyDataSetChanged on it after
	 * changing a list.
	 */
	MyAdapter myadapter = new MyAdapter();
	/**
	 * Accumulates every summary page loaded so far; inityaowen appends each successful page here.
	 */
	ArrayList<Zybean> zylist_data1 = new ArrayList<Zybean>();
	/**
	 * The list the adapter actually reads for summary rows; it is either the same object as
	 * zylist_data1 or a list read from the cache.
	 */
	ArrayList<Zybean> zylist_data = new ArrayList<Zybean>();
	ArrayList<News> datalist_data = new ArrayList<News>();
	ArrayList<Pic_bean> datalist_pic = new ArrayList<Pic_bean>();
	View footer;
	int style = 0;
	String style_value;
	ProgressBar progressbar;
	String todaytitle = "";
	/**
	 * Index of the carousel page whose dot is highlighted; shared by getView, which resets it to
	 * 0, and onPageSelected, which moves it.
	 */
	int oldPosition = 0;
	int page = 1;// 记录当前页数
	/**
	 * Last visible list position from the most recent scroll event, compared against the row count
	 * to detect the bottom.
	 */
	private int lastItem;
	private Myapplication appContext;
	/**
	 * Set by pull-down so the old pictures are cleared only when the first new picture arrives. If
	 * the answer has no items or fails, the flag stays set and the old pictures remain.
	 */
	private Boolean headclear = false;
	/**
	 * Same deferred clearing as headclear, but for datalist_data in initdata.
	 */
	private Boolean yaowenclear = false;
	/**
	 * One listener is shared by all news thumbnails so the fade-in is applied only on an image's
	 * first display.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	String todayid;
	String todaycid;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The application object gives the network check and the object cache used by inityaowen.
		appContext = (Myapplication) getActivity().getApplication();
		// initview must run first because setListener and every loader use mylist and footer.
		initview();
		setListener();
		initdata(page);
		inityaowen(page);
		inithead();
	}

	/**
	 * Loads the carousel pictures. Each list item becomes a Pic_bean with its title, picture file,
	 * time, id and channel. A status other than 0, or a JSON error, leaves datalist_pic unchanged.
	 */
	private void inithead() {
		String url = "http://203.0.113.10:8081/hbbapp/paper/zhidingList.do";
		Myapplication.asyncHttpClient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String res = new String(arg2);
				ZGLogUtil.d(res);
				if (!res.equals("")) {
					try {
						JSONObject jsonObject = new JSONObject(res);
						int status = jsonObject.getInt("status");
						// Only status 0 is treated as a usable answer; any other value is silently
						// ignored.
						if (status == 0) {
							JSONArray array = jsonObject.getJSONArray("list");
							for (int i = 0; i < array.length(); i++) {
								Pic_bean pbean = new Pic_bean();
								JSONObject jo = array.getJSONObject(i);
								pbean.setMaintitle(jo.getString("DOCTITLE"));
								pbean.setPicname(jo.getString("APPFILE"));
								pbean.setPubtime(jo.getString("DOCPUBTIME"));
								pbean.setId(jo.getString("DOCID"));
								pbean.setChannel(jo.getString("DOCCHANNEL"));
								// Clearing inside the loop, on the first parsed item, keeps the
								// old pictures on screen until new ones actually arrive.
								if (headclear) {
									datalist_pic.clear();
									headclear = false;
								}
								datalist_pic.add(pbean);
							}
							myadapter.notifyDataSetChanged();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Reads only the first item of the channel list and keeps its title, id and channel for the
	 * headline row. The adapter is refreshed only when that title is non-empty.
	 */
	private void inittoutiao(int page) {
		String url = "http://203.0.113.10:8081/hbbapp/paper/newsList.do?chanlId=4305&currentPage="
				+ page;
		Myapplication.asyncHttpClient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String res = new String(arg2);
				ZGLogUtil.d(res);
				if (!res.equals("")) {
					try {
						JSONObject jsonObject = new JSONObject(res);
						int status = jsonObject.getInt("status");
						if (status == 0) {
							JSONArray array = jsonObject.getJSONArray("list");
							JSONObject jo = array.getJSONObject(0);
							todaytitle = jo.getString("DOCTITLE");
							todayid = jo.getString("DOCID");
							todaycid = jo.getString("DOCCHANNEL");
							if (!todaytitle.equals("")) {
								myadapter.notifyDataSetChanged();
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
			}
		});
	}

	/**
	 * Loads one page of summary items into zylist_data. Online, it parses the page and appends it.
	 * Offline, it falls back to the object cached under "yaowen_" plus the page number. On any
	 * path where a later page did not arrive, it steps the page counter back so the same page is
	 * requested again.
	 */
	private void inityaowen(final int page) {
		final String key = "yaowen_" + page;
		// The page parameter shadows the field, so the code below writes Newsfragment.this.page
		// explicitly when it rolls the counter back.
		if (appContext.isNetworkConnected()) {
			String url = "http://203.0.113.10:8081/hbbapp/paper/newsList.do?chanlId=14284&currentPage="
					+ page + "&pageSize=20";
			Myapplication.asyncHttpClient.get(url,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {
							String res = new String(arg2);
							ZGLogUtil.d(res);
							boolean loaded = false;
							if (!res.equals("")) {
								try {
									JSONObject jsonObject = new JSONObject(res);
									int status = jsonObject.getInt("status");
									if (status == 0) {
										JSONArray array = jsonObject
												.getJSONArray("list");
										// A page with a malformed item adds none of its items.
										List<Zybean> items = new ArrayList<Zybean>();
										for (int i = 0; i < array.length(); i++) {
											Zybean news = new Zybean();
											JSONObject jo = array
													.getJSONObject(i);
											news.setTitle(jo
													.getString("DOCTITLE"));
											news.setCommmentcount(jo
													.getString("COMMENTCOUNT"));
											news.setPicurl(jo
													.getString("APPFILE"));
											news.setDetailId(jo
													.getString("DOCID"));
											news.setChannelid(jo
													.getString("DOCCHANNEL"));
											items.add(news);
										}
										// The whole page is appended at once only after every item
										// parsed. After the next line both fields name the same
										// list, so the clear in onPullDownToRefresh also empties
										// the accumulated pages.
										zylist_data1.addAll(items);
										zylist_data = zylist_data1;
										myadapter.notifyDataSetChanged();
										// Only the first page is written to the cache, under key
										// "yaowen_1", so the offline path finds data only for that
										// key.
										if (page == 1) {
											appContext.saveObject(zylist_data,key);
										}
										loaded = true;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// Every answer removes the loading footer; a next page that did not
							// load gives its page back, so the next scroll asks for it again.
							if (mylist.getRefreshableView()
									.getFooterViewsCount() > 0) {
								mylist.getRefreshableView()
										.removeFooterView(footer);
							}
							// Example: a scroll raised page to 3 and the answer had status 1, so
							// page drops back to 2 and the next bottom scroll asks for page 3
							// again. Page 1 is never rolled back below 1.
							if (!loaded && page > 1) {
								Newsfragment.this.page--;
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							// The failure path also ends the pull-to-refresh animation, while the
							// success path leaves that to initdata.
							mylist.onRefreshComplete();
							if (mylist.getRefreshableView()
									.getFooterViewsCount() > 0) {
								mylist.getRefreshableView()
										.removeFooterView(footer);
							}
							if (page > 1) {
								Newsfragment.this.page--;
							}
						}
					});
		} else {
			// The cached list replaces zylist_data instead of being appended, so offline the
			// summary block shows only the cached page.
			if (appContext.isReadDataCache(key)) {
				zylist_data = (ArrayList<Zybean>) appContext.readObject(key);
				myadapter.notifyDataSetChanged();
			} else {
				if (mylist.getRefreshableView().getFooterViewsCount() > 0) {
					mylist.getRefreshableView().removeFooterView(footer);
				}
				if (page > 1) {
					Newsfragment.this.page--;
				}
			}
		}
	}

	/**
	 * Loads the news items shown between the two title rows. The page argument is not used in the
	 * request, so every call fetches the same list. When yaowenclear is set, the old items are
	 * replaced on the first new one.
	 */
	private void initdata(int page) {
		String url = "http://203.0.113.10:8081/hbbapp/paper/queryTenEnvironmentNews.do";
		Myapplication.asyncHttpClient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String res = new String(arg2);
				ZGLogUtil.d(res);
				if (!res.equals("")) {
					try {
						JSONObject jsonObject = new JSONObject(res);
						int status = jsonObject.getInt("status");
						if (status == 0) {
							JSONArray array = jsonObject.getJSONArray("list");
							for (int i = 0; i < array.length(); i++) {
								News news = new News();
								JSONObject jo = array.getJSONObject(i);
								news.setTitle(jo.getString("DOCTITLE"));
								news.setCommmentcount(jo
										.getString("COMMENTCOUNT"));
								news.setPicurl(jo.getString("APPFILE"));
								news.setDetailId(jo.getString("DOCID"));
								news.setChannelid(jo.getString("DOCCHANNEL"));
								if (yaowenclear) {
									datalist_data.clear();
									yaowenclear = false;
								}
								datalist_data.add(news);
							}
							myadapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Only this request and the failure handlers end the pull-to-refresh
				// animation, for every answer.
				mylist.onRefreshComplete();
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				mylist.onRefreshComplete();
			}
		});
	}

	/**
	 * Lays out rows as: 0 carousel, 1 headline, 2 first title, 3 to n+2 news items, n+3 second
	 * title, and n+4 to n+m+3 summary items. Here n is datalist_data.size() and m is
	 * zylist_data.size().
	 */
	private class MyAdapter extends BaseAdapter {
		final int Type_pic = 0;
		final int Type_list = 1;
		final int Type_toutiao = 2;
		final int Type_biaoti = 3;
		final int Type_zhaiyao = 4;

		@Override
		public int getCount() {
			// The four extra rows are the carousel, the headline and the two title rows. Example:
			// 10 news and 20 summaries give 34 rows.
			return datalist_data.size() + zylist_data.size() + 4;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return Type_pic;
			} else if (position == 1) {
				return Type_toutiao;
			} else if (position == 2
					|| position == datalist_data.size() + 3) {
				return Type_biaoti;
			} else if (position > datalist_data.size() + 3) {
				return Type_zhaiyao;
			} else {
				return Type_list;
			}
		}

		@Override
		public int getViewTypeCount() {
			// Must match the five type constants above so the list recycles each row only into a
			// row of the same type.
			return 5;
		}

		@SuppressLint({ "NewApi", "CutPasteId" })
		@Override
		public View getView(final int position, View convertView,
				ViewGroup arg2) {
			ViewHolder2 holder2 = null;
			ViewHolder1 holder1 = null;
			List<View> dotViews = new ArrayList<View>();
			switch (getItemViewType(position)) {
			case Type_pic:
				if (convertView == null) {
					convertView = LayoutInflater.from(getActivity()).inflate(
							R.layout.frontpage_gallery, null);
					holder1 = new ViewHolder1(dotViews);
					holder1.gallery = (Cust_ViewPage) convertView
							.findViewById(R.id.gallery);
					holder1.dotaLayout = (LinearLayout) convertView
							.findViewById(R.id.dot_layout);
					holder1.title = (TextView) convertView
							.findViewById(R.id.articlebar_title);
					holder1.rl = (RelativeLayout) convertView
							.findViewById(R.id.articlebar_layout);
					convertView.setTag(holder1);
				} else {
					holder1 = (ViewHolder1) convertView.getTag();
				}
				// 添加适配器
				NewsPageAdapter imageAdapter = new NewsPageAdapter(
						getActivity(), head_pic,1,datalist_pic);
				holder1.gallery.setAdapter(imageAdapter);
				holder1.gallery.setCurrentItem(0);
				oldPosition = 0;
				// 为每张图片添加一个指示点
				try {
					dotViews.clear();
					holder1.dotaLayout.removeAllViews();
					// One dot is created per picture. The title set inside the loop is overwritten
					// by the first picture's title just below.
					for (int i = 0; i < datalist_pic.size(); i++) {
						View view = createDotView();
						holder1.dotaLayout.addView(view);
						dotViews.add(view.findViewById(R.id.dot));
						holder1.title.setText(datalist_pic.get(i).getMaintitle());
					}
					// With no pictures loaded, get(0) throws and the empty catch swallows it,
					// leaving no dots and the title unchanged.
					dotViews.get(0).setBackgroundResource(R.drawable.dot_focused);
					holder1.title.setText(datalist_pic.get(0).getMaintitle());
					holder1.dotViews = dotViews;
				} catch (Exception e) {

				}
				// The holder itself is the page listener, so it can reach the dots and title it
				// was built with.
				holder1.gallery.setOnPageChangeListener(holder1);
				break;
			case Type_list:
				if (convertView == null) {
					holder2 = new ViewHolder2();
					convertView = LayoutInflater.from(getActivity()).inflate(
							R.layout.news_item, null);
					holder2.txt_content_1 = (TextView) convertView
							.findViewById(R.id.txt_content_1);
					holder2.txt_pinglun = (TextView) convertView
							.findViewById(R.id.txt_pinglun);
					holder2.image_pic = (ImageView) convertView
							.findViewById(R.id.image_pic);
					holder2.txt_content_1.setLayerType(View.LAYER_TYPE_SOFTWARE,
							null);
					convertView.setTag(holder2);
				} else {
					holder2 = (ViewHolder2) convertView.getTag();
				}
				// News rows start at adapter position 3, so position 3 reads item 0.
				News news = datalist_data.get(position - 3);
				holder2.txt_pinglun.setText(news.getCommmentcount());
				holder2.txt_content_1.setText(news.getTitle());
				// A placeholder is chosen from the position before the remote image loads. For
				// example, position 5 gives 5 % 4 = 1 and shows a1.
				if (position % 4 == 1) {
					holder2.image_pic.setImageResource(R.drawable.a1);
				} else if (position % 4 == 2) {
					holder2.image_pic.setImageResource(R.drawable.a2);
				} else if (position % 4 == 3) {
					holder2.image_pic.setImageResource(R.drawable.a3);
				} else {
					holder2.image_pic.setImageResource(R.drawable.a4);
				}
				imageLoader.displayImage(news.getPicurl(), holder2.image_pic,
						Myapplication.options_ywlist,
						animateFirstListener);
				break;
			case Type_toutiao:
				// The headline row is inflated fresh on every call and never reuses convertView.
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.toutiao_item, null);
				break;
			case Type_biaoti:
				// Title rows are also always inflated fresh. The tag set below is the still-null
				// holder2.
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.biaoti_item, null);
				TextView biaoti = (TextView) convertView
						.findViewById(R.id.biaoti);
				LinearLayout more = (LinearLayout) convertView
						.findViewById(R.id.more);
				convertView.setTag(holder2);
				// Position 2 is the title above the news block; every other title row is the one
				// above the summary block.
				if (position == 2) {
					biaoti.setText("要闻");
					more.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							startActivity(new Intent(getActivity(),
									Dy_News_picActivity.class));
						}
					});
				} else {
					biaoti.setText("摘要");
					more.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Opens the list screen for channel 14284, the same channel id
							// inityaowen loads summaries from.
							startActivity(new Intent(getActivity(),
									ZwfwlistActivity.class).putExtra("cid", "14284").putExtra("channelname", "摘要"));
						}
					});
				}
				break;
			case Type_zhaiyao:
				if (convertView == null) {
					holder2 = new ViewHolder2();
					convertView = LayoutInflater.from(getActivity()).inflate(
							R.layout.jinritoutiao_item, null);
					holder2.title = (TextView) convertView
							.findViewById(R.id.title);
					holder2.count = (TextView) convertView
							.findViewById(R.id.count);
					holder2.title.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
					convertView.setTag(holder2);
				} else {
					holder2 = (ViewHolder2) convertView.getTag();
				}
				// Summary rows start after the second title. With n = 10, position 14 reads
				// zylist_data item 0.
				holder2.title.setText(zylist_data
						.get(position - 4 - datalist_data.size()).getTitle());
				holder2.count.setText(zylist_data
						.get(position - 4 - datalist_data.size())
						.getCommmentcount());
				break;
			}
			return convertView;
		}

		/**
		 * Holds the carousel views and updates the dot highlight and title when the page changes.
		 */
		private class ViewHolder1 implements ViewPager.OnPageChangeListener {
			Cust_ViewPage gallery;
			LinearLayout dotaLayout;
			TextView title;
			RelativeLayout rl;
			List<View> dotViews;

			public ViewHolder1(List<View> dotViews) {
				this.dotViews = dotViews;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				try {
					// Un-highlights the previously selected dot through the shared oldPosition
					// before highlighting the new one. Index errors, such as when there are no
					// dots, are swallowed.
					dotViews.get(oldPosition).setBackgroundResource(
							R.drawable.dot_normal);
					dotViews.get(position).setBackgroundResource(
							R.drawable.dot_focused);
					title.setText(datalist_pic.get(position).getMaintitle());
					oldPosition = position;
				} catch (Exception e) {
				}
			}
		}

		class ViewHolder2 {
			TextView txt_content_1;
			TextView txt_pinglun;
			ImageView image_pic;
			TextView biaoti;
			TextView title;
			TextView count;
		}

		/**
		 * Each call inflates a separate dot view from custdot; the caller finds the dot inside it
		 * by id.
		 */
		public View createDotView() {
			View convertView = LayoutInflater.from(getActivity()).inflate(
					R.layout.custdot, null);
			return convertView;
		}
	}

	private void setListener() {
		mylist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The summary list is cleared at once, while pictures and news are cleared only
				// when new data arrives, through the two flags.
				zylist_data.clear();
				myadapter.notifyDataSetChanged();
				headclear = true;
				yaowenclear = true;
				page = 1;
				inithead();
				inityaowen(page);
				initdata(page);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});
		mylist.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int arg1) {
			}

			@SuppressLint("HandlerLeak")
			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem,
					int arg2, int arg3) {
				// 判断滚动到底部
				lastItem = arg0.getLastVisiblePosition();
				// Fires only when the last visible position is n + m + 5 and the summary count is
				// a non-zero multiple of ShareVar.PerPageCount. A short last page therefore stops
				// further loading. Example: n = 10, m = 20 triggers at position 35.
				if (lastItem == datalist_data.size() + 5
						+ zylist_data.size()
						&& zylist_data.size() % ShareVar.PerPageCount == 0
						&& zylist_data.size() > 0) {
					// 实现底部刷新数据功能
					if (mylist.getRefreshableView().getFooterViewsCount() <= 1) {
						mylist.getRefreshableView().addFooterView(footer, null, false);
					}
					// The handler is created on the thread running onScroll, so handleMessage
					// raises page and requests it on that thread after the worker's 500 ms sleep.
					final Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							if (msg.what == 1) {
								page++;
								inityaowen(page);
							}
						}
					};
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(500);
								handler.sendEmptyMessage(1);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			}
		});
		mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(getActivity(), Detail.class);
				// Click positions run one row ahead of adapter rows: these offsets put the picture
				// row at 1, the 今日头条 row at 2, the two title rows at 3 and n+4, and news items at
				// 4 to n+3. Clicks on the picture row (its pictures take their own clicks) and on
				// title rows start nothing.
				if (position == 2) {
					startActivity(new Intent(getActivity(), JinritoutiaoActivity.class));
				} else if (position == 1 || position == 3 || position == datalist_data.size() + 4) {

				} else {
					if (position > datalist_data.size() + 4) {
						intent.putExtra("detailid",
								zylist_data
										.get(position - datalist_data.size()
												- 5).getDetailId());
						intent.putExtra("channelid",
								zylist_data
										.get(position - datalist_data.size()
												- 5).getChannelid());
					} else {
						intent.putExtra("detailid",
								datalist_data.get(position - 4).getDetailId());
						intent.putExtra("channelid",
								datalist_data.get(position - 4).getChannelid());
					}
					startActivity(intent);
				}
			}

		});
	}

	/**
	 * 初始化view
	 */
	private void initview() {
		// getView is non-null here because onCreateView has already returned the layout.
		mylist = (PullToRefreshListView) getView().findViewById(R.id.mylist);
		footer = getActivity().getLayoutInflater().inflate(R.layout.footerview,
				null);
		// A footer is present while setAdapter runs and is removed right after. On older Android
		// versions this lets the scroll listener add a footer later without error.
		mylist.getRefreshableView().addFooterView(footer);
		mylist.setAdapter(myadapter);
		mylist.getRefreshableView().removeFooterView(footer);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with no parent means the root's layout parameters from the XML are not applied
		// against a container.
		View view = inflater.inflate(R.layout.newsfragment, null);
		return view;
	}

	/**
	 * Fades in each image the first time its URI finishes loading. The URI list is static, so an
	 * image already faded in stays unanimated for the rest of the process, even in a new fragment.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
