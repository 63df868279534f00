package com.bribetor.icity.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.traffic.IcSpeedTrafficInfoActivity;
import com.bribetor.icity.ui.traffic.SpeedInOutSelectActivity;
import com.bribetor.icity.ui.traffic.SpeedNoticeViewActivity;
import com.bribetor.icity.ui.traffic.SpeedPublicNoticeActivity;
import com.bribetor.icity.ui.traffic.SpeedSearchResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HighwayTest {

	/** 高速路况: the newest notice runs in the banner; tapping it lists the notices, and one opens in full. */
	@Test
	public void noticesOpenFromTheBanner() {
		Activity highway = Taps.openCityApp("高速路况");
		assertTrue(highway instanceof IcSpeedTrafficInfoActivity);
		AppRun.run(500);
		assertTrue(Taps.tap(highway, "G30连霍高速兰州东收费站改造公告"));
		Activity notices = AppRun.follow(highway);
		assertTrue(notices instanceof SpeedPublicNoticeActivity);
		assertEquals("TIP", notices.getIntent().getStringExtra("from"));
		assertTrue(Taps.shown(notices).contains("兰州东收费站夜间分车道施工，请减速慢行。"));
		assertFalse(Taps.shown(notices).contains("G22青兰高速和平段车流量大"));
		assertTrue(Taps.tap(notices, "G30连霍高速兰州东收费站改造公告"));
		Activity notice = AppRun.follow(notices);
		assertTrue(notice instanceof SpeedNoticeViewActivity);
		assertTrue(Taps.shown(notice).containsAll(Arrays.asList("G30连霍高速兰州东收费站改造公告", "发布时间：2018-05-20 09:00")));
	}

	/** A tunnel under works: its marker opens the works' reason, method, note and time. */
	@Test
	public void tunnelUnderWorksShowsItsDetails() {
		Activity highway = Taps.openCityApp("高速路况");
		AppRun.run(500);
		Taps.tapId(highway, R.id.tunnelImg);
		Taps.tapMarker(highway, R.id.map, "西津隧道");
		assertTrue(Taps.shown(highway).containsAll(Arrays.asList("西津隧道", "养护施工", "单洞双向通行",
				"西津隧道左洞养护施工，请减速慢行。", "2018-05-20 08:00 发布")));
	}

	/** The trip from the nearest entry to a picked exit: the route's sections and, on its tab, the tolls. */
	@Test
	public void tripFromTheNearestEntryShowsRouteAndTolls() {
		Activity highway = Taps.openCityApp("高速路况");
		AppRun.run(500);
		// the nearest entry is the start
		assertTrue(Taps.shown(highway).contains("兰州东收费站"));
		Taps.tapId(highway, R.id.end_station_name);
		Activity picker = AppRun.follow(highway);
		assertTrue(picker instanceof SpeedInOutSelectActivity);
		AppRun.run(500);
		assertTrue(Taps.shown(picker).containsAll(Arrays.asList("兰州市", "定西市", "兰州东收费站", "兰州西收费站")));
		assertTrue(Taps.tap(picker, "兰州西收费站"));
		Taps.returnResult(highway, picker);
		AppRun.run(500);
		Map<?, ?> asked = (Map<?, ?>) AppRun.server().lastRequest("/icce/icity_hsr_detail_summary").get("params");
		assertEquals("st01", asked.get("start_id"));
		assertEquals("st02", asked.get("end_id"));

		Activity result = AppRun.follow(highway);
		assertTrue(result instanceof SpeedSearchResultActivity);
		AppRun.run(500);
		assertTrue(Taps.shown(result).containsAll(Arrays.asList("兰州东收费站 - 兰州西收费站", "全程：42.5KM", "兰州北收费站")));
		Taps.tapId(result, R.id.speed_charge_tv);
		AppRun.run(500);
		assertTrue(Taps.shown(result).containsAll(Arrays.asList("途经：兰州东-兰州北-兰州西", "25元", "1类车")));
	}

	/** The same entry as exit is refused at once; a road the server has no data for stays on the map with its message. */
	@Test
	public void unusableExitsOpenNoResult() {
		Activity highway = Taps.openCityApp("高速路况");
		AppRun.run(500);
		Taps.tapId(highway, R.id.end_station_name);
		Activity picker = AppRun.follow(highway);
		AppRun.run(500);
		assertTrue(Taps.tap(picker, "兰州东收费站"));
		Taps.returnResult(highway, picker);
		assertEquals("出发地和目的地不能选择同一出入口!", Taps.lastToast());
		assertNull(AppRun.server().lastRequest("/icce/icity_hsr_detail_summary"));

		Taps.tapId(highway, R.id.end_station_name);
		picker = AppRun.follow(highway);
		AppRun.run(500);
		assertTrue(Taps.tap(picker, "定西市"));
		assertTrue(Taps.tap(picker, "定西收费站"));
		Taps.returnResult(highway, picker);
		AppRun.run(500);
		assertEquals("暂无该路段的路况信息", Taps.lastToast());
		assertNull(AppRun.follow(highway));
	}
}
