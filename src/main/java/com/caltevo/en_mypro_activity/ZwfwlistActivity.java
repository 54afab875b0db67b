/*
 * Shows a paged list of news items for the channel id passed in the starting intent, fetched as
 * JSON and shown in a pull-to-refresh list. initView builds the list and asks for page 1. Pulling
 * down clears the list and reloads page 1, and stopping a scroll at the end of a full page asks
 * for the next page. Each successful response appends parsed items to the shared list and redraws
 * it, while a failed load rolls the page counter back. Tapping a row opens its detail screen.
 */
package com.caltevo.en_mypro_activity;

import android.content.Intent;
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
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evnovo.zutilbuaa.ZGLogUtil;
import com.caltevo.en_mypro.R;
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

public class ZwfwlistActivity extends ParentActivity {
	private ImageView back;
	private PullToRefreshListView mylist;
	/**
	 * Shared by the adapter, the loader and the listeners: loads append to it, and only a refresh
	 * clears it.
	 */
	private List<News> list = new ArrayList<News>();
	private MyAdapter myadapter;
	private ProgressBar progressbar;
	private String cid;
	/**
	 * Last visible position, updated on every scroll so onScrollStateChanged can tell whether the
	 * end of the list is showing.
	 */
	private int lastItem;
	/**
	 * Last page asked for; starts at 1 because initView loads page 1.
	 */
	private int page = 1;
	/**
	 * Set while a pull-to-refresh load is pending, so its response knows to close the refresh
	 * indicator.
	 */
	private Boolean isrefresh = false;
	// true while a next page is loading
	private Boolean isloading = false;

	@Override
	public void setView() {
		setContentView(R.layout.jinritoutiao);
		// Read here because initView uses cid to choose the title, so setView must run before
		// initView.
		cid = getIntent().getStringExtra("cid");
	}

	@Override
	public void initView() {
		TextView title = (TextView) findViewById(R.id.toptitle);
		// Known ids get a fixed title and any other id takes the channelname extra; a null cid
		// would throw here.
		if (cid.equals("4304")) {
			title.setText("通知公告");
		} else if (cid.equals("1")) {
			title.setText("政务公开");
		} else if (cid.equals("4309")) {
			title.setText("公示区");
		} else if (cid.equals("4310")) {
			title.setText("意见征集区");
		}
		else if (cid.equals("4155")) {
			title.setText("热点回应信息");
		} else {
			title.setText(getIntent().getStringExtra("channelname"));
		}
		back = (ImageView) findViewById(R.id.topback);
		back.setVisibility(View.VISIBLE);
		back.setImageResource(R.drawable.left);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mylist = (PullToRefreshListView) findViewById(R.id.ttlist);
		myadapter = new MyAdapter();
		mylist.setAdapter(myadapter);
		initdata(1, cid);
	}

	@SuppressWarnings("deprecation")
	private void initdata(int page, String chanlId) {
		String url = "http://203.0.113.10:8081/hbbapp/"
				+ "paper/newsList.do?chanlId="
				+ chanlId + "&currentPage=" + page;
		Myapplication.asyncHttpClient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode,
					Header[] headers,
					byte[] responseBody) {
				String res = new String(responseBody);
				ZGLogUtil.d(res);
				if (!res.equals(""))
					try {
						JSONObject jsonObject = new JSONObject(res);
						// Only status 0 is taken as data, and each entry in list becomes one News
						// with five fields read by name. A missing field throws JSONException:
						// entries already added stay in the list, and the call falls through to
						// onFailure.
						if (jsonObject.getInt("status") == 0) {
							JSONArray array = jsonObject
									.getJSONArray("list");
							for (int i = 0; i < array.length(); i++) {
								News news = new News();

								JSONObject jo = array
										.getJSONObject(i);
								news
										.setTitle(jo
												.getString("DOCTITLE"));
								news
										.setCommmentcount(jo
												.getString("COMMENTCOUNT"));
								news
										.setPicurl(jo
												.getString("APPFILE"));
								news
										.setDetailId(jo
												.getString("DOCID"));
								news
										.setChannelid(jo
												.getString("DOCCHANNEL"));
								list.add(news);
							}
						
							// Redraws once after the whole page is appended rather than once per
							// item.
							myadapter.notifyDataSetChanged();
							if (isrefresh) {
								mylist.onRefreshComplete();
								isrefresh = false;
							}
							isloading = false;
							// Returning skips the failure path below, which every other outcome
							// reaches.
							return;
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				// an empty body, a non-zero status or malformed JSON ends like a failure
				onFailure(statusCode, headers, responseBody, null);
			}

			// The unqualified page here is initdata's argument, so the counter becomes one less
			// than the page that failed; for example, failing page 3 leaves it at 2.
			@Override
			public void onFailure(int statusCode,
					Header[] headers,
					byte[] responseBody,
					Throwable error) {
				// give back the failed page, so the next stop at the end asks for it again
				ZwfwlistActivity.this.page = page - 1;
				// Clearing isloading lets the next scroll stop retry the page.
				isloading = false;
				if (isrefresh) {
					mylist.onRefreshComplete();
					isrefresh = false;
				}
			}
		});
	}

	@Override
	public void setListener() {
		mylist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The list is cleared and redrawn before page 1 is requested, so the fresh page is
				// not appended after stale rows.
				list.clear();
				myadapter.notifyDataSetChanged();
				page = 1;
				initdata(page, cid);
				isrefresh = true;
			}
		});
		mylist.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view,
					int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastItem = view.getLastVisiblePosition();
			}

			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				// load the next page once scrolling stops at the end of a full page
				if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && (lastItem == list.size() + 1)
						&& (list.size() % ShareVar.PerPageCount == 0) && !isloading) {
					// lastItem equals size + 1 only when the final item is visible, because
					// positions also count the row ahead of the items (the same offset the click
					// handler removes). A size that is not a multiple of PerPageCount means the
					// last page came back short, so nothing more is asked. With a PerPageCount of
					// 10, 20 items loads page 3, while 25 items stops. isloading blocks a second
					// request while one is pending.
					isloading = true;
					page = page + 1;
					initdata(page, cid);
				}
			}
		});
		this.mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				Intent intent = new Intent(ZwfwlistActivity.this,Detail.class);
				// The pull-to-refresh list puts a header row at position 0, so item positions are
				// shifted by one.
				intent.putExtra("detailid", list.get(position - 1).getDetailId());
				intent.putExtra("channelid", list.get(position - 1).getChannelid());
				startActivity(intent);
			}
		});
	}

	/**
	 * Draws one row per entry of the shared list, showing its title and comment count, and
	 * recycles rows through a holder kept in the row's tag.
	 */
	private class MyAdapter extends BaseAdapter {
		public MyAdapter() {
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0L;
		}

		public View getView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder2 holder;
			if (convertView == null) {
				holder = new ViewHolder2();
				convertView = LayoutInflater.from(ZwfwlistActivity.this).inflate(
						R.layout.jinritoutiao_item, null);
				holder.li = ((LinearLayout) convertView
						.findViewById(R.id.li));
				holder.title = ((TextView) convertView
						.findViewById(R.id.title));
				holder.count = ((TextView) convertView
						.findViewById(R.id.count));
				// The tag keeps the looked-up views, so a recycled row skips the findViewById
				// calls.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder2) convertView
						.getTag();
			}
			holder.title
					.setText(list.get(position).getTitle());
			holder.count
					.setText(list.get(position)
							.getCommmentcount());
			return convertView;
		}

		class ViewHolder2 {
			LinearLayout li;
			public TextView count;
			public TextView title;
		}

	}

}
