package com.bribetor.icity.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.ui.traffic.IcTrafficInfoActivity;
import com.bribetor.icity.ui.traffic.IcTrafficVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RoadTrafficTest {

	/** 实时路况: the road cameras the server lists for the city, fetched with the saved token; a camera opens its live view. */
	@Test
	public void camerasOfTheCityOpenTheirLiveView() {
		Activity traffic = Taps.openCityApp("实时路况");
		assertTrue(traffic instanceof IcTrafficInfoActivity);
		AppRun.run(1000);
		assertTrue(Taps.shown(traffic).containsAll(Arrays.asList("东方红广场", "西关十字", "西站十字")));
		// the handle above the strip opens the panel with the cameras by area
		assertTrue(Taps.tap(traffic, "全部路况"));
		assertTrue(Taps.shown(traffic).containsAll(Arrays.asList("城关区", "七里河区")));
		assertTrue(Taps.markerTitles(traffic, com.bribetor.icity.R.id.map).contains("西站十字"));
		Map<String, Object> sent = AppRun.server().lastRequest("/clientapi/v1/classRoadVideo/currentRoadVideoVoList");
		assertEquals("931", ((Map<?, ?>) sent.get("params")).get("cityCode"));
		assertEquals("bearer stub-road-token", ((Map<?, ?>) sent.get("headers")).get("Authorization"));
		// the route planned on opening has no end yet, so no guidance screen opens by itself
		assertEquals(null, AppRun.follow(traffic));

		assertTrue(Taps.tap(traffic, "西关十字"));
		Activity video = AppRun.follow(traffic);
		assertTrue(video instanceof IcTrafficVideoActivity);
		assertTrue(video.getIntent().getStringExtra("LiveUrl").endsWith("/live/xg.m3u8"));
		assertTrue(Taps.shown(video).contains("西关十字"));
	}
}
