/*
 * Covers a user's homepage in one Robolectric test: a post is opened from the circle tab, its
 * author is tapped, and the test checks the user request, the follow and block requests, and the
 * fans list. Each screen is reached from the one before through Circle.next, so the steps must run
 * in this order. The more page and the fans list are reached from the homepage, not opened
 * directly.
 */
package com.bribetor.icity.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.circle.FansListActivity;
import com.bribetor.icity.ui.circle.PersonalHomepageActivity;
import com.bribetor.icity.ui.circle.UserMoreInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** A user's homepage, opened from a post's author: posts, circles, follow, blacklist, fans. */
@RunWith(RobolectricTestRunner.class)
public class HomepageTest {

	@Test
	public void aHomepageShowsTheUserAndTakesFollowsBlocksAndFans() {
		Activity post = PostCommentsTest.post(Circle.tab());
		Circle.tapInRow(post, "牛肉面达人", R.id.user_info_frame);
		Activity home = Circle.next(post);
		assertTrue(home instanceof PersonalHomepageActivity);
		// The homepage asks for the tapped author's id u2002. The follow, block and fans requests
		// below are all checked for that same id.
		Map<String, String> user = AppRun.sent("/icce5/icity_get_user_main");
		assertEquals("u2002", user.get("beUserId"));
		assertTrue(Circle.shows(home, "2篇发布·1粉丝"));
		assertTrue(Circle.shows(home, "今天的牛肉面加了双份辣子"));
		((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(1);
		AppRun.run(1000);
		assertTrue(Circle.shows(home, "兰州美食圈"));

		Circle.tap(home, "关注");
		Map<String, String> follow = AppRun.sent("/icce5/icity_addorout_focus");
		assertEquals("u2002", follow.get("beUserId"));
		assertEquals("00A", follow.get("type"));
		assertTrue(Circle.toast().startsWith("关注成功"));

		home.findViewById(R.id.more_btn).performClick();
		Activity more = Circle.next(home);
		assertTrue(more instanceof UserMoreInfoActivity);
		Circle.tap(more, "屏蔽");
		Map<String, String> block = AppRun.sent("/icce5/icity_addorout_black");
		assertEquals("u2002", block.get("beUserId"));
		assertEquals("00A", block.get("type"));
		assertTrue(Circle.shows(more, "取消屏蔽"));

		Circle.tap(more, "ta的粉丝");
		Activity fans = Circle.next(more);
		assertTrue(fans instanceof FansListActivity);
		assertEquals("u2002", AppRun.sent("/icce5/icity_get_user_fans").get("beUserId"));
		assertTrue(Circle.shows(fans, "ta的粉丝(1)"));
		Circle.tap(fans, "吃货小王");
		Activity fan = Circle.next(fans);
		// A fan's row opens a screen whose key extra is that fan's id, u3003, not the homepage
		// user's id.
		assertEquals("u3003", fan.getIntent().getStringExtra("key"));
	}
}
