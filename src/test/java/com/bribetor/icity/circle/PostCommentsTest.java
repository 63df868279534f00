/*
 * Covers a post's detail screen: its comment list, a new comment and a reply, an admin's shield
 * and delete, and two video-post cases. post() is shared with HomepageTest. It opens post a001
 * from its feed card and runs the looper for a second so the comments have loaded. The video tests
 * check two things: a pull to refresh does not set up the player again, and destroying the screen
 * while the player is starting gives no crash.
 */
package com.bribetor.icity.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.circle.ContentInfoVideoActivity;
import com.bribetor.icity.ui.circle.PersonalHomepageActivity;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.xiao.nicevideoplayer.AliVideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

/** A post opened from the feed: its comments, new comments and replies, and moderation; a video post's player. */
@RunWith(RobolectricTestRunner.class)
public class PostCommentsTest {

	/** The post a001, opened from its card on the circle tab. */
	static Activity post(Activity main) {
		Circle.tapInRow(main, "今天的牛肉面", R.id.content);
		Activity post = Circle.next(main);
		// Without this second of looper time, the comment request may not have returned when
		// callers look for comment text.
		AppRun.run(1000);
		return post;
	}

	@Test
	public void aPostShowsItsCommentsAndTakesCommentsAndReplies() {
		Activity post = post(Circle.tab());
		assertEquals("a001", AppRun.sent("/icce5/get_article_comment").get("articleId"));
		// Each string must be on screen: the author, the place, the post text, a comment, and a
		// sub-reply in the "name 对 name: text" form.
		for (String text : new String[] { "牛肉面达人", "城关区", "今天的牛肉面加了双份辣子", "哪家店？", "作者 对 吃货小王: 马子禄" }) {
			assertTrue(text, Circle.shows(post, text));
		}

		// a comment on the post
		post.findViewById(R.id.commnet_input_frame).performClick();
		Circle.type(post, R.id.commentContent, "新评论");
		Circle.tap(post, "发送");
		Map<String, String> sent = AppRun.sent("/icce5/release_article_comment");
		assertEquals("新评论", sent.get("content"));
		assertEquals("a001", sent.get("articleId"));
		assertEquals("c01", sent.get("communityId"));
		// commentType 00A goes with a comment on the post. The reply below sends 00B along with
		// the comment it answers, m01, and that comment's writer, u3003.
		assertEquals("00A", sent.get("commentType"));
		assertEquals("评论发布成功！", Circle.toast());
		assertTrue(Circle.shows(post, "新评论"));

		// a reply to a comment
		Circle.tap(Circle.row(post, "哪家店？"), "哪家店？");
		assertEquals("回复:吃货小王", ((EditText) post.findViewById(R.id.commentContent)).getHint().toString());
		Circle.type(post, R.id.commentContent, "回复内容");
		Circle.tap(post, "发送");
		sent = AppRun.sent("/icce5/release_article_comment");
		assertEquals("00B", sent.get("commentType"));
		assertEquals("m01", sent.get("reCommentId"));
		assertEquals("u3003", sent.get("reUserId"));
		assertTrue(Circle.shows(post, "测试用户 对 吃货小王: 回复内容"));

		// the author's homepage
		Circle.tapInRow(post, "牛肉面达人", R.id.user_info_frame);
		Activity home = Circle.next(post);
		assertTrue(home instanceof PersonalHomepageActivity);
		assertEquals("u2002", home.getIntent().getStringExtra("key"));
	}

	@Test
	public void anAdminShieldsAndDeletesComments() {
		Activity post = post(Circle.tab(true));

		// The shield control on the comment row asks for confirmation. The update request with
		// state 00B is read only after Circle.confirm.
		Circle.tapInRow(post, "哪家店？", R.id.comment_shield_tv);
		assertTrue(Circle.confirm().contains("屏蔽"));
		Map<String, String> sent = AppRun.sent("/icce5/update_article_comment");
		assertEquals("m01", sent.get("commentId"));
		assertEquals("00B", sent.get("state"));

		ListView subs = (ListView) Circle.row(post, "哪家店？").findViewById(R.id.sub_comment_list);
		View sub = subs.getChildAt(0);
		// The sub-comment's long click is fired on its list's listener directly. The popup's 删除
		// and the confirm then lead to state 00C for comment s01, and the sub-reply is no longer
		// shown.
		subs.getOnItemLongClickListener().onItemLongClick(subs, sub, 0, 0);
		AppRun.run(300);
		Circle.tap(Circle.popup(), "删除");
		assertEquals("确定要删除该条评论吗?", Circle.confirm());
		sent = AppRun.sent("/icce5/update_article_comment");
		assertEquals("s01", sent.get("commentId"));
		assertEquals("00C", sent.get("state"));
		assertFalse(Circle.shows(post, "作者 对 吃货小王: 马子禄"));
	}

	@Test
	public void pullingAVideoPostsCommentsKeepsItsVideoPlaying() {
		Activity main = Circle.tab();
		Circle.tapInRow(main, "沿河骑到中山桥", R.id.player_shade);
		Activity video = Circle.next(main);
		AppRun.run(1000);
		AliVideoPlayer player = (AliVideoPlayer) video.findViewById(R.id.video_player);
		View controller = player.getChildAt(0);
		// The recorded requests are cleared first, so the null check below proves that no new
		// play-auth request follows the refresh.
		AppRun.server().clearRequests();
		((EasyRecyclerView) video.findViewById(R.id.comment_rv)).setRefreshing(true, true);
		// A refresh sends the comment request with an empty endTime.
		assertEquals("", AppRun.sent("/icce5/get_article_comment").get("endTime"));
		AppRun.run(1000);
		// the player keeps its controller and is not set up and started again
		assertSame(controller, player.getChildAt(0));
		assertNull(AppRun.server().lastRequest("/icce5/ali_video_play_auth"));
	}

	@Test
	public void leavingAVideoPostBeforeItsCoverComesIsNoCrash() throws Exception {
		Activity main = Circle.tab();
		Circle.tapInRow(main, "沿河骑到中山桥", R.id.player_shade);
		Intent open = shadowOf(main).getNextStartedActivity();
		// The activity is built by hand from the started intent, so the test drives its lifecycle
		// and can destroy it while the player is still starting.
		ActivityController<ContentInfoVideoActivity> video = Robolectric.buildActivity(ContentInfoVideoActivity.class, open)
				.create().start().postCreate(null).resume();
		// the comments' reply starts the video and asks for its cover; the user goes back at once
		AliVideoPlayer player = (AliVideoPlayer) video.get().findViewById(R.id.video_player);
		// The loop runs up to 250 turns of 20 ms each, about five seconds in all. Each turn runs
		// one main-looper task, until the player reports playing.
		for (int i = 0; i < 250 && !player.isPlaying(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertTrue(player.isPlaying());
		// Tearing the screen down right after play starts is the case under test. Reading the
		// play-auth request and running the looper afterwards lets the late replies arrive after
		// the activity is gone.
		video.pause().stop().destroy();
		AppRun.sent("/icce5/ali_video_play_auth");
		AppRun.run(1000);
	}
}
