package com.caltevo.en_mypro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caltevo.en_mypro_activity.Detail;
import com.caltevo.en_mypro_activity.Login;
import com.caltevo.en_mypro_activity.MainActivity;
import com.caltevo.en_mypro_activity.Welcome;
import com.caltevo.en_mypro_fragment.MainFragment;
import com.caltevo.en_mypro_fragment.Personcenterfragment;
import com.caltevo.en_mypro_util.ConsValues;
import com.caltevo.en_mypro_util.Md5;
import com.caltevo.en_mypro_util.Myapplication;
import com.caltevo.en_mypro_util.ShareVar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Runs the app under Robolectric against a fresh server stand-in per test class; the JVM's proxy
 * properties, set before the app starts, carry every request of the app to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
	protected static StandInServer server;

	@BeforeClass
	public static void startServer() throws IOException {
		// Port 0 lets the system pick a free port, read back with server.port().
		server = StandInServer.start(0);
		// Set before any activity starts, so the app's plain connections go through this server as
		// a proxy.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Static state that a new process starts with. */
	@Before
	public void freshProcess() {
		// Statics outlive a test in this JVM, so each test resets them to the values a new process
		// has.
		ConsValues.gi_time = 3;
		MainActivity.value = null;
		ShareVar.kqzlrefresh = false;
		ShareVar.wyhjrefresh = false;
		Myapplication.ischange = false;
	}

	/** Runs the main looper until cond holds; the app's answers arrive from other threads. */
	protected static void waitFor(Callable<Boolean> cond) throws Exception {
		// A 60 second wall-clock limit, so a missing answer fails the test instead of hanging it.
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			// Answers are posted to the main looper from network threads, so it must run before
			// cond can see them.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (cond.call()) {
					return;
				}
			} catch (RuntimeException e) {
				// not there yet
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// Real time, not looper time, so the network threads can move on.
			Thread.sleep(20);
		}
	}

	/** The launcher, followed through its countdown into MainActivity. */
	protected static MainActivity startApp() {
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		// Three seconds of the looper's clock, not wall time, run Welcome's countdown to its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return next(welcome, MainActivity.class);
	}

	/** Test setup: a user registered on the stand-in, password 123456. */
	protected static void register(String email) throws IOException {
		// Encoded twice: one decode of the query still leaves percent-encoded UTF-8 text.
		String name = URLEncoder.encode(URLEncoder.encode("测试用户", "utf-8"), "utf-8");
		String city = URLEncoder.encode(URLEncoder.encode("北京", "utf-8"), "utf-8");
		// Only the stored user matters; the answer is closed unread.
		new URL("http://127.0.0.1:" + server.port() + "/hbbapp/paper/register.do?username=" + name
				+ "&password=" + Md5.getMd5Value("123456") + "&email=" + email + "&telphone=13800000000&province="
				+ city + "&cityName=" + city + "&workspace=" + name).openStream().close();
	}

	/** Logs the user in through the "me" tab and the Login screen. */
	protected static void login(MainActivity main, String email) throws Exception {
		main.btnClick(main.findViewById(R.id.id_person_layout));
		main.findViewById(R.id.login).performClick();
		Login login = next(main, Login.class);
		fill(login, R.id.zhanghao, email);
		fill(login, R.id.password, "123456");
		login.findViewById(R.id.login).performClick();
		// Login finishes only after its answer arrives, hence the wait.
		waitFor(login::isFinishing);
	}

	/** Creates the activity that from started last, with the intent it was started with. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = started(from);
		// A wrong screen fails here, not later; with nothing started, started() is null and this
		// throws.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Test setup: a registered user, logged in on a started app. */
	static MainActivity loggedIn(String email) throws Exception {
		register(email);
		MainActivity main = startApp();
		login(main, email);
		return main;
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
		// matchDegree=50 is what the air quality list shows as 匹配度50%; type "2" is what
		// AirQualityTest passes.
		c.getOutputStream().write(("openId=" + openId + "&type=" + type + "&matchDegree=50&title=t&cityName="
				+ URLEncoder.encode(city, "utf-8") + "&content=" + URLEncoder.encode(content, "utf-8")).getBytes("utf-8"));
		assertEquals(200, c.getResponseCode());
	}

	/** Runs the main looper for this many milliseconds of its clock. */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Back on main from a screen it started: main pauses and resumes. */
	static void backTo(Activity main) {
		// Pause then resume, as when the started screen closes; idle(0) runs what onResume posted.
		new Instrumentation().callActivityOnPause(main);
		new Instrumentation().callActivityOnResume(main);
		idle(0);
	}

	/** The intent of the activity a started last, taken off its queue; null if none. */
	static Intent started(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** The fragment of this type: a tab page of MainActivity or a column of the home screen. */
	static <T extends Fragment> T column(MainActivity main, Class<T> type) {
		// Looks one level down only, into MainFragment's children.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) return type.cast(f);
			if (f instanceof MainFragment)
				for (Fragment c : f.getChildFragmentManager().getFragments())
					if (type.isInstance(c)) return type.cast(c);
		}
		throw new AssertionError("no fragment " + type.getSimpleName());
	}

	/** The "me" tab's view (the home list's rows use some of its ids too). */
	static View me(MainActivity main) {
		return column(main, Personcenterfragment.class).getView();
	}

	/** A row of the "me" tab: the screen it opens. */
	static <T extends Activity> T personRow(MainActivity main, int id, Class<T> type) {
		main.btnClick(main.findViewById(R.id.id_person_layout));
		me(main).findViewById(id).performClick();
		return next(main, type);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The user types value into the EditText with this id. */
	static void fill(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	/** The page the screen's WebView loaded last. */
	static String url(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	/** The ListView inside the pull-to-refresh list with this id. */
	@SuppressWarnings("unchecked")
	static ListView list(View root, int id) {
		return ((PullToRefreshBase<ListView>) root.findViewById(id)).getRefreshableView();
	}

	static ListView list(Activity a, int id) {
		return list(a.getWindow().getDecorView(), id);
	}

	/** Waits until the ListView holds this many positions (header and footers included). */
	static void rows(ListView lv, int count) throws Exception {
		waitFor(() -> lv.getAdapter().getCount() == count);
	}

	/** The view of the row at this ListView position. */
	static View row(ListView lv, int pos) {
		// A null convertView makes a fresh view each call, so any position can be read whether
		// shown or not; headers count as positions.
		return lv.getAdapter().getView(pos, null, lv);
	}

	static void tap(ListView lv, int pos) {
		// The row id passed is always 0.
		lv.performItemClick(row(lv, pos), pos, 0);
	}

	/** Taps the row, which opens Detail for these ids. */
	static Detail tapIntoDetail(Activity from, ListView lv, int pos, String docId, String channelId) {
		tap(lv, pos);
		Detail d = next(from, Detail.class);
		assertEquals(docId, d.getIntent().getStringExtra("detailid"));
		assertEquals(channelId, d.getIntent().getStringExtra("channelid"));
		return d;
	}

	/** A finger taps the shown row at this position: touch events through the ListView, as on a device. */
	static void touch(ListView lv, int pos) {
		// getChildAt counts from the first shown row, so pos must be on screen or v is null.
		View v = lv.getChildAt(pos - lv.getFirstVisiblePosition());
		float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up comes 50 ms after the down: a tap, not a long press.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(500);
	}

	/** The user flings the list to its end. */
	static void flingToEnd(ListView lv) {
		lv.fling(30000);
		// Lets the fling scroll out and the list's end start its next page.
		idle(1000);
	}

	/** A second fling while page 2 is on its way asks nothing; page 2 fails, so a later fling asks it again: count rows. */
	static void nextPageOnceThenAgain(ListView lv, int count) throws Exception {
		// Held: the answer waits until close, so page 2 is still on its way at the second fling;
		// 500 then fails it.
		try (Answer a = new Answer(500, "", true)) {
			flingToEnd(lv);
			waitFor(() -> a.requests.size() == 1);
			flingToEnd(lv);
			// Wall time for a second request, if one was made, to reach the server before
			// counting.
			Thread.sleep(300);
			assertEquals(1, a.requests.size());
		}
		// Flinging inside the wait repeats it until the retried page has arrived.
		waitFor(() -> {
			flingToEnd(lv);
			return lv.getAdapter().getCount() == count;
		});
	}

	/** The user pulls the list down from its top and lets go: a refresh (a few long jumps instead of these steps start none). */
	static void pull(View ptr) {
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		// Twenty moves 30 px apart, down to 600.
		for (int y = 30; y <= 600; y += 30)
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 600, 0));
		idle(1000);
	}

	/** The user picks a picture in the gallery that the pick intent, started by screen, opened. */
	static void pickPicture(Activity screen, Intent pick) throws IOException {
		File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.png");
		// Files.copy throws if picked.png already exists, so this runs at most once per app files
		// dir.
		Files.copy(Paths.get("src/main/res/drawable/a14.png"), png.toPath());
		Gallery.path = png.getAbsolutePath();
		// Picks under MediaStore's authority reach Gallery.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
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
			// One row with the DATA column, whatever the query, holding the path set by
			// pickPicture.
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

	/**
	 * Until closed, the app's async requests go to this server instead of the stand-in: it answers
	 * each with code and body (500: the request fails), and with hold only once it is closed.
	 */
	static final class Answer implements AutoCloseable {
		final List<String> requests = new CopyOnWriteArrayList<>();
		private final CountDownLatch gate;
		private final HttpServer http;

		Answer(int code, String body, boolean hold) throws IOException {
			// A count of 0 lets await return at once, so unheld answers go out immediately.
			gate = new CountDownLatch(hold ? 1 : 0);
			http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			// A cached pool: a held exchange occupies one thread while others are still logged and
			// answered.
			http.setExecutor(Executors.newCachedThreadPool());
			http.createContext("/", ex -> {
				requests.add(ex.getRequestURI().toString());
				try {
					gate.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				byte[] b = body.getBytes("utf-8");
				// For an empty body, length 0 makes HttpServer send it chunked; closing the
				// exchange ends it.
				ex.sendResponseHeaders(code, b.length);
				ex.getResponseBody().write(b);
				ex.close();
			});
			http.start();
			// Only the app's async client is redirected; connections through the JVM proxy
			// properties still reach the main server.
			Myapplication.asyncHttpClient.setProxy("127.0.0.1", http.getAddress().getPort());
		}

		@Override
		public void close() {
			// The proxy goes back before the held answer is released, so requests its arrival sets
			// off reach the main server.
			Myapplication.asyncHttpClient.setProxy("127.0.0.1", server.port());
			gate.countDown();
			// Waits up to one second for exchanges still open.
			http.stop(1);
		}
	}
}
