/*
 * Exercises the wallet manager's account flows under Robolectric: changing the bound phone,
 * binding a new card, changing or resetting the pay password, and closing the wallet. Each flow
 * starts from manager(), which signs a user in and opens WalletManagerActivity through the home's
 * 管理. The tests then read the requests with Wallet.sent. Users u1001 and u1005 lead to different
 * screens and outcomes, so the user chosen decides the branch tested. Secure-pad passwords are
 * only checked as 256 uppercase hex characters.
 */
package com.bribetor.icity.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import cn.cmbc.passguard.PassGuardEdit;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.wallet.ChangeBankCardNormalActivity;
import com.bribetor.icity.ui.wallet.ChangeMobileNormalAcitivity;
import com.bribetor.icity.ui.wallet.ChangePswFirstActivity;
import com.bribetor.icity.ui.wallet.ChangePswRemberActivity;
import com.bribetor.icity.ui.wallet.ChangePswUnRember1Activity;
import com.bribetor.icity.ui.wallet.ChangePswUnRemberActivity;
import com.bribetor.icity.ui.wallet.OpenWalletSuccessActivity;
import com.bribetor.icity.ui.wallet.WalletIndexActivity;
import com.bribetor.icity.ui.wallet.WalletLogoutActivity;
import com.bribetor.icity.ui.wallet.WalletManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WalletManageTest {

	/** The bound phone changes after the old phone's code, the new phone's code and the pay password. */
	@Test
	public void theBoundPhoneIsChanged() {
		// Each flow here begins on the manager of user u1001.
		Activity manager = manager("u1001");
		Wallet.tapText(manager, "修改手机号码");
		Activity phone = AppRun.follow(manager);
		assertTrue(phone instanceof ChangeMobileNormalAcitivity);
		Wallet.tapId(phone, R.id.get_ver_code_tv);
		// Wallet.sent returns only the last verCode request, so each templateId check sees the
		// code just asked for; P07 later replaces P05.
		assertEquals("P05", Wallet.sent("/icce5/icity_wallet_verCode").get("templateId"));
		Wallet.enter(phone, R.id.ver_code_et, "111111");
		Wallet.tapId(phone, R.id.next_tv);
		// All three steps stay on one activity; the step title changes in place of a new screen to
		// follow.
		assertTrue(AppRun.texts(phone).contains("设置新手机号码（2/3）"));
		Wallet.enter(phone, R.id.phone_et, "13900000002");
		Wallet.tapId(phone, R.id.second_get_ver_code_tv);
		Map<String, String> code = Wallet.sent("/icce5/icity_wallet_verCode");
		assertEquals("P07", code.get("templateId"));
		assertEquals("13900000002", code.get("mobilePhone"));
		Wallet.enter(phone, R.id.second_ver_code_et, "222222");
		Wallet.tapId(phone, R.id.next_tv);
		assertTrue(AppRun.texts(phone).contains("输入支付密码（3/3）"));
		// Wallet.type taps the field and fails unless the secure pad opens, then presses each
		// digit by its position on the pad.
		Wallet.type((PassGuardEdit) phone.findViewById(R.id.pay_psw_et), "112233");
		Wallet.tapId(phone, R.id.next_tv);

		Map<String, String> sent = Wallet.sent("/icce5/icity_wallet_resetPhone");
		assertEquals("00A", sent.get("type"));
		assertEquals("111111", sent.get("messageCode"));
		assertEquals("222222", sent.get("newMessageCode"));
		assertEquals("13900000002", sent.get("newMobilePhone"));
		// The password leaves as encrypted hex, not as the six typed digits.
		assertTrue(sent.get("pwdResult").matches("[0-9A-F]{256}"));
		Activity done = AppRun.follow(phone);
		assertTrue(done instanceof OpenWalletSuccessActivity);
		assertTrue(AppRun.texts(done).contains("手机号码修改成功"));
	}

	/** With a zero-balance account (00A) a new bank card is bound after the card check and the pay password. */
	@Test
	public void aNewBankCardIsBound() {
		Activity manager = manager("u1001");
		Wallet.tapText(manager, "更换银行卡");
		Activity card = AppRun.follow(manager);
		assertTrue(card instanceof ChangeBankCardNormalActivity);
		Wallet.enter(card, R.id.bank_card_et, "6228480000000000000");
		Wallet.tapId(card, R.id.get_ver_code_tv);
		assertEquals("P11", Wallet.sent("/icce5/icity_wallet_verCode").get("templateId"));
		Wallet.enter(card, R.id.ver_code_et, "333333");
		Wallet.tapId(card, R.id.next_tv);
		// The card is checked with checkTacNo before the password step appears.
		assertEquals("6228480000000000000", Wallet.sent("/icce5/icity_wallet_checkTacNo").get("tAcNo"));
		assertTrue(AppRun.texts(card).contains("输入支付密码（2/2）"));
		Wallet.type((PassGuardEdit) card.findViewById(R.id.pay_psw_et), "112233");
		Wallet.tapId(card, R.id.next_tv);

		Map<String, String> sent = Wallet.sent("/icce5/icity_wallet_updateZeroTacNo");
		assertEquals("6228480000000000000", sent.get("tAcNo"));
		// The bank name is not typed by the test, yet updateZeroTacNo carries it beside the card
		// number.
		assertEquals("中国工商银行", sent.get("tacBankName"));
		assertEquals("333333", sent.get("messageCode"));
		Activity done = AppRun.follow(card);
		assertTrue(AppRun.texts(done).contains("换卡成功"));
	}

	/** The pay password is changed with the SMS code, the old password and the new one twice. */
	@Test
	public void thePayPasswordIsChanged() {
		Activity manager = manager("u1001");
		Wallet.tapText(manager, "修改支付密码");
		Activity first = AppRun.follow(manager);
		assertTrue(first instanceof ChangePswFirstActivity);
		// The account shown is the one Wallet.signIn stored for the user.
		assertTrue(AppRun.texts(first).contains("您是否记得账号13900000001"));
		// Choosing 记得 leads to ChangePswRemberActivity; the forgotten-password route is covered by
		// the u1005 test.
		Wallet.tapText(first, "记得");
		Activity change = AppRun.follow(first);
		assertTrue(change instanceof ChangePswRemberActivity);
		Wallet.tapId(change, R.id.get_ver_code_tv);
		assertEquals("P01", Wallet.sent("/icce5/icity_wallet_verCode").get("templateId"));
		Wallet.enter(change, R.id.ver_code_et, "444444");
		Wallet.tapId(change, R.id.next_tv);
		// One next_tv steps through the SMS code, the old password and the new password typed
		// twice, all on the same activity.
		Wallet.type((PassGuardEdit) change.findViewById(R.id.pay_psw_et), "112233");
		Wallet.tapId(change, R.id.next_tv);
		Wallet.type((PassGuardEdit) change.findViewById(R.id.new_pay_psw_et), "445566");
		Wallet.type((PassGuardEdit) change.findViewById(R.id.repeat_pay_psw_et), "445566");
		Wallet.tapId(change, R.id.next_tv);

		Map<String, String> sent = Wallet.sent("/icce5/icity_wallet_updatePwd");
		assertEquals("444444", sent.get("messageCode"));
		assertTrue(sent.get("oldPwdResult").matches("[0-9A-F]{256}"));
		assertTrue(sent.get("newPwdResult").matches("[0-9A-F]{256}"));
		// This holds only if the old and new fields were encrypted separately, not one result sent
		// twice.
		assertTrue(!sent.get("oldPwdResult").equals(sent.get("newPwdResult")));
		Activity done = AppRun.follow(change);
		assertTrue(AppRun.texts(done).contains("密码修改成功"));
	}

	/** After an approved reset (00A) the new pay password is set with the audit code and the SMS code. */
	@Test
	public void anApprovedResetSetsTheNewPassword() {
		Activity manager = manager("u1005");
		// For u1005 the manager shows the approved-reset notice. 修改支付密码 then opens
		// ChangePswUnRember1Activity, not ChangePswFirstActivity.
		assertTrue(AppRun.texts(manager).contains("重置申请已审核通过"));
		Wallet.tapText(manager, "修改支付密码");
		Activity reset = AppRun.follow(manager);
		assertTrue(reset instanceof ChangePswUnRember1Activity);
		Wallet.enter(reset, R.id.audit_code_et, "A7788");
		// The audit code is taken first; only after next_tv is the SMS code asked for.
		Wallet.tapId(reset, R.id.next_tv);
		Wallet.tapId(reset, R.id.get_ver_code_tv);
		assertEquals("P04", Wallet.sent("/icce5/icity_wallet_verCode").get("templateId"));
		Wallet.enter(reset, R.id.ver_code_et, "666666");
		Wallet.tapId(reset, R.id.next_tv);
		Wallet.type((PassGuardEdit) reset.findViewById(R.id.new_pay_psw_et), "778899");
		Wallet.type((PassGuardEdit) reset.findViewById(R.id.repeat_pay_psw_et), "778899");
		Wallet.tapId(reset, R.id.next_tv);

		Map<String, String> sent = Wallet.sent("/icce5/icity_wallet_resetPwd2");
		// The typed audit code travels as requestMessageCode, separate from the SMS messageCode.
		assertEquals("A7788", sent.get("requestMessageCode"));
		assertEquals("666666", sent.get("messageCode"));
		assertTrue(sent.get("pwdResult").matches("[0-9A-F]{256}"));
		assertTrue(AppRun.texts(AppRun.follow(reset)).contains("密码修改成功"));
	}

	/** The reset's photo chooser, still open when the screen turns, does not crash the screen. */
	@Test
	public void theResetScreenTurnsWithThePhotoChooserOpen() {
		Wallet.signIn("u1001");
		// setup() takes the activity to resumed and visible, which recreate() needs in order to
		// tear it down and rebuild it like a rotation.
		ActivityController<ChangePswUnRemberActivity> reset = Robolectric.buildActivity(ChangePswUnRemberActivity.class).setup();
		// This opens the photo chooser, which is still showing when the screen is recreated.
		Wallet.tapId(reset.get(), R.id.card_front_rl);
		reset.recreate();
		AppRun.run(300);
		// The rebuilt screen showing its first step title means recreation got through with the
		// chooser open.
		assertTrue(AppRun.texts(reset.get()).contains("实名认证（1/2）"));
	}

	/** An empty wallet is closed with the SMS code and the pay password; the manager closes with it. */
	@Test
	public void anEmptyWalletIsClosed() {
		Activity manager = manager("u1005");
		Wallet.tapText(manager, "注销钱包");
		// Closing asks for confirmation in a dialog first; only its confirm leads to
		// WalletLogoutActivity for u1005.
		Dialog ask = ShadowDialog.getLatestDialog();
		Wallet.tap(ask.findViewById(R.id.tv_dialog_confirm));
		Activity close = AppRun.follow(manager);
		assertTrue(close instanceof WalletLogoutActivity);
		// the submitted page shows only once the server accepts the close
		assertFalse(close.findViewById(R.id.three_page).isShown());
		Wallet.tapId(close, R.id.send_btn);
		// The close flow asks for its own SMS template, C04.
		assertEquals("C04", Wallet.sent("/icce5/icity_wallet_verCode").get("templateId"));
		assertTrue(AppRun.texts(close).contains("验证码已发送至您绑定的手机号码中"));
		Wallet.enter(close, R.id.send_code_content, "555555");
		Wallet.type((PassGuardEdit) close.findViewById(R.id.pay_psw_et), "112233");
		Wallet.tapId(close, R.id.tv_confirm);

		Map<String, String> sent = Wallet.sent("/icce5/icity_wallet_preClose");
		assertEquals("u1005", sent.get("userId"));
		assertEquals("555555", sent.get("messageCode"));
		assertEquals("MT0001", sent.get("messageTaskId"));
		assertTrue(close.findViewById(R.id.three_page).isShown());
		// The back-to-main button finishes the close screen. deliver then passes its result to the
		// manager, which finishes in turn.
		Wallet.tapId(close, R.id.tv_btn_back_main);
		Wallet.deliver(manager, close);
		assertTrue(manager.isFinishing());
	}

	/** A wallet that still holds money is not closed: the notice shows instead. */
	@Test
	public void aWalletWithMoneyIsNotClosed() {
		Activity manager = manager("u1001");
		Wallet.tapText(manager, "注销钱包");
		Dialog ask = ShadowDialog.getLatestDialog();
		Wallet.tap(ask.findViewById(R.id.tv_dialog_confirm));
		// u1001's close is stopped with no screen started; a second dialog appears in its place.
		assertNull(AppRun.follow(manager));
		Dialog notice = ShadowDialog.getLatestDialog();
		assertNotSame(ask, notice);
		assertTrue(notice.isShowing());
		// Having no tv_dialog_cancle view marks this dialog as a plain notice rather than another
		// confirmation.
		assertNull(notice.findViewById(R.id.tv_dialog_cancle));
	}

	/**
	 * Signs in the given user, opens the wallet home and taps 管理. It asserts that the manager
	 * screen came up, so every caller starts from WalletManagerActivity.
	 */
	private static Activity manager(String user) {
		Wallet.signIn(user);
		Activity home = AppRun.launch(WalletIndexActivity.class, new Intent());
		Wallet.tapText(home, "管理");
		Activity manager = AppRun.follow(home);
		assertTrue(manager instanceof WalletManagerActivity);
		return manager;
	}
}
