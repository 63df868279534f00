/*
 * Drives the bus search screen through its three kinds of result: a line, a stop and a place. The
 * same search activity is kept open, and each query is typed into its box in turn. After typing,
 * the request the screen sent is read back through BusRun.lastParams. A tapped result is then
 * picked up as the activity AppRun.follow finds started from search.
 */
package com.bribetor.icity.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.newsmartbus.New2SmartBusLineInfoActivity;
import com.bribetor.icity.ui.newsmartbus.New2SmartBusLineListActivity;
import com.bribetor.icity.ui.newsmartbus.New2SmartBusTransferActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Searching a line, a stop or a place from the bus home. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Test
	public void searchFindsLinesStopsAndPlacesAndOpensEach() {
		Activity home = BusRun.home();
		AppRun.click(home, "搜索线路、站点、地点");
		Activity search = AppRun.follow(home);

		BusRun.type(search, R.id.search_edit, "1");
		assertEquals("1", BusRun.lastParams("/bus/getLinesInfoByName").get("lineName"));
		List<String> shown = AppRun.texts(search);
		assertTrue(shown.toString(), shown.contains("兰州站 — 兰州西站") && shown.contains("兰州西站 — 兰州站"));
		assertTrue(BusRun.tapItem(search, "1路"));
		Activity line = AppRun.follow(search);
		assertTrue(line instanceof New2SmartBusLineInfoActivity);
		// The line screen receives the bare number 1 as lineNo, not the row text 1路 that was
		// tapped.
		assertEquals("1", line.getIntent().getStringExtra("lineNo"));

		BusRun.type(search, R.id.search_edit, "西关");
		assertEquals("西关", BusRun.lastParams("/bus/getBusStationNameInfo").get("stationName"));
		assertTrue(BusRun.tapItem(search, "西关什字"));
		Activity stop = AppRun.follow(search);
		assertTrue(stop instanceof New2SmartBusLineListActivity);
		AppRun.run(1500);
		shown = AppRun.texts(stop);
		assertTrue(shown.toString(), shown.contains("西关什字站") && shown.contains("共4条线路"));

		// a place is searched on the map stand-in and leads to the transfer plans to it
		BusRun.type(search, R.id.search_edit, "甘肃省博物馆");
		assertTrue(BusRun.tapItem(search, "甘肃省博物馆"));
		Activity place = AppRun.follow(search);
		assertTrue(place instanceof New2SmartBusTransferActivity);
		assertEquals("甘肃省博物馆", place.getIntent().getStringExtra("node_name"));
		AppRun.run(1500);
		shown = AppRun.texts(place);
		assertTrue(shown.toString(), shown.contains("甘肃省博物馆"));
	}
}
