/*
 * Shows a paged list of news items fetched as JSON, where pull-to-refresh reloads page 1 and
 * scrolling to the end appends the next page. initview binds the adapter and requests page 1, and
 * setListener wires the refresh, scroll and click handlers. All of them share the list, the page
 * counter and the loading footer. initdata appends parsed items, notifies the adapter, removes the
 * footer and rolls the page counter back when a later page brings nothing. MyAdapter draws one row
 * per item, and AnimateFirstDisplayListener fades each image URI in only on its first load.
 */
package com.caltevo.en_mypro_fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.caltevo.en_mypro_activity.Detail;
import com.caltevo.en_mypro_bean.News;
import com.caltevo.en_mypro_util.Myapplication;
import com.caltevo.en_mypro_util.ShareVar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Zhibofangtanfragment extends Fragment {
	private MyAdapter myadapter = new MyAdapter();
	/**
	 * Backing rows for MyAdapter. List-view position p holds index p - 1, because the
	 * pull-to-refresh header takes position 0.
	 */
	private List<News> list = new ArrayList<News>();
	/**
	 * Number of the last page requested. It is set to 1 on refresh, raised just before each
	 * next-page request, and lowered again when that request yields nothing.
	 */
	private int page = 1;
	private PullToRefreshListView mylist;
	private ProgressBar progressbar;
	/**
	 * Loading row, shown only while a next page is being fetched.
	 */
	private View footer;
	private int lastItem;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initview();
		setListener();
	}
	/**
	 * 给控件设置监听器
	 */
	private void setListener() {
		mylist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				list.clear();
				// Notifying right after clearing keeps the adapter count in step with the emptied
				// list while the asynchronous reply is pending.
				myadapter.notifyDataSetChanged();
				page = 1;
				initdata(page);
			}
		});
		mylist.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = view.getLastVisiblePosition();
				// Row positions count the pull-to-refresh header, so list.size() + 1 is the list's
				// own empty footer row, the last visible position at the list's end. A size that
				// is a whole multiple of PerPageCount is taken to mean more pages may exist. With
				// PerPageCount 10 and 20 items, this fires once position 21 is visible.
				if (lastItem == list.size() + 1
						&& list.size() % ShareVar.PerPageCount == 0
						&& list.size() > 0) {
					mylist.getRefreshableView()
							.addFooterView(footer, null, false);
					// The background thread only waits. Message 1 comes back to this handler,
					// which is created on the UI thread, so the page increment and the request
					// both start there.
					final Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							if (msg.what == 1) {
								page = page + 1;
								initdata(page);
							}
						}
					};
					// The loading footer, once added, is the last visible position, so onScroll
					// matches no more until the answer removes it.
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							// 延迟500毫秒后加载下一页
							try {
								Thread.sleep(500);
								handler.sendEmptyMessage(1);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					};
					new Thread(runnable).start();
				}
			}
		});
		// 列表点击
		mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent it = new Intent(Zhibofangtanfragment.this.getActivity(),
						Detail.class);
				// position - 1 skips the pull-to-refresh header, so position 1 opens the item at
				// index 0.
				it.putExtra("detailid", list.get(position - 1).getDetailId());
				it.putExtra("channelid", list.get(position - 1).getChannelid());
				startActivity(it);
			}
		});
	}
	/**
	 * 加载所有控件
	 */
	private void initview() {
		// 加载footerview
				footer = getActivity().getLayoutInflater().inflate(
						R.layout.footerview, null);
				mylist = (PullToRefreshListView) getView().findViewById(
						R.id.mylist);
				// The footer is added before setAdapter and removed right after, so that later
				// addFooterView calls work on older ListView versions. Those versions accept
				// footers only if one was present when the adapter was set.
				mylist.getRefreshableView().addFooterView(footer);
				mylist.setAdapter(myadapter);
				mylist.getRefreshableView().removeFooterView(footer);
				initdata(page);
	}
	
	/**
	 * The page parameter is this request's own copy, so the rollback in the reply targets the page
	 * asked for, even if the field has changed since.
	 */
	private void initdata(final int page){
		String url = "http://203.0.113.10:8081/hbbapp/paper/newsList.do?chanlId=3266&currentPage=" + page;
		Myapplication.asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
				String res = new String(responseBody);
				ZGLogUtil.d(res);
				boolean loaded = false;
				// An empty body adds nothing, so loaded stays false.
				if (res.equals("")){
					mylist.onRefreshComplete();
				}else{
					try {
						JSONObject jsonObject = new JSONObject(res);
						int status = jsonObject.getInt("status");
						// Only status 0 counts as a loaded page. Any other status leaves the list
						// unchanged and loaded false.
						if(status == 0){
							JSONArray array = jsonObject.getJSONArray("list");
							// Each entry maps five string fields. A missing key throws
							// JSONException, which keeps the items added so far but leaves loaded
							// false.
							for(int i=0;i<array.length();i++){
								News news = new News();
								JSONObject jo = array.getJSONObject(i);
								news.setTitle(jo.getString("DOCTITLE"));
								news.setCommmentcount(jo.getString("COMMENTCOUNT"));
								news.setPicurl(jo.getString("APPFILE"));
								news.setDetailId(jo.getString("DOCID"));
								news.setChannelid(jo.getString("DOCCHANNEL"));
								list.add(news);
							}
							loaded = true;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Every answer (an empty body, another status, bad JSON too) removes the footer and
				// ends the refresh spinner; a next page that did not come gives its page back.
				myadapter.notifyDataSetChanged();
				if (mylist.getRefreshableView()
						.getFooterViewsCount() > 0) {
					mylist.getRefreshableView()
							.removeFooterView(footer);
				}
				mylist.onRefreshComplete();
				if (!loaded && page > 1) {
					Zhibofangtanfragment.this.page = page - 1;
				}
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				if (mylist.getRefreshableView()
						.getFooterViewsCount() > 0) {
					mylist.getRefreshableView()
							.removeFooterView(footer);
				}
				mylist.onRefreshComplete();
				// A failed request for page 3 sets the field back to 2, so the next scroll to the
				// end asks for page 3 again. Page 1 is never lowered.
				if (page > 1) {
					Zhibofangtanfragment.this.page = page - 1;
				}
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.zhibofangtan, null);
		return view;
	}
	
	/**
	 * Draws one row per News in list. getItem returns null and getItemId returns 0, so the click
	 * handler reads list directly by position.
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
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder2 h2;
			// A recycled row keeps its ViewHolder2 in its tag, which avoids repeating findViewById
			// on every bind.
			if(convertView == null){
				h2 = new ViewHolder2();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.zhibofangtan_item, null);
				h2.txt_content_1 = (TextView)convertView.findViewById(R.id.tv);
				h2.image_pic = (ImageView)convertView.findViewById(R.id.image);
				convertView.setTag(h2);
			}else{
				h2 = (ViewHolder2)convertView.getTag();
			}
			News news = list.get(position);
			h2.txt_content_1.setText(news.getTitle());
			// The image is loaded asynchronously with the shared display options, and the listener
			// decides whether it fades in.
			imageLoader.displayImage(news.getPicurl(), h2.image_pic, Myapplication.zboptions,
					animateFirstListener);
			return convertView;
		}
		
		class ViewHolder2 {
			TextView txt_content_1;
			ImageView image_pic;
		}
	}
	
	/**
	 * Keeps the URIs that have already faded in, in a static synchronized list shared by every
	 * instance of this class. A URI fades in only the first time its load completes with a bitmap;
	 * later loads of the same URI appear without animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView,
							500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
}
