/*
 * Shows the subscribed channels for the openId stored in the serinfo preferences in a
 * pull-to-refresh list, and opens a screen for the tapped channel. Each refresh empties list,
 * resets page to 1 and calls initdata, whose HTTP callback appends the parsed channels and then
 * ends the refresh indicator. MyAdapter reads list directly, so every change to it is followed by
 * notifyDataSetChanged. The top-right button opens the screen of all channels, and coming back
 * from it reloads the list through onResume.
 */
package com.caltevo.en_mypro_activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evnovo.zutilbuaa.ZGLogUtil;
import com.caltevo.en_mypro.R;
import com.caltevo.en_mypro_bean.Dybean;
import com.caltevo.en_mypro_util.Myapplication;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dingyue_my_Activity extends ParentActivity {
	List<Dybean> list = new ArrayList<>();

	private MyAdapter myadapter = new MyAdapter();
	private PullToRefreshListView mylist;
	private ImageView back;
	private Button toprightbutton;
	private int lastItem;
	private int page = 1;
	private ProgressBar progressbar;

	@Override
	public void setView() {
		setContentView(R.layout.dingyue);
	}

	@Override
	public void initView() {
		toprightbutton = (Button) findViewById(R.id.toprightbutton);
		toprightbutton.setVisibility(View.VISIBLE);
		toprightbutton.setText("订阅");
		toprightbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Dingyue_my_Activity.this, Dingyue_all_Activity.class));
			}
		});
		((TextView) findViewById(R.id.toptitle)).setText("我的订阅");
		back = (ImageView) findViewById(R.id.topback);
		back.setVisibility(View.VISIBLE);
		back.setImageResource(R.drawable.left);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Dingyue_my_Activity.this.finish();
			}
		});

		mylist = (PullToRefreshListView) findViewById(R.id.dingyulist);
		myadapter = new MyAdapter();
		mylist.setAdapter(myadapter);
		// The first page comes from onResume's refresh, which also runs on a fresh start.
	}

	/**
	 * Fetches one page of subscriptions and appends it without clearing list first, so a caller
	 * that wants a fresh list clears it beforehand, as onRefresh does. With no saved openId the
	 * request still goes out with an empty value.
	 */
	private void initdata(int page) {
		SharedPreferences mpStart = getSharedPreferences("serinfo",
				Context.MODE_PRIVATE);
		String openid = mpStart.getString("openId", "");
		String url = "http://203.0.113.10:8081/hbbapp/paper//queryMySubscribe.do?&openId="
				+ openid + "&currentPage=" + page;
		Myapplication.asyncHttpClient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
				String res = new String(responseBody);
				ZGLogUtil.d(res);
				// An empty body adds nothing; the refresh completes for every answer.
				if (!res.equals("")) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(res);
						int status = jsonObject.getInt("status");
						// Only status 0 is treated as data. Any other status leaves the list
						// unchanged.
						if (status == 0) {
							// Each entry must hold CHANNELID, CHANNELNAME and TYPE as strings; a
							// missing key throws JSONException, which ends parsing at that entry,
							// and entries added before it stay in list.
							JSONArray array = jsonObject.getJSONArray("object");
							for (int i = 0; i < array.length(); i++) {
								Dybean channel = new Dybean();
								JSONObject jo = array.getJSONObject(i);
								channel.setCHANNELID(jo.getString("CHANNELID"));
								channel.setCHANNELNAME(jo.getString("CHANNELNAME"));
								channel.setTYPE(jo.getString("TYPE"));
								list.add(channel);
							}
							myadapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				mylist.onRefreshComplete();
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				// A network or HTTP error also ends the refresh so the indicator stops; list stays
				// as onRefresh left it, which is empty.
				mylist.onRefreshComplete();
			}
		});
	}

	@Override
	public void setListener() {
		mylist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing first keeps the new answer from being appended to the old rows, and
				// notifying right away keeps the adapter's count in step with the now-empty list.
				list.clear();
				myadapter.notifyDataSetChanged();
				page = 1;
				initdata(page);
			}
		});

		mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The code treats position 0 as a header row, so row 1 is list index 0. TYPE "1"
				// opens a dedicated screen for three fixed channel ids and ZwfwlistActivity with
				// the id and name for any other id; TYPE "2" opens Xinxigongkai_list_activity with
				// the id as infoid; any other type does nothing.
				String type = list.get(position - 1).getTYPE();
					String channelid = list.get(position - 1).getCHANNELID();
				String cname = list.get(position - 1).getCHANNELNAME();
				if (type.equals("1")) {
					if(channelid.equals("1704")){
						Intent intent = new Intent(Dingyue_my_Activity.this,
								Dy_News_picActivity.class);
						startActivity(intent);
					}else if(channelid.equals("3448")){
						Intent intent = new Intent(Dingyue_my_Activity.this,
								Dy_RemenzhuantiActivity.class);
						startActivity(intent);
					}else if(channelid.equals("3266")){
						Intent intent = new Intent(Dingyue_my_Activity.this,
								Dy_ZhibofangtanActivity.class);
						startActivity(intent);
					}else{
						Intent intent = new Intent(Dingyue_my_Activity.this,
								ZwfwlistActivity.class);
						intent.putExtra("cid",channelid);
						intent.putExtra("channelname",cname);
						startActivity(intent);
					}
				}else if(type.equals("2")){
					Intent intent = new Intent(Dingyue_my_Activity.this,
							Xinxigongkai_list_activity.class);
					intent.putExtra("infoid",channelid);
					startActivity(intent);
				}
			}
		});
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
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
			if (convertView == null) {
				holder2 = new ViewHolder2();
				convertView = LayoutInflater.from(Dingyue_my_Activity.this)
						.inflate(R.layout.dingyue_item, null);
				// 初始化view
				holder2.dytitle = (TextView) convertView
						.findViewById(R.id.dytitle);
				// 为view设置标签
				convertView.setTag(holder2);
			} else {
				holder2 = (ViewHolder2) convertView.getTag();
			}

			// 给View绑定显示的数据
			holder2.dytitle.setText(list.get(position).getCHANNELNAME());
			return convertView;
		}
		class ViewHolder2 {

			public TextView dytitle;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// setRefreshing fires the listener registered in setListener, so each resume runs
		// onRefresh and reloads page 1, which picks up subscriptions changed on another screen.
		mylist.setRefreshing();
	}

}
