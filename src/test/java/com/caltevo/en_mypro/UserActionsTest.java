/*
 * Exercises favourites, comments, subscriptions, feedback and online applications through the
 * app's own screens. Data is seeded by requests sent straight to the shared server through
 * standIn. An Answer opened in try-with-resources replaces replies for the length of its block,
 * and its requests list lets a test count what arrived meanwhile. Lists are checked through
 * adapter counts, in which a full page of 20 items shows as 22 rows.
 */
package com.caltevo.en_mypro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.caltevo.en_mypro_activity.Detail;
import com.caltevo.en_mypro_activity.Dingyue_all_Activity;
import com.caltevo.en_mypro_activity.Dingyue_my_Activity;
import com.caltevo.en_mypro_activity.Dy_News_picActivity;
import com.caltevo.en_mypro_activity.Dy_RemenzhuantiActivity;
import com.caltevo.en_mypro_activity.Dy_ZhibofangtanActivity;
import com.caltevo.en_mypro_activity.FankuiActivity;
import com.caltevo.en_mypro_activity.MainActivity;
import com.caltevo.en_mypro_activity.MenuFragment;
import com.caltevo.en_mypro_activity.MypinglunActivity;
import com.caltevo.en_mypro_activity.PinlunActivity;
import com.caltevo.en_mypro_activity.ShoucangActivity;
import com.caltevo.en_mypro_activity.Wodeshengqinglist_Avtivity;
import com.caltevo.en_mypro_activity.Wyhjdetail;
import com.caltevo.en_mypro_activity.Xinxigongkai_list_activity;
import com.caltevo.en_mypro_activity.ZaixianshenqingActivity;
import com.caltevo.en_mypro_activity.ZshenqingActivity;
import com.caltevo.en_mypro_activity.ZwfwlistActivity;
import com.caltevo.en_mypro_fragment.Woyuhuanjingfragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.net.URL;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 6: favourites, comments, subscriptions, feedback and online applications, end to end. */
public class UserActionsTest extends AppRun {

	/**
	 * getCreatedFromResId gives the drawable resource the background came from, so a favourite
	 * state can be compared with R.drawable.xx or collection.
	 */
	static int background(Activity a, int id) {
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	static void toast(String s) throws Exception {
		// Waits rather than asserts, because these toasts follow a network answer.
		waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The comment dialog that was shown last: types s and taps send. */
	static void sendDialog(String s) {
		// Reset first so a later check sees only the toast this send raises.
		ShadowToast.reset();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edit)).setText(s);
		d.findViewById(R.id.btn2).performClick();
	}

	/** A row of the home screen's news list: index 0 is doc 10001 of channel 4305, which has two seed comments. */
	static Detail openNews(MainActivity main, int index) throws Exception {
		// Selecting the home tab first makes the news list the one that is read.
		main.btnClick(main.findViewById(R.id.id_home_layout));
		ListView news = list(main, R.id.mylist);
		// News rows start at list position 4, so index 0 taps position 4; 36 rows must be in place
		// first.
		rows(news, 36);
		tap(news, 4 + index);
		return next(main, Detail.class);
	}

	/** Test setup: a request of the stand-in's own; its answer. */
	static String standIn(String path) throws Exception {
		// Fetches the path from the shared server directly over loopback, outside the app, and
		// returns the body decoded as UTF-8. Tests use it to seed data and to poll server state.
		return new String(new URL("http://127.0.0.1:" + server.port() + "/hbbapp/paper/" + path).openStream().readAllBytes(), "utf-8");
	}

	static boolean refreshing(Activity a, int id) {
		// The view is cast to PullToRefreshBase to read whether its refresh is still running.
		return ((PullToRefreshBase<?>) a.findViewById(id)).isRefreshing();
	}

	/**
	 * A list of 21 rows (a full page shown): the next page fails (status 1) while the loading footer is tapped;
	 * the footer goes and page 2 is asked for again, which brings the 21st row.
	 */
	static void nextPageFailsThenLoads(ListView lv) throws Exception {
		// 22 rows are the 20 shown items plus two; the 21st item raises the count to 23.
		rows(lv, 22);
		try (Answer a = new Answer(200, "{\"status\":1,\"msg\":\"x\"}", true)) {
			flingToEnd(lv);
			waitFor(() -> a.requests.size() == 1);
			// The refused request must be the one for page 2.
			assertTrue(a.requests.get(0).contains("currentPage=2"));
			// The footer is touched while the refusing answer is still in force.
			touch(lv, 22);
		}
		// With the Answer block closed, another fling asks for page 2 again and must leave exactly
		// one footer.
		flingToEnd(lv);
		waitFor(() -> lv.getAdapter().getCount() == 23 && lv.getFooterViewsCount() == 1);
	}

	@Test
	public void favouritesPageOnAndAskAgainForAFailedPage() throws Exception {
		String id = openId("favpage@example.com");
		// Favourites for documents 12001 to 12021: 21, one more than a page.
		for (int doc = 12001; doc <= 12021; doc++) standIn("addCollect.do?openId=" + id + "&docId=" + doc);
		MainActivity main = startApp();
		login(main, "favpage@example.com");
		nextPageFailsThenLoads(list(personRow(main, R.id.r2, ShoucangActivity.class), R.id.mylist));
	}

	@Test
	public void myCommentsPageOnAndADeleteLeavesTheListSound() throws Exception {
		String id = openId("minepage@example.com");
		// Comments c1 to c21, each on its own document of channel 4308.
		for (int i = 1; i <= 21; i++) standIn("insertComment.do?commentContent=c" + i + "&docId=" + (12000 + i) + "&type=0&openId=" + id + "&channelId=4308");
		MainActivity main = startApp();
		login(main, "minepage@example.com");
		MypinglunActivity mine = personRow(main, R.id.r3, MypinglunActivity.class);
		ListView list = list(mine, R.id.mylist);
		nextPageFailsThenLoads(list);

		// Row 1 holds the newest comment, c21, which the poll below watches for.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.del).performClick();
		while (standIn("queryUserCommentByPage.do?openId=" + id).contains("\"c21\"")) Thread.sleep(20);
		try (Answer a = new Answer(500, "", false)) { // the list reloads after the delete, and fails
			waitFor(() -> a.requests.size() == 1);
			idle(100);
			flingToEnd(list);
		}
		// A count of 2 shows that none of the 22 rows from before the delete were kept after the
		// reload failed.
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void commentsAskOnePageAtATimeAndARefreshDropsAnOlderPage() throws Exception {
		String id = openId("pages@example.com");
		Detail detail = openNews(startApp(), 2); // a document no other test comments on
		// The document id comes from Detail's detailid extra, so the seeded comments land on the
		// document this screen shows.
		String doc = detail.getIntent().getStringExtra("detailid");
		for (int i = 1; i <= 20; i++) standIn("insertComment.do?commentContent=c" + i + "&docId=" + doc + "&type=0&openId=" + id + "&channelId=4305");
		detail.findViewById(R.id.btn_pinglun).performClick();
		PinlunActivity pinlun = next(detail, PinlunActivity.class);
		ListView list = list(pinlun, R.id.pllist);
		// The 20 seeded comments fill page 1: 22 rows.
		rows(list, 22);
		// A one-comment page, given both to the page-2 request and to the refresh.
		String one = "{\"status\":0,\"list\":[{\"comment_date\":\"2015-06-30 12:00:00\",\"comment_content\":\"x\",\"username\":\"u\",\"icon\":\"\",\"record_id\":\"1\"}]}";
		try (Answer failed = new Answer(500, "", false)) { // page 2 fails: the next fling asks for page 2 again
			flingToEnd(list);
			waitFor(() -> failed.requests.size() == 1);
			// The sleep and idle leave time for the failure to be handled before the block ends.
			Thread.sleep(300);
			idle(100);
		}
		try (Answer a = new Answer(200, one, true)) {
			flingToEnd(list);
			waitFor(() -> a.requests.size() == 1);
			assertTrue(a.requests.get(0).contains("currentPage=2"));
			flingToEnd(list); // while page 2 is pending, no other page
			// Half a second is the time a second, unwanted request would have to appear.
			Thread.sleep(500);
			assertEquals(1, a.requests.size());
			// Scrolled back to the top so the pull can start a refresh.
			list.setSelection(0);
			idle(100);
			pull(pinlun.findViewById(R.id.pllist));
			waitFor(() -> a.requests.size() == 2);
		}
		waitFor(() -> !refreshing(pinlun, R.id.pllist));
		Thread.sleep(500);
		idle(100);
		// Worked numbers: one comment plus two rows gives 3. Had page 2's single comment been
		// appended after the refresh, the count would be 4.
		assertEquals(3, list.getAdapter().getCount()); // the refreshed page alone, not page 2 after it
	}

	@Test
	public void channelsComeOnceAndRefreshesThatFailComplete() throws Exception {
		MainActivity main = loggedIn("channels@example.com");
		Dingyue_my_Activity my;
		try (Answer a = new Answer(200, "{\"status\":1,\"msg\":\"x\"}", false)) { // the resume's refresh and a pull complete
			my = personRow(main, R.id.r1, Dingyue_my_Activity.class);
			// Opening the screen makes one request on resume, and a status-1 answer must still end
			// its refresh.
			waitFor(() -> a.requests.size() == 1 && !refreshing(my, R.id.dingyulist));
			my.findViewById(R.id.toprightbutton).performClick();
			Dingyue_all_Activity all = next(my, Dingyue_all_Activity.class);
			pull(all.findViewById(R.id.dingyulist));
			// The all-channels screen's own load and the pull are requests 2 and 3; the pull's
			// refresh must end as well.
			waitFor(() -> a.requests.size() == 3 && !refreshing(all, R.id.dingyulist));
		}
		StringBuilder channels = new StringBuilder("{\"status\":0,\"object\":[");
		// Twenty subscribed channels with ids 5000 to 5019, a comma before each entry but the
		// first.
		for (int i = 0; i < 20; i++)
			channels.append(i == 0 ? "" : ",").append("{\"isSubscribe\":\"1\",\"CHANNELID\":\"" + (5000 + i)
					+ "\",\"CHANNELNAME\":\"c\",\"TYPE\":\"1\",\"USERID\":\"\",\"SUBSCRIBEID\":\"\"}");
		try (Answer a = new Answer(200, channels + "]}", false)) { // 20 channels: a fling to the end asks again, shows them once
			my.findViewById(R.id.toprightbutton).performClick();
			ListView list = list(next(my, Dingyue_all_Activity.class), R.id.dingyulist);
			// 22 rows are the 20 channels plus two.
			rows(list, 22);
			flingToEnd(list);
			// The fling brings a second, identical answer. The count staying at 22 shows the
			// channels are not appended twice.
			waitFor(() -> a.requests.size() == 2);
			Thread.sleep(500);
			idle(100);
			assertEquals(22, list.getAdapter().getCount());
		}
	}

	@Test
	public void favouriteIsShownToggledAndListed() throws Exception {
		MainActivity main = startApp();
		// As a guest, both favourite and comment answer with the login toast; the reset between
		// them makes the second check see a new toast.
		Detail guest = openNews(main, 0);
		guest.findViewById(R.id.btn_shoucang).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		guest.findViewById(R.id.txt_pl).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

		register("fav@example.com");
		login(main, "fav@example.com");
		Detail detail = openNews(main, 0);
		// xx marks a document that is not a favourite and collection one that is. The wait is
		// needed because the state comes from the server.
		waitFor(() -> background(detail, R.id.btn_shoucang) == R.drawable.xx);
		detail.findViewById(R.id.btn_shoucang).performClick();
		toast("已收藏");
		assertEquals(R.drawable.collection, background(detail, R.id.btn_shoucang));

		ShoucangActivity mine = personRow(main, R.id.r2, ShoucangActivity.class);
		ListView list = list(mine, R.id.mylist);
		// Three rows: the one favourite plus two.
		rows(list, 3);
		assertEquals("全国大气污染防治工作会议召开", text(row(list, 1), R.id.title));
		tap(list, 1);
		Detail again = next(mine, Detail.class);
		// Opening from favourites passes the same document and channel as home row 0.
		assertEquals("10001/4305", again.getIntent().getStringExtra("detailid") + "/" + again.getIntent().getStringExtra("channelid"));
		waitFor(() -> background(again, R.id.btn_shoucang) == R.drawable.collection);
		again.findViewById(R.id.btn_shoucang).performClick();
		toast("已取消收藏");
		assertEquals(R.drawable.xx, background(again, R.id.btn_shoucang));

		Detail reopened = openNews(main, 0);
		// A fresh open reads the state from the server again, showing the cancel was kept.
		waitFor(() -> background(reopened, R.id.btn_shoucang) == R.drawable.xx);
	}

	@Test
	public void commentIsSentCountedListedAndAnswered() throws Exception {
		MainActivity main = loggedIn("comment@example.com");
		Detail detail = openNews(main, 0);
		// Document 10001 starts with its two seed comments.
		waitFor(() -> "2".equals(text(detail, R.id.comcount)));
		detail.findViewById(R.id.txt_pl).performClick();
		// Empty text is refused with a toast.
		sendDialog("");
		assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
		sendDialog("空气越来越好");
		toast("评论成功");
		// The count on the page rises to 3 right after success.
		assertEquals("3", text(detail, R.id.comcount));

		detail.findViewById(R.id.btn_pinglun).performClick();
		PinlunActivity pinlun = next(detail, PinlunActivity.class);
		ListView list = list(pinlun, R.id.pllist);
		// Five rows: the two seed comments, the new one, and two more.
		rows(list, 5);
		View mine = row(list, 1);
		// Newest first: the own comment is at row 1, its time shown as 刚刚.
		assertEquals("测试用户：空气越来越好 刚刚", text(mine, R.id.username) + "：" + text(mine, R.id.content) + " " + text(mine, R.id.time));
		assertEquals(View.GONE, mine.findViewById(R.id.huifulayout).getVisibility());
		View reply = row(list, 2);
		assertEquals("同意，期待更多蓝天。 2015-06-30", text(reply, R.id.content) + " " + text(reply, R.id.time));
		// The seed reply shows the comment it answers in huifulayout; a plain comment hides that
		// layout.
		assertEquals(View.VISIBLE, reply.findViewById(R.id.huifulayout).getVisibility());
		assertEquals("环保志愿者：希望各地把措施落到实处。", text(reply, R.id.h_username) + "：" + text(reply, R.id.h_content));

		// Tapping the own comment opens a reply dialog, which sendDialog then fills as the latest
		// dialog.
		tap(list, 1);
		sendDialog("谢谢");
		toast("评论成功");
		detail.findViewById(R.id.btn_pinglun).performClick();
		ListView reopened = list(next(detail, PinlunActivity.class), R.id.pllist);
		// One more row, 6, and the reply at row 1 quotes the own comment.
		rows(reopened, 6);
		View answer = row(reopened, 1);
		assertEquals("谢谢", text(answer, R.id.content));
		assertEquals("测试用户：空气越来越好", text(answer, R.id.h_username) + "：" + text(answer, R.id.h_content));
	}

	@Test
	public void myCommentsOpenTheirDocumentOrPostAndOneIsDeleted() throws Exception {
		MainActivity main = loggedIn("mine@example.com");
		// Home index 1 is document 10002 of channel 4305, as checked below.
		Detail detail = openNews(main, 1);
		detail.findViewById(R.id.txt_pl).performClick();
		sendDialog("文档评论");
		toast("评论成功");
		ListView posts = list(column(main, Woyuhuanjingfragment.class).getView(), R.id.mylist);
		rows(posts, 7);
		// Row 2 of the posts column opens as docId 30004, which the URL check below confirms.
		tap(posts, 2);
		Wyhjdetail post = next(main, Wyhjdetail.class);
		post.findViewById(R.id.txt_pl).performClick();
		sendDialog("帖子评论");
		toast("评论成功");

		MypinglunActivity mine = personRow(main, R.id.r3, MypinglunActivity.class);
		ListView list = list(mine, R.id.mylist);
		// Four rows: the two new comments plus two, with the newer one (on the post) at row 1.
		rows(list, 4);
		assertEquals("帖子评论", text(row(list, 1), R.id.title));
		// yw shows 原文： followed by the post's text or the document's title.
		assertEquals("原文：社区设立了废旧电池回收点，方便居民投放。", text(row(list, 1), R.id.yw));
		assertEquals("原文：重点流域水污染防治规划印发实施", text(row(list, 2), R.id.yw));
		tap(list, 1);
		Wyhjdetail opened = next(mine, Wyhjdetail.class);
		// A comment on a post opens Wyhjdetail on that post's page with type=1; a comment on a
		// document opens Detail instead.
		assertEquals("http://203.0.113.10:8081/hbbapp/paper/showHuanJingNewsDetail.do?docId=30004&type=1", url(opened));
		waitFor(() -> "1".equals(text(opened, R.id.comcount)));
		tap(list, 2);
		Detail doc = next(mine, Detail.class);
		assertEquals("10002/4305", doc.getIntent().getStringExtra("detailid") + "/" + doc.getIntent().getStringExtra("channelid"));

		// The long press is sent through the list's listener directly, then del is tapped in the
		// dialog it shows.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.del).performClick();
		toast("删除评论成功");
		// Three rows are left, with the document comment moved up to row 1.
		rows(list, 3);
		assertEquals("文档评论", text(row(list, 1), R.id.title));
	}

	@Test
	public void subscriptionsAreShownChangedListedOnceAndOpened() throws Exception {
		MainActivity main = loggedIn("sub@example.com");
		Dingyue_my_Activity my = personRow(main, R.id.r1, Dingyue_my_Activity.class);
		my.findViewById(R.id.toprightbutton).performClick();
		Dingyue_all_Activity all = next(my, Dingyue_all_Activity.class);
		ListView channels = list(all, R.id.dingyulist);
		rows(channels, 8);
		// Channels at rows 1 to 6 start unsubscribed. Each one is added, and its label is waited
		// on before the next.
		for (int pos = 1; pos <= 6; pos++) {
			assertEquals(" +订阅 ", text(row(channels, pos), R.id.add));
			row(channels, pos).findViewById(R.id.add).performClick();
			int p = pos;
			waitFor(() -> " 已订阅 ".equals(text(row(channels, p), R.id.add)));
		}
		// Only the last of the six toasts is still readable here.
		assertEquals("已添加订阅", ShadowToast.getTextOfLatestToast());

		my.findViewById(R.id.toprightbutton).performClick();
		Dingyue_all_Activity again = next(my, Dingyue_all_Activity.class);
		ListView kept = list(again, R.id.dingyulist);
		rows(kept, 8);
		// A new all-channels screen still shows row 6 as subscribed, so the server kept it.
		assertEquals(R.drawable.bg_yidingyue, shadowOf(row(kept, 6).findViewById(R.id.add).getBackground()).getCreatedFromResId());
		row(kept, 6).findViewById(R.id.add).performClick();
		toast("已取消订阅");
		// Cancelling turns both the label and the background back.
		assertEquals(" +订阅 ", text(row(kept, 6), R.id.add));
		assertEquals(R.drawable.bg_dingyue, shadowOf(row(kept, 6).findViewById(R.id.add).getBackground()).getCreatedFromResId());

		Dingyue_my_Activity fresh = personRow(main, R.id.r1, Dingyue_my_Activity.class);
		// The idles and the sleep let any second load arrive. The count must still be 7: the five
		// remaining channels plus two, each listed once.
		idle(1000);
		ListView mine = list(fresh, R.id.dingyulist);
		rows(mine, 7);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(7, mine.getAdapter().getCount());
		String[] names = { "图片新闻", "热点专题", "直播访谈", "工作动态", "政策法规" };
		// names, titles, screens and listed line up by index: subscription row i + 1 opens
		// screens[i] titled titles[i]. Indexes 3 and 4 use the ttlist list and the others mylist.
		String[] titles = { "环境要闻", "热点专题", "直播访谈", "工作动态", "信息公开" };
		// rows of each screen's list (with its header and footer): news, albums, interviews, channel 4308, class 22
		int[] listed = { 15, 6, 6, 22, 7 };
		Class<?>[] screens = { Dy_News_picActivity.class, Dy_RemenzhuantiActivity.class, Dy_ZhibofangtanActivity.class,
				ZwfwlistActivity.class, Xinxigongkai_list_activity.class };
		for (int i = 0; i < 5; i++) {
			assertEquals(names[i], text(row(mine, i + 1), R.id.dytitle));
			tap(mine, i + 1);
			// asSubclass turns the class into an Activity type, so next can take it.
			Activity screen = next(fresh, screens[i].asSubclass(Activity.class));
			assertEquals(titles[i], text(screen, R.id.toptitle));
			ListView shown = list(screen, i > 2 ? R.id.ttlist : R.id.mylist);
			int n = listed[i];
			rows(shown, n);
		}
	}

	@Test
	public void feedbackIsSentAndAnEmptyOneCaught() throws Exception {
		MainActivity main = loggedIn("feedback@example.com");
		FankuiActivity fankui = personRow(main, R.id.r5, FankuiActivity.class);
		// Empty content is refused with a toast and the screen stays.
		fankui.findViewById(R.id.submit).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		fill(fankui, R.id.content, "希望多发布空气质量信息");
		fankui.findViewById(R.id.submit).performClick();
		toast("提交成功");
		// The screen finishes once the feedback is accepted.
		assertTrue(fankui.isFinishing());
	}

	@Test
	public void onlineApplicationIsSentListedAndAnEmptyFieldCaught() throws Exception {
		MainActivity main = startApp();
		// Row r3 of the menu opens the applications page for guests too, but its top-right button
		// refuses them.
		column(main, MenuFragment.class).getView().findViewById(R.id.r3).performClick();
		ZshenqingActivity guest = next(main, ZshenqingActivity.class);
		guest.findViewById(R.id.toprightbutton).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		register("apply@example.com");
		login(main, "apply@example.com");
		column(main, MenuFragment.class).getView().findViewById(R.id.r3).performClick();
		ZshenqingActivity page = next(main, ZshenqingActivity.class);
		assertEquals("http://203.0.113.10:8081/hbbapp/zcxy/smy.html", url(page));
		page.findViewById(R.id.toprightbutton).performClick();
		ZaixianshenqingActivity form = next(page, ZaixianshenqingActivity.class);
		// The title is checked first: content without a title is refused, then a title with empty
		// content.
		fill(form, R.id.content, "申请公开2014年水质监测数据");
		form.findViewById(R.id.submit).performClick();
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		fill(form, R.id.title, "水质监测数据");
		fill(form, R.id.content, "");
		form.findViewById(R.id.submit).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		fill(form, R.id.content, "申请公开2014年水质监测数据");
		form.findViewById(R.id.submit).performClick();
		toast("申请成功");
		assertTrue(form.isFinishing());

		Wodeshengqinglist_Avtivity applies = personRow(main, R.id.r7, Wodeshengqinglist_Avtivity.class);
		ListView list = list(applies, R.id.ttlist);
		rows(list, 3);
		// The row title is the application's title, a newline, and the status 待处理 followed by two
		// spaces; the rest of the text is not checked.
		assertTrue(text(row(list, 1), R.id.title).startsWith("水质监测数据\n待处理  "));
	}
}
