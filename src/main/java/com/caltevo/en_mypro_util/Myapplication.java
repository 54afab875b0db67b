/*
 * Application subclass that builds process-wide state in onCreate and exposes it through public
 * statics. onCreate applies any JVM proxy to the shared async client, rebuilds the logged-in user
 * from the serinfo preferences and loads the saved city. It then fills the column-title map, reads
 * a cached location and configures the image loader and its display options. initLocation reads
 * currentCity, so the city has to be loaded before it runs. Instance helpers report network state
 * and cache Serializable objects in the private files directory.
 */
package com.caltevo.en_mypro_util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.caltevo.en_mypro.R;
import com.caltevo.en_mypro_activity.DragLanmuActivity;
import com.caltevo.en_mypro_bean.UserBean;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * 全局 Application：网络客户端、当前用户、当前城市、定位、栏目名称与图片加载配置
 */
public class Myapplication extends Application {
	// 每个请求用自己的 HttpContext（读得到共享的），并发请求不会读到别人已释放的连接
	public static AsyncHttpClient asyncHttpClient = new AsyncHttpClient() {
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
				Context context) {
			// A BasicHttpContext built on a parent looks up any attribute it lacks in that parent
			// but keeps its own writes local.
			return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest,
					contentType, responseHandler, context);
		}
	};
	/**
	 * Null means nobody is logged in; onCreate leaves it null whenever no openId is stored.
	 */
	public static UserBean currentUser;
	public static String currentCity;
	public static double Latitude;
	public static double longitude;
	/**
	 * Starts empty. initLocation sets it to the city name, with coordinates appended when a cached
	 * location is found.
	 */
	public static String position = "";
	public static boolean ischange = false;
	/**
	 * Maps the column index as a string, "0" through "7", to that column's title. Running onCreate
	 * again overwrites the same eight keys instead of adding new ones.
	 */
	public static HashMap<String, String> lammumap = new HashMap<String, String>();
	public static int sdk_ini = Build.VERSION.SDK_INT;
	/**
	 * Built in initImageLoader, so each option set is null until onCreate has run.
	 */
	public static DisplayImageOptions options_circle, options_head, options_start, options_ywlist,
			peroptions, zboptions, airhead, airlist, enhead, enlist;

	@Override
	public void onCreate() {
		super.onCreate();
		// 走 JVM 的 http.proxyHost/http.proxyPort 代理（设置了才用）
		HttpHost proxy = proxy();
		if (proxy != null) {
			asyncHttpClient.setProxy(proxy.getHostName(), proxy.getPort());
		}
		SharedPreferences sp = getSharedPreferences("serinfo", MODE_PRIVATE);
		// The stored openId alone decides login state. When it is absent or empty, currentUser
		// stays null and the other stored fields are ignored.
		if (sp.getString("openId", "").equals("")) {
			currentUser = null;
		} else {
			currentUser = new UserBean();
			currentUser.setNickName(sp.getString("nickname", ""));
			currentUser.setOpenID(sp.getString("openId", ""));
			currentUser.setId(sp.getString("id", ""));
			currentUser.setProvince(sp.getString("province", ""));
			currentUser.setCity(sp.getString("city", ""));
			currentUser.setCompany(sp.getString("company", ""));
			currentUser.setPhone(sp.getString("phone", ""));
			currentUser.setIconPath(sp.getString("icon", ""));
		}
		// Falls back to a fixed default city when none has been saved.
		currentCity = getSharedPreferences("currentcity", MODE_PRIVATE).getString("city", "北京");
		String[] titles = { "环境要闻", "政务信息", "工作动态", "空气质量", "热点专题", "直播访谈", "我与环境", "信息公开" };
		for (int i = 0; i < titles.length; i++) {
			lammumap.put(String.valueOf(i), titles[i]);
		}
		// Must stay after the currentCity line above, because initLocation uses that value to
		// build position.
		initLocation();
		initImageLoader();
	}

	private static HttpHost proxy() {
		String host = System.getProperty("http.proxyHost");
		if (host == null || host.equals("")) {
			return null;
		}
		// The port defaults to 80 when only http.proxyHost is set.
		return new HttpHost(host, Integer.parseInt(System.getProperty("http.proxyPort", "80")));
	}

	/**
	 * Builds a new Apache client on each call, with 10-second connect and socket timeouts and the
	 * same optional JVM proxy as the shared async client.
	 */
	public static HttpClient gethttpclient() {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
		HttpHost proxy = proxy();
		if (proxy != null) {
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
		return client;
	}

	private void initLocation() {
		try {
			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// Reads only cached fixes, GPS first and then the network provider, and requests no
			// updates.
			Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (location != null) {
				Latitude = location.getLatitude();
				longitude = location.getLongitude();
				position = currentCity + "（" + Latitude + "，" + longitude + "）";
				return;
			}
		} catch (SecurityException e) {
		}
		// Reached when neither provider has a fix or location permission was refused. In both
		// cases position is just the city name.
		position = currentCity;
	}

	private void initImageLoader() {
		// The loader has to be initialized before any display call. This configuration keeps the
		// library defaults.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).build());
		// Only this set adds a displayer, which rounds corners with a 90-pixel radius. The other
		// sets show the bitmap unchanged and differ only in their placeholder.
		options_circle = options(R.drawable.txx).displayer(new RoundedBitmapDisplayer(90)).build();
		options_head = options(R.drawable.a1).build();
		options_start = options(R.drawable.k01).build();
		options_ywlist = options(R.drawable.a1).build();
		peroptions = options(R.drawable.txx).build();
		zboptions = options(R.drawable.r01).build();
		airhead = options(R.drawable.kqzl).build();
		airlist = options(R.drawable.a2).build();
		enhead = options(R.drawable.wyhj).build();
		enlist = options(R.drawable.a3).build();
	}

	/**
	 * Uses the one placeholder for loading, an empty URI and a failure. It caches in memory and on
	 * disk and decodes as RGB_565, which takes half the memory of ARGB_8888.
	 */
	private static DisplayImageOptions.Builder options(int placeholder) {
		return new DisplayImageOptions.Builder().showImageOnLoading(placeholder)
				.showImageForEmptyUri(placeholder).showImageOnFail(placeholder)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565);
	}

	/**
	 * Passes straight to DragLanmuActivity's static method of the same name and lets its checked
	 * exceptions through.
	 */
	public static List<HashMap<String, Object>> String2WeatherList(String WeatherListString)
			throws StreamCorruptedException, IOException, ClassNotFoundException {
		return DragLanmuActivity.String2WeatherList(WeatherListString);
	}

	public boolean isNetworkConnected() {
		NetworkInfo ni = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// No active network gives null, which counts as not connected.
		return ni != null && ni.isConnected();
	}

	// 离线缓存：对象序列化到 files 目录
	public void saveObject(Serializable ser, String file) {
		try {
			// MODE_PRIVATE replaces any earlier file of that name. An IOException is printed and
			// not rethrown, so the caller gets no failure result.
			ObjectOutputStream oos = new ObjectOutputStream(openFileOutput(file, MODE_PRIVATE));
			oos.writeObject(ser);
			oos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Serializable readObject(String file) {
		try {
			// Any failure returns null: a missing file, corrupt bytes, or a stored class that no
			// longer matches.
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(getFileStreamPath(file)));
			Serializable ser = (Serializable) ois.readObject();
			ois.close();
			return ser;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public boolean isReadDataCache(String file) {
		// Checks only that the file exists; readObject can still return null for it.
		return getFileStreamPath(file).exists();
	}
}
