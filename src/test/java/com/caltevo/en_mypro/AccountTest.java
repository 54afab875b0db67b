/*
 * Robolectric tests that drive the account flows through the real screens, starting from the main
 * activity's me tab. They cover registration with the province and city pickers, and the field
 * checks on the register and edit forms. They also cover login that survives a re-run of
 * Myapplication.onCreate, forgot password, and profile editing with an avatar upload. Helpers such
 * as startApp, personRow, next, fill, text and waitFor are inherited from AppRun. The helpers here
 * log in through the me tab, check what that tab shows, and pull a city list while a scripted
 * response is served.
 */
package com.caltevo.en_mypro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caltevo.en_mypro_activity.Choosecity_register;
import com.caltevo.en_mypro_activity.CityList_register;
import com.caltevo.en_mypro_activity.Forgetpassword;
import com.caltevo.en_mypro_activity.Login;
import com.caltevo.en_mypro_activity.MainActivity;
import com.caltevo.en_mypro_activity.Register;
import com.caltevo.en_mypro_activity.SettingActivity;
import com.caltevo.en_mypro_activity.XieyiActivity;
import com.caltevo.en_mypro_activity.XiugaiziliaoActivity;
import com.caltevo.en_mypro_util.Myapplication;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, log in, forgot password and edit profile, from the "me" tab. */
public class AccountTest extends AppRun {

	/**
	 * Opens the agreement page, picks a province and a city, and submits the form. It then logs in
	 * to check that every field reached Myapplication.currentUser.
	 */
	@Test
	public void registerFillsCityFromPickersAndAccountLogsIn() throws Exception {
		MainActivity main = startApp();
		Register reg = personRow(main, R.id.register, Register.class);
		reg.findViewById(R.id.xieyi).performClick();
		XieyiActivity xieyi = next(reg, XieyiActivity.class);
		assertEquals("注册协议", text(xieyi, R.id.toptitle));
		// Checks only the end of the URL, so the host the page loads from does not matter.
		assertTrue(url(xieyi).endsWith("/zcxy/zcxy.html"));

		reg.findViewById(R.id.province).performClick();
		Choosecity_register provinces = next(reg, Choosecity_register.class);
		tapRow(provinces, 2, 4); // 河北
		CityList_register cities = next(provinces, CityList_register.class);
		tapRow(cities, 2, 2); // 保定
		// Tapping a city must finish both picker screens together.
		assertTrue(provinces.isFinishing() && cities.isFinishing());
		// Delivers a cancelled result with no data to Register. The form must still show both
		// names, so they cannot come from the result's extras.
		shadowOf(reg).receiveResult(provinces.getIntent(), Activity.RESULT_CANCELED, null);
		assertEquals("河北", text(reg, R.id.province));
		assertEquals("保定", text(reg, R.id.city));

		fill(reg, R.id.email, "new@example.com");
		fill(reg, R.id.phonenumber, "13912345678");
		fill(reg, R.id.username, "王小明");
		fill(reg, R.id.password, "secret7");
		fill(reg, R.id.company, "保定环保局");
		reg.findViewById(R.id.register).performClick();
		waitFor(reg::isFinishing);
		// Registration finishes the screen only after the server answers, which is why the test
		// waits on isFinishing before reading the toast.
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

		logIn(main, "new@example.com", "secret7");
		assertEquals("王小明", Myapplication.currentUser.getNickName());
		assertEquals("河北", Myapplication.currentUser.getProvince());
		assertEquals("保定", Myapplication.currentUser.getCity());
		assertEquals("保定环保局", Myapplication.currentUser.getCompany());
		assertEquals("13912345678", Myapplication.currentUser.getPhone());
	}

	/**
	 * Both picker screens must stop the pull-to-refresh spinner when the server answers with
	 * status 1. The province screen is also checked against an HTTP 500 with an empty body.
	 */
	@Test
	public void cityPickersEndARefreshThatFails() throws Exception {
		Choosecity_register provinces = Robolectric.buildActivity(Choosecity_register.class).setup().get();
		tapRow(provinces, 2, 4);
		CityList_register cities = next(provinces, CityList_register.class);
		rows(list(cities, R.id.citylist), 4);
		pullFails(cities, 200, "{\"status\":1,\"msg\":\"x\"}");
		Choosecity_register again = Robolectric.buildActivity(Choosecity_register.class).setup().get();
		rows(list(again, R.id.citylist), 6);
		pullFails(again, 200, "{\"status\":1,\"msg\":\"x\"}");
		pullFails(again, 500, "");
	}

	/**
	 * Checks the register form's validation toasts in the order they fire, then a server rejection
	 * of an email that is already registered.
	 */
	@Test
	public void registerChecksEachFieldAndTakenEmail() throws Exception {
		register("taken@example.com");
		MainActivity main = startApp();
		Register reg = personRow(main, R.id.register, Register.class);
		View button = reg.findViewById(R.id.register);
		button.performClick();
		assertEquals("邮箱不能为空", ShadowToast.getTextOfLatestToast());
		fill(reg, R.id.email, "taken.example.com");
		button.performClick();
		assertEquals("邮箱格式错误", ShadowToast.getTextOfLatestToast());
		fill(reg, R.id.email, "taken@example.com");
		// Ten digits, one short of a mobile number, so the phone check fails.
		fill(reg, R.id.phonenumber, "1391234567");
		button.performClick();
		assertEquals("手机号格式不对", ShadowToast.getTextOfLatestToast());
		fill(reg, R.id.phonenumber, "13912345678");
		fill(reg, R.id.username, "王小明");
		fill(reg, R.id.password, "12345");
		button.performClick();
		assertEquals("密码不能小于6位", ShadowToast.getTextOfLatestToast());
		fill(reg, R.id.password, "123456");
		// The agree box starts ticked. This tap unticks it, and the second tap below ticks it
		// again.
		reg.findViewById(R.id.img_agree).performClick();
		button.performClick();
		assertEquals("必须同意用户注册协议才能注册", ShadowToast.getTextOfLatestToast());
		reg.findViewById(R.id.img_agree).performClick();
		// the pickers are run in the test above; here their result stands in the form
		((TextView) reg.findViewById(R.id.province)).setText("北京");
		((TextView) reg.findViewById(R.id.city)).setText("北京");
		fill(reg, R.id.company, "环保局");
		button.performClick();
		// Waits on the toast rather than on finishing, because a rejected email keeps the screen
		// open.
		waitFor(() -> "该邮箱已被注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reg.isFinishing());
	}

	/**
	 * Tries a wrong password, then the right one, then mimics a new process: it clears currentUser
	 * and runs onCreate again, which must rebuild the same user from the saved openId.
	 */
	@Test
	public void loginKeepsUserAndShowsItAfterRestart() throws Exception {
		register("login@example.com");
		MainActivity main = startApp();
		Login login = personRow(main, R.id.login, Login.class);
		fill(login, R.id.zhanghao, "login@example.com");
		fill(login, R.id.password, "654321");
		login.findViewById(R.id.login).performClick();
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong password must leave nobody logged in.
		assertNull(Myapplication.currentUser);
		fill(login, R.id.password, "123456");
		login.findViewById(R.id.login).performClick();
		waitFor(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("测试用户", Myapplication.currentUser.getNickName());
		String openId = Myapplication.currentUser.getOpenID();
		assertFalse(openId.isEmpty());
		// The openId is saved under the serinfo key that onCreate reads back.
		assertEquals(openId, main.getSharedPreferences("serinfo", 0).getString("openId", ""));
		backTo(main);
		assertMeTabShows(main, "测试用户");

		Myapplication.currentUser = null; // a new process
		((Myapplication) RuntimeEnvironment.getApplication()).onCreate();
		MainActivity again = startApp();
		// Selects the me tab through btnClick with the tab's layout view, as a tap on the bottom
		// bar would.
		again.btnClick(again.findViewById(R.id.id_person_layout));
		assertEquals(openId, Myapplication.currentUser.getOpenID());
		assertMeTabShows(again, "测试用户");
	}

	/**
	 * Asks for a reset for an unknown email and then a known one. The new password printed to
	 * standard output is captured and used to log in.
	 */
	@Test
	public void forgotPasswordMailsANewOne() throws Exception {
		register("forgot@example.com");
		MainActivity main = startApp();
		Login login = personRow(main, R.id.login, Login.class);
		login.findViewById(R.id.forget).performClick();
		Forgetpassword forget = next(login, Forgetpassword.class);
		assertEquals("忘记密码", text(forget, R.id.toptitle));
		forget.findViewById(R.id.login).performClick();
		assertEquals("邮箱不能为空", ShadowToast.getTextOfLatestToast());
		fill(forget, R.id.zhanghao, "nobody@example.com");
		forget.findViewById(R.id.login).performClick();
		waitFor(() -> "该邮箱未注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(forget.isFinishing());

		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// System.out goes to a buffer only around the reset request. The finally block restores it
		// even when the wait fails.
		System.setOut(new PrintStream(log, true, "UTF-8"));
		try {
			fill(forget, R.id.zhanghao, "forgot@example.com");
			forget.findViewById(R.id.login).performClick();
			waitFor(forget::isFinishing);
		} finally {
			System.setOut(out);
		}
		assertEquals("新密码已发送到您的邮箱", ShadowToast.getTextOfLatestToast());
		// Captures the word after the fixed prefix; \w+ stops at the first character that is not a
		// word character.
		Matcher mail = Pattern.compile("新密码是：(\\w+)").matcher(log.toString("UTF-8"));
		assertTrue(mail.find());
		// The Login screen stays open under the reset screen, so the same instance is filled
		// again.
		fill(login, R.id.zhanghao, "forgot@example.com");
		fill(login, R.id.password, mail.group(1));
		login.findViewById(R.id.login).performClick();
		waitFor(login::isFinishing);
		assertEquals("测试用户", Myapplication.currentUser.getNickName());
	}

	/**
	 * Changes every profile field and the avatar, and checks the saved icon path. It then logs out
	 * and back in with the new password to show the server kept each change.
	 */
	@Test
	public void editProfileUploadsAvatarAndServerKeepsChanges() throws Exception {
		MainActivity main = loggedIn("edit@example.com");
		me(main).findViewById(R.id.touxiang).performClick();
		XiugaiziliaoActivity edit = next(main, XiugaiziliaoActivity.class);
		// The form opens already filled from the current user's stored fields.
		assertEquals("13800000000", text(edit, R.id.id_phone));
		assertEquals("测试用户", text(edit, R.id.id_name));
		assertEquals("测试用户", text(edit, R.id.id_company));
		assertEquals("北京", text(edit, R.id.province));
		assertEquals("北京", text(edit, R.id.city));

		edit.findViewById(R.id.id_tx).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the click on the dialog's positive button start the picture
		// intent before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent pick = started(edit);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		pickPicture(edit, pick);

		fill(edit, R.id.id_phone, "13911112222");
		fill(edit, R.id.id_name, "李四");
		fill(edit, R.id.id_password, "newpass1");
		fill(edit, R.id.id_company, "市环保局");
		edit.findViewById(R.id.id_btn).performClick();
		waitFor(edit::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		String icon = Myapplication.currentUser.getIconPath();
		// Passing the path as the message shows its actual value when the check fails.
		assertTrue(icon, icon.contains("/hbbapp/HJPic/upload/"));
		// The uploaded icon path must also be written to serinfo so it survives a restart.
		assertEquals(icon, main.getSharedPreferences("serinfo", 0).getString("icon", ""));
		backTo(main);
		assertMeTabShows(main, "李四");

		// log out and in again with the new password: the server kept every change
		me(main).findViewById(R.id.r4).performClick();
		// The r2 row of the settings screen logs the user out before the next login.
		next(main, SettingActivity.class).findViewById(R.id.r2).performClick();
		logIn(main, "edit@example.com", "newpass1");
		assertEquals("李四", Myapplication.currentUser.getNickName());
		assertEquals("13911112222", Myapplication.currentUser.getPhone());
		assertEquals("市环保局", Myapplication.currentUser.getCompany());
		assertEquals(icon, Myapplication.currentUser.getIconPath());
	}

	/**
	 * Checks the phone, name and password toasts on the edit screen. It then saves with an openId
	 * the server does not know, which must close the screen and open Login.
	 */
	@Test
	public void editProfileChecksFieldsAndUnknownUserGoesToLogin() throws Exception {
		MainActivity main = loggedIn("checks@example.com");
		me(main).findViewById(R.id.touxiang).performClick();
		XiugaiziliaoActivity edit = next(main, XiugaiziliaoActivity.class);
		View save = edit.findViewById(R.id.id_btn);
		fill(edit, R.id.id_phone, "");
		save.performClick();
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		// Eleven digits with a wrong leading digit, so the format check fails rather than the
		// length check.
		fill(edit, R.id.id_phone, "23800000000");
		save.performClick();
		assertEquals("手机号格式不对", ShadowToast.getTextOfLatestToast());
		fill(edit, R.id.id_phone, "13800000000");
		// Eleven characters, enough to trip the name-too-long check.
		fill(edit, R.id.id_name, "一二三四五六七八九十一");
		save.performClick();
		assertEquals("姓名过长", ShadowToast.getTextOfLatestToast());
		fill(edit, R.id.id_name, "");
		save.performClick();
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		fill(edit, R.id.id_name, "张三");
		fill(edit, R.id.id_password, "12345");
		save.performClick();
		assertEquals("密码不能小于6位", ShadowToast.getTextOfLatestToast());
		// An empty password passes the length check, so the next click reaches the server.
		fill(edit, R.id.id_password, "");

		Myapplication.currentUser.setOpenID("unknown-open-id"); // a user the server doesn't know
		save.performClick();
		waitFor(edit::isFinishing);
		next(edit, Login.class);
	}

	/** Logs in through the me tab's login link and the Login screen. */
	private static void logIn(MainActivity main, String email, String password) throws Exception {
		// Opens Login from the me tab, fills it and waits for it to finish, which only happens
		// when the login succeeds.
		me(main).findViewById(R.id.login).performClick();
		Login login = next(main, Login.class);
		fill(login, R.id.zhanghao, email);
		fill(login, R.id.password, password);
		login.findViewById(R.id.login).performClick();
		waitFor(login::isFinishing);
	}

	/**
	 * For a logged-in user the me tab shows the name and hides the li view. The avatar must end up
	 * as a RoundedDrawable, the type made by the rounded displayer.
	 */
	private static void assertMeTabShows(MainActivity main, String name) throws Exception {
		View me = me(main);
		assertEquals(name, text(me, R.id.nickname));
		assertEquals(View.VISIBLE, me.findViewById(R.id.nickname).getVisibility());
		assertEquals(View.GONE, me.findViewById(R.id.li).getVisibility());
		ImageView avatar = (ImageView) me.findViewById(R.id.touxiang);
		waitFor(() -> avatar.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
	}

	/** The user pulls the city list while the server answers this: the refresh starts and ends. */
	static void pullFails(Activity a, int code, String body) throws Exception {
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.citylist);
		// Inside the try the request has arrived and the refresh is still running. The list must
		// stop refreshing only after the answer is closed.
		try (Answer answer = new Answer(code, body, true)) {
			pull(ptr);
			waitFor(() -> answer.requests.size() == 1);
			assertTrue(ptr.isRefreshing());
		}
		waitFor(() -> !ptr.isRefreshing());
	}

	private static void tapRow(Activity a, int pos, int count) throws Exception {
		ListView list = list(a, R.id.citylist);
		// Waits for count + 2 rows before tapping the row at pos.
		rows(list, count + 2);
		tap(list, pos);
	}
}
