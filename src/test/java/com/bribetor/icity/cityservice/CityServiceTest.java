/*
 * Drives the city tab under Robolectric and checks what each kind of app does when tapped. Most
 * tests start the main screen and open the tab with cityTab, find and tap an app with tapApp, then
 * check one of three things: the screen that opened, the intent that was started, or the
 * parameters the program sent, read back from AppRun.server() through params. The static helpers
 * keep no state of their own and read views and requests afresh on each call. setUp empties
 * FileProvider's folder cache before every test. nextTap must sit between two taps on the same
 * screen so the program's repeat-tap guard lets the second one through.
 */
package com.bribetor.icity.cityservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.dao.DownloadDao;
import com.bribetor.icity.model.DownloadInfo;
import com.bribetor.icity.service.Downloader;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.CityServerFragment20171023;
import com.bribetor.icity.ui.app.AppDescActivity;
import com.bribetor.icity.ui.app.AppUnOpenActivity;
import com.bribetor.icity.ui.app.UnuseableActivity;
import com.bribetor.icity.ui.app.WebAppActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.Configuration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The city tab: its app list and how each kind of app opens. */
@RunWith(RobolectricTestRunner.class)
public class CityServiceTest {

	@Before
	public void setUp() throws Exception {
		forgetFileProviderFolders();
	}

	/** FileProvider keeps the folders it found for the rest of the process; each test has storage folders of its own. */
	static void forgetFileProviderFolders() throws Exception {
		// sCache is a private static field, so it is reached through reflection, and get(null)
		// reads it because no instance is needed. If the field were renamed, getDeclaredField
		// would throw NoSuchFieldException and every test would fail in setUp.
		java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	/** Starts the program and taps the 服务 tab. */
	static Activity cityTab() {
		// Earlier requests are cleared first, so params() in a test reads only what this start-up
		// and tab sent.
		AppRun.server().clearRequests();
		Activity main = AppRun.startMain();
		main.findViewById(R.id.togeButton).performClick();
		// The 1.5 s lets the tab's list request come back and its columns lay out before anything
		// is searched or counted.
		AppRun.run(1500);
		// The loop body is empty because the call in the condition removes one queued intent per
		// pass. After the loop, a later getNextStartedActivity returns what the tab itself starts.
		while (shadowOf(main).getNextStartedActivity() != null) {
			// what the start-up opened (permission requests) is not the tab's
		}
		return main;
	}

	/** Scrolls the tab's columns until an app of that name shows, and taps it as a user does. */
	static boolean tapApp(Activity main, String name) {
		RecyclerView columns = (RecyclerView) main.findViewById(R.id.column_list_view);
		// A tab whose list has not loaded has no adapter yet. count is then 0 and the method
		// returns false instead of throwing.
		int count = columns.getAdapter() == null ? 0 : columns.getAdapter().getItemCount();
		for (int i = 0; i < count; i++) {
			// Each column is scrolled to and laid out before the search, because a RecyclerView
			// holds views only for rows on screen. An app in a later column is found only after
			// its row is bound.
			columns.scrollToPosition(i);
			AppRun.run(100);
			View v = AppRun.find(columns, name, true);
			// The found view may not itself be clickable, so the loop climbs its parents to the
			// first one with a click listener. Reaching the root without one leaves null, and the
			// search moves on to the next column.
			while (v != null && !v.hasOnClickListeners()) {
				v = v.getParent() instanceof View ? (View) v.getParent() : null;
			}
			if (v != null) {
				v.performClick();
				// The 300 ms lets the click's handler start its screen or send its request before
				// the caller checks.
				AppRun.run(300);
				return true;
			}
		}
		// False when no column shows the name, so callers wrap the call in assertTrue.
		return false;
	}

	/** The titles of the columns the tab shows, in order. */
	static String columnTitles(Activity main) {
		RecyclerView columns = (RecyclerView) main.findViewById(R.id.column_list_view);
		StringBuilder titles = new StringBuilder();
		// Unlike tapApp, this requires the adapter to be set and a holder to exist at each
		// position after scrolling.
		for (int i = 0; i < columns.getAdapter().getItemCount(); i++) {
			columns.scrollToPosition(i);
			AppRun.run(100);
			RecyclerView.ViewHolder h = columns.findViewHolderForAdapterPosition(i);
			// Titles are joined with single spaces and the trailing space is trimmed, so four
			// columns give "出行 生活 更多 爱车".
			titles.append(((TextView) h.itemView.findViewById(R.id.group_title)).getText()).append(' ');
		}
		return titles.toString().trim();
	}

	/** The app names shown in a column. */
	static String appsOf(Activity main, int column) {
		RecyclerView columns = (RecyclerView) main.findViewById(R.id.column_list_view);
		columns.scrollToPosition(column);
		AppRun.run(100);
		// Each column row holds its own grid RecyclerView, appRv, of app cells.
		RecyclerView grid = (RecyclerView) columns.findViewHolderForAdapterPosition(column).itemView.findViewById(R.id.appRv);
		StringBuilder names = new StringBuilder();
		// Only the grid's attached children are read, so the result lists the cells laid out at
		// that moment.
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView name = (TextView) grid.getChildAt(i).findViewById(R.id.appName);
			// Cells whose name view is not VISIBLE are left out of the string.
			if (name.getVisibility() == View.VISIBLE) {
				names.append(name.getText()).append(' ');
			}
		}
		return names.toString().trim();
	}

	/** What the screen shows, a row's selection aside. */
	static List<String> shown(Activity a) {
		List<String> texts = AppRun.texts(a);
		for (int i = 0; i < texts.size(); i++) {
			// The selected row's text carries a "[selected] " prefix. Stripping it lets contains()
			// match the plain text.
			texts.set(i, texts.get(i).replace("[selected] ", ""));
		}
		return texts;
	}

	@SuppressWarnings("unchecked")
	static Map<String, String> params(String path) {
		// When no request was made to the path, the assertion fails with a message naming that
		// path.
		Map<String, Object> r = AppRun.server().lastRequest(path);
		assertNotNull("no request to " + path, r);
		// The unchecked cast relies on the request map holding the parameters as string values
		// under "params".
		return (Map<String, String>) r.get("params");
	}

	/** An address of the server stand-in, on the port this run has it on. */
	static String stand(String path) {
		// The port is read from the running server on every call, so URL prefixes match whatever
		// port this run uses.
		return "http://127.0.0.1:" + AppRun.server().getPort() + "/" + path;
	}

	/** Lets openApp's 1 s guard against repeated taps pass. */
	static void nextTap() {
		try {
			// 1050 ms is just past the 1 s window, so the next tap is not dropped as a repeat. An
			// interrupt is flagged again rather than lost.
			Thread.sleep(1050);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Test
	public void theTabListsTheAreasAppsAndAWebAppOpensItsPage() {
		Activity main = cityTab();
		// The app list request carries the area code the program starts with.
		assertEquals("931", params("/icce5/icity_app_list").get("area_code"));
		assertEquals("出行 生活 更多 爱车", columnTitles(main));
		assertEquals("智能公交 公共自行车 实时路况 高速路况 停车场 违章查询", appsOf(main, 0));

		assertTrue(tapApp(main, "城市指南"));
		Activity web = AppRun.follow(main);
		assertTrue(web instanceof WebAppActivity);
		String url = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(stand("h5/guide.html?")));
		assertTrue(shown(web).contains("城市指南"));
		// The usage log is sent after the web screen opens, hence the wait. The log names the app
		// as "webapp" under the same area.
		AppRun.run(500);
		Map<String, String> log = params("/icce/icity_save_use_log");
		assertEquals("webapp", log.get("app_code"));
		assertEquals("931", log.get("area_code"));
	}

	@Test
	public void aUsedAppComesFirstInTheCommonColumnUntilCleared() {
		// a small screen, where scrolling the columns reuses their rows
		RuntimeEnvironment.setQualifiers("h240dp");
		Activity main = cityTab();
		assertTrue(tapApp(main, "城市指南"));
		AppRun.follow(main);
		// back on the tab after another tab: the common column is put first, with the app used
		main.findViewById(R.id.indexButton).performClick();
		AppRun.run(300);
		main.findViewById(R.id.togeButton).performClick();
		AppRun.run(500);
		// With 常用 inserted first, every other column moves down by one position, so 出行's apps are
		// now at index 1. Reading column 2 before column 1 scrolls away and back, so on the short
		// screen column 1's row is bound again from a reused view and must still show 出行's apps.
		assertEquals("常用 出行 生活 更多 爱车", columnTitles(main));
		assertEquals("城市指南", appsOf(main, 0));
		assertEquals("车服务 洗车 政务服务 预约挂号 常用电话 周边商户 天翼视讯", appsOf(main, 2));
		assertEquals("智能公交 公共自行车 实时路况 高速路况 停车场 违章查询", appsOf(main, 1));

		((RecyclerView) main.findViewById(R.id.column_list_view)).scrollToPosition(0);
		AppRun.run(100);
		// 清除 sits on the common column. Confirming its dialog with confirmBt drops the used apps,
		// and the tab goes back to four columns.
		assertTrue(AppRun.click(main, "清除"));
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmBt).performClick();
		AppRun.run(1500);
		assertEquals("出行 生活 更多 爱车", columnTitles(main));
		assertEquals("智能公交 公共自行车 实时路况 高速路况 停车场 违章查询", appsOf(main, 0));
	}

	@Test
	public void anOutsideAppNotInstalledShowsItsDescriptionAndDownloadsItsPackage() {
		Activity main = cityTab();
		assertTrue(tapApp(main, "外部应用"));
		Activity desc = AppRun.follow(main);
		assertTrue(desc instanceof AppDescActivity);
		// The detail reply arrives asynchronously, and the 1 s wait lets it fill the description
		// before the texts are read.
		AppRun.run(1000);
		assertEquals("app18", params("/icce/icity_app_detail").get("app_id"));
		List<String> shown = shown(desc);
		assertTrue(shown.toString(), shown.contains("外部应用") && shown.contains("有128个橙友使用"));

		// as the platform sets it for an app whose target is Android 7 or later, which refuses a
		// plain file address handed to another app
		StrictMode.enableDeathOnFileUriExposure();
		try {
			AppRun.click(desc, "下载");
			Intent install = null;
			// The loop polls up to 100 times at 100 ms, about 10 s of looper time, for the
			// download to finish and the install intent to start. If it is still null, the
			// assertion below fails.
			for (int i = 0; i < 100 && install == null; i++) {
				AppRun.run(100);
				install = shadowOf(desc).getNextStartedActivity();
			}
			assertNotNull("the downloaded package is handed to the installer", install);
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// Only the end of the path is checked, so any URI form passes as long as the path ends
			// in apps/outside.apk.
			assertTrue(install.getData().getPath().endsWith("/apps/outside.apk"));
			assertTrue(AppRun.texts(desc).contains("安装"));
			// the hand-over went through: the screen put its progress bar away
			assertEquals(View.GONE, desc.findViewById(R.id.layout_bar).getVisibility());
			// the installer left, 安装 hands it the package in the same form
			desc.findViewById(R.id.btn_done).performClick();
			// The second hand-over must carry the same URI as the first.
			assertEquals(install.getData(), shadowOf(desc).getNextStartedActivity().getData());
		} finally {
			// Death on file URI exposure is process-wide StrictMode state. It is switched off even
			// when an assertion fails, so later tests are not killed by a file address handed to
			// another app.
			StrictMode.disableDeathOnFileUriExposure();
		}
	}

	/** A package downloaded earlier and installed from 安装 leaves neither its download record nor its file behind. */
	@Test
	public void aPackageDownloadedEarlierAndInstalledLeavesNoRecordOrFile() throws Exception {
		Activity main = cityTab();
		// The file is placed where the program keeps downloads: external storage, then
		// Configuration.getDownloadPath(), then /apps/outside.apk, the same path the download test
		// ends with.
		File apk = new File(Environment.getExternalStorageDirectory(), Configuration.getDownloadPath() + "/apps/outside.apk");
		apk.getParentFile().mkdirs();
		// An empty file is enough, since the test checks only that the file is deleted.
		new FileOutputStream(apk).close();
		DownloadDao dao = new DownloadDao(main);
		// The record carries the app id app18 and the package name com.example.outside, which the
		// broadcast below names.
		dao.saveInfos(Arrays.asList(new DownloadInfo(0, 0, 50, 51,
				"http://127.0.0.1:18080/download/outside.apk", "app18", "", "外部应用", "com.example.outside", 51, 0)));
		assertTrue(tapApp(main, "外部应用"));
		Activity desc = AppRun.follow(main);
		AppRun.run(1000);
		// btn_done hands the file to the installer, and the next-started check proves an intent
		// went out.
		desc.findViewById(R.id.btn_done).performClick();
		assertNotNull(shadowOf(desc).getNextStartedActivity());
		// The broadcast announces that com.example.outside was installed. The screen's response is
		// then judged by the record and the file both being gone.
		desc.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.outside")));
		AppRun.run(100);
		assertTrue(dao.getInfos("app18").isEmpty());
		assertFalse(apk.exists());
	}

	/** A download paused before the program last stopped shows its progress again, ready to go on. */
	@Test
	public void aDownloadPausedBeforeARestartShowsItsProgress() {
		Activity main = cityTab();
		// The record's 40 is the value the bar must show once the screen restores it.
		new DownloadDao(main).saveInfos(Arrays.asList(new DownloadInfo(0, 0, 99, 40,
				"http://127.0.0.1:18080/download/outside.apk", "app18", "", "外部应用", "com.example.outside", 100, 3)));
		// no download was started in this run of the program
		Cache.DownloadCache = new HashMap<String, Downloader>();
		assertTrue(tapApp(main, "外部应用"));
		Activity desc = AppRun.follow(main);
		AppRun.run(1000);
		LinearLayout bars = (LinearLayout) desc.findViewById(R.id.layout_bar);
		assertEquals(1, bars.getChildCount());
		assertEquals(40, ((ProgressBar) bars.getChildAt(0)).getProgress());
		// A visible btn_start means the download waits to be resumed.
		assertTrue(desc.findViewById(R.id.btn_start).isShown());
	}

	@Test
	public void anInstalledOutsideAppIsStartedInItsOwnPackage() {
		Activity main = cityTab();
		android.content.pm.PackageInfo outside = new android.content.pm.PackageInfo();
		outside.packageName = "com.example.outside";
		outside.applicationInfo = new android.content.pm.ApplicationInfo();
		outside.applicationInfo.packageName = "com.example.outside";
		// Registering the package with the shadow PackageManager makes the app count as installed,
		// so the tap starts that package rather than the description screen.
		shadowOf(main.getPackageManager()).installPackage(outside);
		assertTrue(tapApp(main, "外部应用"));
		// The intent targets another package, so it is read straight from main's queue without
		// follow.
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals("com.example.outside", started.getComponent().getPackageName());
		assertEquals("com.example.outside.MainActivity", started.getComponent().getClassName());
		assertEquals("ICITY", started.getStringExtra("tag"));
	}

	@Test
	public void typeFourAndFiveAppsOpenTheScreensTheServerNamesAndAnUnbuiltOneSaysSo() {
		Activity main = cityTab();
		// Each row holds the app name, the expected activity class, and an optional extra key with
		// its expected value. A null key means no extra is checked.
		String[][] apps = {
				{ "智能公交", "com.bribetor.icity.ui.newsmartbus.New2SmartBusMainActivity", null, null },
				{ "洗车", "com.bribetor.icity.ui.carservice.CarServiceFunctionActivity", "appCode", "carwash" },
				{ "城市话题", "com.bribetor.icity.ui.newsinfo.NewsTopicActivity", "newsId", "topic01" },
				{ "城市圈子", "com.bribetor.icity.ui.circle.CircleContentListActivity", "key", "circle01" },
				{ "天翼视讯", "com.cyvotix.ui.system.SplashActivity", null, null },
				{ "周边商户", "com.bribetor.icity.ui.merchant.MerchantIndexActivity", "category_key", "food" } };
		for (String[] app : apps) {
			assertTrue(app[0], tapApp(main, app[0]));
			// main's queue was drained by cityTab, and each pass takes one intent, so the intent
			// read is the one this tap started.
			Intent started = shadowOf(main).getNextStartedActivity();
			assertNotNull(app[0], started);
			assertEquals(app[1], started.getComponent().getClassName());
			if (app[2] != null) {
				assertEquals(app[3], started.getStringExtra(app[2]));
			}
			nextTap();
		}
		assertTrue(tapApp(main, "敬请期待"));
		// For 敬请期待 nothing starts; the only effect is the toast.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("内容正在建设中，敬请期待", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anAppNotOpenInTheCityTakesAVote() {
		Activity main = cityTab();
		assertTrue(tapApp(main, "天水旅游"));
		Activity unopen = AppRun.follow(main);
		assertTrue(unopen instanceof AppUnOpenActivity);
		List<String> shown = shown(unopen);
		assertTrue(shown.toString(), shown.contains("天水旅游暂未在您所在的城市开通，投票支持开通天水旅游吧"));
		assertTrue(shown.contains("已开通地区：天水"));
		assertTrue(AppRun.click(unopen, "投票支持开通"));
		// The vote's reply updates the count on the same screen.
		AppRun.run(800);
		assertEquals("tstour", params("/icce/icity_save_app_vote").get("app_code"));
		assertTrue(shown(unopen).contains("已有12人投票"));
		// nothing was opened or logged for it
		assertNull(AppRun.server().lastRequest("/icce/icity_save_use_log"));
	}

	@Test
	public void anAppTheUserMayNotUseYetIsUnlockedWithOrangesAndThenOpens() {
		Activity main = cityTab();
		// Signing in and setting the integral to 12 gives the user 12 oranges, which the locked
		// screen reads.
		AppRun.signIn((BaseActivity) main);
		((BaseActivity) main).setIntegral("12");
		assertTrue(tapApp(main, "会员专区"));
		Activity locked = AppRun.follow(main);
		assertTrue(locked instanceof UnuseableActivity);
		List<String> shown = shown(locked);
		assertTrue(shown.toString(), shown.contains("您现在拥有:12个橙子"));
		// A locked app is not logged as used while it stays locked.
		assertNull(AppRun.server().lastRequest("/icce/icity_save_use_log"));

		// After spending 5 of the 12, the screen finishes, the stored integral becomes 7 (12 − 5),
		// and the app's web page opens.
		assertTrue(AppRun.click(locked, "使用5个橙子开启此功能"));
		AppRun.run(800);
		Map<String, String> exchange = params("/icce/ic_exchange_app");
		assertEquals("vip", exchange.get("app_code"));
		assertEquals("5", exchange.get("orange_size"));
		assertTrue(locked.isFinishing());
		assertEquals("7", ((BaseActivity) locked).getIntegral());
		Activity web = AppRun.follow(locked);
		assertTrue(web instanceof WebAppActivity);
		String url = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(stand("h5/vip.html?")));
	}

	@Test
	public void theOlderCityTabWhoseScreenClosedBeforeItsResultKeepsTheResult() {
		AppRun.server().clearRequests();
		// The extras let AppUnOpenActivity start up so it can act as the fragment's host.
		Intent intent = new Intent().putExtra("app_name", "智能公交").putExtra("open_area", "").putExtra("appCode", "smartbus");
		ActivityController<AppUnOpenActivity> host = Robolectric.buildActivity(AppUnOpenActivity.class, intent).setup();
		// commitNow attaches the fragment at once, so its list request goes out before the host is
		// torn down.
		host.get().getSupportFragmentManager().beginTransaction().add(new CityServerFragment20171023(), "city").commitNow();
		// The host is destroyed before the list reply arrives. AppRun.sent and run(1000) then
		// deliver the reply.
		host.pause().stop().destroy();
		AppRun.sent("/icce5/icity_app_list");
		AppRun.run(1000);
		// weather in the host's init params shows the reply was still stored after its screen was
		// gone.
		assertNotNull(host.get().getInitCityServiceParams().get("weather"));
	}
}
