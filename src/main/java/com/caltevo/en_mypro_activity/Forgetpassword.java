/*
 * Asks the server to reset a forgotten password by email. initView turns the login layout into a
 * single email form by hiding the password field and the links and relabelling the login button.
 * setListener rejects an empty email and otherwise calls forget(). forget() sends the email in a
 * GET request and reads the JSON status in the reply.
 */
package com.caltevo.en_mypro_activity;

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
 * 忘记密码：填写注册邮箱，服务器把新密码发到该邮箱。
 */
public class Forgetpassword extends ParentActivity {
	private ImageView back;
	private EditText emailEdittext;
	private Button submit;

	@Override
	public void setView() {
		// Borrows the login layout instead of having its own; initView hides the parts that do not
		// apply here.
		setContentView(R.layout.login);
	}

	@Override
	public void initView() {
		back = (ImageView) findViewById(R.id.topback);
		back.setVisibility(View.VISIBLE);
		back.setImageResource(R.drawable.left);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Forgetpassword.this.finish();
			}
		});
		((TextView) findViewById(R.id.toptitle)).setText("忘记密码");
		// The account field of the login layout serves as the email box.
		emailEdittext = (EditText) findViewById(R.id.zhanghao);
		findViewById(R.id.password).setVisibility(View.GONE);
		findViewById(R.id.register).setVisibility(View.GONE);
		findViewById(R.id.forget).setVisibility(View.GONE);
		// The login button becomes the submit button, so its click handler is the one set in
		// setListener.
		submit = (Button) findViewById(R.id.login);
		submit.setText("找回密码");
	}

	@Override
	public void setListener() {
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an exactly empty string is rejected; the address format is not checked on
				// this side.
				if (emailEdittext.getText().toString().equals("")) {
					ZGToastUtil.showShortToast(Forgetpassword.this, "邮箱不能为空");
				} else {
					try {
						forget();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void forget() throws UnsupportedEncodingException {
		String url = "http://203.0.113.10:8081/hbbapp/paper/forgetPassword.do?email="
				+ URLEncoder.encode(emailEdittext.getText().toString(), "utf-8");
		// Runs asynchronously; the callbacks arrive on the UI thread that created the handler.
		Myapplication.asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				ZGToastUtil.showShortToast(Forgetpassword.this, "网络连接错误");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String res = new String(responseBody);
				ZGLogUtil.d(res);
				try {
					JSONObject jsonObject = new JSONObject(res);
					int status = jsonObject.getInt("status");
					// Status 0 confirms that the mail was sent and closes the screen; status 1
					// shows the server's msg; other values are ignored.
					if (status == 0) {
						ZGToastUtil.showShortToast(Forgetpassword.this, "新密码已发送到您的邮箱");
						Forgetpassword.this.finish();
					}
					if (status == 1) {
						ZGToastUtil.showShortToast(Forgetpassword.this, jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					// A malformed reply is only logged, so the user sees no message.
					e.printStackTrace();
				}
			}
		});
	}
}
