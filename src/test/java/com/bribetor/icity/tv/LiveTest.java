/*
 * Covers the live tab with the clock held fixed, since which programme is on now depends on the
 * hour. Each test sets the hour with Tv.clockAt, which changes the JVM's default time zone, and
 * clock puts it back after the test. The schedule of 本地新闻 runs 朝闻天下 from 06:00, 新闻30分 from 12:00,
 * then 城市新闻 and 晚间新闻. At 9:00 the first of these is on now, at 5:00 none is, and at 22:00 the last
 * one is. A bound user books a programme and sends the channel to the TV, while an unbound user is
 * first led to bind, either through the QR scan or through the TV account already tied to the
 * phone.
 */
package com.bribetor.icity.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bribetor.icity.AppRun;
import com.cyvotix.R;
import com.cyvotix.playvideo.LiveJiltScreenActivity;
import com.cyvotix.playvideo.LivePlayerActivity;
import com.cyvotix.ui.MainActivity;
import com.cyvotix.ui.live.LiveNotPlayerActivity;
import com.cyvotix.ui.prompt.BindingPromptActivity;
import com.cyvotix.ui.qrcode.MipcaActivityCapture;
import com.cyvotix.ui.qrcode.QrcodeActivity;
import com.cyvotix.ui.user.BindingPromptAccountActivity;
import com.xiao.nicevideoplayer.AliVideoPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The live tab: a channel's schedule, booking a programme, sending the channel to the TV, the player, and binding. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

	/**
	 * The default time zone is shared by the whole JVM, so it is restored after every test,
	 * including a failing one.
	 */
	@After
	public void clock() {
		Tv.clockBack();
	}

	private static MainActivity liveTab(String phone) {
		MainActivity tv = Tv.open(phone);
		Tv.tab(tv, R.id.btn_flow_market_live);
		return tv;
	}

	@Test
	public void aBoundUserReadsAScheduleBooksAProgrammeAndSendsTheChannelToTheTv() {
		// At 9:00 the 06:00 programme is on now and the later ones can be booked.
		Tv.clockAt(9);
		MainActivity tv = liveTab(Tv.BOUND);
		// the card shows the programme on now
		assertEquals("朝闻天下", ((TextView) Tv.in(tv, "本地新闻", R.id.live_play_name)).getText().toString());
		Tv.tap(tv, "本地新闻");
		Activity schedule = Tv.next(tv);
		assertTrue(schedule instanceof LiveNotPlayerActivity);
		List<String> shown = Tv.shown(schedule);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("本地新闻", "电视首页 > 直播 > 本地新闻", "06:00", "朝闻天下", "12:00", "新闻30分", "晚间新闻")));
		// on now: marked, no booking; later: a booking button
		assertTrue(Tv.in(schedule, "朝闻天下", R.id.img_live).isShown());
		assertFalse(Tv.in(schedule, "朝闻天下", R.id.img_subscription).isShown());

		// Booking sends the channel L02, the programme's start time and name, and the TV account
		// of the bound user.
		Tv.tapIn(schedule, "新闻30分", R.id.img_subscription);
		Map<String, String> booked = Tv.sent("/itv/liveSubscribe");
		assertEquals("IPTV0931001", booked.get("userAccount"));
		assertEquals("L02", booked.get("liveId"));
		assertEquals("12:00", booked.get("playTime"));
		assertEquals("新闻30分", booked.get("programName"));
		assertEquals("1", booked.get("type"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("订 阅 成 功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.subscribe_result)).getText().toString());
		// The result dialog is closed so that later taps reach the schedule screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();

		// the bound user has the split-screen function (home's getScreenState): the channel goes to the TV
		Tv.nextTap();
		Tv.tap(schedule, R.id.btnJiltscreen);
		Activity jilt = Tv.next(schedule);
		assertTrue(jilt instanceof LiveJiltScreenActivity);
		Tv.nextTap();
		Tv.tap(jilt, "甩到电视");
		Map<String, String> sent = Tv.sent("/itv/jiltScreen");
		assertEquals("L02", sent.get("liveId"));
		assertEquals("M02", sent.get("mediaCode"));
		assertEquals("IPTV0931001", sent.get("userAccount"));
		assertTrue(Tv.shown(jilt).contains("已在电视上播放：本地新闻"));

		// leaving the schedule logs the viewing
		Tv.tap(schedule, R.id.player_back);
		// The log carries the channel and the module's id of the user.
		Map<String, String> log = Tv.sent("/itv/addUserLivePlayLog");
		assertEquals("L02", log.get("liveId"));
		assertEquals("itv10001", log.get("userId"));
		assertTrue(schedule.isFinishing());
	}

	@Test
	public void beforeTheFirstProgrammeEveryProgrammeCanBeBooked() {
		// At 5:00 nothing has started yet, so no programme is marked and every booking button is
		// enabled.
		Tv.clockAt(5);
		MainActivity tv = liveTab(Tv.BOUND);
		Tv.tap(tv, "本地新闻");
		Activity schedule = Tv.next(tv);
		assertTrue(schedule instanceof LiveNotPlayerActivity);
		for (String programme : new String[] { "朝闻天下", "新闻30分", "城市新闻", "晚间新闻" }) {
			assertFalse(programme, Tv.in(schedule, programme, R.id.img_live).isShown());
			assertTrue(programme, Tv.in(schedule, programme, R.id.img_subscription).isEnabled());
		}
	}

	@Test
	public void atTheLastProgrammesStartItIsOnNow() {
		// 22:00 is taken as the start of the last programme, the edge where it must count as on
		// now.
		Tv.clockAt(22);
		MainActivity tv = Tv.open(Tv.BOUND);
		// the home banner's channel (the fourth of four)
		RecyclerView banner = (RecyclerView) tv.findViewById(R.id.banner_recycler);
		// With four banners, position 7 falls on the fourth one, 7 mod 4 = 3.
		banner.scrollToPosition(7);
		AppRun.run(300);
		banner.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.image).performClick();
		AppRun.run(500);
		Activity player = Tv.next(tv);
		assertTrue(player instanceof LivePlayerActivity);
		assertTrue(Tv.in(player, "晚间新闻", R.id.img_live).isShown());

		Tv.tab(tv, R.id.btn_flow_market_live);
		// The live tab's card shows the same programme as on now.
		assertEquals("晚间新闻", ((TextView) Tv.in(tv, "本地新闻", R.id.live_play_name)).getText().toString());
		Tv.tap(tv, "本地新闻");
		Activity schedule = Tv.next(tv);
		assertTrue(Tv.in(schedule, "晚间新闻", R.id.img_live).isShown());
		assertFalse(Tv.in(schedule, "晚间新闻", R.id.img_subscription).isShown());
	}

	@Test
	public void anUnboundUserWatchesAChannelAndIsAskedToBindToSendItToTheTv() {
		Tv.clockAt(9);
		MainActivity tv = liveTab(Tv.UNBOUND);
		// An unbound user can still watch; only sending the channel to the TV asks for binding.
		Tv.tap(tv, "CCTV-1");
		Activity player = Tv.next(tv);
		assertTrue(player instanceof LivePlayerActivity);
		assertTrue(((AliVideoPlayer) player.findViewById(R.id.live_player)).isPlaying());
		assertTrue(Tv.shown(player).containsAll(Arrays.asList("CCTV-1", "朝闻天下", "新闻30分")));

		// The send button leads an unbound user to the binding prompt.
		Tv.tap(player, "甩屏");
		Activity prompt = Tv.next(player);
		assertTrue(prompt instanceof BindingPromptActivity);
		Tv.tap(prompt, "确定");
		Activity qrcode = Tv.next(prompt);
		assertTrue(qrcode instanceof QrcodeActivity);
		// the prompt closes, and the player with it
		assertTrue(prompt.isFinishing() && player.isFinishing());
		// The camera permission is granted before 扫一扫, so the scan screen itself opens.
		shadowOf(qrcode.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		Tv.tap(qrcode, "扫一扫");
		assertTrue(Tv.next(qrcode) instanceof MipcaActivityCapture);
	}

	@Test
	public void anUnboundUserBookingIsOfferedThePhonesTvAccountAndBindsIt() {
		Tv.clockAt(9);
		MainActivity tv = liveTab(Tv.UNBOUND);
		Tv.tap(tv, "本地新闻");
		Activity schedule = Tv.next(tv);
		// An unbound user's booking first looks up the TV account tied to the phone.
		Tv.tapIn(schedule, "新闻30分", R.id.img_subscription);
		assertEquals(Tv.UNBOUND, Tv.sent("/itv/getIptvAccount").get("userMdn"));
		Activity offer = Tv.next(schedule);
		assertTrue(offer instanceof BindingPromptAccountActivity);
		assertTrue(Tv.shown(offer).contains("您的手机号已开通电视账号IPTV0931002，绑定后才能预约节目，是否绑定？"));
		// Confirming the offer binds that account to the user's module id.
		Tv.tap(offer, "确定");
		Map<String, String> bind = Tv.sent("/itv/userBinding");
		assertEquals("itv10002", bind.get("userId"));
		assertEquals("IPTV0931002", bind.get("iptvAccount"));
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertTrue(offer.isFinishing());

		// now bound, the booking goes through
		AppRun.server().clearRequests();
		// This booking repeats the tap on the same button, so the one-second guard must be waited
		// out first.
		Tv.nextTap();
		Tv.tapIn(schedule, "新闻30分", R.id.img_subscription);
		// The booking now carries the newly bound account, which the mine tab shows as well.
		assertEquals("IPTV0931002", Tv.sent("/itv/liveSubscribe").get("userAccount"));
		Tv.tab(tv, R.id.btn_mine);
		assertTrue(Tv.shown(tv).contains("电视账号：IPTV0931002"));
	}
}
