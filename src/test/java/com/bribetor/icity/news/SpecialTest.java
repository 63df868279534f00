/*
 * Launches a special with the extras a home-channel tap gives it. The first test checks the detail
 * request and description, then scrolls to each group and taps a news item in it, checking the
 * Intent started. The second test gives an empty id and expects the screen to close without asking
 * for details.
 */
package com.bribetor.icity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.newsDetailnew.NewsCommonDetailActivity;
import com.bribetor.icity.ui.newsDetailnew.NewsPhotosDetailActivity;
import com.bribetor.icity.ui.newsDetailnew.NewsSpecialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A special: its description, its groups with their news, and each news opening from it. */
@RunWith(RobolectricTestRunner.class)
public class SpecialTest {

	/**
	 * Builds the Intent the way the home feed opens a special; the id is the only thing that
	 * varies.
	 */
	private static Activity special(String id) {
		AppRun.server();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsSpecialActivity.class);
		intent.putExtra("newsId", id);
		intent.putExtra("from", "ColumnFragment");
		intent.putExtra("channelKey", "ch01");
		Activity special = AppRun.launch(NewsSpecialActivity.class, intent);
		AppRun.run(1500);
		return special;
	}

	@Test
	public void aSpecialListsItsGroupsAndOpensTheirNews() {
		Activity special = special("s1001");
		assertEquals("s1001", NewsRun.sent("/icce/ic_news_comment_detail").get("news_id"));
		assertTrue(NewsRun.shows(special, "聚焦两会民生话题"));
		NewsRun.scroll(special, R.id.zListView, 1);
		assertTrue(NewsRun.shows(special, "民生"));
		NewsRun.tap(special, "兰州新区公交线路调整");
		// Started Intents are taken in order. Reading this one means the next read returns the
		// photo item's Intent, not this one.
		Intent news = shadowOf(special).getNextStartedActivity();
		assertEquals(NewsCommonDetailActivity.class.getName(), news.getComponent().getClassName());
		assertEquals("n1001", news.getStringExtra("news_id"));

		// Position 4 lays out the second group's rows, further down the list.
		NewsRun.scroll(special, R.id.zListView, 4);
		assertTrue(NewsRun.shows(special, "交通"));
		NewsRun.tap(special, "新站台图集");
		Intent photos = shadowOf(special).getNextStartedActivity();
		assertEquals(NewsPhotosDetailActivity.class.getName(), photos.getComponent().getClassName());
		assertEquals("n1004", photos.getStringExtra("newsId"));
	}

	@Test
	public void aSpecialWithoutIdClosesWithoutAsking() {
		// Clears earlier requests, so a null lastRequest below reflects only this launch.
		AppRun.server().clearRequests();
		// An empty id is the case under test; the screen is expected to be finishing right after
		// launch.
		Activity special = special("");
		assertTrue(special.isFinishing());
		assertEquals(null, AppRun.server().lastRequest("/icce/ic_news_comment_detail"));
	}
}
