/*
 * Robolectric tests of a bus line's live screens, each starting from BusRun.home() or from the
 * main screen. One case opens 1路 from the home and checks its direction title, its timetable, the
 * next-bus distance and its buses and map screens. It then switches direction and checks the
 * direction sent to /bus/getBusInfo. Other cases cover the arrival alert's notification and the
 * line opened by a page without a direction. The last case, on the first-generation line screen,
 * uses arriving() to count the buses shown in each direction.
 */
package com.bribetor.icity.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.newsmartbus.New2SmartBusAMapActivity;
import com.bribetor.icity.ui.newsmartbus.New2SmartBusLineInfoActivity;
import com.bribetor.icity.ui.newsmartbus.New2SmartBusesInfoActivity;
import com.bribetor.icity.ui.smartbus.BusLineInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** A line live, in both directions, with its buses, map and arrival alert. */
@RunWith(RobolectricTestRunner.class)
public class LineLiveTest {

	/**
	 * The line is opened by tapping "1路" on the home, then given 1500 ms to load before its texts
	 * are read.
	 */
	private static Activity line() {
		Activity home = BusRun.home();
		AppRun.click(home, "1路");
		Activity line = AppRun.follow(home);
		AppRun.run(1500);
		return line;
	}

	@Test
	public void lineShowsItsBusesBothWaysItsBusListAndItsMap() {
		Activity line = line();
		List<String> shown = AppRun.texts(line);
		assertTrue(shown.toString(), shown.contains("兰州站  >  兰州西站"));
		assertTrue(shown.contains("首班:06:30  末班:22:30  票价1元"));
		// waiting at 西关什字, the next bus stands at the stop before it
		assertTrue(shown.toString(), shown.contains("1站/1.28km"));
		// The line first asks for direction "1"; after 换向 the same request carries "0".
		assertEquals("1", BusRun.lastParams("/bus/getBusInfo").get("isUpDown"));

		AppRun.click(line, "车辆");
		Activity buses = AppRun.follow(line);
		assertTrue(buses instanceof New2SmartBusesInfoActivity);
		shown = AppRun.texts(buses);
		assertTrue(shown.toString(), shown.contains("车辆自编号:甘A01101") && shown.contains("已到达东方红广场"));

		// The buses screen is followed from the line screen, and the line screen is tapped again
		// to open the map.
		AppRun.click(line, "地图");
		Activity map = AppRun.follow(line);
		assertTrue(map instanceof New2SmartBusAMapActivity);
		LatLng at = ((MapView) map.findViewById(R.id.mapView)).getMap().getCameraPosition().target;
		// The camera has to be centred within 0.05 degrees of latitude 36.05 and 0.1 degrees of
		// longitude 103.80.
		assertTrue(at.toString(), Math.abs(at.latitude - 36.05) < 0.05 && Math.abs(at.longitude - 103.80) < 0.1);

		AppRun.click(line, "换向");
		AppRun.run(1500);
		shown = AppRun.texts(line);
		assertTrue(shown.toString(), shown.contains("兰州西站  >  兰州站"));
		assertEquals("0", BusRun.lastParams("/bus/getBusInfo").get("isUpDown"));
	}

	@Test
	public void arrivalAlertRingsAndItsNoticeBringsBackTheLine() {
		Activity line = line();
		AppRun.click(line, "到站提醒");
		// The alert distance is chosen in the dialog that 到站提醒 opens.
		assertTrue(BusRun.tapItem(BusRun.lastWindow(), "距离一站"));
		assertEquals("提醒已开启", ShadowToast.getTextOfLatestToast());
		// the next poll (a timer of 5 s) finds the bus one stop before 西关什字
		AppRun.run(15000);
		assertTrue(BusRun.texts(BusRun.lastWindow()).toString(),
				BusRun.texts(BusRun.lastWindow()).contains("1路 距离 西关什字 还有 1 站，请做好准备"));
		NotificationManager nm = (NotificationManager) line.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(0);
		assertNotNull(n);
		// FLAG_INSISTENT repeats the sound until the notice is dealt with, and FLAG_NO_CLEAR keeps
		// it from being cleared with the others.
		assertTrue((n.flags & Notification.FLAG_INSISTENT) != 0);
		assertTrue((n.flags & Notification.FLAG_NO_CLEAR) != 0);
		// The sound URI has to end with the resource id of bus_arrive_station.
		assertTrue(n.sound.toString().endsWith("/" + R.raw.bus_arrive_station));
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(New2SmartBusLineInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("lineNo"));
		assertEquals("西关什字", open.getStringExtra("stationName"));
	}

	/** A page opens a line without its direction (the H5 bridge's toBusInfoView) while that line is a favourite. */
	@Test
	public void lineOpenedWithoutItsDirectionShowsItUpAndCollected() {
		Activity home = BusRun.home();
		ListView rows = (ListView) home.findViewById(R.id.near_list_view);
		// The first nearby line is collected before the line is opened, so the opened screen
		// should show 已收藏.
		rows.getChildAt(0).findViewById(R.id.line_uncollect_btn).performClick();
		AppRun.run(300);
		Intent page = new Intent();
		page.putExtra("lineNo", "1");
		page.putExtra("lineName", "1路");
		// Only lineNo and lineName are passed; the screen still has to show the line's up
		// direction.
		ActivityController<New2SmartBusLineInfoActivity> line = Robolectric.buildActivity(New2SmartBusLineInfoActivity.class, page).setup();
		AppRun.run(1500);
		List<String> shown = AppRun.texts(line.get());
		// closed, so its poll doesn't outlive the case
		line.pause().stop().destroy();
		assertTrue(shown.toString(), shown.contains("兰州站  >  兰州西站") && shown.contains("已收藏"));
	}

	/** The first generation's line screen (6路 runs one bus up and none down), turned back to down. */
	@Test
	public void firstLineScreenTurnedToAWayWithNoBusShowsNone() {
		AppRun.startMain();
		Intent open = new Intent();
		open.putExtra("lineNo", "6");
		open.putExtra("lineName", "6路");
		open.putExtra("isUpDown", "0");
		ActivityController<BusLineInfoActivity> line = Robolectric.buildActivity(BusLineInfoActivity.class, open).setup();
		AppRun.run(1500);
		// The up button is tapped first and then the down button; each count is read after 1500
		// ms.
		line.get().findViewById(R.id.up_line).performClick();
		AppRun.run(1500);
		int up = arriving(line.get());
		line.get().findViewById(R.id.down_line).performClick();
		AppRun.run(1500);
		int down = arriving(line.get());
		// The screen is destroyed before the assertions, so it is closed even when one of them
		// fails.
		line.pause().stop().destroy();
		assertEquals(1, up);
		assertEquals(0, down);
	}

	private static int arriving(Activity line) {
		// The rows are the children of the list's first child view; each row with a visible
		// arrival_img counts as one bus.
		ViewGroup rows = (ViewGroup) ((ViewGroup) line.findViewById(R.id.bus_listView)).getChildAt(0);
		int n = 0;
		for (int i = 0; i < rows.getChildCount(); i++) {
			n += rows.getChildAt(i).findViewById(R.id.arrival_img).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return n;
	}
}
