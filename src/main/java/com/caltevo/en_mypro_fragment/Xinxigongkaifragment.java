/*
 * Shows six information channels from a server as tappable rows, each labelled with a channel name
 * and its count, and opens a list screen for the tapped channel. Once the activity exists, the
 * views are looked up, click and refresh listeners are attached, and the channel request is sent.
 * Each fully parsed answer replaces the shared list and rewrites the six labels. Taps read that
 * same list by position, so row k opens the channel at index k-1 of the last parsed answer.
 */
package com.caltevo.en_mypro_fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evnovo.zutilbuaa.ZGLogUtil;
import com.caltevo.en_mypro.R;
import com.caltevo.en_mypro_activity.Xinxigongkai_list_activity;
import com.caltevo.en_mypro_bean.xxgkbean;
import com.caltevo.en_mypro_util.Myapplication;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Xinxigongkaifragment extends Fragment implements View.OnClickListener{

	private LinearLayout layout1,layout2,layout3,layout4,layout5,layout6;
	private TextView t1,t2,t3,t4,t5,t6;
	PullToRefreshScrollView myscrollview;
	/**
	 * Holds the last fully parsed channels in server order. It is only ever swapped for a new
	 * list, and both refresh and enternext read it by index.
	 */
	List<xxgkbean>list=new ArrayList<>();
	
	/**
	 * Runs after onCreateView, so getView() inside Initview returns the inflated layout. The views
	 * must be found before listeners are attached, and myscrollview must exist before initdata,
	 * because the answer calls onRefreshComplete on it.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Initview();
		setlistener();
		initdata();
	}
	private void setlistener() {
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
		layout4.setOnClickListener(this);
		layout5.setOnClickListener(this);
		layout6.setOnClickListener(this);
		
		// A pull-to-refresh re-runs the same channel request. Every answer calls onRefreshComplete.
		myscrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				initdata();
			}
		});
		
	}
	private void Initview() {
		 
		 layout1=(LinearLayout)(getView().findViewById(R.id.layout_1));
		 layout2=(LinearLayout)(getView().findViewById(R.id.layout_2));
		 layout3=(LinearLayout)(getView().findViewById(R.id.layout_3));
		 layout4=(LinearLayout)(getView().findViewById(R.id.layout_4));
		 layout5=(LinearLayout)(getView().findViewById(R.id.layout_5));
		 layout6=(LinearLayout)(getView().findViewById(R.id.layout_6));
		 
		 t1=(TextView)(getView().findViewById(R.id.t1));
		 t2=(TextView)(getView().findViewById(R.id.t2));
		 t3=(TextView)(getView().findViewById(R.id.t3));
		 t4=(TextView)(getView().findViewById(R.id.t4));
		 t5=(TextView)(getView().findViewById(R.id.t5));
		 t6=(TextView)(getView().findViewById(R.id.t6));
		 
		 myscrollview=(PullToRefreshScrollView)getView().findViewById(R.id.myscrollview);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view=inflater.inflate(R.layout.xinxigongkai,null);
		
		return view;
	}

	private void initdata() {
		String url="http://203.0.113.10:8081/hbbapp/paper/xxgk/queryXinxigongkaiChannel.do";
		Myapplication.asyncHttpClient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String res=new String(responseBody);
				ZGLogUtil.d(res);
				// An empty body is ignored. No UI change happens, and the refresh indicator ends
				// below.
				if(!res.equals("")){
					try {
						// Expects a status field and an object array whose entries carry CNAME,
						// count, isHaveSon and CLASSINFOID, all read with getString. A missing key
						// throws JSONException.
						JSONObject jsonObject=new JSONObject(res);
						int status=jsonObject.getInt("status");
						// Any other status leaves the previous list and labels as they were.
						if(status==0){
							JSONArray array=jsonObject.getJSONArray("object");
							// Entries replace the old ones in server order. That order is what maps
							// entry 0..5 to layout_1..layout_6.
							List<xxgkbean>items=new ArrayList<>();
							for(int i=0;i<array.length();i++){
								xxgkbean xbean=new xxgkbean();
								JSONObject jo=array.getJSONObject(i);
								xbean.setCname(jo.getString("CNAME"));
								xbean.setCount(jo.getString("count"));
								xbean.setIsHaveSon(jo.getString("isHaveSon"));
								xbean.setClassid(jo.getString("CLASSINFOID"));
								items.add(xbean);
								
							}
							// The list is assigned only after every entry has parsed, so a
							// JSONException partway through keeps the previous list and labels.
							list=items;
							
							refresh();
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				myscrollview.onRefreshComplete();
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				myscrollview.onRefreshComplete();
			}
		});
	}
	@Override
	public void onClick(View view) {
		// Maps layout_k to index k-1, the same position that refresh writes into label tk.
		switch (view.getId()) {
		case R.id.layout_1:
			enternext(0);
			break;
			
		case R.id.layout_2:
			enternext(1);
			break;
			
		case R.id.layout_3:
			enternext(2);
			break;
			
		case R.id.layout_4:
			enternext(3);
			break;

		case R.id.layout_5:
			enternext(4);
			break;

		case R.id.layout_6:
			enternext(5);
			break;
		default:
			break;
		}
	}
	private void refresh() {
		// Each label reads as name(count). For example, an entry with CNAME "News" and count "12"
		// shows "News(12)" in t1.
		t1.setText(list.get(0).getCname()+"("+list.get(0).getCount()+")");
		t2.setText(list.get(1).getCname()+"("+list.get(1).getCount()+")");
		t3.setText(list.get(2).getCname()+"("+list.get(2).getCount()+")");
		t4.setText(list.get(3).getCname()+"("+list.get(3).getCount()+")");
		t5.setText(list.get(4).getCname()+"("+list.get(4).getCount()+")");
		t6.setText(list.get(5).getCname()+"("+list.get(5).getCount()+")");
	}
	
	// "0": channel without sub-channels, "1": channel with sub-channels
	private void enternext(int i) {
		Intent intent;
		// Before the first successful answer the list is empty, so a tap does nothing.
		if(list.size()>0){
			if(list.get(i).getIsHaveSon().equals("0")){
				intent=new Intent(getActivity(),Xinxigongkai_list_activity.class);
				intent.putExtra("infoid", list.get(i).getClassid());
			}
			else if(list.get(i).getIsHaveSon().equals("1")){
				intent=new Intent(getActivity(),Xinxigongkai_list_activity.class);
				intent.putExtra("infoid", list.get(i).getClassid());
			}
			else{
				// An isHaveSon value other than "0" or "1" opens nothing.
				return;
			}
			// The tapped channel's CLASSINFOID reaches the list screen as the "infoid" extra.
			startActivity(intent);
		}
	}

}
