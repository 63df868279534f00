/*
 * Opens a news article and an ad page under Robolectric and drives the popup opened by the "more"
 * button. The outcome of a share is set through the system property sharesdk.share; noShareOutcome
 * clears it after every test so the value cannot reach the next one. more() opens the panel and
 * asserts that it shows. A share closes the panel, so the test opens it again before collecting
 * and choosing a font size.
 */
package com.bribetor.icity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.ad.AdDetailForNewsListActivity;
import com.bribetor.icity.ui.newsDetailnew.NewsCommonDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** An article's "more" panel: share to a platform (the share reward), collect, and the font size. */
@RunWith(RobolectricTestRunner.class)
public class MorePanelTest {

	@After
	public void noShareOutcome() {
		// Runs after every test, so a share in a later test does not inherit "complete".
		System.clearProperty("sharesdk.share");
	}

	/**
	 * Taps 更多 and takes Robolectric's latest popup as the panel; the assertion fails early if the
	 * tap opened nothing.
	 */
	private static PopupWindow more(Activity article) {
		NewsRun.tap(article, "更多");
		PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(panel.isShowing());
		return panel;
	}

	@Test
	public void shareCollectAndFontSize() {
		AppRun.server();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsCommonDetailActivity.class);
		intent.putExtra("news_id", "n1001");
		intent.putExtra("from", "ColumnFragment");
		intent.putExtra("channelKey", "ch01");
		BaseActivity article = (BaseActivity) AppRun.launch(NewsCommonDetailActivity.class, intent);
		AppRun.run(1500);
		// Signs in after the load, so the share reward request carries AppRun.USER_ID.
		AppRun.signIn(article);

		// a completed share to WeChat asks the server for the share reward of this news
		System.setProperty("sharesdk.share", "complete");
		PopupWindow panel = more(article);
		RecyclerView platforms = (RecyclerView) panel.getContentView().findViewById(R.id.share_rv);
		// Position 1 is taken from the laid-out list, and its label is checked before tapping so a
		// reordered platform list fails here instead of sharing elsewhere.
		View wechat = platforms.getLayoutManager().findViewByPosition(1);
		assertTrue(NewsRun.find(wechat, "微信好友") != null);
		wechat.findViewById(R.id.share_item_image).performClick();
		AppRun.run(1000);
		assertTrue(!panel.isShowing());
		Map<String, String> reward = NewsRun.sent("/icce5/icity_news_share_count");
		assertEquals("n1001", reward.get("news_id"));
		assertEquals(AppRun.USER_ID, reward.get("user_id"));

		// collect from the panel; the article's own button follows
		panel = more(article);
		// Collecting from the panel must flip the panel's label to 取消收藏 and the article's own
		// button to 已收藏.
		NewsRun.tap(panel.getContentView(), "收藏");
		AppRun.run(800);
		Map<String, String> collect = NewsRun.sent("/icce/icity_my_collection_save");
		assertEquals("n1001", collect.get("business_id"));
		assertTrue(NewsRun.find(panel.getContentView(), "取消收藏") != null);
		assertTrue(NewsRun.shows(article, "已收藏"));

		// the font size is kept for the next article
		NewsRun.tap(panel.getContentView(), "特大");
		// 特大 is stored as font size 5, the value getNewsFontSize returns.
		assertEquals(5, article.getNewsFontSize());
	}

	@Test
	public void theAdPageOpensItsPanelWhenTheNewsIsGone() {
		// the server no longer has this news, so the page holds no detail
		AppRun.server();
		// n1010 makes the detail request come back without a detail; the panel must still open.
		Activity page = AppRun.launch(AdDetailForNewsListActivity.class, new Intent().putExtra("news_id", "n1010"));
		AppRun.run(1500);
		assertEquals("n1010", NewsRun.sent("/icce/ic_news_comment_detail").get("news_id"));
		page.findViewById(R.id.more_button).performClick();
		AppRun.run(300);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}
}
