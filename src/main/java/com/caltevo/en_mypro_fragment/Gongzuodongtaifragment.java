/*
 * Shows a paged news list inside a pull-to-refresh list, with one page fetched per request and a
 * fixed picture row on top. onActivityCreated sets up the view, the listeners and the first
 * request, in that order. Pulling down clears list and reloads page 1, and scrolling past a full
 * last page adds a loading footer and asks for the next page after 500 ms. Each response appends
 * to the shared list, removes the footer, ends a running refresh and, if nothing loaded, steps
 * page back. Tapping a news row opens Detail with that item's ids.
 */
package com.caltevo.en_mypro_fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evnovo.zutilbuaa.ZGLogUtil;
import com.caltevo.en_mypro.R;
import com.caltevo.en_mypro_activity.Detail;
import com.caltevo.en_mypro_bean.News;
import com.caltevo.en_mypro_util.Myapplication;
import com.caltevo.en_mypro_util.ShareVar;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Gongzuodongtaifragment extends Fragment {
	private PullToRefreshListView mylist;
	private MyAdapter myadapter;
	private List<News> list = new ArrayList<News>();
	private int lastItem; // 最后一项的索引
	/**
	 * Highest page asked for, starting at 1; the scroll handler raises it and a next page that
	 * fails lowers it again.
	 */
	private int page = 1;
	private View footer;
	/**
	 * True only between a pull-to-refresh and its response, so onRefreshComplete is called only
	 * for refreshes.
	 */
	private Boolean isrefresh = false;
	private ProgressBar progressbar;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initview must run first, because setListener and initdata both use mylist and myadapter,
		// which it creates.
		super.onActivityCreated(savedInstanceState);
		initview();
		setListener();
		initdata(page);
	}

	private void setListener() {
		mylist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
				list.clear();
				myadapter.notifyDataSetChanged();
				page = 1;
				initdata(page);
				isrefresh = true;
			}
		});
		mylist.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {

			}

			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem,
					int arg2, int arg3) {
				lastItem = arg0.getLastVisiblePosition();
				// Position 0 comes before the adapter's rows and the picture row is 1, so news
				// items fill positions 2 to list.size()+1, as the arg2 - 2 offset below also
				// assumes; with 20 items this fires when position 22 is the last one visible. A
				// size that is not a multiple of PerPageCount means the last page came back short,
				// so no further page is asked for, and an empty list never triggers it.
				if (lastItem == list.size() + 2
						&& list.size() % ShareVar.PerPageCount == 0
						&& list.size() > 0) {
					mylist.getRefreshableView()
							.addFooterView(footer, null, false);
					// The Handler is created here on the UI thread, so handleMessage, and with it
					// initdata, runs on that thread.
					final Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							if (msg.what == 1) {
								page = page + 1;
								initdata(page);
							}
						}
					};
					// Waits 500 ms off the UI thread before the next page is asked for, so the
					// footer shows first.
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
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Position 1 is the picture row, which has no news item, so a tap on it does
				// nothing.
				if (arg2==1) {
					
				}else {
					// Position 2 maps to list index 0, and the item's ids go to Detail as the
					// extras detailid and channelid.
					Intent intent = new Intent(getActivity(), Detail.class);
					intent.putExtra("detailid", list.get(arg2 - 2).getDetailId());
					intent.putExtra("channelid", list.get(arg2 - 2).getChannelid());
					startActivity(intent);
				}
			}
		});
	}

	private void initview() {
		mylist = (PullToRefreshListView) getView()
				.findViewById(R.id.mylist); 
		myadapter = new MyAdapter();
		footer = getActivity().getLayoutInflater().inflate(R.layout.footerview,
				null);
		// Adding a footer before setAdapter makes the ListView wrap the adapter, which older
		// Android versions need so the footer can be added again in onScroll. Removing it right
		// after leaves the list without a footer until a next page loads.
		mylist.getRefreshableView().addFooterView(footer);
		mylist.setAdapter(myadapter);
		// 放在setadapter()的后面
		mylist.getRefreshableView().removeFooterView(footer);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.gongzuodongtai, null);
		return view;
	}

	private void initdata(int page) {
		// chanlId is fixed in the URL and only currentPage changes; for page 2 the URL ends in
		// currentPage=2.
		String url = "http://203.0.113.10:8081/hbbapp/paper/newsList.do?chanlId=" + "4308" + "&" + "currentPage"
				+ "=" + page;
		Myapplication.asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String res = new String(arg2);
				ZGLogUtil.d(res);
				boolean loaded = false;
				// An empty body adds nothing; the footer and the refresh still end below.
				if (!res.equals("")) {
					try {
						JSONObject jsonObject = new JSONObject(res);
						int status = jsonObject.getInt("status");
						// Only status 0 is parsed. Any other status leaves the list unchanged.
						if (status == 0) {
							JSONArray array = jsonObject.getJSONArray("list");
							JSONObject jo;
							List<News> items = new ArrayList<News>();
							for (int i = 0; i < array.length(); i++) {
								News news = new News();
								jo = array.getJSONObject(i);
								// getString throws JSONException if a key is missing. None of the
								// page's items are then added, and the page is asked for again.
								news.setTitle(jo.getString("DOCTITLE"));
								news.setCommmentcount(jo
										.getString("COMMENTCOUNT"));
								news.setPicurl(jo.getString("APPFILE"));
								news.setDetailId(jo.getString("DOCID"));
								news.setChannelid(jo.getString("DOCCHANNEL"));
								items.add(news);
							}
							list.addAll(items);
							myadapter.notifyDataSetChanged();
							loaded = true;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (mylist.getRefreshableView()
						.getFooterViewsCount() > 0) {
					mylist.getRefreshableView()
							.removeFooterView(footer);
				}
				if (isrefresh) {
					mylist.onRefreshComplete();
					isrefresh = false;
				}
				// A next page that did not load gives its page back, so the next scroll asks for it
				// again.
				if (!loaded && page > 1) {
					// page in the test above is the method parameter, the page this request asked
					// for, while the field is changed through Gongzuodongtaifragment.this. If page
					// 3 fails, the field drops from 3 to 2, and the next qualifying scroll asks
					// for page 3 again.
					Gongzuodongtaifragment.this.page--;
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				// A failed request ends the refresh spinner, removes the footer and gives a next
				// page back.
				if (mylist.getRefreshableView()
						.getFooterViewsCount() > 0) {
					mylist.getRefreshableView()
							.removeFooterView(footer);
				}
				if (isrefresh) {
					mylist.onRefreshComplete();
					isrefresh = false;
				}
				if (page > 1) {
					Gongzuodongtaifragment.this.page--;
				}
			}
		});
	}

	private class MyAdapter extends BaseAdapter {
		final int Type_pic = 0;
		final int Type_list = 1;

		@Override
		public int getCount() {
			// There is one row more than there are items because row 0 is the picture, so an empty
			// list still shows that row.
			return list.size() + 1;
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
			// With two view types, recycled picture rows and news rows are kept apart, so
			// convertView's tag matches the holder its branch casts to.
			return position == 0 ? Type_pic : Type_list;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder1 holder1;
			ViewHolder2 holder2;
			int type = getItemViewType(position);
			switch (type) {
			case Type_pic:
				if (convertView == null) {
					holder1 = new ViewHolder1();
					convertView = LayoutInflater.from(getActivity()).inflate(
							R.layout.dt_head_item, null);
					holder1.head_pic = (ImageView) convertView.findViewById(R.id.img);
					convertView.setTag(holder1);
				} else {
					holder1 = (ViewHolder1) convertView.getTag();
				}
				break;
			case Type_list:
				if (convertView == null) {
					holder2 = new ViewHolder2();
					convertView = LayoutInflater.from(getActivity()).inflate(
							R.layout.gongzuodongtai_item, null);
					holder2.title = (TextView) convertView.findViewById(R.id.title);
					holder2.count = (TextView) convertView.findViewById(R.id.count);
					convertView.setTag(holder2);
				} else {
					holder2 = (ViewHolder2) convertView.getTag();
				}
				// Row position maps to list index position - 1, so row 1 shows list item 0.
				holder2.title.setText(list.get(position - 1).getTitle());
				holder2.count
						.setText(list.get(position - 1).getCommmentcount());
				break;

			default:
				break;
			}
			return convertView;
		}

		class ViewHolder1 {
		    ImageView head_pic;
		}

		class ViewHolder2 {
			public TextView count;
			public TextView title;
		}
	}
}
