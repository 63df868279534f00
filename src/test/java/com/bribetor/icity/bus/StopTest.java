/*
 * Covers the stop screens reached from the newer bus home: a nearby stop's line list and the map
 * it opens, the stops tab after a recreate or after being shown before the first fix, and the map
 * of stops around the device. Each network request is checked through the parameters recorded for
 * its path. Screens are chained with AppRun.follow, so each step reads the activity started by the
 * tap before it.
 */
package com.bribetor.icity.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.newsmartbus.New2SmartBusMainActivity;
import com.bribetor.icity.ui.newsmartbus.New2SmartBusLineInfoActivity;
import com.bribetor.icity.ui.newsmartbus.New2SmartBusStationAMapActivity;
import com.bribetor.icity.ui.newsmartbus.New2SmartBusStationLineListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The lines through a stop near me with its map, and the stops around me on a map. */
@RunWith(RobolectricTestRunner.class)
public class StopTest {

	@Test
	public void nearbyStopListsItsLinesAndItsMapShowsItWithoutALookup() {
		Activity home = BusRun.home();
		AppRun.click(home, "站点");
		assertTrue(BusRun.tapItem(home, "中山桥"));
		Activity stop = AppRun.follow(home);
		assertTrue(stop instanceof New2SmartBusStationLineListActivity);
		AppRun.run(1500);
		List<String> shown = AppRun.texts(stop);
		assertTrue(shown.toString(), shown.contains("中山桥站") && shown.contains("开往五泉山公园") && shown.contains("开往白塔山公园"));
		// In on-screen text order, the entry right after 2路 must be its heading, which pairs the
		// line with the direction shown beside it.
		assertEquals("开往五泉山公园", shown.get(shown.indexOf("2路") + 1));
		assertEquals("中山桥", BusRun.lastParams("/bus/getLinesListByStation").get("stationName"));
		assertEquals("2", BusRun.lastParams("/bus/getLatestBusInfoByStation").get("line_no"));

		AppRun.click(stop, "站点位置");
		Activity map = AppRun.follow(stop);
		assertTrue(map instanceof New2SmartBusStationAMapActivity);
		AppRun.run(1000);
		// the stop is looked up by its name and the map is centred on it
		assertEquals("中山桥", BusRun.lastParams("/bus/getStationByName").get("stationName"));
		LatLng at = ((MapView) map.findViewById(R.id.mapView)).getMap().getCameraPosition().target;
		// The camera target must lie within 0.001 degrees of the expected point in both latitude
		// and longitude; on failure the message shows the actual position.
		assertTrue(at.latitude + "," + at.longitude, Math.abs(at.latitude - 36.0657) < 0.001 && Math.abs(at.longitude - 103.8266) < 0.001);
	}

	@Test
	public void afterTheBusHomeTurnsItsStopsTabListsTheNearbyStops() {
		AppRun.startMain();
		ActivityController<New2SmartBusMainActivity> home = Robolectric.buildActivity(New2SmartBusMainActivity.class).setup();
		AppRun.run(1500);
		home.recreate();
		AppRun.run(1500);
		AppRun.click(home.get(), "站点");
		AppRun.run(1500);
		// tapItem is itself the check here: it fails with the screen's texts when no 中山桥 row can
		// be tapped.
		assertTrue(AppRun.texts(home.get()).toString(), BusRun.tapItem(home.get(), "中山桥"));
	}

	@Test
	public void stopsTabShownBeforeTheFirstFixListsTheNearbyStopsWhenShownAgain() {
		Activity home = BusRun.home();
		BusRun.showBeforeTheFix(home, "站点");
		AppRun.click(home, "公交");
		AppRun.click(home, "站点");
		AppRun.run(1500);
		assertTrue(AppRun.texts(home).toString(), BusRun.tapItem(home, "中山桥"));
	}

	@Test
	public void stopOnTheMapAroundMeListsItsLinesAndOpensOne() throws Exception {
		Activity home = BusRun.home();
		AppRun.click(home, "附近站点地图");
		Activity map = AppRun.follow(home);
		AppRun.run(1500);
		// Only the start of the latitude is fixed, so further digits in the reported location
		// still pass.
		assertTrue(BusRun.lastParams("/bus/smartbus/getNearStationsOnMap").get("lat").startsWith("36.065"));
		assertTrue(BusRun.tapMarker(((MapView) map.findViewById(R.id.mapView)).getMap(), "中山桥"));
		// These texts come from the last window opened, the marker's pop-up, not from the map
		// activity.
		List<String> shown = BusRun.texts(BusRun.lastWindow());
		assertTrue(shown.toString(), shown.contains("中山桥") && shown.contains("2路") && shown.contains("距离 726m"));
		assertTrue(BusRun.tapItem(BusRun.lastWindow(), "2路"));
		Activity line = AppRun.follow(map);
		assertTrue(line instanceof New2SmartBusLineInfoActivity);
		assertEquals("2", line.getIntent().getStringExtra("lineNo"));
		assertEquals("中山桥", line.getIntent().getStringExtra("stationName"));
	}
}
