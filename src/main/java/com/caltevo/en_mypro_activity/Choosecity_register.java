/*
 * Lets the user pick a province during registration. getcitylist fetches the province list from
 * the server, appends one Citybean per entry to list, and the adapter shows their names. Pulling
 * down clears the list and fetches again. Tapping a province opens CityList_register with that
 * province's id and name, then finishes this screen. The static instance lets CityList_register
 * close this screen after a city is chosen.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evnovo.zutilbuaa.ZGLogUtil;
import com.evnovo.zutilbuaa.ZGToastUtil;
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

public class Choosecity_register extends ParentActivity {
	private TextView reload;
	private RelativeLayout li;
	PullToRefreshListView citylist;
	private TextView area;
	private MyAdapter adapter = new MyAdapter();
	List<Citybean> list = new ArrayList<Citybean>();
	/**
	 * Set in initView to the current screen and read by CityList_register when a city is picked; a
	 * later opening of this screen replaces it.
	 */
	public static Choosecity_register instance;

	@Override
	public void setView() {
		setContentView(R.layout.citylist);
	}

	@Override
	public void initView() {
		instance = this;// 获取activity实例
		// 设置标题
		TextView title = (TextView) findViewById(R.id.toptitle);
		title.setText("选择城市");
		// 返回键
		ImageView back = (ImageView) findViewById(R.id.topback);
		back.setVisibility(View.VISIBLE);
		back.setImageResource(R.drawable.left);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Choosecity_register.this.finish();
			}
		});
		// 省级城市列表
		citylist = (PullToRefreshListView) findViewById(R.id.citylist);
		// The adapter reads list directly, so every change to list needs a notifyDataSetChanged
		// call before the rows show it.
		citylist.setAdapter(adapter);
		// 获取省级城市列表
		getcitylist();
	}

	@Override
	public void setListener() {
		// 下拉刷新
		citylist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// onSuccess appends to list rather than replacing it, so clearing first keeps a
				// reload from showing each province twice.
				list.clear();
				adapter.notifyDataSetChanged();
				getcitylist();
			}
		});
		citylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Positions from the pull-to-refresh list count one leading header row, so tapping
				// the third province gives arg2 = 3 and reads list index 2.
				String pid = list.get(arg2 - 1).getProvinceid();
				String province=list.get(arg2-1).getName();
				Intent intent = new Intent(Choosecity_register.this,
						CityList_register.class);
				intent.putExtra("pid", pid);
				intent.putExtra("province",province);
				startActivity(intent);
				// Finishing here means pressing back on the city screen skips past the province
				// list.
				Choosecity_register.this.finish();
			}
		});
	}

	// 省级城市列表内容
	private void getcitylist() {
		String url = "http://203.0.113.10:8081/hbbapp/paper/HuanJingNews/getProvince.do";
		Myapplication.asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// An empty body is ignored with no message.
				String res = new String(arg2);
				ZGLogUtil.d(res);
				// Only status 0 fills the list and status 1 shows the server's msg text; any other
				// status is dropped without a message.
				if (!res.equals("")) {
					try {
						JSONObject jsonObject = new JSONObject(res);
						int status = jsonObject.getInt("status");
						if (status == 0) {
							JSONArray array = jsonObject.getJSONArray("list");
							for (int i = 0; i < array.length(); i++) {
								JSONObject jo = array.getJSONObject(i);
								Citybean cbean = new Citybean();
								cbean.setProvinceid(jo.getString("provinceid"));
								cbean.setName(jo.getString("name"));
								list.add(cbean);
							}
							adapter.notifyDataSetChanged();
						}
						if (status == 1) {
							ZGToastUtil.showShortToast(Choosecity_register.this,
									jsonObject.getString("msg"));
							ZGLogUtil.d(res);
						}
					} catch (JSONException e) {
						// A malformed body or a missing key ends parsing here, and provinces read
						// before the failing entry stay in list.
						e.printStackTrace();
					}

				}
				// Called on every answer, including the first load, which started with no refresh
				// in progress.
				citylist.onRefreshComplete();
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				// On a network failure the list keeps its current contents and the indicator is
				// closed.
				ZGToastUtil.showShortToast(Choosecity_register.this, "网络连接错误");
				citylist.onRefreshComplete();
			}
		});
	}

	/**
	 * getItem and getItemId return placeholders, so callers read names from list by position
	 * instead.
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
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder2 holder2 = null;

			if (convertView == null) {
				holder2 = new ViewHolder2();
				convertView = LayoutInflater
						.from(Choosecity_register.this)
						.inflate(R.layout.citylist_item,
								null);
				holder2.name = (TextView) convertView.findViewById(R.id.dytitle);
				convertView.setTag(holder2);
			} else {
				holder2 = (ViewHolder2) convertView.getTag();
			}
			// The name is set on every call because a recycled row still shows the text of the row
			// it last displayed.
			holder2.name.setText(list.get(position).getName());
			return convertView;
		}

		class ViewHolder2 {
			public TextView name;
		}

	}

}
