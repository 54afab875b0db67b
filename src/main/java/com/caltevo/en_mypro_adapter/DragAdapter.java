/*
 * Backs a draggable grid of columns: each cell shows the image resource stored under item_image
 * and the display name looked up in Myapplication.lammumap by item_text. During a drag,
 * setHideItem blanks the cell at the dragged position. reorderItems moves the entry within the
 * caller's list, redraws, stores the new order in the lanmu preferences and sets
 * Myapplication.ischange.
 */
package com.caltevo.en_mypro_adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltevo.en_mypro.R;
import com.caltevo.en_mypro_activity.DragLanmuActivity;
import com.caltevo.en_mypro_util.Myapplication;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * 栏目排序的格子：每项是栏目图片和标题，拖动换位后保存新顺序并通知首页重建栏目
 */
public class DragAdapter extends BaseAdapter implements DragGridBaseAdapter {
	private Context context;
	/**
	 * The caller's list itself, not a copy, so reordering changes the caller's data too.
	 */
	private List<HashMap<String, Object>> list;
	/**
	 * Position whose cell is drawn invisible; -1 hides no cell.
	 */
	private int mHidePosition = -1;

	public DragAdapter(Context context, List<HashMap<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.zhibofangtan_item, null);
		}
		HashMap<String, Object> item = list.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		TextView tv = (TextView) convertView.findViewById(R.id.tv);
		// item_image must hold an Integer resource id, or the cast throws.
		image.setImageResource((Integer) item.get("item_image"));
		tv.setText(Myapplication.lammumap.get(String.valueOf(item.get("item_text"))));
		// Set on every bind, because a recycled view may arrive still invisible from an earlier
		// drag.
		convertView.setVisibility(position == mHidePosition ? View.INVISIBLE : View.VISIBLE);
		return convertView;
	}

	@Override
	public void reorderItems(int oldPosition, int newPosition) {
		// Remove, then insert: with [A, B, C], reorderItems(0, 2) removes A to give [B, C] and
		// then inserts it at 2 to give [B, C, A].
		HashMap<String, Object> item = list.remove(oldPosition);
		list.add(newPosition, item);
		notifyDataSetChanged();
		// 保存新顺序，首页onResume时按它重建栏目
		try {
			// commit() writes synchronously. If serialization throws IOException nothing is saved,
			// but ischange is still set below.
			context.getSharedPreferences("lanmu", Context.MODE_PRIVATE).edit()
					.putString("newlist", DragLanmuActivity.WeatherList2String(list)).commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Myapplication.ischange = true;
	}

	@Override
	public void setHideItem(int hidePosition) {
		// Pass -1 to show every cell again.
		mHidePosition = hidePosition;
		notifyDataSetChanged();
	}
}
