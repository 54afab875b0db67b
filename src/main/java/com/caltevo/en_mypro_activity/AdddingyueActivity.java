/*
 * Shows a screen titled for adding subscriptions, with a back arrow that closes it and a
 * pull-to-refresh list. The list's adapter always reports four rows, each a freshly inflated or
 * recycled item layout with no data bound. The rows therefore look the same on every visit,
 * whatever the page or list fields hold.
 */
package com.caltevo.en_mypro_activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caltevo.en_mypro.R;

import java.util.List;

public class AdddingyueActivity extends ParentActivity {
	private Button toprightbutton;
	private ImageView back;
	MyAdapter myadapter1;
	List list1;
	int page = 0;
	PullToRefreshListView mylist;
	ProgressBar progressbar;
	private int  lastItem;
	@Override
	public void setView() {
		setContentView(R.layout.adddingyu);
	}

	@Override
	public void setListener() {

	}

	@Override
	public void initView() {
		TextView title = (TextView) findViewById(R.id.toptitle);
		title.setText("添加订阅");
		back = (ImageView) findViewById(R.id.topback);
		back.setVisibility(View.VISIBLE);
		back.setImageResource(R.drawable.left);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AdddingyueActivity.this.finish();
			}
		});

		mylist = (PullToRefreshListView) findViewById(R.id.dingyulist);
		myadapter1 = new MyAdapter();
		mylist.setAdapter(myadapter1);
	}

	class ViewHolder2 {
		public TextView time;
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The row count is a constant, and nothing in this class changes it or binds values to
			// the rows.
			return 4;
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
			ViewHolder2 holder2 = null;

			// A row is inflated only when the list has none to recycle; a recycled row already
			// carries its holder as its tag, so the cast below finds it.
			if (convertView == null) {
				holder2 = new ViewHolder2();
				convertView = LayoutInflater.from(AdddingyueActivity.this)
						.inflate(R.layout.adddingyue_item, null);
				convertView.setTag(holder2);
			} else {
				holder2 = (ViewHolder2) convertView.getTag();
			}
			return convertView;
		}

	}
}
