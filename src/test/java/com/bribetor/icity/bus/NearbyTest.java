package com.bribetor.icity.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.amap.api.location.AMapLocationClient;
import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.newsmartbus.ChangeNewMainSmartBusLinesFragment;
import com.bribetor.icity.ui.newsmartbus.New2SmartBusLineInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

/** The bus home's nearest stop, its lines with live arrivals, favourites. */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest {

	@Test
	public void nearestStopShowsItsOwnLinesWithArrivalsAndOpensALine() {
		Activity home = BusRun.home();
		List<String> shown = AppRun.texts(home);
		// the nearest stop of the reply and the lines through that stop (not those of the last stop listed)
		assertTrue(shown.toString(), shown.contains("西关什字"));
		assertTrue(shown.contains("39m"));
		assertTrue(shown.toString(), shown.contains("共有4条途径线路：1路、1路、2路、2路"));
		// the fix goes out in Baidu coordinates
		assertTrue(BusRun.lastParams("/bus/smartbus/getNearestStationsAndLines").get("lat").startsWith("36.065"));
		// each line is polled at its stop, and the bus one stop before it is minutes away
		assertTrue(BusRun.count("/bus/smartbus/getBusInfoBeforeWaitPos", "lineNo", "1", "isUpDown", "1", "waitPosition", "4") > 0);
		assertTrue(shown.toString(), shown.contains("3分钟后到达·西关什字"));

		// the star keeps the line among the favourites
		ListView rows = (ListView) home.findViewById(R.id.near_list_view);
		rows.getChildAt(0).findViewById(R.id.line_uncollect_btn).performClick();
		AppRun.run(300);
		AppRun.click(home, "我的收藏");
		ListView favourites = (ListView) home.findViewById(R.id.bus_list_view);
		assertEquals(1, favourites.getAdapter().getCount());

		AppRun.click(home, "1路");
		Activity line = AppRun.follow(home);
		assertTrue(line instanceof New2SmartBusLineInfoActivity);
		assertEquals("1", line.getIntent().getStringExtra("lineNo"));
		assertEquals("1", line.getIntent().getStringExtra("isUpDown"));
		assertEquals("西关什字", line.getIntent().getStringExtra("stationName"));
	}

	@Test
	public void aNewLocationFixKeepsOnePollPerLine() throws Exception {
		Activity home = BusRun.home();
		ChangeNewMainSmartBusLinesFragment nearby = null;
		for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
			if (f instanceof ChangeNewMainSmartBusLinesFragment) {
				nearby = (ChangeNewMainSmartBusLinesFragment) f;
			}
		}
		Field client = ChangeNewMainSmartBusLinesFragment.class.getDeclaredField("mLocationClient");
		client.setAccessible(true);
		AppRun.server().clearRequests();
		// the continuous location brings the next fix: the nearby lines come again
		((AMapLocationClient) client.get(nearby)).startLocation();
		AppRun.run(8500);
		assertEquals(1, BusRun.count("/bus/smartbus/getNearestStationsAndLines"));
		// within one poll interval, one request per line, not one per fix
		assertEquals(1, BusRun.count("/bus/smartbus/getBusInfoBeforeWaitPos", "lineNo", "1", "isUpDown", "1"));
	}
}
