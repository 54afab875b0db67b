/*
 * Collects and checks a registration form, sends it to the server as one GET request, and closes
 * the screen on success. Province and city are chosen in Choosecity_register, which passes them
 * back through static fields of CityList_register; setView clears these fields and
 * onActivityResult reads them. Tapping the agreement image toggles flag. The register button runs
 * the field checks in order and shows the first failing message, and beginregister builds the
 * request only when every check passes.
 */
package com.caltevo.en_mypro_activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnovo.zutilbuaa.ZGLogUtil;
import com.evnovo.zutilbuaa.ZGToastUtil;
import com.caltevo.en_mypro.R;
import com.caltevo.en_mypro_util.Md5;
import com.caltevo.en_mypro_util.Myapplication;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Register extends ParentActivity {
	private ImageView back;
	private EditText nameEditext,phoneEditext,emailEditext;
	private EditText passwardEditext,companyEditext;
	/**
	 * TextViews filled in from the city picker rather than typed by the user.
	 */
	private TextView cityEditext,provinceEditext;
	private TextView xieyi;
	private ImageView img_aggre;
	private Button button;
	/**
	 * A value of 0 lets registration go ahead; each tap on the agreement image flips it between 0
	 * and 1 and swaps the image.
	 */
	private int flag = 0;
	@Override
	public void setView() {
		setContentView(R.layout.register);
		// Clears any selection left in the static fields from an earlier visit, so the form starts
		// blank.
		CityList_register.provincename = "";
		CityList_register.cityname = "";
	}

	@Override
	public void initView() {
		back = (ImageView)findViewById(R.id.topback);
		back.setVisibility(View.VISIBLE);
		back.setImageResource(R.drawable.left);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		button = (Button) findViewById(R.id.register);
		phoneEditext = (EditText) findViewById(R.id.phonenumber);
		emailEditext = (EditText) findViewById(R.id.email);
		passwardEditext = (EditText) findViewById(R.id.password);
		nameEditext = (EditText) findViewById(R.id.username);
		cityEditext = (TextView) findViewById(R.id.city);
		provinceEditext = (TextView) findViewById(R.id.province);
		provinceEditext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request code 100 is the one matched in onActivityResult.
				startActivityForResult(new Intent(Register.this, Choosecity_register.class), 100);
			}
		});
		companyEditext = (EditText) findViewById(R.id.company);
		
		xieyi = (TextView) findViewById(R.id.xieyi);
		xieyi.setTextColor(getResources().getColor(R.color.red)); 
		xieyi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Register.this,XieyiActivity.class));
			}
		});
		
		img_aggre = (ImageView) findViewById(R.id.img_agree);
		
		
		
		((TextView)findViewById(R.id.toptitle)).setText("注册");
	}

	@Override
	public void setListener() {
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// Checks run in order and only the first failure is shown; beginregister runs
					// only when all of them pass.
					if (flag != 0) {
						ZGToastUtil.showShortToast(Register.this, "必须同意用户注册协议才能注册");
					}else {
						if (emailEditext.getText().toString().equals("")) {
							ZGToastUtil.showShortToast(Register.this, "邮箱不能为空");
						}else if(!emailEditext.getText().toString().matches("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$")){
							ZGToastUtil.showShortToast(Register.this, "邮箱格式错误");
						}else if (!phoneEditext.getText().toString().matches("[1][34578]\\d{9}")) {
							ZGToastUtil.showShortToast(Register.this, "手机号格式不对");
						}else if (nameEditext.getText().toString().equals("")) {
							ZGToastUtil.showShortToast(Register.this, "用户名不能为空");
						}else if (passwardEditext.getText().toString().equals("")) {
							ZGToastUtil.showShortToast(Register.this, "密码不能为空");
						}else if (passwardEditext.getText().toString().length()<6) {
							ZGToastUtil.showShortToast(Register.this, "密码不能小于6位");
						}else if (passwardEditext.getText().toString().length()>16) {
							ZGToastUtil.showShortToast(Register.this, "密码不能大于16位");
						}else if (!passwardEditext.getText().toString().matches("^[a-zA-Z0-9_]{6,16}$")) {
							ZGToastUtil.showShortToast(Register.this, "密码格式错误");
						}else if (cityEditext.getText().toString().equals("")) {
							ZGToastUtil.showShortToast(Register.this, "省份不能为空");
						}else if (provinceEditext.getText().toString().equals("")) {
							ZGToastUtil.showShortToast(Register.this, "城市不能为空");
						}else if (companyEditext.getText().toString().equals("")) {
							ZGToastUtil.showShortToast(Register.this, "工作单位不能为空");
						}else {
							beginregister();							
						}
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
			}
		});
		
		
		img_aggre.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (flag == 0) {
					img_aggre.setImageResource(R.drawable.zc);
					flag = 1;
				}else {
					img_aggre.setImageResource(R.drawable.xz2);
					flag = 0;
				}
				
			}
		});
		
	}

	/**
	 * The password is sent as its MD5 value, URL-encoded once. Email and phone are appended
	 * without encoding. Username, province, city and company are URL-encoded twice, so they stay
	 * percent-encoded after one decoding step.
	 */
	private void beginregister() throws UnsupportedEncodingException {
		String utf8pd = URLEncoder.encode(Md5.getMd5Value(passwardEditext.getText().toString()), "utf-8");
		String username = nameEditext.getText().toString();
		String email = emailEditext.getText().toString();
		String phone = phoneEditext.getText().toString();
		String province = URLEncoder.encode(URLEncoder.encode(provinceEditext.getText().toString(), "utf-8"), "utf-8");
		String city = URLEncoder.encode(URLEncoder.encode(cityEditext.getText().toString(), "utf-8"), "utf-8");
		String company = URLEncoder.encode(URLEncoder.encode(companyEditext.getText().toString(), "utf-8"), "utf-8");
		String path = "http://203.0.113.10:8081/hbbapp/paper/register.do?"+"username="
				+URLEncoder.encode(URLEncoder.encode(username, "utf-8"), "utf-8")
				+"&password="+utf8pd+"&email="+email+"&telphone="+phone
				+"&province="+province+"&cityName="+city+"&workspace="+company;
		
		Myapplication.asyncHttpClient.get(path,new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String res = new String(responseBody);
				ZGLogUtil.d(res);
				if (res.equals("")) {
			    	 ZGToastUtil.showShortToast(Register.this, "注册失败");
				 }else {
		    		 try {
						JSONObject jsonObject = new JSONObject(res);
						int status = jsonObject.getInt("status");
						// Status 0 closes the form, status 1 shows the server's msg, and any other
						// status shows nothing.
						if(status == 0){
							ZGToastUtil.showShortToast(Register.this,"注册成功");
							ZGLogUtil.d(res);
							finish();
						} 
						if(status == 1){
							ZGToastUtil.showShortToast(Register.this,jsonObject.getString("msg"));
							ZGLogUtil.d(res);
						} 
					} catch (JSONException e) {
						e.printStackTrace();
					}
		    		 
		    	 }				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ZGToastUtil.showShortToast(Register.this,"网络连接错误");
			}
		});
		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reads the static names whatever resultCode is, so backing out of the picker leaves the
		// earlier values, or blanks.
		if (requestCode == 100) {
			provinceEditext.setText(CityList_register.provincename);
			cityEditext.setText(CityList_register.cityname);
		}
	}
}
