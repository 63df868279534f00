package com.bribetor.icity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.model.BannerInfo;
import com.bribetor.icity.model.IcityAppInfo;
import com.bribetor.icity.ui.MainActivity;
import com.bribetor.icity.ui.ad.AdDetailActivity;
import com.bribetor.icity.ui.app.H5ViewActivity;
import com.bribetor.icity.ui.app.WebAppActivity;
import com.bribetor.icity.ui.app.newWeatherDetailActivity;
import com.bribetor.icity.ui.newsinfo.NewsTopicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home header: the banners, the hot apps and the weather card. */
@RunWith(RobolectricTestRunner.class)
public class HomeShortcutsTest {

	@Test
	public void hotAppsAndWeatherCardOpenTheirScreens() throws InterruptedException {
		Activity main = NewsRun.home();
		NewsRun.tap(main, "城市指南");
		Intent web = NewsRun.started(main);
		assertEquals(WebAppActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(((IcityAppInfo) web.getSerializableExtra("app")).getOpenURL().endsWith("/h5/guide.html"));

		// openApp ignores a second tap within a second of the first (by the wall clock)
		Thread.sleep(1100);
		NewsRun.tap(main, "城市话题");
		Intent topic = NewsRun.started(main);
		assertEquals(NewsTopicActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals("topic01", topic.getStringExtra("newsId"));

		// the weather card: today's weather and the limit from the server; a tap opens the detail with it
		assertEquals("931", NewsRun.sent("/icce/ic_get_weather").get("area_code"));
		assertTrue(NewsRun.shows(main, "限行尾号 3 和 8"));
		main.findViewById(R.id.ll_main).performClick();
		AppRun.run(300);
		Intent weather = NewsRun.started(main);
		assertEquals(newWeatherDetailActivity.class.getName(), weather.getComponent().getClassName());
		assertTrue(weather.getStringExtra("result").contains("西北风3级"));
		// the weather warning row opens the warning page of the weather server this machine serves
		NewsRun.tap(main, "大风蓝色预警");
		String warning = NewsRun.started(main).getStringExtra("HTTPURL");
		assertTrue(warning, warning.startsWith("http://127.0.0.1:") && warning.endsWith("/common/weather/weatherIndex"));
	}

	private static void tapBanner(Activity main, String name) {
		android.view.ViewGroup pages = (android.view.ViewGroup) main.findViewById(R.id.bannerview_viewpager);
		for (int i = 0; i < pages.getChildCount(); i++) {
			android.view.View page = pages.getChildAt(i);
			if (name.equals(((BannerInfo) page.getTag()).getBannerName())) {
				page.performClick();
				AppRun.run(600);
				return;
			}
		}
		throw new AssertionError("no banner " + name);
	}

	@Test
	public void bannersOpenTheirPageOrTheAdPage() {
		Activity main = NewsRun.home();
		// a banner with an address opens it; one with content opens the ad page with its key
		tapBanner(main, "城市马拉松报名");
		Intent page = NewsRun.started(main);
		assertEquals(H5ViewActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("HTTPURL").endsWith("/h5/marathon.html"));
		tapBanner(main, "新区美食节");
		Intent ad = NewsRun.started(main);
		assertEquals(AdDetailActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals("bn02", ad.getStringExtra("adKey"));
		assertEquals("<p>新区美食节本周末开幕</p>", ad.getStringExtra("CONTENT"));
		assertEquals("bn02", NewsRun.sent("/icce/icity_ad_visit").get("ad_key"));
	}

	@Test
	public void theWeatherCardLoadsInACityWithoutHotApps() {
		RuntimeEnvironment.getApplication().getSharedPreferences("icity_save_setting_info", Context.MODE_PRIVATE).edit()
				.putString("area_code", "930").putString("area_name", "临夏").commit();
		Activity main = AppRun.startMain();
		AppRun.run(2000);
		assertEquals("930", NewsRun.sent("/icce5/icity_news_channel").get("area_code"));
		assertFalse(NewsRun.shows(main, "城市指南"));
		NewsRun.sent("/icce/ic_get_weather");
		assertTrue(NewsRun.shows(main, "限行尾号 3 和 8"));
	}

	@Test
	public void aPushOpeningTheCityTabAtStartLeavesTheHomeHeaderWorking() {
		// a closed app opened by a tab push: the home tab is hidden before its header pages are made
		AppRun.server();
		Activity main = AppRun.launch(MainActivity.class, new Intent().putExtra("extra", "{\"type\":\"45\"}"));
		AppRun.run(2000);
		assertTrue(NewsRun.shows(main, "城市服务"));
		NewsRun.sent("/icce5/icity_news_channel");
		AppRun.click(main, "资讯");
		AppRun.run(1500);
		assertTrue(NewsRun.shows(main, "大风蓝色预警"));
		// the hot apps of the channel reply that came while the home was hidden
		assertTrue(NewsRun.shows(main, "城市指南"));
	}
}
