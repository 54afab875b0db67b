/*
 * Checks that launch ends in MainActivity with its three tab labels and eight column titles. It
 * also checks that the news column and the air-quality panel show the served values.
 */
package com.caltevo.en_mypro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ListView;
import android.widget.TextView;

import com.caltevo.en_mypro_activity.MainActivity;

import org.junit.Test;

public class LaunchTest extends AppRun {

	@Test
	public void launcherCountsDownIntoMainWithTabsAndColumns() {
		MainActivity main = startApp();
		assertEquals("首页", text(main, R.id.text_home));
		assertEquals("搜索", text(main, R.id.text_socal));
		assertEquals("我的", text(main, R.id.text_person));
		String[] columns = { "环境要闻", "政务信息", "空气质量", "工作动态", "热点专题", "直播访谈", "我与环境", "信息公开" };
		int[] ids = { R.id.title0, R.id.title1, R.id.title2, R.id.title3, R.id.title4, R.id.title5, R.id.title6, R.id.title7 };
		// columns and ids are parallel, so each title id must show the name at the same index.
		for (int i = 0; i < ids.length; i++) {
			assertEquals(columns[i], text(main, ids[i]));
		}
	}

	@Test
	public void homeAndAirQualityShowWhatTheStandInAnswered() throws Exception {
		MainActivity main = startApp();
		ListView news = list(main, R.id.mylist);
		// 10 newest of 4305, 20 of 14284, picture, headline and two title rows, the list's header and footer
		rows(news, 36);
		assertEquals("全国大气污染防治工作会议召开", text(row(news, 4), R.id.txt_content_1));
		TextView aqi = (TextView) main.findViewById(R.id.zhishu_big);
		assertNotNull(aqi);
		// The index text is awaited, and the city is read only after it shows.
		waitFor(() -> "152".equals(text(main, R.id.zhishu_big)));
		assertEquals("北京", text(main, R.id.city));
	}
}
