/*
 * Shows the comments on one document in a pull-to-refresh list, loads them from the server page by
 * page, and lets a signed-in user reply to any comment. setView reads the document id, channel id
 * and type from the launching intent, so this must happen before initView sends the first request.
 * initdata appends parsed comments to the shared list that MyAdapter draws. The refresh and scroll
 * listeners choose the next page, and the isloading and isrefresh flags keep requests and the
 * refresh spinner in step. A successful reply from huifu starts a refresh, which clears the list
 * and reloads it from page one.
 */
package com.caltevo.en_mypro_activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evnovo.zutilbuaa.ZGLogUtil;
import com.evnovo.zutilbuaa.ZGToastUtil;
import com.caltevo.en_mypro.R;
import com.caltevo.en_mypro_bean.Pinglunbean;
import com.caltevo.en_mypro_util.Myapplication;
import com.caltevo.en_mypro_util.ShareVar;
import com.caltevo.en_mypro_util.StringUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PinlunActivity extends ParentActivity{
	private ImageView back;
	private PullToRefreshListView mylist;
	private MyAdapter myadapter;
	/**
	 * Backing data for MyAdapter; each parsed response appends to it and a refresh clears it.
	 */
	private List<Pinglunbean> list = new ArrayList<Pinglunbean>();
	/**
	 * Last page that loaded successfully; initdata lowers it on each response and raises it again
	 * only when a status-0 response is parsed.
	 */
	private int page = 1;
	/**
	 * Last visible adapter position, updated on every scroll and compared with the list size to
	 * detect the bottom.
	 */
	private int lastItem;
	private ProgressBar progressbar;
	private String detailid;
	private String channelid;
	private String type;
	private Boolean isrefresh = false;
	/**
	 * True while a page request is outstanding, which stops the scroll listener from sending
	 * another one.
	 */
	private Boolean isloading = false;
	/**
	 * Each reply dialog reassigns this field, and huifu reads its text, so it refers to the dialog
	 * opened most recently.
	 */
	private EditText edit;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	@Override
	public void setView() {
		setContentView(R.layout.pinglun);
		detailid = getIntent().getStringExtra("id");
		channelid = getIntent().getStringExtra("channelid");
		type = getIntent().getStringExtra("type");
	}
	
	@Override
	public void initView() {
		((TextView)findViewById(R.id.toptitle)).setText("评论");
		back = (ImageView) findViewById(R.id.topback);
		back.setVisibility(View.VISIBLE);
		back.setImageResource(R.drawable.left);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		mylist = (PullToRefreshListView) findViewById(R.id.pllist);
		myadapter = new MyAdapter();
		mylist.setAdapter(myadapter);
		// The first page is requested as soon as the adapter is attached.
		initdata(1);
		

	}
	/**
	 * Fetches one page and appends it to list. The parameter hides the page field, so the handlers
	 * write the field through PinlunActivity.this.page.
	 */
	private void initdata(final int page)  {
		isloading = true;
		// List size when the request is sent; the handlers compare against it to tell whether a
		// refresh changed the list in the meantime.
		final int size = list.size();
		String url = "http://203.0.113.10:8081/hbbapp/paper/queryNewsCommentByPage.do?"+"docId="+detailid+"&type="+type+"&currentPage="+page;
		Myapplication.asyncHttpClient.get(url,new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (size != list.size()) {
					return; // 请求后列表已刷新，丢弃这一旧页
				}
				isloading = false;
				PinlunActivity.this.page = page - 1; // 先交还这一页，成功时再取回
				String res = new String(responseBody);
				ZGLogUtil.d(res);
				if (!res.equals("")) {
					try {
						// Only status 0 is parsed. Any other status, or malformed JSON, leaves
						// page at page-1, so the next scroll asks for the same page again. For
						// example, a failed page 3 leaves the field at 2, and page++ in the scroll
						// listener requests 3 once more.
						JSONObject jsonObject = new JSONObject(res);
						int status = jsonObject.getInt("status");
						if (status == 0) {
							JSONArray array = jsonObject.getJSONArray("list");
							
							for (int i = 0; i < array.length(); i++) {
								JSONObject jo = array.getJSONObject(i);
								Pinglunbean pb = new Pinglunbean();
								try {
									// Flag "0" marks a reply and stores the first parent comment
									// for the quoted block; an empty array gives "1", and so does
									// a missing one, because getJSONArray then throws.
									JSONArray parentComments = jo.getJSONArray("parentcomment");
									if (parentComments.length()>0) {
										pb.setFlag("0");
										pb.setParent_username(parentComments.getJSONObject(0).getString("username"));
										pb.setParent_content(parentComments.getJSONObject(0).getString("comment_content"));	
									}else {
										pb.setFlag("1");
									}
								} catch (Exception e) {
									pb.setFlag("1");
								}
								
								// If any of these keys is missing, getString throws a
								// JSONException, which is caught below and ends the loop for this
								// page.
								pb.setComment_date(jo.getString("comment_date"));
								pb.setComment_content(jo.getString("comment_content"));
								pb.setComment_oper(jo.getString("username"));
								pb.setIcon(jo.getString("icon"));
								pb.setRecord_id(jo.getString("record_id"));
								
								
								list.add(pb);
							}
							PinlunActivity.this.page = page;
							myadapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				// The spinner is closed here whether or not the body parsed, so a pull-to-refresh
				// does not stay open after a success callback.
				if (isrefresh) {
					mylist.onRefreshComplete();
					isrefresh = false;
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Uses the same stale-response guard and page rollback as onSuccess; the next
				// scroll to the bottom retries the failed page.
				if (size != list.size()) {
					return;
				}
				isloading = false;
				PinlunActivity.this.page = page - 1;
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
				// Clearing the list first makes its size differ from the size captured by any
				// request still in flight, so that request's late response is dropped.
				list.clear();
				myadapter.notifyDataSetChanged();
				page = 1;
				initdata(page);
				// Set after initdata returns; the response comes back in a later callback, which
				// still sees the flag as true.
				isrefresh = true;
			}
		});
		mylist.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The code treats the bottom as the point where the last visible position equals
				// list.size()+1; with 20 comments that is position 21.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& lastItem == list.size() + 1 && !isloading) {
					// More pages are requested only when the last page came back full. With a page
					// size of 10, 20 comments ask for page 3, while 17 comments stop loading.
					if (list.size()%ShareVar.PerPageCount == 0) {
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
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Replies need a signed-in user; otherwise only a toast is shown.
				if (Myapplication.currentUser != null) {
					final Dialog dialog = new Dialog(PinlunActivity.this, R.style.MyDialog);
					dialog.setContentView(R.layout.pldialog);
					((TextView)dialog.findViewById(R.id.title)).setText("回复评论");
					edit = (EditText) dialog.findViewById(R.id.edit);
					Button btn1 = (Button) dialog.findViewById(R.id.btn1);
					btn1.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					Button btn2 = (Button) dialog.findViewById(R.id.btn2);
					btn2.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							try {
								if (edit.getText().toString().equals("")) {
									ZGToastUtil.showShortToast(PinlunActivity.this, "评论不能为空");
									return;
								}else {
									// position is an adapter position of the pull-to-refresh list,
									// and the code offsets it by one to index list.
									huifu(list.get(position-1).getRecord_id());
								}
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
								// Reached after a reply request starts or after encoding fails. It
								// is not reached after the empty-text toast, which returns and
								// keeps the dialog open.
								dialog.dismiss();
						}
					});
			
					dialog.show();
				}else {
					ZGToastUtil.showShortToast(PinlunActivity.this, "回复评论请先登录");
				}
				
				
				
			}
		});
		
	}
	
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder2 holder2;
			
			// Rows are recycled, so a holder is built once per inflated view and stored as its
			// tag; later calls then skip the findViewById lookups.
			if (convertView == null) {
				holder2 = new ViewHolder2();
				
				convertView = LayoutInflater.from(PinlunActivity.this).inflate(R.layout.pinglun_item, null);
				holder2.content = (TextView) convertView.findViewById(R.id.content);
				holder2.username = (TextView) convertView.findViewById(R.id.username);
				holder2.tx = (ImageView) convertView.findViewById(R.id.tx);
				holder2.huifulayout = (LinearLayout) convertView.findViewById(R.id.huifulayout);
				holder2.h_username  = (TextView) convertView.findViewById(R.id.h_username);
				holder2.h_content  = (TextView) convertView.findViewById(R.id.h_content);
				holder2.time = (TextView) convertView.findViewById(R.id.time);
				
				convertView.setTag(holder2);
			}else {
				holder2 = (ViewHolder2) convertView.getTag();
			}
			
			
			holder2.content.setText(list.get(position).getComment_content());
			holder2.username.setText(list.get(position).getComment_oper());
			holder2.time.setText(StringUtils.friendly_time(list.get(position).getComment_date()));
			imageLoader.displayImage(list.get(position).getIcon(), holder2.tx, Myapplication.options_circle);
			// Visibility is set in both branches because a recycled row may still show the quoted
			// block of an earlier reply.
			if (list.get(position).getFlag().equals("0")) {
				holder2.huifulayout.setVisibility(View.VISIBLE);
				holder2.h_username.setText(list.get(position).getParent_username());
				holder2.h_content.setText(list.get(position).getParent_content());
			}else {
				holder2.huifulayout.setVisibility(View.GONE);
			}
			
			
			return convertView;
		}
		
		
		class ViewHolder2 {
			public TextView content;
			public TextView username;
			public ImageView tx;
			public LinearLayout huifulayout;
			public TextView h_username;
			public TextView h_content;
			public TextView time;
		}
		
	}
	
	
	 /**
	  * Posts the text in edit as a reply to comment pid. The content is URL-encoded twice, so it
	  * is still percent-encoded after one decoding step. openId comes from the "serinfo"
	  * preferences and is empty when none is stored.
	  */
	 private void huifu(String pid) throws UnsupportedEncodingException {
		 SharedPreferences spf = getSharedPreferences("serinfo",MODE_PRIVATE);
		 String openid = spf.getString("openId", "");
		 String path = "http://203.0.113.10:8081/hbbapp/paper/insertComment.do?"+"commentContent="
				 +URLEncoder.encode(URLEncoder.encode(edit.getText().toString(), "utf-8"), "utf-8")
				 +"&docId="+detailid+"&type=0&openId="+openid+"&channelId="
				 +channelid+"&parentId="+pid;
		 Myapplication.asyncHttpClient.get(path,new AsyncHttpResponseHandler() {
			 
			 @Override
			 public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				 String res = new String(responseBody);
				 ZGLogUtil.d(res);
				 if (res.equals("")) {
			    	 ZGToastUtil.showShortToast(PinlunActivity.this, "评论失败");
				 }else {
		    		 try {
						JSONObject jsonObject = new JSONObject(res);
						int status = jsonObject.getInt("status");
						if(status == 0){
							ZGToastUtil.showShortToast(PinlunActivity.this,"评论成功");
							// setRefreshing puts the list into its refreshing state, which calls
							// the refresh listener and reloads from page one so the new reply
							// appears.
							mylist.setRefreshing();
						} 
						// Status 1 carries a server message in msg, which is shown as is; other
						// statuses show nothing.
						if(status == 1){
							ZGToastUtil.showShortToast(PinlunActivity.this,jsonObject.getString("msg"));
							ZGLogUtil.d(res);
						} 
					} catch (JSONException e) {
						e.printStackTrace();
					}
		    		 
		    	 }
			 }				 
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ZGToastUtil.showShortToast(PinlunActivity.this,"网络连接错误");
			}
		 });
	 }


	

}
