/*
 * Three tests cover finding a merchant: the category list opened from the app list, narrowed by a
 * business circle; the business list with its own circle menu; and the name search. Each test
 * drives the screens through Screens and AppRun helpers. It then checks the parameters the app
 * sent to the merchant list and search requests, along with the merchants left on screen. The
 * circle menus open as two popups in turn: a district first, then a circle within it.
 */
package com.bribetor.icity.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.view.View;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.merchant.MerchantBusinessActivity;
import com.bribetor.icity.ui.merchant.MerchantBusinessSearchActivity;
import com.bribetor.icity.ui.merchant.MerchantDetailActivity;
import com.bribetor.icity.ui.merchant.MerchantIndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Finding a merchant from the city tab's app list (category, business circle, search). */
@RunWith(RobolectricTestRunner.class)
public class MerchantFindTest {

	@Test
	public void theAppListOpensTheMerchantsOfItsCategoryAndACircleNarrowsThem() throws Exception {
		Activity list = Screens.openMerchants(true);
		assertTrue(list instanceof MerchantIndexActivity);
		assertTrue(Screens.shows(list, "金城牛肉面馆"));
		assertTrue(Screens.shows(list, "满100元减20元"));
		Map<String, String> sent = Screens.params("/icce/icity_get_merchants_list");
		assertEquals("food", sent.get("category_key"));
		// The first page asked for is page_num "0".
		assertEquals("0", sent.get("page_num"));
		assertEquals(Screens.USER_ID, sent.get("user_id"));
		// The sign is recomputed from the request's own time value with the signed-in account and
		// user id, so the check holds whatever time was sent.
		assertEquals(Screens.merchantSign(sent.get("time"), Screens.USER_ACCOUNT, Screens.USER_ID), sent.get("sign"));

		// the business circles: 七里河区 → 西站
		list.findViewById(R.id.merchant_circle_rl).performClick();
		AppRun.run(500);
		View circles = Screens.popup();
		assertTrue(Screens.texts(circles).contains("附近"));
		// Tapping a district replaces the popup with that district's circles, so the popup is
		// fetched again before the next tap.
		assertTrue(Screens.tap(circles, "七里河区"));
		circles = Screens.popup();
		assertTrue(Screens.tap(circles, "西站"));
		AppRun.run(1000);
		// This list sends the circle's key (bc03), while the business list below sends the
		// circle's name.
		assertEquals("bc03", Screens.params("/icce/icity_get_merchants_list").get("circle_key"));
		assertTrue(Screens.shows(list, "黄河烤鱼"));
		// After narrowing to 西站, the merchant from the unfiltered list is no longer shown.
		assertFalse(Screens.shows(list, "金城牛肉面馆"));
	}

	@Test
	public void theBusinessListSendsTheCirclePickedFromItsMenu() {
		AppRun.server().clearRequests();
		Activity list = AppRun.launch(MerchantBusinessActivity.class, new Intent().putExtra("category_key", "food"));
		AppRun.run(500);
		// Before any circle is picked, circle_key is sent as an empty string.
		assertEquals("", Screens.params("/icce/icity_get_merchants_list").get("circle_key"));
		// The tv_01 view opens the circle menu on this screen.
		list.findViewById(R.id.tv_01).performClick();
		AppRun.run(300);
		assertTrue(Screens.tap(Screens.popup(), "七里河区"));
		assertTrue(Screens.tap(Screens.popup(), "西站"));
		AppRun.run(500);
		Map<String, String> sent = Screens.params("/icce/icity_get_merchants_list");
		// The picked circle goes out by its name, 西站, and category_key is still the one from the
		// launch intent.
		assertEquals("西站", sent.get("circle_key"));
		assertEquals("food", sent.get("category_key"));
	}

	@Test
	public void theSearchFindsAMerchantByNameAndOpensIt() {
		Activity list = Screens.merchantList(false);
		list.findViewById(R.id.search_layout).performClick();
		AppRun.run(300);
		Activity search = AppRun.follow(list);
		assertTrue(search instanceof MerchantBusinessSearchActivity);
		((EditText) search.findViewById(R.id.lines_name_edit)).setText("烤鱼");
		AppRun.run(1000);
		Map<String, String> sent = Screens.params("/icce/icity_search_merchant_by_name");
		assertEquals("烤鱼", sent.get("name_key"));
		// The search also sends category_key "food" alongside the typed name.
		assertEquals("food", sent.get("category_key"));
		assertTrue(Screens.shows(search, "黄河烤鱼"));
		assertFalse(Screens.shows(search, "金城牛肉面馆"));
		assertTrue(Screens.tap(search, "黄河烤鱼"));
		Activity detail = AppRun.follow(search);
		assertTrue(detail instanceof MerchantDetailActivity);
		// The tapped result opens the detail page for merchant m002.
		assertEquals("m002", Screens.params("/icce/icity_get_merchant_details_new").get("merchant_key"));
	}
}
