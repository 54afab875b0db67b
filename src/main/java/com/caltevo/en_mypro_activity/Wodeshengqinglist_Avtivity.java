/*
 * Lists the current user's submitted applications in a pull-to-refresh list. initdata requests the
 * first page for the stored openId, appends each returned TITLE, CREATETIME and STATE as a map to
 * list, and notifies MyAdapter, which renders each map as one text row. Pulling to refresh clears
 * list and repeats the request. The isrefresh flag tells the callbacks to close the refresh
 * spinner when the reply or failure arrives.
 */
package com.caltevo.en_mypro_activity;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evnovo.zutilbuaa.ZGLogUtil;
import com.evnovo.zutilbuaa.ZGToastUtil;
import com.caltevo.en_mypro.R;
import com.caltevo.en_mypro_util.Myapplication;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的申请：列出用户提交过的在线申请及其状态。
 */
public class Wodeshengqinglist_Avtivity extends ParentActivity {
	private PullToRefreshListView mylist;
	/**
	 * Shared by the request callback, which appends to it, and the adapter, which reads from it;
	 * only a pull refresh clears it.
	 */
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private MyAdapter myadapter;
	private ImageView back;
	/**
	 * True only while a pull-refresh request is pending; the first load leaves it false, so its
	 * callbacks skip onRefreshComplete.
	 */
	private Boolean isrefresh = false;

	@Override
	public void setView() {
		setContentView(R.layout.jinritoutiao);
	}

	@Override
	public void initView() {
		TextView toptitle = (TextView) findViewById(R.id.toptitle);
		toptitle.setText("我的申请");
		back = (ImageView) findViewById(R.id.topback);
		back.setVisibility(View.VISIBLE);
		back.setImageResource(R.drawable.left);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Wodeshengqinglist_Avtivity.this.finish();
			}
		});
		mylist = (PullToRefreshListView) findViewById(R.id.ttlist);
		myadapter = new MyAdapter();
		mylist.setAdapter(myadapter);
		// The request is asynchronous, so rows appear only when onSuccess runs.
		initdata();
	}

	private void initdata() {
		SharedPreferences spf = getSharedPreferences("serinfo", MODE_PRIVATE);
		String openid = spf.getString("openId", "");
		// Requests page 1 with 20 per page; no later page is ever requested, so a refresh re-reads
		// the same page.
		String url = "http://203.0.113.10:8081/hbbapp/paper/queryMyApply.do?openId=" + openid
				+ "&currentPage=1&pageSize=20";
		Myapplication.asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				ZGToastUtil.showShortToast(Wodeshengqinglist_Avtivity.this, "网络连接错误");
				// A failure must also end a pending pull refresh, or the spinner would stay
				// visible.
				if (isrefresh) {
					mylist.onRefreshComplete();
					isrefresh = false;
				}
			}

			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String res = new String(responseBody);
				ZGLogUtil.d(res);
				try {
					JSONObject jsonObject = new JSONObject(res);
					int status = jsonObject.getInt("status");
					if (status == 0) {
						// Rows are appended, not replaced, so list has to be cleared before a
						// reload to avoid duplicate rows.
						JSONArray array = jsonObject.getJSONArray("list");
						for (int i = 0; i < array.length(); i++) {
							JSONObject jo = array.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							// If a row lacks one of these keys, JSONException leaves the loop;
							// rows added before it stay in list, but the adapter is not notified.
							map.put("TITLE", jo.getString("TITLE"));
							map.put("CREATETIME", jo.getString("CREATETIME"));
							map.put("STATE", jo.getString("STATE"));
							list.add(map);
						}
						myadapter.notifyDataSetChanged();
					}
					if (status == 1) {
						ZGToastUtil.showShortToast(Wodeshengqinglist_Avtivity.this, jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after both the success path and the JSON-error path.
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
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clear first, then request. isrefresh is set after initdata returns, which is
				// still before the asynchronous reply arrives, so the callback sees true.
				list.clear();
				initdata();
				isrefresh = true;
			}
		});
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count follows list directly, so changes only appear after
			// notifyDataSetChanged.
			return list.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder2 holder2;
			// Inflates and configures a row once; recycled rows reuse the holder stored in the
			// view's tag.
			if (convertView == null) {
				holder2 = new ViewHolder2();
				convertView = LayoutInflater.from(Wodeshengqinglist_Avtivity.this).inflate(R.layout.jinritoutiao_item, null);
				holder2.li = (LinearLayout) convertView.findViewById(R.id.li);
				holder2.title = (TextView) convertView.findViewById(R.id.title);
				// 这一行的评论数不用：状态和时间跟在标题后另起一行
				holder2.li.setVisibility(View.GONE);
				// Lifts the line limit so that both the title line and the state-and-time line
				// show.
				holder2.title.setMaxLines(Integer.MAX_VALUE);
				convertView.setTag(holder2);
			} else {
				holder2 = (ViewHolder2) convertView.getTag();
			}
			HashMap<String, String> map = list.get(position);
			// With TITLE A, STATE B and CREATETIME C, the row reads A, then a newline, then B and
			// C separated by two spaces.
			holder2.title.setText(map.get("TITLE") + "\n" + map.get("STATE") + "  " + map.get("CREATETIME"));
			return convertView;
		}

		class ViewHolder2 {
			LinearLayout li;
			public TextView title;
		}
	}
}
