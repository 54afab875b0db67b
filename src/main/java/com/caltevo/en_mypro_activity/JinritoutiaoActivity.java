/*
 * Shows a paged news list for one fixed channel in a pull-to-refresh list, fetching pages over
 * HTTP and appending the parsed items to one shared list that the adapter reads. Pulling down
 * clears the list and reloads page 1, and scrolling to the bottom fetches the next page when the
 * previous page came back full. The page, isloading and isrefresh fields are shared between the
 * listeners and the HTTP callbacks, which reset them whether a request succeeds or fails. Tapping
 * a row opens Detail with that item's ids.
 */
package com.caltevo.en_mypro_activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.caltevo.en_mypro_bean.News;
import com.caltevo.en_mypro_util.Myapplication;
import com.caltevo.en_mypro_util.ShareVar;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JinritoutiaoActivity extends ParentActivity {
	private PullToRefreshListView mylist;
	private ProgressBar progressbar;
	private List<News> list=new ArrayList<News>();
	private int lastItem;
	/**
	 * Last page requested; the scroll listener increments it before fetching, and onFailure steps
	 * it back.
	 */
	private int page=1;
	private MyAdapter myadapter;
	private ImageView back;
	/**
	 * Set by the pull-down listener so that the next callback, success or failure, ends the
	 * refresh animation and clears the flag.
	 */
	private Boolean isrefresh=false;
	//下一页是否正在加载
	private Boolean isloading=false;
	@Override
	public void setView() {
			setContentView(R.layout.jinritoutiao);
	}

	@Override
	public void initView() {
		TextView toptitle=(TextView) findViewById(R.id.toptitle);
		toptitle.setText("今日头条");
		back=(ImageView) findViewById(R.id.topback);
		back.setVisibility(View.VISIBLE);
		back.setImageResource(R.drawable.left);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				JinritoutiaoActivity.this.finish();
			}
		});
		mylist=(PullToRefreshListView) findViewById(R.id.ttlist);
		myadapter=new MyAdapter();
		mylist.setAdapter(myadapter);
		initdata(1);
	}

	/**
	 * The parameter page shadows the field: inside the callbacks page is the page this request
	 * asked for, while JinritoutiaoActivity.this.page is the field.
	 */
	private void initdata(int page) {
		String url="http://203.0.113.10:8081/hbbapp/paper/newsList.do?chanlId=4305&currentPage="+page;
		Myapplication.asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				//加载失败的页交还，下次滚动到底重新请求这一页
				JinritoutiaoActivity.this.page=page-1;
				isloading=false;
				if(isrefresh){
					mylist.onRefreshComplete();
					isrefresh=false;
				}
			}
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String res=new String(responseBody);
				ZGLogUtil.d(res);
				if(res.equals("")){
					ZGToastUtil.showShortToast(JinritoutiaoActivity.this, "登录失败");
				}else{
					try {
						JSONObject jsonObject=new JSONObject(res);
						int status=jsonObject.getInt("status");
						if(status==0){
							JSONArray array=jsonObject.getJSONArray("list");
							for(int i=0;i<array.length();i++){
								News news=new News();
								JSONObject jo=array.getJSONObject(i);
								news.setTitle(jo.getString("DOCTITLE"));
								news.setCommmentcount(jo.getString("COMMENTCOUNT"));//评论数
								news.setPicurl(jo.getString("APPFILE"));
								news.setDetailId(jo.getString("DOCID"));
								news.setChannelid(jo.getString("DOCCHANNEL"));
								list.add(news);
							}
							myadapter.notifyDataSetChanged();
							if(isrefresh){
								mylist.onRefreshComplete();
								isrefresh=false;
							}
							isloading=false;
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				//内容为空、状态非0或解析出错，按失败处理
				onFailure(statusCode, headers, responseBody, null);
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
				page=1;
				initdata(page);
				// The flag is set after the request is issued; loopj delivers the response
				// asynchronously, so the callback still sees it as true.
				isrefresh=true;
			}
		});
		mylist.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Positions are offset by one, as the click handler shows, so the last item sits
				// at list.size() and list.size()+1 is the row after it. With 20 items the check
				// passes once position 21 is visible, scrolling has stopped and no next-page
				// request is in flight.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE&& lastItem == ( list.size() +1)&&!isloading) {
					// Only a full last page suggests more pages exist: with PerPageCount 10, 20
					// items request page 3, while 23 items mean the final page was short and
					// nothing more is requested.
					if (list.size() % ShareVar.PerPageCount == 0) {
						isloading=true;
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
					int position, long id) {
				Intent intent=new Intent(JinritoutiaoActivity.this,Detail.class);
				// position counts the extra row before the items, so position 1 maps to list index
				// 0.
				intent.putExtra("detailid", list.get(position-1).getDetailId());
				intent.putExtra("channelid", list.get(position-1).getChannelid());
				startActivity(intent);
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
			// A new row is inflated, and its child views cached in a ViewHolder2 tag, only when
			// convertView is null; recycled rows read the cached views back from the tag.
			ViewHolder2 holder2;
			if(convertView==null){
				holder2=new ViewHolder2();
				convertView=LayoutInflater.from(JinritoutiaoActivity.this).inflate(R.layout.jinritoutiao_item, null);
				holder2.li=(LinearLayout) convertView.findViewById(R.id.li);
				holder2.title=(TextView) convertView.findViewById(R.id.title);
				holder2.count=(TextView) convertView.findViewById(R.id.count);
				convertView.setTag(holder2);
			}else{
				holder2=(ViewHolder2) convertView.getTag();
			}
			holder2.title.setText(list.get(position).getTitle());
			holder2.count.setText(list.get(position).getCommmentcount());
			return convertView;
		}
		class ViewHolder2{
			LinearLayout li;
			public TextView title;
			public TextView count;
			
		}
	}
}
