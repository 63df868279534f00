/*
 * Robolectric tests of the circle tab's feed, each starting from Circle.tab, which signs in, sends
 * the login broadcast and opens the tab. Taps go to a view id inside the row that shows a text,
 * and results are read back as the parameters AppRun.sent recorded for a server path, the texts on
 * screen, or the screen a tap opened. They cover paging, likes, copying a share link, opening text
 * and video posts, an admin hiding and deleting posts, and a stored circle message leading to its
 * post.
 */
package com.bribetor.icity.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.circle.CircleContentListActivity;
import com.bribetor.icity.ui.circle.ContentInfoActivity;
import com.bribetor.icity.ui.circle.ContentInfoVideoActivity;
import com.bribetor.icity.ui.circle.MessageCenterActivity;

import com.xiao.nicevideoplayer.AliVideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The circle tab's feed and what a user does on its cards. */
@RunWith(RobolectricTestRunner.class)
public class CircleFeedTest {

	@Test
	public void feedShowsTheCitysPostsAndRecommendedCircles() {
		Activity main = Circle.tab();
		Map<String, String> sent = AppRun.sent("/icce5/icity_get_all_article");
		// The first page is asked for the signed-in user.
		assertEquals("u1001", sent.get("userId"));
		assertEquals("1", sent.get("pageNum"));
		assertTrue(Circle.shows(main, "今天的牛肉面加了双份辣子"));
		assertTrue(Circle.shows(main, "推荐圈子"));
		// a link in a post shows as the link icon and its label
		assertTrue(Circle.texts(Circle.row(main, "周末的夜市")).contains("查看链接"));

		// the last post's time pages on; the server has no older posts
		Circle.scrollToEnd(main);
		// The scroll to the last row loads the next page; waitFor polls every 100 ms for up to 3 s
		// until that request carries the last post's time as endTime.
		Circle.waitFor(3000, new Circle.Cond() {
			public boolean holds() {
				return "2018-03-03 09:00:00".equals(AppRun.sent("/icce5/icity_get_all_article").get("endTime"));
			}
		});
		// pageNum counts up from "1" to "2" for the older page.
		assertEquals("2", AppRun.sent("/icce5/icity_get_all_article").get("pageNum"));

		// R.id.frame is the tappable area of the recommended circle's row, and the circle's id
		// travels as the "key" extra.
		Circle.tapInRow(main, "黄河骑行队", R.id.frame);
		Activity circle = Circle.next(main);
		assertTrue(circle instanceof CircleContentListActivity);
		assertEquals("c02", circle.getIntent().getStringExtra("key"));
		assertTrue(Circle.shows(circle, "黄河骑行队"));
	}

	@Test
	public void cardsLikeShareCopyAndOpenTheirPost() {
		Activity main = Circle.tab();
		Circle.tapInRow(main, "今天的牛肉面", R.id.praise_rl);
		Map<String, String> like = AppRun.sent("/icce5/icity_aoo_article_praise");
		assertEquals("a001", like.get("articleId"));
		// A like from a card goes out with type "00A" and the post's id.
		assertEquals("00A", like.get("type"));
		// The row's count reads 6 after the like.
		assertEquals("6", ((TextView) Circle.row(main, "今天的牛肉面").findViewById(R.id.praise_value)).getText().toString());

		// The forward button opens a share popup, whose "复制" row copies the post's share link and
		// shows a toast.
		Circle.tapInRow(main, "今天的牛肉面", R.id.forward_rl);
		Circle.tapInRow(Circle.popup(), "复制", R.id.share_item_image);
		ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().endsWith("/h5/share_circle_content.html?articleId=a001"));
		assertEquals("复制成功", Circle.toast());

		Circle.tapInRow(main, "今天的牛肉面", R.id.content);
		Activity post = Circle.next(main);
		assertTrue(post instanceof ContentInfoActivity);
		// The post screen gets the whole post as JSON in its "data" extra.
		assertTrue(post.getIntent().getStringExtra("data").contains("\"ARTICLE_KEY\":\"a001\""));

		// A video card's shade opens the video screen, which asks for play auth for the post's
		// video and then plays it.
		Circle.tapInRow(main, "沿河骑到中山桥", R.id.player_shade);
		Activity video = Circle.next(main);
		assertTrue(video instanceof ContentInfoVideoActivity);
		assertEquals("v001", AppRun.sent("/icce5/ali_video_play_auth").get("videoId"));
		assertTrue(((AliVideoPlayer) video.findViewById(R.id.video_player)).isPlaying());
		// the post's header shows its author, text and time from the reply
		assertTrue(Circle.shows(video, "测试用户"));
		assertTrue(Circle.shows(video, "沿河骑到中山桥"));
		assertTrue(Circle.shows(video, "2018-03-03"));
	}

	@Test
	public void anAdminHidesAndDeletesPosts() {
		// tab(true) stores the admin flag before the feed loads, so the cards show the admin
		// buttons.
		Activity main = Circle.tab(true);
		Circle.tapInRow(main, "今天的牛肉面", R.id.admin_shield_tv);
		assertEquals("确定要 屏蔽 该条评论吗", Circle.confirm());
		Map<String, String> hide = AppRun.sent("/icce5/update_article_state");
		assertEquals("a001", hide.get("articleId"));
		assertEquals("00B", hide.get("reviewState"));
		// After hiding, the same button offers "解除屏蔽".
		assertEquals("解除屏蔽", ((TextView) Circle.row(main, "今天的牛肉面").findViewById(R.id.admin_shield_tv)).getText().toString());

		Circle.tapInRow(main, "周末的夜市", R.id.admin_del_tv);
		assertEquals("确定要删除本条内容吗", Circle.confirm());
		// Deleting uses the same path as hiding but sends articleState instead of reviewState, and
		// the row leaves the feed.
		Map<String, String> del = AppRun.sent("/icce5/update_article_state");
		assertEquals("a002", del.get("articleId"));
		assertEquals("00B", del.get("articleState"));
		assertFalse(Circle.shows(main, "周末的夜市"));
	}

	@Test
	public void circleMessagesShowOnTheFeedAndOpenThePost() {
		Activity main = Circle.tab();
		// a push about a comment on the user's post, stored and announced as the push receiver does
		Map<String, String> msg = new HashMap<String, String>();
		msg.put("type", "521");
		msg.put("userNick", "吃货小王");
		msg.put("createTime", "2018-03-05 12:30:00");
		msg.put("articleContent", "今天的牛肉面加了双份辣子");
		msg.put("subCommentContent", "哪家店？");
		msg.put("articleId", "a001");
		msg.put("communityId", "c01");
		msg.put("articleType", "00A");
		List<Map<String, String>> msgs = new ArrayList<Map<String, String>>();
		msgs.add(msg);
		((BaseActivity) main).saveCircleMessageInfo(msgs, AppRun.USER_ID);
		main.sendBroadcast(new Intent("action_circle_message_info"));
		AppRun.run(500);

		Circle.tap(main, "1条新消息");
		Activity center = Circle.next(main);
		assertTrue(center instanceof MessageCenterActivity);
		assertTrue(Circle.shows(center, "吃货小王"));
		assertTrue(Circle.shows(center, "哪家店？"));
		Circle.tap(center, "吃货小王");
		// Tapping a message opens its post, which loads its comments by articleId.
		Activity post = Circle.next(center);
		assertTrue(post instanceof ContentInfoActivity);
		assertEquals("a001", AppRun.sent("/icce5/get_article_comment").get("articleId"));
	}
}
