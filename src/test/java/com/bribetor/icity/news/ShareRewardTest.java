/*
 * Opens an article and signs in, then marks shares as complete through the sharesdk.share system
 * property. It opens a video screen and an ad screen directly and shares each through the share
 * grid. Each time it checks that the share-count request names the item shared, not the article
 * opened first (n1001). The property is cleared after every test.
 */
package com.bribetor.icity.news;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.ad.AdDetailActivity;
import com.bribetor.icity.ui.newsDetailnew.NewsCommonDetailActivity;
import com.bribetor.icity.ui.newsinfo.IndexNewsVideoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The share reward is asked for the item shared, not for the article opened before it. */
@RunWith(RobolectricTestRunner.class)
public class ShareRewardTest {

	/**
	 * Runs even when an assertion fails, so the property does not reach later tests in the same
	 * JVM.
	 */
	@After
	public void noShareOutcome() {
		System.clearProperty("sharesdk.share");
	}

	private static Activity open(Class<? extends Activity> cls, String key, String value) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		intent.putExtra(key, value);
		Activity a = AppRun.launch(cls, intent);
		AppRun.run(1500);
		return a;
	}

	/** Shares to WeChat friends (the grid's second item) and returns the reward request's news id. */
	private static String shareToWechat(Activity a) {
		GridView platforms = (GridView) a.findViewById(R.id.news_share_gridview);
		// Clicks grid position 1 with its laid-out child; the id argument is simply 1 as well.
		platforms.performItemClick(platforms.getChildAt(1), 1, 1);
		AppRun.run(1000);
		// Reads the last request to the share-count path, so each call sees the share it just
		// made.
		return NewsRun.sent("/icce5/icity_news_share_count").get("news_id");
	}

	@Test
	public void aVideoAndAnAdAskTheRewardForThemselves() {
		AppRun.server();
		BaseActivity article = (BaseActivity) open(NewsCommonDetailActivity.class, "news_id", "n1001");
		AppRun.signIn(article);
		System.setProperty("sharesdk.share", "complete");

		assertEquals("n1003", shareToWechat(open(IndexNewsVideoActivity.class, "newsId", "n1003")));

		Activity ad = open(AdDetailActivity.class, "adKey", "ad9001");
		// The share grid sits in the ad list's row 1, which must be laid out before findViewById
		// can return it.
		NewsRun.scroll(ad, R.id.recycler_view, 1);
		assertEquals("ad9001", shareToWechat(ad));
	}
}
