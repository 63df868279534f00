/*
 * Robolectric tests of the 停车场 screens: the nearby lot list, a lot's detail and navigation, the
 * easy/hard vote and its throttle, the review list filters and publishing, and reporting a new
 * lot. openParking and openLot give every test the same start. Request parameters are read from
 * the newest recorded request for each /icce path. The location error property in reportBeforeAFix
 * is cleared in finally, so later tests get a fix again.
 */
package com.bribetor.icity.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.parking.IcParkingAppraiseActivity;
import com.bribetor.icity.ui.parking.IcParkingMainActivity;
import com.bribetor.icity.ui.parking.IcParkingNavigationActivity;
import com.bribetor.icity.ui.parking.IcParkingReportNewActivity;
import com.bribetor.icity.ui.parking.IcParkingSimpleNaviActivity;
import com.bribetor.icity.ui.parking.PublishPraiseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ParkingTest {

	/**
	 * The main screen is asserted and then run 1500 before returning. Callers read the list
	 * request and the lot names straight after.
	 */
	private static Activity openParking() {
		Taps.allowLocation();
		Activity parking = Taps.openCityApp("停车场");
		assertTrue(parking instanceof IcParkingMainActivity);
		AppRun.run(1500);
		return parking;
	}

	/**
	 * The name must appear on the parking list. The returned detail screen has already run 500.
	 */
	private static Activity openLot(Activity parking, String name) {
		assertTrue(Taps.tap(parking, name));
		Activity lot = AppRun.follow(parking);
		assertTrue(lot instanceof IcParkingNavigationActivity);
		AppRun.run(500);
		return lot;
	}

	/**
	 * Same contract as DriverTest.params: lastRequest may give null for a path never requested,
	 * and .get on it would throw.
	 */
	private static Map<?, ?> params(String path) {
		return (Map<?, ?>) AppRun.server().lastRequest(path).get("params");
	}

	/** 停车场: the lots around the user with their prices, one lot's details, and the drive there. */
	@Test
	public void nearbyLotLeadsToItsDrive() {
		Activity parking = openParking();
		// The latitude is sent as a string. reportNewLot expects the same 36.059167 for the map
		// centre.
		assertEquals("36.059167", params("/icce/ic_parking_info_list").get("lat"));
		List<String> shown = Taps.shown(parking);
		// A free lot shows 免费 in place of the price line.
		assertTrue(shown.containsAll(Arrays.asList("西关什字地下停车场", "起步价5元，续价2元", "张掖路路边停车位", "免费")));
		Activity lot = openLot(parking, "西关什字地下停车场");
		assertTrue(Taps.shown(lot).containsAll(Arrays.asList("好停,来就有空位", "夜间：10元", "地址：城关区西关什字")));
		Taps.tapId(lot, R.id.naviButton);
		Activity navi = AppRun.follow(lot);
		assertTrue(navi instanceof IcParkingSimpleNaviActivity);
		assertTrue(Taps.shown(navi).contains("全程0.38公里"));
	}

	/** An easy/hard vote is sent once; another within five minutes is refused without a request. */
	@Test
	public void voteIsSentOncePerFiveMinutes() {
		Activity lot = openLot(openParking(), "张掖路路边停车位");
		// a free lot is voted on being ticketed
		assertTrue(Taps.tap(lot, "不易被贴条"));
		Taps.tapId(lot, R.id.parking_submit);
		AppRun.run(500);
		assertEquals("评价成功，谢谢您的支持~~", Taps.lastToast());
		assertEquals("pk02", params("/icce/ic_parking_praise_save").get("parkingId"));
		// 不易被贴条 is sent as praiseType 00A for this free lot pk02.
		assertEquals("00A", params("/icce/ic_parking_praise_save").get("praiseType"));
		AppRun.server().clearRequests();
		Taps.tapId(lot, R.id.parking_submit);
		AppRun.run(500);
		assertEquals("您提交的太频繁了，请稍后再提交~~", Taps.lastToast());
		assertEquals(null, AppRun.server().lastRequest("/icce/ic_parking_praise_save"));
	}

	/** A lot's reviews by easy and hard, and a signed-in user's new review. */
	@Test
	public void reviewsListAndPublish() {
		Activity parking = openParking();
		// Signing in before opening the lot makes the published review carry AppRun.USER_ID.
		AppRun.signIn((BaseActivity) parking);
		Activity lot = openLot(parking, "西关什字地下停车场");
		assertTrue(Taps.tap(lot, "查看更多评价"));
		Activity reviews = AppRun.follow(lot);
		assertTrue(reviews instanceof IcParkingAppraiseActivity);
		AppRun.run(1000);
		assertTrue(Taps.shown(reviews).containsAll(Arrays.asList("车位多，出口方便", "早上来就有空位")));
		// The list opens on the easy filter 00A. Tapping 不好停 refetches with 00B, which here
		// returns nothing, so 暂无评价 shows.
		assertEquals("00A", params("/icce/ic_parking_praise_list").get("parkingType"));
		assertTrue(Taps.tap(reviews, "不好停"));
		AppRun.run(500);
		assertEquals("00B", params("/icce/ic_parking_praise_list").get("parkingType"));
		assertTrue(!Taps.shown(reviews).contains("车位多，出口方便"));
		assertTrue(Taps.shown(reviews).contains("暂无评价"));

		assertTrue(Taps.tap(reviews, "发布"));
		Activity publish = AppRun.follow(reviews);
		assertTrue(publish instanceof PublishPraiseActivity);
		assertTrue(Taps.tap(publish, "好停"));
		((android.widget.EditText) publish.findViewById(R.id.praise_content_et)).setText("晚上也有位置");
		Taps.tapId(publish, R.id.submitButton);
		AppRun.run(500);
		Map<?, ?> sent = params("/icce/ic_parking_praise_save");
		// pk01 is the id of 西关什字地下停车场, while the 张掖路 lot is pk02.
		assertEquals(Arrays.asList("pk01", "00A", "晚上也有位置", AppRun.USER_ID),
				Arrays.asList(sent.get("parkingId"), sent.get("praiseType"), sent.get("praiseInfo"), sent.get("userId")));
		// A successful publish closes the form.
		assertTrue(publish.isFinishing());
	}

	/** A review with nine photos is listed with the others. */
	@Test
	public void reviewWithNinePhotos() {
		Activity lot = openLot(openParking(), "张掖路路边停车位");
		assertTrue(Taps.tap(lot, "查看更多评价"));
		Activity reviews = AppRun.follow(lot);
		AppRun.run(1000);
		assertTrue(Taps.shown(reviews).contains("路边九个车位都拍了"));
	}

	/** Before the first location fix, 上报 opens the report at the last known position. */
	@Test
	public void reportBeforeAFix() {
		// The property stays set through openParking and the 上报 tap.
		System.setProperty("icity.location.errorcode", "12");
		try {
			Activity parking = openParking();
			assertTrue(Taps.tap(parking, "上报"));
			assertTrue(AppRun.follow(parking) instanceof IcParkingReportNewActivity);
		} finally {
			System.clearProperty("icity.location.errorcode");
		}
	}

	/** 上报: a signed-in user reports a new lot at the map's centre, with its size, fee and ease. */
	@Test
	public void reportNewLot() {
		Activity parking = openParking();
		AppRun.signIn((BaseActivity) parking);
		assertTrue(Taps.tap(parking, "上报"));
		Activity report = AppRun.follow(parking);
		assertTrue(report instanceof IcParkingReportNewActivity);
		AppRun.run(500);
		// Size choices appear only after 下一步.
		assertFalse(Taps.shown(report).contains("20-40个"));
		assertTrue(Taps.tap(report, "下一步"));
		assertTrue(Taps.tap(report, "20-40个"));
		assertTrue(Taps.tap(report, "收费"));
		assertTrue(Taps.tap(report, "好停"));
		assertTrue(Taps.tap(report, "提交"));
		AppRun.run(500);
		Map<?, ?> sent = params("/icce/ic_parking_report");
		// The choices map to 20-40, isFree 00A for 收费, and praiseType B11 for 好停. The report's
		// ease code differs from the 00A used for votes and reviews.
		assertEquals(Arrays.asList("20-40", "00A", "B11", "36.059167"),
				Arrays.asList(sent.get("parkingLot"), sent.get("isFree"), sent.get("praiseType"), sent.get("lat")));
		assertEquals("停车场已经上报，谢谢您的支持~~", Taps.lastToast());
		assertTrue(report.isFinishing());
	}
}
