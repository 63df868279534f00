/*
 * A single test starts the app, allows location, and launches the highway result screen directly
 * with a trip intent. It then follows 导航 to the place map and on to simple navigation.
 */
package com.bribetor.icity.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.ui.amap.AddressAMapViewActivity;
import com.bribetor.icity.ui.parking.IcParkingSimpleNaviActivity;
import com.bribetor.icity.ui.traffic.SpeedSearchResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlaceOnMapTest {

	/**
	 * A place on the map with its distance, and the drive there: reached from the highway trip's
	 * 导航 (HighwayTest reaches that screen; it starts here with the intent the highway screen builds).
	 */
	@Test
	public void placeShowsItsDistanceAndDrivesThere() {
		AppRun.startMain();
		Taps.allowLocation();
		// Extra names and values must match what the result screen reads. st01 and st02 are the
		// ids HighwayTest's summary request uses.
		Intent trip = new Intent();
		trip.putExtra("startNode", "兰州东收费站");
		trip.putExtra("endNode", "兰州西收费站");
		trip.putExtra("startId", "st01");
		trip.putExtra("endId", "st02");
		trip.putExtra("startIdNum", "6201001");
		trip.putExtra("endIdNum", "6201002");
		trip.putExtra("startPostCode", "G30");
		trip.putExtra("endPostCode", "G30");
		trip.putExtra("startLat", "36.0987");
		trip.putExtra("startLng", "103.9213");
		trip.putExtra("endLat", "36.0695");
		trip.putExtra("endLng", "103.5214");
		// launch starts the result screen with this intent instead of following a tap.
		Activity result = AppRun.launch(SpeedSearchResultActivity.class, trip);
		AppRun.run(500);
		assertTrue(Taps.tap(result, "导航"));
		Activity place = AppRun.follow(result);
		assertTrue(place instanceof AddressAMapViewActivity);
		// subList(0, 4) pins both the order and the text of the first four shown strings, so any
		// text added above the distance breaks the check.
		assertEquals(Arrays.asList("地图", "兰州西收费站", "兰州西收费站", "27.46公里"), Taps.shown(place).subList(0, 4));
		assertTrue(Taps.markerTitles(place, com.bribetor.icity.R.id.map).contains("兰州西收费站"));
		Taps.tapId(place, com.bribetor.icity.R.id.navi_layout);
		// As in BikeTest, the app runs 300 after the 导航 tap before following.
		AppRun.run(300);
		Activity navi = AppRun.follow(place);
		assertTrue(navi instanceof IcParkingSimpleNaviActivity);
	}
}
