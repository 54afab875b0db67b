/*
 * Lists the news of one fixed channel in a pull-to-refresh list, 20 per request, and opens Detail
 * with the tapped item's ids. initdata requests a page and its callback appends the parsed items
 * to datalist_data, which MyAdapter renders. lb_working marks a pull-to-refresh in progress so
 * that the callback knows to end the indicator. Scrolling past a full page adds a footer and,
 * after a short delay on a worker thread, has a main-thread Handler raise page and request the
 * next page. The callback removes the footer on both success and failure, and a failure steps page
 * back so the same page is requested again.
 */
package com.caltevo.en_mypro_activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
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

public class Dy_News_picActivity extends ParentActivity {
	ImageView back;
	PullToRefreshListView mylist;
	String style_value;
	MyAdapter myadapter = new MyAdapter();
	ArrayList<News> datalist_data = new ArrayList<News>();
	ArrayList<News> datalist_pic = new ArrayList<News>();
	// 加载更多布局
	View footer;

	int style = 0;

	Bitmap[] head_pic;
	// 最后可见的item位置
	private int lastItem;
	int oldPosition = 0;
	// 进度条
	ProgressBar progressbar;
	// 上拉加载第几页数据
	int page = 1;
	// 下拉刷新是否在进行
	private boolean lb_working = false;

	@Override
	public void setView() {
		setContentView(R.layout.news);
	}

	@Override
	public void initView() {
		((TextView) findViewById(R.id.toptitle)).setText("环境要闻");
		back = (ImageView) findViewById(R.id.topback);
		back.setVisibility(View.VISIBLE);
		back.setImageResource(R.drawable.left);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Dy_News_picActivity.this.finish();
			}
		});

		// 找到显示帖子的列表控件
		footer = getLayoutInflater().inflate(R.layout.footerview, null);
		mylist = (PullToRefreshListView) findViewById(R.id.mylist);
		// On older Android versions a footer must be added before setAdapter for the list to wrap
		// its adapter; adding one here and removing it straight away lets onScroll add it again
		// later.
		mylist.getRefreshableView().addFooterView(footer);
		mylist.setAdapter(myadapter);
		mylist.getRefreshableView().removeFooterView(footer);

		// The first page loads directly rather than through a refresh, so lb_working stays false
		// and there is no refresh indicator to end.
		initdata(1);

	}

	private void initdata(int page) {
		String url = "http://203.0.113.10:8081/hbbapp/paper/newsList.do?chanlId=4305&currentPage="
				+ page + "&pageSize=" + 20;
		Myapplication.asyncHttpClient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
				String res = new String(responseBody);
				ZGLogUtil.d(res);
				// An empty body, a non-zero status or malformed JSON is handled as a failure below.
				if (res.equals("")) {
					mylist.onRefreshComplete();
				} else {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(res);
						int status = jsonObject.getInt("status");
						if (status == 0) {
							// Each entry must hold DOCTITLE, COMMENTCOUNT, APPFILE, DOCID and
							// DOCCHANNEL; a missing key throws, which ends parsing at that entry,
							// keeps the entries before it and falls through to onFailure.
							JSONArray array = jsonObject.getJSONArray("list");
							for (int i = 0; i < array.length(); i++) {
								News news = new News();
								JSONObject jo = array.getJSONObject(i);
								news.setTitle(jo.getString("DOCTITLE"));
								news.setCommmentcount(jo
										.getString("COMMENTCOUNT"));
								news.setPicurl(jo.getString("APPFILE"));
								news.setDetailId(jo.getString("DOCID"));
								news.setChannelid(jo.getString("DOCCHANNEL"));
								datalist_data.add(news);
							}
							myadapter.notifyDataSetChanged();

							if (mylist.getRefreshableView()
									.getFooterViewsCount() > 0)
								mylist.getRefreshableView().removeFooterView(
										footer);
							if (lb_working) {
								mylist.onRefreshComplete();
								lb_working = false;
							}
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				onFailure(arg0, arg1, responseBody, null);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				// The footer goes and the failed page is given back, so the next scroll to the end
				// asks for the same page again.
				mylist.getRefreshableView().removeFooterView(footer);
				// Example: a failed request for page 3 sets page to 2, and the next scroll's
				// page++ asks for 3 again; a failed refresh of page 1 leaves page at 0.
				Dy_News_picActivity.this.page = page - 1;
				if (lb_working) {
					mylist.onRefreshComplete();
					lb_working = false;
				}
			}
		});
	}

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void setListener() {

		mylist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				datalist_data.clear();
				myadapter.notifyDataSetChanged();
				page = 1;
				initdata(page);
				// This is set after initdata returns and is still in time, because the response
				// callback is posted to the main thread and runs only after onRefresh has
				// finished.
				lb_working = true;
			}
		});

		mylist.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example with 40 news rows: row 0 is the header and the news take positions 1 to
				// 40, so a further load is considered once the last visible position reaches 41.
				lastItem = view.getLastVisiblePosition();
				if (lastItem == datalist_data.size() + 1) {
					// A full last page leaves the count a multiple of ShareVar.PerPageCount, while
					// a short page means there is nothing more to fetch. With PerPageCount p, 2p
					// rows ask for page 3 and 2p − 5 rows ask for nothing; an empty list, as right
					// after a refresh clears it, never loads more.
					if (datalist_data.size() % ShareVar.PerPageCount == 0
							&& datalist_data.size() > 0) {
						// Once the footer is added the last visible position is the footer's, so the
						// check above does not hold again until an answer removes it. The footer is
						// not selectable, so a tap on it opens nothing.
						mylist.getRefreshableView().addFooterView(footer, null, false);
						// This Handler is created in onScroll on the main thread, so page++ and
						// initdata run there, while the worker thread below only sleeps and posts
						// message 1.
						final Handler handler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								if (msg.what == 1) {
									page++;
									initdata(page);
								}
							}
						};
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								try {
									// 稍作延迟后再加载下一页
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
			}
		});

		mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header row, so the tapped item is at datalist_data index
				// position - 1.
				Intent intent = new Intent(Dy_News_picActivity.this,
						Detail.class);
				intent.putExtra("detailid", datalist_data.get(position - 1)
						.getDetailId());
				intent.putExtra("channelid", datalist_data.get(position - 1)
						.getChannelid());
				startActivity(intent);
			}
		});

	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Because the list is static, the URIs that have already faded in are shared by every
		 * instance and kept while the class stays loaded; a URI seen before, for example when its
		 * row scrolls back into view, is shown without the fade. Each call on the list takes its
		 * lock.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	private class MyAdapter extends BaseAdapter {
		final int Type_list = 1;

		@Override
		public int getCount() {
			return datalist_data.size();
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
			ImageView image_1;
			ImageView image_2;
			ImageView image_3;
			TextView txt_content_1;
			TextView txt_pinglun;
			ImageView image_pic;
		}

		@Override
		public int getItemViewType(int position) {
			return Type_list;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		@SuppressLint("NewApi")
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder2 holder2;
			if (convertView == null) {
				holder2 = new ViewHolder2();
				convertView = LayoutInflater.from(Dy_News_picActivity.this)
						.inflate(R.layout.news_item, null);
				// 初始化view
				holder2.txt_content_1 = (TextView) convertView
						.findViewById(R.id.txt_content_1);

				holder2.txt_pinglun = (TextView) convertView
						.findViewById(R.id.txt_pinglun);

					holder2.image_pic = (ImageView) convertView
							.findViewById(R.id.image_pic);

				holder2.txt_content_1.setLayerType(View.LAYER_TYPE_SOFTWARE,
						null);

				// 为view设置标签
				convertView.setTag(holder2);
			} else {
				holder2 = (ViewHolder2) convertView.getTag();
			}

			// 给View绑定显示的数据
			News news = datalist_data.get(position);
			String title = news.getTitle();
			holder2.txt_content_1.setText(title);

			holder2.txt_pinglun.setText(news.getCommmentcount());
			// 按位置轮换默认图片
				if (position % 4 == 1) {
					holder2.image_pic.setImageResource(R.drawable.a1);
				} else if (position % 4 == 2) {
					holder2.image_pic.setImageResource(R.drawable.a2);
				} else if (position % 4 == 3) {
					holder2.image_pic.setImageResource(R.drawable.a3);
				} else {
					holder2.image_pic.setImageResource(R.drawable.a4);
				}
				// The loader fetches the item's picture URL into the same view with
				// Myapplication's options and reports to animateFirstListener.
				imageLoader.displayImage(news.getPicurl(), holder2.image_pic,
						Myapplication.options_ywlist, animateFirstListener);
			return convertView;
		}
	}

}
