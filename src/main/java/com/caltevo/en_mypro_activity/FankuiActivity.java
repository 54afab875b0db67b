/*
 * Sends user feedback text to the server. initView reuses the addpinglun form, hides everything
 * except the content box and the submit button, and wires the back arrow. setListener rejects an
 * empty box and otherwise calls send(). send() builds a GET request carrying the stored openId and
 * the doubly encoded text, then reacts to the JSON status in the reply.
 */
package com.caltevo.en_mypro_activity;

import android.content.SharedPreferences;
import android.view.View;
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

/**
 * 意见反馈
 */
public class FankuiActivity extends ParentActivity {
	private ImageView back;
	private EditText content;
	private Button submit;

	@Override
	public void setView() {
		// Same layout as the online application form; initView hides the parts that feedback does
		// not use.
		setContentView(R.layout.addpinglun);
	}

	@Override
	public void initView() {
		((TextView) findViewById(R.id.toptitle)).setText("意见反馈");
		back = (ImageView) findViewById(R.id.topback);
		back.setVisibility(View.VISIBLE);
		back.setImageResource(R.drawable.left);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 反馈只有内容，不要标题和图片
		findViewById(R.id.title).setVisibility(View.GONE);
		findViewById(R.id.layout_1).setVisibility(View.GONE);
		findViewById(R.id.layout_2).setVisibility(View.GONE);
		findViewById(R.id.layout_3).setVisibility(View.GONE);
		findViewById(R.id.addli).setVisibility(View.GONE);
		content = (EditText) findViewById(R.id.content);
		submit = (Button) findViewById(R.id.submit);
	}

	@Override
	public void setListener() {
		// submit is assigned in initView, so this must run after it or the call throws
		// NullPointerException.
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an exactly empty string is rejected; text made only of spaces is still
				// sent.
				if (content.getText().toString().equals("")) {
					ZGToastUtil.showShortToast(FankuiActivity.this, "请输入内容");
				} else {
					try {
						send();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void send() throws UnsupportedEncodingException {
		SharedPreferences spf = getSharedPreferences("serinfo", MODE_PRIVATE);
		// Falls back to an empty string when no openId has been stored, and the request is still
		// sent with an empty openId value.
		String openid = spf.getString("openId", "");
		// The text is URL-encoded twice: the character 好 becomes %E5%A5%BD after the first pass
		// and %25E5%25A5%25BD after the second, since each % turns into %25.
		String url = "http://203.0.113.10:8081/hbbapp/paper/insertFeedback.do?openId=" + openid
				+ "&content=" + URLEncoder.encode(URLEncoder.encode(content.getText().toString(), "utf-8"), "utf-8");
		// The request is asynchronous. The handler was created on the UI thread, so its callbacks
		// come back there and can show toasts and call finish() directly.
		Myapplication.asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Decodes the reply bytes with the platform default charset.
				String res = new String(responseBody);
				ZGLogUtil.d(res);
				try {
					JSONObject jsonObject = new JSONObject(res);
					int status = jsonObject.getInt("status");
					// Status 0 means accepted, so the screen confirms and closes; status 1 shows
					// the server's msg; any other value does nothing at all.
					if (status == 0) {
						ZGToastUtil.showShortToast(FankuiActivity.this, "提交成功");
						finish();
					}
					if (status == 1) {
						ZGToastUtil.showShortToast(FankuiActivity.this, jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					// A reply that is not JSON, or has no integer status, ends here without any
					// message to the user.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Any network or HTTP error leaves the screen open with the typed text kept, so
				// the user can press submit again.
				ZGToastUtil.showShortToast(FankuiActivity.this, "网络连接错误");
			}
		});
	}
}
