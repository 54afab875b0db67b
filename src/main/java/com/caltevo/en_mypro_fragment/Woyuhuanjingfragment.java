/*
 * Shows a pull-to-refresh list whose first row is a picture pager and whose later rows are posts
 * loaded a page at a time over HTTP. Tapping a post opens its detail, and tapping the posting bar
 * opens the posting screen. onActivityCreated finds the views, wires the listeners, then asks for
 * page 1 and for the header pictures. Both response handlers append to the shared lists
 * datalist_data and piclist_data and call notifyDataSetChanged on the one adapter, which reads
 * those lists on each getView. The fields page, isloading and isrefresh are shared between the
 * scroll and refresh listeners and the handlers, which reset them when a request ends.
 */
package com.caltevo.en_mypro_fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evnovo.zutilbuaa.ZGLogUtil;
import com.evnovo.zutilbuaa.ZGToastUtil;
import com.caltevo.en_mypro.R;
import com.caltevo.en_mypro_activity.Login;
import com.caltevo.en_mypro_activity.Wyhj_kqzl_send;
import com.caltevo.en_mypro_activity.Wyhjdetail;
import com.caltevo.en_mypro_adapter.mPageAdapter;
import com.caltevo.en_mypro_bean.Pic_bean;
import com.caltevo.en_mypro_bean.Wyhjbean;
import com.caltevo.en_mypro_util.Myapplication;
import com.caltevo.en_mypro_util.ShareVar;
import com.caltevo.en_mypro_view.Cust_ViewPage;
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

public class Woyuhuanjingfragment extends Fragment {
	private MyAdapter myadapter = new MyAdapter();
	private ArrayList<Wyhjbean> datalist_data = new ArrayList<Wyhjbean>();// 问题数据源默认
	private ArrayList<Pic_bean> piclist_data = new ArrayList<Pic_bean>();// 首页头图数据源
	private Bitmap[] head_pic;// 头图资源数据源
	/**
	 * Index of the header page whose dot is focused; getView resets it to 0 and onPageSelected
	 * moves it, so it must match the dot list last built.
	 */
	private int oldPosition = 0;
	/**
	 * Last page number requested; it starts at 1 and is rolled back by one when that request
	 * fails, so the next scroll asks for the same page again.
	 */
	private int page = 1;
	private PullToRefreshListView mylist;
	/**
	 * Raised while a pull-to-refresh runs, so that the response handler, not the listener, closes
	 * the refresh header.
	 */
	private Boolean isrefresh = false;
	/**
	 * Blocks a second next-page request until the handler of the current one clears it.
	 */
	private boolean isloading = false;
	/**
	 * Last visible list position, kept current by onScroll and compared with the list size when
	 * scrolling stops.
	 */
	private int lastItem;
	private LinearLayout layout_fabu;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initview();
		setListener();
		getdata(1);
		getpic();
	}

	/**
	 * Fetches the header pictures: a status 0 answer appends each entry of its list to
	 * piclist_data, status 1 is only logged, and an empty body shows a toast. Entries are
	 * appended, not replaced.
	 */
	private void getpic() {
		String url = "http://203.0.113.10:8081/hbbapp/paper/queryHJNews.do?type=1";
		Myapplication.asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String res = new String(responseBody);
				ZGLogUtil.d(res);
				if (res.equals("")) {
					ZGToastUtil.showShortToast(Woyuhuanjingfragment.this.getActivity(), "获取数据失败");
				} else {
					try {
						JSONObject jsonObject = new JSONObject(res);
						int status = jsonObject.getInt("status");
						if (status == 0) {
							ZGLogUtil.d(res);
							JSONArray array = jsonObject.getJSONArray("list");
							for (int i = 0; i < array.length(); i++) {
								JSONObject jo = array.getJSONObject(i);
								Pic_bean wbean = new Pic_bean();
								wbean.setId(jo.getString("id"));
								wbean.setPubtime(jo.getString("pubtime"));
								wbean.setContent(jo.getString("content"));
								wbean.setPicname(jo.getString("picname"));
								piclist_data.add(wbean);
							}
							// The picture row belongs to the same adapter, so this call redraws it
							// too.
							myadapter.notifyDataSetChanged();
							if (isrefresh) {
								mylist.onRefreshComplete();
								isrefresh = false;
							}
						}
						if (status == 1) {
							ZGLogUtil.d(res);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// On a transport failure the refresh header is closed whether or not a refresh was
				// running.
				mylist.onRefreshComplete();
				isrefresh = false;
			}
		});
	}

	/**
	 * The parameter page shadows the field; each rollback sets the field to one less than the page
	 * that was asked for, e.g. a failed request for page 3 leaves page at 2.
	 */
	private void getdata(int page) {
		String url = "http://203.0.113.10:8081/hbbapp/paper/queryHuanJingNewsByPage.do?type=1&currentPage="+page;
		Myapplication.asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String res = new String(responseBody);
				ZGLogUtil.d(res);
				if (res.equals("")) {
					ZGToastUtil.showShortToast(Woyuhuanjingfragment.this.getActivity(), "获取数据失败");
					// An empty body counts as a failure and gives the page number back.
					Woyuhuanjingfragment.this.page = page - 1;
				} else {
					try {
						JSONObject jsonObject = new JSONObject(res);
						int status = jsonObject.getInt("status");
						if (status == 0) {
							ZGLogUtil.d(res);
							// Rows are appended after those already loaded; onRefresh clears the
							// list before asking for page 1 again.
							JSONArray array = jsonObject.getJSONArray("list");
							for (int i = 0; i < array.length(); i++) {
								JSONObject jo = array.getJSONObject(i);
								Wyhjbean wbean = new Wyhjbean();
								wbean.setId(jo.getString("id"));
								wbean.setMaintitle(jo.getString("maintitle"));
								wbean.setPubtime(jo.getString("pubtime"));
								wbean.setUsername(jo.getString("username"));
								wbean.setContent(jo.getString("content"));
								wbean.setPicname(jo.getString("picname"));
								wbean.setIcon(jo.getString("icon"));
								datalist_data.add(wbean);
							}
						}
						if (status == 1) {
							// Status 1 shows the server's msg text and gives the page back, so the
							// next scroll tries the same page.
							Woyuhuanjingfragment.this.page = page - 1;
							ZGToastUtil.showShortToast(Woyuhuanjingfragment.this.getActivity(), jsonObject.getString("msg"));
							ZGLogUtil.d(res);
						}
					} catch (JSONException e) {
						// A malformed body or a missing key also gives the page back; rows parsed
						// before the error stay in the list.
						Woyuhuanjingfragment.this.page = page - 1;
						e.printStackTrace();
					}
				}
				// Every answer ends the load and the refresh, a failed one too.
				myadapter.notifyDataSetChanged();
				isloading = false;
				if (isrefresh) {
					mylist.onRefreshComplete();
					isrefresh = false;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Transport failures give the page back and end both the load and the refresh,
				// like the success path.
				Woyuhuanjingfragment.this.page = page - 1;
				isloading = false;
				mylist.onRefreshComplete();
				isrefresh = false;
			}
		});
	}

	private void setListener() {
		mylist.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A next page is requested only when scrolling stops, no load is running, lastItem
				// equals the list size plus 2, and the size is a whole multiple of
				// ShareVar.PerPageCount, so a short page ends paging. For example, with 20 rows
				// loaded and 20 a multiple of PerPageCount, lastItem must be 22; with 0 rows, 0 is
				// a multiple and lastItem 2 triggers the request.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& !isloading && lastItem == datalist_data.size() + 2
						&& datalist_data.size() % ShareVar.PerPageCount == 0) {
					// The page number goes up before the request is sent, and getdata gives it
					// back if that request fails; no other page is asked for meanwhile.
					isloading = true;
					page += 1;
					getdata(page);
				}
			}
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = view.getLastVisiblePosition();
			}
		});
		// Refresh empties the posts first, so the list shows only the picture row until page 1
		// comes back; the header pictures are not requested again here.
		mylist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				datalist_data.clear();
				myadapter.notifyDataSetChanged();
				page = 1;
				getdata(page);
				isrefresh = true;
			}
		});
		// Posting needs a signed-in user: without Myapplication.currentUser a dialog offers
		// dismissing (btn1) or going to Login (btn2), and the return keeps the posting screen from
		// opening.
		layout_fabu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(Myapplication.currentUser == null){
					final Dialog dialog = new Dialog(Woyuhuanjingfragment.this.getActivity(), R.style.MyDialog);
					dialog.setContentView(R.layout.gologindialog);
					Button btn1 = (Button)dialog.findViewById(R.id.btn1);
					btn1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					Button btn2 = (Button)dialog.findViewById(R.id.btn2);
					btn2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(new Intent(Woyuhuanjingfragment.this.getActivity(), Login.class));
							dialog.dismiss();
						}
					});
					dialog.show();
					return;
				}
				Intent intent = new Intent(Woyuhuanjingfragment.this.getActivity(),Wyhj_kqzl_send.class);
				// Type 1 is the same category value this screen sends in both query URLs.
				intent.putExtra("type", "1");
				startActivity(intent);
			}
		});
		
		// Click positions count the refresh header too, unlike adapter positions: click position 2
		// is adapter position 1 and datalist_data index 0.
		mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// 头图行（1）本身不打开详情
				if (position > 1) {
				Intent intent = new Intent(Woyuhuanjingfragment.this.getActivity(),
						Wyhjdetail.class);
				// 减去下拉刷新头和头图两行
				String postId = datalist_data.get(position - 2).getId();
				intent.putExtra("type", "1");
				intent.putExtra("id", postId);
				startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Must run before setListener, which uses layout_fabu and mylist; getView() is not null here because
	 * onCreateView has already returned.
	 */
	private void initview() {
		layout_fabu = (LinearLayout) getView().findViewById(R.id.layout_fabu);
		mylist = (PullToRefreshListView) getView().findViewById(R.id.mylist);
		mylist.setAdapter(myadapter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root layout parameters are not taken from the
		// container.
		View view = inflater.inflate(R.layout.woyuhuanjingfragment, null);
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		// ShareVar.wyhjrefresh is a shared flag; clearing it after use puts the list into its
		// refreshing state once per raise.
		if (ShareVar.wyhjrefresh) {
			mylist.setRefreshing();
			ShareVar.wyhjrefresh = false;
		}
	}

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so every instance of this listener shares it: an image URI fades in only the
		 * first time it is shown in the process, and later binds of the same URI appear without
		 * the animation.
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
					FadeInBitmapDisplayer.animate(imageView, 500);// 从透明到不透明500毫秒
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	private class MyAdapter extends BaseAdapter {
		final int Type_pic = 0;
		final int Type_list = 1;

		@Override
		public int getCount() {
			return datalist_data.size() + 1;// 首行为头图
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
		public int getItemViewType(int position) {
			// Position 0 is the picture row and every other position a post; the two view types
			// keep a recycled post view from being handed to the header row or the reverse.
			if (position == 0) {
				return Type_pic;
			} else {
				return Type_list;
			}
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh dot list is built on each bind and handed to the holder, so onPageSelected
			// works on the dots now in dotaLayout.
			List<View> dotViews = new ArrayList<View>();
			int type = getItemViewType(position);
			switch (type) {
			case Type_pic:
				ViewHolder1 holder1 = null;
				if (convertView == null) {
					convertView = LayoutInflater.from(
							Woyuhuanjingfragment.this.getActivity()).inflate(
							R.layout.frontpage_gallery, null);
					holder1 = new ViewHolder1(dotViews);
					holder1.gallery = (Cust_ViewPage) convertView
							.findViewById(R.id.gallery);
					holder1.dotaLayout = (LinearLayout) convertView
							.findViewById(R.id.dot_layout);
					holder1.title = (TextView) convertView
							.findViewById(R.id.articlebar_title);
					holder1.rl = (RelativeLayout) convertView
							.findViewById(R.id.articlebar_layout);
					convertView.setTag(holder1);
				} else {
					holder1 = (ViewHolder1) convertView.getTag();
				}
				// The pager adapter is rebuilt and reset to page 0 on every bind, so oldPosition
				// goes back to 0 with it.
				mPageAdapter imageAdapter = new mPageAdapter(
						Woyuhuanjingfragment.this.getActivity(), head_pic, 1, piclist_data);
				holder1.gallery.setAdapter(imageAdapter);
				holder1.gallery.setCurrentItem(0);
				oldPosition = 0;
				// With no pictures yet, dotViews.get(0) throws and the catch skips the focus and
				// title steps.
				try {
					dotViews.clear();
					holder1.dotaLayout.removeAllViews();
					for (int i = 0; i < piclist_data.size(); i++) {
						View view = createDotView();
						holder1.dotaLayout.addView(view);
						dotViews.add(view.findViewById(R.id.dot));
						holder1.title.setText(piclist_data.get(i).getContent());
					}
					// Only the first dot is focused, matching setCurrentItem(0) above.
					dotViews.get(0).setBackgroundResource(R.drawable.dot_focused);
					holder1.title.setText(piclist_data.get(0).getContent());
					holder1.dotViews = dotViews;
				} catch (Exception e) {
				}
				holder1.gallery.setOnPageChangeListener(holder1);
				break;
			case Type_list:
				ViewHolder2 holder2 = null;
				if (convertView == null) {
					holder2 = new ViewHolder2();
					convertView = LayoutInflater.from(
							Woyuhuanjingfragment.this.getActivity()).inflate(
							R.layout.wyhj_item, null);
					holder2.tx = (ImageView) convertView.findViewById(R.id.tx);
					holder2.name = (TextView) convertView.findViewById(R.id.name);
					holder2.txt_content_1 = (TextView) convertView
							.findViewById(R.id.content);
					holder2.image_pic = (ImageView) convertView
							.findViewById(R.id.img);
					holder2.time = (TextView) convertView.findViewById(R.id.time);
					convertView.setTag(holder2);
				} else {
					holder2 = (ViewHolder2) convertView.getTag();
				}
				// Adapter position p shows datalist_data item p-1, since row 0 is the picture
				// pager; e.g. position 3 shows item 2.
				holder2.name.setText(datalist_data.get(position - 1).getUsername());
				holder2.txt_content_1.setText(datalist_data.get(position - 1).getContent());
				holder2.time.setText(datalist_data.get(position - 1).getPubtime());
				// Visibility is set on every bind because a recycled row keeps the state of the
				// post it showed last.
				holder2.image_pic.setVisibility(View.VISIBLE);
				// A JSON null read with getString arrives as the text null, which marks a post
				// without a picture.
				if (!datalist_data.get(position - 1).getPicname().equals("null")) {
					holder2.image_pic.setVisibility(View.VISIBLE);
					imageLoader.displayImage(datalist_data.get(position - 1).getPicname(),
							holder2.image_pic, Myapplication.enlist, animateFirstListener);
				} else {
					holder2.image_pic.setVisibility(View.GONE);
				}
				// The avatar uses the circular display options, while the post picture uses
				// Myapplication.enlist.
				String url = datalist_data.get(position - 1).getIcon();
				imageLoader.displayImage(url, holder2.tx,
						Myapplication.options_circle, animateFirstListener);
			}
			return convertView;
		}

		class ViewHolder2 {
			ImageView tx;
			public TextView name;
			TextView txt_content_1;
			ImageView image_pic;
			public TextView time;
			LinearLayout layout_tu;
		}

		/**
		 * Each dot is its own inflated layout; the caller keeps the inner R.id.dot view so its
		 * background can be switched.
		 */
		public View createDotView() {
			View convertView = LayoutInflater.from(
					Woyuhuanjingfragment.this.getActivity())
					.inflate(R.layout.custdot, null);
			return convertView;
		}

		/**
		 * The holder also listens for page changes, moving the focused dot and the title with the
		 * pager.
		 */
		private class ViewHolder1 implements ViewPager.OnPageChangeListener {
			Cust_ViewPage gallery;
			TextView title;
			RelativeLayout rl;
			LinearLayout dotaLayout;

			List<View> dotViews;

			public ViewHolder1(List<View> dotViews) {
				this.dotViews = dotViews;
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// Example: going from page 0 to page 2 turns dot 0 normal, dot 2 focused and shows
				// the content of picture 2; an index out of range ends the update at that point
				// and oldPosition keeps its value.
				try {
					dotViews.get(oldPosition).setBackgroundResource(
							R.drawable.dot_normal);
					dotViews.get(position).setBackgroundResource(
							R.drawable.dot_focused);
					title.setText(piclist_data.get(position).getContent());
					oldPosition = position;
				} catch (Exception e) {
				}
			}
		}
	}
}
