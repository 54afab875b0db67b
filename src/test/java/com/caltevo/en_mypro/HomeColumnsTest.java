/*
 * Tests the home screen's eight columns, each a fragment paged by MainFragment's ViewPager. Title
 * taps switch pages and colours, lists page on scroll and survive failed or odd answers, and
 * pull-to-refresh reloads without doubling rows. The column order set by dragging in
 * DragLanmuActivity is kept. An Answer opened in try-with-resources decides what the requests made
 * inside its block get back and records them in requests, and normal answers return once it
 * closes.
 */
package com.caltevo.en_mypro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.caltevo.en_mypro_activity.Detail;
import com.caltevo.en_mypro_activity.DragLanmuActivity;
import com.caltevo.en_mypro_activity.MainActivity;
import com.caltevo.en_mypro_activity.Xinxigongkai_list_activity;
import com.caltevo.en_mypro_activity.ZwfwlistActivity;
import com.caltevo.en_mypro_fragment.*;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HomeColumnsTest extends AppRun {
	/**
	 * TITLES and TITLE_IDS are parallel, and index i is a column's default position, matching the
	 * pages list in the first test.
	 */
	static final String[] TITLES = { "环境要闻", "政务信息", "空气质量", "工作动态", "热点专题", "直播访谈", "我与环境", "信息公开" };
	static final int[] TITLE_IDS = { R.id.title0, R.id.title1, R.id.title2, R.id.title3, R.id.title4, R.id.title5, R.id.title6, R.id.title7 };

	@Test
	public void columnTitlesSwitchPagesAndHighlight() {
		MainActivity main = startApp();
		ViewPager pager = column(main, MainFragment.class).viewpager;
		List<Class<? extends Fragment>> pages = Arrays.asList(Newsfragment.class, Zhengwugongkaifragment.class, Kongqizhiliangfragment.class,
				Gongzuodongtaifragment.class, Zhuantifragment.class, Zhibofangtanfragment.class, Woyuhuanjingfragment.class,
				Xinxigongkaifragment.class);
		int blue = main.getResources().getColor(R.color.blue), black = main.getResources().getColor(R.color.black);
		// Titles are tapped out of order, so both forward and backward jumps are checked. After
		// each tap the pager item equals t, the fragment's left edge is t pager widths (4 widths
		// for title 4), and only the tapped title is blue.
		for (int t : new int[] { 4, 7, 1, 0 }) {
			main.findViewById(TITLE_IDS[t]).performClick();
			idle(500);
			assertEquals(t, pager.getCurrentItem());
			assertEquals(pager.getWidth() * t, column(main, pages.get(t)).getView().getLeft());
			for (int i = 0; i < 8; i++)
				assertEquals(TITLES[i], i == t ? blue : black, ((TextView) main.findViewById(TITLE_IDS[i])).getCurrentTextColor());
		}
	}

	@Test
	public void newsShowsPinnedNewsSummariesAndPagesAtTheEnd() throws Exception {
		MainActivity main = startApp();
		ListView lv = list(column(main, Newsfragment.class).getView(), R.id.mylist);
		rows(lv, 36); // header, pictures, 今日头条, 要闻, 10 news, 摘要, 20 summaries, footer
		// the picture row on screen: four pinned pictures, four dots, the first one's title
		waitFor(() -> ((ViewGroup) lv.getChildAt(1 - lv.getFirstVisiblePosition()).findViewById(R.id.dot_layout)).getChildCount() == 4);
		View pics = lv.getChildAt(1 - lv.getFirstVisiblePosition());
		ViewPager gallery = pics.findViewById(R.id.gallery);
		assertEquals(4, gallery.getAdapter().getCount());
		assertEquals("全国大气污染防治工作会议召开", text(pics, R.id.articlebar_title));
		// Without smooth scrolling the caption changes at once to the fourth picture's title.
		gallery.setCurrentItem(3, false);
		assertEquals("图片新闻：湿地迎来候鸟迁徙季", text(pics, R.id.articlebar_title));
		idle(100);
		// The child whose left edge equals the gallery's scrollX is the page on screen, and
		// clicking it opens detail for document 15001.
		for (int i = 0; i < gallery.getChildCount(); i++)
			if (gallery.getChildAt(i).getLeft() == gallery.getScrollX()) gallery.getChildAt(i).performClick();
		assertEquals("15001", next(main, Detail.class).getIntent().getStringExtra("detailid"));
		tap(lv, 1); // the caption, not a picture: nothing opens
		assertNull(started(main));

		// Indices follow the layout given by the row-count comment above: 3 is the news heading, 4
		// to 13 are the ten news rows, 14 is the summary heading, and 15 to 34 are the twenty
		// summaries.
		assertEquals("要闻", text(row(lv, 3), R.id.biaoti));
		assertEquals("全国大气污染防治工作会议召开", text(row(lv, 4), R.id.txt_content_1));
		assertEquals("生态保护红线划定技术指南发布", text(row(lv, 13), R.id.txt_content_1));
		assertEquals("摘要", text(row(lv, 14), R.id.biaoti));
		assertEquals("环境信息摘要（第26期）", text(row(lv, 15), R.id.title));
		assertEquals("环境信息摘要（第7期）", text(row(lv, 34), R.id.title));
		tapIntoDetail(main, lv, 13, "10010", "4305");
		// One fling loads summary page 2. The count goes from 36 to 42, which is six more
		// summaries, and the last of them at row 40 is issue 1.
		flingToEnd(lv);
		rows(lv, 42);
		assertEquals("环境信息摘要（第1期）", text(row(lv, 40), R.id.title));
		tapIntoDetail(main, lv, 40, "11026", "14284");
		// a short page ends the paging
		flingToEnd(lv);
		// The sleep and idle give any further page request time to finish, so the count is checked
		// only after it could have grown.
		Thread.sleep(1000);
		idle(100);
		assertEquals(42, lv.getAdapter().getCount());
	}

	@Test
	public void newsFailedAnswersEndTheRefreshAndAskThePageAgain() throws Exception {
		MainActivity main = startApp();
		View ptr = column(main, Newsfragment.class).getView().findViewById(R.id.mylist);
		ListView lv = list(column(main, Newsfragment.class).getView(), R.id.mylist);
		rows(lv, 36);
		// Page 2 fails once and then arrives on a later scroll, giving 42 rows.
		pageFailsAndComesAgain(main, lv, 42);
		// The list goes back to the top before the pull, and the picture row must be on screen for
		// the caption check below.
		lv.setSelection(0);
		idle(100);
		// zhidingList.do's answer: the two news lists can't read it, so only the pinned pictures change
		try (Answer a = new Answer(200, "{\"status\":0,\"list\":[{\"DOCTITLE\":\"新的图片\",\"APPFILE\":\"\",\"DOCPUBTIME\":\"2026-01-01\",\"DOCID\":\"1\",\"DOCCHANNEL\":\"4305\"}]}", false)) {
			pull(ptr);
			// The pull makes three requests, all answered with this body, and the wait ends only
			// when the refresh is over and all three have been seen.
			waitFor(() -> !((PullToRefreshBase<?>) ptr).isRefreshing() && a.requests.size() == 3);
			waitFor(() -> text(lv.getChildAt(1 - lv.getFirstVisiblePosition()), R.id.articlebar_title).equals("新的图片"));
		}
	}

	@Test
	public void newsShowsTheSavedFirstSummaryPageOffline() throws Exception {
		// A first online run comes first. The network is then removed through the shadow
		// ConnectivityManager, and a second startApp must still show 36 rows with the same summary
		// titles.
		rows(list(column(startApp(), Newsfragment.class).getView(), R.id.mylist), 36);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		ListView lv = list(column(startApp(), Newsfragment.class).getView(), R.id.mylist);
		rows(lv, 36);
		assertEquals("环境信息摘要（第26期）", text(row(lv, 15), R.id.title));
		assertEquals("环境信息摘要（第7期）", text(row(lv, 34), R.id.title));
	}

	@Test
	public void zhengwuPreviewsFourRowsOfFiveChannelsAndMoreOpensEach() throws Exception {
		MainActivity main = startApp();
		View v = column(main, Zhengwugongkaifragment.class).getView();
		int[] lists = { R.id.list1, R.id.list2, R.id.list3, R.id.list4, R.id.list5 };
		int[] mores = { R.id.more1, R.id.more2, R.id.more3, R.id.more4, R.id.more5 };
		String[] names = { "通知公告", "政务公开", "公示区", "意见征集区", "热点回应信息" };
		String[] firsts = { "关于做好环境监测工作的通知（第5号）", "政务公开事项说明（第5号）", "建设项目环境影响评价审批公示（第5批）",
				"环境标准征求意见稿（第5批）", "环境热点问题回应（第5期）" };
		// list5 reaching 4 rows is the wait for every preview. Each preview holds four rows, and
		// its more screen shows 7 rows with the same first title at row 1.
		waitFor(() -> ((ListView) v.findViewById(R.id.list5)).getAdapter().getCount() == 4);
		for (int i = 0; i < 5; i++) {
			ListView preview = v.findViewById(lists[i]);
			assertEquals(4, preview.getAdapter().getCount());
			assertEquals(firsts[i], text(row(preview, 0), R.id.title));
			// Each more button opens ZwfwlistActivity titled with that channel's name.
			v.findViewById(mores[i]).performClick();
			ZwfwlistActivity more = next(main, ZwfwlistActivity.class);
			assertEquals(names[i], text(more, R.id.toptitle));
			ListView all = list(more, R.id.ttlist);
			rows(all, 7);
			assertEquals(firsts[i], text(row(all, 1), R.id.title));
		}
		// Row 3 is the preview's fourth row, document 14004 in channel 4304.
		tapIntoDetail(main, v.findViewById(R.id.list1), 3, "14004", "4304");
	}

	@Test
	public void zhengwuShowsChannelsOfFewerThanFourRows() throws Exception {
		MainActivity main = startApp();
		main.findViewById(R.id.title1).performClick();
		idle(500);
		View v = column(main, Zhengwugongkaifragment.class).getView();
		ListView lv = v.findViewById(R.id.list1);
		waitFor(() -> ((ListView) v.findViewById(R.id.list5)).getAdapter().getCount() == 4);
		// Every list reload during the block gets this two-item answer, so each preview must end
		// with 2 rows instead of 4.
		String item = "{\"COMMENTCOUNT\":\"0\",\"DOCID\":\"7\",\"DOCTITLE\":\"t\",\"DOCTYPE\":\"20\",\"DOCCHANNEL\":\"4304\"}";
		View first = lv.getChildAt(0);
		try (Answer a = new Answer(200, "{\"status\":0,\"list\":[" + item + "," + item + "]}", true)) {
			pull(v.findViewById(R.id.myscrollview));
			// Five requests, one for each channel list, show that the reload is running before the
			// tap.
			waitFor(() -> a.requests.size() == 5);
			// a tap where the first row was, while the lists reload
			touch(lv, MotionEvent.ACTION_DOWN, first);
			touch(lv, MotionEvent.ACTION_UP, first);
			idle(500);
			assertNull(started(main));
		}
		waitFor(() -> !((PullToRefreshBase<?>) v.findViewById(R.id.myscrollview)).isRefreshing());
		assertEquals(2, lv.getAdapter().getCount());
	}

	@Test
	public void gongzuodongtaiShowsEveryRowUnderThePictureAndPages() throws Exception {
		MainActivity main = startApp();
		ListView lv = list(column(main, Gongzuodongtaifragment.class).getView(), R.id.mylist);
		// One fling adds page 2, six more rows, and row 27 holds issue 1.
		rows(lv, 23); // header, picture, 20 rows, footer
		assertEquals("基层环保工作动态（第26期）", text(row(lv, 2), R.id.title));
		assertEquals("基层环保工作动态（第7期）", text(row(lv, 21), R.id.title));
		flingToEnd(lv);
		rows(lv, 29);
		assertEquals("基层环保工作动态（第1期）", text(row(lv, 27), R.id.title));
		tapIntoDetail(main, lv, 27, "12026", "4308");
	}

	@Test
	public void gongzuodongtaiFailedAnswersEndTheRefreshAndAskThePageAgain() throws Exception {
		MainActivity main = startApp();
		main.findViewById(R.id.title3).performClick();
		idle(500);
		View ptr = column(main, Gongzuodongtaifragment.class).getView().findViewById(R.id.mylist);
		ListView lv = list(column(main, Gongzuodongtaifragment.class).getView(), R.id.mylist);
		rows(lv, 23);
		pageFailsAndComesAgain(main, lv, 29);
		assertEquals("基层环保工作动态（第1期）", text(row(lv, 27), R.id.title));
		lv.setSelection(0);
		idle(100);
		// A status 1 answer with a message is a failed reply, and the refresh indicator must still
		// stop.
		try (Answer a = new Answer(200, "{\"status\":1,\"msg\":\"x\"}", false)) {
			pull(ptr);
			waitFor(() -> !((PullToRefreshBase<?>) ptr).isRefreshing());
		}
	}

	/** The next page's loading footer shows and is tapped (nothing opens), the page fails, and the next scroll asks for it again. */
	private static void pageFailsAndComesAgain(MainActivity main, ListView lv, int rows) throws Exception {
		// The page-2 request gets a 500 here, and its url must carry currentPage=2.
		try (Answer a = new Answer(500, "", true)) {
			flingToEnd(lv);
			waitFor(() -> a.requests.size() == 1);
			assertTrue(a.requests.get(0).contains("&currentPage=2"));
			touch(lv, lv.getLastVisiblePosition());
			assertNull(started(main));
		}
		// With normal answers back, rows waits until a later scroll has loaded the page and the
		// list has grown to the given count.
		rows(lv, rows);
	}

	@Test
	public void zhuantiAlbumsOpenTheirChannelList() throws Exception {
		MainActivity main = startApp();
		ListView lv = list(column(main, Zhuantifragment.class).getView(), R.id.mylist);
		rows(lv, 6); // header, picture, 3 albums, footer
		assertEquals("生态文明建设", text(row(lv, 4), R.id.txt_content_1));
		// Tapping an album opens its channel list, with the channel id passed as cid and the album
		// name as the title. Row 1 of that list opens a document in the same channel.
		tap(lv, 4);
		ZwfwlistActivity album = next(main, ZwfwlistActivity.class);
		assertEquals("5103", album.getIntent().getStringExtra("cid"));
		assertEquals("生态文明建设", text(album, R.id.toptitle));
		ListView docs = list(album, R.id.ttlist);
		rows(docs, 5);
		tapIntoDetail(album, docs, 1, "16201", "5103");
	}

	@Test
	public void zhibofangtanRowsOpenDetail() throws Exception {
		MainActivity main = startApp();
		ListView lv = list(column(main, Zhibofangtanfragment.class).getView(), R.id.mylist);
		rows(lv, 6);
		// This column's rows show their title in tv, not in txt_content_1.
		assertEquals("在线访谈：聚焦城市空气质量预报预警", text(row(lv, 4), R.id.tv));
		tapIntoDetail(main, lv, 4, "13004", "3266");
	}

	@Test
	public void zhuantiAndZhibofangtanPagingSurvivesFooterTapsAndFailedAnswers() throws Exception {
		MainActivity main = startApp();
		List<Class<? extends Fragment>> columns = Arrays.asList(Zhuantifragment.class, Zhibofangtanfragment.class);
		// t runs over 4 and 5, indexing TITLE_IDS directly and columns after subtracting 4.
		for (int t = 4; t <= 5; t++) {
			View v = column(main, columns.get(t - 4)).getView();
			PullToRefreshBase<?> ptr = v.findViewById(R.id.mylist);
			ListView lv = list(v, R.id.mylist);
			main.findViewById(TITLE_IDS[t]).performClick();
			idle(500);
			rows(lv, 6);
			try (Answer a = new Answer(200, "{\"status\":1,\"msg\":\"x\"}", false)) {
				pull(ptr);
				waitFor(() -> !ptr.isRefreshing());
			}
			// full is read after the failed refresh and is that count plus one full page of 20
			// items.
			int full = lv.getAdapter().getCount() + 20;
			try (Answer a = new Answer(200, fullPage(), false)) {
				pull(ptr);
				rows(lv, full);
			}
			// a next page that fails: the footer goes, and the next scroll asks for that page again
			try (Answer a = new Answer(500, "", false)) {
				// Every answer in this block is a 500. After each of two flings the wait needs at
				// least n requests and the count back at full, so no footer row is left behind.
				// Every request must ask for page 2 again.
				for (int n = 1; n <= 2; n++) {
					int asked = n;
					flingToEnd(lv);
					waitFor(() -> a.requests.size() >= asked && lv.getAdapter().getCount() == full);
				}
				for (String r : a.requests)
					assertTrue(r, r.endsWith("currentPage=2"));
			}
			// the loading footer takes no tap
			try (Answer a = new Answer(200, fullPage(), true)) {
				// With a full page answered, the fling brings the loading footer at position full
				// on screen, and touching it must start nothing.
				flingToEnd(lv);
				waitFor(() -> lv.getLastVisiblePosition() == full);
				touch(lv, full);
				assertNull(started(main));
			}
		}
	}

	/** A full page of 20 items, with the keys of albums and of news. */
	private static String fullPage() {
		StringBuilder b = new StringBuilder("{\"status\":0,\"list\":[");
		// Each item carries both album keys and news keys, so the same body fits both columns, and
		// i keeps the ids distinct, from 90 to 919.
		for (int i = 0; i < 20; i++)
			b.append(i > 0 ? "," : "").append("{\"CHANNELID\":\"9").append(i).append("\",\"CHNLNAME\":\"c\",\"DOCTITLE\":\"t\",")
					.append("\"COMMENTCOUNT\":\"0\",\"APPFILE\":\"\",\"DOCID\":\"8").append(i).append("\",\"DOCCHANNEL\":\"3266\"}");
		return b.append("]}").toString();
	}

	@Test
	public void xinxigongkaiClassesListTheirDocsAndLeaders() throws Exception {
		MainActivity main = startApp();
		View v = column(main, Xinxigongkaifragment.class).getView();
		// t6 is the last class label to fill, and each label shows a class name with its count in
		// brackets.
		waitFor(() -> text(v, R.id.t6).equals("行政许可(4)"));
		assertEquals("机构职能(3)", text(v, R.id.t1));
		assertEquals("领导信息(3)", text(v, R.id.t2));
		assertEquals("政策法规(5)", text(v, R.id.t3));
		v.findViewById(R.id.layout_2).performClick();
		Xinxigongkai_list_activity leaders = next(main, Xinxigongkai_list_activity.class);
		ListView lv = list(leaders, R.id.ttlist);
		rows(lv, 5);
		assertEquals("副局长 王芳", text(row(lv, 3), R.id.title));
		// The leader row's page address ends in channelId=2103, not in a document id.
		Detail d = tapIntoDetail(leaders, lv, 3, "nisba", "2103");
		assertTrue(url(d).endsWith("/hbbapp/paper/xxgk/SBLeaderDesc.do?channelId=2103"));
		v.findViewById(R.id.layout_3).performClick();
		Xinxigongkai_list_activity laws = next(main, Xinxigongkai_list_activity.class);
		lv = list(laws, R.id.ttlist);
		rows(lv, 7);
		assertEquals("环境保护政策法规文件（第1号）", text(row(lv, 5), R.id.title));
		tapIntoDetail(laws, lv, 5, "18105", null);
	}

	@Test
	public void xinxigongkaiRefreshShowsTheNewClasses() throws Exception {
		MainActivity main = startApp();
		main.findViewById(R.id.title7).performClick();
		idle(500);
		View v = column(main, Xinxigongkaifragment.class).getView();
		waitFor(() -> text(v, R.id.t1).equals("机构职能(3)"));
		StringBuilder classes = new StringBuilder();
		// Six classes, one for each label t1 to t6, each with count 1, so after the refresh t1
		// shows the first of them.
		for (int i = 1; i <= 6; i++)
			classes.append(i > 1 ? "," : "").append("{\"CNAME\":\"类").append(i).append("\",\"count\":\"1\",\"isHaveSon\":\"0\",\"CLASSINFOID\":\"9\"}");
		try (Answer a = new Answer(200, "{\"status\":0,\"object\":[" + classes + "]}", false)) {
			pull(v.findViewById(R.id.myscrollview));
			waitFor(() -> !((PullToRefreshBase<?>) v.findViewById(R.id.myscrollview)).isRefreshing());
		}
		assertEquals("类1(1)", text(v, R.id.t1));
	}

	@Test
	public void pullToRefreshReloadsColumnsWithoutDoubling() throws Exception {
		MainActivity main = startApp();
		Fragment[] columns = { column(main, Newsfragment.class), column(main, Gongzuodongtaifragment.class),
				column(main, Zhuantifragment.class), column(main, Zhibofangtanfragment.class) };
		// These are each column's first-page row counts, and a refresh must leave them unchanged.
		int[] counts = { 36, 23, 6, 6 };
		for (int i = 0; i < columns.length; i++) {
			View ptr = columns[i].getView().findViewById(R.id.mylist);
			ListView lv = list(columns[i].getView(), R.id.mylist);
			int count = counts[i];
			rows(lv, count);
			pull(ptr);
			waitFor(() -> !((PullToRefreshBase<?>) ptr).isRefreshing() && lv.getAdapter().getCount() == count);
			// The sleep and idle give a late second answer time to land, so a doubled list would
			// fail the assert.
			Thread.sleep(500);
			idle(100);
			assertEquals(columns[i] + " refreshed", count, lv.getAdapter().getCount());
		}
		// These two columns refresh through a scroll view, so they are checked by preview sizes
		// and class labels instead of row counts.
		View z = column(main, Zhengwugongkaifragment.class).getView();
		waitFor(() -> ((ListView) z.findViewById(R.id.list5)).getAdapter().getCount() == 4);
		pull(z.findViewById(R.id.myscrollview));
		waitFor(() -> !((PullToRefreshBase<?>) z.findViewById(R.id.myscrollview)).isRefreshing());
		for (int id : new int[] { R.id.list1, R.id.list2, R.id.list3, R.id.list4, R.id.list5 })
			assertEquals(4, ((ListView) z.findViewById(id)).getAdapter().getCount());
		View x = column(main, Xinxigongkaifragment.class).getView();
		waitFor(() -> text(x, R.id.t1).equals("机构职能(3)"));
		pull(x.findViewById(R.id.myscrollview));
		waitFor(() -> !((PullToRefreshBase<?>) x.findViewById(R.id.myscrollview)).isRefreshing());
		assertEquals("机构职能(3)", text(x, R.id.t1));
	}

	@Test
	public void dragReorderIsSavedAndHomeFollowsIt() throws Exception {
		MainActivity main = startApp();
		main.findViewById(R.id.btn_lanmu).performClick();
		DragLanmuActivity drag = next(main, DragLanmuActivity.class);
		GridView grid = drag.findViewById(R.id.dragGridView);
		idle(100);
		for (int i = 0; i < 8; i++)
			assertEquals(TITLES[i], text(grid.getChildAt(i), R.id.tv));
		// A press on the first cell held past the tap and long-press timeouts, plus 100 ms, starts
		// the drag. Moving onto the second cell and releasing swaps the two.
		View from = grid.getChildAt(0), to = grid.getChildAt(1);
		touch(grid, MotionEvent.ACTION_DOWN, from);
		idle(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100);
		touch(grid, MotionEvent.ACTION_MOVE, to);
		touch(grid, MotionEvent.ACTION_UP, to);
		// Going back finishes the screen. Home then follows the new order, with the government
		// column at page 0 and news one pager width to the right.
		drag.findViewById(R.id.topback).performClick();
		assertTrue(drag.isFinishing());
		backTo(main);
		idle(500);
		assertEquals("政务信息", text(main, R.id.title0));
		assertEquals("环境要闻", text(main, R.id.title1));
		assertEquals("空气质量", text(main, R.id.title2));
		ViewPager pager = column(main, MainFragment.class).viewpager;
		assertEquals(0, column(main, Zhengwugongkaifragment.class).getView().getLeft());
		assertEquals(pager.getWidth(), column(main, Newsfragment.class).getView().getLeft());
		// Reopening the drag screen shows the swapped order, read back from what was saved.
		main.findViewById(R.id.btn_lanmu).performClick();
		grid = next(main, DragLanmuActivity.class).findViewById(R.id.dragGridView);
		idle(100);
		assertEquals("政务信息", text(grid.getChildAt(0), R.id.tv));
		assertEquals("环境要闻", text(grid.getChildAt(1), R.id.tv));
	}

	/**
	 * One event is sent at the centre of at, in grid's coordinates, with down and event times both
	 * set to now. Any holding time comes from idle between calls.
	 */
	private static void touch(View grid, int action, View at) {
		long now = android.os.SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at.getLeft() + at.getWidth() / 2f, at.getTop() + at.getHeight() / 2f, 0));
	}
}
