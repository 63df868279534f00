/*
 * Robolectric tests for the hospital booking entry of the city tab's app list. Opening it starts
 * YyghReactActivity, which asks /icityCont/yygh/updateBundle for a newer bundle, writes the
 * downloaded bundle under the files dir and saves its version in shared preferences, then shows a
 * ReactRootView. The later tests drive RCTCommonTools.instance, the module the page sets up when
 * it starts, and check which activity each of its calls starts and what it sends. Requests are
 * read back from AppRun.server(), so counts and last-sent parameters include everything sent
 * earlier in the same test.
 */
package com.bribetor.icity.gov;

import static com.bribetor.icity.gov.Gov.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.LoginActivity;
import com.bribetor.icity.ui.amap.AddressAMapViewActivity;
import com.bribetor.icity.ui.app.H5ViewActivity;
import com.bribetor.icity.ui.newsmartbus.New2SmartBusLineInfoActivity;
import com.bribetor.icity.ui.yygh.YyghReactActivity;
import com.bribetor.icity.ui.yygh.common.RCTCommonTools;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Callback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Hospital booking from the city tab's app list: its React Native bundle, and what its page calls in the app. */
@RunWith(RobolectricTestRunner.class)
public class HospitalBookingTest {

	/**
	 * Counts the recorded requests whose "path" entry equals path exactly, across every request
	 * getRequests returns, so requests from earlier launches in the same test are counted too.
	 */
	private static int requests(String path) {
		int n = 0;
		for (Map<String, Object> r : AppRun.server().getRequests()) {
			n += path.equals(r.get("path")) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void theNewBundleIsFetchedOnceAndTheBookingAppStarts() throws Exception {
		// Gov.openApp takes the label of the app list entry and returns the activity it opened; it
		// must be YyghReactActivity for the frameLayout cast further down.
		Activity booking = Gov.openApp("预约挂号");
		assertTrue(booking instanceof YyghReactActivity);
		// Gives the update check, the zip download and the bundle write time to finish before the
		// file and preferences are read.
		AppRun.run(1500);
		Map<String, String> check = sent("/icityCont/yygh/updateBundle");
		assertEquals("android", check.get("type"));
		assertEquals("yygh", check.get("applicationCode"));
		// A first start sends an empty version because none is saved yet; after the download the
		// saved value becomes "2".
		assertEquals("", check.get("applicationVersion"));
		File bundle = new File(booking.getFilesDir(), "yygh/index.android.bundle");
		assertTrue(new String(Files.readAllBytes(bundle.toPath()), "UTF-8").contains("bundle version 2"));
		assertEquals("2", booking.getSharedPreferences("icity_save_setting_info", Context.MODE_PRIVATE).getString("applicationVersion", ""));
		// the app's view is shown and the start image over it is gone
		FrameLayout frame = ((YyghReactActivity) booking).frameLayout;
		// Exactly one child means the start image was removed, not merely covered by the React
		// view.
		assertEquals(1, frame.getChildCount());
		assertTrue(frame.getChildAt(0) instanceof ReactRootView);

		// the next start asks with the version it has and downloads nothing
		booking.finish();
		// The relaunch reads the saved "2" and sends it, so no new zip is offered and the download
		// count stays at the first launch's single request.
		AppRun.launch(YyghReactActivity.class, new Intent());
		AppRun.run(1500);
		assertEquals("2", sent("/icityCont/yygh/updateBundle").get("applicationVersion"));
		assertEquals(1, requests("/download/yygh.zip"));
	}

	@Test
	public void theStartedPageHasItsModuleAndASignInAnswersIt() {
		Activity main = AppRun.startMain();
		// Clearing the static field first means a non-null value afterwards can only have been set
		// by this launch, not by an earlier test.
		RCTCommonTools.instance = null;
		YyghReactActivity booking = AppRun.launch(YyghReactActivity.class, new Intent());
		AppRun.run(1000);
		// the engine made the app's module from its package when the page started
		final List<Object> answered = new ArrayList<Object>();
		RCTCommonTools.instance.toLogin(new Callback() {
			@Override
			public void invoke(Object... args) {
				answered.add(args[0]);
			}
		});
		// toLogin starts LoginActivity from the booking page with from=webapp; the callback is
		// only invoked once a result reaches the page.
		Intent login = shadowOf(booking).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("webapp", login.getStringExtra("from"));
		// The sign-in happens on the main activity, before the result is delivered, so the account
		// is known when the page answers.
		AppRun.signIn((BaseActivity) main);
		// the account goes back to the page, and loginCache to its script
		shadowOf(booking).receiveResult(login, 10002, new Intent());
		// With result code 10002 the page passes AppRun.USER_ACCOUNT as the callback's first
		// argument.
		assertEquals(AppRun.USER_ACCOUNT, answered.get(0));
	}

	@Test
	public void thePagesCallsReachMapBusAndFeedback() {
		Activity main = AppRun.startMain();
		YyghReactActivity booking = AppRun.launch(YyghReactActivity.class, new Intent());
		AppRun.run(1000);
		RCTCommonTools page = RCTCommonTools.instance;

		// goMap takes name, address, longitude and latitude in that order, so "103.84" arrives as
		// placeLng and "36.05" as placeLat.
		page.goMap("省人民医院", "东岗西路204号", "103.84", "36.05");
		Intent map = shadowOf(booking).getNextStartedActivity();
		assertEquals(AddressAMapViewActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("36.05", map.getStringExtra("placeLat"));
		assertEquals("103.84", map.getStringExtra("placeLng"));
		// With empty coordinates the page shows a toast refusing navigation instead of opening the
		// map.
		page.goMap("省人民医院", "东岗西路204号", "", "");
		assertEquals("地点位置信息不全,不能提供导航服务!", ShadowToast.getTextOfLatestToast());

		page.goBus("1", "0", "1路");
		Intent bus = shadowOf(booking).getNextStartedActivity();
		assertEquals(New2SmartBusLineInfoActivity.class.getName(), bus.getComponent().getClassName());
		// Of the three goBus arguments only the line name is checked on the started screen.
		assertEquals("1路", bus.getStringExtra("lineName"));

		page.goFeed("http://127.0.0.1:18080/h5/feedback_other.html");
		Intent feed = shadowOf(booking).getNextStartedActivity();
		assertEquals(H5ViewActivity.class.getName(), feed.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18080/h5/feedback_other.html", feed.getStringExtra("HTTPURL"));

		// The click report carries user_id and user_account, so the user is signed in before
		// viewClick.
		AppRun.signIn((BaseActivity) main);

		page.viewClick("Event_Yygh_Register");
		AppRun.run(800);
		// viewClick posts the event code to this path with the signed-in user and a device id; the
		// imei must be present and must not just repeat the account.
		Map<String, String> click = sent("/icce/icity_nicolas_cage");
		assertEquals("Event_Yygh_Register", click.get("b_code"));
		assertEquals(AppRun.USER_ID, click.get("user_id"));
		assertEquals(AppRun.USER_ACCOUNT, click.get("user_account"));
		assertNotNull(click.get("imei"));
		assertTrue(!AppRun.USER_ACCOUNT.equals(click.get("imei")));
	}
}
