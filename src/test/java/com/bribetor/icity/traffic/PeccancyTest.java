package com.bribetor.icity.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.LoginActivity;
import com.bribetor.icity.ui.peccancy.TrafficAddVehicleActivity;
import com.bribetor.icity.ui.peccancy.TrafficPeccancyActivity;
import com.bribetor.icity.ui.peccancy.TrafficPeccancyResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PeccancyTest {

	/**
	 * The mine tab's 商家入驻 row is the one the code wires to the violation screen; the tab keeps
	 * that row hidden, so this taps the row itself.
	 */
	static Activity openPeccancy(boolean signedIn) {
		Activity main = AppRun.startMain();
		if (signedIn) {
			AppRun.signIn((BaseActivity) main);
		}
		AppRun.server().clearRequests();
		main.findViewById(R.id.myButton).performClick();
		AppRun.run(500);
		View row = findAny(main.getWindow().getDecorView(), "商家入驻");
		while (!row.hasOnClickListeners()) {
			row = (View) row.getParent();
		}
		row.performClick();
		Activity peccancy = AppRun.follow(main);
		assertTrue(peccancy instanceof TrafficPeccancyActivity);
		AppRun.run(500);
		return peccancy;
	}

	private static View findAny(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = findAny(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** 违章查询: today's limit and my cars; a car's violations come from the violation server in two steps. */
	@Test
	public void myCarsAndTheirViolations() {
		Activity peccancy = openPeccancy(true);
		assertTrue(Taps.shown(peccancy).containsAll(Arrays.asList("05月21日星期一 适宜洗车", "5/0", "甘A12345", "今日限行")));
		assertTrue(Taps.tap(peccancy, "甘A12345"));
		Activity result = AppRun.follow(peccancy);
		assertTrue(result instanceof TrafficPeccancyResultActivity);
		AppRun.run(1000);
		assertTrue(Taps.shown(result).containsAll(Arrays.asList("甘A12345", "城关区庆阳路与酒泉路交叉口", "未处理")));
		assertEquals(2, ((ListView) result.findViewById(R.id.illegal_lv)).getAdapter().getCount());
		Map<?, ?> asked = (Map<?, ?>) AppRun.server().lastRequest("/icityht/illegal/getMessage").get("params");
		assertEquals(Arrays.asList("2", "illegal-query-1", "02", "甘A", "12345", "183456"), Arrays.asList(asked.get("step"),
				asked.get("stateCode"), asked.get("hpzl"), asked.get("fzjg"), asked.get("ohphm"), asked.get("clsbdh")));
	}

	/** 添加车辆: type, plate prefix, plate and frame number are saved for the signed-in user, and the form closes. */
	@Test
	public void addACar() {
		Activity peccancy = openPeccancy(true);
		assertTrue(Taps.tap(peccancy, "添加车辆"));
		Activity add = AppRun.follow(peccancy);
		assertTrue(add instanceof TrafficAddVehicleActivity);
		assertTrue(Taps.tap(add, "车辆类型"));
		assertTrue(Taps.tap(add, "大型汽车"));
		assertTrue(Taps.tap(add, "甘A"));
		assertTrue(Taps.tap(add, "甘D"));
		((EditText) add.findViewById(R.id.vio_car_num_input_text)).setText("B67890");
		((EditText) add.findViewById(R.id.vio_vehicle_frame_input_text)).setText("654321");
		assertTrue(Taps.tap(add, "保存"));
		AppRun.run(500);
		// a plate is at most five characters after its prefix
		assertEquals(null, AppRun.server().lastRequest("/icce/icity_illegal_save"));
		((EditText) add.findViewById(R.id.vio_car_num_input_text)).setText("B6789");
		assertTrue(Taps.tap(add, "保存"));
		AppRun.run(500);
		Map<?, ?> sent = (Map<?, ?>) AppRun.server().lastRequest("/icce/icity_illegal_save").get("params");
		assertEquals(Arrays.asList(AppRun.USER_ID, "", "01", "大型汽车", "甘D", "B6789", "654321"), Arrays.asList(sent.get("userId"),
				sent.get("vehicle_id"), sent.get("vehicle_code"), sent.get("vehicle_name"), sent.get("vehicle_place"),
				sent.get("vehicle_number"), sent.get("vehicle_vin")));
		assertEquals("车辆信息保存成功!", Taps.lastToast());
		assertTrue(add.isFinishing());
	}

	/** 车辆管理: a car is edited in the same form, or deleted after the user confirms; without cars the management goes. */
	@Test
	public void editAndDeleteACar() {
		Activity peccancy = openPeccancy(true);
		assertTrue(Taps.tap(peccancy, "车辆管理"));
		AppRun.run(700);
		Taps.tapId(peccancy, R.id.edit_rl);
		Activity edit = AppRun.follow(peccancy);
		assertTrue(edit instanceof TrafficAddVehicleActivity);
		assertTrue(Taps.shown(edit).containsAll(Arrays.asList("编辑车辆", "小型汽车", "甘A")));
		assertEquals("12345", ((EditText) edit.findViewById(R.id.vio_car_num_input_text)).getText().toString());

		Taps.tapId(peccancy, R.id.selectButton);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmBt).performClick();
		AppRun.run(500);
		Map<?, ?> sent = (Map<?, ?>) AppRun.server().lastRequest("/icce/ic_delete_motor").get("params");
		assertEquals(Arrays.asList("v01", AppRun.USER_ID), Arrays.asList(sent.get("vehicle_id"), sent.get("user_id")));
		assertTrue(!Taps.shown(peccancy).contains("甘A12345"));
		assertTrue(!Taps.shown(peccancy).contains("车辆管理"));
	}

	/** Without a signed-in user, adding a car asks for the login first. */
	@Test
	public void addingACarNeedsALogin() {
		Activity peccancy = openPeccancy(false);
		assertTrue(Taps.tap(peccancy, "添加车辆"));
		assertTrue(AppRun.follow(peccancy) instanceof LoginActivity);
	}
}
