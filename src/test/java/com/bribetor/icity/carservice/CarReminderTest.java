package com.bribetor.icity.carservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.app.AppUnOpenActivity;
import com.bribetor.icity.ui.carservice.CarServiceActivity;
import com.bribetor.icity.ui.carservice.CarServiceFunctionActivity;
import com.bribetor.icity.ui.carservice.carmanage.CarMaintainRecordActivity;
import com.bribetor.icity.ui.carservice.carmanage.SetCarLoanRemindActivity;
import com.bribetor.icity.ui.carservice.notice.InspectionNoticeActivity;
import com.bribetor.icity.ui.carservice.notice.InsuranceNoticeActivity;
import com.bribetor.icity.ui.carservice.notice.LoanNoticeActivity;
import com.bribetor.icity.ui.carservice.notice.MaintainNoticeActivity;
import com.bribetor.icity.util.MD5Util;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CarReminderTest {

	/**
	 * 车服务: today's weather, limit and fuel prices, the cars that have a reminder, and the car
	 * service apps (open in this city, empty, or not open here).
	 */
	@Test
	public void carHomeShowsTodayRemindersAndApps() {
		Activity car = CarTaps.openCityApp("车服务");
		assertTrue(car instanceof CarServiceActivity);
		Map<?, ?> asked = CarTaps.sent("/icce/icity_vehicle_service_index");
		assertEquals("931", asked.get("areaCode"));
		String sign = "icity-verchileService" + asked.get("time") + ":" + AppRun.USER_ACCOUNT + ":" + AppRun.USER_ID;
		assertEquals(MD5Util.toMD5(sign).toUpperCase(), asked.get("sign"));
		List<String> shown = CarTaps.shown(car);
		// the second 00A fuel is shown beside the first, the other fuel type is not
		assertTrue(shown.containsAll(Arrays.asList("18℃", "晴", "适宜洗车", "3和8", "92# 7.52元", "95# 8.02元")));
		assertFalse(shown.contains("0# 7.21元"));
		// only the car with a reminder on, with its four reminders
		assertTrue(shown.containsAll(Arrays.asList("甘A12345", "车贷提醒", "保养提醒", "年检提醒", "车险提醒")));
		assertFalse(shown.contains("甘BC6789"));

		assertTrue(CarTaps.tap(car, "洗车"));
		Activity wash = AppRun.follow(car);
		assertTrue(wash instanceof CarServiceFunctionActivity);
		assertEquals("carwash", wash.getIntent().getStringExtra("appCode"));

		CarTaps.waitASecond();
		assertTrue(CarTaps.tap(car, "道路救援"));
		Activity rescue = AppRun.follow(car);
		AppRun.run(300);
		assertEquals("carrescue", CarTaps.sent("/icce/icity_vehicle_service_app_detail").get("appCode"));
		assertTrue(CarTaps.shown(rescue).contains("没有查询到相关信息..."));

		CarTaps.waitASecond();
		assertTrue(CarTaps.tap(car, "汽车美容"));
		Activity closed = AppRun.follow(car);
		assertTrue(closed instanceof AppUnOpenActivity);
		assertEquals("930", closed.getIntent().getStringExtra("open_area"));
	}

	/** A car's loan, inspection and insurance reminders, each on its own screen, and the loan's 编辑. */
	@Test
	public void loanInspectionAndInsuranceNotices() {
		Activity car = CarTaps.openCityApp("车服务");

		assertTrue(CarTaps.tap(car, "车贷提醒"));
		Activity loan = AppRun.follow(car);
		assertTrue(loan instanceof LoanNoticeActivity);
		Map<?, ?> asked = CarTaps.sent("/icce/icity_vehicle_service_remind_detail");
		assertEquals("00A", asked.get("remindType"));
		assertEquals("v01", asked.get("ve_id"));
		// 51 days: over 20 days past a month counts as the next month
		assertTrue(CarTaps.shown(loan).containsAll(Arrays.asList("车贷提醒", "编辑", "距下次还贷", "2", "个月",
				"下次还贷时间:2024-07-08", "还款金额", "3200")));
		assertTrue(CarTaps.tap(loan, "编辑"));
		Activity edit = AppRun.follow(loan);
		assertTrue(edit instanceof SetCarLoanRemindActivity);
		assertEquals("v01", edit.getIntent().getStringExtra("VEHICLE_ID"));

		assertTrue(CarTaps.tap(car, "年检提醒"));
		Activity inspection = AppRun.follow(car);
		assertTrue(inspection instanceof InspectionNoticeActivity);
		assertEquals("00B", CarTaps.sent("/icce/icity_vehicle_service_remind_detail").get("remindType"));
		assertTrue(CarTaps.shown(inspection).containsAll(Arrays.asList("年检提醒", "距下次年检开始", "3", "个月",
				"下次年检时间 2024-08-24 - 2024-09-23")));

		assertTrue(CarTaps.tap(car, "车险提醒"));
		Activity insurance = AppRun.follow(car);
		assertTrue(insurance instanceof InsuranceNoticeActivity);
		assertEquals("00D", CarTaps.sent("/icce/icity_vehicle_service_remind_detail").get("remindType"));
		// the commercial insurance is 3 days past: shown as it comes, without a unit
		assertTrue(CarTaps.shown(insurance).containsAll(Arrays.asList("交强险到期", "20", "天", "下次交保时间:2024-06-09",
				"交强险单号", "JQ2023001", "商业险到期", "-3", "下次交保时间:2024-05-17", "商业险单号", "SY2023001")));
	}

	/**
	 * Signed out while a reminder is open: the reload on return is refused, and 编辑 still opens
	 * the car the reminder shows.
	 */
	@Test
	public void refusedReloadKeepsTheReminderEditable() {
		Activity car = CarTaps.openCityApp("车服务");
		for (String name : new String[] { "车贷提醒", "年检提醒", "车险提醒" }) {
			AppRun.signIn((BaseActivity) car);
			assertTrue(CarTaps.tap(car, name));
			Activity notice = AppRun.follow(car);
			Map<String, Object> signedOut = new HashMap<String, Object>();
			signedOut.put("user_id", "");
			signedOut.put("user_account", "");
			((BaseActivity) notice).setUserInfo(signedOut);
			InstrumentationRegistry.getInstrumentation().callActivityOnResume(notice);
			AppRun.run(300);
			assertEquals("请先登录", CarTaps.lastToast());
			assertTrue(CarTaps.tap(notice, "编辑"));
			assertEquals("v01", AppRun.follow(notice).getIntent().getStringExtra("VEHICLE_ID"));
		}
	}

	/**
	 * The commercial insurance reminder switched off, then on, while the insurance reminder is open
	 * (the stand-in holds the car for user u1002 without it): each return shows its card or 查询, not both.
	 */
	@Test
	public void insuranceReloadShowsTheCommercialCardOrItsQuery() {
		Activity car = CarTaps.openCityApp("车服务");
		assertTrue(CarTaps.tap(car, "车险提醒"));
		Activity notice = AppRun.follow(car);
		Map<String, Object> other = new HashMap<String, Object>();
		other.put("user_id", "u1002");
		other.put("user_account", "13900000002");
		((BaseActivity) notice).setUserInfo(other);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(notice);
		AppRun.run(300);
		List<String> off = CarTaps.shown(notice);
		assertTrue(off.contains("查询"));
		assertFalse(off.contains("商业险到期"));

		AppRun.signIn((BaseActivity) notice);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(notice);
		AppRun.run(300);
		List<String> on = CarTaps.shown(notice);
		assertTrue(on.contains("SY2023001"));
		assertFalse(on.contains("查询"));
	}

	/** The maintenance reminder, and its 保养记录 opening the records of the same car. */
	@Test
	public void maintainNoticeOpensTheCarsRecords() {
		Activity car = CarTaps.openCityApp("车服务");
		assertTrue(CarTaps.tap(car, "保养提醒"));
		Activity notice = AppRun.follow(car);
		assertTrue(notice instanceof MaintainNoticeActivity);
		assertEquals("00C", CarTaps.sent("/icce/icity_vehicle_service_remind_detail").get("remindType"));
		assertTrue(CarTaps.shown(notice).containsAll(Arrays.asList("保养提醒", "距下次保养", "12", "天",
				"下次保养时间:2024-06-01", "12000km", "上次保养里程", "保养记录")));

		assertTrue(CarTaps.tap(notice, "保养记录"));
		Activity records = AppRun.follow(notice);
		assertTrue(records instanceof CarMaintainRecordActivity);
		Map<?, ?> asked = CarTaps.sent("/icce/icity_vehicle_service_maintain");
		assertNotNull(asked);
		assertEquals("v01", asked.get("ve_id"));
		assertTrue(CarTaps.shown(records).contains("你的车保养2次了，花了1180元"));
	}
}
