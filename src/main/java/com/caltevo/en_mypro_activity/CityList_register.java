/*
 * Lists the cities of the province given in the "pid" extra and returns the user's choice through
 * the static fields provincename and cityname, not an intent. The fetch, list filling and refresh
 * handling match the non-register city chooser: status 0 appends one city-name Citybean per entry,
 * and isrefresh keeps onRefreshComplete to pull-down requests. On a tap both fields are set, and
 * then the province screen and this one are finished.
 */
package com.caltevo.en_mypro_activity;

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

public class CityList_register extends ParentActivity {
	private PullToRefreshListView mylist;
	private ProgressBar progressbar;
	private MyAdapter myadapter;
	private List<Citybean> list = new ArrayList<Citybean>();
	/**
	 * Both static fields hold the last pick and are written only by a city tap, so they stay null
	 * until a city is chosen and keep their values after these screens close.
	 */
	public static String provincename;
	public static String cityname;
	private ImageView back;
	private String provinceid, province;
	private Boolean isrefresh = false;

	@Override
	public void setView() {
		setContentView(R.layout.citylist);
		provinceid = getIntent().getStringExtra("pid");
		// The province name is kept only so it can be copied to provincename together with the
		// chosen city.
		province = getIntent().getStringExtra("province");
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

				CityList_register.this.finish();
			}
		});
		mylist = (PullToRefreshListView) findViewById(R.id.citylist);
		myadapter = new MyAdapter();
		mylist.setAdapter(myadapter);
		initdata(provinceid);
	}

	private void initdata(String id) {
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
				// The first load started with no refresh pending, so only a pull-down's response
				// closes the indicator.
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
				// The request is handled after this method returns, so the flag is already set
				// when a response or failure arrives.
				isrefresh = true;
			}
		});
		mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Both fields are written before the screens close, so whatever reads them after
				// finish sees the pair; arg2 - 1 skips the list's header row.
				provincename = province;
				cityname = list.get(arg2 - 1).getCityname();
				// Finishing the province chooser through its static instance drops the whole
				// two-step picker from the back stack.
				Choosecity_register.instance.finish();
				CityList_register.this.finish();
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
				convertView = LayoutInflater.from(CityList_register.this).inflate(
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
