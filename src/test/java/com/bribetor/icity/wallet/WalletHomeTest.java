package com.bribetor.icity.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.model.IcityAppInfo;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.app.WebAppActivity;
import com.bribetor.icity.ui.wallet.WalletIndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WalletHomeTest {

	/** The mine tab's wallet row opens the wallet home with the account's money and apps. */
	@Test
	public void theWalletRowOpensTheHomeWithTheBalanceAndItsApps() {
		Activity main = AppRun.startMain();
		AppRun.signIn((BaseActivity) main);
		Wallet.tapText(main, "我的");
		Wallet.tapText(main, "我的钱包");
		Activity home = AppRun.follow(main);
		assertTrue(home instanceof WalletIndexActivity);
		AppRun.run(500);

		Map<String, Object> init = AppRun.server().lastRequest("/icce5/icity_wallet_init");
		assertEquals(AppRun.USER_ID, ((Map<?, ?>) init.get("params")).get("userId"));
		assertNotNull(((Map<?, ?>) init.get("headers")).get("sign"));
		List<String> shown = AppRun.texts(home);
		assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList(
				"管理", "1280.50", "0.12", "35.60", "2.3500%", "0.6452", "理财专区")));
		assertFalse(shown.contains("立即开通"));

		// the eye hides the balance, and it stays hidden when the home opens again
		Wallet.tapId(home, R.id.total_rl);
		assertTrue(AppRun.texts(home).contains("****"));
		Activity again = AppRun.launch(WalletIndexActivity.class, new Intent());
		AppRun.run(500);
		assertTrue(AppRun.texts(again).contains("****"));
		assertFalse(AppRun.texts(again).contains("1280.50"));

		// a wallet app opens through openApp: a web app in the app browser
		Wallet.tapText(home, "理财专区");
		Intent web = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(WebAppActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(((IcityAppInfo) web.getSerializableExtra("app")).getOpenURL().endsWith("/h5/wallet_fund.html"));
	}

	/** A failing res_code shows the server's message and neither panel. */
	@Test
	public void aFailedWalletInitShowsTheServersMessage() {
		Wallet.signIn("u1999");
		Activity home = AppRun.launch(WalletIndexActivity.class, new Intent());
		AppRun.run(300);
		assertEquals("钱包数据获取失败", ShadowToast.getTextOfLatestToast());
		assertFalse(AppRun.texts(home).contains("管理"));
		assertFalse(AppRun.texts(home).contains("立即开通"));
	}
}
