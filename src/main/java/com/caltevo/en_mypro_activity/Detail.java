/*
 * Shows one article in a WebView and lets the user share it, mark it as a favourite and post
 * comments, all through GET requests to one server. setView must run before initView, because it
 * reads the intent extras that initView uses to pick the page URL. initView then fires two
 * independent requests, one for the favourite flag and comment count and one for the share title.
 * The async callbacks write those values into fields that the click handlers read, so clicks made
 * before the responses arrive see the initial empty values. Each request reads the user's openId
 * from the serinfo preferences at the moment it is built.
 */
package com.caltevo.en_mypro_activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnovo.zutilbuaa.ZGLogUtil;
import com.evnovo.zutilbuaa.ZGToastUtil;
import com.caltevo.en_mypro.R;
import com.caltevo.en_mypro_util.Myapplication;
import com.caltevo.en_mypro_util.ShareVar;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Detail extends ParentActivity implements View.OnClickListener {

	private Button btn_fenxiang;
	private Button btn_shoucang;
	private Button btn_pinglun;
	private EditText edit;
	private TextView txt_pl;
	/**
	 * Article id from the detailid extra; sent as docId in most requests, and when it equals nisba
	 * it selects the leader description page instead of an article.
	 */
	private String detailid;
	/**
	 * Channel id from the channelid extra; used in the page URL, the comment list intent and the
	 * comment post.
	 */
	private String cid = "";
	private ImageView back;
	private WebView webview;
	private WebSettings webSettings;
	private RelativeLayout bottom;
	/**
	 * Share title; stays empty until gettitle succeeds, so sharing before then passes an empty
	 * title.
	 */
	private String title = "";
	// "0" 表示已收藏, "1" 表示未收藏
	private String isisFavourite = "";
	/**
	 * Value 1 hides the bottom action bar; the default of 0 keeps it.
	 */
	private int tag;
	private TextView comcount;
	/**
	 * Parsed from the detail response and raised locally after each successful comment; the badge
	 * shows it only once it is above zero.
	 */
	private int commentCount;
	/**
	 * Set from the nianbao extra; true loads the annual report page whatever detailid holds.
	 */
	private boolean nianbao;
	/**
	 * Page URL chosen in initView; also the link passed to the share call.
	 */
	private String url;

	@Override
	public void setView() {
		// The extras are read here, so initView must come after this to find detailid, cid, tag
		// and nianbao set.
		setContentView(R.layout.newsdetail);
		detailid = getIntent().getStringExtra("detailid");
		cid = getIntent().getStringExtra("channelid");
		tag = getIntent().getIntExtra("tag", 0);
		nianbao = getIntent().getBooleanExtra("nianbao", false);
	}

	@Override
	public void initView() {
		back = (ImageView) findViewById(R.id.topback);
		back.setVisibility(View.VISIBLE);
		back.setImageResource(R.drawable.left);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webview = (WebView) findViewById(R.id.webview);
		webSettings = webview.getSettings();
		// JavaScript, zoom, wide viewport and overview mode let the server page scale to the
		// screen width, and SINGLE_COLUMN fits the text to one column.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);
		btn_fenxiang = (Button) findViewById(R.id.btn_fenxiang);
		btn_shoucang = (Button) findViewById(R.id.btn_shoucang);
		btn_pinglun = (Button) findViewById(R.id.btn_pinglun);
		txt_pl = (TextView) findViewById(R.id.txt_pl);
		bottom = (RelativeLayout) findViewById(R.id.bottom);
		comcount = (TextView) findViewById(R.id.comcount);
		TextView toptitle = (TextView) findViewById(R.id.toptitle);
		toptitle.setText("详情");

		if (tag == 1) {
			bottom.setVisibility(View.GONE);
		}
		// Three page kinds: the annual report when nianbao is true, a fixed leader description
		// when detailid is nisba, and otherwise a news article. When nianbao is false, detailid
		// must be non-null, because equals is called on it.
		if (nianbao) {
			url = "http://203.0.113.10:8081"
					+ "/hbbapp/paper/showyearReportDetail.do?chanlId=" + cid
					+ "&docId=" + detailid;
		} else if (detailid.equals("nisba")) {
			url = "http://203.0.113.10:8081"
					+ "/hbbapp/paper/xxgk/SBLeaderDesc.do?channelId=" + cid;
		} else {
			url = "http://203.0.113.10:8081"
					+ "/hbbapp/paper/showNews.do?chanlId=" + cid + "&docId="
					+ detailid;
		}

		// The page load and the two data requests run concurrently; neither request waits for the
		// page.
		webview.loadUrl(url);
		initdata();
		gettitle();
	}
	
	/**
	 * Fetches the article title by docId for sharing. Only status 0 updates title; a failed
	 * request, empty body or bad JSON leaves it as it was.
	 */
	private void gettitle() {
		String url = "http://203.0.113.10:8081"
				+ "/hbbapp/paper/getDocTitleByDocId.do?docId=" + detailid;
		Myapplication.asyncHttpClient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String res = new String(responseBody);
				ZGLogUtil.d(res);
				if (!res.equals("")) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(res);

						// status为0是成功 1为失败
						int status = jsonObject.getInt("status");
						if (status == 0) {
							title = jsonObject.getString("doctitle");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

			}

		});

	}

	/**
	 * Loads the per-user favourite flag and comment count for the article. On status 0 the collect
	 * button uses the collection background for flag 0 and xx for anything else. The count badge
	 * is made visible only when the count is positive, so a count of 0 leaves it in its layout
	 * state.
	 */
	private void initdata() {
		String openid = getSharedPreferences("serinfo", MODE_PRIVATE).getString("openId",
				"");
		String url = "http://203.0.113.10:8081"
				+ "/hbbapp/paper/detailInfo.do?&openId=" + openid + "&docId="
				+ detailid;
		Myapplication.asyncHttpClient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String res = new String(responseBody);
				ZGLogUtil.d(res);
				if (!res.equals("")) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(res);

						// status为0是成功 1为失败
						int status = jsonObject.getInt("status");
						if (status == 0) {
							JSONObject jo = jsonObject.getJSONObject("object");
							isisFavourite = jo.getString("isFavourite");
							String com = jo.getString("commentCount");
							// Integer.valueOf on the string field; for example "3" gives 3, which
							// shows the badge with 3.
							commentCount = Integer.valueOf(com);
							if (isisFavourite.equals("0")) {
								btn_shoucang.setBackgroundResource(R.drawable.collection);
							} else {
								btn_shoucang.setBackgroundResource(R.drawable.xx);
							}

							if (commentCount > 0) {
								comcount.setVisibility(View.VISIBLE);
								comcount.setText(String.valueOf(commentCount));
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
				ZGToastUtil.showShortToast(Detail.this, "网络连接错误");
			}

		});

	}

	@Override
	public void setListener() {
		btn_fenxiang.setOnClickListener(this);
		btn_pinglun.setOnClickListener(this);
		btn_shoucang.setOnClickListener(this);
		txt_pl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_fenxiang:

			// Shares with whatever title and url hold at click time.
			ShareVar.fenxiang(Detail.this, title, url, "");
			break;
		case R.id.btn_shoucang:
			// Toggling the favourite needs a logged-in user. The flag then picks the request: 1
			// adds, 0 deletes, and any other value, such as the initial empty string, does
			// nothing.
			if (Myapplication.currentUser == null) {
				ZGToastUtil.showShortToast(Detail.this, "请先登录");
			} else {
				if (isisFavourite.equals("1")) {
					addshoucang();
				} else if (isisFavourite.equals("0")) {
					deleteshoucang();
				}
			}

			break;
		case R.id.btn_pinglun:
			// Opens the comment list for this article with type 0; unlike posting, this has no
			// login check.
			Intent intent = new Intent(Detail.this, PinlunActivity.class);
			intent.putExtra("id", detailid);
			intent.putExtra("channelid", cid);
			intent.putExtra("type", "0");
			startActivity(intent);

			break;
		case R.id.txt_pl:
			if (Myapplication.currentUser == null) {
				ZGToastUtil.showShortToast(Detail.this, "请先登录");
			} else {
				// Posting a comment opens a dialog in which btn1 cancels and btn2 checks the text
				// and sends it.
				final Dialog dialog = new Dialog(this, R.style.MyDialog);
				dialog.setContentView(R.layout.pldialog);
				edit = (EditText) dialog.findViewById(R.id.edit);
				Button btn1 = (Button) dialog.findViewById(R.id.btn1);
				btn1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
				Button btn2 = (Button) dialog.findViewById(R.id.btn2);
				btn2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						try {
							// Empty text shows a toast and returns before the dismiss call, so the
							// dialog stays open for the user to type.
							if (edit.getText().toString().equals("")) {
								ZGToastUtil.showShortToast(Detail.this, "评论不能为空");
								return;
							}
							// pinlun reads the edit text synchronously while it builds its URL,
							// before the dismiss below.
							pinlun();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						dialog.dismiss();
					}
				});
				dialog.show();
			}

			break;

		}

	}

	/**
	 * On status 0, marks the article as a favourite locally (flag 0, collection background) so the
	 * next click takes the delete path. On status 1 it shows the server's msg, and an empty body
	 * shows the failure toast.
	 */
	private void addshoucang() {
		String openid = getSharedPreferences("serinfo", MODE_PRIVATE).getString("openId",
				"");
		String url = "http://203.0.113.10:8081"
				+ "/hbbapp/paper/addCollect.do?openId=" + openid + "&docId="
				+ detailid;
		Myapplication.asyncHttpClient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String res = new String(responseBody);
				ZGLogUtil.d(res);
				if (res.equals("")) {
					ZGToastUtil.showShortToast(Detail.this, "收藏失败");
				} else {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(res);

						// status为0是成功 1为失败
						int status = jsonObject.getInt("status");
						if (status == 0) {
							
							ZGToastUtil.showShortToast(Detail.this, "已收藏");
							btn_shoucang
							.setBackgroundResource(R.drawable.collection);
							isisFavourite = "0";
						}

						if (status == 1) {

							ZGToastUtil.showShortToast(Detail.this,
									jsonObject.getString("msg"));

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
				ZGToastUtil.showShortToast(Detail.this, "网络连接错误");
			}

		});

	}

	/**
	 * Mirrors addshoucang, but the article id goes in the id parameter rather than docId. Status 0
	 * sets the flag to 1 with the xx background, so the next click adds again.
	 */
	private void deleteshoucang() {
		String openid = getSharedPreferences("serinfo", MODE_PRIVATE).getString("openId",
				"");
		String url = "http://203.0.113.10:8081"
				+ "/hbbapp/paper/deleteCollect.do?id=" + detailid + "&openId="
				+ openid;
		Myapplication.asyncHttpClient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String res = new String(responseBody);
				ZGLogUtil.d(res);
				if (res.equals("")) {
					ZGToastUtil.showShortToast(Detail.this, "删除收藏失败");
				} else {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(res);

						// status为0是成功 1为失败
						int status = jsonObject.getInt("status");
						if (status == 0) {
							
							ZGToastUtil.showShortToast(Detail.this, "已取消收藏");
							btn_shoucang.setBackgroundResource(R.drawable.xx);
							isisFavourite = "1";
						}

						if (status == 1) {

							ZGToastUtil.showShortToast(Detail.this,
									jsonObject.getString("msg"));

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
				ZGToastUtil.showShortToast(Detail.this, "网络连接错误");
			}

		});

	}

	/**
	 * Sends the comment text as a query parameter URL-encoded twice with UTF-8: for example "a b"
	 * becomes "a+b" and then "a%2Bb", so one decoding step yields "a+b". The type is fixed at 0,
	 * as in the comment list intent.
	 */
	private void pinlun() throws UnsupportedEncodingException {
		String openid = getSharedPreferences("serinfo", MODE_PRIVATE).getString("openId",
				"");
		String url = "http://203.0.113.10:8081"
				+ "/hbbapp/paper/insertComment.do?commentContent="
				+ URLEncoder.encode(URLEncoder.encode(edit.getText().toString(), "utf-8"), "utf-8") + "&docId="
				+ detailid + "&type=0&openId=" + openid + "&channelId="
				+ cid;
		Myapplication.asyncHttpClient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String res = new String(responseBody);
				ZGLogUtil.d(res);
				if (res.equals("")) {
					ZGToastUtil.showShortToast(Detail.this, "评论失败");
				} else {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(res);

						// status为0是成功 1为失败
						int status = jsonObject.getInt("status");
						if (status == 0) {
							
							ZGToastUtil.showShortToast(Detail.this, "评论成功");
							// Success only raises the local count and shows the badge; the count
							// is not fetched again.
							commentCount = commentCount + 1;
							comcount.setVisibility(View.VISIBLE);
							comcount.setText(String.valueOf(commentCount));
						}

						if (status == 1) {

							ZGToastUtil.showShortToast(Detail.this,
									jsonObject.getString("msg"));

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
				ZGToastUtil.showShortToast(Detail.this, "网络连接错误");
			}

		});

	}

}
