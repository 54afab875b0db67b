/*
 * Drives the app from launch into the detail screen and the search tab, checking what each shows
 * against the served documents. The first test opens a news row and checks the page address it
 * loads and the share it sends. The second runs searches, pages through results, mixes in failed
 * and empty answers, and checks the no-results message. Both work on views found through column
 * and list in the activity that startApp returned.
 */
package com.caltevo.en_mypro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.caltevo.en_mypro_activity.Detail;
import com.caltevo.en_mypro_activity.MainActivity;
import com.caltevo.en_mypro_fragment.Newsfragment;
import com.caltevo.en_mypro_fragment.Searchfragment;

import org.junit.Test;

public class DetailSearchTest extends AppRun {

	@Test
	public void detailLoadsTheDocumentAndSharesItsTitleAndLink() throws Exception {
		MainActivity main = startApp();
		ListView lv = list(column(main, Newsfragment.class).getView(), R.id.mylist);
		rows(lv, 36);
		// The expected document and channel ids given here come back in the page address checked
		// next, as docId and chanlId.
		Detail d = tapIntoDetail(main, lv, 5, "10002", "4305");
		String url = url(d);
		assertTrue(url, url.endsWith("/hbbapp/paper/showNews.do?chanlId=4305&docId=10002"));
		// The click and checks repeat until the subject holds the document's title, and each try
		// also requires the sent text to be the subject, one space, then the url.
		waitFor(() -> {
			d.findViewById(R.id.btn_fenxiang).performClick();
			Intent chooser = started(d);
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_SUBJECT) + " " + url);
			return "重点流域水污染防治规划印发实施".equals(send.getStringExtra(Intent.EXTRA_SUBJECT));
		});
	}

	@Test
	public void searchListsMatchesPagesOpensDetailAndSaysWhenNothingMatches() throws Exception {
		MainActivity main = startApp();
		// Clicking the search tab brings Searchfragment on screen, whose view holds the key field,
		// the result list and the nodata label.
		main.findViewById(R.id.id_socal_layout).performClick();
		View v = column(main, Searchfragment.class).getView();
		EditText key = v.findViewById(R.id.id_edit_serch);
		ListView lv = list(v, R.id.slist);
		key.setText("环境信息摘要");
		// IME_ACTION_SEARCH starts the search as the keyboard's search key would.
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The first page is awaited by row count, and nodata must stay gone while there are
		// results.
		rows(lv, 22);
		assertEquals(View.GONE, v.findViewById(R.id.nodata).getVisibility());
		assertEquals("环境信息摘要（第26期）", text(row(lv, 1), R.id.title));
		// page 2 fails while the user taps its loading footer, which opens nothing; the next fling asks again
		try (Answer a = new Answer(500, "", true)) {
			flingToEnd(lv);
			waitFor(() -> a.requests.size() == 1);
			touch(lv, lv.getLastVisiblePosition());
			assertNull(started(main));
		}
		// Once the block closes, the fling repeats until page 2 arrives and the list holds 28
		// rows, six more than before.
		waitFor(() -> {
			flingToEnd(lv);
			return lv.getAdapter().getCount() == 28;
		});
		// Row 26 comes from page 2, so this shows that paged rows open detail too.
		tapIntoDetail(main, lv, 26, "11026", "14284");

		// a new search on its way: the old rows are gone, a fling back up shows none
		try (Answer a = new Answer(200, "{\"status\":0,\"list\":[]}", true)) {
			// Cancel sends the current key again, and in this block the answer is an empty list
			// with status 0.
			v.findViewById(R.id.cancel).performClick();
			waitFor(() -> a.requests.size() == 1);
			lv.fling(-30000);
			idle(1000);
		}
		waitFor(() -> v.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
		// the same search again pages from page 1
		v.findViewById(R.id.cancel).performClick();
		rows(lv, 22);
		flingToEnd(lv);
		rows(lv, 28);

		key.setText("大气污染");
		v.findViewById(R.id.cancel).performClick();
		// A different key gives a shorter result of 5 rows.
		rows(lv, 5);
		assertEquals("全国大气污染防治工作会议召开", text(row(lv, 1), R.id.title));

		key.setText("没有这样的标题");
		v.findViewById(R.id.cancel).performClick();
		waitFor(() -> v.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
		assertEquals("没有找到相关内容", text(v, R.id.nodata));
	}
}
