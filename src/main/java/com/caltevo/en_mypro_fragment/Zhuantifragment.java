/*
 * Shows a list of topic channels fetched page by page as JSON, beneath one header row.
 * Pull-to-refresh reloads from page 1 and scrolling to the end appends the next page. initview
 * binds the adapter and requests page 1, and setListener wires the refresh, scroll and click
 * handlers. initdata appends Ztbean entries to datalist_data, removes the loading footer and rolls
 * page back when a later page brings nothing. lb_working marks a running pull-to-refresh, so a
 * non-empty reply ends the spinner only when a pull started it. Clicking a channel opens
 * ZwfwlistActivity with that channel's id and name.
 */
package com.caltevo.en_mypro_fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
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
import com.caltevo.en_mypro.R;
import com.caltevo.en_mypro_activity.ZwfwlistActivity;
import com.caltevo.en_mypro_bean.News;
import com.caltevo.en_mypro_bean.Ztbean;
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

public class Zhuantifragment extends Fragment {
	ProgressBar progressbar;
	MyAdapter myadapter = new MyAdapter();
	PullToRefreshListView mylist;
	/**
	 * Channel rows for MyAdapter. List-view position p holds index p - 2, after the
	 * pull-to-refresh header and the adapter's header row.
	 */
	ArrayList<Ztbean> datalist_data = new ArrayList<Ztbean>();
	ArrayList<News> datalist_pic = new ArrayList<News>();
	View footer;
	int oldPosition = 0;
	/**
	 * Last page requested. It is reset to 1 on refresh, raised before each next-page request and
	 * lowered again when that request yields nothing.
	 */
	int page = 1;
	private int lastItem;
	/**
	 * Set by onRefresh once its request is issued, and cleared by whichever reply handler next
	 * ends the refresh spinner.
	 */
	private boolean lb_working = false;
	String style_value;
	Bitmap[] head_pic;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	int screenWidth, screenHeight;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initview();
		setListener();

		// Screen width and height in pixels, read after the list is set up.
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		screenWidth = metric.widthPixels;
		screenHeight = metric.heightPixels;
	}
	
	/**
	 * 给控件设置监听器
	 */
	private void setListener() {
		mylist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				datalist_data.clear();
				// Notifying at once keeps the adapter count (channels plus one header) in step
				// with the cleared data while the reply is pending.
				myadapter.notifyDataSetChanged();
				page = 1;
				initdata(page);
				lb_working = true;
			}
		});
		mylist.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@SuppressLint("HandlerLeak")
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				lastItem = view.getLastVisiblePosition();
				// datalist_data.size() + 2 is the list's own empty footer row, after the
				// pull-to-refresh header, the adapter's header row and the channels: the last
				// visible position at the list's end. With 10 items and PerPageCount 10, the next
				// page loads at position 12. The loading footer, once added, is the last position,
				// so this matches no more until the answer removes it.
				if (lastItem == datalist_data.size() + 2
						&& datalist_data.size() % ShareVar.PerPageCount == 0
						&& datalist_data.size() > 0) {
					mylist.getRefreshableView()
							.addFooterView(footer, null, false);
					// Message 1 returns to this UI-thread handler after the 500 ms wait, so the
					// page increment and the request start on the main thread.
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
				// Position 0 is the pull-to-refresh header and position 1 is the adapter's header
				// row. Only positions from 2 map to channels, at index position - 2, so position 2
				// opens the first channel.
				if (position > 1) {
					Intent it = new Intent(getActivity(), ZwfwlistActivity.class);
					it.putExtra("cid", datalist_data.get(position - 2).getCHANNELID());
					it.putExtra("channelname", datalist_data.get(position - 2).getCHNLNAME());
					startActivity(it);
				}
			}
		});
	}
	
	/**
	 * 加载所有控件
	 */
	private void initview() {
		footer = getActivity().getLayoutInflater().inflate(
				R.layout.footerview, null);
		mylist = (PullToRefreshListView) getView().findViewById(
				R.id.mylist);
		// The footer is added before setAdapter and removed right after, so that older ListView
		// versions accept the loading footer later.
		mylist.getRefreshableView().addFooterView(footer);
		mylist.setAdapter(myadapter);
		mylist.getRefreshableView().removeFooterView(footer);
		// Page 1 matches the initial value of the page field, so the first load and the counter
		// agree.
		initdata(1);
	}
	
	/**
	 * 加载数据
	 */
	private void initdata(final int page) {
		String url = "http://203.0.113.10:8081/hbbapp/paper/queryAlbumList.do?"
				+"currentPage=" + page;
		Myapplication.asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
				String res = new String(responseBody);
				ZGLogUtil.d(res);
				boolean loaded = false;
				// An empty body ends the refresh spinner at once, whether or not a pull started
				// it, and adds no rows.
				if (res.equals("")){
					mylist.onRefreshComplete();
				}else{
					try {
						JSONObject jsonObject = new JSONObject(res);
						int status = jsonObject.getInt("status");
						// Only status 0 counts as a loaded page. Any other status or a
						// JSONException leaves loaded false, so the page is given back.
						if(status == 0){
							JSONArray array = jsonObject.getJSONArray("list");
							// Each entry supplies two string fields, the channel id and the
							// channel name.
							for(int i=0;i<array.length();i++){
								Ztbean zbean = new Ztbean();
								JSONObject jo = array.getJSONObject(i);
								zbean.setCHANNELID(jo.getString("CHANNELID"));
								zbean.setCHNLNAME(jo.getString("CHNLNAME"));
								datalist_data.add(zbean);
							}
							loaded = true;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				myadapter.notifyDataSetChanged();
				if (mylist.getRefreshableView()
						.getFooterViewsCount() > 0) {
					mylist.getRefreshableView()
							.removeFooterView(footer);
				}
				if (lb_working) {
					mylist.onRefreshComplete();
					lb_working = false;
				}
				// A next page that did not come gives its page back, so the next scroll asks again.
				if (!loaded && page > 1) {
					Zhuantifragment.this.page = page - 1;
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
				if (lb_working) {
					mylist.onRefreshComplete();
					lb_working = false;
				}
				// A failed request for page 2 sets the field back to 1, so the next scroll to the
				// end asks for page 2 again.
				if (page > 1) {
					Zhuantifragment.this.page = page - 1;
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.newsfragment, null);
		return view;
	}

	// 适配器
	private class MyAdapter extends BaseAdapter {
		/**
		 * Row type constants for getItemViewType. The header is type 0 and the channels are type
		 * 1, and these values must stay below getViewTypeCount.
		 */
		final int Type_pic = 0;
		final int Type_list = 1;

		@Override
		public int getCount() {
			// The extra row is the header at adapter position 0, so 10 channels give 11 rows.
			return datalist_data.size() + 1;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		public int getItemViewType(int position) {
			return position == 0 ? Type_pic : Type_list;
		}

		/**
		 * Two types keep header rows and channel rows in separate recycling pools, so a
		 * convertView passed in always carries the holder class for its type.
		 */
		public int getViewTypeCount() {
			return 2;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder1 h1;
			ViewHolder2 h2;
			switch (getItemViewType(position)) {
			// The header row is only inflated, and no data is bound to it here.
			case Type_pic:
				if (convertView == null) {
					h1 = new ViewHolder1();
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.zt_head_item, null);
					h1.head_pic = (ImageView)convertView.findViewById(R.id.img);
					convertView.setTag(h1);
				} else {
					h1 = (ViewHolder1) convertView.getTag();
				}
				break;
			case Type_list:
				if (convertView == null) {
					h2 = new ViewHolder2();
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.news_item, null);
					h2.txt_content_1 = (TextView) convertView
							.findViewById(R.id.txt_content_1);
					h2.txt_pinglun = (TextView) convertView
							.findViewById(R.id.txt_pinglun);
					h2.image_pic = (ImageView) convertView.findViewById(R.id.image_pic);
					h2.txt_content_1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
					h2.li = (LinearLayout)convertView.findViewById(R.id.li);
					convertView.setTag(h2);
				} else {
					h2 = (ViewHolder2) convertView.getTag();
				}

				// position - 1 skips the header row, so adapter position 1 shows channel index 0.
				Ztbean news = datalist_data.get(position - 1);
				String channelName = news.getCHNLNAME();
				h2.txt_content_1.setText(channelName);
				// The comment-count section of the shared row layout is hidden for channel rows.
				h2.li.setVisibility(View.GONE);
				String commentc = news.getCHNLNAME();
				// Icons cycle over five drawables by adapter position. Positions 1 to 4 get r01 to
				// r04, position 5 gets r05, and position 6 starts again at r01.
				if (position % 5 == 1) {
					h2.image_pic.setImageResource(R.drawable.r01);
				} else if (position % 5 == 2) {
					h2.image_pic.setImageResource(R.drawable.r02);
				} else if (position % 5 == 3) {
					h2.image_pic.setImageResource(R.drawable.r03);
				} else if (position % 5 == 4) {
					h2.image_pic.setImageResource(R.drawable.r04);
				} else{
					h2.image_pic.setImageResource(R.drawable.r05);
				}
				break;
			}
			return convertView;
		}

		class ViewHolder1 {
			ImageView head_pic;
		}

		class ViewHolder2 {
			TextView txt_content_1, txt_pinglun;
			ImageView image_pic;
			LinearLayout li;
		}
	}

	/**
	 * Keeps the URIs that have already faded in, in a static synchronized list shared by every
	 * instance of this class. A URI fades in only the first time its load completes with a bitmap;
	 * later loads show it without animation.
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
