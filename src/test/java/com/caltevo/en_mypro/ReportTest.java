/*
 * Drives the report screen end to end from two columns of the main screen: a logged-out tap leads
 * to Login, then a logged-in user fills in a report, sends it and finds it in the reloaded list.
 * One test answers the send screen's requests from a local HttpServer. answerSend starts that
 * server and points http.proxyPort at it, and the test's finally block points the property back at
 * the shared server's port. Submits go through touch rather than performClick, because
 * performClick calls the listener even on a view that no longer takes clicks.
 */
package com.caltevo.en_mypro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.caltevo.en_mypro_activity.Login;
import com.caltevo.en_mypro_activity.MainActivity;
import com.caltevo.en_mypro_activity.Wyhj_kqzl_send;
import com.caltevo.en_mypro_fragment.Kongqizhiliangfragment;
import com.caltevo.en_mypro_fragment.Woyuhuanjingfragment;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ReportTest extends AppRun {

	/** Taps the column's post button while logged out: the dialog's 登录 opens Login. */
	static void loggedOutOffersLogin(MainActivity main, View column, int button) {
		// The button is tapped before any login, so the latest dialog read next is the one this
		// tap opened.
		column.findViewById(button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("登录", text(dialog.getWindow().getDecorView(), R.id.btn2));
		dialog.findViewById(R.id.btn2).performClick();
		assertEquals(Login.class.getName(), started(main).getComponent().getClassName());
	}

	/** A finger's tap: reaches the view's listener only if the view takes clicks. */
	static void touch(View v) {
		// Both events carry the same down time and event time. The point (1,1) lies inside any
		// view of at least 2×2 pixels, so ACTION_UP lands within bounds and the pair counts as a
		// click.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		idle(0);
	}

	/** The send screen's uploads and posts get this code and body (code 0: the connection closes unanswered). */
	static HttpServer answerSend(int code, String body) throws Exception {
		// Port 0 lets the system choose a free loopback port, and a backlog of 0 takes the system
		// default.
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// A single context on "/" matches every path, so uploads and posts all get the same code
		// and body.
		http.createContext("/", ex -> {
			if (code > 0) {
				// A response length of 0 makes HttpServer send the body chunked. With code 0 no
				// headers are sent and close ends the exchange, so the client gets no status line
				// at all.
				ex.sendResponseHeaders(code, 0);
				ex.getResponseBody().write(body.getBytes("utf-8"));
			}
			ex.close();
		});
		http.start();
		// The chosen port is read back only after start. The app's requests reach this server
		// through this property until the finally block restores it.
		System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
		return http;
	}

	@Test
	public void failedUploadOrRefusedPostKeepsTheReportToSendAgain() throws Exception {
		// The send screen is built on its own with extra type "1", without the main screen or a
		// login.
		Wyhj_kqzl_send send = Robolectric.buildActivity(Wyhj_kqzl_send.class, new Intent().putExtra("type", "1")).setup().get();
		View submit = send.findViewById(R.id.submit);
		fill(send, R.id.content, "河面漂着死鱼");
		try {
			// A status of 1 with a msg is a refusal: the message appears as a toast, and the
			// screen stays open with the typed text kept, as the asserts below check.
			HttpServer refused = answerSend(200, "{\"status\":1,\"msg\":\"请先登录\"}");
			touch(submit);
			waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
			// Stopped before the next server is started, which moves proxyPort to a new port.
			refused.stop(0);
			assertFalse(send.isFinishing());
			assertEquals("河面漂着死鱼", text(send, R.id.content));

			// Attaching a picture makes the next sends go through an upload. The first slot's
			// dialog is confirmed, then pickPicture answers the intent that confirmation started.
			send.findViewById(R.id.image_1).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle(0);
			pickPicture(send, started(send));
			// the upload answered 500, then cut off: each time a message, and 提交 sends again
			for (int code : new int[] { 500, 0 }) {
				HttpServer failing = answerSend(code, "busy");
				// Reset so the wait needs a toast from this round; otherwise the previous round's
				// identical text would end it at once.
				ShadowToast.reset();
				touch(submit);
				waitFor(() -> "上传失败！！".equals(ShadowToast.getTextOfLatestToast()));
				failing.stop(0);
			}
			// touch only reaches a clickable view, so the second round and this check show the
			// button is given back after each failure.
			assertTrue(submit.isClickable());
		} finally {
			// Runs even when an assertion fails, so requests made afterwards go to the shared
			// server's port again.
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
	}

	@Test
	public void postWithAPictureFromTheGalleryShowsInMeAndTheEnvironment() throws Exception {
		register("photo@example.com");
		MainActivity main = startApp();
		View column = column(main, Woyuhuanjingfragment.class).getView();
		ListView lv = list(column, R.id.mylist);
		// Seven rows before the report; after it, one more (8) is expected.
		rows(lv, 7);
		loggedOutOffersLogin(main, column, R.id.layout_fabu);
		login(main, "photo@example.com");
		column.findViewById(R.id.layout_fabu).performClick();
		Wyhj_kqzl_send send = next(main, Wyhj_kqzl_send.class);
		// In this column the send screen shows a position and the location row and hides the
		// match-degree bar; the air-quality test below expects the reverse.
		assertEquals("北京", text(send, R.id.position));
		assertEquals(View.VISIBLE, send.findViewById(R.id.location).getVisibility());
		assertEquals(View.GONE, send.findViewById(R.id.seeklayout).getVisibility());

		// With empty content, submit only raises a toast and the screen stays.
		touch(send.findViewById(R.id.submit));
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		fill(send, R.id.content, "路边有人焚烧落叶");
		// the picture goes into the second of the three slots
		send.findViewById(R.id.image_2).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		// The intent started by the confirm button must be a pick from the gallery before
		// pickPicture answers it.
		Intent pick = started(send);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		pickPicture(send, pick);
		touch(send.findViewById(R.id.submit));
		// The screen finishes only after a successful send, so its finishing marks the end of the
		// upload and the post.
		waitFor(send::isFinishing);
		assertEquals("上传成功!", ShadowToast.getTextOfLatestToast());

		backTo(main);
		// Rows 0 and 1 come before the posts, so the new post listed at row 2 is listed first. The
		// wait covers the reload after returning to main.
		waitFor(() -> text(row(lv, 2), R.id.content).equals("路边有人焚烧落叶"));
		assertEquals(8, lv.getAdapter().getCount());
		assertEquals("测试用户", text(row(lv, 2), R.id.name));
		// The image row is visible because a picture was attached; the text-only report below
		// expects it gone.
		assertEquals(View.VISIBLE, row(lv, 2).findViewById(R.id.img).getVisibility());
	}

	@Test
	public void textOnlyReportWithMatchDegreeShowsInAirQuality() throws Exception {
		register("air@example.com");
		MainActivity main = startApp();
		View column = column(main, Kongqizhiliangfragment.class).getView();
		ListView lv = list(column, R.id.mylist);
		// Six rows before the report, seven after it.
		rows(lv, 6);
		loggedOutOffersLogin(main, column, R.id.layout_fb);
		login(main, "air@example.com");
		column.findViewById(R.id.layout_fb).performClick();
		Wyhj_kqzl_send send = next(main, Wyhj_kqzl_send.class);
		assertEquals(View.GONE, send.findViewById(R.id.location).getVisibility());
		assertEquals(View.VISIBLE, send.findViewById(R.id.seeklayout).getVisibility());
		((SeekBar) send.findViewById(R.id.seekbar)).setProgress(70);
		assertEquals("匹配度：70%", text(send, R.id.ppcount));
		fill(send, R.id.content, "下午起风后天空转蓝");
		touch(send.findViewById(R.id.submit));
		waitFor(send::isFinishing);
		assertEquals("上传成功!", ShadowToast.getTextOfLatestToast());

		backTo(main);
		// In this list the new report lands at row 3. Row 2 carries the count line checked below
		// rather than a report.
		waitFor(() -> text(row(lv, 3), R.id.content).equals("下午起风后天空转蓝"));
		assertEquals(7, lv.getAdapter().getCount());
		assertEquals("今日评论数：2条", text(row(lv, 2), R.id.count));
		assertEquals("匹配度70%", text(row(lv, 3), R.id.pipeidu));
		assertEquals(View.GONE, row(lv, 3).findViewById(R.id.img).getVisibility());
	}
}
