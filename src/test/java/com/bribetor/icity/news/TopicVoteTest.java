/*
 * Launches a topic with the extras a home-channel tap gives it and checks the detail request,
 * title and participant count. A signed-in user first votes with no option chosen, which must show
 * a prompt and send nothing. The user then chooses an option and votes, and the test checks the
 * request ids and the updated count and share.
 */
package com.bribetor.icity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.newsinfo.NewsTopicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** A topic with its vote: choose an option, vote, and see the results. */
@RunWith(RobolectricTestRunner.class)
public class TopicVoteTest {

	@Test
	public void votingShowsTheResults() {
		// the topic as openNewsDescNew opens it from the first home channel
		AppRun.server();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsTopicActivity.class);
		intent.putExtra("newsId", "topic01");
		intent.putExtra("from", "ColumnFragment");
		intent.putExtra("channelKey", "ch01");
		Activity topic = AppRun.launch(NewsTopicActivity.class, intent);
		AppRun.run(1500);
		assertEquals("topic01", NewsRun.sent("/icce/ic_news_comment_detail").get("news_id"));
		assertTrue(NewsRun.shows(topic, "地铁二号线拟延长至新区，说说你的看法"));
		assertTrue(NewsRun.shows(topic, "10人参与"));

		// no option chosen: nothing is sent
		AppRun.signIn((BaseActivity) topic);
		NewsRun.tap(topic, "投票");
		assertEquals("请选择投票项", ShadowToast.getTextOfLatestToast());
		// Reads the server directly, because NewsRun.sent would throw when nothing was sent.
		assertNull(AppRun.server().lastRequest("/icce/ic_save_news_vote"));

		// The option must be tapped before the vote button, otherwise the prompt case above
		// repeats.
		NewsRun.tap(topic, "支持");
		NewsRun.tap(topic, "投票");
		AppRun.run(800);
		Map<String, String> vote = NewsRun.sent("/icce/ic_save_news_vote");
		assertEquals("v01", vote.get("vote_id"));
		assertEquals("vi01", vote.get("vote_item_id"));
		assertEquals(AppRun.USER_ID, vote.get("user_id"));
		// The count goes from 10 to 11, showing that the vote was added to the participants.
		assertTrue(NewsRun.shows(topic, "11人参与"));
		// Fits 8 of 11 votes for the chosen option: 8/11 = 0.72727, shown to two decimals as
		// 72.73%.
		assertTrue(NewsRun.shows(topic, "72.73%"));
	}
}
