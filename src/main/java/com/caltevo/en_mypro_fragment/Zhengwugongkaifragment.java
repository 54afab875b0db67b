/*
 * Shows five news channels as stacked lists, up to four items each, inside a pull-to-refresh
 * scroll view. Each channel has a "more" row that opens its full list, and tapping an item opens a
 * detail screen. initview builds adapters that wrap the five list fields directly, then fires five
 * independent requests. Each answer appends into its own list, while the shared counter holds back
 * every adapter refresh until all five have answered. A pull clears the lists and the counter,
 * then repeats the five requests with the same channel ids used by the "more" rows.
 */
package com.caltevo.en_mypro_fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evnovo.zutilbuaa.ZGLogUtil;
import com.caltevo.en_mypro.R;
import com.caltevo.en_mypro_activity.Detail;
import com.caltevo.en_mypro_activity.ZwfwlistActivity;
import com.caltevo.en_mypro_bean.zwfwbean;
import com.caltevo.en_mypro_util.Myapplication;
import com.caltevo.en_mypro_util.Myscrolistview;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Zhengwugongkaifragment extends Fragment implements View.OnClickListener{

	
	String  style_value;
	LinearLayout more1,more2,more3,more4,more5;
	Myscrolistview mylist1,mylist2,mylist3,mylist4,mylist5;
	MyAdapter myadapter1,myadapter2,myadapter3,myadapter4,myadapter5;
	/**
	 * Each list is handed to its adapter by reference, so items that initdata appends become the
	 * adapter's rows without any copy or hand-over.
	 */
	List<zwfwbean>list1=new ArrayList<>();
	List<zwfwbean>list2=new ArrayList<>();
	List<zwfwbean>list3=new ArrayList<>();
	List<zwfwbean>list4=new ArrayList<>();
	List<zwfwbean>list5=new ArrayList<>();
	List<String>fl=new ArrayList<>();
	
	PullToRefreshScrollView myscrollview;
	
	/**
	 * Counts channels that have answered in the current round. The adapters show the answers
	 * only when it reaches 5, and it must be reset before each new round.
	 */
	int count=0;
	ProgressBar progressbar;
	int oldPosition=0;
	private int lastItem;
	int page = 1;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initview();
		setListener();
	}
	
	private void setListener() {
		myscrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// The reset must come before the new requests. Otherwise the counter would run
				// from 6 to 10, never equal 5, and neither the lists nor the refresh indicator
				// would update.
				count=0;
				// Clearing and notifying first empties the rows on screen, and it makes the new
				// answers append to empty lists instead of after the old items.
				list1.clear();
				list2.clear();
				list3.clear();
				list4.clear();
				list5.clear();
				myadapter1.notifyDataSetChanged();
				myadapter2.notifyDataSetChanged();
				myadapter3.notifyDataSetChanged();
				myadapter4.notifyDataSetChanged();
				myadapter5.notifyDataSetChanged();
				initdata("4304",list1,myadapter1);
				initdata("1",list2,myadapter2);
				initdata("4309",list3,myadapter3);
				initdata("4310",list4,myadapter4);
				initdata("4155",list5,myadapter5);
			}
		});
		
		
		mylist1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				
				// position indexes list1 directly, matching the rows that myadapter1 built from
				// that same list.
				Intent intent = new Intent(getActivity(),Detail.class);
				String id=list1.get(position).getDOCID();
				intent.putExtra("detailid", id);
				intent.putExtra("channelid", list1.get(position).getDOCCHANNEL());
				startActivity(intent);
			}
		});
		
		mylist2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				
				Intent intent = new Intent(getActivity(),Detail.class);
				String id=list2.get(position).getDOCID();
				intent.putExtra("detailid", id);
				intent.putExtra("channelid", list2.get(position).getDOCCHANNEL());
				startActivity(intent);
			}
		});
		
		mylist3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				
				Intent intent = new Intent(getActivity(),Detail.class);
				String id=list3.get(position).getDOCID();
				intent.putExtra("detailid", id);
				intent.putExtra("channelid", list3.get(position).getDOCCHANNEL());
				startActivity(intent);
			}
		});
		mylist4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				
				Intent intent = new Intent(getActivity(),Detail.class);
				String id=list4.get(position).getDOCID();
				intent.putExtra("detailid", id);
				intent.putExtra("channelid", list4.get(position).getDOCCHANNEL());
				startActivity(intent);
			}
		});
		mylist5.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				
				Intent intent = new Intent(getActivity(),Detail.class);
				String id=list5.get(position).getDOCID();
				intent.putExtra("detailid", id);
				intent.putExtra("channelid", list5.get(position).getDOCCHANNEL());
				startActivity(intent);
			}
		});
		
		
		
		// The "more" rows are handled in onClick, which passes each section's channel id.
		more1.setOnClickListener(this);
		more2.setOnClickListener(this);
		more3.setOnClickListener(this);
		more4.setOnClickListener(this);
		more5.setOnClickListener(this);
	}
	private void initview() {
		
		myscrollview=(PullToRefreshScrollView) getView().findViewById(R.id.myscrollview);
		more1=(LinearLayout)getView().findViewById(R.id.more1);
		more2=(LinearLayout)getView().findViewById(R.id.more2);
		more3=(LinearLayout)getView().findViewById(R.id.more3);
		more4=(LinearLayout)getView().findViewById(R.id.more4);
		more5=(LinearLayout)getView().findViewById(R.id.more5);
		
		mylist1=(Myscrolistview) getView().findViewById(R.id.list1);
		mylist2=(Myscrolistview) getView().findViewById(R.id.list2);
		mylist3=(Myscrolistview) getView().findViewById(R.id.list3);
		mylist4=(Myscrolistview) getView().findViewById(R.id.list4);
		mylist5=(Myscrolistview) getView().findViewById(R.id.list5);
		
		// The adapters must exist before initdata runs, because each request's callback notifies
		// all five of them.
		myadapter1 = new MyAdapter(list1);
		myadapter2 = new MyAdapter(list2);
		myadapter3 = new MyAdapter(list3);
		myadapter4 = new MyAdapter(list4);
		myadapter5 = new MyAdapter(list5);
		
		mylist1.setAdapter(myadapter1);
		mylist2.setAdapter(myadapter2);
		mylist3.setAdapter(myadapter3);
		mylist4.setAdapter(myadapter4);
		mylist5.setAdapter(myadapter5);
		
		
		// This first load relies on count starting at 0 from its field initializer.
		initdata("4304",list1,myadapter1);
		initdata("1",list2,myadapter2);
		initdata("4309",list3,myadapter3);
		initdata("4310",list4,myadapter4);
		initdata("4155",list5,myadapter5);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view=inflater.inflate(R.layout.zhengwugongkai, null);
		return view;
	}
	
	
	
	
	private void initdata(String chanlid,final List<zwfwbean> list,final MyAdapter adapter) {
	
		// Only the first page is requested. For chanlid "4304" the URL ends in
		// chanlId=4304&currentPage=1.
		String url="http://203.0.113.10:8081/hbbapp/paper/newsList.do?chanlId="+chanlid+"&currentPage=1";
		
		Myapplication.asyncHttpClient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
			String res=new String(responseBody);
			ZGLogUtil.d(res);
			if(!res.equals("")){
				try {
					JSONObject jsonObject=new JSONObject(res);
					int status=jsonObject.getInt("status");
					if(status==0){
						// Each entry must carry COMMENTCOUNT, DOCID, DOCTITLE, DOCTYPE and
						// DOCCHANNEL. A missing key throws JSONException, which keeps the items
						// already added for this channel.
						JSONArray array=jsonObject.getJSONArray("list");
						// Takes the first four items, or all of a shorter list.
						for(int i=0;i<4&&i<array.length();i++){
							zwfwbean news=new zwfwbean();
							JSONObject jo=array.getJSONObject(i);
							
							
							news.setCOMMENTCOUNT(jo.getString("COMMENTCOUNT"));
							news.setDOCID(jo.getString("DOCID"));
							news.setDOCTITLE(jo.getString("DOCTITLE"));
							news.setDOCTYPE(jo.getString("DOCTYPE"));
							news.setDOCCHANNEL(jo.getString("DOCCHANNEL"));
							
							// Items are appended, not replaced, so each round starts from an empty
							// list only because the pull handler clears it first.
							list.add(news);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// update all lists once all five channels have answered
			count++;
			// Checked with ==, so the lists refresh exactly once per round. A channel that fails
			// or returns a non-zero status counts too, so the others still show.
			if(count==5){
				// All five adapters are notified here, not just this channel's, so a fast
				// channel's items stay hidden until the slowest channel has answered.
				myadapter1.notifyDataSetChanged();
				myadapter2.notifyDataSetChanged();
				myadapter3.notifyDataSetChanged();
				myadapter4.notifyDataSetChanged();
				myadapter5.notifyDataSetChanged();
				myscrollview.onRefreshComplete();
			}
			}

			// Reuses onSuccess with an empty body, which decodes to an empty string, so parsing is
			// skipped and only the counter advances.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A failed channel counts as answered, with nothing added.
				onSuccess(statusCode, headers, new byte[0]);
			}
		});
	}
	
	
	
	/**
	 * Renders each item of the wrapped list as a row with a title and a comment count. It reads
	 * the list live, so getCount follows whatever initdata has appended by the time of the last
	 * notify.
	 */
	private class MyAdapter extends BaseAdapter {

		List<zwfwbean> list;

		public MyAdapter (List<zwfwbean> list) {
			this.list=list;
		}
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
			ViewHolder2 holder2=null;

			// A row is inflated only when no recycled view is supplied. A recycled row carries its
			// ViewHolder2 in its tag, which skips the findViewById lookups.
			if(convertView==null){
				holder2=new ViewHolder2();
				convertView=LayoutInflater.from(getActivity()).inflate(R.layout.zhengwugongkai_item, null);
				
				holder2.title=(TextView) convertView.findViewById(R.id.title);
				holder2.count=(TextView) convertView.findViewById(R.id.count);
				
				convertView.setTag(holder2);
			}
			else{
				holder2=(ViewHolder2) convertView.getTag();
			}
			// Both fields are set on every call, so a recycled row never keeps text from its
			// previous item.
			holder2.title.setText(list.get(position).getDOCTITLE());
			holder2.count.setText(list.get(position).getCOMMENTCOUNT());
			return convertView;
		}
		class ViewHolder2{
			
			public TextView title,count;
		}
	}
	

	

	@Override
	public void onClick(View view) {
		// Each "more" row opens the full list for the channel whose first four items sit above it,
		// passing that channel's id as the "cid" extra.
		switch (view.getId()) {
		case R.id.more1:
			startActivity(new Intent(getActivity(), ZwfwlistActivity.class).putExtra("cid", "4304"));
			break;

		case R.id.more2:
			startActivity(new Intent(getActivity(), ZwfwlistActivity.class).putExtra("cid", "1"));
			break;

		case R.id.more3:
			startActivity(new Intent(getActivity(), ZwfwlistActivity.class).putExtra("cid", "4309"));
			break;
			
		case R.id.more4:
			startActivity(new Intent(getActivity(), ZwfwlistActivity.class).putExtra("cid", "4310"));
			break;
		case R.id.more5:
			startActivity(new Intent(getActivity(), ZwfwlistActivity.class).putExtra("cid", "4155"));
			break;
		default:
			break;
		}
	}

	
}
