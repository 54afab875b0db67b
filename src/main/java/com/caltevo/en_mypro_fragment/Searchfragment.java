/*
 * Searches news by title over HTTP, page by page, and lists the titles in a pull-to-refresh list
 * whose rows open a Detail activity. A search starts from the keyboard's search action or from the
 * cancel view. It clears datalist_data, resets page to 1, stores the twice-encoded query in
 * searchcontent and calls initdata. Pulling down repeats page 1 with the stored query, and
 * scrolling to the end of a full page schedules the next page. initdata appends parsed rows to
 * datalist_data, which the adapter reads directly, and on each answer clears the footer, the
 * refresh state and the progress bar.
 */
package com.caltevo.en_mypro_fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evnovo.zutilbuaa.ZGLogUtil;
import com.caltevo.en_mypro.R;
import com.caltevo.en_mypro_activity.Detail;
import com.caltevo.en_mypro_activity.MainActivity;
import com.caltevo.en_mypro_bean.News;
import com.caltevo.en_mypro_util.Myapplication;
import com.caltevo.en_mypro_util.ShareVar;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Searchfragment extends Fragment {
	private ImageView back;
	private ProgressBar progressbar;
	private PullToRefreshListView mylist;
	private MyAdapter myadapter=new MyAdapter();
	/**
	 * Last visible list position from the latest scroll callback; only read inside onScroll.
	 */
	private int lastItem;
	private View footer;
	private ArrayList<News> datalist_data=new ArrayList<News>();
	/**
	 * Page number starts at 1. A new search or a pull-to-refresh resets it to 1, each load-more
	 * increases it by one, and a load that fails gives its page back.
	 */
	int page=1;
	/**
	 * True while a pull-to-refresh is pending, so the response handler knows to call
	 * onRefreshComplete; the handler then resets it.
	 */
	private boolean lb_working=false;

	private TextView cancel,nodata;
	private EditText id_edit_serch;
	/**
	 * Query exactly as placed in the URL, already encoded; a pull-to-refresh reuses it unchanged.
	 */
	private String searchcontent;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The progress bar and the list are looked up in the activity's view hierarchy, while the
		// title, edit box and buttons come from this fragment's own view.
		progressbar=(ProgressBar)getActivity().findViewById(R.id.progressbar);
		TextView toptitle=(TextView)getView().findViewById(R.id.toptitle);
		toptitle.setText("搜索");
		nodata=(TextView)getView().findViewById(R.id.nodata);
		id_edit_serch=(EditText)getView().findViewById(R.id.id_edit_serch);
		back=(ImageView)getView().findViewById(R.id.topback);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(MainActivity.slidingMenu .isMenuShowing()){
					MainActivity.slidingMenu.showContent();
				}else{
					MainActivity.slidingMenu.showMenu();
				}
			}
		});
		cancel=(TextView)getView().findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					datalist_data.clear();
					myadapter.notifyDataSetChanged();
					page=1;
					// Encoded twice: a space becomes + after the first pass and %2B after the
					// second, and each % from the first pass becomes %25.
					searchcontent=URLEncoder.encode(URLEncoder.encode(id_edit_serch.getText().toString(), "utf-8"),"utf-8");
					initdata(1,searchcontent);
					progressbar.setVisibility(View.VISIBLE);
					((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
		mylist=(PullToRefreshListView)getActivity().findViewById(R.id.slist);
		// A footer added before setAdapter makes the ListView wrap the adapter so footers can be
		// added later; on older Android releases this is only allowed before setAdapter. It is
		// removed right away, so no footer shows until a load-more starts.
		footer=getActivity().getLayoutInflater().inflate(R.layout.footerview, null);
		mylist.getRefreshableView().addFooterView(footer);
		mylist.setAdapter(myadapter);
		mylist.getRefreshableView().removeFooterView(footer);
		setlistener();
	}
	private void setlistener(){
		mylist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				datalist_data.clear();
				myadapter.notifyDataSetChanged();
				page=1;
				initdata(page,searchcontent);
				// Setting the flag after the request is enough, because the response arrives
				// asynchronously later.
				lb_working=true;
			}
		});
		mylist.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {

			}
			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem,
					int arg2, int arg3) {
				lastItem=arg0.getLastVisiblePosition();
				// Rows sit at positions 1 to size behind the list header, so size+1 means the list
				// is scrolled past the last row. A row count that is a non-zero multiple of
				// PerPageCount means the last page came back full. With a PerPageCount of 20, 40
				// rows qualify and 35 do not.
				if(lastItem==datalist_data.size()+1&&datalist_data.size()%ShareVar.PerPageCount==0&&datalist_data.size()>0){
					// Non-selectable footer shown while the next page loads; initdata removes it
					// when the answer arrives.
					mylist.getRefreshableView().addFooterView(footer, null, false);
					// The Handler is created on the main thread here, so handleMessage, with
					// page++ and the request, runs there after the background thread's 500 ms
					// sleep.
					final Handler handler=new Handler(){
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
              				if(msg.what==1){
              					page++;
              					initdata(page,searchcontent);
              				}
						}
					};
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(500);
								handler.sendEmptyMessage(1);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							
						}
					}).start();
					
				}
			}
		});
		mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent i=new Intent(getActivity(),Detail.class);
				// Positions count the pull-to-refresh header as 0, so position 1 maps to
				// datalist_data index 0.
				i.putExtra("detailid", datalist_data.get(arg2-1).getDetailId());
				i.putExtra("channelid", datalist_data.get(arg2-1).getChannelid());
				startActivity(i);
			}
		});
		
		id_edit_serch.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{   
	        @Override   
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
	        {              
	            // Only the keyboard's search action is consumed; other editor actions return false
	            // and keep their default handling.
	            if (actionId == EditorInfo.IME_ACTION_SEARCH) 
	            {  
					try {
						datalist_data.clear();
						myadapter.notifyDataSetChanged();
						page=1;
						searchcontent=URLEncoder.encode(URLEncoder.encode(id_edit_serch.getText().toString(), "utf-8"),"utf-8");
						initdata(1,searchcontent);
						progressbar.setVisibility(View.VISIBLE);
						((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
	                return true;   
	            }   
	            return false;   
	        }
	        
		});
	}
	private void initdata(int currentpage,String searchcontent){
		// Page size is fixed at 20 in the URL. currentpage is the page requested, and
		// searchcontent goes in already encoded.
		String url="http://203.0.113.10:8081/hbbapp/paper/searchNews.do?title="+searchcontent+"&currentPage="+currentpage+"&pageSize="+20;
		Myapplication.asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// The body is decoded with the platform default charset.
				String res=new String(arg2);
				ZGLogUtil.d(res);
				// An empty body adds no rows.
				if(res.equals("")){
					mylist.onRefreshComplete();
					// Gives the page back: after a failed load-more of page 3, page returns to 2,
					// so the next scroll asks for 3 again.
					page=currentpage-1;
				}else{
					try {
						JSONObject jo=new JSONObject(res);
						int status=jo.getInt("status");
						// Rows are added only when status is 0. Any other status leaves the list
						// unchanged.
						if(status==0){
							JSONArray ja=jo.getJSONArray("list");
							for (int i = 0; i < ja.length(); i++) {
								News newsinfo=new News();
								JSONObject jo2=ja.getJSONObject(i);
								// Each entry must hold DOCTITLE, DOCID and DOCCHANNEL. A missing
								// key throws JSONException, which stops the loop but keeps the
								// rows already added.
								newsinfo.setTitle(jo2.getString("DOCTITLE"));
								newsinfo.setDetailId(jo2.getString("DOCID"));
								newsinfo.setChannelid(jo2.getString("DOCCHANNEL"));
								datalist_data.add(newsinfo);
							}
							// With no rows at all the "no data" view is shown.
							if(datalist_data.size()>0){
								nodata.setVisibility(View.GONE);
							}else{
								nodata.setVisibility(View.VISIBLE);
							}
						}else{
							page=currentpage-1;
						}
					} catch (JSONException e) {
						page=currentpage-1;
						e.printStackTrace();
					}
				}
				// Every answer, a failed one too, shows the rows added so far, removes the
				// load-more footer added by the scroll listener, ends a refresh and hides the
				// progress bar.
				myadapter.notifyDataSetChanged();
				if(mylist.getRefreshableView().getFooterViewsCount()>0){
					mylist.getRefreshableView().removeFooterView(footer); 
				}
				if(lb_working){
					mylist.onRefreshComplete();
					lb_working=false;
				}
				progressbar.setVisibility(View.GONE);
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				// On failure the list is left as it is, so cleared results stay cleared; the
				// footer goes and the page is given back.
				page=currentpage-1;
				if(mylist.getRefreshableView().getFooterViewsCount()>0){
					mylist.getRefreshableView().removeFooterView(footer);
				}
				if(lb_working){
					mylist.onRefreshComplete();
					lb_working=false;
				}
				progressbar.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.search, null);
		return v;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * getCount is the size of datalist_data, so notifyDataSetChanged after each change redraws
	 * from that list.
	 */
	private class MyAdapter extends BaseAdapter{
		/**
		 * Only one view type is used, and getItemViewType must return a value below
		 * getViewTypeCount, so it is 0.
		 */
		final int Type_list=0;

		@Override
		public int getCount() {
			return datalist_data.size();
		}

		/**
		 * getItem and getItemId are not used for lookups; the item click listener reads
		 * datalist_data by position instead.
		 */
		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getItemViewType(int position) {
			return Type_list;
		}
		@Override
		@SuppressLint("NewApi")
		public View getView(int position, View convertView, ViewGroup arg2) {
			// Rows are recycled. A new row inflates jinritoutiao_item and stores its views in a
			// ViewHolder2 tag, and a reused row reads them back from the tag.
			ViewHolder2 holder2=null;
			if(convertView==null){
				holder2=new ViewHolder2();
				convertView=LayoutInflater.from(getActivity()).inflate(R.layout.jinritoutiao_item, null);
				holder2.txt_content_1=(TextView)convertView.findViewById(R.id.title);
				holder2.li=(LinearLayout)convertView.findViewById(R.id.li);
				// setLayerType exists from API 11, which the NewApi suppression covers; the title
				// is drawn in a software layer.
				holder2.txt_content_1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				convertView.setTag(holder2);
			}else{
				holder2=(ViewHolder2)convertView.getTag();
			}
			News newsinfo=datalist_data.get(position);
			String titlestr=newsinfo.getTitle();
			holder2.txt_content_1.setText(titlestr);
			// The li block of the row layout is hidden on every row, whether new or recycled.
			holder2.li.setVisibility(View.GONE);
			return convertView;
		}
		class ViewHolder2{
			TextView txt_content_1,txt_pinglun;
			LinearLayout li;
		}
	}
	
	
}
