/*
 * Lists the channels the current user can subscribe to in a pull-to-refresh list and lets each row
 * toggle its subscription. initdata fetches the whole channel table by openId and replaces list.
 * The adapter draws each Dybean with an add or subscribed look from its isSubscribe flag, and the
 * row button calls adddingyue or canceldingyue by position. Those callbacks change the matching
 * Dybean in place and call notifyDataSetChanged, so the row redraws without another fetch. Pulling
 * to refresh, or scrolling to the bottom when the list holds a full page, issues the same request
 * again.
 */
package com.caltevo.en_mypro_activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.evnovo.zutilbuaa.ZGToastUtil;
import com.caltevo.en_mypro.R;
import com.caltevo.en_mypro_bean.Dybean;
import com.caltevo.en_mypro_util.Myapplication;
import com.caltevo.en_mypro_util.ShareVar;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dingyue_all_Activity extends ParentActivity {
	/**
	 * Backing data for the adapter, shared by the fetch and both toggle callbacks; the positions
	 * passed to the toggles index into it.
	 */
	List<Dybean> list=new ArrayList<Dybean>();
	private MyAdapter myadapter=new MyAdapter();
	private PullToRefreshListView mylist;
	/**
	 * Last visible position, updated on every scroll event and checked when scrolling stops.
	 */
	private int lastItem;
	/**
	 * Page counter, reset to 1 on refresh and raised at the bottom; initdata takes it as an
	 * argument but builds its URL without it.
	 */
	private int page=1;
	private ImageView back;
	private ProgressBar progressbar;
	private Button toprightbutton;
	
	@Override
	public void setView() {
		setContentView(R.layout.dingyue);
	}

	@Override
	public void initView() {
		TextView toptitle = (TextView) findViewById(R.id.toptitle);
		toptitle.setText("订阅");

		back = (ImageView) findViewById(R.id.topback);
		back.setVisibility(View.VISIBLE);
		back.setImageResource(R.drawable.left);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mylist=(PullToRefreshListView) findViewById(R.id.dingyulist);
		myadapter=new MyAdapter();
		mylist.setAdapter(myadapter);
		initdata(page);
	}
	/**
	 * Subscribes the user to the channel at position, sending its id and its name URL-encoded
	 * twice with UTF-8. On status 0 it stores the returned subscribeId on the bean, which
	 * canceldingyue needs later, and sets the flag to 0. Other statuses and network failures
	 * change nothing and show no message.
	 */
	private void adddingyue(final int position) {
		String openid = getSharedPreferences("serinfo", MODE_PRIVATE).getString("openId",
				"");
		String url = "";
		try {
			url="http://203.0.113.10:8081"+"/hbbapp/paper/addSubscribe.do?channelId="+list.get(position).getCHANNELID()+"&openId="+openid+"&channelName="+URLEncoder.encode(URLEncoder.encode(list.get(position).getCHANNELNAME(), "utf-8"),"utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		Myapplication.asyncHttpClient.get(url,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						String res = new String(responseBody);
						ZGLogUtil.d(res);
						if (!res.equals("")) {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(res);

								// status为0是成功 1为失败
								int status = jsonObject.getInt("status");
								if (status == 0) {
									ZGToastUtil.showShortToast(Dingyue_all_Activity.this, "已添加订阅");
									JSONObject jo = jsonObject.getJSONObject("object");
									String id=jo.getString("subscribeId");
									list.get(position).setSUBSCRIBEID(id);
									list.get(position).setIsSubscribe("0");
									myadapter.notifyDataSetChanged(); 
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}
				});
	}
	
	/**
	 * Removes the subscription by the bean's SUBSCRIBEID, which comes from the list fetch or from
	 * an earlier adddingyue. Status 0 sets the flag back to 1.
	 */
	private void canceldingyue(final int position) {
		String openid = getSharedPreferences("serinfo", MODE_PRIVATE).getString("openId",
				"");
		String url="http://203.0.113.10:8081"+"/hbbapp/paper/deleteSubscribe.do?&openId="+openid+"&subscribeId="+list.get(position).getSUBSCRIBEID();
		Myapplication.asyncHttpClient.get(url,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						String res = new String(responseBody);
						ZGLogUtil.d(res);
						if (!res.equals("")) {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(res);

								// status为0是成功 1为失败
								int status = jsonObject.getInt("status");
								if (status == 0) {
									ZGToastUtil.showShortToast(Dingyue_all_Activity.this, "已取消订阅");
									list.get(position).setIsSubscribe("1");
									myadapter.notifyDataSetChanged(); 
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}
				});
	}
	/**
	 * Requests the channel table for the openId, and only status 0 rebuilds list. Every outcome,
	 * including an empty body or a network failure, ends with onRefreshComplete so the pull
	 * indicator stops.
	 */
	private void initdata(int page) {
		String openid = getSharedPreferences("serinfo", MODE_PRIVATE).getString("openId",
				"");
		String url= "";

		
		url="http://203.0.113.10:8081"+"/hbbapp/paper/querySubscribeChannel.do?openId="+openid;

		Myapplication.asyncHttpClient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String res = new String(responseBody);
				ZGLogUtil.d(res);
				if (!res.equals("")) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(res);

						int status = jsonObject.getInt("status");
						if (status == 0) {
							JSONArray array = jsonObject
									.getJSONArray("object");
							list.clear(); // 应答总是整份栏目表（请求不带页码），替换而不追加
							for (int i = 0; i < array.length(); i++) {

								Dybean channel = new Dybean();
								JSONObject jo = array.getJSONObject(i);
								// Each field is read with getString, so a missing key throws
								// JSONException and ends the loop early, leaving the channels
								// parsed so far in list.
								channel.setIsSubscribe(jo.getString("isSubscribe"));
								channel.setCHANNELID(jo.getString("CHANNELID"));
								channel.setCHANNELNAME(jo.getString("CHANNELNAME"));
								channel.setTYPE(jo.getString("TYPE"));
								channel.setUSERID(jo.getString("USERID"));
								channel.setSUBSCRIBEID(jo.getString("SUBSCRIBEID"));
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
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				mylist.onRefreshComplete();
			}

		});

	}

	@Override
	public void setListener() {
		mylist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clears the rows at once, so the list is empty while the refresh request is in
				// flight.
				list.clear();
				myadapter.notifyDataSetChanged();
				page = 1;
				initdata(page);
			}
		});
		mylist.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滑到底部且当前页已满时重新请求栏目表
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && lastItem == myadapter.getCount() + 1) {
                    // A full page means a size divisible by PerPageCount; an empty list also
                    // passes, since 0 divides evenly.
                    if (list.size() % ShareVar.PerPageCount == 0) {

                        page++;
                        initdata(page);

                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                lastItem = view.getLastVisiblePosition();

            }

        });
		mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position,
					long arg3) {
				
			}
		});

	}
	/**
	 * Draws list directly; getItem and getItemId return placeholders, so row data is read from
	 * list by position.
	 */
	private class MyAdapter extends BaseAdapter{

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder2 holder2=null;
			// Inflates a row only when no recycled view is given, and keeps its two views in a
			// ViewHolder2 tag for reuse.
			if(convertView==null){
				holder2=new ViewHolder2();
				convertView = LayoutInflater.from(
						Dingyue_all_Activity.this).inflate(R.layout.adddingyue_item,
								null);
				holder2.title=(TextView) convertView.findViewById(R.id.title);
				holder2.add=(TextView) convertView.findViewById(R.id.add);
				convertView.setTag(holder2);
			}else{
				holder2=(ViewHolder2) convertView.getTag();
			}
			
			final Dybean db=list.get(position);
			// Flag 1 draws the add style and 0 the subscribed style; any other value keeps
			// whatever style the recycled row already had.
			if(db.getIsSubscribe().equals("1")){
				holder2.add.setBackgroundResource(R.drawable.bg_dingyue);
				holder2.add.setTextColor(getResources().getColor(R.color.blue));
				holder2.add.setText(" +订阅 ");
			}else if(db.getIsSubscribe().equals("0")){
				holder2.add.setBackgroundResource(R.drawable.bg_yidingyue);
				holder2.add.setTextColor(getResources().getColor(R.color.white));
				holder2.add.setText(" 已订阅 ");
			}
			// The listener is attached again on each bind so it captures this row's bean and
			// position, not those of the row the view was recycled from.
			holder2.add.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The flag is read at click time, so a toggle confirmed after binding is
					// already seen here.
					if(db.getIsSubscribe().equals("1")){
						adddingyue(position);
					}else if(db.getIsSubscribe().equals("0")){
						canceldingyue(position);
					}
					
				}
			});
			holder2.title.setText(db.getCHANNELNAME());
			return convertView;
		}
		
		class ViewHolder2 {
			public TextView add;
			public TextView title;

		}
		
	}
}
