/*
 * Lists the cities of the province whose id arrives in the "pid" extra. initdata requests them
 * from the server and appends one Citybean per entry, holding only the city name. Tapping a city
 * sends a broadcast with action "city" carrying the name, then closes LocationActivity and this
 * screen. isrefresh records whether a pull-down is pending, so the refresh indicator is closed
 * only for that request and not for the first load.
 */
package com.caltevo.en_mypro_activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.caltevo.en_mypro_bean.Citybean;
import com.caltevo.en_mypro_util.Myapplication;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityList extends ParentActivity {
	private PullToRefreshListView mylist;
	private ProgressBar progressbar;
	private MyAdapter myadapter;
	private List<Citybean> list = new ArrayList<Citybean>();
	private ImageView back;
	private String provinceid;
	/**
	 * True only from a pull-down until its response or failure arrives; it gates
	 * onRefreshComplete.
	 */
	private Boolean isrefresh = false;

	@Override
	public void setView() {
		setContentView(R.layout.citylist);
		// provinceid must be set before initView sends the request; a missing extra is
		// concatenated as the text "null" in the query.
		provinceid = getIntent().getStringExtra("pid");
	}

	@Override
	public void initView() {
		TextView title = (TextView) findViewById(R.id.toptitle);
		title.setText("选择城市");
		back = (ImageView) findViewById(R.id.topback);
		back.setVisibility(View.VISIBLE);
		back.setImageResource(R.drawable.left);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				CityList.this.finish();
			}
		});
		mylist = (PullToRefreshListView) findViewById(R.id.citylist);
		myadapter = new MyAdapter();
		mylist.setAdapter(myadapter);
		initdata(provinceid);
	}

	private void initdata(String id) {
		// The id is appended unencoded, so pid "12" gives a query ending in provinceid=12.
		String url = "http://203.0.113.10:8081/hbbapp/paper/HuanJingNews/getCityByProvinceId.do?provinceid="
				+ id;
		Myapplication.asyncHttpClient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String res = new String(arg2);
				ZGLogUtil.d(res);
				if (!res.equals("")) {
					try {
						JSONObject jsonObject = new JSONObject(res);
						int status = jsonObject.getInt("status");
						// Only status 0 fills the list; any other status leaves it as it was, with
						// no message.
						if (status == 0) {
							JSONArray array = jsonObject.getJSONArray("list");
							for (int i = 0; i < array.length(); i++) {
								JSONObject jo = array.getJSONObject(i);
								Citybean bean = new Citybean();
								bean.setCityname(jo.getString("name"));
								list.add(bean);
							}
							myadapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {

						e.printStackTrace();
					}

				}
				// The first load runs with no refresh started, so the indicator is left alone
				// then.
				if (isrefresh) {
					mylist.onRefreshComplete();
					isrefresh = false;
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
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
				list.clear();
				myadapter.notifyDataSetChanged();
				initdata(provinceid);
				// The response is handled after this method returns, so the flag is already true
				// when onSuccess or onFailure checks it.
				isrefresh = true;
			}
		});
		mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent mIntent = new Intent("city");
				// 发送 一个无序广播
				mIntent.putExtra("city", list.get(arg2 - 1).getCityname());
				sendBroadcast(mIntent);
				// Closes the screen that opened this chooser, so the user lands beyond it rather
				// than back on it.
				LocationActivity.instance.finish();
				CityList.this.finish();
			}
		});

	}

	class ViewHolder2 {
		public TextView title;
	}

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
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder2 holder2 = null;

			if (convertView == null) {
				holder2 = new ViewHolder2();
				convertView = LayoutInflater.from(CityList.this).inflate(
						R.layout.citylist_item, null);
				holder2.title = (TextView) convertView
						.findViewById(R.id.dytitle);
				convertView.setTag(holder2);
			} else {
				holder2 = (ViewHolder2) convertView.getTag();
			}
			holder2.title.setText(list.get(position).getCityname());
			return convertView;
		}

	}

}
