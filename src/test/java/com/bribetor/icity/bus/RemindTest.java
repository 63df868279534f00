/*
 * Robolectric tests of arrival reminders and of the NewSmartBusRemindService that gives them.
 * service() takes the service intent the app has just started, checks it, and creates and starts
 * the service with it. The tests then either set a reminder through the remind screens or write
 * reminders directly into the ic_smart_bus_new_remind_info preferences. They broadcast MODIFY to
 * tell the service the reminders changed, and check its poll requests, its notifications and its
 * receiver registrations. One test holds back AsyncTask work with a custom executor, so the
 * executor is reset after every test.
 */
package com.bribetor.icity.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TimePicker;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.service.NewSmartBusRemindService;
import com.bribetor.icity.ui.newsmartbus.New2SmartBusLineInfoActivity;
import com.bribetor.icity.ui.newsmartbus.New2SmartBusRemindLineInfoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executor;

/** Arrival reminders, set on the remind tab and given by the reminder service. */
@RunWith(RobolectricTestRunner.class)
public class RemindTest {

	/**
	 * The action the service's receiver listens for; the tests broadcast it to report changed
	 * reminders, and receivers() counts registrations for it.
	 */
	private static final String MODIFY = "com.icity.remind.modify";

	@After
	public void executor() {
		// The executor override from one test would otherwise reach the next test's tasks.
		ShadowPausedAsyncTask.reset();
	}

	/** The service the launcher started, run as the system runs it. */
	private static ServiceController<NewSmartBusRemindService> service() {
		// The next started service is taken from the queue, so the app must have started the
		// service (through BusRun.home() or AppRun.startMain()) before this is called.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(NewSmartBusRemindService.class.getName(), started.getComponent().getClassName());
		// The service is created and given its first start command with flags 0 and start id 1,
		// with the same intent the app started it with.
		return Robolectric.buildService(NewSmartBusRemindService.class, started).create().startCommand(0, 1);
	}

	private static void pickTime(Activity detail, String field, int hour, int minute) {
		AppRun.click(detail, field);
		// The time dialog is the latest alert dialog, opened by tapping the field's label.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TimePicker picker = (TimePicker) dialog.findViewById(R.id.new_act_time_picker);
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.run(300);
	}

	private static List<Notification> notices() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications();
	}

	@Test
	public void reminderSetOnTheRemindTabIsGivenByTheServiceAndOpensItsLine() {
		// The shadow reports overlay permission as granted for this case.
		ShadowSettings.setCanDrawOverlays(true);
		Activity home = BusRun.home();
		ServiceController<NewSmartBusRemindService> service = service();
		AppRun.click(home, "提醒");
		AppRun.click(home, "添加出门提醒");
		Activity search = AppRun.follow(home);
		BusRun.type(search, R.id.search_edit, "2");
		assertTrue(BusRun.tapItem(search, "2路"));
		Activity stops = AppRun.follow(search);
		AppRun.run(1000);
		assertTrue(BusRun.tapItem(stops, "中山桥"));
		Activity detail = AppRun.follow(stops);
		// A window from 00:00 to 23:59 keeps the reminder inside its time whenever the test runs.
		pickTime(detail, "开始时间", 0, 0);
		pickTime(detail, "结束时间", 23, 59);
		AppRun.click(detail, "重复");
		Activity days = AppRun.follow(detail);
		assertTrue(BusRun.tapItem(days, "星期六"));
		assertTrue(BusRun.tapItem(days, "星期日"));
		AppRun.click(days, "确定");
		BusRun.back(detail, days);
		// After 星期六 and 星期日 are tapped, the detail screen shows the repeat as 每天.
		assertTrue(AppRun.texts(detail).contains("每天"));
		AppRun.click(detail, "保存");
		// Each screen is closed back down the chain to home, whose remind tab then lists the saved
		// reminder.
		BusRun.back(stops, detail);
		BusRun.back(search, stops);
		BusRun.back(home, search);
		List<String> shown = AppRun.texts(home);
		assertTrue(shown.toString(), shown.contains("2路 · 中山桥") && shown.contains("每天 00:00-23:59"));

		// the saved reminder reaches the service, which polls the line before the stop
		AppRun.run(11000);
		// For 中山桥 on 2路 the poll asks with waitPosition "2" in direction "1".
		assertTrue(BusRun.count("/bus/getBusInfoBeforeWaitPos", "lineNo", "2", "isUpDown", "1", "waitPosition", "2") > 0);
		// a bus between 白塔山公园 and 中山桥 is about to arrive
		List<Notification> notices = notices();
		assertEquals(1, notices.size());
		Notification n = notices.get(0);
		// Only one notice has to be posted, with this text, and tapping it has to open 2路's line
		// screen at 中山桥.
		assertEquals("2路公交车即将进入中山桥站，请做好上车准备", shadowOf(n).getContentText().toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(New2SmartBusLineInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("2", open.getStringExtra("lineNo"));
		assertEquals("中山桥", open.getStringExtra("stationName"));
		service.destroy();
	}

	/** 5路 has no stops on its way back yet: picking that direction shows none and stops loading. */
	@Test
	public void directionWithoutStopsShowsNoneAndStopsLoading() {
		AppRun.startMain();
		Intent pick = new Intent();
		pick.putExtra("lineNo", "5");
		pick.putExtra("lineName", "5路");
		pick.putExtra("isUpDown", "1");
		Activity stops = AppRun.launch(New2SmartBusRemindLineInfoActivity.class, pick);
		AppRun.run(1000);
		assertTrue(AppRun.texts(stops).contains("盘旋路"));
		// Turning 5路 to its other direction has to clear 盘旋路 from the list and leave no loading
		// dialog showing.
		stops.findViewById(R.id.line_dir_change_btn).performClick();
		AppRun.run(1000);
		assertFalse(AppRun.texts(stops).toString(), AppRun.texts(stops).contains("盘旋路"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void serviceStartedAgainListensOnceAndStopsListeningWhenDestroyed() {
		AppRun.startMain();
		ServiceController<NewSmartBusRemindService> service = service();
		// A second start command with start id 2 must not register the receiver a second time.
		service.startCommand(0, 2);
		assertEquals(1, receivers());
		service.destroy();
		assertEquals(0, receivers());
	}

	private static int receivers() {
		int n = 0;
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			n += w.getIntentFilter().hasAction(MODIFY) ? 1 : 0;
		}
		return n;
	}

	private static String reminder(String lineNo, String lineName, String stationName, String waitPos, String dis) {
		// Every reminder built here repeats on all seven days from 00:00 to 23:59, in direction
		// "1" and switched on, so only the line, stop, stop position and distance differ.
		return "{\"lineNo\":\"" + lineNo + "\",\"lineName\":\"" + lineName + "\",\"lineInfo\":\"\",\"isUpDown\":\"1\","
				+ "\"stationId\":\"\",\"stationName\":\"" + stationName + "\",\"Dis\":\"" + dis + "\","
				+ "\"Rep\":\"星期一,星期二,星期三,星期四,星期五,星期六,星期日\",\"startTime\":\"00:00\",\"endTime\":\"23:59\","
				+ "\"moreBuses\":\"0\",\"waitPos\":\"" + waitPos + "\",\"isRemind\":\"1\","
				+ "\"singleBusRemindDate\":\"0000-00-00\",\"moreBusRemindDate\":\"0000-00-00\"}";
	}

	@Test
	public void reminderRemovedWhileItsPollIsOutLeavesTheOtherItsOwnAnswer() {
		AppRun.startMain();
		// two reminders as the remind screens store them: 1路 at 西关什字, 2路 at 中山桥
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("ic_smart_bus_new_remind_info", 0);
		// Keys remind_1 and remind_2 with remind_size 2 follow the layout the remind screens
		// store.
		sp.edit().putString("remind_1", reminder("1", "1路", "西关什字", "3", "距离一站"))
				.putString("remind_2", reminder("2", "2路", "中山桥", "1", "即将到站")).putInt("remind_size", 2).commit();
		ServiceController<NewSmartBusRemindService> service = service();
		final List<Runnable> polls = new ArrayList<Runnable>();
		// The executor only collects each AsyncTask runnable instead of running it, so the polls
		// stay pending until the test runs them.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable r) {
				polls.add(r);
			}
		});
		AppRun.server().clearRequests();
		// 10500 ms passes the service's first poll at 10 s, so the polls of both reminders are
		// queued.
		AppRun.run(10500);
		// the polls of both reminders are out (with whatever else the app started meanwhile)
		assertTrue(polls.size() >= 2);
		// while both polls are out, the first reminder is deleted on the remind screen
		sp.edit().putString("remind_1", reminder("2", "2路", "中山桥", "1", "即将到站")).remove("remind_2").putInt("remind_size", 1).commit();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(MODIFY));
		AppRun.run(100);
		// The list is copied first because running a task may queue more tasks into polls while it
		// is being looped over.
		for (Runnable r : new ArrayList<Runnable>(polls)) {
			r.run();
		}
		// Only the one 1路 request already out is sent; the reload must not start another one.
		assertEquals(1, BusRun.count("/bus/getBusInfoBeforeWaitPos", "lineNo", "1"));
		AppRun.run(500);
		List<Notification> notices = notices();
		assertEquals(1, notices.size());
		// The single notice must belong to 2路, the reminder that was kept.
		assertEquals("2", shadowOf(notices.get(0).contentIntent).getSavedIntent().getStringExtra("lineNo"));
		service.destroy();
	}

	@Test
	public void reminderGivenTodayIsNotGivenAgainAfterAChangeOnTheRemindTab() {
		AppRun.startMain();
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("ic_smart_bus_new_remind_info", 0);
		sp.edit().putString("remind_1", reminder("2", "2路", "中山桥", "1", "即将到站")).putInt("remind_size", 1).commit();
		ServiceController<NewSmartBusRemindService> service = service();
		AppRun.run(11000);
		assertEquals(1, notices().size());
		// another reminder is switched or saved on the remind tab
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(MODIFY));
		AppRun.run(11000);
		// 2路 has already been given today, so the reload started by MODIFY must not post it again.
		assertEquals(1, notices().size());
		service.destroy();
	}

	@Test
	public void reminderInItsTimeKeepsPollingWhileALaterOneWaits() {
		AppRun.startMain();
		// 1路 is in its time all day (no bus five stops off); 2路's time begins in five minutes
		Calendar later = Calendar.getInstance();
		later.add(Calendar.MINUTE, 5);
		// The start time is five minutes from now, formatted as hours and minutes.
		String start = new SimpleDateFormat("HH:mm").format(later.getTime());
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("ic_smart_bus_new_remind_info", 0);
		sp.edit().putString("remind_1", reminder("1", "1路", "西关什字", "3", "距离五站"))
				.putString("remind_2", reminder("2", "2路", "中山桥", "1", "即将到站").replace("\"startTime\":\"00:00\"", "\"startTime\":\"" + start + "\""))
				.putInt("remind_size", 2).commit();
		ServiceController<NewSmartBusRemindService> service = service();
		AppRun.server().clearRequests();
		// the first poll comes after 10 s, the next one 3 s later
		AppRun.run(15500);
		// 1路 must be polled at least twice, at 10 s and at 13 s, while 2路 waits for its start
		// time.
		assertTrue(BusRun.count("/bus/getBusInfoBeforeWaitPos", "lineNo", "1") >= 2);
		service.destroy();
	}
}
