package com.bribetor.icity.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.newsmartbus.New2BusTransferMapInfoActivity;
import com.bribetor.icity.ui.smartBusGD.GDBusTransferInfoActivity;
import com.bribetor.icity.ui.smartBusGD.GDSmartBusLineInfoActivity;
import com.bribetor.icity.ui.smartBusGD.GDSmartBusStationLineListActivity;
import com.bribetor.icity.ui.smartBusGD.GDSmartBusStationsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Jobs 8 and 9: in a city other than Lanzhou (白银, where the location puts the device) the bus
 * home shows the pages on the map service's data: lines, stops and transfers.
 */
@RunWith(RobolectricTestRunner.class)
public class GdTest {

	@Before
	public void inBaiyin() {
		System.setProperty("icity.location.city", "白银市");
	}

	@After
	public void back() {
		System.clearProperty("icity.location.city");
	}

	/** The user takes the located city when asked, then opens the bus app there. */
	private static Activity home() {
		Activity main = AppRun.startMain();
		AppRun.run(2500);
		assertTrue(BusRun.texts(BusRun.lastWindow()).contains("您当前定位城市为白银,是否切换?"));
		BusRun.lastWindow().findViewById(R.id.confirmBt).performClick();
		AppRun.run(1500);
		assertEquals("943", ((BaseActivity) main).getAreaCode());
		AppRun.click(main, "服务");
		AppRun.click(main, "智能公交");
		Activity home = AppRun.follow(main);
		AppRun.run(1500);
		return home;
	}

	@Test
	public void linesAndStopsOfTheCityComeFromTheMapService() {
		Activity home = home();
		boolean gd = false;
		for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
			gd |= f instanceof GDSmartBusStationsFragment;
		}
		assertTrue(gd);
		AppRun.click(home, "提醒");
		assertEquals("该城市公交数据尚未接入，敬请期待！", ShadowToast.getTextOfLatestToast());

		AppRun.click(home, "搜索线路、站点、地点");
		Activity search = AppRun.follow(home);
		BusRun.type(search, R.id.search_edit, "1");
		List<String> shown = AppRun.texts(search);
		assertTrue(shown.toString(), shown.contains("兰州站 — 兰州西站"));
		assertTrue(BusRun.tapItem(search, "1路"));
		Activity line = AppRun.follow(search);
		assertTrue(line instanceof GDSmartBusLineInfoActivity);
		AppRun.run(1500);
		shown = AppRun.texts(line);
		assertTrue(shown.toString(), shown.contains("兰州站  >  兰州西站") && shown.contains("西关什字"));

		AppRun.click(home, "站点");
		assertTrue(BusRun.tapItem(home, "中山桥"));
		Activity stop = AppRun.follow(home);
		assertTrue(stop instanceof GDSmartBusStationLineListActivity);
		AppRun.run(1500);
		shown = AppRun.texts(stop);
		assertTrue(shown.toString(), shown.contains("中山桥站") && shown.contains("共2条线路"));
		assertTrue(BusRun.tapItem(stop, "2路"));
		assertTrue(AppRun.follow(stop) instanceof GDSmartBusLineInfoActivity);
	}

	@Test
	public void transferPlansOfTheCityShowTheirStepsAndMap() {
		Activity home = home();
		AppRun.click(home, "换乘");
		AppRun.click(home, "到");
		Activity place = AppRun.follow(home);
		BusRun.type(place, R.id.search_edit, "兰州大学");
		assertTrue(BusRun.tapItem(place, "兰州大学"));
		BusRun.back(home, place);
		List<String> shown = AppRun.texts(home);
		assertTrue(shown.toString(), shown.contains("共有5条换乘方案") && shown.contains("1路 > 3路"));

		AppRun.click(home, "1路 > 3路");
		Activity plan = AppRun.follow(home);
		assertTrue(plan instanceof GDBusTransferInfoActivity);
		AppRun.run(1000);
		shown = AppRun.texts(plan);
		assertTrue(shown.toString(), shown.contains("西关什字上车") && shown.contains("盘旋路下车"));
		AppRun.click(plan, "地图");
		assertTrue(AppRun.follow(plan) instanceof New2BusTransferMapInfoActivity);
	}
}
