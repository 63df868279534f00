/*
 * Opens web screens with the extras their callers give them and calls their bridge methods
 * directly, as page script would. A screen a method opens is driven with Steps and its result code
 * checked. Steps.result then hands the result back, and the page's answer is read by lastScript as
 * the last URL its WebView loaded. Other tests cover an event page whose login link makes way for
 * login and then returns, bridge calls from a thread with no looper, and pages whose onPageStarted
 * reports another site: for these, payment and upload start nothing and the login result reloads
 * the first page.
 */
package com.bribetor.icity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.LoginActivity;
import com.bribetor.icity.ui.app.EventAppActivity;
import com.bribetor.icity.ui.app.H5ViewActivity;
import com.bribetor.icity.ui.app.H5ViewExternalActivity;
import com.bribetor.icity.ui.sys.AddressManageActivity;
import com.bribetor.icity.ui.sys.UserInfoSetActivity;
import com.bribetor.icity.util.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

/**
 * What a web page asks of the account screens comes back to that page: the login (10002), an
 * address (10003), the mobile (10004), and the event page that gave way to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WebResultsTest {

	/** The outside web page as BaseActivity.viewExternalWeather opens it. */
	private static H5ViewExternalActivity externalPage(Activity main) {
		// These are the extras the external page reads: a local page on port 18080, empty CONTENT,
		// isShare 00B and an app name.
		Bundle b = new Bundle();
		b.putString("HTTPURL", "http://127.0.0.1:18080/h5/weather.html");
		b.putString("CONTENT", "");
		b.putString("isShare", "00B");
		b.putString("appName", "气象局天气预报");
		return AppRun.launch(H5ViewExternalActivity.class, new Intent(main, H5ViewExternalActivity.class).putExtras(b));
	}

	/**
	 * A depth-first walk that returns the first WebView in child order, or null when the tree has
	 * none.
	 */
	static WebView webView(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = webView(((ViewGroup) v).getChildAt(i));
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}

	/**
	 * The bridge answers a page by loading a javascript: URL, so the WebView shadow's last loaded
	 * URL is the latest reply.
	 */
	private static String lastScript(Activity page) {
		return shadowOf(webView(page.getWindow().getDecorView())).getLastLoadedUrl();
	}

	@Test
	public void theLoginAPageAskedForComesBackToIt() {
		Activity main = AppRun.startMain();
		H5ViewExternalActivity page = externalPage(main);
		page.toLogin();
		Activity login = Steps.next(page);
		assertTrue(login instanceof LoginActivity);
		Steps.type(login, R.id.mobile_et, "13900000001");
		Steps.tap(login, "下一步");
		AppRun.run(1000);
		Steps.type(login, R.id.password_et, "abc123");
		Steps.tap(login, "登录");
		AppRun.run(1000);
		// Login must finish with 10002. Once the result is handed back, the page runs
		// icityLoginResult with the user id and mobile first. The assertion message shows the
		// actual URL.
		assertEquals(10002, shadowOf(login).getResultCode());
		Steps.result(page, login);
		assertTrue(lastScript(page), lastScript(page).startsWith("javascript:icityLoginResult('u1001','13900000001'"));
	}

	@Test
	public void theAddressAndMobileAPageAskedForComeBackToIt() {
		Activity main = AppRun.startMain();
		AppRun.signIn((BaseActivity) main);
		H5ViewExternalActivity page = externalPage(main);

		page.selectAddress();
		Activity addresses = Steps.next(page);
		assertTrue(addresses instanceof AddressManageActivity);
		AppRun.run(1000);
		// Tapping the address row picks it and sets 10003. The reply lists name, mobile, address
		// and postcode in that order.
		Steps.tap(addresses, "王五");
		assertEquals(10003, shadowOf(addresses).getResultCode());
		Steps.result(page, addresses);
		assertEquals("javascript:icitySelectAddressResult('王五','13900000001','兰州市 城关区东方红广场1号','730030');", lastScript(page));

		// The mobile is bound through the same code steps as in the profile. The screen ends with
		// 10004, and the page gets the new mobile.
		page.toSetUserMobile();
		Activity mobile = Steps.next(page);
		assertTrue(mobile instanceof UserInfoSetActivity);
		Steps.type(mobile, R.id.user_mobile, "13900000009");
		Steps.tap(mobile, "下一步");
		AppRun.run(1000);
		Steps.type(mobile, R.id.vercode_tip, "1234");
		Steps.tap(mobile, "保存");
		AppRun.run(1000);
		assertEquals(10004, shadowOf(mobile).getResultCode());
		Steps.result(page, mobile);
		assertEquals("javascript:icityToSetUserMobileResult('13900000009');", lastScript(page));
	}

	@Test
	public void anEventPageThatGaveWayToTheLoginOpensAgainAfterIt() {
		Activity main = AppRun.startMain();
		// the event page as a data app's CHB row opens it (DataInvokeActivity)
		Bundle b = new Bundle();
		// CONTENT links to the login URL. The test then hands that URL to the WebViewClient
		// directly, as a tap on the link would.
		b.putString("CONTENT", "<a href=\"" + Configuration.getLoginUrl() + "\">登录后抽奖</a>");
		b.putString("APPNAME", "新春抽奖");
		b.putString("bussId", "e1");
		b.putString("screen", "full");
		b.putString("showComment", "00A");
		b.putString("isBanner", "CHB");
		Activity event = AppRun.launch(EventAppActivity.class, new Intent(main, EventAppActivity.class).putExtras(b));
		WebView web = webView(event.getWindow().getDecorView());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Configuration.getLoginUrl());
		// The event page finishes itself for login. After signing in, login opens EventAppActivity
		// again with the same APPNAME and bussId.
		assertTrue(event.isFinishing());
		Activity login = Steps.next(event);
		assertTrue(login instanceof LoginActivity);
		Steps.type(login, R.id.mobile_et, "13900000001");
		Steps.tap(login, "下一步");
		AppRun.run(1000);
		Steps.type(login, R.id.password_et, "abc123");
		Steps.tap(login, "登录");
		AppRun.run(1000);
		Activity again = Steps.next(login);
		assertTrue(again instanceof EventAppActivity);
		assertEquals("新春抽奖", again.getIntent().getStringExtra("APPNAME"));
		assertEquals("e1", again.getIntent().getStringExtra("bussId"));
	}

	@Test
	public void aPageCallingTheBridgeFromItsOwnThreadGetsItsToastAndDialog() throws Exception {
		final H5ViewExternalActivity page = externalPage(AppRun.startMain());
		// An error on the worker thread wouldn't fail the test by itself, so it is kept here and
		// asserted null after join.
		final AtomicReference<Throwable> thrown = new AtomicReference<Throwable>();
		// the WebView's JavaBridge thread has no looper
		Thread bridge = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The empty place arguments must give the toast, and the two calls together
					// must leave an alert dialog.
					page.toAMapView("", "", "", "");
					page.getUrl("");
				} catch (Throwable t) {
					thrown.set(t);
				}
			}
		});
		bridge.start();
		bridge.join();
		// The run after join gives work handed to the main thread the time to show.
		AppRun.run(300);
		assertNull(thrown.get());
		assertEquals("地点位置信息不全,不能提供导航服务!", ShadowToast.getTextOfLatestToast());
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aPageOfAnotherSiteGetsNoPaymentUploadOrLoginThroughTheBridge() {
		Activity main = AppRun.startMain();
		AppRun.signIn((BaseActivity) main);
		H5ViewActivity page = AppRun.launch(H5ViewActivity.class, new Intent(main, H5ViewActivity.class)
				.putExtra("HTTPURL", "http://127.0.0.1:18080/h5/guide.html"));
		WebView web = webView(page.getWindow().getDecorView());
		// guide2.html on the same host and port counts as the page's own site, so payment still
		// opens IcityPayActivity.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://127.0.0.1:18080/h5/guide2.html", null);
		page.icityPayOrder(AppRun.USER_ID, AppRun.USER_ACCOUNT, "{\"order\":\"o1\"}");
		assertEquals("com.bribetor.icity.ui.sys.IcityPayActivity", shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		// After a page of another site starts, earlier started activities are cleared so the null
		// check sees only the pay and photo calls, and neither may start anything.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://other.example/pay.html", null);
		shadowOf(page).clearNextStartedActivities();
		page.icityPayOrder(AppRun.USER_ID, AppRun.USER_ACCOUNT, "{\"order\":\"o1\"}");
		page.icityTakePhoto("http://other.example/upload", "p1", "6");
		assertNull(shadowOf(page).getNextStartedActivity());
		// Login still opens a screen, but its LOGIN_RESULT reloads guide.html with a query string
		// instead of sending a script to the other site.
		page.toLogin();
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), H5ViewActivity.LOGIN_RESULT, new Intent());
		AppRun.run(100);
		assertTrue(lastScript(page), lastScript(page).startsWith("http://127.0.0.1:18080/h5/guide.html?"));
	}

	@Test
	public void anOutsidePageOfAnotherSiteGetsNoPaymentUploadOrLoginThroughTheBridge() {
		Activity main = AppRun.startMain();
		AppRun.signIn((BaseActivity) main);
		H5ViewExternalActivity page = externalPage(main);
		WebView web = webView(page.getWindow().getDecorView());
		// The external page behaves the same with no same-site step first: nothing starts, and the
		// login result reloads weather.html with a query string.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://other.example/pay.html", null);
		shadowOf(page).clearNextStartedActivities();
		page.icityPayOrder(AppRun.USER_ID, AppRun.USER_ACCOUNT, "{\"order\":\"o1\"}");
		page.icityTakePhoto("http://other.example/upload", "p1", "6");
		assertNull(shadowOf(page).getNextStartedActivity());
		page.toLogin();
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), H5ViewExternalActivity.LOGIN_RESULT, new Intent());
		assertTrue(lastScript(page), lastScript(page).startsWith("http://127.0.0.1:18080/h5/weather.html?"));
	}
}
