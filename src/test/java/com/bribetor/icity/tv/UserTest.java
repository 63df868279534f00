/*
 * Drives the TV main screen's 我的 tab under Robolectric and checks what it sends and keeps. One
 * test cancels a listed subscription and inspects the cancel request built from that row's fields.
 * The other checks that an exchange list placed in the shared static Cache survives the tab's
 * first showing. Both tests start from MainActivity opened with Tv.BOUND.
 */
package com.bribetor.icity.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bribetor.icity.AppRun;
import com.cyvotix.R;
import com.cyvotix.ui.MainActivity;
import com.cyvotix.ui.user.UserSubscriptionActivity;
import com.cyvotix.utils.Cache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The TV module's 我的 tab: a booked programme is cancelled from the user's subscriptions. */
@RunWith(RobolectricTestRunner.class)
public class UserTest {

	@Test
	public void aSubscriptionIsCancelledFromMySubscriptions() {
		MainActivity tv = Tv.open(Tv.BOUND);
		Tv.tab(tv, R.id.btn_mine);
		Tv.tap(tv, "我的预约");
		Activity subscriptions = Tv.next(tv);
		assertTrue(subscriptions instanceof UserSubscriptionActivity);
		assertEquals("itv10001", Tv.sent("/itv/getLiveSubscribeValid").get("userId"));
		assertTrue(Tv.shown(subscriptions).contains("晚间新闻"));

		// Forgets the requests made while opening the list, so the checks that follow are made
		// against what the cancel tap caused.
		AppRun.server().clearRequests();
		Tv.tapIn(subscriptions, "晚间新闻", R.id.img_unsubscribe);
		Map<String, String> cancel = Tv.sent("/itv/liveSubscribe");
		// The same liveSubscribe path carries the cancel, marked here by type "2". The account
		// sent is IPTV0931001, not the itv10001 userId that the list request used.
		assertEquals("2", cancel.get("type"));
		assertEquals("L01", cancel.get("liveId"));
		assertEquals("22:00", cancel.get("playTime"));
		assertEquals("晚间新闻", cancel.get("programName"));
		assertEquals("IPTV0931001", cancel.get("userAccount"));
		// the list is read again
		Tv.sent("/itv/getLiveSubscribeValid");
	}

	@Test
	public void anExchangeListUpdatedStaysWhenATabReloadsTheCache() {
		MainActivity tv = Tv.open(Tv.BOUND);
		List<Map<String, Object>> exchange = new ArrayList<Map<String, Object>>();
		Map<String, Object> film = new HashMap<String, Object>();
		film.put("title", "换购影片");
		exchange.add(film);
		// The list is stored before the tab is shown, so the assertion below catches the tab's
		// cache reload replacing it.
		tv.updateIndexExchangeCache(exchange);
		// the 我的 tab reloads the cache as it is first shown
		Tv.tab(tv, R.id.btn_mine);
		// assertEquals compares with List.equals, so an equal list passes even if it is not the
		// same instance.
		assertEquals(exchange, Cache.INDEX_EXCHANGE_MOVIE_LIST);
	}
}
