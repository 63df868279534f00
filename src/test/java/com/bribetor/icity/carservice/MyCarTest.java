/*
 * Robolectric tests of the car-service app's car list, driven through CarTaps from the launcher:
 * adding a car with the plate and brand pickers, editing a saved car, and deleting marked cars.
 * Each test reaches the list through myCars, whose openCityApp clears the recorded requests after
 * sign-in, so CarTaps.sent sees only what these taps sent. A step taps a text, takes the screen it
 * started from AppRun.follow, and checks both the texts shown and the parameters of the last
 * request to a server path.
 */
package com.bribetor.icity.carservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.carservice.carmanage.AddCarMainActivity;
import com.bribetor.icity.ui.carservice.carmanage.SelectCarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyCarTest {

	/** 车服务's 我车 tab, with the user's cars. */
	private static Activity myCars() {
		// openCityApp already asserts that the list entry exists and opened a screen, so a failure
		// there lies on the way in, not in these screens.
		Activity car = CarTaps.openCityApp("车服务");
		assertTrue(CarTaps.tap(car, "我车"));
		AppRun.run(300);
		return car;
	}

	/** 添加车辆: the plate's province and number, the brand then its series from the pickers, and the save. */
	@Test
	public void addACarPickingBrandAndSeries() {
		Activity car = myCars();
		assertTrue(CarTaps.tap(car, "添加车辆"));
		Activity add = AppRun.follow(car);
		assertTrue(add instanceof AddCarMainActivity);
		List<String> shown = CarTaps.shown(add);
		assertTrue(shown.containsAll(Arrays.asList("添加车辆", "小型车辆", "甘A")));
		// a car not saved yet has no records to set
		assertFalse(shown.contains("车贷提醒"));

		// The first tap opens the province choice on the default "甘A" and the second picks "甘D",
		// which the save later sends as ve_place.
		assertTrue(CarTaps.tap(add, "甘A"));
		assertTrue(CarTaps.tap(add, "甘D"));
		CarTaps.type(add, R.id.vio_car_num_input_et, "A12");
		assertTrue(CarTaps.tap(add, "保存"));
		// The plate is checked before the brand: "A12" fails the plate check, while "A8888" passes
		// it and stops at the missing brand.
		assertEquals("请填写正确的车牌号", CarTaps.lastToast());
		CarTaps.type(add, R.id.vio_car_num_input_et, "A8888");
		assertTrue(CarTaps.tap(add, "保存"));
		assertEquals("请选择车辆品牌", CarTaps.lastToast());
		// Null means neither failed save sent a request.
		assertNull(CarTaps.sent("/icce/icity_vehicle_service_save"));

		assertTrue(CarTaps.tap(add, "品牌车型"));
		Activity brands = AppRun.follow(add);
		assertTrue(brands instanceof SelectCarActivity);
		// in the order of the brands' pinyin
		shown = CarTaps.shown(brands);
		// indexOf gives -1 for a missing text, so with the next line (奥迪 above 0) all three brands
		// must be present and in this order, and 奥迪 is not the very first text.
		assertTrue(shown.indexOf("奥迪") < shown.indexOf("大众") && shown.indexOf("大众") < shown.indexOf("东风"));
		assertTrue(shown.indexOf("奥迪") > 0);
		assertTrue(CarTaps.tap(brands, "大众"));
		// Tapping a brand asks for its series with that brand's id.
		assertEquals("b01", CarTaps.sent("/icce/icity_vehicle_service_series").get("brandId"));
		assertTrue(CarTaps.shown(brands).containsAll(Arrays.asList("一汽-大众", "大众 速腾", "大众 宝来", "上汽大众", "大众 帕萨特")));
		assertTrue(CarTaps.tap(brands, "大众 宝来"));
		// The brand screen finished itself with the chosen series; returnResult asserts that and
		// delivers the result to the add screen.
		CarTaps.returnResult(add, brands);
		assertTrue(CarTaps.shown(add).contains("大众 宝来"));

		assertTrue(CarTaps.tap(add, "保存"));
		Map<?, ?> saved = CarTaps.sent("/icce/icity_vehicle_service_save");
		// A new car sends an empty ve_id, where editACar's save sends the car's own id.
		assertEquals("", saved.get("ve_id"));
		assertEquals("甘D", saved.get("ve_place"));
		assertEquals("A8888", saved.get("ve_number"));
		assertEquals("02", saved.get("ve_code"));
		// brandId is the picked series' id "b0102", which extends the brand's "b01".
		assertEquals("b0102", saved.get("brandId"));
		assertEquals("大众 宝来", saved.get("brandName"));
		assertTrue(add.isFinishing());
	}

	/** A tap on a car opens it for editing, filled in, with its record rows; the save sends the car's id. */
	@Test
	public void editACar() {
		Activity car = myCars();
		assertTrue(CarTaps.tap(car, "甘A12345"));
		Activity edit = AppRun.follow(car);
		assertTrue(edit instanceof AddCarMainActivity);
		assertTrue(CarTaps.shown(edit).containsAll(Arrays.asList("修改车辆", "甘A", "大众 速腾", "车贷提醒", "保养提醒", "年检提醒", "车险提醒")));
		// The province and the number are split: "甘A" shows apart, and the field holds only the
		// rest of 甘A12345.
		assertEquals("12345", ((EditText) edit.findViewById(R.id.vio_car_num_input_et)).getText().toString());
		CarTaps.type(edit, R.id.vio_car_num_input_et, "12346");
		assertTrue(CarTaps.tap(edit, "保存"));
		Map<?, ?> saved = CarTaps.sent("/icce/icity_vehicle_service_save");
		assertEquals("v01", saved.get("ve_id"));
		assertEquals("12346", saved.get("ve_number"));
		// Values the test never touched, such as the VIN and the loan reminder, still go out as
		// loaded with the car.
		assertEquals("LSVAB2BJ5EN123456", saved.get("ve_vin"));
		assertEquals("b0101", saved.get("brandId"));
		assertEquals("00A", saved.get("LoanRemind"));
		assertTrue(edit.isFinishing());
	}

	/** 管理: cars marked and deleted after the confirmation; a delete the server refuses keeps the car. */
	@Test
	public void deleteMarkedCars() {
		Activity car = myCars();
		assertTrue(CarTaps.tap(car, "管理"));
		AppRun.run(1000);
		// After 管理, a tap on a plate marks the car instead of opening it.
		assertTrue(CarTaps.tap(car, "甘BC6789"));
		assertTrue(CarTaps.tap(car, "删除车辆"));
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmBt).performClick();
		AppRun.run(500);
		assertEquals("v02", CarTaps.sent("/icce/icity_vehicle_service_delete").get("ve_id"));
		// The request for v02 went out, but the refusal leaves the car listed and shows a toast.
		assertEquals("删除失败-_-|||", CarTaps.lastToast());
		assertTrue(CarTaps.shown(car).contains("甘BC6789"));

		// Unmarks 甘BC6789, so the second delete's ve_id is "v01" alone.
		assertTrue(CarTaps.tap(car, "甘BC6789"));
		assertTrue(CarTaps.tap(car, "甘A12345"));
		assertTrue(CarTaps.tap(car, "删除车辆"));
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmBt).performClick();
		AppRun.run(1000);
		assertEquals("v01", CarTaps.sent("/icce/icity_vehicle_service_delete").get("ve_id"));
		List<String> shown = CarTaps.shown(car);
		assertFalse(shown.contains("甘A12345"));
		assertTrue(shown.containsAll(Arrays.asList("甘BC6789", "添加车辆")));
	}
}
