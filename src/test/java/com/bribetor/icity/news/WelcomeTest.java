/*
 * Drives the launcher screen under Robolectric with state planted before launch and checks which
 * screen, request or dialog follows. The planted state is a stored splash ad, a forced-update
 * flag, a push payload in the start intent, or no network. Each test calls AppRun.server() first
 * so requests have a local server to reach. It then launches WelcomeActivity with a main-action
 * intent, advances with AppRun.run, and reads the outcome through NewsRun, AppRun.follow or
 * Robolectric's dialog shadows.
 */
package com.bribetor.icity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.webkit.WebView;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.HelpActivity;
import com.bribetor.icity.ui.MainActivity;
import com.bribetor.icity.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The launcher: with what an earlier run's start-up reply stored (a splash ad with nothing to show,
 * a forced update), and opened by a push.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

	/**
	 * The settings file the launcher's start-up reads; values are written with commit(), which
	 * finishes the write before launch.
	 */
	private static SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("icity_save_setting_info", Context.MODE_PRIVATE);
	}

	@Test
	public void aTappedSplashAdOpensItsPageIsCountedAndStaysUntilSkipped() {
		// A splash ad with content to show and JUMP_TYPE 2 pointing at a local page; LOADING_TIME
		// is 3, and the later 3000 wait checks that the tap stopped the countdown.
		settings().edit().putString("loading_imgjson", "{\"AD_INFO_KEY\":\"ad9003\",\"SHOW_TYPE\":\"2\",\"SHOW_CONTENT\":\"<p>百合节</p>\","
				+ "\"JUMP_TYPE\":\"2\",\"JUMP_URL\":\"http://127.0.0.1:18080/h5/lily.html\",\"LOADING_TIME\":\"3\"}").commit();
		AppRun.server();
		Activity welcome = AppRun.launch(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
		AppRun.run(1000);
		// the start asked for the request library's token and kept it
		assertEquals("stub-road-token", welcome.getSharedPreferences("save_token_data", Context.MODE_PRIVATE).getString("access_token", ""));
		// One second in, the splash is still up and nothing has been started.
		assertNull(NewsRun.started(welcome));
		welcome.findViewById(R.id.loading_click).performClick();
		AppRun.run(1000);
		// The tap loads JUMP_URL into the launcher's own web view instead of starting another
		// screen.
		assertEquals("http://127.0.0.1:18080/h5/lily.html", shadowOf((WebView) welcome.findViewById(R.id.web_view)).getLastLoadedUrl());
		// One tap makes two posts: an ad visit carrying the ad's key, and an event post with its
		// own code.
		assertEquals("ad9003", NewsRun.sent("/icce/icity_ad_visit").get("ad_key"));
		assertEquals("Event2_AD_Loding_Click", NewsRun.sent("/icce/icity_nicolas_cage").get("b_code"));
		// the countdown stopped with the tap: the page stays until the user skips
		AppRun.run(3000);
		assertNull(NewsRun.started(welcome));
		// Only the skip control moves on; in a fresh test run it leads to the guide, not straight
		// to the main screen.
		welcome.findViewById(R.id.jumpTv).performClick();
		assertEquals(HelpActivity.class.getName(), NewsRun.started(welcome).getComponent().getClassName());
	}

	@Test
	public void aSplashAdWithoutContentOpensTheMainScreenOnce() {
		// Empty SHOW_CONTENT and JUMP_URL leave the ad nothing to show, so the launcher has to
		// move on by itself.
		settings().edit().putString("loading_imgjson",
				"{\"AD_INFO_KEY\":\"ad9002\",\"SHOW_CONTENT\":\"\",\"JUMP_TYPE\":\"2\",\"JUMP_URL\":\"\"}").commit();
		AppRun.server();
		Activity welcome = AppRun.launch(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
		AppRun.run(1500);
		int screens = 0;
		// Drains every started intent; a launcher that moved on twice would leave screens at 2 or
		// more.
		for (Intent next = NewsRun.started(welcome); next != null; next = NewsRun.started(welcome)) {
			screens++;
		}
		assertEquals(1, screens);
	}

	@Test
	public void aForcedUpdateDownloadsFromTheServersAddress() {
		// The flag a previous start-up reply left behind; with it the update dialog appears on
		// launch.
		settings().edit().putString("is_force_update", "1").commit();
		// External storage is reported mounted, giving the download somewhere to be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppRun.server();
		AppRun.launch(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
		AppRun.run(1500);
		// Requires the update check to have been posted before the dialog is used.
		NewsRun.sent("/icce/ic_sys_update");
		Dialog update = ShadowDialog.getLatestDialog();
		update.findViewById(R.id.update).performClick();
		AppRun.run(1500);
		// The download address comes from the server, so the apk request lands on the local
		// server.
		assertNotNull(AppRun.server().lastRequest("/download/icity.apk"));
	}

	@Test
	public void aPushOpeningTheAppKeepsItsExtraThroughTheGuide() {
		AppRun.server();
		Intent push = new Intent(Intent.ACTION_MAIN);
		// The payload a push puts into the start intent, to be carried unchanged to the main
		// screen.
		push.putExtra("extra", "{\"type\":\"44\",\"news_id\":\"n1001\"}");
		Activity welcome = AppRun.launch(WelcomeActivity.class, push);
		AppRun.run(1500);
		// a first run (a new version) shows the guide first
		Activity guide = AppRun.follow(welcome);
		assertEquals(HelpActivity.class, guide.getClass());
		NewsRun.tap(guide, "跳过");
		Intent main = NewsRun.started(guide);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The payload survives two hops: launcher to guide, then guide to main.
		assertEquals("{\"type\":\"44\",\"news_id\":\"n1001\"}", main.getStringExtra("extra"));
	}

	@Test
	public void aFirstRunWithoutNetworkSaysSoAndGoesNoFurther() {
		AppRun.server();
		// No active network at all, which the launcher treats as offline on a first run.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		Activity welcome = AppRun.launch(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
		AppRun.run(1500);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals("网络异常,请检查网络连接!", shadowOf(dialog).getMessage().toString());
		// The launcher stops at the dialog and starts no further screen.
		assertNull(NewsRun.started(welcome));
	}
}
