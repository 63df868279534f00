/*
 * Robolectric tests of the older violation screens opened as 违章查询: the car list, adding a car
 * through the type and prefix pickers, guest cars kept locally, deletion in 管理 mode, and editing.
 * Screens are checked by shown text, and server calls by the parameters of the newest request
 * recorded for an /icce path. Tests that pass true to openCityApp expect a signed-in user's data:
 * the server car v01 and AppRun.USER_ID in requests.
 */
package com.bribetor.icity.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.driver.MotorCarEditActivity;
import com.bribetor.icity.ui.driver.MotorIllegalCarManagerActivity;
import com.bribetor.icity.ui.driver.MotorIllegalInfoActivity;
import com.bribetor.icity.ui.driver.SelectCarAreaActivity;
import com.bribetor.icity.ui.driver.SelectCarTypeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DriverTest {

	private static Map<?, ?> params(String path) {
		return (Map<?, ?>) AppRun.server().lastRequest(path).get("params");
	}

	/** 违章查询 (the city list's older violation screens): a signed-in user's cars, and one car's violations. */
	@Test
	public void myCarsViolations() {
		Activity cars = Taps.openCityApp("违章查询", true);
		assertTrue(cars instanceof MotorIllegalCarManagerActivity);
		AppRun.run(500);
		assertTrue(Taps.shown(cars).containsAll(Arrays.asList("甘A12345", "1")));
		assertTrue(Taps.tap(cars, "甘A12345"));
		Activity info = AppRun.follow(cars);
		assertTrue(info instanceof MotorIllegalInfoActivity);
		AppRun.run(500);
		// The list request carries the plate without its 甘A prefix (12345) and the server's car id
		// v01.
		assertEquals(Arrays.asList("12345", "v01"), Arrays.asList(params("/icce/ic_list_motor").get("vehicle_number"),
				params("/icce/ic_list_motor").get("vehicle_id")));
		assertTrue(Taps.shown(info).containsAll(Arrays.asList("甘A12345", "城关区庆阳路与酒泉路交叉口", "未处理")));
	}

	/** A new car is picked by type and prefix, kept for the signed-in user on the server, and its violations open. */
	@Test
	public void addedCarIsSavedAndLookedUp() {
		Activity cars = Taps.openCityApp("违章查询", true);
		AppRun.run(500);
		assertTrue(Taps.tap(cars, "添加车辆"));
		Activity edit = AppRun.follow(cars);
		assertTrue(edit instanceof MotorCarEditActivity);
		assertTrue(Taps.tap(edit, "小型汽车"));
		Activity types = AppRun.follow(edit);
		assertTrue(types instanceof SelectCarTypeActivity);
		assertTrue(Taps.tap(types, "大型汽车"));
		// The picker's choice reaches the edit screen only once its result is handed back. Without
		// this step the form keeps 小型汽车.
		Taps.returnResult(edit, types);
		assertTrue(Taps.tap(edit, "甘A"));
		Activity areas = AppRun.follow(edit);
		assertTrue(areas instanceof SelectCarAreaActivity);
		assertTrue(Taps.tap(areas, "甘D"));
		Taps.returnResult(edit, areas);
		((EditText) edit.findViewById(R.id.car_num_edit)).setText("B678");
		((EditText) edit.findViewById(R.id.car_vin_edit)).setText("654321");
		// With only four characters, B678 opens nothing, so follow gives null and the number is
		// retyped as B6789.
		assertTrue(Taps.tap(edit, "查询"));
		// a plate has five characters after its prefix
		assertEquals(null, AppRun.follow(edit));
		((EditText) edit.findViewById(R.id.car_num_edit)).setText("B6789");
		assertTrue(Taps.tap(edit, "查询"));
		Activity info = AppRun.follow(edit);
		assertTrue(info instanceof MotorIllegalInfoActivity);
		AppRun.run(500);
		// The save carries both picked values, with vehicle_code 01 going with 大型汽车.
		Map<?, ?> saved = params("/icce/ic_save_motor");
		assertEquals(Arrays.asList(AppRun.USER_ID, "B6789", "654321", "甘D", "大型汽车", "01"), Arrays.asList(saved.get("user_id"),
				saved.get("vehicle_number"), saved.get("vehicle_vin"), saved.get("vehicle_place"), saved.get("vehicle_name"),
				saved.get("vehicle_code")));
		// The shown plate is prefix plus number: 甘D + B6789 = 甘DB6789.
		assertTrue(Taps.shown(info).contains("甘DB6789"));
	}

	/** Without a signed-in user the new car is kept on the phone, and the car list shows it next time. */
	@Test
	public void carOfAGuestIsKeptOnThePhone() {
		Activity cars = Taps.openCityApp("违章查询");
		AppRun.run(500);
		// A guest starts with the empty state.
		assertTrue(Taps.shown(cars).contains("还没有车辆"));
		assertTrue(Taps.tap(cars, "添加车辆"));
		Activity edit = AppRun.follow(cars);
		((EditText) edit.findViewById(R.id.car_num_edit)).setText("C2468");
		((EditText) edit.findViewById(R.id.car_vin_edit)).setText("135790");
		assertTrue(Taps.tap(edit, "查询"));
		assertTrue(AppRun.follow(edit) instanceof MotorIllegalInfoActivity);
		// No save request is sent for a guest; the car stays on the phone.
		assertEquals(null, AppRun.server().lastRequest("/icce/ic_save_motor"));
		// The list is finished and the app run on before openAgain, so the reopened list reads the
		// stored car afresh. The prefix was never changed, so the car shows as 甘A + C2468.
		cars.finish();
		AppRun.run(1200);
		Activity again = Taps.openAgain("违章查询");
		AppRun.run(500);
		assertTrue(Taps.shown(again).contains("甘AC2468"));
	}

	/** 管理: the marked cars of a signed-in user are deleted on the server; with none left the empty state shows. */
	@Test
	public void markedCarIsDeleted() {
		Activity cars = Taps.openCityApp("违章查询", true);
		AppRun.run(500);
		assertTrue(Taps.tap(cars, "管理"));
		AppRun.run(700);
		assertTrue(Taps.tap(cars, "甘A12345"));
		assertTrue(Taps.tap(cars, "删除"));
		AppRun.run(500);
		// The delete request sends the car id and the user id.
		assertEquals(Arrays.asList("v01", AppRun.USER_ID), Arrays.asList(params("/icce/ic_delete_motor").get("vehicle_id"),
				params("/icce/ic_delete_motor").get("user_id")));
		// With the only car removed, the empty state shows again.
		assertTrue(Taps.shown(cars).contains("还没有车辆"));
	}

	/** 编辑: a car edited without picking its type again keeps the type it was saved with. */
	@Test
	public void editedCarKeepsItsType() {
		Activity cars = Taps.openCityApp("违章查询");
		AppRun.run(500);
		assertTrue(Taps.tap(cars, "添加车辆"));
		Activity edit = AppRun.follow(cars);
		assertTrue(Taps.tap(edit, "小型汽车"));
		Activity types = AppRun.follow(edit);
		assertTrue(Taps.tap(types, "大型汽车"));
		Taps.returnResult(edit, types);
		((EditText) edit.findViewById(R.id.car_num_edit)).setText("C2468");
		((EditText) edit.findViewById(R.id.car_vin_edit)).setText("135790");
		assertTrue(Taps.tap(edit, "查询"));
		assertTrue(AppRun.follow(edit) instanceof MotorIllegalInfoActivity);
		cars.finish();
		AppRun.run(1200);
		Activity again = Taps.openAgain("违章查询");
		AppRun.run(500);
		assertTrue(Taps.tap(again, "管理"));
		AppRun.run(700);
		assertTrue(Taps.tap(again, "编辑"));
		Activity edited = AppRun.follow(again);
		assertTrue(edited instanceof MotorCarEditActivity);
		assertTrue(Taps.shown(edited).contains("大型汽车"));
		// Clearing the requests makes the list request read below come from this edited query, not
		// from the first query.
		AppRun.server().clearRequests();
		assertTrue(Taps.tap(edited, "查询"));
		assertTrue(AppRun.follow(edited) instanceof MotorIllegalInfoActivity);
		AppRun.run(500);
		// The type picker was not reopened, yet the name and code still carry 大型汽车 and 01.
		assertEquals(Arrays.asList("C2468", "大型汽车", "01"), Arrays.asList(params("/icce/ic_list_motor").get("vehicle_number"),
				params("/icce/ic_list_motor").get("vehicle_name"), params("/icce/ic_list_motor").get("vehicle_code")));
	}
}
