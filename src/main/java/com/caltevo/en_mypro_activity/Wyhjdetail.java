/*
 * Shows one news item in a WebView and a badge with its comment count, both keyed by the id and
 * type taken from the Intent. setView reads those extras. initView uses them for the page URL,
 * initdata for the count request, pinlun for posting, and the btn_pinglun Intent to open
 * PinlunActivity. commentCount is shared state: initdata sets it from the server, and each
 * successful post in pinlun adds one and redraws comcount. Tapping txt_pl opens a dialog for
 * writing a comment.
 */
package com.caltevo.en_mypro_activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnovo.zutilbuaa.ZGLogUtil;
import com.evnovo.zutilbuaa.ZGToastUtil;
import com.caltevo.en_mypro.R;
import com.caltevo.en_mypro_util.Myapplication;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Wyhjdetail extends ParentActivity implements OnClickListener{
	private ImageView back;
	private WebView webview;
	private String detailid;
	private WebSettings webSettings;
	private TextView txt_pl;
	private int commentCount;
	private TextView comcount;
	private Button btn_shoucang;
	private Button btn_fenxiang;
	private Button btn_pinglun;
	private String type;
	@Override
	public void setView() {
this.setContentView(R.layout.wyhjdetail);
// If the starter omits either extra, the field is null and is concatenated as the text "null" into
// every URL below.
detailid=getIntent().getStringExtra("id");
type=getIntent().getStringExtra("type");
	}

	@Override
	public void initView() {
		back=(ImageView) findViewById(R.id.topback);
		back.setVisibility(View.VISIBLE);
		back.setImageResource(R.drawable.left);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		webview=(WebView) findViewById(R.id.webview);
		webSettings=webview.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		// Wide viewport with overview mode lays the page out at its own width and fits it to the
		// screen, while the zoom settings let the user enlarge it.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		
		comcount=(TextView) findViewById(R.id.comcount);
		btn_pinglun=(Button) findViewById(R.id.btn_pinglun);
		txt_pl=(TextView) findViewById(R.id.txt_pl);
		
		TextView title=(TextView) findViewById(R.id.toptitle);
		title.setText("详情");
		String url="http://203.0.113.10:8081/hbbapp/paper/showHuanJingNewsDetail.do?docId="+detailid+"&type="+type;
		
		webview.loadUrl(url);
		// The count request runs separately from the page load, so the badge can fill in before or
		// after the page renders.
		initdata();
	}
	private void initdata() {
		SharedPreferences pref=getSharedPreferences("serinfo", MODE_PRIVATE);
		// A missing openId is sent as an empty value rather than skipping the request.
		String openid=pref.getString("openId", "");
		String url="http://203.0.113.10:8081/hbbapp/paper/detailInfo.do?"+
				"&openId="+openid+"&docId="+detailid  ;
		Myapplication.asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String res=new String(arg2);
				ZGLogUtil.d(res);
				// An empty body is dropped silently, with no toast and no change to the badge.
				if (!res.equals("")) {
					
				
				try {
					JSONObject jsonObject=new JSONObject(res);
					int status=jsonObject.getInt("status");
					// Status 0 carries the item under object, status 1 an error text under msg;
					// any other status changes nothing on screen.
					if (status==0) {
						JSONObject jo=jsonObject.getJSONObject("object");
						String com=jo.getString("commentCount");
						
						// The count arrives as a string, e.g. "3" gives 3 and shows the badge,
						// while "0" leaves the badge as it was.
						commentCount=Integer.valueOf(com);
						if (commentCount>0) {
							comcount.setVisibility(View.VISIBLE);
							comcount.setText(String.valueOf(commentCount));
						}
						
					}
					
					if (status==1) {
						ZGToastUtil.showShortToast(Wyhjdetail.this, jsonObject.getString("msg"));
						ZGLogUtil.d(res);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				ZGToastUtil.showShortToast(Wyhjdetail.this, "网络连接错误");
				
			}
		});
	}

	@Override
	public void setListener() {
		// Both views are found in initView, so that must have run before these listeners are
		// attached.
		btn_pinglun.setOnClickListener(this);
		txt_pl.setOnClickListener(this);
		
	}
	/**
	 * Shared between the dialog and pinlun; each opening of the dialog replaces it with that
	 * dialog's own field.
	 */
	EditText edit;
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.txt_pl:
			
			// A fresh dialog is built on every tap, so earlier text is not kept.
			final Dialog dialog=new Dialog(this, R.style.MyDialog);
			dialog.setContentView(R.layout.pldialog);
			edit=(EditText)dialog.findViewById(R.id.edit);
			Button btn1=(Button) dialog.findViewById(R.id.btn1);
			btn1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			Button btn2=(Button) dialog.findViewById(R.id.btn2);
			btn2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					try {
					
						// Only a completely empty text is refused, and the return keeps the dialog
						// open; text made only of spaces is still sent.
						if (edit.getText().toString().equals("")) {
							ZGToastUtil.showShortToast(Wyhjdetail.this, "评论不能为空");
							return;
						}else {
							pinlun();
						}
						
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// pinlun only starts the request, so the dialog closes at once and the reply's
					// toast appears later.
					dialog.dismiss();
				}
					
				
			});
			
			dialog.show();
			break;
		case R.id.btn_pinglun:
			// The comment list receives the same id and type that built this page.
			Intent intent=new Intent(Wyhjdetail.this, PinlunActivity.class);
			intent.putExtra("id", detailid);
			intent.putExtra("type", type);
			startActivity(intent);
			
			break;

		default:
			break;
		}
		
	}
	/**
	 * Sends the comment by GET and, on status 0, adds one to commentCount locally instead of
	 * fetching the count again. UTF-8 is a charset every Java runtime must support, so the
	 * declared exception is not expected in practice.
	 */
	private void pinlun() throws UnsupportedEncodingException {
		SharedPreferences pref=getSharedPreferences("serinfo", MODE_PRIVATE);
		String openid=pref.getString("openId", "");
		String content=edit.getText().toString();
		//评论内容经两次URL编码后提交
		content=URLEncoder.encode(URLEncoder.encode(content, "utf-8"), "utf-8");
		
		String url="http://203.0.113.10:8081/hbbapp/paper/insertComment.do?"
				+"commentContent="+content+"&docId="+detailid+"&type="+type+
				"&openId="+openid;
		Myapplication.asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String res=new String(arg2);
				ZGLogUtil.d(res);
				// Unlike initdata, an empty reply here is reported to the user as a failed
				// comment.
				if (res.equals("")) {
					ZGToastUtil.showShortToast(Wyhjdetail.this, "评论失败");
				}else {
				try {
					JSONObject jsonObject=new JSONObject(res);
					int status=jsonObject.getInt("status");
					if (status==0) {
						ZGToastUtil.showShortToast(Wyhjdetail.this, "评论成功");
						// The badge is made visible here too, since it may still be hidden when
						// the count was 0; e.g. 0 becomes 1.
						commentCount+=1;
						comcount.setVisibility(View.VISIBLE);
						comcount.setText(String.valueOf(commentCount));
					}
					
					if (status==1) {
						ZGToastUtil.showShortToast(Wyhjdetail.this, jsonObject.getString("msg"));
						ZGLogUtil.d(res);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				ZGToastUtil.showShortToast(Wyhjdetail.this, "网络连接错误");
				
			}
		});
		
	}

}
