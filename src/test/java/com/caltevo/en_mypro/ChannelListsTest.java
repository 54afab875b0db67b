/*
 * Tests the news channel lists reached from the home news column and the sliding menu: each
 * screen's title, its row texts, paging after a full page and the ids a tapped row passes to
 * Detail. The last four tests build the screens directly while an Answer server replies with a
 * fixed page of 20 rows or a refusal. With those replies they check that a footer tap during a
 * held page load opens nothing, that a failed page is asked for again on the next scroll, and that
 * a pull ends even when its answer fails. Row positions count the list's header and footers.
 */
package com.caltevo.en_mypro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.caltevo.en_mypro_activity.Detail;
import com.caltevo.en_mypro_activity.Dy_News_picActivity;
import com.caltevo.en_mypro_activity.JinritoutiaoActivity;
import com.caltevo.en_mypro_activity.MainActivity;
import com.caltevo.en_mypro_activity.Xinxigongkai_list_activity;
import com.caltevo.en_mypro_activity.ZgongbaoActivity;
import com.caltevo.en_mypro_activity.ZmuluActivity;
import com.caltevo.en_mypro_activity.ZnianbaoActivity;
import com.caltevo.en_mypro_activity.ZwfwlistActivity;
import com.caltevo.en_mypro_activity.ZzhinanActivity;
import com.caltevo.en_mypro_fragment.Newsfragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ChannelListsTest extends AppRun {

	/**
	 * The home news list is ready once it holds 36 positions; each test that needs it waits for
	 * that count.
	 */
	private static ListView news(MainActivity main) throws Exception {
		ListView lv = list(column(main, Newsfragment.class).getView(), R.id.mylist);
		rows(lv, 36);
		return lv;
	}

	@Test
	public void yaowenMoreListsTheNewsChannel() throws Exception {
		MainActivity main = startApp();
		// Row 3 of the home list carries the "more" button that opens 环境要闻.
		row(news(main), 3).findViewById(R.id.more).performClick();
		Dy_News_picActivity more = next(main, Dy_News_picActivity.class);
		assertEquals("环境要闻", text(more, R.id.toptitle));
		ListView lv = list(more, R.id.mylist);
		rows(lv, 15);
		assertEquals("饮用水水源地环境保护专项检查启动", text(row(lv, 13), R.id.txt_content_1));
		// The tapped row must pass document id 10013 and channel 4305 to Detail.
		tapIntoDetail(more, lv, 13, "10013", "4305");
	}

	@Test
	public void zhaiyaoMoreAddsThePageAfterAFullOne() throws Exception {
		MainActivity main = startApp();
		ListView home = news(main);
		row(home, 14).findViewById(R.id.more).performClick();
		ZwfwlistActivity more = next(main, ZwfwlistActivity.class);
		assertEquals("摘要", text(more, R.id.toptitle));
		ListView lv = list(more, R.id.ttlist);
		// 22 positions is a full page of 20 rows plus header and footer; the fling adds six more
		// positions.
		rows(lv, 22);
		flingToEnd(lv);
		rows(lv, 28);
		assertEquals("环境信息摘要（第1期）", text(row(lv, 26), R.id.title));
		tapIntoDetail(more, lv, 26, "11026", "14284");
	}

	@Test
	public void toutiaoRowOpensTheHeadlines() throws Exception {
		MainActivity main = startApp();
		// Row 2 of the home list is the headline row, and a tap on it opens the headlines screen.
		tap(news(main), 2);
		JinritoutiaoActivity today = next(main, JinritoutiaoActivity.class);
		assertEquals("今日头条", text(today, R.id.toptitle));
		ListView lv = list(today, R.id.ttlist);
		rows(lv, 15);
		assertEquals("全国大气污染防治工作会议召开", text(row(lv, 1), R.id.title));
		tapIntoDetail(today, lv, 1, "10001", "4305");
	}

	/**
	 * topback opens the sliding menu; the assertion makes sure it shows before an item is clicked.
	 */
	private static void menu(MainActivity main, int item) {
		main.findViewById(R.id.topback).performClick();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		main.findViewById(item).performClick();
	}

	@Test
	public void menuGuideAndCatalogue() throws Exception {
		MainActivity main = startApp();
		menu(main, R.id.r1);
		ZzhinanActivity guide = next(main, ZzhinanActivity.class);
		assertEquals("信息公开指南", text(guide, R.id.toptitle));
		// The guide is a fixed page loaded in a WebView.
		assertTrue(url(guide).endsWith("/hbbapp/zcxy/publicinfoguide/index.html"));
		// r2 is clicked on main without calling menu again.
		main.findViewById(R.id.r2).performClick();
		ZmuluActivity catalogue = next(main, ZmuluActivity.class);
		// The sixth section's name appears last, so once it is in, every section list has been
		// filled: 3 entries in the first and 2 in the last.
		waitFor(() -> text(catalogue, R.id.name6).equals("应急管理"));
		assertEquals("机构概况", text(catalogue, R.id.name1));
		ListView first = catalogue.findViewById(R.id.mylist1), last = catalogue.findViewById(R.id.mylist6);
		assertEquals(3, first.getAdapter().getCount());
		assertEquals("内设机构", text(row(first, 2), R.id.title));
		assertEquals(2, last.getAdapter().getCount());
		assertEquals("突发环境事件", text(row(last, 1), R.id.title));
	}

	@Test
	public void menuAnnualReportsOpenInDetail() throws Exception {
		MainActivity main = startApp();
		menu(main, R.id.r4);
		ZnianbaoActivity reports = next(main, ZnianbaoActivity.class);
		assertEquals("信息公开年报", text(reports, R.id.toptitle));
		ListView lv = list(reports, R.id.mylist);
		rows(lv, 6);
		assertEquals("2011年政府信息公开工作年度报告", text(row(lv, 4), R.id.title));
		Detail d = tapIntoDetail(reports, lv, 4, "17004", "4420");
		assertTrue(url(d).endsWith("/hbbapp/paper/showyearReportDetail.do?chanlId=4420&docId=17004"));
		// Detail hides its bottom bar for an annual report.
		assertEquals(View.GONE, d.findViewById(R.id.bottom).getVisibility());
	}

	@Test
	public void menuBulletinsPageAndOpenInDetail() throws Exception {
		MainActivity main = startApp();
		menu(main, R.id.r5);
		ZgongbaoActivity bulletins = next(main, ZgongbaoActivity.class);
		assertEquals("信息公开公报", text(bulletins, R.id.toptitle));
		ListView lv = list(bulletins, R.id.mylist);
		rows(lv, 22);
		flingToEnd(lv);
		// The fling adds two positions after the full first page of 22.
		rows(lv, 24);
		assertEquals("1993年环境状况公报", text(row(lv, 22), R.id.title));
		Detail d = tapIntoDetail(bulletins, lv, 22, "17122", "4421");
		assertTrue(url(d).endsWith("/hbbapp/paper/showNews.do?chanlId=4421&docId=17122"));
	}

	/** A server page of 20 rows, with the fields each of these lists reads. */
	private static final String FULL = "{\"status\":0,\"list\":[" + String.join(",", Collections.nCopies(20,
			"{\"DOCTITLE\":\"t\",\"COMMENTCOUNT\":\"0\",\"APPFILE\":\"\",\"DOCID\":\"1\",\"DOCCHANNEL\":\"1\",\"TITLE\":\"t\","
					+ "\"PUBTIME\":\"p\",\"METADATAID\":\"1\",\"CHANNELID\":\"1\",\"DOCPUBTIME\":\"p\",\"channelId\":\"1\"}")) + "]}";
	/**
	 * A reply with status 1 and a msg is a refusal in these lists.
	 */
	private static final String STATUS1 = "{\"status\":1,\"msg\":\"x\"}";

	/** The screen opened while the server answers a full page. */
	private static <T extends Activity> T onFullPage(Class<T> type, Intent intent, int listId) throws Exception {
		// The Answer is closed once the first page is in, so later requests go back to the usual
		// server.
		try (Answer full = new Answer(200, FULL, false)) {
			T a = Robolectric.buildActivity(type, intent).setup().get();
			rows(list(a, listId), 22);
			return a;
		}
	}

	/** A tap on the loading footer while page 2 loads opens nothing; then page 2 shows. */
	private static void footerTapWhileLoading(Activity a, int listId) throws Exception {
		ListView lv = list(a, listId);
		// With hold set, page 2 stays pending until the Answer is closed, so the footer is tapped
		// while it loads.
		try (Answer held = new Answer(200, FULL, true)) {
			flingToEnd(lv);
			waitFor(() -> held.requests.size() == 1);
			touch(lv, 22);
			// The tap during loading must not have started any screen.
			assertNull(started(a));
		}
		// Closing the Answer releases page 2: 22 positions plus its 20 rows make 42.
		rows(lv, 42);
	}

	/** The server fails the next page and then a pull: the footer goes, the next scroll asks for the same page, the refresh ends. */
	private static void failedPageAndPull(Activity a, int listId) throws Exception {
		ListView lv = list(a, listId);
		PullToRefreshBase<?> ptr = a.findViewById(listId);
		// The count before the fling, which the failed page must leave unchanged.
		int count = lv.getAdapter().getCount();
		try (Answer failing = new Answer(200, STATUS1, false)) {
			flingToEnd(lv);
			waitFor(() -> failing.requests.size() == 1);
			rows(lv, count);
			// A fling up and back down makes the list reach its end again, which asks for the page
			// once more.
			lv.fling(-3000);
			idle(1000);
			flingToEnd(lv);
			waitFor(() -> failing.requests.size() >= 2);
			// Both requests have the same URL, so the failed page number was not advanced.
			assertEquals(failing.requests.get(0), failing.requests.get(1));
			lv.setSelection(0);
			idle(100);
			pull(ptr);
			// A pull asks for page 1 again; the \b keeps a request for page 10 or more from
			// matching.
			waitFor(() -> failing.requests.get(failing.requests.size() - 1).matches(".*currentPage=1\\b.*") && !ptr.isRefreshing());
		}
	}

	@Test
	public void yaowenFooterTapAndFailedPages() throws Exception {
		Dy_News_picActivity a = onFullPage(Dy_News_picActivity.class, new Intent(), R.id.mylist);
		footerTapWhileLoading(a, R.id.mylist);
		failedPageAndPull(a, R.id.mylist);
	}

	@Test
	public void annualReportsFooterTapAndFailedPages() throws Exception {
		ZnianbaoActivity a = onFullPage(ZnianbaoActivity.class, new Intent(), R.id.mylist);
		footerTapWhileLoading(a, R.id.mylist);
		failedPageAndPull(a, R.id.mylist);
	}

	@Test
	public void toutiaoAndXinxigongkaiFailedPages() throws Exception {
		failedPageAndPull(onFullPage(JinritoutiaoActivity.class, new Intent(), R.id.ttlist), R.id.ttlist);
		// infoid 31 opens a list that pages like the others, while infoid 21 in the next test does
		// not page.
		failedPageAndPull(onFullPage(Xinxigongkai_list_activity.class, new Intent().putExtra("infoid", "31"), R.id.ttlist), R.id.ttlist);
	}

	@Test
	public void leaderListLoadsNoPagesAndEndsAFailedPull() throws Exception {
		Xinxigongkai_list_activity a = onFullPage(Xinxigongkai_list_activity.class, new Intent().putExtra("infoid", "21"), R.id.ttlist);
		ListView lv = list(a, R.id.ttlist);
		try (Answer full = new Answer(200, FULL, false)) {
			flingToEnd(lv);
			// The real sleep gives a stray request time to reach the Answer's threads before the
			// looper runs and the list of requests is checked.
			Thread.sleep(1000);
			idle(100);
			assertTrue(full.requests.isEmpty());
		}
		PullToRefreshBase<?> ptr = a.findViewById(R.id.ttlist);
		try (Answer failing = new Answer(200, STATUS1, false)) {
			lv.setSelection(0);
			idle(100);
			pull(ptr);
			// The pull is the one request this Answer sees, and the refresh must end even though
			// it was refused.
			waitFor(() -> failing.requests.size() == 1 && !ptr.isRefreshing());
		}
	}
}
