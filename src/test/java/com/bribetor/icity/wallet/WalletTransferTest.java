/*
 * Drives the wallet's transfer-in and transfer-out screens under Robolectric, from the wallet home
 * through the amount and password fields to the success screen, the picker screens or a toast.
 * Each test signs in a test user, mostly through openFromHome, types the amount and the
 * PassGuardEdit password, taps next, and then checks the parameters recorded for a server path
 * with Wallet.sent or Wallet.sentAll. A test that counts requests or toasts first clears the
 * server's record or ShadowToast, so that only what the tap caused is counted.
 */
package com.bribetor.icity.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import cn.cmbc.passguard.PassGuardEdit;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.wallet.NewWalletOutActivity;
import com.bribetor.icity.ui.wallet.WalletInActivity;
import com.bribetor.icity.ui.wallet.WalletInSuccessActivity;
import com.bribetor.icity.ui.wallet.WalletIndexActivity;
import com.bribetor.icity.ui.wallet.WalletOutActivity;
import com.bribetor.icity.ui.wallet.WalletOutSuccessActivity;
import com.bribetor.icity.ui.wallet.WalletSideBarSelectSecondCityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WalletTransferTest {

	/** Money goes in from the bound card with the pay password. */
	@Test
	public void moneyGoesInFromTheBoundCard() {
		// R.id.wallet_in_ll is the home row that leads to the transfer-in screen.
		Activity in = openFromHome(R.id.wallet_in_ll);
		assertTrue(in instanceof WalletInActivity);
		// The card is expected on screen with the holder's name and the card number masked.
		assertTrue(AppRun.texts(in).containsAll(java.util.Arrays.asList("中国工商银行", "持卡人：*三", "卡号：6222 **** **** 3445")));
		Wallet.enter(in, R.id.in_money_et, "100");
		Wallet.type((PassGuardEdit) in.findViewById(R.id.pay_psw_et), "123456");
		Wallet.tapId(in, R.id.next_tv);

		Map<String, String> sent = Wallet.sent("/icce5/icity_wallet_moneyIn");
		// The amount is typed as "100" but is expected as "100.00", so the screen formats it to
		// two decimals before sending.
		assertEquals("100.00", sent.get("amount"));
		assertEquals("RJ0001", sent.get("randJnlNo"));
		// The password is checked only for its form, 256 upper-case hex characters, and not for
		// its value.
		assertTrue(sent.get("pwdResult").matches("[0-9A-F]{256}"));
		Activity done = AppRun.follow(in);
		assertTrue(done instanceof WalletInSuccessActivity);
		// Besides the amount, the success screen is expected to show the two dates given for the
		// transfer.
		assertTrue(AppRun.texts(done).containsAll(java.util.Arrays.asList("转入成功", "成功转入 100 元", "2024-05-02", "2024-05-03")));
	}

	/** A lone decimal point is asked for again, not sent. */
	@Test
	public void aLoneDecimalPointIsAskedForAgain() {
		Activity in = openFromHome(R.id.wallet_in_ll);
		Wallet.enter(in, R.id.in_money_et, ".");
		Wallet.type((PassGuardEdit) in.findViewById(R.id.pay_psw_et), "123456");
		// Clearing the record here means that the empty list asserted below reflects only the tap,
		// not requests made while the screen opened.
		AppRun.server().clearRequests();
		Wallet.tapId(in, R.id.next_tv);
		// The toast asks for the transfer-in amount, so a lone "." is treated like an empty
		// amount.
		assertEquals("请输入转入金额", ShadowToast.getTextOfLatestToast());
		assertTrue(Wallet.sentAll("/icce5/icity_wallet_moneyIn").isEmpty());
	}

	/** Without the customer's address and work on file, they are asked for and saved before the transfer in. */
	@Test
	public void missingCustomerDetailsAreAskedForFirst() {
		// User u1003 is the one without address and work details, so tapping 转入 opens the details
		// form instead of the transfer-in screen.
		Wallet.signIn("u1003");
		Activity home = AppRun.launch(WalletIndexActivity.class, new Intent());
		Wallet.tapText(home, "转入");
		Activity details = AppRun.follow(home);
		Wallet.tapText(details, "请选择您的职业类型");
		// Each picker popup is confirmed as offered, and the codes asserted below are what the
		// three confirmations yield.
		Wallet.popupOk();
		Wallet.tapText(details, "请选择您的职业信息");
		Wallet.popupOk();
		Wallet.tapText(details, "请选择所在地区");
		Wallet.popupOk();
		Wallet.enter(details, R.id.tv_detail_address, "庆阳路1号");
		Wallet.enter(details, R.id.tv_work_unit, "兰州某公司");
		Wallet.tapText(details, "下一步");

		Map<String, String> saved = Wallet.sent("/icce5/icity_wallet_maintenCustInfo");
		assertEquals("620102", saved.get("districtCode"));
		assertEquals("101", saved.get("occupation"));
		assertEquals("庆阳路1号", saved.get("street"));
		// The transfer-in screen is expected to open only after the details were saved.
		Activity in = AppRun.follow(details);
		assertTrue(in instanceof WalletInActivity);
		assertTrue(AppRun.texts(in).contains("中国工商银行"));
	}

	/** A transfer in still in progress (res_code 2) is looked up by its journal number. */
	@Test
	public void aPendingTransferInIsLookedUp() {
		Activity in = openFromHome(R.id.wallet_in_ll);
		// Across these tests the amount selects the outcome: 100 succeeds at once, 200 is pending
		// and 300 is refused.
		Wallet.enter(in, R.id.in_money_et, "200");
		Wallet.type((PassGuardEdit) in.findViewById(R.id.pay_psw_et), "123456");
		Wallet.tapId(in, R.id.next_tv);
		// The status lookup is expected to carry channel journal number CJ0001.
		assertEquals("CJ0001", Wallet.sent("/icce5/icity_wallet_transStatus").get("channelJnlNo"));
		assertTrue(AppRun.follow(in) instanceof WalletInSuccessActivity);
	}

	/** A refused transfer in tells the server's message once and fetches one new random. */
	@Test
	public void aRefusedTransferInToldOnceWithOneNewRandom() {
		Activity in = openFromHome(R.id.wallet_in_ll);
		Wallet.enter(in, R.id.in_money_et, "300");
		Wallet.type((PassGuardEdit) in.findViewById(R.id.pay_psw_et), "123456");
		AppRun.server().clearRequests();
		// Resetting the toasts makes shownToastCount count only the toasts shown after the tap,
		// which must be exactly one.
		ShadowToast.reset();
		Wallet.tapId(in, R.id.next_tv);
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("银行卡余额不足", ShadowToast.getTextOfLatestToast());
		// One request for a new random after the refusal, so that the password can be entered
		// again.
		assertEquals(1, Wallet.sentAll("/icce5/icity_youtu_sign").size());
		// A null result means that no new screen follows and the user stays on the transfer-in
		// screen.
		assertNull(AppRun.follow(in));
	}

	/**
	 * 10000 or more with no bank branch on file goes through the province, city, bank and
	 * branch pickers before the transfer out is sent.
	 */
	@Test
	public void aLargeTransferOutAsksForTheBranch() {
		Activity out = openFromHome(R.id.wallet_out_ll);
		assertTrue(out instanceof WalletOutActivity);
		assertTrue(AppRun.texts(out).contains("转出资金预计24小时内到账"));
		// 12000 is above the 10000 limit, and this user has no branch on file, so the tap leads to
		// the branch form instead of a direct transfer.
		Wallet.enter(out, R.id.in_money_et, "12000");
		Wallet.type((PassGuardEdit) out.findViewById(R.id.pay_psw_et), "123456");
		Wallet.tapId(out, R.id.next_tv);

		Activity branches = AppRun.follow(out);
		assertTrue(branches instanceof NewWalletOutActivity);
		Wallet.tapText(branches, "请选择省市区");
		Activity province = AppRun.follow(branches);
		Wallet.tapText(province, "甘肃省");
		Activity city = AppRun.follow(province);
		assertEquals("620000", Wallet.sent("/icce5/icity_wallet_citys").get("provinceCode"));
		Wallet.tapText(city, "兰州市");
		// Results are handed back from the innermost picker outwards: the city goes to the
		// province picker first, and only then does the province picker answer the branch form.
		Wallet.deliver(province, city);
		Wallet.deliver(branches, province);
		Wallet.tapText(branches, "请选择开户银行");
		Activity bank = AppRun.follow(branches);
		Wallet.tapText(bank, "中国工商银行");
		Wallet.deliver(branches, bank);
		Wallet.tapText(branches, "请选择开户支行");
		Activity branch = AppRun.follow(branches);
		Map<String, String> depts = Wallet.sent("/icce5/icity_wallet_depts");
		// The branch list is asked for with the city chosen earlier (620100) and the bank's code
		// (102), so both must be picked before the branch.
		assertEquals("620100", depts.get("cityCode"));
		assertEquals("102", depts.get("bankCode"));
		Wallet.tapText(branch, "工商银行兰州城关支行");
		Wallet.deliver(branches, branch);
		assertTrue(AppRun.texts(branches).containsAll(java.util.Arrays.asList("甘肃省兰州市", "中国工商银行", "工商银行兰州城关支行")));
		Wallet.tapText(branches, "确认");
		// Confirming hands the chosen branch back to the transfer-out screen, which then sends
		// moneyOutNew.
		Wallet.deliver(out, branches);

		Map<String, String> sent = Wallet.sent("/icce5/icity_wallet_moneyOutNew");
		// Unlike the transfer-in amount, this one is sent as typed, without decimals.
		assertEquals("12000", sent.get("amount"));
		assertEquals("620100", sent.get("cityCode"));
		// The clearing bank id comes from the branch picked in the branch picker.
		assertEquals("102821000011", sent.get("payeeClearBankId"));
		assertTrue(sent.get("pwdResult").matches("[0-9A-F]{256}"));
		Activity done = AppRun.follow(out);
		assertTrue(done instanceof WalletOutSuccessActivity);
	}

	/** A province found by the search is the one passed on to the city picker. */
	@Test
	public void aSearchedProvinceIsTheOnePassedOn() {
		Activity out = openFromHome(R.id.wallet_out_ll);
		Wallet.enter(out, R.id.in_money_et, "12000");
		Wallet.type((PassGuardEdit) out.findViewById(R.id.pay_psw_et), "123456");
		Wallet.tapId(out, R.id.next_tv);
		Activity branches = AppRun.follow(out);
		Wallet.tapText(branches, "请选择省市区");
		Activity province = AppRun.follow(branches);
		Wallet.enter(province, R.id.search_edit, "甘肃");
		// Runs the main looper for 300 ms, so the typed search has taken effect before the tap.
		AppRun.run(300);
		Wallet.tapText(province, "甘肃省");
		// The tap lands on the filtered list, and the province sent on must be that row's province
		// (620000).
		assertTrue(AppRun.follow(province) instanceof WalletSideBarSelectSecondCityActivity);
		assertEquals("620000", Wallet.sent("/icce5/icity_wallet_citys").get("provinceCode"));
	}

	/** The screen closed (as on a rotation) before the password's random arrives. */
	@Test
	public void theTransferInClosedBeforeItsRandomArrives() {
		Wallet.signIn("u1001");
		AppRun.server().clearRequests();
		Intent intent = new Intent().putExtra("bankName", "中国工商银行").putExtra("bankOwner", "张三");
		// The screen is created and destroyed at once, before anything runs on the looper.
		Robolectric.buildActivity(WalletInActivity.class, intent).create().destroy();
		AppRun.run(300);
		// The request made at creation is still recorded, and running on after destroy must not
		// fail.
		assertNotNull(Wallet.sent("/icce5/icity_youtu_sign"));
	}

	/** A transfer out still in progress (res_code 2) is looked up, then shown as submitted. */
	@Test
	public void aPendingTransferOutIsLookedUp() {
		Activity out = openFromHome(R.id.wallet_out_ll);
		Wallet.enter(out, R.id.in_money_et, "200");
		Wallet.type((PassGuardEdit) out.findViewById(R.id.pay_psw_et), "123456");
		Wallet.tapId(out, R.id.next_tv);
		// The transfer out is expected to be looked up with channel journal number CJ0002, then to
		// reach the success screen.
		assertEquals("CJ0002", Wallet.sent("/icce5/icity_wallet_transStatus").get("channelJnlNo"));
		assertTrue(AppRun.follow(out) instanceof WalletOutSuccessActivity);
	}

	/**
	 * Signs in as u1001, opens the wallet home, taps the given row and returns the activity that
	 * the tap started.
	 */
	private static Activity openFromHome(int row) {
		Wallet.signIn("u1001");
		Activity home = AppRun.launch(WalletIndexActivity.class, new Intent());
		Wallet.tapId(home, row);
		return AppRun.follow(home);
	}
}
