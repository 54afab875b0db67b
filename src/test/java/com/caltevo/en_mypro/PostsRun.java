package com.caltevo.en_mypro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.caltevo.en_mypro_activity.MainActivity;
import com.caltevo.en_mypro_fragment.MainFragment;
import com.caltevo.en_mypro_util.Md5;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;

import org.json.JSONObject;

/** Helpers for the air-quality and "me and the environment" columns and their posts. */
public abstract class PostsRun extends AppRun {

	static <T extends Fragment> T column(MainActivity main, Class<T> type) {
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof MainFragment)
				for (Fragment c : f.getChildFragmentManager().getFragments())
					if (type.isInstance(c)) return type.cast(c);
		throw new AssertionError("no " + type.getSimpleName());
	}

	static PullToRefreshListView ptr(View root, int id) {
		return (PullToRefreshListView) root.findViewById(id);
	}

	static View row(ListView lv, int pos) {
		return lv.getAdapter().getView(pos, null, lv);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void tap(ListView lv, int pos) {
		lv.performItemClick(row(lv, pos), pos, 0);
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Back on main from a screen it started: main pauses and resumes. */
	static void backTo(Activity main) {
		new Instrumentation().callActivityOnPause(main);
		new Instrumentation().callActivityOnResume(main);
		idle(0);
	}

	/** A finger's tap: reaches the view's listener only if the view takes clicks. */
	static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		idle(0);
	}

	/** Flings the list to its last row and lets it come to rest. */
	static void scrollToEnd(PullToRefreshListView ptr) {
		ListView lv = ptr.getRefreshableView();
		lv.setSelection(lv.getAdapter().getCount() - 2);
		idle(100);
		ptr.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Pulls the list down with a finger and lets go. */
	static void pullDown(PullToRefreshListView ptr) {
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 30; y <= 600; y += 30)
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 600, 0));
	}

	/** Test setup: a registered user's openId, read from the stand-in's login answer. */
	static String openId(String email) throws Exception {
		register(email);
		URL url = new URL("http://127.0.0.1:" + server.port() + "/hbbapp/paper/login.do?email=" + email + "&password="
				+ Md5.getMd5Value("123456"));
		return new JSONObject(new String(url.openStream().readAllBytes(), "utf-8")).getJSONObject("object").getString("openId");
	}

	/** Test setup: a post stored on the stand-in as the app's send screen posts it. */
	static void post(String openId, String type, String city, String content) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
				+ "/hbbapp/paper/insertHuanJingNews.do").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(("openId=" + openId + "&type=" + type + "&matchDegree=50&title=t&cityName="
				+ URLEncoder.encode(city, "utf-8") + "&content=" + URLEncoder.encode(content, "utf-8")).getBytes("utf-8"));
		assertEquals(200, c.getResponseCode());
	}

	/** The gallery: answers the path of a picked picture. */
	public static class Gallery extends ContentProvider {
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
