/*
 * Pager adapter for a picture carousel whose pages are built up front. It creates one image view
 * per Pic_bean, loaded with the enhead display options, and each view opens Wyhjdetail with the
 * item's id and a type of "1" when tapped. Pages are attached and detached by position from that
 * fixed list, so the page count is the bean count at construction time.
 */
package com.caltevo.en_mypro_adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.caltevo.en_mypro_activity.Wyhjdetail;
import com.caltevo.en_mypro_bean.Pic_bean;
import com.caltevo.en_mypro_util.Myapplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class mPageAdapter extends PagerAdapter {
	private Bitmap[] bitmaps;
	private Context mContext;
	ImageLoader imageLoader = ImageLoader.getInstance();

	public mPageAdapter(Context context, Bitmap[] bitmaps, int type,
			final ArrayList<Pic_bean> datalist) {
		this.bitmaps = bitmaps;
		mContext = context;
		type_i = type;
		for (int i = 0; i < datalist.size(); i++) {
			ImageView img = new ImageView(mContext);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			imageLoader.displayImage(datalist.get(i).getPicname(), img,
					Myapplication.enhead);
			// The loop index is copied into a final local so that each click listener keeps its
			// own position.
			final int position = i;
			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mContext.startActivity((new Intent(mContext,
							Wyhjdetail.class)).addFlags(
							Intent.FLAG_ACTIVITY_CLEAR_TOP)
							.putExtra("id", datalist.get(position).getId())
							.putExtra("type", "1"));
				}
			});
			// views is already initialised here, since field initializers run before the
			// constructor body; each add appends at the end.
			views.add(i, img);
		}
	}

	ArrayList<View> views = new ArrayList<View>();
	int type_i = 0;

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return (view == obj);
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}

	/**
	 * Attaching the stored view and returning it as the key pairs with the identity check in
	 * isViewFromObject.
	 */
	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views.get(position));
		return views.get(position);
	}

}
