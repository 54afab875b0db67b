package com.caltevo.en_mypro_activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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

/**
 * 空气质量选城市的第一步：省份列表，点选后由CityList列出该省城市。
 */
public class LocationActivity extends ParentActivity {
	private PullToRefreshListView citylist;
	private MyAdapter adapter = new MyAdapter();
	private List<Citybean> list = new ArrayList<Citybean>();
	/**
	 * CityList选定城市后通过它关闭本界面。
	 */
	public static LocationActivity instance;

	@Override
	public void setView() {
		setContentView(R.layout.citylist);
	}

	@Override
	public void initView() {
		instance = this;
		TextView title = (TextView) findViewById(R.id.toptitle);
		title.setText("选择城市");
		ImageView back = (ImageView) findViewById(R.id.topback);
		back.setVisibility(View.VISIBLE);
		back.setImageResource(R.drawable.left);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LocationActivity.this.finish();
			}
		});
		citylist = (PullToRefreshListView) findViewById(R.id.citylist);
		citylist.setAdapter(adapter);
		getcitylist();
	}

	@Override
	public void setListener() {
		citylist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				list.clear();
				getcitylist();
			}
		});
		citylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(LocationActivity.this, CityList.class);
				intent.putExtra("pid", list.get(arg2 - 1).getProvinceid());
				startActivity(intent);
			}
		});
	}

	// 省级城市列表内容
	private void getcitylist() {
		String url = "http://203.0.113.10:8081/hbbapp/paper/HuanJingNews/getProvince.do";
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
								JSONObject jo = array.getJSONObject(i);
								Citybean cbean = new Citybean();
								cbean.setProvinceid(jo.getString("provinceid"));
								cbean.setName(jo.getString("name"));
								list.add(cbean);
							}
							adapter.notifyDataSetChanged();
							citylist.onRefreshComplete();
						}
						if (status == 1) {
							ZGToastUtil.showShortToast(LocationActivity.this,
									jsonObject.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				ZGToastUtil.showShortToast(LocationActivity.this, "网络连接错误");
				citylist.onRefreshComplete();
			}
		});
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
				convertView = LayoutInflater.from(LocationActivity.this)
						.inflate(R.layout.citylist_item, null);
				holder2.name = (TextView) convertView.findViewById(R.id.dytitle);
				convertView.setTag(holder2);
			} else {
				holder2 = (ViewHolder2) convertView.getTag();
			}
			holder2.name.setText(list.get(position).getName());
			return convertView;
		}

		class ViewHolder2 {
			public TextView name;
		}
	}

}
