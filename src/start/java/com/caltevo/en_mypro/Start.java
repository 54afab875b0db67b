package com.caltevo.en_mypro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.caltevo.en_mypro_activity.MainActivity;
import com.caltevo.en_mypro_activity.Welcome;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start (not a test): the server stand-in and the manifest's launcher activity under
 * Robolectric, followed from Welcome into MainActivity, with a picture of each screen saved under
 * target/. Run with: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start extends AppRun {

	@Test
	public void run() throws Exception {
		// setup() takes the activity through create, start and resume.
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		settle();
		save(welcome, "target/screen-1-welcome.png");
		// Moves the main looper's clock by 3 seconds, the value of ConsValues.gi_time, so that
		// Welcome hands over to MainActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		MainActivity main = next(welcome, MainActivity.class);
		ListView news = ((com.handmark.pulltorefresh.library.PullToRefreshListView) main
				.findViewById(R.id.mylist)).getRefreshableView();
		// Polls until the news adapter reports more than 20 entries.
		waitFor(() -> news.getAdapter().getCount() > 20);
		settle();
		save(main, "target/screen-2-main.png");
		System.out.println("Welcome and MainActivity shown; pictures in target/screen-*.png");
	}

	/** Two seconds of real time for the pictures to arrive, without moving the app's clock. */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 40; i++) {
			// idle runs tasks that are due without moving the clock, and the sleep lets background
			// threads post their results. 40 rounds of 50 ms make the two seconds.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private static void save(Activity activity, String file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The decor view must already be laid out, or createBitmap throws on a zero width or
		// height.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
