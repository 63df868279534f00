/*
 * Checks how a locked wallet is unlocked under Robolectric: from the locked notice on the wallet
 * home, through the request for the SMS code and the two password fields, to the success or
 * failure screen. The tests type into the PassGuardEdit fields, whose comparison and length come
 * from the keyboard engine, and check the toasts and the parameters recorded for the server paths.
 */
package com.bribetor.icity.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import cn.cmbc.passguard.PassGuardEdit;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.wallet.OpenWalletFailActivity;
import com.bribetor.icity.ui.wallet.OpenWalletSuccessActivity;
import com.bribetor.icity.ui.wallet.WalletIndexActivity;
import com.bribetor.icity.ui.wallet.WalletUnLockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WalletUnlockTest {

	/** A locked wallet is unlocked with the SMS code and the pay password typed twice. */
	@Test
	public void aLockedWalletIsUnlocked() {
		Wallet.signIn("u1004");
		Activity home = AppRun.launch(WalletIndexActivity.class, new Intent());
		// User u1004 is the locked one, so the home screen shows the unlock prompt instead of the
		// wallet.
		assertTrue(AppRun.texts(home).contains("您的钱包账户已锁定，请解锁"));
		Wallet.tapText(home, "解锁账户");
		Activity unlock = AppRun.follow(home);
		assertTrue(unlock instanceof WalletUnLockActivity);

		// the code is asked for before it is sent for
		Wallet.type((PassGuardEdit) unlock.findViewById(R.id.pay_psw_et), "112233");
		Wallet.type((PassGuardEdit) unlock.findViewById(R.id.repeat_pay_psw_et), "112233");
		Wallet.tapId(unlock, R.id.next_tv);
		// Tapping next before asking for a code only shows a toast that asks for the SMS code.
		assertEquals("请获取短信验证码", ShadowToast.getTextOfLatestToast());

		Wallet.tapId(unlock, R.id.get_ver_code_tv);
		// The code is requested with template C05.
		assertEquals("C05", Wallet.sent("/icce5/icity_wallet_verCode").get("templateId"));
		Wallet.enter(unlock, R.id.ver_code_et, "654321");
		Wallet.tapId(unlock, R.id.next_tv);

		Map<String, String> sent = Wallet.sent("/icce5/icity_wallet_unlock");
		assertEquals("u1004", sent.get("userId"));
		// The unlock carries the SMS task id together with the typed code, the random's journal
		// number and the encrypted password.
		assertEquals("MT0001", sent.get("messageTaskId"));
		assertEquals("654321", sent.get("messageCode"));
		assertEquals("RJ0001", sent.get("randJnlNo"));
		assertTrue(sent.get("pwdResult").matches("[0-9A-F]{256}"));
		Activity done = AppRun.follow(unlock);
		assertTrue(done instanceof OpenWalletSuccessActivity);
		assertTrue(AppRun.texts(done).contains("解锁成功"));
	}

	/** Two different passwords are refused by the keyboard's engine; a refused code leads to the failure screen. */
	@Test
	public void differentPasswordsAreRefusedAndARefusedCodeShowsTheFailure() {
		Wallet.signIn("u1004");
		// The unlock screen is launched directly here, without going through the home screen.
		Activity unlock = AppRun.launch(WalletUnLockActivity.class, new Intent());
		Wallet.tapId(unlock, R.id.get_ver_code_tv);
		Wallet.enter(unlock, R.id.ver_code_et, "000000");
		Wallet.type((PassGuardEdit) unlock.findViewById(R.id.pay_psw_et), "112233");
		Wallet.type((PassGuardEdit) unlock.findViewById(R.id.repeat_pay_psw_et), "112234");
		// Clearing the record lets the null check below show that the mismatch stopped the unlock
		// request from being sent.
		AppRun.server().clearRequests();
		Wallet.tapId(unlock, R.id.next_tv);
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		assertEquals(null, AppRun.server().lastRequest("/icce5/icity_wallet_unlock"));

		// the last digit deleted and typed again
		PassGuardEdit repeat = (PassGuardEdit) unlock.findViewById(R.id.repeat_pay_psw_et);
		Wallet.backspace(repeat);
		// After one backspace the six typed characters are down to 5, which shows that exactly one
		// was removed.
		assertEquals(5, repeat.getOutput3());
		// Typing "3" again makes the two passwords match, so the unlock is sent, and the code
		// "000000" typed earlier is the one that gets refused.
		Wallet.type(repeat, "3");
		Wallet.tapId(unlock, R.id.next_tv);
		Activity failed = AppRun.follow(unlock);
		assertTrue(failed instanceof OpenWalletFailActivity);
		assertTrue(AppRun.texts(failed).contains("短信验证码错误"));
	}
}
