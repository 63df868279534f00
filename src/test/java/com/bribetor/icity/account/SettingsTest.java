/*
 * Drives the settings screen from a signed-in mine tab, which settings() opens and checks by
 * class. One test walks the password change through a code request, a code check and the set
 * request. The other switches push off, opens about and logs out, checking the push state and the
 * main activity's user id.
 */
package com.bribetor.icity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.jpush.android.api.JPushInterface;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.app.H5ViewActivity;
import com.bribetor.icity.ui.sys.SettingActivity;
import com.bribetor.icity.ui.sys.UpdatePswActivity;
import com.bribetor.icity.util.StringHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Settings from the mine tab: change the login password, the push switch, about, log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static Activity settings(Activity main) {
		Steps.tap(main, "设置");
		Activity settings = Steps.next(main);
		assertTrue(settings instanceof SettingActivity);
		return settings;
	}

	@Test
	public void changesTheLoginPasswordWithAnSmsCode() {
		Activity main = Steps.mineTab(true);
		Activity settings = settings(main);
		Steps.tap(settings, "设置登录密码");
		Activity change = Steps.next(settings);
		assertTrue(change instanceof UpdatePswActivity);
		Steps.shows(change, "修改密码", "13900000001");
		Steps.tap(change, "下一步");
		AppRun.run(1000);
		// The first 下一步 requests a code with ver_type 00C for the shown mobile. The second sends
		// the typed code to the check path before the password field is used.
		assertEquals("00C", AppRun.sent("/icce/get_verif_code").get("ver_type"));
		Steps.type(change, R.id.vercode_tip, "1234");
		Steps.tap(change, "下一步");
		AppRun.run(1000);
		assertEquals("1234", AppRun.sent("/icce/ic_ver_code_check").get("ver_code"));
		Steps.type(change, R.id.input_password, "abc123");
		Steps.tap(change, "完成");
		AppRun.run(1000);
		// The new password goes to icity_set_pay_pwd with method 00D and the account. user_pwd
		// must equal a fixed 32-character hex value, not the typed text.
		Map<String, String> sent = AppRun.sent("/icce/icity_set_pay_pwd");
		assertEquals("00D", sent.get("method"));
		assertEquals("13900000001", sent.get("user_account"));
		assertEquals("e99a18c428cb38d5f260853678922e03", sent.get("user_pwd"));
		assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
		assertTrue(change.isFinishing());
	}

	@Test
	public void switchesPushOffShowsAboutAndLogsOut() {
		Activity main = Steps.mineTab(true);
		Activity settings = settings(main);
		Steps.tap(settings, R.id.notication_switch);
		// One tap on the switch both sets the activity's closed flag and stops JPush for the app
		// context.
		assertTrue(((BaseActivity) settings).getIsClose());
		assertTrue(JPushInterface.isPushStopped(settings.getApplicationContext()));

		Steps.tap(settings, "关于爱城市");
		Activity about = Steps.next(settings);
		assertTrue(about instanceof H5ViewActivity);
		// About opens the H5 screen on the about page, with a ver parameter in its HTTPURL.
		assertTrue(about.getIntent().getStringExtra("HTTPURL").contains("/h5/about.html?ver="));

		// Logging out finishes settings and blanks the stored user id. The main screen shows 登录/注册
		// only after Steps.back resumes it.
		Steps.tap(settings, "退出登录");
		assertTrue(settings.isFinishing());
		assertTrue(StringHelper.isBlank(((BaseActivity) main).getUserId_2()));
		Steps.back(main);
		Steps.shows(main, "登录/注册");
	}
}
