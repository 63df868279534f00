/*
 * Robolectric tests of a circle's own pages, reached from a feed card's info_frame or from the
 * info screen behind more_btn. They follow screen to screen with Circle.next and check the circle
 * id in each request or extra: joining and reporting on the post list, the info screen's members
 * and owner, the owner's edit screen, and a text post written from the page.
 */
package com.bribetor.icity.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.circle.CircleContentListActivity;
import com.bribetor.icity.ui.circle.CircleInfoActivity;
import com.bribetor.icity.ui.circle.CircleMemberListActivity;
import com.bribetor.icity.ui.circle.NewCircleActivity;
import com.bribetor.icity.ui.circle.PersonalHomepageActivity;
import com.bribetor.icity.ui.circle.WriteSomeThingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** A circle's page, opened from a card: its posts, joining, its info, members and the owner's edit. */
@RunWith(RobolectricTestRunner.class)
public class CirclePageTest {

	@Test
	public void aCirclesPageListsItsPostsAndTakesNewMembers() {
		Activity main = Circle.tab();
		Circle.tapInRow(main, "今天的牛肉面", R.id.info_frame);
		Activity circle = Circle.next(main);
		assertTrue(circle instanceof CircleContentListActivity);
		// The page loads the posts of the card's circle, c01.
		assertEquals("c01", AppRun.sent("/icce5/icity_get_community_article").get("communityId"));
		assertTrue(Circle.shows(circle, "兰州美食圈"));
		assertTrue(Circle.shows(circle, "今天的牛肉面加了双份辣子"));

		Circle.tap(circle, "加入");
		Map<String, String> join = AppRun.sent("/icce5/icity_addorout_community");
		assertEquals("c01", join.get("communityId"));
		// Joining sends type "00A"; leaving, in FindCirclesTest, sends "00B" on the same path.
		assertEquals("00A", join.get("type"));
		assertEquals("加入圈子成功", Circle.toast());

		// another user's post is reported through the feedback page
		Circle.tapInRow(circle, "周末的夜市", R.id.more_frame);
		Circle.tap(Circle.popup(), "举报");
		assertEquals("确定要 举报 该条内容吗", Circle.confirm());
		// Confirming the report opens a web screen whose "HTTPURL" extra points at the feedback
		// page for post a002.
		String page = Circle.next(circle).getIntent().getStringExtra("HTTPURL");
		assertTrue(page, page.endsWith("/h5/feedback_circle.html?key=a002"));

		circle.findViewById(R.id.more_btn).performClick();
		Activity info = Circle.next(circle);
		assertTrue(info instanceof CircleInfoActivity);
		for (String text : new String[] { "分享兰州好吃的地方和做法", "牛肉面达人", "128", "加入圈子" }) {
			assertTrue(text, Circle.shows(info, text));
		}
		// Both taps go to the info screen, which stays open while the members screen and then the
		// owner's screen open from it.
		Circle.tap(info, "成员");
		Activity members = Circle.next(info);
		assertTrue(members instanceof CircleMemberListActivity);
		assertEquals("c01", AppRun.sent("/icce5/icity_get_community_user").get("communityId"));
		assertTrue(Circle.shows(members, "吃货小王"));

		Circle.tap(info, "圈主");
		Activity owner = Circle.next(info);
		assertTrue(owner instanceof PersonalHomepageActivity);
		// The owner's homepage gets the owner's user id as its "key".
		assertEquals("u2002", owner.getIntent().getStringExtra("key"));
	}

	@Test
	public void theOwnerEditsTheCircle() {
		Activity main = Circle.tab();
		Circle.tapInRow(main, "沿河骑到中山桥", R.id.info_frame);
		Activity circle = Circle.next(main);
		circle.findViewById(R.id.more_btn).performClick();
		Activity info = Circle.next(circle);
		// the signed-in user owns c02: no join or leave, an edit button instead
		Circle.tap(info, "编辑");
		Activity edit = Circle.next(info);
		assertTrue(edit instanceof NewCircleActivity);
		// The edit screen gets the circle's id and shows the circle's current name and the text
		// "运动".
		assertEquals("c02", edit.getIntent().getStringExtra("key"));
		assertTrue(Circle.shows(edit, "编辑圈子"));
		assertTrue(Circle.shows(edit, "黄河骑行队"));
		assertTrue(Circle.shows(edit, "运动"));
	}

	@Test
	public void aTextPostWrittenOnTheCirclePageComesBackToIt() {
		Activity main = Circle.tab();
		Circle.tapInRow(main, "今天的牛肉面", R.id.info_frame);
		Activity circle = Circle.next(main);
		circle.findViewById(R.id.write_btn).performClick();
		Activity write = Circle.next(circle);
		assertTrue(write instanceof WriteSomeThingActivity);
		// Opening the write screen already sends a request for circle c01.
		assertEquals("c01", AppRun.sent("/icce5/icity_release_community").get("communityId"));
		PublishTest.write(write, "周末约饭");
		// Clears the requests so that sent reads the publish request and not earlier ones.
		AppRun.server().clearRequests();
		Circle.tap(write, "发布");
		Map<String, String> post = AppRun.sent("/icce5/icity_release_article");
		assertEquals("00A", post.get("articleType"));
		// A text-only post sends an empty image list.
		assertEquals("", post.get("imgList"));
		assertEquals("c01", post.get("communityId"));
		assertTrue(write.isFinishing());
		// The write screen closed itself, and its result goes back to the circle page.
		Circle.result(circle, write);
		// the page reloads its posts from the first page
		assertEquals("", AppRun.sent("/icce5/icity_get_community_article").get("endTime"));
	}
}
