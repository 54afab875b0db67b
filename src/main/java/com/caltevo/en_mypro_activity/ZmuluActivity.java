/*
 * Shows a two-level directory: six headers, each over its own list, filled from one server request
 * made when the view is set up. initView pairs header i, list view i, adapter i and data list i by
 * putting them at the same index in textlist, adapterlist and datalist, then calls initdata. The
 * response handler walks the top-level entries in order. For each one it appends the entry's child
 * names to the data list at the same index, sets that header's text and tells that adapter to
 * redraw. Each adapter reads the very list object stored in datalist, so appending there is what
 * fills the screen.
 */
package com.caltevo.en_mypro_activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evnovo.zutilbuaa.ZGLogUtil;
import com.evnovo.zutilbuaa.ZGToastUtil;
import com.caltevo.en_mypro.R;
import com.caltevo.en_mypro_util.Myapplication;
import com.caltevo.en_mypro_util.Myscrolistview;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZmuluActivity extends ParentActivity {
	private ImageView back;
	private TextView name1;
	private TextView name2;
	private TextView name3;
	private TextView name4;
	private TextView name5;
	private TextView name6;
	private Myscrolistview mylist1;
	private Myscrolistview mylist2;
	private Myscrolistview mylist3;
	private Myscrolistview mylist4;
	private Myscrolistview mylist5;
	private Myscrolistview mylist6;
	private MyAdapter myadapter1;
	private MyAdapter myadapter2;
	private MyAdapter myadapter3;
	private MyAdapter myadapter4;
	private MyAdapter myadapter5;
	private MyAdapter myadapter6;
	private List<String> list1 = new ArrayList<String>();
	private List<String> list2 = new ArrayList<String>();
	private List<String> list3 = new ArrayList<String>();
	private List<String> list4 = new ArrayList<String>();
	private List<String> list5 = new ArrayList<String>();
	private List<String> list6 = new ArrayList<String>();
	private List<String> namelist = new ArrayList<String>();
	/**
	 * Headers in section order; index i here must match index i in datalist and adapterlist,
	 * because initdata reaches all three with the same index.
	 */
	private List<TextView>textlist=new ArrayList<TextView>();
	/**
	 * Holds list1 to list6 themselves, so rows added through datalist are the rows the matching
	 * adapters show.
	 */
	private List<List<String>>datalist=new ArrayList<List<String>>();
	private List<MyAdapter>adapterlist=new ArrayList<MyAdapter>();

	private ProgressBar progressbar;

	@Override
	public void setView() {
		setContentView(R.layout.zmulu);
	}

	@Override
	public void initView() {
		((TextView) findViewById(R.id.toptitle)).setText("信息公开目录");
		back = (ImageView) findViewById(R.id.topback);
		back.setVisibility(View.VISIBLE);
		back.setImageResource(R.drawable.left);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		name1 = (TextView) findViewById(R.id.name1);
		name2 = (TextView) findViewById(R.id.name2);
		name3 = (TextView) findViewById(R.id.name3);
		name4 = (TextView) findViewById(R.id.name4);
		name5 = (TextView) findViewById(R.id.name5);
		name6 = (TextView) findViewById(R.id.name6);
		textlist.add(name1);
		textlist.add(name2);
		textlist.add(name3);
		textlist.add(name4);
		textlist.add(name5);
		textlist.add(name6);
		mylist1 = (Myscrolistview) findViewById(R.id.mylist1);
		mylist2 = (Myscrolistview) findViewById(R.id.mylist2);
		mylist3 = (Myscrolistview) findViewById(R.id.mylist3);
		mylist4 = (Myscrolistview) findViewById(R.id.mylist4);
		mylist5 = (Myscrolistview) findViewById(R.id.mylist5);
		mylist6 = (Myscrolistview) findViewById(R.id.mylist6);
		myadapter1 = new MyAdapter(list1,1);
		myadapter2 = new MyAdapter(list2,2);
		myadapter3 = new MyAdapter(list3,3);
		myadapter4 = new MyAdapter(list4,4);
		myadapter5 = new MyAdapter(list5,5);
		myadapter6 = new MyAdapter(list6,6);
		adapterlist.add(myadapter1);
		adapterlist.add(myadapter2);
		adapterlist.add(myadapter3);
		adapterlist.add(myadapter4);
		adapterlist.add(myadapter5);
		adapterlist.add(myadapter6);
		datalist.add(list1);
		datalist.add(list2);
		datalist.add(list3);
		datalist.add(list4);
		datalist.add(list5);
		datalist.add(list6);
		mylist1.setAdapter(myadapter1);
		mylist2.setAdapter(myadapter2);
		mylist3.setAdapter(myadapter3);
		mylist4.setAdapter(myadapter4);
		mylist5.setAdapter(myadapter5);
		mylist6.setAdapter(myadapter6);
		// initdata runs last because its handler indexes into textlist, datalist and adapterlist,
		// which must already hold all six entries by then.
		initdata();
	}

	@Override
	public void setListener() {
	}
	/**
	 * Sends one GET with no parameters. Top-level entry i fills section i, so a reply with three
	 * entries fills sections 1 to 3 and leaves 4 to 6 with empty lists and their headers as laid
	 * out.
	 */
	private void initdata() {
		String url = "http://203.0.113.10:8081/hbbapp/paper/queryClassifyByParentId.do";
		Myapplication.asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// The body is decoded with the platform's default charset.
				String res = new String(arg2);
				ZGLogUtil.d(res);
				// An empty body is shown as a toast and never parsed.
				if (res.equals("")) {
					ZGToastUtil.showShortToast(ZmuluActivity.this, "登录失败");
				} else {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(res);
						int status = jsonObject.getInt("status");
						// Only status 0 fills the lists and only status 1 shows the server's msg;
						// any other status leaves the screen as it is.
						if (status == 0) {
							JSONArray array=jsonObject.getJSONArray("list");
							for (int i = 0; i < array.length(); i++) {
								JSONObject jo=array.getJSONObject(i);
								JSONArray sonList=jo.getJSONArray("sonList");
								for (int j = 0; j < sonList.length(); j++) {
									String cname=sonList.getJSONObject(j).getString("CNAME");
									// Child names are appended to what the list already holds,
									// never replacing it.
									datalist.get(i).add(cname);
								}
								textlist.get(i).setText(jo.getString("CNAME"));
								// Each section is redrawn once, after all of its children are in.
								adapterlist.get(i).notifyDataSetChanged();
							}
						}
						if(status ==1){
							ZGToastUtil.showShortToast(ZmuluActivity.this, jsonObject.getString("msg"));
							ZGLogUtil.d(res);
						}

					} catch (JSONException e) {
						// A malformed reply is only printed, with no toast; sections filled before
						// the bad entry keep their rows.
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				// Any network or HTTP error ends here, and the lists stay empty because only
				// onSuccess fills them.
				ZGToastUtil.showShortToast(ZmuluActivity.this, "网络连接错误");
			}
		});
	}

	/**
	 * Shows one list of strings as text rows. mlist is the caller's list kept by reference, so
	 * changes made to it appear after notifyDataSetChanged.
	 */
	private class MyAdapter extends BaseAdapter {
		List<String> mlist;
		int tag;
		public MyAdapter(List<String> list,int tag) {
			mlist=list;
			this.tag=tag;
		}

		@Override
		public int getCount() {
			return mlist.size();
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
		public View getView(final int position, View convertview, ViewGroup parent) {
			ViewHolder2 holder2;
			// A row is inflated only when there is none to recycle; the holder saved in its tag
			// spares the findViewById lookup when a recycled row comes back.
			if (convertview == null) {
				holder2 = new ViewHolder2();
				convertview = LayoutInflater.from(ZmuluActivity.this).inflate(
						R.layout.commitem, null);
				holder2.title= (TextView) convertview
						.findViewById(R.id.title);
				convertview.setTag(holder2);
			} else {
				holder2 = (ViewHolder2) convertview.getTag();
			}
			// position runs from 0 to getCount() - 1 within mlist.
			holder2.title.setText(mlist.get(position));
			return convertview;
		}

		class ViewHolder2 {
			public TextView title;
		}
	}

}
