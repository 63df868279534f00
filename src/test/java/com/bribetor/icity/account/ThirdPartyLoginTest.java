/*
 * Signs in through other accounts from a signed-out mine tab. The WeChat user is given as system
 * properties before the tap, and forgetTheWechatUser clears them after each test. A WeChat account
 * with no mobile must bind one before the user is stored, while a failing carrier sign-in must
 * toast and keep the login screen. Each step waits with AppRun.run before reading what the server
 * got.
 */
package com.bribetor.icity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.StringHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Sign-in with another account (WeChat through the share SDK, the carrier's account), and binding a mobile. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

	/**
	 * This runs after every test, so the properties the WeChat test sets can't reach later tests
	 * in the same JVM.
	 */
	@After
	public void forgetTheWechatUser() {
		System.clearProperty("sharesdk.Wechat.userId");
		System.clearProperty("sharesdk.Wechat.unionid");
	}

	/**
	 * 其它登录方式 reveals the other sign-in buttons, and the 1000 ms run lets them show before the
	 * caller taps one.
	 */
	private static Activity otherSignIns(Activity main) {
		Steps.tap(main, "登录/注册");
		Activity login = Steps.next(main);
		Steps.tap(login, "其它登录方式");
		AppRun.run(1000);
		return login;
	}

	@Test
	public void signsInWithWechatThenBindsAMobile() {
		System.setProperty("sharesdk.Wechat.userId", "wx-openid-1");
		System.setProperty("sharesdk.Wechat.unionid", "wx-union-1");
		Activity main = Steps.mineTab(false);
		Activity login = otherSignIns(main);
		Steps.tap(login, "微信");
		AppRun.run(1500);
		Map<String, String> sent = AppRun.sent("/icce/ic_user_login");
		assertEquals("00C", sent.get("login_type"));
		// The login sends the unionid property, not the userId one, as user_account, with
		// login_type 00C and account_type Wechat.
		assertEquals("wx-union-1", sent.get("user_account"));
		assertEquals("Wechat", sent.get("account_type"));
		// the account has no mobile yet: the screen asks for one before the user is stored
		Steps.shows(login, "完善手机号码");
		// Until a mobile is bound, the main activity holds no user id.
		assertTrue(StringHelper.isBlank(((BaseActivity) main).getUserId_2()));
		Steps.type(login, R.id.mobile_et, "13900000001");
		Steps.tap(login, "发送验证码");
		AppRun.run(1000);
		assertEquals("00D", AppRun.sent("/icce/get_verif_code").get("ver_type"));
		Steps.type(login, R.id.vercode_et, "1234");
		Steps.tap(login, "保存");
		AppRun.run(1000);
		// The bind save carries u1001 from the login answer, the mobile and the code. Only then
		// are the id and mobile stored and the login screen closed.
		Map<String, String> saved = AppRun.sent("/icce/ic_update_user_info");
		assertEquals("u1001", saved.get("user_id"));
		assertEquals("13900000001", saved.get("user_mobile"));
		assertEquals("1234", saved.get("ver_code"));
		assertEquals("u1001", ((BaseActivity) main).getUserId_2());
		assertEquals("13900000001", ((BaseActivity) main).getUserMobile());
		assertTrue(login.isFinishing());
	}

	@Test
	public void aCarrierSignInThatFailsSaysSoAndStays() {
		Activity main = Steps.mineTab(false);
		Activity login = otherSignIns(main);
		Steps.tap(login, "天翼账号");
		AppRun.run(500);
		// The failure toasts, leaves the login screen open and stores no user id.
		assertEquals("天翼账号登录不可用", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertTrue(StringHelper.isBlank(((BaseActivity) main).getUserId_2()));
	}
}
