package com.bribetor.icity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.ui.LoginActivity;
import com.bribetor.icity.ui.app.ActiveActivity;
import com.bribetor.icity.ui.app.H5ViewActivity;
import com.bribetor.icity.ui.app.OfflineMapActivity;
import com.bribetor.icity.ui.circle.FansListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** The mine tab: its config from the server and the screens its rows open. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

	@Test
	public void showsTheUsersConfigAndOpensItsRows() {
		Activity main = Steps.mineTab(true);
		// The config request goes to the icce5 path and carries the user id as userId.
		assertEquals("u1001", AppRun.sent("/icce5/icity_user_config").get("userId"));
		// name, follows 3, fans 5, posts 2, the sign-in offer and the row notes from the config
		Steps.shows(main, "测试用户", "3", "5", "2", "10橙币", "2条新收藏", "余额8.00元");

		Steps.tap(main, "关注");
		Activity follows = Steps.next(main);
		assertTrue(follows instanceof FansListActivity);
		// The follow list receives the user id as key, type 2 and the follow count 3 that the tab
		// shows.
		assertEquals("u1001", follows.getIntent().getStringExtra("key"));
		assertEquals("2", follows.getIntent().getStringExtra("type"));
		assertEquals("3", follows.getIntent().getStringExtra("num"));

		Steps.tap(main, "签到领");
		Activity sign = Steps.next(main);
		assertTrue(sign instanceof H5ViewActivity);
		// Only the end of the URL is checked, so the host the app uses does not matter here.
		assertTrue(sign.getIntent().getStringExtra("HTTPURL").endsWith("/h5/sign.html"));

		Steps.tap(main, "离线地图");
		assertTrue(Steps.next(main) instanceof OfflineMapActivity);
	}

	@Test
	public void theActivitiesRowListsActivitiesAndOpensOne() {
		Activity main = Steps.mineTab(true);
		// the row is hidden in this version; its listener still opens the list
		Steps.tapHiddenRow(main, "活动专区");
		Activity actives = Steps.next(main);
		assertTrue(actives instanceof ActiveActivity);
		AppRun.run(1000);
		Steps.shows(actives, "冬季长跑");
		Steps.tap(actives, "冬季长跑");
		Activity page = Steps.next(actives);
		assertTrue(page instanceof H5ViewActivity);
		assertTrue(page.getIntent().getStringExtra("HTTPURL").endsWith("/h5/activity.html"));
		// The share URL ends with a query that holds jump type 00B and the activity id act1.
		assertTrue(page.getIntent().getStringExtra("shareUrl").endsWith("?jump_type=00B&buss_id=act1"));
	}

	@Test
	public void signedOutRowsAskForALogin() {
		Activity main = Steps.mineTab(false);
		Steps.tap(main, "我的收藏");
		// Each protected row opens the login screen instead of its own screen.
		assertTrue(Steps.next(main) instanceof LoginActivity);
		Steps.tap(main, "关注");
		assertTrue(Steps.next(main) instanceof LoginActivity);
	}
}
