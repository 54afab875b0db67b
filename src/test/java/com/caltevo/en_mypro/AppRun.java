package com.caltevo.en_mypro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.caltevo.en_mypro_activity.Login;
import com.caltevo.en_mypro_activity.MainActivity;
import com.caltevo.en_mypro_activity.Welcome;
import com.caltevo.en_mypro_util.ConsValues;
import com.caltevo.en_mypro_util.Md5;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
		server = StandInServer.start(0);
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
		ConsValues.gi_time = 3;
		MainActivity.value = null;
	}

	/** Runs the main looper until cond holds; the app's answers arrive from other threads. */
	protected static void waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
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
			Thread.sleep(20);
		}
	}

	/** The launcher, followed through its countdown into MainActivity. */
	protected static MainActivity startApp() {
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return next(welcome, MainActivity.class);
	}

	/** Test setup: a user registered on the stand-in, password 123456. */
	protected static void register(String email) throws IOException {
		String name = URLEncoder.encode(URLEncoder.encode("测试用户", "utf-8"), "utf-8");
		String city = URLEncoder.encode(URLEncoder.encode("北京", "utf-8"), "utf-8");
		new URL("http://127.0.0.1:" + server.port() + "/hbbapp/paper/register.do?username=" + name
				+ "&password=" + Md5.getMd5Value("123456") + "&email=" + email + "&telphone=13800000000&province="
				+ city + "&cityName=" + city + "&workspace=" + name).openStream().close();
	}

	/** Logs the user in through the "me" tab and the Login screen. */
	protected static void login(MainActivity main, String email) throws Exception {
		main.btnClick(main.findViewById(R.id.id_person_layout));
		main.findViewById(R.id.login).performClick();
		Login login = next(main, Login.class);
		((EditText) login.findViewById(R.id.zhanghao)).setText(email);
		((EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.login).performClick();
		waitFor(login::isFinishing);
	}

	/** Creates the activity that from started last, with the intent it was started with. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
