/*
 * Lists the logged-in user's saved articles page by page from the server and opens the detail
 * screen for a tapped one. initdata fetches one page and appends its entries to the shared list
 * that MyAdapter renders. Pulling down empties the list and reloads page 1, while scrolling to the
 * end of a full page shows a footer and, after a short delay, requests the next page. The page
 * counter and the isloading flag tie these paths together: isloading blocks a second load until
 * the current request ends either way, and a failed request steps page back so the same page is
 * requested again.
 */
package com.caltevo.en_mypro_activity;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.caltevo.en_mypro_bean.Scbean;
import com.caltevo.en_mypro_util.Myapplication;
import com.caltevo.en_mypro_util.ShareVar;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏
 * 
 */
public class ShoucangActivity extends ParentActivity {
	ImageView back;
	PullToRefreshListView mylist;
	MyAdapter myadapter;
	List<Scbean> list = new ArrayList<Scbean>();
	/**
	 * Number of the last page requested; it is incremented before each next-page load and
	 * decremented on failure.
	 */
	int page = 1;
	View footer;
	/**
	 * True from the moment a next-page load is triggered until its response is handled, so
	 * repeated scroll events don't start duplicate requests.
	 */
	boolean isloading = false;
	private int lastItem;
	ProgressBar progressbar;

	@Override
	public void setView() {
		setContentView(R.layout.zgongbao);
	}

	@Override
	public void initView() {
		TextView title = (TextView) findViewById(R.id.toptitle);
		title.setText("我的收藏");
		back = (ImageView) findViewById(R.id.topback);
		back.setVisibility(View.VISIBLE);
		back.setImageResource(R.drawable.left);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		footer = getLayoutInflater().inflate(R.layout.footerview, null);
		mylist = (PullToRefreshListView) findViewById(R.id.mylist);
		myadapter = new MyAdapter();
		mylist.setAdapter(myadapter);
		initdata(1);
	}

	@Override
	public void setListener() {

		mylist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing first means the list stays empty while page 1 loads, and resetting page
				// keeps later scroll loads numbered from 1.
				list.clear();
				myadapter.notifyDataSetChanged();
				page = 1;
				initdata(page);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		mylist.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@SuppressLint("HandlerLeak")
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastItem = view.getLastVisiblePosition();
				// Loads more only when the last visible position equals list.size()+1, the item
				// count is a non-zero multiple of ShareVar.PerPageCount and nothing is loading. If
				// PerPageCount is 20, then 20 or 40 items trigger a load but 35 do not, since a
				// short page means the server has no more.
				if (lastItem == list.size() + 1 && list.size() % ShareVar.PerPageCount == 0
						&& list.size() > 0 && !isloading) {
					mylist.getRefreshableView().addFooterView(footer, null, false);
					isloading = true;

					// The Handler runs on the UI thread, so page++ and initdata happen there after
					// the worker thread's 500 ms sleep, while the footer is already showing.
					final Handler handler = new Handler() {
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ShoucangActivity.this, Detail.class);
				// position is shifted by one because the pull-to-refresh list puts a header row
				// before the adapter's items, so position 1 is list item 0.
				intent.putExtra("detailid", list.get(position - 1).getDoc_id());
				intent.putExtra("channelid", list.get(position - 1).getDocchannel());
				startActivity(intent);
			}

		});
	}

	/**
	 * Each call needs Myapplication.currentUser to be set, since its openId goes into the query;
	 * pageSize is fixed at 20 in the URL.
	 */
	private void initdata(int page) {
		String url = "http://203.0.113.10:8081/hbbapp/paper/queryUserCollectByPage.do?openId="
				+ Myapplication.currentUser.getOpenID()
				+ "&currentPage=" + page + "&pageSize=20";
		Myapplication.asyncHttpClient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String res = new String(arg2);
				ZGLogUtil.d(res);
				// Only a non-empty body with status 0 counts as a page; every other case,
				// including a JSON error, falls through to onFailure below.
				if (!res.equals("")) {
					try {
						JSONObject jsonObject = new JSONObject(res);
						int status = jsonObject.getInt("status");
						if (status == 0) {
							// Each entry must carry COMMENTCOUNT, CREATETIME, DOCID, DOCCHANNEL
							// and DOCTITLE, or getString throws and the page is treated as failed.
							JSONArray array = jsonObject.getJSONArray("list");
							for (int i = 0; i < array.length(); i++) {
								Scbean sbean = new Scbean();
								JSONObject jo = array.getJSONObject(i);
								sbean.setCommentcount(jo.getString("COMMENTCOUNT"));
								sbean.setCreatetime(jo.getString("CREATETIME"));
								sbean.setDoc_id(jo.getString("DOCID"));
								sbean.setDocchannel(jo.getString("DOCCHANNEL"));
								sbean.setDoctitle(jo.getString("DOCTITLE"));
								list.add(sbean);
							}

							myadapter.notifyDataSetChanged();

							
							// Removing the footer, clearing isloading and ending the refresh
							// animation, both here and in onFailure, leaves the list ready for the
							// next load after either outcome.
							if (mylist.getRefreshableView().getFooterViewsCount() > 0) {
								mylist.getRefreshableView().removeFooterView(footer);
							}
							isloading = false;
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
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				// The field is qualified because initdata's parameter named page shadows it.
				ShoucangActivity.this.page--; // 交还这一页，下次滑到底部再请求
				if (mylist.getRefreshableView().getFooterViewsCount() > 0) {
					mylist.getRefreshableView().removeFooterView(footer);
				}
				isloading = false;
				mylist.onRefreshComplete();
			}

		});

	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * The click handler reads straight from list, so getItem and getItemId are not used for
		 * lookups.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder2 holder2;
			// Rows are inflated once and reused through the ViewHolder2 tag, so only the title and
			// comment count are rebound for each position.
			if (convertView == null) {
				holder2 = new ViewHolder2();
				convertView = LayoutInflater.from(ShoucangActivity.this).inflate(R.layout.jinritoutiao_item,
						null);
				holder2.txt_content_1 = (TextView) convertView.findViewById(R.id.title);
				holder2.count = (TextView) convertView.findViewById(R.id.count);
				convertView.setTag(holder2);
			} else {
				holder2 = (ViewHolder2) convertView.getTag();
			}
			holder2.txt_content_1.setText(list.get(position).getDoctitle());
			holder2.count.setText(list.get(position).getCommentcount());
			return convertView;
		}

		class ViewHolder2 {
			TextView txt_content_1;
			TextView count;
		}
	}
}
