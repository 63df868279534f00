/*
 * Exercises the records of the first car under 我车 in the 车服务 app: its loan, maintenance, annual
 * inspection and insurance screens, each reached through openRecord. Every test first checks that
 * the screen is filled from the loaded record. It then changes fields by taps, pickers and typed
 * text, taps 保存 and reads the saved request with CarTaps.sent. Picker screens for shops,
 * maintenance items and insurers hand their choice back through CarTaps.returnResult, and the
 * parent screen is checked only after that hand-back.
 */
package com.bribetor.icity.carservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.carservice.carmanage.AddCarMaintainRecordActivity;
import com.bribetor.icity.ui.carservice.carmanage.CarInsuranceCompanySelectActivtity;
import com.bribetor.icity.ui.carservice.carmanage.CarMaintainRecordActivity;
import com.bribetor.icity.ui.carservice.carmanage.CarShopSelectActivity;
import com.bribetor.icity.ui.carservice.carmanage.MaintainProgramActivity;
import com.bribetor.icity.ui.carservice.carmanage.SetCarInsuranceActivity;
import com.bribetor.icity.ui.carservice.carmanage.SetCarLoanRemindActivity;
import com.bribetor.icity.ui.carservice.carmanage.SetCarYearReviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CarRecordsTest {

	/** Last year, as the date pickers offer it. */
	private static final String LAST_YEAR = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1);

	/** 我车, then the record of the first car (甘A12345) under that word. */
	private static Activity openRecord(String word) {
		Activity car = CarTaps.openCityApp("车服务");
		// Each tap is asserted, so a missing tab or word fails here instead of in the caller.
		assertTrue(CarTaps.tap(car, "我车"));
		assertTrue(CarTaps.tap(car, word));
		return AppRun.follow(car);
	}

	/** A car row the list reuses for another car: its 年检 opens the car the row now shows. */
	@Test
	public void reusedRowOpensItsOwnCar() {
		Activity car = CarTaps.openCityApp("车服务");
		assertTrue(CarTaps.tap(car, "我车"));
		ListView list = (ListView) car.findViewById(R.id.car_list);
		// Row 1 is built first and then passed back as the reusable view for position 0, the way a
		// ListView recycles rows. After that the row must show the plate of position 0.
		View row = list.getAdapter().getView(1, null, list);
		list.getAdapter().getView(0, row, list);
		assertEquals("甘A12345", ((TextView) row.findViewById(R.id.item_number_tv)).getText().toString());
		// 年检 on the recycled row must open v01, the car at position 0, not the car the row was
		// first built for.
		assertTrue(CarTaps.tap(row.findViewById(R.id.carservice_delete_text3)));
		assertEquals("v01", AppRun.follow(car).getIntent().getStringExtra("VEHICLE_ID"));
	}

	/** 车贷: the saved loan filled in, a new repayment day and amount, saved for the car. */
	@Test
	public void loanReminder() {
		Activity loan = openRecord("车贷");
		assertTrue(loan instanceof SetCarLoanRemindActivity);
		assertEquals("v01", CarTaps.sent("/icce/icity_vehicle_service_loan").get("ve_id"));
		// The loaded loan must leave 月供 checked, which AppRun.texts reports with the [selected]
		// prefix.
		assertTrue(AppRun.texts(loan).contains("[selected] 月供"));
		assertTrue(CarTaps.shown(loan).containsAll(Arrays.asList("设置车贷提醒", "每月08日", "3", "月还金额(元)", "3200",
				"115200", "36", "工行车贷")));
		assertTrue(CarTaps.tap(loan, "还款日"));
		CarTaps.pick(new int[] { R.id.pick_date_day }, new String[] { "15" });
		assertTrue(CarTaps.shown(loan).contains("每月15日"));
		CarTaps.type(loan, R.id.carloanremind_money_month_et, "3300");
		assertTrue(CarTaps.tap(loan, "保存"));
		Map<?, ?> saved = CarTaps.sent("/icce/icity_vehicle_service_loan_save");
		assertEquals("v01", saved.get("ve_id"));
		// Fields that were not edited keep their loaded values: the record id l01, remind days 3
		// and sum 115200 go back unchanged, while the amount becomes the typed 3300.
		assertEquals("l01", saved.get("selrId"));
		assertEquals("00A", saved.get("selrType"));
		assertTrue(((String) saved.get("selrTime")).endsWith("-15"));
		assertEquals("3", saved.get("selrRemindTime"));
		assertEquals("3300", saved.get("selrAmount"));
		assertEquals("115200", saved.get("selrSum"));
		assertTrue(loan.isFinishing());
		assertEquals(200, Shadows.shadowOf(loan).getResultCode());
	}

	/** 保养: the car's records with shop and item names, then a new record with a shop and an item from the pickers. */
	@Test
	public void maintenanceRecords() {
		Activity records = openRecord("保养");
		assertTrue(records instanceof CarMaintainRecordActivity);
		assertEquals("v01", CarTaps.sent("/icce/icity_vehicle_service_maintain").get("ve_id"));
		assertTrue(CarTaps.shown(records).containsAll(Arrays.asList("保养记录", "你的车保养2次了，花了1180元", "2024-03-02",
				"12000", "兰州大众4S店", "680", "机油,机滤", "换机油", "2023-09-01")));

		assertTrue(CarTaps.tap(records, "添加"));
		Activity add = AppRun.follow(records);
		assertTrue(add instanceof AddCarMaintainRecordActivity);
		Map<?, ?> asked = CarTaps.sent("/icce/icity_vehicle_service_maintain_detail");
		assertEquals("v01", asked.get("ve_id"));
		assertEquals("0", asked.get("type"));
		CarTaps.tapId(add, R.id.addcar_year_maintain_date_et);
		// Tapping the cycle field opens the single-wheel picker; the 6 chosen there is saved as
		// vsmrCycle.
		CarTaps.pick(new int[] { R.id.accidient_pickview }, new String[] { "6" });
		assertTrue(CarTaps.tap(add, "保养时间"));
		// The year, month and day wheels are set, and the result is saved as LAST_YEAR-05-02.
		CarTaps.pick(new int[] { R.id.pick_date_year, R.id.pick_date_month, R.id.pick_date_day },
				new String[] { LAST_YEAR, "05", "02" });
		CarTaps.type(add, R.id.addcar_year_maintain_mileage_et, "15000");

		assertTrue(CarTaps.tap(add, "保养地点"));
		Activity shops = AppRun.follow(add);
		assertTrue(shops instanceof CarShopSelectActivity);
		assertTrue(CarTaps.tap(shops, "安宁大众4S店"));
		// The shop reaches the add screen only through this returned result, and its phone number
		// comes with it; the number is later saved as vsmr4sContact.
		CarTaps.returnResult(add, shops);
		assertTrue(CarTaps.shown(add).containsAll(Arrays.asList("安宁大众4S店", "0931-7700002")));

		assertTrue(CarTaps.tap(add, "保养项目"));
		Activity items = AppRun.follow(add);
		assertTrue(items instanceof MaintainProgramActivity);
		assertTrue(CarTaps.shown(items).containsAll(Arrays.asList("机油", "机滤", "空调滤芯")));
		assertTrue(CarTaps.tap(items, "空调滤芯"));
		// The items screen hands back its selection on 返回, and the result is then delivered to the
		// add screen.
		assertTrue(CarTaps.tap(items, "返回"));
		CarTaps.returnResult(add, items);
		assertTrue(CarTaps.shown(add).contains("空调滤芯"));

		assertTrue(CarTaps.tap(add, "保存"));
		Map<?, ?> saved = CarTaps.sent("/icce/icity_vehicle_service_maintain_save");
		assertEquals("v01", saved.get("ve_id"));
		assertEquals("6", saved.get("vsmrCycle"));
		assertEquals(LAST_YEAR + "-05-02", saved.get("vsmrLast"));
		assertEquals("15000", saved.get("vsmrMileage"));
		// The save carries the shop and item ids, s4s02 and p02, while the screens showed their
		// names.
		assertEquals("s4s02", saved.get("vsmr4s"));
		assertEquals("0931-7700002", saved.get("vsmr4sContact"));
		assertEquals("p02", saved.get("vsmrProject"));
		assertTrue(add.isFinishing());
	}

	/** 年检: the saved inspection filled in, the accident answer changed in its picker, saved. */
	@Test
	public void annualInspection() {
		Activity inspection = openRecord("年检");
		assertTrue(inspection instanceof SetCarYearReviewActivity);
		assertEquals("v01", CarTaps.sent("/icce/icity_vehicle_service_year_review").get("ve_id"));
		assertTrue(CarTaps.shown(inspection).containsAll(Arrays.asList("设置年检提醒", "2019-09-23", "没有发生过", "5")));
		assertTrue(CarTaps.tap(inspection, "是否发生过伤亡事故"));
		// Only the accident answer changes, through its picker; every other field is saved as
		// loaded.
		CarTaps.pick(new int[] { R.id.accidient_pickview }, new String[] { "发生过" });
		assertTrue(CarTaps.tap(inspection, "保存"));
		Map<?, ?> saved = CarTaps.sent("/icce/icity_vehicle_service_year_review_save");
		assertEquals("v01", saved.get("ve_id"));
		assertEquals("y01", saved.get("vsirId"));
		assertEquals("2019-09-23", saved.get("vsirTime"));
		assertEquals("发生过", saved.get("vsirAccident"));
		assertEquals("5", saved.get("vsirRemindTime"));
		assertTrue(inspection.isFinishing());
	}

	/**
	 * 车险: the compulsory insurance filled in; a commercial insurance company from the picker asks
	 * for its dates before it is saved.
	 */
	@Test
	public void insuranceWithItsCompany() {
		Activity insurance = openRecord("车险");
		assertTrue(insurance instanceof SetCarInsuranceActivity);
		assertEquals("v01", CarTaps.sent("/icce/icity_vehicle_service_insurance").get("ve_id"));
		assertTrue(CarTaps.shown(insurance).containsAll(Arrays.asList("设置车险提醒", "2023-06-10", "7", "JQ2023001")));

		assertTrue(CarTaps.tap(insurance, "保险公司"));
		Activity companies = AppRun.follow(insurance);
		assertTrue(companies instanceof CarInsuranceCompanySelectActivtity);
		assertTrue(CarTaps.shown(companies).containsAll(Arrays.asList("中国人保", "平安保险")));
		assertTrue(CarTaps.tap(companies, "平安保险"));
		CarTaps.returnResult(insurance, companies);
		assertTrue(CarTaps.shown(insurance).contains("平安保险"));
		assertTrue(CarTaps.tap(insurance, "保存"));
		// A commercial insurer picked without a handling date blocks the save: a toast is shown,
		// and no save request is recorded.
		assertEquals("商业险保险办理时间不能为空", CarTaps.lastToast());
		assertEquals(null, CarTaps.sent("/icce/icity_vehicle_service_insurance_save"));

		CarTaps.tapId(insurance, R.id.car_insurance_business_date);
		CarTaps.pick(new int[] { R.id.pick_date_year, R.id.pick_date_month, R.id.pick_date_day },
				new String[] { LAST_YEAR, "03", "15" });
		CarTaps.tapId(insurance, R.id.car_insurance_business_remind_time);
		CarTaps.pick(new int[] { R.id.accidient_pickview }, new String[] { "10" });
		CarTaps.type(insurance, R.id.car_insurance_business_money_et, "3500");
		assertTrue(CarTaps.tap(insurance, "保存"));
		Map<?, ?> saved = CarTaps.sent("/icce/icity_vehicle_service_insurance_save");
		assertEquals("v01", saved.get("ve_id"));
		// The compulsory insurance part is saved as loaded, next to the newly entered commercial
		// part.
		assertEquals("s01", saved.get("vssrId"));
		assertEquals("2023-06-10", saved.get("jqxHandleTime"));
		assertEquals("JQ2023001", saved.get("jqxNumber"));
		assertEquals(LAST_YEAR + "-03-15", saved.get("sycxHandleTime"));
		assertEquals("10", saved.get("sycxRemindTime"));
		assertEquals("3500", saved.get("sycxPremium"));
		assertTrue(insurance.isFinishing());
	}

	/** 车贷 paid yearly: a repayment day at a month's end (the 30th) can be picked and is saved. */
	@Test
	public void yearlyLoanDueOnTheThirtieth() {
		Activity loan = openRecord("车贷");
		// The second loan option switches the repayment-day picker to month and day wheels; the
		// scheduler gets 300 ms before the next tap.
		loan.findViewById(R.id.carloan_radioButton2).performClick();
		AppRun.run(300);
		assertTrue(CarTaps.tap(loan, "还款日"));
		CarTaps.pick(new int[] { R.id.pick_date_month, R.id.pick_date_day }, new String[] { "12", "30" });
		// With both month and day picked, the screen shows 12-30.
		assertTrue(CarTaps.shown(loan).contains("12-30"));
		assertTrue(CarTaps.tap(loan, "提前几天提醒"));
		CarTaps.pick(new int[] { R.id.accidient_pickview }, new String[] { "5" });
		CarTaps.type(loan, R.id.carloanremind_money_month_et, "20000");
		assertTrue(CarTaps.tap(loan, "保存"));
		Map<?, ?> saved = CarTaps.sent("/icce/icity_vehicle_service_loan_save");
		// This option saves selrType 00B, where the loaded option in loanReminder saved 00A, and
		// selrTime ends with the picked month and day.
		assertEquals("00B", saved.get("selrType"));
		assertTrue(((String) saved.get("selrTime")).endsWith("-12-30"));
	}

	/** 年检: a date that does not exist (31 September) is refused; the saved date stays. */
	@Test
	public void inspectionDateThatDoesNotExist() {
		Activity inspection = openRecord("年检");
		assertTrue(CarTaps.tap(inspection, "注册登记日期"));
		// Only the day wheel moves, to 31, so it is combined with the record's month, which has no
		// 31st; the pick is refused with a toast.
		CarTaps.pick(new int[] { R.id.pick_date_day }, new String[] { "31" });
		assertEquals("所选日期不存在，请重新选择", CarTaps.lastToast());
		assertTrue(CarTaps.tap(inspection, "保存"));
		// The save still carries the loaded date, so the refused pick changed nothing.
		assertEquals("2019-09-23", CarTaps.sent("/icce/icity_vehicle_service_year_review_save").get("vsirTime"));
	}

	/** 保养: a record whose items are all taken off is saved with none, not with the items it had. */
	@Test
	public void maintenanceRecordWithItsItemsTakenOff() {
		Activity records = openRecord("保养");
		// Tapping a record row opens the same add screen, filled in for editing, and its save
		// carries the record id m02.
		assertTrue(CarTaps.tap(records, "2024-03-02"));
		Activity edit = AppRun.follow(records);
		assertTrue(edit instanceof AddCarMaintainRecordActivity);
		assertTrue(CarTaps.shown(edit).containsAll(Arrays.asList("机油", "机滤")));
		assertTrue(CarTaps.tap(edit, "保养项目"));
		Activity items = AppRun.follow(edit);
		assertTrue(items instanceof MaintainProgramActivity);
		assertTrue(CarTaps.tap(items, "机油"));
		// Tapping a checked item unchecks it; here both loaded items are taken off, leaving none
		// selected.
		assertTrue(CarTaps.tap(items, "机滤"));
		assertTrue(CarTaps.tap(items, "返回"));
		CarTaps.returnResult(edit, items);
		assertTrue(CarTaps.tap(edit, "保存"));
		Map<?, ?> saved = CarTaps.sent("/icce/icity_vehicle_service_maintain_save");
		assertEquals("m02", saved.get("vsmrId"));
		// With no items left, the project is saved as an empty string rather than the ids it had
		// before.
		assertEquals("", saved.get("vsmrProject"));
	}
}
