/*
 * Checks the 洗车 outlet list opened from the city app list, and the outlet screen behind it, for
 * one outlet with coordinates and one without. The first test walks from the list to an outlet's
 * details, then to its service item's web page and the navigation screen. The second shows that,
 * without coordinates, the navigation tap only shows a toast and starts nothing. Requests are read
 * back with CarTaps.sent, and screens are reached with AppRun.follow.
 */
package com.bribetor.icity.carservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.ui.app.H5ViewActivity;
import com.bribetor.icity.ui.carservice.CarServiceFunctionActivity;
import com.bribetor.icity.ui.carservice.CarServiceNavigationActivity;
import com.bribetor.icity.ui.parking.IcParkingSimpleNaviActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CarOutletTest {

	/**
	 * 洗车 in the app list: the outlets of the service, one opened on the map with its details, its
	 * service item's page, and the drive there.
	 */
	@Test
	public void outletsOfAServiceAndTheDriveToOne() {
		Activity outlets = CarTaps.openCityApp("洗车");
		assertTrue(outlets instanceof CarServiceFunctionActivity);
		Map<?, ?> asked = CarTaps.sent("/icce/icity_vehicle_service_app_detail");
		assertEquals("carwash", asked.get("appCode"));
		// The detail request must carry the user id AppRun signs in with.
		assertEquals(AppRun.USER_ID, asked.get("userId"));
		assertTrue(CarTaps.shown(outlets).containsAll(java.util.Arrays.asList("城关洗车中心", "地址：兰州市城关区张掖路88号",
				"电话：0931-8812345", "精洗套餐", "七里河自助洗车")));
		// only the outlet with a service item offers it
		assertEquals(1, java.util.Collections.frequency(CarTaps.shown(outlets), "查看"));

		assertTrue(CarTaps.tap(outlets, "城关洗车中心"));
		Activity place = AppRun.follow(outlets);
		assertTrue(place instanceof CarServiceNavigationActivity);
		AppRun.run(500);
		assertTrue(CarTaps.shown(place).containsAll(java.util.Arrays.asList("车辆服务", "城关洗车中心", "兰州市城关区张掖路88号",
				"0931-8812345", "精洗、打蜡、内饰清洁", "精洗套餐", "一键导航")));

		assertTrue(CarTaps.tap(place, "精洗套餐"));
		// The web page is checked through the next started intent instead of being followed, so
		// only its target class and URL are asserted.
		Intent page = Shadows.shadowOf(place).getNextStartedActivity();
		assertEquals(H5ViewActivity.class.getName(), page.getComponent().getClassName());
		// Only the end of the URL is fixed; whatever comes before it is not asserted.
		assertTrue(page.getStringExtra("HTTPURL").endsWith("/h5/carwash.html"));

		assertTrue(CarTaps.tap(place, "一键导航"));
		assertTrue(AppRun.follow(place) instanceof IcParkingSimpleNaviActivity);
	}

	/** An outlet the server lists without coordinates opens with its details, and no drive is offered. */
	@Test
	public void outletWithoutCoordinatesOffersNoDrive() {
		Activity outlets = CarTaps.openCityApp("洗车");
		assertTrue(CarTaps.tap(outlets, "安宁流动洗车点"));
		Activity place = AppRun.follow(outlets);
		assertTrue(place instanceof CarServiceNavigationActivity);
		AppRun.run(500);
		assertTrue(CarTaps.shown(place).containsAll(java.util.Arrays.asList("安宁流动洗车点", "兰州市安宁区银滩路", "上门洗车")));
		assertTrue(CarTaps.tap(place, "一键导航"));
		assertEquals("路径规划失败，暂不能提供导航服务~~", CarTaps.lastToast());
		// No screen may start after the toast, so follow must find nothing.
		assertNull(AppRun.follow(place));
	}
}
