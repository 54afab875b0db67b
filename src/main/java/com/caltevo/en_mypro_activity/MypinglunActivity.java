/*
 * Lists the current user's comments page by page in a pull-to-refresh list, opens the commented
 * item on tap and deletes a comment on long press. ParentActivity.onCreate runs setView, initView
 * and setListener in that order, so list and adapter exist before listeners attach, and initView
 * starts the first load. Every load goes through initdata, which appends rows to the shared list;
 * refresh and a successful delete empty it and reload page 1, while scrolling past a full last
 * page fetches the next.
 */
package com.caltevo.en_mypro_activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evnovo.zutilbuaa.ZGToastUtil;
import com.caltevo.en_mypro.R;
import com.caltevo.en_mypro_bean.Plofminebean;
import com.caltevo.en_mypro_util.Myapplication;
import com.caltevo.en_mypro_util.ShareVar;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MypinglunActivity extends ParentActivity {
    /**
     * Backing data for MyAdapter; rows are only appended by initdata and only emptied on refresh
     * or after a delete.
     */
    List<Plofminebean> list = new ArrayList<Plofminebean>();
    PullToRefreshListView mylist;
    MyAdapter myadapter;
    ImageView back;
    View footer;
    /**
     * True from the moment a next-page load is scheduled until initdata's response handler
     * finishes, so repeated onScroll calls at the bottom start only one load.
     */
    boolean isloading = false;
    private int lastItem;
    ProgressBar progressbar;
    /**
     * Page last requested from the server, starting at 1; incremented just before a next-page load
     * and decremented again when that load fails.
     */
    int page=1;

    @Override
    public void setView() {
        setContentView(R.layout.zgongbao);
    }

    @Override
    public void initView() {
        TextView title=(TextView)findViewById(R.id.toptitle);
        title.setText("我的评论");

        back=(ImageView)findViewById(R.id.topback);
        back.setVisibility(View.VISIBLE);
        back.setImageResource(R.drawable.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Inflated once and reused: the same footer view is added when a next-page load starts and
        // removed when any load ends.
        footer = getLayoutInflater().inflate(R.layout.footerview, null);
        mylist = (PullToRefreshListView) findViewById(R.id.mylist);
        myadapter = new MyAdapter();
        mylist.setAdapter(myadapter);
        initdata(1);

    }

    @Override
    public void setListener() {
        mylist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing first keeps old rows from showing while page 1 loads and keeps the new
                // rows from being appended after them.
                list.clear();
                myadapter.notifyDataSetChanged();
                page=1;
                initdata(page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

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
                // Positions count the refresh header at 0, so data rows sit at 1 to list.size()
                // and the check below needs the position one beyond that. For example, with 20
                // rows loaded it fires at last position 21, and only if 20 is a multiple of
                // ShareVar.PerPageCount, so a list that is not a whole number of pages never
                // triggers another load.
                lastItem = view.getLastVisiblePosition();
                // reached the end of a full page: show the footer and load the next page shortly after
                if (lastItem == list.size() + 1 && list.size() % ShareVar.PerPageCount == 0
                        && list.size() > 0 && !isloading) {
                    // The footer is added as a non-selectable view, and isloading then blocks
                    // further triggers until initdata's handler removes it.
                    mylist.getRefreshableView().addFooterView(footer, null, false);
                    isloading = true;
                    // Created here on the main thread, so handleMessage, and with it page++ and
                    // initdata, runs on the main thread although the message is sent from the
                    // worker thread below after a 500 ms wait.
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
                    final Runnable runnable = new Runnable() {

                        @Override
                        public void run() {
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


        mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Type "0" opens Detail with the document and channel ids; every other type opens
            // Wyhjdetail with the document id and the type itself.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the pull-to-refresh header
                if(list.get(position-1).getType().equals("0")) {
                    Intent it = new Intent(MypinglunActivity.this, Detail.class);
                    it.putExtra("detailid", list.get(position - 1).getDoc_id());
                    it.putExtra("channelid", list.get(position - 1).getChannel_id());
                    startActivity(it);
                } else {
                    Intent it = new Intent(MypinglunActivity.this, Wyhjdetail.class);
                    it.putExtra("id", list.get(position - 1).getDoc_id());
                    it.putExtra("type", list.get(position - 1).getType());
                    startActivity(it);
                }
            }
        });

        mylist.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Built anew on each long press with the inherited context; returning true
                // consumes the long press so the normal item click does not also fire.
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.deleteitem);
                TextView del=(TextView)dialog.findViewById(R.id.del);
                del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delete(position -1);
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return true;
            }
        });

    }


    /**
     * Asks the server to delete the comment at list index pos, identified by its record id and the
     * current user's open id. Only a non-empty body with status 0 has an effect: a toast, then the
     * list is emptied and reloaded from page 1; other outcomes leave the list untouched.
     */
    private void delete(int pos){
        String url="http://203.0.113.10:8081/hbbapp/paper/deleteComment.do?openId="+Myapplication.currentUser.getOpenID()+"&recordId="+list.get(pos).getRecord_id();
        Myapplication.asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String res = new String(responseBody);
                if (!res.equals("")) {
                    try {
                        JSONObject result = new JSONObject(res);
                        int resultCode = result.getInt("status");
                        if (resultCode == 0) {
                            ZGToastUtil.showShortToast(context, "删除评论成功");
                            list.clear();
                            myadapter.notifyDataSetChanged();
                            page=1;
                            initdata(1);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * Requests one page of the user's comments, 20 per page, and appends the parsed rows to list;
     * existing rows are kept, so callers clear list first when reloading.
     */
    private void initdata(int pageIndex) {
        String url = "http://203.0.113.10:8081/hbbapp/paper/queryUserCommentByPage.do?openId="+Myapplication.currentUser.getOpenID()+"&currentPage="+(pageIndex)+"&pageSize="+(20);
        Myapplication.asyncHttpClient.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                page--; // give the page back: the next scroll to the end asks for it again
                if (mylist.getRefreshableView().getFooterViewsCount() > 0)
                    mylist.getRefreshableView().removeFooterView(footer);
                isloading = false;
                mylist.onRefreshComplete();
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String res=new String(arg2);
                if(!res.equals("")){
                    try {
                        JSONObject jsonObject=new JSONObject(res);

                        int status=jsonObject.getInt("status");
                        if(status==0){
                            // Each entry must carry every key read below; a missing key throws
                            // JSONException, the loop stops, rows added before it stay in list and
                            // the call ends through onFailure.
                            JSONArray array=jsonObject.getJSONArray("list");
                            for(int i=0;i<array.length();i++){

                                Plofminebean pbean=new Plofminebean();
                                JSONObject jo=array.getJSONObject(i);
                                pbean.setChannel_id(jo.getString("channel_id"));
                                pbean.setComment_content(jo.getString("comment_content"));
                                pbean.setComment_date(jo.getString("comment_date"));
                                pbean.setDoc_id(jo.getString("doc_id"));
                                pbean.setIcon(jo.getString("icon"));
                                pbean.setType(jo.getString("type"));
                                pbean.setUsername(jo.getString("username"));
                                pbean.setRecord_id(jo.getString("record_id"));
                                // Types "1" and "2" take their displayed title from doc_content,
                                // every other type from doc_title.
                                if(jo.getString("type").equals("1") || jo.getString("type").equals("2")){
                                    pbean.setDoc_title(jo.getString("doc_content"));
                                } else {
                                    pbean.setDoc_title(jo.getString("doc_title"));
                                }
                                list.add(pbean);
                            }
                            myadapter.notifyDataSetChanged();
                            if (mylist.getRefreshableView().getFooterViewsCount() > 0)
                                mylist.getRefreshableView().removeFooterView(footer);
                            isloading = false;
                            mylist.onRefreshComplete();
                            // Returning here skips the onFailure call below, which is reached only
                            // for an empty body, a status other than 0 or a JSON error.
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reuses the failure path with a null Throwable, so the page counter steps back
                // and the footer, flag and refresh animation are reset.
                onFailure(arg0, arg1, arg2, null);

            }
        });
    }
    /**
     * Adapts list to rows showing comment text, date and source title; getCount follows
     * list.size(), and the list view's own header is not counted here.
     */
    private class MyAdapter extends BaseAdapter {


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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder2 holder2;
            if (convertView == null) {
                holder2 = new ViewHolder2();
                convertView = LayoutInflater.from(MypinglunActivity.this).inflate(
                        R.layout.mypinglun_item, null);
                holder2.txt_content_1 = (TextView) convertView
                        .findViewById(R.id.title);
                holder2.time = (TextView) convertView.findViewById(R.id.time);
                holder2.yuanwen = (TextView) convertView.findViewById(R.id.yw);
                convertView.setTag(holder2);
            } else {
                holder2 = (ViewHolder2) convertView.getTag();
            }

            holder2.txt_content_1.setText(list.get(position).getComment_content());
            holder2.time.setText(list.get(position).getComment_date());
            // The title follows a fixed label; for types "1" and "2" it holds the document content
            // set in initdata.
            holder2.yuanwen.setText("原文："+list.get(position).getDoc_title());

            return convertView;
        }

        class ViewHolder2 {

            TextView txt_content_1,time,yuanwen;
        }
    }

}
