/*
 * Tests the air-quality column of the home screen: the city header with its index, the paged list
 * of reports, picking a city through the province and city screens, and how page loads and
 * refreshes end. Each test starts the app through AppRun and runs the main looper until the list
 * reaches an expected position count. Class setup posts 19 reports so that 北京 has more than one
 * page. Answer servers replace the server's replies for single requests.
 */
package com.caltevo.en_mypro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.caltevo.en_mypro_activity.CityList;
import com.caltevo.en_mypro_activity.LocationActivity;
import com.caltevo.en_mypro_activity.MainActivity;
import com.caltevo.en_mypro_activity.Wyhjdetail;
import com.caltevo.en_mypro_fragment.Kongqizhiliangfragment;
import com.caltevo.en_mypro_util.Myapplication;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.LocalDate;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AirQualityTest extends AppRun {

	/** 北京 gets 21 reports: 19 made now, then the seed's 30005 (today) and 30006 (yesterday, picture). */
	@BeforeClass
	public static void morePosts() throws Exception {
		// openId registers the user, logs in and returns the id that post needs; each post uses
		// type "2", the same type the detail screen receives for an air-quality report below.
		String id = openId("aq@example.com");
		for (int i = 1; i <= 19; i++) post(id, "2", "北京", "报告" + i);
	}

	/**
	 * The column may sit inside the home screen's fragment, which column also searches.
	 */
	static ListView airList(MainActivity main) {
		return list(column(main, Kongqizhiliangfragment.class).getView(), R.id.mylist);
	}

	@Test
	public void showsTheCitysIndexAndReportsAndPagesOnAFullPage() throws Exception {
		MainActivity main = startApp();
		ListView lv = airList(main);
		// list header, index row, count row, a full page of 20 reports, list footer
		waitFor(() -> lv.getAdapter().getCount() == 24 && text(row(lv, 2), R.id.count).equals("今日评论数：20条"));
		// Position 0 is the list header, so row 1 is the index row and row 2 the count row; its 20
		// is the 19 posts plus 30005, while 30006 is yesterday's.
		View head = row(lv, 1);
		String today = LocalDate.now().toString();
		assertEquals("北京", text(head, R.id.city));
		assertEquals("152", text(head, R.id.zhishu_big));
		assertEquals("4", text(head, R.id.condition));
		assertEquals("主要污染物PM2.5", text(head, R.id.wrw));
		assertEquals(today, text(head, R.id.date1));
		assertEquals(today + " 08:00发布", text(head, R.id.publishdate));
		assertTrue(text(head, R.id.suggestion).startsWith("建议措施：儿童、老年人"));
		// The newest report comes first: 报告19 was posted last, and its 50% is the matchDegree=50
		// that post sends.
		assertEquals("报告19", text(row(lv, 3), R.id.content));
		assertEquals("匹配度50%", text(row(lv, 3), R.id.pipeidu));

		// Page 2 holds the one report left, so 21 reports plus header, index, count and footer
		// give 25 positions.
		flingToEnd(lv);
		rows(lv, 25);
		View seen = row(lv, 22), withPicture = row(lv, 23);
		assertEquals("早上能见度不高，和发布的空气质量基本相符。", text(seen, R.id.content));
		assertEquals("环保志愿者", text(seen, R.id.name));
		assertEquals(today + " 00:05:00", text(seen, R.id.time));
		assertEquals("匹配度80%", text(seen, R.id.pipeidu));
		assertEquals(View.GONE, seen.findViewById(R.id.img).getVisibility());
		assertEquals("傍晚天空有些发灰。", text(withPicture, R.id.content));
		assertEquals("匹配度60%", text(withPicture, R.id.pipeidu));
		assertEquals(View.VISIBLE, withPicture.findViewById(R.id.img).getVisibility());

		// Row 23 is 30006, the report with the picture.
		tap(lv, 23);
		Wyhjdetail detail = next(main, Wyhjdetail.class);
		assertEquals("30006", detail.getIntent().getStringExtra("id"));
		assertEquals("2", detail.getIntent().getStringExtra("type"));
	}

	@Test
	public void pickedCityReloadsTheColumnAndIsKeptButAnUnknownOneIsNot() throws Exception {
		MainActivity main = startApp();
		ListView lv = airList(main);
		// the first load done: 北京's header and its first page of reports
		waitFor(() -> text(row(lv, 1), R.id.city).equals("北京") && lv.getAdapter().getCount() == 24);
		// The top-right image opens the province list.
		main.findViewById(R.id.toprightimageview).performClick();
		LocationActivity provinces = next(main, LocationActivity.class);
		ListView pl = list(provinces, R.id.citylist);
		rows(pl, 6);
		assertEquals("江苏", text(row(pl, 3), R.id.dytitle));
		tap(pl, 3);
		CityList cities = next(provinces, CityList.class);
		ListView cl = list(cities, R.id.citylist);
		rows(cl, 4);
		assertEquals("南京", text(row(cl, 1), R.id.dytitle));
		tap(cl, 1);
		// Picking a city closes both the city screen and the province screen.
		assertTrue(cities.isFinishing() && provinces.isFinishing());

		// 南京 has one report, so the list holds header, index, count, that report and footer: 5
		// positions.
		waitFor(() -> text(row(lv, 1), R.id.zhishu_big).equals("88") && lv.getAdapter().getCount() == 5);
		assertEquals("南京", text(row(lv, 1), R.id.city));
		assertEquals("3", text(row(lv, 1), R.id.condition));
		assertEquals("今日评论数：1条", text(row(lv, 2), R.id.count));
		assertEquals("今天空气清新，适合出行。", text(row(lv, 3), R.id.content));

		// next start: the stored city; its name on the header opens the city choice
		RuntimeEnvironment.getApplication().onCreate();
		MainActivity again = startApp();
		ListView lv2 = airList(again);
		waitFor(() -> text(row(lv2, 1), R.id.zhishu_big).equals("88"));
		row(lv2, 1).findViewById(R.id.city).performClick();
		next(again, LocationActivity.class);

		// a city the server doesn't know: its msg, and the stored city stays
		again.sendBroadcast(new Intent("city").putExtra("city", "成都"));
		// 成都 comes in through a broadcast with action "city"; the server has no data for it, so
		// its message is shown as a toast.
		waitFor(() -> "暂无成都的空气质量数据".equals(ShadowToast.getTextOfLatestToast()));
		// Both the in-memory city and the "currentcity" preference still hold 南京.
		assertEquals("南京", Myapplication.currentCity);
		assertEquals("南京", again.getSharedPreferences("currentcity", 0).getString("city", ""));
	}

	@Test
	public void cityListEndsARefreshThatFails() throws Exception {
		// The province screen is built on its own, without the launcher; its row 3 leads to the
		// city list as in the test above.
		LocationActivity provinces = Robolectric.buildActivity(LocationActivity.class).setup().get();
		rows(list(provinces, R.id.citylist), 6);
		tap(list(provinces, R.id.citylist), 3);
		CityList cities = next(provinces, CityList.class);
		rows(list(cities, R.id.citylist), 4);
		AccountTest.pullFails(cities, 200, "{\"status\":1,\"msg\":\"x\"}");
	}

	@Test
	public void pagingAsksEachPageOnceAndARefreshEndsOnAnyAnswer() throws Exception {
		MainActivity main = startApp();
		// The title2 click and half a second of looper time come before the column's list is
		// looked up.
		main.findViewById(R.id.title2).performClick();
		idle(500);
		PullToRefreshListView ptr = column(main, Kongqizhiliangfragment.class).getView().findViewById(R.id.mylist);
		ListView lv = ptr.getRefreshableView();
		rows(lv, 24);
		// 24 positions is the full first page; page 2 fails once and then adds its one report, for
		// 25.
		nextPageOnceThenAgain(lv, 25);

		// a refresh: the new index, and a report without the optional picture field
		lv.setSelection(0);
		idle(100);
		// The report has an empty icon and no picture field, and its aqi of 99 is what the
		// header's index shows after the refresh.
		String report = "{\"id\":\"1\",\"maintitle\":\"t\",\"pubtime\":\"p\",\"username\":\"u\",\"content\":\"c\",\"icon\":\"\",\"aqi\":\"99\"}";
		try (Answer a = new Answer(200, "{\"status\":0,\"list\":[" + report + "]}", false)) {
			pull(ptr);
			waitFor(() -> !ptr.isRefreshing() && text(row(lv, 1), R.id.zhishu_big).equals("99"));
		}
		flingToEnd(lv);
		// Row 3 is the one report of the refresh, and with no picture its image stays hidden.
		assertEquals(View.GONE, row(lv, 3).findViewById(R.id.img).getVisibility());
		// a report lacking its keys, or a refused request, ends the refresh too
		for (String body : new String[] { "{\"status\":0,\"list\":[" + report + ",{}]}", "{\"status\":1,\"msg\":\"x\"}" })
			try (Answer a = new Answer(200, body, false)) {
				lv.setSelection(0);
				idle(100);
				pull(ptr);
				// The refresh counts as over once this Answer has seen three requests and the list
				// is no longer refreshing.
				waitFor(() -> a.requests.size() == 3 && !ptr.isRefreshing());
			}
	}
}
