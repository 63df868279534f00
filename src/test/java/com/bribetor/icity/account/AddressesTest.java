package com.bribetor.icity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.sys.AddressManageActivity;
import com.bribetor.icity.ui.sys.EditAddressActivity;
import com.bribetor.icity.ui.sys.SelectUserCityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Delivery addresses from the profile: the list, adding one with its district, removing one. */
@RunWith(RobolectricTestRunner.class)
public class AddressesTest {

	/**
	 * Each Steps.next takes the screen the previous tap opened; the run calls give the profile and
	 * the list time to load before the next tap or assertion.
	 */
	private static Activity addresses(Activity main) {
		Steps.tap(main, "设置");
		Activity settings = Steps.next(main);
		Steps.tap(settings, "个人中心");
		Activity profile = Steps.next(settings);
		AppRun.run(1000);
		Steps.tap(profile, "收货地址");
		Activity addresses = Steps.next(profile);
		assertTrue(addresses instanceof AddressManageActivity);
		AppRun.run(1000);
		return addresses;
	}

	@Test
	public void addsAnAddressWithItsDistrict() {
		Activity main = Steps.mineTab(true);
		Activity addresses = addresses(main);
		assertEquals("u1001", AppRun.sent("/icce/ic_list_address_manager").get("USER_ID"));
		Steps.shows(addresses, "王五", "兰州市 城关区 东方红广场1号", "默认");

		Steps.tap(addresses, "新增收货地址");
		Activity edit = Steps.next(addresses);
		assertTrue(edit instanceof EditAddressActivity);
		Steps.type(edit, R.id.nameEd, "赵六");
		Steps.type(edit, R.id.mobileEd, "13900000003");
		Steps.type(edit, R.id.addressEd, "天水路88号");
		Steps.type(edit, R.id.postcodeEd, "730000");
		Steps.tap(edit, R.id.cityTv);
		Activity district = Steps.next(edit);
		assertTrue(district instanceof SelectUserCityActivity);
		// Picking the city and then the district finishes the picker; Steps.result passes its
		// result to the edit screen, which then shows both joined by a space.
		Steps.tap(district, "白银市");
		Steps.tap(district, "平川区");
		assertTrue(district.isFinishing());
		Steps.result(edit, district);
		Steps.shows(edit, "白银市 平川区");
		// The check box is tapped once before saving, and the save request that follows carries
		// IS_DEFAULT 0.
		Steps.tap(edit, R.id.checkBox);
		Steps.tap(edit, "保存");
		AppRun.run(1500);
		Map<String, String> saved = AppRun.sent("/icce/ic_save_address_manager");
		assertEquals("赵六", saved.get("USERNAME"));
		assertEquals("白银市 平川区", saved.get("CITY"));
		assertEquals("天水路88号", saved.get("ADDRESS"));
		assertEquals("0", saved.get("IS_DEFAULT"));
		// a first address earns its task reward before the screen closes
		assertEquals("620033", AppRun.sent("/icce/ic_task_complate").get("op_code"));
		assertTrue(edit.isFinishing());
	}

	@Test
	public void removesAnAddress() {
		Activity main = Steps.mineTab(true);
		Activity addresses = addresses(main);
		Steps.tap(addresses, "管理");
		// In manage mode the select button opens a confirm dialog and the bar's label turns to 完成;
		// confirming deletes key a1, the only address, and its name leaves the list.
		Steps.tap(addresses, R.id.selectButton);
		Dialog confirm = ShadowDialog.getLatestDialog();
		Steps.shows(addresses, "完成");
		assertTrue(confirm.isShowing());
		confirm.findViewById(R.id.confirmBt).performClick();
		AppRun.run(1000);
		assertEquals("a1", AppRun.sent("/icce/ic_delete_address_manager").get("KEYS"));
		assertFalse(AppRun.texts(addresses).contains("王五"));
	}
}
