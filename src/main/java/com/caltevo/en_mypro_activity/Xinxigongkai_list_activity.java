/*
 * Lists public-information documents for the category id passed in as infoid, in a pull-to-refresh
 * list. For most ids initdata requests pages of 20 documents and appends each page to the shared
 * list. The scroll listener asks for the next page when the user stops at the end, and pulling
 * down clears the list and starts again at page 1. The id "21" instead loads one unpaged list
 * through sbdata, whose rows carry a channel id instead of a document id. The isrefresh and
 * isloading flags let each reply end the refresh spinner or allow another page.
 */
package com.caltevo.en_mypro_activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evnovo.zutilbuaa.ZGLogUtil;
import com.evnovo.zutilbuaa.ZGToastUtil;
import com.caltevo.en_mypro.R;
import com.caltevo.en_mypro_bean.xxgkbean;
import com.caltevo.en_mypro_util.Myapplication;
import com.caltevo.en_mypro_util.ShareVar;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Xinxigongkai_list_activity extends ParentActivity{

	private ImageView back;
	private PullToRefreshListView mylist;
	/**
	 * Every loaded row in order; the adapter reads it directly, so each change is followed by
	 * notifyDataSetChanged.
	 */
	private List<xxgkbean> list=new ArrayList<xxgkbean>();
	private MyAdapter myadapter;
	private ProgressBar progressbar;
	/**
	 * Last visible position reported by onScroll, header row included.
	 */
	private int lastItem;
	private String infoid;
	/**
	 * Last page requested; the failure handler steps it back by one.
	 */
	private int page=1;
	/**
	 * Set when a pull-down refresh starts, so the reply knows to end the spinner.
	 */
	private Boolean isrefresh=false;
	/** True while a next page is loading, so a second stop at the list's end asks for no other page. */
	private Boolean isloading=false;
	@Override
	public void setView() {
setContentView(R.layout.jinritoutiao);
// infoid must be present, since the equals calls below would otherwise throw.
infoid=getIntent().getStringExtra("infoid");
	}

	@Override
	public void initView() {
		TextView title=(TextView) findViewById(R.id.toptitle);
		title.setText("信息公开");
		
		back=(ImageView) findViewById(R.id.topback);
		back.setVisibility(View.VISIBLE);
		back.setImageResource(R.drawable.left);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mylist=(PullToRefreshListView) findViewById(R.id.ttlist);
		myadapter=new MyAdapter();
		mylist.setAdapter(myadapter);
		
		// Category "21" uses a different endpoint with no paging.
		if (infoid.equals("21")) {
			sbdata();
		
		}else {
			initdata(1, infoid);
		}
		
		
	}
	/**
	 * Loads the whole "21" list in one request, keeping only each row's title and channelId, which
	 * the click handler passes on.
	 */
	private void sbdata() {
		String url="http://203.0.113.10:8081/hbbapp/paper/xxgk/queryLeader.do";
		Myapplication.asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String res=new String(arg2);
				ZGLogUtil.d(res);
			
				if (res.equals("")) {
					ZGToastUtil.showShortToast(Xinxigongkai_list_activity.this, "登录失败");
				}else {
					
				
				
				try {
					JSONObject jsonObject=new JSONObject(res);
					int status=jsonObject.getInt("status");
					if (status==0) {
						JSONArray jsonArray=jsonObject.getJSONArray("list");
						
						for (int i = 0; i < jsonArray.length(); i++) {
							xxgkbean xbean=new xxgkbean();
							JSONObject jo=jsonArray.getJSONObject(i);
							xbean.setDOCTITLE(jo.getString("DOCTITLE"));
							xbean.setChannelId(jo.getString("channelId"));
							// Rows are appended, so a fresh load depends on the caller clearing
							// the list first, as onRefresh does.
							list.add(xbean);
						}
						myadapter.notifyDataSetChanged();
						// Called even when no refresh is running; isrefresh ends false either way.
						mylist.onRefreshComplete();
						isrefresh=false;
						return;
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				}
				// An empty body, a non-zero status or malformed JSON ends like a failed request.
				onFailure(arg0, arg1, arg2, null);
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				// Only a running refresh needs ending, since this list has no page counter to roll
				// back.
				if (isrefresh) {
					mylist.onRefreshComplete();
					isrefresh=false;
				}
			}
		});
	}
	/**
	 * Fetches one page of up to 20 documents and appends it. The parameter page shadows the field,
	 * so the request uses the value passed in, while the failure path writes page-1 back to the
	 * field. Example: the scroll handler moves the field to 3 and calls initdata(3, infoid); if
	 * that fails, the field returns to 2.
	 */
	private void initdata(int page,String classinfoid) {
		String url="http://203.0.113.10:8081/hbbapp/paper/xxgk/queryDocByClassinfoId.do?classinfoId="+classinfoid+"&currentPage="+page+"&pageSize=20";
		Myapplication.asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String res=new String(arg2);
				ZGLogUtil.d(res);
			
				if (res.equals("")) {
					ZGToastUtil.showShortToast(Xinxigongkai_list_activity.this, "登录失败");
				}else {
					
				
				
				try {
					JSONObject jsonObject=new JSONObject(res);
					int status=jsonObject.getInt("status");
					if (status==0) {
						JSONArray jsonArray=jsonObject.getJSONArray("list");
						
						for (int i = 0; i < jsonArray.length(); i++) {
							xxgkbean xbean=new xxgkbean();
							JSONObject jo=jsonArray.getJSONObject(i);
							// Rows from this endpoint carry DOCID but no channelId, which is why
							// the click handler branches on infoid.
							xbean.setDOCPUBTIME(jo.getString("DOCPUBTIME"));
							xbean.setDOCID(jo.getString("DOCID"));
							xbean.setDOCTITLE(jo.getString("DOCTITLE"));
							list.add(xbean);
						}
						myadapter.notifyDataSetChanged();
						if (isrefresh) {
							mylist.onRefreshComplete();
							isrefresh=false;
						}
						// Clearing the flag lets the next stop at the end ask for another page.
						isloading=false;
						return;
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				}
				// An empty body, a non-zero status or malformed JSON ends like a failed request.
				onFailure(arg0, arg1, arg2, null);
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				// The failed page is given back, so the next stop at the end asks for it again.
				Xinxigongkai_list_activity.this.page=page-1;
				isloading=false;
				if (isrefresh) {
					mylist.onRefreshComplete();
					isrefresh=false;
				}
			}
		});
	}
	

	@Override
	public void setListener() {
		mylist.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				//infoid为21时加载主政人列表，加载方式不同
				if (infoid.equals("21")) {
					// The list is emptied before the reload, so the screen stays blank until the
					// reply arrives.
					list.clear();
					myadapter.notifyDataSetChanged();
					sbdata();
					isrefresh=true;
				}else {
					list.clear();
					myadapter.notifyDataSetChanged();
					// Paging restarts at 1, so later scroll loads continue from the first page.
					page=1;
					initdata(page, infoid);
					isrefresh=true;
				}
			}
		});
		mylist.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				// lastItem equals size+1 when the last data row is visible, since the header takes
				// position 0. Size being a multiple of the page size means the last page was full.
				// Example: with 40 rows and 20 per page, page 3 is loaded; with 37 rows nothing
				// more is loaded. The "21" list is one unpaged list, so it loads no pages.
				if (arg1 == OnScrollListener.SCROLL_STATE_IDLE
						&& lastItem == list.size() + 1
						&& list.size() % ShareVar.PerPageCount == 0
						&& !infoid.equals("21") && !isloading) {
					isloading=true;
					page++;
					initdata(page,infoid);

				}
			}
			
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				// Updated on every scroll event, so the idle check sees the final position.
				lastItem = arg0.getLastVisiblePosition();
			}
		});
		mylist.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The header takes position 0, so row arg2 maps to list index arg2-1; e.g. tapping
				// the first row gives 1 and index 0.
				Intent intent=new Intent(Xinxigongkai_list_activity.this,Detail.class);
				if (infoid.equals("21")) {
					// Rows of the "21" list have no DOCID, so a fixed detailid value is sent
					// together with the row's channel id.
					intent.putExtra("detailid", "nisba");
					intent.putExtra("channelid", list.get(arg2-1).getChannelId());
				}else {
					intent.putExtra("detailid", list.get(arg2-1).getDOCID());
				}
				startActivity(intent);
				
			}
		});
	
		
	}

	/**
	 * Shows each row as its document title only; the click handler reads list directly rather than
	 * calling getItem or getItemId.
	 */
	private class MyAdapter extends BaseAdapter{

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
		class ViewHolder2 {

			public TextView title;
			public TextView count;

		}
		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			ViewHolder2 viewHolder;
			// A recycled row already carries its ViewHolder in the tag, so findViewById runs only
			// when a row is first inflated.
			if (null == view) {
				viewHolder = new ViewHolder2();
				view = LayoutInflater.from(Xinxigongkai_list_activity.this).inflate(
						R.layout.xinxigongkai_item, null);
				viewHolder.title = (TextView) view
						.findViewById(R.id.title);
				viewHolder.count=(TextView) view.findViewById(R.id.count);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder2) view.getTag();
			}
			viewHolder.title.setText(list.get(position).getDOCTITLE());
			return view;
		}
		
	}
}
