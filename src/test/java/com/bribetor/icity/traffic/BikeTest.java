/*
 * Robolectric tests of the public-bike station screen opened from the city list. The first test
 * checks the station markers, then goes through search to a place's address and on to navigation.
 * The second test pauses and resumes the screen, then sets a new position through system
 * properties that it always clears again.
 */
package com.bribetor.icity.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.location.Location;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.amap.api.maps.MapView;
import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.bike.BikePointActivity;
import com.bribetor.icity.ui.parking.IcParkingSimpleNaviActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BikeTest {

	/** 公共自行车: the stations with bikes to rent and docks free; a searched place and the drive to it. */
	@Test
	public void stationsAndTheDriveToASearchedPlace() {
		Taps.allowLocation();
		Activity bikes = Taps.openCityApp("公共自行车");
		assertTrue(bikes instanceof BikePointActivity);
		AppRun.run(1000);
		// Two title forms are checked: name, newline and the rent/return counts, or a bare 车位数
		// total as for 兰州大学站. The message prints the actual titles on failure.
		List<String> stations = Taps.markerTitles(bikes, R.id.map);
		assertTrue(stations.toString(), stations.containsAll(Arrays.asList("西关什字站\n可租：12   可还：8",
				"东方红广场站\n可租：0   可还：15", "兰州大学站\n车位数：30")));

		assertTrue(Taps.tap(bikes, "搜索"));
		((EditText) bikes.findViewById(R.id.top_search)).setText("兰州站");
		AppRun.run(500);
		assertTrue(Taps.tap(bikes, "兰州站"));
		Taps.tapMarker(bikes, R.id.map, "兰州站");
		assertTrue(Taps.shown(bikes).contains("城关区火车站东路"));
		Taps.tapId(bikes, R.id.navi_layout);
		AppRun.run(300);
		// follow returns the activity the 导航 tap started.
		Activity navi = AppRun.follow(bikes);
		assertTrue(navi instanceof IcParkingSimpleNaviActivity);
	}

	/** Back on the stations after another screen, 定位 shows the user where they now are. */
	@Test
	public void locatingAfterComingBackShowsTheNewPlace() {
		Taps.allowLocation();
		Activity bikes = Taps.openCityApp("公共自行车");
		AppRun.run(1000);
		Instrumentation in = InstrumentationRegistry.getInstrumentation();
		// A pause then resume stands in for coming back from another screen.
		in.callActivityOnPause(bikes);
		in.callActivityOnResume(bikes);
		// The position is set only after the resume, so the asserted fix has to be taken after the
		// 定位 tap.
		System.setProperty("icity.location.lat", "36.0702");
		System.setProperty("icity.location.lng", "103.7545");
		try {
			Taps.tapId(bikes, R.id.mypointImg);
			AppRun.run(500);
			Location at = ((MapView) bikes.findViewById(R.id.map)).getMap().getMyLocation();
			// The tolerance is 1e-6 degrees.
			assertEquals(36.0702, at.getLatitude(), 1e-6);
			assertEquals(103.7545, at.getLongitude(), 1e-6);
		} finally {
			// Clearing in finally keeps a failed assertion from leaking this position into later
			// tests in the same JVM.
			System.clearProperty("icity.location.lat");
			System.clearProperty("icity.location.lng");
		}
	}
}
