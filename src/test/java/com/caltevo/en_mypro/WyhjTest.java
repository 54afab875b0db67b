/*
 * Tests the posts column: its picture pager, paging, pull to refresh, opening a post and
 * commenting on it. morePosts runs once for the class and adds 17 posts, giving 21 of type 1, one
 * more than a page of 20. The row numbers used below follow from that order. Rows 0 and 1 are the
 * list header and the picture pager, so posts start at row 2 and page 1 ends at row 21.
 */
package com.caltevo.en_mypro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.caltevo.en_mypro_activity.MainActivity;
import com.caltevo.en_mypro_activity.PinlunActivity;
import com.caltevo.en_mypro_activity.Wyhjdetail;
import com.caltevo.en_mypro_fragment.Woyuhuanjingfragment;
import com.caltevo.en_mypro_view.Cust_ViewPage;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WyhjTest extends AppRun {

	/** 21 type-1 posts: 17 made now (30008-30024), then the seed's 30004, 30003, 30002, 30001. */
	@BeforeClass
	public static void morePosts() throws Exception {
		String id = openId("many@example.com");
		// Each post goes under this user's id with type "1" and the city 北京. The last one, 随手拍17,
		// is the newest and lists first.
		for (int i = 1; i <= 17; i++) post(id, "1", "北京", "随手拍" + i);
	}

	static PullToRefreshListView posts(MainActivity main) {
		// Returns the pull-to-refresh wrapper; tests read rows from getRefreshableView and pull on
		// the wrapper.
		return column(main, Woyuhuanjingfragment.class).getView().findViewById(R.id.mylist);
	}

	@Test
	public void picturePagerAndPostsWithPagingAndRefresh() throws Exception {
		MainActivity main = startApp();
		PullToRefreshListView ptr = posts(main);
		ListView lv = ptr.getRefreshableView();
		// list header, picture pager, 20 posts, list footer
		waitFor(() -> lv.getAdapter().getCount() == 23 && ((ViewGroup) row(lv, 1).findViewById(R.id.dot_layout)).getChildCount() == 3);
		View pager = row(lv, 1);
		assertEquals("社区设立了废旧电池回收点，方便居民投放。", text(pager, R.id.articlebar_title));
		((Cust_ViewPage) pager.findViewById(R.id.gallery)).setCurrentItem(1);
		assertEquals("附近工地没有覆盖裸土，刮风时扬尘很大。", text(pager, R.id.articlebar_title));
		tap(lv, 1); // the caption, not a picture: nothing opens
		assertNull(started(main));
		assertEquals("测试用户", text(row(lv, 2), R.id.name));
		assertEquals("随手拍17", text(row(lv, 2), R.id.content));
		// Row 20 is the 19th post, which by the order above is 30003; it has no picture.
		View noPicture = row(lv, 20);
		assertEquals("公园新增了一片绿地，环境越来越好。", text(noPicture, R.id.content));
		assertEquals(View.GONE, noPicture.findViewById(R.id.img).getVisibility());

		flingToEnd(lv);
		// The fling brings page 2 with the single post 30001: 24 rows, with that post at row 22.
		rows(lv, 24);
		View last = row(lv, 22);
		assertEquals("小区旁边的河道里漂着不少垃圾，希望尽快清理。", text(last, R.id.content));
		assertEquals("环保志愿者", text(last, R.id.name));
		assertTrue(text(last, R.id.time).endsWith(" 10:20:00"));
		assertEquals(View.VISIBLE, last.findViewById(R.id.img).getVisibility());

		lv.setSelection(0);
		idle(100);
		// A pull from the top reloads page 1 alone: 23 rows again, still three dots.
		pull(ptr);
		waitFor(() -> !ptr.isRefreshing());
		assertEquals(23, lv.getAdapter().getCount());
		assertEquals("随手拍17", text(row(lv, 2), R.id.content));
		assertEquals(3, ((ViewGroup) row(lv, 1).findViewById(R.id.dot_layout)).getChildCount());

		// Row 21 holds the 20th post, which is 30002.
		tap(lv, 21);
		Wyhjdetail detail = next(main, Wyhjdetail.class);
		assertEquals("30002", detail.getIntent().getStringExtra("id"));
		assertEquals("1", detail.getIntent().getStringExtra("type"));
	}

	@Test
	public void detailShowsThePostAndTakesAComment() throws Exception {
		MainActivity main = loggedIn("reader@example.com");
		ListView lv = posts(main).getRefreshableView();
		rows(lv, 23);
		// Row 2 holds the newest post, 30024.
		tap(lv, 2);
		Wyhjdetail detail = next(main, Wyhjdetail.class);
		String page = url(detail);
		assertTrue(page, page.endsWith("/hbbapp/paper/showHuanJingNewsDetail.do?docId=30024&type=1"));

		detail.findViewById(R.id.txt_pl).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Sending an empty comment only raises a toast and keeps the dialog open.
		dialog.findViewById(R.id.btn2).performClick();
		assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.edit)).setText("支持 清理");
		dialog.findViewById(R.id.btn2).performClick();
		assertFalse(dialog.isShowing());
		waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", text(detail, R.id.comcount));

		detail.findViewById(R.id.btn_pinglun).performClick();
		PinlunActivity comments = next(detail, PinlunActivity.class);
		ListView cl = list(comments, R.id.pllist);
		rows(cl, 3);
		assertEquals("支持 清理", text(row(cl, 1), R.id.content));
		assertEquals("测试用户", text(row(cl, 1), R.id.username));

		// A second detail screen built from the same intent must read the count of 1 from the
		// server on its own.
		Wyhjdetail again = Robolectric.buildActivity(Wyhjdetail.class, detail.getIntent()).setup().get();
		waitFor(() -> again.findViewById(R.id.comcount).getVisibility() == View.VISIBLE);
		assertEquals("1", text(again, R.id.comcount));
	}

	@Test
	public void pagingAsksEachPageOnceAndARefusedRefreshEnds() throws Exception {
		MainActivity main = startApp();
		PullToRefreshListView ptr = posts(main);
		ListView lv = ptr.getRefreshableView();
		rows(lv, 23);
		nextPageOnceThenAgain(lv, 24);
		lv.setSelection(0);
		idle(100);
		// A status-1 answer to the pull must still end the refresh.
		try (Answer a = new Answer(200, "{\"status\":1,\"msg\":\"x\"}", false)) {
			pull(ptr);
			waitFor(() -> !ptr.isRefreshing());
		}
	}
}
