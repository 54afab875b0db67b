/*
 * Splash screen that loads an image whose path comes from the server, shows a once-per-second
 * countdown and then opens MainActivity. onCreate fetches the image path on a background thread
 * and hands it to myhandler, which displays it on the UI thread. Meanwhile r_time ticks on handler
 * and counts down the static ConsValues.gi_time. Leaving early through finish(View) sets flag to
 * 1, so the countdown's later JumpNextPage does nothing.
 */
package com.caltevo.en_mypro_activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltevo.en_mypro.R;
import com.caltevo.en_mypro_util.ConsValues;
import com.caltevo.en_mypro_util.Myapplication;
import com.caltevo.en_mypro_view.Cust_ViewPage_false;
import com.loopj.android.http.HttpGet;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Welcome extends Activity {
	Handler handler = new Handler();

	private boolean ReConnect = false; // 是否重联

	RelativeLayout layout_main;
	HashMap<String, String> UserMap = new HashMap<String, String>();
	public SharedPreferences ShareConfig = null;
	public SharedPreferences.Editor edit;
	int[] img = { R.drawable.k01, R.drawable.k02 };
	Button enter;
	Cust_ViewPage_false viewpager;
	int flag = 0;
	TextView txt_time;
	ImageView iamge_ad;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// On versions above 10, thread-policy violations such as disk or network access on this
		// thread are logged, and a leaked SQLite object kills the process.
		if (Build.VERSION.SDK_INT > 10) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork()
					.penaltyLog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
					.build());
		}
		setContentView(R.layout.welcome);
		layout_main = (RelativeLayout) findViewById(R.id.linearLayout1);

		iamge_ad = (ImageView) findViewById(R.id.iamge_ad);

		// The network call runs off the UI thread. Any exception leaves pic_url null, but the
		// message is still sent and myhandler then skips loading.
		new Thread() {
			public void run() {
				super.run();
				String pic_url = null;
				try {
					pic_url = get_ad_url();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.what = 1;
				msg.obj = pic_url;
				myhandler.sendMessage(msg); // 向Handler发送消息,更新UI
			}

		}.start();

		txt_time = (TextView) findViewById(R.id.txt_time);
		txt_time.setText(ConsValues.gi_time + "");
		handler.postDelayed(r_time, 1000);
	}
	private Handler myhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				try {
					// The relative path from get_ad_url is appended to the server base URL; a null
					// path leaves the image view as laid out.
					if (msg.obj != null) {
						ImageLoader.getInstance().displayImage(
								"http://203.0.113.10:8081/hbbapp/" + (String) msg.obj,
								iamge_ad, Myapplication.options_start);
					}
				} catch (Exception ex) {
				}
			}
		}
	};
	Runnable r_time = new Runnable() {
		@Override
		public void run() {

			// Counts down on the shared static value. Starting from 3, the first two ticks
			// reschedule and show 2 and 1, and the third finds 1, calls JumpNextPage and shows 0.
			// The jump therefore comes after about as many seconds as the starting value.
			if (ConsValues.gi_time > 1) {
				handler.postDelayed(r_time, 1000);
			} else {
				JumpNextPage();
			}
			txt_time.setText((--ConsValues.gi_time) + "");
		}
	};
	// 重连
	Runnable r = new Runnable() {

		@Override
		public void run() {
			ReConnect = false;
			JumpNextPage();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1:
			// Request code 1 leads straight to MainActivity through r. ReConnect is set after
			// posting, and r resets it when it runs on a later message.
			handler.post(r);
			ReConnect = true;
			break;
		default:
			break;
		}

	}

	private void JumpNextPage() {
		// flag stays 0 unless finish(View) has already started MainActivity, so this guard keeps
		// the pending countdown from starting it a second time.
		if (flag == 0) {
			Intent intent = new Intent(Welcome.this, MainActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.exchange_fade_in,
					R.anim.exchange_fade_out);
			finish();
		}
	}

	/**
	 * Starts MainActivity at once and sets flag so that the countdown's own jump is skipped.
	 */
	public void finish(View v) {
		Intent intent = new Intent(Welcome.this, MainActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.exchange_fade_in,
				R.anim.exchange_fade_out);
		flag = 1;
		finish();
	}

	public String get_ad_url() throws ClientProtocolException, IOException,
			JSONException {
		String result = "";
		String url = "http://203.0.113.10:8081/hbbapp/paper/ad/getLoadingAdPic.do";
		HttpGet httpGet = new HttpGet(url);
		HttpResponse httpResponse;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		HttpClient httpClient = Myapplication.gethttpclient();
		httpResponse = httpClient.execute(httpGet);
		// A non-200 status returns the empty string; a 200 body must contain object.android, or a
		// JSONException reaches the caller.
		if (httpResponse.getStatusLine().getStatusCode() == 200) {

			result = EntityUtils.toString(httpResponse.getEntity());
			JSONObject obj = new JSONObject(result);

			result = obj.getJSONObject("object").getString("android");
		}

		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the initial back press so it can't close the splash screen; repeated presses
		// and other keys keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
