/*
 * Covers the screens opened by the city tab's apps and the main screen's columns, mostly by
 * tapping as a user does and following each started activity with AppRun.follow. Shared helpers
 * come from CityServiceTest, and setUp calls forgetFileProviderFolders before each test. Web pages
 * are driven through the WebView shadow. A test either calls the object registered as the icity
 * JavaScript interface or calls the WebViewClient's shouldOverrideUrlLoading directly, then reads
 * the next started intent or the last loaded URL. Some detail screens are built with
 * Robolectric.buildActivity from a hand-made intent instead of being tapped to.
 */
package com.bribetor.icity.cityservice;

import static com.bribetor.icity.cityservice.CityServiceTest.cityTab;
import static com.bribetor.icity.cityservice.CityServiceTest.forgetFileProviderFolders;
import static com.bribetor.icity.cityservice.CityServiceTest.nextTap;
import static com.bribetor.icity.cityservice.CityServiceTest.params;
import static com.bribetor.icity.cityservice.CityServiceTest.shown;
import static com.bribetor.icity.cityservice.CityServiceTest.stand;
import static com.bribetor.icity.cityservice.CityServiceTest.tapApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.StrictMode;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.app.DataDetailActivity;
import com.bribetor.icity.ui.app.DataInvokeActivity;
import com.bribetor.icity.ui.app.EventAppActivity;
import com.bribetor.icity.ui.app.EventCommentListActivity;
import com.bribetor.icity.ui.app.H5ViewActivity;
import com.bribetor.icity.ui.app.H5ViewExternalActivity;
import com.bribetor.icity.ui.app.NewsVideoDetailActivity;
import com.bribetor.icity.ui.app.PicUploadActivity;
import com.bribetor.icity.ui.app.VideoPlayActivity;
import com.bribetor.icity.ui.app.newWeatherDetailActivity;
import com.bribetor.icity.ui.userphone.UsedPhoneActivity;
import com.bribetor.icity.ui.userphone.UsedPhoneSearchActivity;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.widget.ViewFlow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The screens the city tab's apps open: data apps, events, weather, common phones, the car row and web pages. */
@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {

	@Before
	public void setUp() throws Exception {
		forgetFileProviderFolders();
	}

	/**
	 * Clicks a row of the list with id list as a tap would. The row's view is built from the
	 * adapter with no recycled view, and the row index serves as both position and id. The looper
	 * then runs 300 ms for whatever the click starts.
	 */
	static void tapRow(Activity a, int row) {
		ListView list = (ListView) a.findViewById(R.id.list);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		AppRun.run(300);
	}

	@Test
	public void aDataAppListsItsRowsAndARowOpensItsDetail() {
		Activity main = cityTab();
		assertTrue(tapApp(main, "便民查询"));
		Activity list = AppRun.follow(main);
		assertTrue(list instanceof DataInvokeActivity);
		// 800 ms of looper time lets the app-invoke request return before the rows are read.
		AppRun.run(800);
		List<String> shown = shown(list);
		assertTrue(shown.toString(), shown.contains("供暖报修电话公布") && shown.contains("停水通知") && shown.contains("36阅读"));
		// The list is asked for through the app-invoke request, whose req field is a JSON string
		// carrying the app code.
		assertTrue(params("/icce/ic_app_invoke").get("req").contains("\"app_code\":\"datainvoke\""));

		// Tapping a row first opens another DataInvokeActivity, which asks for the detail of d01.
		// That screen then leads on to the detail screen.
		tapRow(list, 0);
		Activity again = AppRun.follow(list);
		assertTrue(again instanceof DataInvokeActivity);
		AppRun.run(800);
		String req = params("/icce/ic_app_invoke").get("req");
		assertTrue(req, req.contains("\"sub_fun\":\"detail\"") && req.contains("\"value\":\"d01\""));
		Activity detail = AppRun.follow(again);
		assertTrue(detail instanceof DataDetailActivity);
		shown = shown(detail);
		assertTrue(shown.toString(), shown.contains("供暖报修电话公布") && shown.contains("2018-03-01"));
	}

	/** A detail in the mixed style pages through each image of its list. */
	@Test
	public void aMixedDetailShowsEachOfItsImages() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("NEWS_TITLE", "供暖报修电话公布");
		data.put("CONTENT", "报修电话：0931-12345");
		// The two image URLs are joined by |, and the assertions below expect the ViewFlow's
		// adapter to count 2 pages, the first being an ImageView.
		data.put("IMG", "http://127.0.0.1:18080/img/d01a.png|http://127.0.0.1:18080/img/d01b.png");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DataDetailActivity.class);
		intent.putExtra("appName", "便民查询");
		intent.putExtra("style", "8");
		intent.putExtra("data", data);
		Activity detail = Robolectric.buildActivity(DataDetailActivity.class, intent).setup().get();
		AppRun.run(300);
		ViewFlow images = (ViewFlow) detail.findViewById(R.id.viewflow);
		assertTrue(images.isShown());
		assertEquals(2, images.getAdapter().getCount());
		assertTrue(images.getChildAt(0) instanceof ImageView);
	}

	/** On Android 7 and later a file that a detail page downloads opens in its viewer. */
	@Test
	public void onAndroid7AndLaterAFileADetailDownloadsOpensInItsViewer() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("NEWS_TITLE", "预约挂号离线包");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DataDetailActivity.class);
		intent.putExtra("appName", "便民查询");
		intent.putExtra("style", "7");
		intent.putExtra("data", data);
		Activity detail = Robolectric.buildActivity(DataDetailActivity.class, intent).setup().get();
		WebView page = (WebView) detail.findViewById(R.id.web_view);
		// as the platform sets it for an app whose target is Android 7 or later
		StrictMode.enableDeathOnFileUriExposure();
		try {
			// The download listener is fired as the page would fire it, and the dialog's positive
			// button accepts the download.
			shadowOf(page).getDownloadListener().onDownloadStart(stand("download/yygh.zip"), "", "", "application/zip", 0);
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Intent opened = null;
			// The loop polls up to 50 times with 100 ms of looper time each, about five seconds,
			// for the viewer intent. The file is downloaded in the background first.
			for (int i = 0; i < 50 && opened == null; i++) {
				AppRun.run(100);
				opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			assertNotNull(opened);
			assertTrue(opened.getData().getPath().endsWith("/yygh.zip"));
			AppRun.run(300);
			assertEquals("正在后台下载yygh.zip...", ShadowToast.getTextOfLatestToast());
		} finally {
			// The strict-mode setting is turned off again even when an assertion fails, so later
			// tests in the same process do not inherit it.
			StrictMode.disableDeathOnFileUriExposure();
		}
	}

	@Test
	public void anEventShowsItsCommentsTakesOneAndSendsAnOrder() {
		Activity main = cityTab();
		// Signing in first is what lets the comment sent below carry AppRun.USER_ID as user_id.
		AppRun.signIn((BaseActivity) main);
		Activity event = foodEvent(main);
		assertTrue(event instanceof EventAppActivity);
		assertTrue(shown(event).contains("牛肉面品鉴会"));

		// the comment bar opens the event's comments
		event.findViewById(R.id.commentClick).performClick();
		Activity comments = AppRun.follow(event);
		assertTrue(comments instanceof EventCommentListActivity);
		AppRun.run(800);
		Map<String, String> asked = params("/icce/ic_get_comment");
		assertEquals("f01", asked.get("msg_id"));
		assertEquals("00C", asked.get("comment_type"));
		List<String> shown = shown(comments);
		assertTrue(shown.toString(), shown.contains("2条评论") && shown.contains("一定去") && shown.contains("市民乙"));
		// Finishing the comments screen sets its result. Its commentNum of 2 matches the two
		// comments shown.
		comments.finish();
		assertEquals("2", shadowOf(comments).getResultIntent().getStringExtra("commentNum"));

		((EditText) event.findViewById(R.id.commentContent)).setText("我报名");
		event.findViewById(R.id.btn_send).performClick();
		AppRun.run(800);
		Map<String, String> sent = params("/icce/ic_add_comment");
		assertEquals("我报名", sent.get("content"));
		assertEquals("f01", sent.get("msg_id"));
		assertEquals(AppRun.USER_ID, sent.get("user_id"));

		// the page's order goes to the server through the bridge
		Object page = shadowOf((WebView) event.findViewById(R.id.web_view)).getJavascriptInterface("icity");
		((EventAppActivity) page).alipay(AppRun.USER_ACCOUNT, "o1001", "3000", "发票抬头", "http://127.0.0.1:18080/h5/order_back.html");
		AppRun.run(800);
		assertEquals("o1001", params("/icce/ic_order_save_third").get("orderCode"));
	}

	@Test
	public void theWeatherPillOpensTheForecast() {
		Activity main = cityTab();
		// The weather pill must be visible on the city tab before it is clicked.
		assertTrue(main.findViewById(R.id.weather_rl).isShown());
		main.findViewById(R.id.weather_rl).performClick();
		Activity weather = AppRun.follow(main);
		assertTrue(weather instanceof newWeatherDetailActivity);
		AppRun.run(1500);
		List<String> shown = shown(weather);
		assertTrue(shown.toString(), shown.contains("03-02 周五") && shown.contains("4~17") && shown.contains("多云"));
	}

	@Test
	public void commonPhonesShowByCategoryDialAndSearch() {
		Activity main = cityTab();
		assertTrue(tapApp(main, "常用电话"));
		Activity phones = AppRun.follow(main);
		assertTrue(phones instanceof UsedPhoneActivity);
		AppRun.run(800);
		assertNotNull(AppRun.server().lastRequest("/icce/ic_get_used_phone"));
		List<String> shown = shown(phones);
		assertTrue(shown.toString(), shown.contains("便民服务") && shown.contains("医疗急救") && shown.contains("供暖报修"));

		ListView types = (ListView) phones.findViewById(R.id.typeLv);
		// Clicking the second category filters the number list to that category: 急救中心 appears and
		// 供暖报修 is gone.
		types.performItemClick(types.getChildAt(1), 1, 1);
		AppRun.run(300);
		shown = shown(phones);
		assertTrue(shown.toString(), shown.contains("急救中心") && !shown.contains("供暖报修"));
		ListView numbers = (ListView) phones.findViewById(R.id.phoneLv);
		// The number row's phone area starts the dialer with tel:120. ACTION_DIAL only fills in
		// the number and places no call.
		numbers.getChildAt(0).findViewById(R.id.phoneTelLl).performClick();
		Intent dial = shadowOf(phones).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:120", dial.getDataString());

		((EditText) phones.findViewById(R.id.searchEt)).setText("报修");
		phones.findViewById(R.id.searchBtn).performClick();
		Activity found = AppRun.follow(phones);
		assertTrue(found instanceof UsedPhoneSearchActivity);
		shown = shown(found);
		assertTrue(shown.toString(), shown.contains("供暖报修") && shown.contains("自来水报修") && !shown.contains("急救中心"));
	}

	@Test
	public void theCarColumnShowsTheUsersCarCardAndAdAndOpensTheirPages() {
		Activity main = AppRun.startMain();
		AppRun.signIn((BaseActivity) main);
		main.findViewById(R.id.togeButton).performClick();
		AppRun.run(1500);
		android.support.v7.widget.RecyclerView columns = (android.support.v7.widget.RecyclerView) main.findViewById(R.id.column_list_view);
		// Scrolling to the last column brings the car card into view before its texts are read.
		columns.scrollToPosition(columns.getAdapter().getItemCount() - 1);
		AppRun.run(300);
		List<String> shown = shown(main);
		assertTrue(shown.toString(), shown.contains("爱车") && shown.contains("甘A12*45") && shown.contains("30天"));

		AppRun.click(main, "余额：12.50元");
		Intent card = shadowOf(main).getNextStartedActivity();
		assertEquals("com.bribetor.icity.ui.merchant.MerchantCardDetailActivity", card.getComponent().getClassName());
		// The balance shown as 12.50元 is passed on multiplied by 100, as the string 1250.
		assertEquals("1250", card.getStringExtra("cardBalance"));

		AppRun.click(main, "车辆管理");
		Intent manage = shadowOf(main).getNextStartedActivity();
		assertEquals(H5ViewActivity.class.getName(), manage.getComponent().getClassName());
		// The car management page gets its address with the vehicle id v01 and type 00A in the
		// query string.
		assertEquals(stand("h5/car.html?vehicleId=v01&type=00A"), manage.getStringExtra("HTTPURL"));

		AppRun.click(main, "点击查看");
		Intent ad = shadowOf(main).getNextStartedActivity();
		assertEquals(H5ViewActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals(stand("h5/car_insurance.html"), ad.getStringExtra("HTTPURL"));
	}

	@Test
	public void anExternalPageWithoutALineOpensNoBusScreen() {
		Activity main = cityTab();
		((BaseActivity) main).viewExternalWeather(main, "http://127.0.0.1:18080/h5/weather.html");
		Activity page = AppRun.follow(main);
		assertTrue(page instanceof H5ViewExternalActivity);
		H5ViewExternalActivity bridge = (H5ViewExternalActivity) shadowOf((WebView) page.findViewById(R.id.web_view))
				.getJavascriptInterface("icity");
		// An empty line number makes the bridge show the incomplete-line toast and start nothing.
		// A line number of 1 starts the line info screen with lineNo 1.
		bridge.toBusInfoView("", "0", "");
		assertNull(shadowOf(page).getNextStartedActivity());
		assertEquals("公交线路信息不全,请联系客服人员!", ShadowToast.getTextOfLatestToast());
		bridge.toBusInfoView("1", "0", "1路");
		Intent bus = shadowOf(page).getNextStartedActivity();
		assertEquals("com.bribetor.icity.ui.newsmartbus.New2SmartBusLineInfoActivity", bus.getComponent().getClassName());
		assertEquals("1", bus.getStringExtra("lineNo"));
	}

	@Test
	public void aVideoAppsRowOpensTheVideoAndItsPlayer() {
		Activity main = cityTab();
		assertTrue(tapApp(main, "路况视频"));
		Activity list = AppRun.follow(main);
		AppRun.run(800);
		List<String> shown = shown(list);
		assertTrue(shown.toString(), shown.contains("南关什字路况") && shown.contains("00:01:05"));
		((ListView) list.findViewById(R.id.list)).getChildAt(0).performClick();
		Activity video = AppRun.follow(list);
		assertTrue(video instanceof NewsVideoDetailActivity);
		shown = shown(video);
		assertTrue(shown.toString(), shown.contains("南关什字路况") && shown.contains("西关什字路况"));
		video.findViewById(R.id.news_video_detail_image).performClick();
		Intent play = shadowOf(video).getNextStartedActivity();
		assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(stand("video/v01.m3u8"), play.getStringExtra("LiveUrl"));
	}

	@Test
	public void aWebAppsPageReachesLoginPayPhotosAddressMapAndBusThroughItsBridge() {
		Activity main = cityTab();
		assertTrue(tapApp(main, "城市指南"));
		Activity web = AppRun.follow(main);
		WebView view = (WebView) web.findViewById(R.id.web_view);
		H5ViewActivity page = (H5ViewActivity) shadowOf(view).getJavascriptInterface("icity");

		page.toLogin();
		Intent login = shadowOf(web).getNextStartedActivity();
		assertEquals("com.bribetor.icity.ui.LoginActivity", login.getComponent().getClassName());
		assertEquals("webapp", login.getStringExtra("from"));
		AppRun.signIn((BaseActivity) web);
		// The login result is delivered only after AppRun.signIn, so the page is handed the
		// signed-in user.
		shadowOf(web).receiveResult(login, H5ViewActivity.LOGIN_RESULT, new Intent());
		AppRun.run(100);
		// After the login result, the page receives the user's id and account through a
		// javascript: URL that calls icityLoginResult.
		assertTrue(shadowOf(view).getLastLoadedUrl(), shadowOf(view).getLastLoadedUrl().startsWith("javascript:icityLoginResult('u1001','13900000001'"));

		page.icityPayOrder(AppRun.USER_ID, AppRun.USER_ACCOUNT, "{\"order\":\"o1\"}");
		Intent pay = shadowOf(web).getNextStartedActivity();
		assertEquals("com.bribetor.icity.ui.sys.IcityPayActivity", pay.getComponent().getClassName());
		// The pay result's resCode and resMsg are passed, in that order, into the page's
		// icityOrderResult call.
		shadowOf(web).receiveResult(pay, H5ViewActivity.PAY_RESULT, new Intent().putExtra("resCode", "0").putExtra("resMsg", "支付成功"));
		AppRun.run(100);
		assertEquals("javascript:icityOrderResult('0','支付成功');", shadowOf(view).getLastLoadedUrl());

		page.icityTakePhoto("http://127.0.0.1:18080/upload/photo", "p1", "undefined");
		Intent photos = shadowOf(web).getNextStartedActivity();
		assertEquals(PicUploadActivity.class.getName(), photos.getComponent().getClassName());
		// With undefined as the third argument, the upload screen is started with maxSize 6.
		assertEquals("6", photos.getStringExtra("maxSize"));

		page.selectAddress();
		assertEquals("com.bribetor.icity.ui.sys.AddressManageActivity", shadowOf(web).getNextStartedActivity().getComponent().getClassName());
		page.toAMapView("兰州站", "火车站东路", "36.03", "103.85");
		assertEquals("36.03", shadowOf(web).getNextStartedActivity().getStringExtra("placeLat"));
		page.toBusInfoView("", "0", "");
		assertNull(shadowOf(web).getNextStartedActivity());
		page.toBusInfoView("1", "0", "1路");
		assertEquals("1路", shadowOf(web).getNextStartedActivity().getStringExtra("lineName"));
	}

	@Test
	public void aLoginLinkWithItsReturnAddressOpensTheLoginFromAnEvent() {
		Activity main = cityTab();
		Activity event = foodEvent(main);
		WebView view = (WebView) event.findViewById(R.id.web_view);
		// A link to the login URL with a back parameter is taken by the WebViewClient and opens
		// the login screen.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, Configuration.getLoginUrl() + "?back=event");
		Intent login = shadowOf(event).getNextStartedActivity();
		assertEquals("com.bribetor.icity.ui.LoginActivity", login.getComponent().getClassName());
	}

	@Test
	public void aLinkToAnotherSiteOpensInTheBrowserAndALinkOnTheSameSiteStaysInThePage() {
		Activity main = cityTab();
		Activity event = foodEvent(main);
		// A link to another site opens outside the page, and its address is returned unchanged.
		assertEquals("http://m.shop.example/noodles.html", linkOpensOutside(event, "http://m.shop.example/noodles.html"));

		((BaseActivity) main).viewExternalWeather(main, "http://127.0.0.1:18080/h5/weather.html");
		Activity weather = AppRun.follow(main);
		// On the weather page, a link on the page's own host stays inside the page, while another
		// site's link opens outside.
		assertNull(linkOpensOutside(weather, "http://127.0.0.1:18080/h5/weather_week.html"));
		assertEquals("http://www.weather.example/radar.html", linkOpensOutside(weather, "http://www.weather.example/radar.html"));

		nextTap();
		assertTrue(tapApp(main, "城市指南"));
		Activity web = AppRun.follow(main);
		assertNull(linkOpensOutside(web, "http://127.0.0.1:18080/h5/guide_more.html"));
		assertEquals("http://www.map.example/", linkOpensOutside(web, "http://www.map.example/"));
	}

	/** The food-event app's first event, opened from its list and detail as a user taps them. */
	private static Activity foodEvent(Activity main) {
		assertTrue(tapApp(main, "美食活动"));
		Activity list = AppRun.follow(main);
		AppRun.run(800);
		// Tapping the first event goes through a detail activity, which itself starts the event
		// screen returned here.
		tapRow(list, 0);
		Activity detail = AppRun.follow(list);
		AppRun.run(800);
		return AppRun.follow(detail);
	}

	/** Follows a link in the page; gives the address opened outside it, or null when the page loads it itself. */
	private static String linkOpensOutside(Activity page, String link) {
		WebView view = (WebView) page.findViewById(R.id.web_view);
		// The client's return value must agree with what it did: true goes with a started intent,
		// and false with none.
		boolean handled = shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link);
		Intent out = shadowOf(page).getNextStartedActivity();
		assertEquals(handled, out != null);
		if (out == null) {
			return null;
		}
		// A link opened outside is started with ACTION_VIEW, and its data string is the address
		// this helper returns.
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		return out.getDataString();
	}

	@Test
	public void anExternalPageAskingTheLoginWithoutAReturnAddressComesBackToItself() {
		Activity main = cityTab();
		((BaseActivity) main).viewExternalWeather(main, "http://127.0.0.1:18080/h5/weather.html");
		Activity page = AppRun.follow(main);
		H5ViewExternalActivity bridge = (H5ViewExternalActivity) shadowOf((WebView) page.findViewById(R.id.web_view))
				.getJavascriptInterface("icity");
		// Asking for the login URL with no back parameter opens the login screen with HTTPURL set
		// to the page's own address, so the login comes back to it.
		bridge.getUrl(Configuration.getLoginUrl());
		Intent login = shadowOf(page).getNextStartedActivity();
		assertEquals("com.bribetor.icity.ui.LoginActivity", login.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18080/h5/weather.html", login.getStringExtra("HTTPURL"));
	}
}
