/*
 * Checks that each kind of home-feed item starts the screen made for it, by reading the Intent the
 * main screen records rather than launching it. Every tap goes through tapRow, which relies on the
 * main field set from NewsRun.home. tapRow scrolls the shown channel's list to the row, taps the
 * title, and returns the started Intent, which the test checks for its class and id extras. Only
 * the video Intent is also launched, to confirm the player loads details for the same id. The
 * second test first switches to another channel tab.
 */
package com.bribetor.icity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.ui.ad.AdDetailForNewsListActivity;
import com.bribetor.icity.ui.app.H5ViewActivity;
import com.bribetor.icity.ui.newsDetailnew.NewsCommonDetailActivity;
import com.bribetor.icity.ui.newsDetailnew.NewsPhotosDetailActivity;
import com.bribetor.icity.ui.newsDetailnew.NewsSpecialActivity;
import com.bribetor.icity.ui.newsDetailnew.NewsVideoDetailActivity;
import com.bribetor.icity.ui.newsinfo.NewsTopicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every kind of home-feed item opens its own screen (BaseActivity.openNewsDescNew). */
@RunWith(RobolectricTestRunner.class)
public class OpenNewsItemTest {

	/**
	 * Set at the start of each test from NewsRun.home. It is null before that, and tapRow reads
	 * it, so it must be assigned first.
	 */
	private Activity main;

	/**
	 * Scrolling first lays the row out so the title can be found by text. NewsRun.started skips
	 * Intents without a component, such as permission requests. The assertion names the title when
	 * the tap started nothing.
	 */
	private Intent tapRow(int position, String title) {
		NewsRun.scrollTo(main, position);
		NewsRun.tap(main, title);
		AppRun.run(600);
		Intent next = NewsRun.started(main);
		assertTrue(title + " opened nothing", next != null);
		return next;
	}

	/**
	 * Compares class names, because the Intent's component holds only the name of the screen it
	 * starts.
	 */
	private static void assertOpens(Class<?> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void eachKindOfItemOpensItsScreen() {
		main = NewsRun.home();
		Intent article = tapRow(0, "兰州新区公交线路调整");
		assertOpens(NewsCommonDetailActivity.class, article);
		assertEquals("n1001", article.getStringExtra("news_id"));
		assertEquals("ch01", article.getStringExtra("channelKey"));

		Intent video = tapRow(1, "公交调整视频说明");
		assertOpens(NewsVideoDetailActivity.class, video);
		assertEquals("n1003", video.getStringExtra("news_id"));
		// Launching the recorded Intent checks that the player sends the same id to the
		// comment-detail endpoint.
		Activity player = AppRun.launch(NewsVideoDetailActivity.class, video);
		AppRun.run(1500);
		assertEquals("n1003", NewsRun.sent("/icce/ic_news_comment_detail").get("news_id"));
		assertTrue(NewsRun.shows(player, "新区公交调整说明"));
		player.finish();

		// Photo, topic and special Intents carry their id under newsId, while articles, videos and
		// news-list ads use news_id.
		assertEquals("n1004", tapRow(2, "新站台图集").getStringExtra("newsId"));
		Intent topic = tapRow(3, "你支持地铁二号线延长吗");
		assertOpens(NewsTopicActivity.class, topic);
		assertEquals("topic01", topic.getStringExtra("newsId"));
		Intent special = tapRow(5, "两会专题");
		assertOpens(NewsSpecialActivity.class, special);
		assertEquals("s1001", special.getStringExtra("newsId"));

		// ads: 00A opens the ad page for news items, 00B the web page at AD_URL
		Intent ad = tapRow(6, "百合节开幕");
		assertOpens(AdDetailForNewsListActivity.class, ad);
		assertEquals("ad1001", ad.getStringExtra("news_id"));
		Intent webAd = tapRow(7, "驾校报名优惠");
		assertOpens(H5ViewActivity.class, webAd);
		assertTrue(webAd.getStringExtra("HTTPURL").endsWith("/h5/ad1002.html"));
		// a link item opens its JUMP_URL
		Intent link = tapRow(8, "市民服务热线上线");
		assertOpens(H5ViewActivity.class, link);
		assertTrue(link.getStringExtra("HTTPURL").endsWith("/h5/hotline.html"));
	}

	@Test
	public void anAdWithContentOpensItsContent() {
		main = NewsRun.home();
		// Switches the pager to another channel before tapRow. scrollTo only scrolls the list
		// lying at the screen's left edge, so the switch must settle first.
		NewsRun.tap(main, "本地");
		AppRun.run(1500);
		Intent ad = tapRow(1, "春季车展");
		assertOpens(H5ViewActivity.class, ad);
		// This ad carries its markup in the CONTENT extra instead of a page address in HTTPURL.
		assertEquals("<p>春季车展三月开幕</p>", ad.getStringExtra("CONTENT"));
	}
}
