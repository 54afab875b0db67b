package com.caltevo.en_mypro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caltevo.en_mypro_activity.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

public class LaunchTest extends AppRun {

	@Test
	public void launcherCountsDownIntoMainWithTabsAndColumns() {
		MainActivity main = startApp();
		assertEquals("首页", ((TextView) main.findViewById(R.id.text_home)).getText().toString());
		assertEquals("搜索", ((TextView) main.findViewById(R.id.text_socal)).getText().toString());
		assertEquals("我的", ((TextView) main.findViewById(R.id.text_person)).getText().toString());
		String[] columns = { "环境要闻", "政务信息", "空气质量", "工作动态", "热点专题", "直播访谈", "我与环境", "信息公开" };
		int[] ids = { R.id.title0, R.id.title1, R.id.title2, R.id.title3, R.id.title4, R.id.title5, R.id.title6, R.id.title7 };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(columns[i], ((TextView) main.findViewById(ids[i])).getText().toString());
		}
	}

	@Test
	public void homeAndAirQualityShowWhatTheStandInAnswered() throws Exception {
		MainActivity main = startApp();
		ListView news = ((PullToRefreshListView) main.findViewById(R.id.mylist)).getRefreshableView();
		// 10 newest of 4305, 20 of 14284, picture, headline and two title rows, the list's header and footer
		waitFor(() -> news.getAdapter().getCount() == 36);
		View first = news.getAdapter().getView(4, null, news);
		assertEquals("全国大气污染防治工作会议召开", ((TextView) first.findViewById(R.id.txt_content_1)).getText().toString());
		TextView aqi = (TextView) main.findViewById(R.id.zhishu_big);
		assertNotNull(aqi);
		waitFor(() -> "152".equals(((TextView) main.findViewById(R.id.zhishu_big)).getText().toString()));
		assertEquals("北京", ((TextView) main.findViewById(R.id.city)).getText().toString());
	}
}
