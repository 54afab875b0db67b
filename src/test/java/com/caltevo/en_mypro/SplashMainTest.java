/*
 * Checks the splash screen, then the main screen's tabs, sliding menu and back handling. The first
 * test waits for the ad picture and steps the countdown with idle(1000): 3, 2, 1, then
 * MainActivity. The second test skips at once with a tap. back sends both halves of a BACK key
 * press, so code reacting to either the down or the up sees it.
 */
package com.caltevo.en_mypro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltevo.en_mypro_activity.MainActivity;
import com.caltevo.en_mypro_activity.Welcome;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SplashMainTest extends AppRun {

	private static void back(android.app.Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void splashShowsTheAdAndCountsDownIntoMain() throws Exception {
		Welcome w = Robolectric.buildActivity(Welcome.class).setup().get();
		ImageView ad = w.findViewById(R.id.iamge_ad);
		MemoryCache cache = ImageLoader.getInstance().getMemoryCache();
		// the picture shown is the one loaded from the path getLoadingAdPic.do answered
		waitFor(() -> {
			Bitmap shown = ((BitmapDrawable) ad.getDrawable()).getBitmap();
			for (String key : cache.keys())
				if (key.contains("/hbbapp/HJPic/ad/ad.png") && cache.get(key) == shown) return true;
			return false;
		});
		assertEquals("3", text(w, R.id.txt_time));
		// Back during the countdown is ignored: the splash screen stays.
		back(w);
		assertFalse(w.isFinishing());
		idle(1000);
		assertEquals("2", text(w, R.id.txt_time));
		idle(1000);
		assertEquals("1", text(w, R.id.txt_time));
		// After two seconds the counter reads 1 and nothing has started yet; the start comes with
		// the third second.
		assertNull(started(w));
		idle(1000);
		assertEquals(MainActivity.class.getName(), started(w).getComponent().getClassName());
		assertTrue(w.isFinishing());
	}

	@Test
	public void skipGoesAtOnceAndOnlyOnce() {
		Welcome w = Robolectric.buildActivity(Welcome.class).setup().get();
		((View) w.findViewById(R.id.txt_time).getParent()).performClick();
		assertEquals(MainActivity.class.getName(), started(w).getComponent().getClassName());
		assertTrue(w.isFinishing());
		// Three seconds later no further start is seen, so the countdown did not open MainActivity
		// a second time.
		idle(3000);
		assertNull(started(w));
	}

	@Test
	public void tabsSwitchPagesAndColoursMenuOpensAndBackTwiceLeaves() {
		MainActivity main = startApp();
		// Colour values are read from resources so they can be compared with getCurrentTextColor.
		int blue = main.getResources().getColor(R.color.blue), gray = main.getResources().getColor(R.color.gray);
		int[] tabs = { R.id.id_home_layout, R.id.id_socal_layout, R.id.id_person_layout };
		int[] texts = { R.id.text_home, R.id.text_socal, R.id.text_person };
		int[] imgs = { R.id.img_home, R.id.img_socal, R.id.img_person };
		// icons[t] lists the expected images when tab t is selected: the selected tab shows its
		// a033/a044/a055 variant and the others a03/a04/a05. For example, t = 1 expects a03, a044,
		// a05.
		int[][] icons = { { R.drawable.a033, R.drawable.a04, R.drawable.a05 }, { R.drawable.a03, R.drawable.a044, R.drawable.a05 },
				{ R.drawable.a03, R.drawable.a04, R.drawable.a055 } };
		// In the order 1, 2, 0, each tab is selected from a different one, ending back on home.
		for (int t : new int[] { 1, 2, 0 }) {
			main.findViewById(tabs[t]).performClick();
			idle(500);
			// myviewpager is a static field of MainActivity, read without the instance.
			assertEquals(t, MainActivity.myviewpager.getCurrentItem());
			for (int i = 0; i < 3; i++) {
				assertEquals(i == t ? blue : gray, ((TextView) main.findViewById(texts[i])).getCurrentTextColor());
				assertEquals(icons[t][i], shadowOf(((ImageView) main.findViewById(imgs[i])).getDrawable()).getCreatedFromResId());
			}
		}
		SlidingMenu menu = main.getSlidingMenu();
		// topback toggles the sliding menu: the first click opens it and the second closes it.
		main.findViewById(R.id.topback).performClick();
		assertTrue(menu.isMenuShowing());
		main.findViewById(R.id.topback).performClick();
		assertFalse(menu.isMenuShowing());

		// The first back only raises the toast; the second, right after it, finishes the screen.
		back(main);
		assertEquals("再次点击返回键，将退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
	}
}
