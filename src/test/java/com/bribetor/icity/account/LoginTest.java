package com.bribetor.icity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.LoginActivity;
import com.bribetor.icity.ui.app.WebAppActivity;
import com.bribetor.icity.ui.sys.InviteSpreeConfirmActivity;
import com.bribetor.icity.util.StringHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Sign-in from the mine tab: by password, by SMS code, register a new mobile, reset a forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/** The mine tab's login screen with a mobile typed and "next" tapped. */
	private static Activity loginWith(Activity main, String mobile) {
		Steps.tap(main, "登录/注册");
		Activity login = Steps.next(main);
		assertTrue(login instanceof LoginActivity);
		Steps.type(login, R.id.mobile_et, mobile);
		Steps.tap(login, "下一步");
		AppRun.run(1000);
		// The existence check must carry exactly the typed mobile, and the screen's next step
		// depends on its reply.
		assertEquals(mobile, AppRun.sent("/icce/icity_user_existence").get("user_account"));
		return login;
	}

	/**
	 * Scans every broadcast the application has sent during this run, so an earlier send of the
	 * same action would also count.
	 */
	private static boolean broadcast(Activity a, String action) {
		for (Intent i : shadowOf(a.getApplication()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void signsInWithPasswordAndTheMineTabShowsTheUser() {
		Activity main = Steps.mineTab(false);
		Activity login = loginWith(main, "13900000001");
		Steps.type(login, R.id.password_et, "abc123");
		Steps.tap(login, "登录");
		AppRun.run(1000);
		Map<String, String> sent = AppRun.sent("/icce/ic_user_login");
		assertEquals("00B", sent.get("login_type"));
		// The password is sent as this fixed digest, not as typed; the same value is expected for
		// abc123 when registering and when resetting.
		assertEquals("e99a18c428cb38d5f260853678922e03", sent.get("user_pwd"));
		// The main activity reads the user back, which shows the sign-in was stored for the whole
		// app and not only on the login screen.
		assertEquals("u1001", ((BaseActivity) main).getUserId_2());
		assertEquals("13900000001", ((BaseActivity) main).getUserAccount());
		assertTrue(login.isFinishing());
		assertTrue(broadcast(login, "action_login_refreshed"));
		// Once back on the main screen, the mine tab shows the signed-in user's name.
		Steps.back(main);
		Steps.shows(main, "城市用户");
	}

	@Test
	public void aWrongPasswordKeepsTheScreenAndStoresNoUser() {
		Activity main = Steps.mineTab(false);
		Activity login = loginWith(main, "13900000001");
		Steps.type(login, R.id.password_et, "wrong1");
		Steps.tap(login, "登录");
		AppRun.run(1000);
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		// A blank user id means nothing was stored for the failed attempt.
		assertTrue(StringHelper.isBlank(((BaseActivity) main).getUserId_2()));
	}

	@Test
	public void signsInWithAnSmsCodeAndOffersTheFirstLoginPrize() {
		Activity main = Steps.mineTab(false);
		Activity login = loginWith(main, "13900000001");
		Steps.tap(login, "验证码登录");
		AppRun.run(1000);
		// A code sign-in requests its code with ver_type 00A and then logs in with login_type 00A
		// plus ver_code, where the password sign-in used 00B.
		assertEquals("00A", AppRun.sent("/icce/get_verif_code").get("ver_type"));
		Steps.type(login, R.id.vercode_et, "1234");
		Steps.tap(login, "登录");
		AppRun.run(1000);
		assertEquals("00A", AppRun.sent("/icce/ic_user_login").get("login_type"));
		assertEquals("1234", AppRun.sent("/icce/ic_user_login").get("ver_code"));
		assertEquals("u1001", ((BaseActivity) main).getUserId_2());
		// the reply's prize_info opens the prize confirmation; its button leads to the orange shop
		Activity prize = Steps.next(login);
		assertTrue(prize instanceof InviteSpreeConfirmActivity);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.confirmBt).performClick();
		AppRun.run(300);
		Activity shop = Steps.next(prize);
		assertTrue(shop instanceof WebAppActivity);
		assertTrue(prize.isFinishing());
	}

	@Test
	public void registersANewMobile() {
		Activity main = Steps.mineTab(false);
		Activity login = loginWith(main, "13900000002");
		// For a new mobile a code is requested right after next, with ver_type 00B and no extra
		// tap, and the button reads 注册并登录.
		assertEquals("00B", AppRun.sent("/icce/get_verif_code").get("ver_type"));
		Steps.shows(login, "注册并登录");
		Steps.type(login, R.id.vercode_et, "1234");
		Steps.type(login, R.id.password_et, "abc123");
		Steps.tap(login, "注册并登录");
		AppRun.run(1500);
		// The code is checked before the register request is made; the wrong-code test depends on
		// that order.
		assertEquals("00B", AppRun.sent("/icce/ic_ver_code_check").get("ver_type"));
		Map<String, String> reg = AppRun.sent("/icce/ic_user_register");
		assertEquals("13900000002", reg.get("user_account"));
		assertEquals("e99a18c428cb38d5f260853678922e03", reg.get("user_pwd"));
		assertEquals("u1002", ((BaseActivity) main).getUserId_2());
		assertTrue(login.isFinishing());
	}

	@Test
	public void aWrongCodeStopsTheRegistration() {
		Activity main = Steps.mineTab(false);
		Activity login = loginWith(main, "13900000002");
		// Clearing the recorded requests lets the null check below prove that no register call was
		// made in this attempt.
		AppRun.server().clearRequests();
		Steps.type(login, R.id.vercode_et, "9999");
		Steps.type(login, R.id.password_et, "abc123");
		Steps.tap(login, "注册并登录");
		AppRun.run(1000);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(null, AppRun.server().lastRequest("/icce/ic_user_register"));
		assertFalse(login.isFinishing());
	}

	@Test
	public void resetsAForgottenPasswordAndSignsIn() {
		Activity main = Steps.mineTab(false);
		Activity login = loginWith(main, "13900000001");
		Steps.tap(login, "忘记密码");
		AppRun.run(1000);
		// The forgotten-password path uses ver_type 00C both to request the code and to check it.
		assertEquals("00C", AppRun.sent("/icce/get_verif_code").get("ver_type"));
		Steps.type(login, R.id.vercode_et, "1234");
		Steps.type(login, R.id.password_et, "abc123");
		Steps.tap(login, "完成并登录");
		AppRun.run(1500);
		assertEquals("00C", AppRun.sent("/icce/ic_ver_code_check").get("ver_type"));
		Map<String, String> reset = AppRun.sent("/icce/icity_set_pay_pwd");
		// The reset goes through icity_set_pay_pwd with method 00D and the new password's digest,
		// and afterwards the user is signed in as u1001.
		assertEquals("00D", reset.get("method"));
		assertEquals("13900000001", reset.get("user_account"));
		assertEquals("e99a18c428cb38d5f260853678922e03", reset.get("user_pwd"));
		assertEquals("u1001", ((BaseActivity) main).getUserId_2());
		assertTrue(login.isFinishing());
	}
}
