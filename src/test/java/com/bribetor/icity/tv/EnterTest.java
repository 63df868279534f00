/*
 * Checks entering the TV module from the city tab's app list. The first test follows the start
 * screen's requests in order: registering the city user with area code 931, logging in as the
 * module's user, then reading the orders of that user's TV account, and after that it checks what
 * each of the five tabs shows. The second rebuilds the main screen from saved state and checks
 * that each tab's content appears exactly once and only on its own tab. The third has the server
 * refuse the login, which closes the start screen with a notice and opens nothing.
 */
package com.bribetor.icity.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.ui.BaseActivity;
import com.cyvotix.R;
import com.cyvotix.ui.MainActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** 天翼视讯 from the city tab's app list: the start screen makes the city user the module's user, then its five tabs. */
@RunWith(RobolectricTestRunner.class)
public class EnterTest {

	@Test
	public void theAppListOpensTheModuleWithItsHomeAndTabsForTheCityUser() {
		// Tv.open clears the recorded requests first, so each Tv.sent below reads a request made
		// while entering the module.
		MainActivity tv = Tv.open(Tv.BOUND);
		Map<String, String> register = Tv.sent("/itv/userRegister");
		assertEquals(Tv.BOUND, register.get("userPhone"));
		assertEquals("931", register.get("areaCode"));
		Map<String, String> login = Tv.sent("/itv/icity2ItvUserLogin");
		assertEquals("itv10001", login.get("userId"));
		assertEquals(Tv.BOUND, login.get("userPhone"));
		assertEquals("城市用户", login.get("userNick"));
		assertEquals("IPTV0931001", Tv.sent("/itv/getOredrInfo").get("userAccount"));

		List<String> home = Tv.shown(tv);
		assertTrue(home.toString(), home.containsAll(Arrays.asList("电影", "电视剧", "少儿", "商品卡", "热推", "长城", "庆余年", "热门电影", "琅琊榜")));
		// a bound user has no scan button
		assertFalse(tv.findViewById(R.id.loginorbinding).isShown());

		Tv.tab(tv, R.id.btn_flow_market);
		List<String> vod = Tv.shown(tv);
		assertTrue(vod.toString(), vod.containsAll(Arrays.asList("热门电影", "战狼", "电视剧", "老友记", "少儿", "熊出没")));
		Tv.tab(tv, R.id.btn_flow_market_live);
		assertTrue(Tv.shown(tv).containsAll(Arrays.asList("CCTV-1", "本地新闻")));
		Tv.tab(tv, R.id.btn_find);
		assertTrue(Tv.shown(tv).containsAll(Arrays.asList("精彩活动", "热门专题")));
		Tv.tab(tv, R.id.btn_mine);
		assertTrue(Tv.shown(tv).toString(), Tv.shown(tv).containsAll(Arrays.asList("城市用户", "电视账号：IPTV0931001", "少儿包月")));
	}

	@Test
	public void aRecreatedModuleShowsItsHomeAloneAndItsTabsAgain() {
		MainActivity tv = Tv.open(Tv.BOUND);
		Tv.tab(tv, R.id.btn_mine);
		// the screen made again from its saved state, as after a rotation
		Bundle saved = new Bundle();
		// The saved bundle goes into a new MainActivity built from the same intent, which must
		// restore its tabs without drawing any of them twice.
		InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(tv, saved);
		MainActivity again = Robolectric.buildActivity(MainActivity.class, tv.getIntent()).setup(saved).get();
		AppRun.run(1000);
		List<String> home = Tv.shown(again);
		// Exactly one 热推 means the home tab was not restored on top of another copy, and the
		// absence of the account line means the mine tab is not shown over it.
		assertEquals(home.toString(), 1, Collections.frequency(home, "热推"));
		assertFalse(home.toString(), home.contains("电视账号：IPTV0931001"));

		Tv.tab(again, R.id.btn_mine);
		List<String> mine = Tv.shown(again);
		assertEquals(mine.toString(), 1, Collections.frequency(mine, "电视账号：IPTV0931001"));
		assertFalse(mine.toString(), mine.contains("热推"));
	}

	@Test
	public void aLoginTheServerRefusesClosesTheStartWithANotice() {
		// The requests are cleared by hand here because this test enters through Tv.fromAppList,
		// not Tv.open.
		AppRun.server().clearRequests();
		Activity main = AppRun.startMain();
		// The server refuses the login of this phone, so the start screen cannot finish its entry.
		Map<String, Object> user = new HashMap<String, Object>();
		user.put("user_id", "u0003");
		user.put("user_mobile", "13900000003");
		((BaseActivity) main).setUserInfo(user);
		Activity splash = Tv.fromAppList(main);
		// The wait covers the start screen's login request and its failure.
		AppRun.run(3000);
		assertEquals("13900000003", Tv.sent("/itv/icity2ItvUserLogin").get("userPhone"));
		assertEquals("服务器请求失败,请稍候重试!", ShadowToast.getTextOfLatestToast());
		assertTrue(splash.isFinishing());
		// follow returning null shows the start screen started no other screen before closing.
		assertNull(AppRun.follow(splash));
	}
}
