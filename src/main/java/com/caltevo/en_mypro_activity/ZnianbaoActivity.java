/*
 * Shows a paged list of report titles fetched from the server. A pull-down reloads it, and
 * scrolling past the last row loads the next page. initdata fetches one page, appends its entries
 * to list and redraws, while the page field tracks which page was last asked for. A footer view
 * shows while a next page loads and is removed when the answer comes. Tapping a row opens Detail
 * with that entry's ids. setListener uses mylist and myadapter, so initView must run before it.
 */
package com.caltevo.en_mypro_activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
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
import com.caltevo.en_mypro_bean.Gb_nbbean;
import com.caltevo.en_mypro_util.Myapplication;
import com.caltevo.en_mypro_util.ShareVar;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZnianbaoActivity extends ParentActivity {
	PullToRefreshListView mylist;
	MyAdapter myadapter;
	List<Gb_nbbean> list=new ArrayList<Gb_nbbean>();
	private ProgressBar progressbar;
	private ImageView back;
	private View footer;
	private int lastItem;
	/**
	 * The page last loaded: the first load and pull-down load page 1; the scroll handler
	 * increments it and a failed load gives it back.
	 */
	int page=1;
	Bitmap[] head_pic;
	String style_value;
	int style = 0;
	int oldPosition = 0;
	/**
	 * Read in initView, initdata and the item click; these three set the title, where the list
	 * comes from and the flag Detail receives.
	 */
	protected String topTitle = "信息公开年报";
	protected String listUrl = "http://203.0.113.10:8081/hbbapp/paper/queryNianBao.do";
	protected boolean nianbao = true;
	@Override
	public void setView() {
		setContentView(R.layout.zgongbao);
	}

	@Override
	public void initView() {
		((TextView) findViewById(R.id.toptitle)).setText(topTitle);
		back = (ImageView) findViewById(R.id.topback);
		back.setVisibility(View.VISIBLE);
		back.setImageResource(R.drawable.left);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		footer=getLayoutInflater().inflate(R.layout.footerview, null);
		mylist = (PullToRefreshListView) findViewById(R.id.mylist);
		myadapter = new MyAdapter();
		// On older Android versions a ListView accepts a footer only if one was added before its
		// adapter was set. So one is added here and removed at once, which leaves the adapter
		// wrapped and lets the scroll handler add the footer again later.
		mylist.getRefreshableView().addFooterView(footer);
		mylist.setAdapter(myadapter);
		mylist.getRefreshableView().removeFooterView(footer);
		// The first page loads at once; page already holds 1.
		initdata(1);

	}
	@SuppressLint("HandlerLeak")
	@Override
	public void setListener() {
		mylist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Rows are cleared and redrawn before the request, so the old entries leave the
				// screen while the new first page loads.
				list.clear();
				myadapter.notifyDataSetChanged();
				page=1;
				initdata(page);
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}
		});
		mylist.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@SuppressLint("HandlerLeak")
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				lastItem = view.getLastVisiblePosition();
				// Rows sit at positions 1 to list.size() after the pull header at 0. So this holds
				// when the position just past the last row is visible and the row count is a whole
				// multiple of ShareVar.PerPageCount. For example, with 40 rows it fires once
				// position 41 shows, if 40 divides evenly by PerPageCount; an empty list never
				// fires it.
				if ((lastItem == list.size() + 1) && (list.size() % ShareVar.PerPageCount) == 0&&list.size()>0) {
					// The footer is not selectable, so a tap on it opens nothing.
					mylist.getRefreshableView().addFooterView(footer, null, false);
					// The load is posted after a 500 ms pause on another thread, so the footer is
					// drawn before the request starts. Once the footer is added the last visible
					// position is the footer's, so the check above does not hold again until an
					// answer removes it.
					final Handler handler = new Handler() {
						// The Handler is created here, in the scroll callback on the main thread,
						// so handleMessage, page++ and initdata run there too; the sleeping thread
						// only sends the message.
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							if (msg.what == 1) {
								page++;
								initdata(page);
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
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
									long arg3) {
				Intent intent = new Intent(
						ZnianbaoActivity.this,
						Detail.class);
				// position counts the pull header at 0, hence the -1: a tap on the first row
				// arrives as position 1 and reads list index 0.
				intent.putExtra("detailid", list.get(position-1).getDetailId());
				intent.putExtra("channelid", list.get(position-1).getChannelid());
				intent.putExtra("tag", 1);
				//标记从年报点击进来的
				intent.putExtra("nianbao", nianbao);
				startActivity(intent);

			}
		});
	}
	private void initdata(int page) {
		// For example, page 3 asks for currentPage=3&pageSize=20; the page size is fixed here and
		// is not taken from ShareVar.PerPageCount.
		String url = listUrl + "?currentPage=" + page + "&pageSize=20";
		Myapplication.asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String res = new String(arg2);
				ZGLogUtil.d(res);
				if (res.equals("")) {
				} else {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(res);
						int status = jsonObject.getInt("status");
						if (status == 0) {
							JSONArray array=jsonObject.getJSONArray("list");
							for (int i = 0; i < array.length(); i++) {
								Gb_nbbean gbean=new Gb_nbbean();
								JSONObject jo=array.getJSONObject(i);
								gbean.setTitle(jo.getString("TITLE"));
								gbean.setPubtime(jo.getString("PUBTIME"));
								gbean.setDetailId(jo.getString("METADATAID"));
								gbean.setChannelid(jo.getString("CHANNELID"));
								// Entries are appended in reply order after those already shown,
								// which is how page 2 follows page 1 on screen.
								list.add(gbean);
							}
							// The footer is removed only if one is present, and onRefreshComplete
							// stops the pull animation; a nonzero status, a parse error or an empty
							// body goes on to onFailure below.
							myadapter.notifyDataSetChanged();
							if(mylist.getRefreshableView().getFooterViewsCount()>0){
								mylist.getRefreshableView().
								removeFooterView(footer);
							}
							mylist.onRefreshComplete();
							return;
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				onFailure(arg0, arg1, arg2, null);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
								  Throwable arg3) {
				// The footer goes and the failed page is given back, so the next scroll to the end
				// asks for the same page again.
				mylist.getRefreshableView().removeFooterView(footer);
				// page here is the parameter this request was made with, not the field. A failed
				// page 3 sets the field to 2 and the next scroll raises it to 3 again; a failed
				// first load leaves 0.
				ZnianbaoActivity.this.page = page - 1;
				mylist.onRefreshComplete();
			}
		});
	}
	/**
	 * Reads the activity's list directly, so the row count and texts follow whatever list holds at
	 * each redraw.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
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
		public View getView(int position, View convertview, ViewGroup parent) {
			ViewHolder2 holder2;
			if (convertview == null) {
				holder2 = new ViewHolder2();
				convertview = LayoutInflater.from(
						ZnianbaoActivity.this).inflate(
								R.layout.commitem, null);
				holder2.txt_content_1 = (TextView)
						convertview.findViewById(R.id.title);
				convertview.setTag(holder2);
			} else {
				holder2 = (ViewHolder2) convertview.getTag();
			}
			// Only the title is shown; the publish time and the ids stay in the bean for the click
			// handler.
			holder2.txt_content_1.setText(list.get(position).getTitle());
			return convertview;
		}

		class ViewHolder2{
			TextView txt_content_1;
		}

	}
}
