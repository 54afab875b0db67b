/*
 * Works through MainActivity's me tab and the screens it opens. A logged-in user's settings screen
 * sizes and clears both caches, flips push through the jpush preferences, and logs out. An update
 * is offered with version 2 stored but not with 1, and yes leads to UpdataService writing a
 * package and opening it for install. Login-only rows show a toast until login.
 */
package com.caltevo.en_mypro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ToggleButton;

import com.caltevo.en_mypro_activity.Dingyue_my_Activity;
import com.caltevo.en_mypro_activity.FankuiActivity;
import com.caltevo.en_mypro_activity.GuanyuwomenActivity;
import com.caltevo.en_mypro_activity.MainActivity;
import com.caltevo.en_mypro_activity.MypinglunActivity;
import com.caltevo.en_mypro_activity.SettingActivity;
import com.caltevo.en_mypro_activity.ShoucangActivity;
import com.caltevo.en_mypro_activity.UpdataService;
import com.caltevo.en_mypro_activity.Wodeshengqinglist_Avtivity;
import com.caltevo.en_mypro_util.Myapplication;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, the update offer, about us and the "me" tab's entries that need a login. */
public class PersonCenterTest extends AppRun {

	@Test
	public void settingsShowAndClearCacheKeepPushAndLogOut() throws Exception {
		MainActivity main = loggedIn("set@example.com");
		Application app = RuntimeEnvironment.getApplication();
		// A 1 MB file in the internal cache and a 2 MB file in the external cache make the 3M
		// shown. Clearing must delete both and show 0K.
		File[] cached = { new File(app.getCacheDir(), "a"), new File(app.getExternalCacheDir(), "b") };
		for (int i = 0; i < 2; i++) {
			try (FileOutputStream out = new FileOutputStream(cached[i])) {
				out.write(new byte[(i + 1) * 1024 * 1024]);
			}
		}
		SettingActivity set = settings(main);
		assertEquals("3M", text(set, R.id.size));
		set.findViewById(R.id.r1).performClick();
		assertEquals("0K", text(set, R.id.size));
		assertFalse(cached[0].exists() || cached[1].exists());

		// Push starts off. Each click flips the stopped flag in the jpush preferences, and a newly
		// opened settings screen reads the state back.
		ToggleButton push = (ToggleButton) set.findViewById(R.id.tglSound);
		assertFalse(push.isChecked());
		push.performClick();
		assertFalse(app.getSharedPreferences("jpush", 0).getBoolean("stopped", true));
		push = (ToggleButton) settings(main).findViewById(R.id.tglSound);
		assertTrue(push.isChecked());
		push.performClick();
		assertTrue(app.getSharedPreferences("jpush", 0).getBoolean("stopped", false));
		assertFalse(((ToggleButton) settings(main).findViewById(R.id.tglSound)).isChecked());

		// Logging out clears the current user and the stored openId and finishes settings. The me
		// tab then shows the login entry instead of the nickname.
		set = settings(main);
		set.findViewById(R.id.r2).performClick();
		assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
		assertTrue(set.isFinishing());
		assertNull(Myapplication.currentUser);
		assertEquals("", app.getSharedPreferences("serinfo", 0).getString("openId", ""));
		backTo(main);
		assertEquals(View.VISIBLE, me(main).findViewById(R.id.li).getVisibility());
		assertEquals(View.GONE, me(main).findViewById(R.id.nickname).getVisibility());
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// With version 1 stored, neither the launch nor the settings check makes an offer. With 2
		// stored, both do, and both start the service with the same path.
		app.getSharedPreferences("onlineconfig", 0).edit().putString("version", "1").commit();
		MainActivity main = startApp();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		settings(main).findViewById(R.id.rn).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		app.getSharedPreferences("onlineconfig", 0).edit().putString("version", "2").commit();
		main = startApp();
		Intent update = sayYes();
		settings(main).findViewById(R.id.rn).performClick();
		assertEquals(update.getStringExtra("path"), sayYes().getStringExtra("path"));

		// The intent must resolve to a declared service. Running its command must end in an
		// install view whose file matches the served package byte for byte.
		assertNotNull(app.getPackageManager().resolveService(update, 0));
		Robolectric.buildService(UpdataService.class, update).create().startCommand(0, 1);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/HJPic/apk/en_mypro.apk")),
				Files.readAllBytes(Paths.get(install.getData().getPath())));
	}

	@Test
	public void entriesNeedALoginAndAboutUsOpensForAll() throws Exception {
		register("entries@example.com");
		MainActivity main = startApp();
		// btnClick with the person layout switches to the me tab.
		main.btnClick(main.findViewById(R.id.id_person_layout));
		// r4, which is settings, and r6, which is about us, are left out, and every other row here
		// needs a login.
		int[] rows = { R.id.r1, R.id.r2, R.id.r3, R.id.r5, R.id.r7 };
		for (int row : rows) {
			// Resetting first makes each row's toast its own, not one left over from the previous
			// row.
			ShadowToast.reset();
			me(main).findViewById(row).performClick();
			assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
			assertNull(started(main));
		}
		me(main).findViewById(R.id.r6).performClick();
		GuanyuwomenActivity about = next(main, GuanyuwomenActivity.class);
		assertEquals("关于我们", text(about, R.id.toptitle));
		assertTrue(url(about).endsWith("/zcxy/gywm.html"));

		login(main, "entries@example.com");
		Class<?>[] screens = { Dingyue_my_Activity.class, ShoucangActivity.class, MypinglunActivity.class,
				FankuiActivity.class, Wodeshengqinglist_Avtivity.class };
		// After login, the rows open these screens in the same order.
		for (int i = 0; i < rows.length; i++) {
			me(main).findViewById(rows[i]).performClick();
			next(main, screens[i].asSubclass(android.app.Activity.class));
		}
	}

	private static SettingActivity settings(MainActivity main) {
		return personRow(main, R.id.r4, SettingActivity.class);
	}

	/** Answers yes to the update offer shown; the service it starts. */
	private static Intent sayYes() {
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本，是否更新？", shadowOf(offer).getMessage().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the click's work run before the started service is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdataService.class.getName(), service.getComponent().getClassName());
		return service;
	}
}
