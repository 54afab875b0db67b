package com.caltevo.en_mypro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caltevo.en_mypro_activity.Detail;
import com.caltevo.en_mypro_activity.MainActivity;
import com.caltevo.en_mypro_fragment.MainFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.time.Duration;

/** Helpers for the list screens: a column of the home screen, rows, taps, flings and refreshes. */
public abstract class ListRun extends AppRun {

	/** The fragment of this type: a tab page of MainActivity or a column of the home screen. */
	static <T extends Fragment> T column(MainActivity main, Class<T> type) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) return type.cast(f);
			if (f instanceof MainFragment)
				for (Fragment c : f.getChildFragmentManager().getFragments())
					if (type.isInstance(c)) return type.cast(c);
		}
		throw new AssertionError("no fragment " + type.getSimpleName());
	}

	/** The ListView inside the pull-to-refresh list with this id. */
	@SuppressWarnings("unchecked")
	static ListView list(View root, int id) {
		return ((PullToRefreshBase<ListView>) root.findViewById(id)).getRefreshableView();
	}

	static ListView list(Activity a, int id) {
		return list(a.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The text a row at this ListView position shows in the view with this id. */
	static String row(ListView lv, int pos, int id) {
		return text(lv.getAdapter().getView(pos, null, lv), id);
	}

	/** Waits until the ListView holds this many positions (header and footers included). */
	static void rows(ListView lv, int count) throws Exception {
		waitFor(() -> lv.getAdapter().getCount() == count);
	}

	static void tap(ListView lv, int pos) {
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, 0);
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The user flings the list to its end. */
	static void flingToEnd(ListView lv) {
		lv.fling(30000);
		idle(1000);
	}

	/** The user pulls the list down from its top and lets go: a refresh. */
	static void pull(View ptr) {
		long t = SystemClock.uptimeMillis();
		int[][] moves = { { MotionEvent.ACTION_DOWN, 20 }, { MotionEvent.ACTION_MOVE, 60 }, { MotionEvent.ACTION_MOVE, 400 },
				{ MotionEvent.ACTION_MOVE, 800 }, { MotionEvent.ACTION_UP, 800 } };
		for (int[] m : moves)
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], ptr.getWidth() / 2f, m[1], 0));
		idle(1000);
	}

	/** Taps the row, which opens Detail for these ids. */
	static Detail tapIntoDetail(Activity from, ListView lv, int pos, String docId, String channelId) {
		tap(lv, pos);
		Detail d = next(from, Detail.class);
		assertEquals(docId, d.getIntent().getStringExtra("detailid"));
		assertEquals(channelId, d.getIntent().getStringExtra("channelid"));
		return d;
	}

	static Intent started(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}
}
