package com.bribetor.icity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.app.H5ViewActivity;
import com.bribetor.icity.ui.indexNews.ChannelsListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The home news tab: its start-up calls, channels, banner, hot apps, commodity strip and paged lists. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

	@Test
	public void homeShowsTheChannelFeedFromTheServer() {
		Activity main = NewsRun.home();
		// clientInit, the channel list and the first channel's first page
		assertEquals("931", NewsRun.sent("/icce/ic_welcome_info").get("area_code"));
		Map<String, String> page = NewsRun.sent("/icce5/icity_news_list");
		assertEquals("ch01", page.get("channelId"));
		assertEquals("", page.get("end_time"));
		// banner, hot apps, channel bar and the rows of the first channel
		assertTrue(NewsRun.shows(main, "城市指南"));
		assertTrue(NewsRun.shows(main, "城市话题"));
		assertTrue(NewsRun.shows(main, "本地"));
		assertTrue(NewsRun.shows(main, "兰州新区公交线路调整"));
		assertTrue(NewsRun.shows(main, "128  爱城市"));
		// the recommendation row sits at position 4 of the first channel
		NewsRun.scrollTo(main, 4);
		NewsRun.tap(main, "百合礼盒");
		android.content.Intent goods = NewsRun.started(main);
		assertEquals(H5ViewActivity.class.getName(), goods.getComponent().getClassName());
		assertTrue(goods.getStringExtra("HTTPURL").endsWith("/h5/goods_c01.html"));
		// scrolling to the end asks for the page before the last row's time; the server has no more
		NewsRun.scrollTo(main, 9);
		AppRun.run(1500);
		assertEquals("2018-02-22 09:00:00", NewsRun.sent("/icce5/icity_news_list").get("end_time"));
	}

	@Test
	public void channelBarAndChannelListSwitchTheNewsPage() {
		Activity main = NewsRun.home();
		NewsRun.tap(main, "本地");
		AppRun.run(1500);
		assertEquals("ch02", NewsRun.sent("/icce5/icity_news_list").get("channelId"));
		assertTrue(NewsRun.shows(main, "七里河区新开两处停车场"));

		// the channel list returns the chosen position, and the pager turns to it
		main.findViewById(R.id.channels_iv).performClick();
		AppRun.run(300);
		Activity channels = AppRun.follow(main);
		assertTrue(channels instanceof ChannelsListActivity);
		NewsRun.tap(channels, "推荐");
		assertTrue(channels.isFinishing());
		NewsRun.returnResult(main, channels);
		assertEquals(0, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
	}

	@Test
	public void aChannelTheServerFailsOffersReload() {
		Activity main = NewsRun.home();
		NewsRun.tap(main, "视频");
		AppRun.run(1500);
		assertEquals("ch03", NewsRun.sent("/icce5/icity_news_list").get("channelId"));
		assertTrue(NewsRun.shows(main, "点击重新加载"));
		AppRun.server().clearRequests();
		NewsRun.tap(main, "点击重新加载");
		AppRun.run(1000);
		assertEquals("ch03", NewsRun.sent("/icce5/icity_news_list").get("channelId"));
		assertFalse(NewsRun.shows(main, "兰州新区公交线路调整") && NewsRun.shows(main, "七里河区新开两处停车场"));
	}
}
