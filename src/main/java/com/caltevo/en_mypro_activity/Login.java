/*
 * Signs a user in against an HTTP login endpoint and, on success, stores the returned profile
 * before closing the screen. The profile goes both into a private SharedPreferences file and into
 * the shared Myapplication.currentUser object. setListener wires the login button to login() and
 * the register and forget-password links to their screens, and login() passes the parsed response
 * fields to saveInfo(). Failures only show a toast or print a trace.
 */
package com.caltevo.en_mypro_activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnovo.zutilbuaa.ZGLogUtil;
import com.evnovo.zutilbuaa.ZGToastUtil;
import com.caltevo.en_mypro.R;
import com.caltevo.en_mypro_bean.UserBean;
import com.caltevo.en_mypro_util.Md5;
import com.caltevo.en_mypro_util.Myapplication;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class Login extends ParentActivity {
	private ImageView back;//返回按钮
	private EditText zhanghaoEdittext;//账号
	private EditText passwordEdittext;//密码
	private TextView register;//注册
	private Button login;//登录
	private TextView forget;//忘记密码
	@Override
	public void initView() {
		back=(ImageView) findViewById(R.id.topback);//初始化界面
		back.setVisibility(View.VISIBLE);    //控制返回按钮显示
		back.setImageResource(R.drawable.left);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Login.this.finish();
			}
		});
		zhanghaoEdittext=(EditText)findViewById(R.id.zhanghao);
		passwordEdittext=(EditText) findViewById(R.id.password);
		register=(TextView) findViewById(R.id.register);
		register.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线效果
		login=(Button) findViewById(R.id.login);
		forget=(TextView) findViewById(R.id.forget);
		TextView toptitle=(TextView) findViewById(R.id.toptitle);
		toptitle.setText("登录");
	}

	@Override
	public void setView() {
			setContentView(R.layout.login);
		
	}

	@Override
	public void setListener() {
		login.setOnClickListener(new View.OnClickListener() {//登录通讯

			@Override
			public void onClick(View v) {
				try {
					login();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
		register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Login.this,Register.class));

			}
		});

		forget.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Login.this,Forgetpassword.class));

			}
		});

	}
	/**
	 * The password is never sent as typed: it is hashed with Md5 and the hash is URL-encoded,
	 * while the email is URL-encoded separately. Both go in the query string of a GET request.
	 */
	private void login() throws UnsupportedEncodingException {
		String Password=URLEncoder.encode(Md5.getMd5Value(passwordEdittext.getText().toString()), "utf-8");
		String Email=zhanghaoEdittext.getText().toString();
		String url="http://203.0.113.10:8081/hbbapp/paper/login.do?email="+URLEncoder.encode(Email, "utf-8")+"&password="+Password;
		Myapplication.asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				ZGToastUtil.showShortToast(Login.this	, "网络连接错误");
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String res=new String(responseBody);
				ZGLogUtil.d(res);
				// An empty body counts as a failed login, and nothing is saved.
				if(res.equals("")){
					ZGToastUtil.showShortToast(Login.this, "登录失败");
				}else{
					try {
						JSONObject jsonObject=new JSONObject(res);
						int status=jsonObject.getInt("status");
						// Status 0 means success and status 1 carries a message for the user in
						// msg; any other status leaves the screen open with no feedback.
						if(status==0){
								ZGToastUtil.showShortToast(Login.this, "登录成功");
								ZGLogUtil.d(res);
								// getJSONObject and each getString throw JSONException when a key
								// is missing, so a single absent field skips both saveInfo and
								// finish.
								JSONObject jo=jsonObject.getJSONObject("object");
								String nickname=jo.getString("username");
								String openId=jo.getString("openId");
								String telphone=jo.getString("telphone");
								String province=jo.getString("province");
								String cityName=jo.getString("cityName");
								String company=jo.getString("workspace");
								String icon=jo.getString("icon");
								saveInfo(nickname,openId,telphone,province, cityName, company, icon);
								Login.this.finish();
						}
						if(status==1){
							ZGToastUtil.showShortToast(Login.this, jsonObject.getString("msg"));
							ZGLogUtil.d(res);
						}	
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			
			}
		});
	}
    /**
     * Writes the same values to two places: the serinfo preferences, which outlive the process,
     * and Myapplication.currentUser, which is reachable in memory for the rest of the process. The
     * id key holds the email typed into the account field, not a value from the server.
     */
    private void  saveInfo(String nickName,String openId,String phone,String province,String city,String company,String icon){
	       passwordEdittext.getText().toString();
	       String Email=zhanghaoEdittext.getText().toString();
		 SharedPreferences mSharedPreferences = context.getSharedPreferences("serinfo", MODE_PRIVATE);
    	 SharedPreferences.Editor mEditor=mSharedPreferences.edit();
    	 mEditor.putString("phone", phone);
    	 mEditor.putString("province",province);
    	 mEditor.putString("city",city);
    	 mEditor.putString("nickname", nickName);
    	 mEditor.putString("company", company);
    	 mEditor.putString("openId", openId);
    	 mEditor.putString("id", Email);
    	 mEditor.putString("icon", icon);
    	 // commit writes synchronously, so the values are stored before the screen finishes.
    	 mEditor.commit();
    	 // currentUser is created on the first login and reused afterwards, so later logins
    	 // overwrite its fields instead of replacing the object.
    	 if( Myapplication.currentUser==null){
    		 Myapplication.currentUser=new UserBean();
    	 }
    	 Myapplication.currentUser.setNickName(nickName);
    	 Myapplication.currentUser.setOpenID(openId);
    	 Myapplication.currentUser.setId(Email);
    	 Myapplication.currentUser.setProvince(province);
    	 Myapplication.currentUser.setCity(city);
    	 Myapplication.currentUser.setCompany(company);
    	 Myapplication.currentUser.setPhone(phone);
    	 Myapplication.currentUser.setIconPath(icon);
}


}
