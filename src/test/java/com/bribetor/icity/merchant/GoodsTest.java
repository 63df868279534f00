/*
 * Robolectric tests of buying goods. AdDetailActivity.icityShowGoodsDetail opens
 * GoodsDetailActivity for a commodity key, its buy button shows a spec popup, and a chosen spec
 * with a delivery tag leads to GoodsConfirmActivity and then IcityPayActivity. Paying on the
 * confirm screen fetches the chosen spec by commodity_sub_key before the order is built, whose
 * goods_id is the spec key and whose name joins goods and spec names. The other tests check that a
 * link inside the goods page opens another goods page, and that a sold-out or unchosen spec starts
 * nothing.
 */
package com.bribetor.icity.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.ad.AdDetailActivity;
import com.bribetor.icity.ui.goods.GoodsConfirmActivity;
import com.bribetor.icity.ui.goods.GoodsDetailActivity;
import com.bribetor.icity.ui.sys.IcityPayActivity;
import com.bribetor.icity.util.JSONUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Goods from an ad page's link: the spec, delivery and address, the order at the checkout. */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {

	@Test
	public void theAdPagesGoodsLinkOpensGoodsThatAreOrderedForDeliveryAtTheCheckout() {
		AppRun.server();
		Screens.signIn();
		// an index banner's ad page, as the banner opens it; its page script calls icityShowGoodsDetail
		Intent banner = new Intent().putExtra("adKey", "ad001").putExtra("title", "百合节").putExtra("CONTENT",
				"<p>兰州百合</p>");
		AdDetailActivity ad = AppRun.launch(AdDetailActivity.class, banner);
		// Called directly as the page script would call it; g001 becomes the commodity_key of the
		// goods request.
		ad.icityShowGoodsDetail("g001");
		Activity goods = AppRun.follow(ad);
		assertTrue(goods instanceof GoodsDetailActivity);
		AppRun.run(500);
		assertEquals("g001", Screens.params("/icce5/icity_commodity_info").get("commodity_key"));
		assertTrue(Screens.shows(goods, "百合礼盒"));
		assertTrue(Screens.shows(goods, "兰州鲜百合，产地直发"));
		assertTrue(Screens.shows(goods, "￥68起"));
		assertTrue(Screens.shows(goods, "正品保障"));

		goods.findViewById(R.id.buy_now_btn).performClick();
		AppRun.run(300);
		// Screens.popup returns the shown spec popup, whose texts hold each spec and the sold
		// count.
		View choose = Screens.popup();
		assertTrue(Screens.texts(choose).contains("500克装"));
		assertTrue(Screens.texts(choose).contains("已售1024件"));
		// Picking the delivery tag adds its fee, 10, to the order.
		Screens.touchTag(choose, "送货上门");
		choose.findViewById(R.id.buy_now_btn).performClick();
		AppRun.run(300);
		Activity confirm = AppRun.follow(goods);
		assertTrue(confirm instanceof GoodsConfirmActivity);
		AppRun.run(500);
		assertTrue(Screens.shows(confirm, "收货人: 王五"));
		assertTrue(Screens.shows(confirm, "送货上门"));

		confirm.findViewById(R.id.pay_now_btn).performClick();
		AppRun.run(800);
		// The spec chosen in the popup is fetched again by its key when paying.
		assertEquals("gs01", Screens.params("/icce5/icity_commodity_sub_info").get("commodity_sub_key"));
		Activity pay = AppRun.follow(confirm);
		assertTrue(pay instanceof IcityPayActivity);
		Map<String, Object> order = JSONUtil.readJsonMapObject(pay.getIntent().getStringExtra("params"));
		assertEquals("gs01", order.get("goods_id"));
		assertEquals("百合礼盒(500克装)", order.get("goods_name"));
		// receive_address joins receiver name, phone and region with street by commas.
		assertEquals("王五,13900000001,兰州市 城关区东方红广场1号", order.get("receive_address"));
		AppRun.run(500);
		// 68 for the goods and 10 for the delivery; the checkout takes the order
		assertFalse(pay.isFinishing());
		assertTrue(Screens.shows(pay, "订单金额：￥78"));
	}

	@Test
	public void aLinkInTheGoodsIntroductionOpensTheLinkedGoods() {
		AppRun.server();
		Activity goods = AppRun.launch(GoodsDetailActivity.class, new Intent().putExtra("COMMODITY_INFO_KEY", "g001"));
		AppRun.run(500);
		WebView page = (WebView) goods.findViewById(R.id.web_view);
		// The WebView client is called directly with a link whose newsId is g001, and it opens a
		// new goods page keyed by that newsId.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				"http://m.news-portal.example/main!openNews.do?newsId=g001");
		Activity linked = AppRun.follow(goods);
		assertTrue(linked instanceof GoodsDetailActivity);
		assertEquals("g001", linked.getIntent().getStringExtra("COMMODITY_INFO_KEY"));
		AppRun.run(500);
		assertTrue(Screens.shows(linked, "百合礼盒"));
	}

	@Test
	public void aSoldOutOrUnchosenSpecIsNotOrdered() {
		AppRun.server();
		Screens.signIn();
		AdDetailActivity ad = AppRun.launch(AdDetailActivity.class, new Intent().putExtra("adKey", "ad001")
				.putExtra("title", "百合节").putExtra("CONTENT", "<p>兰州百合</p>"));
		ad.icityShowGoodsDetail("g001");
		Activity goods = AppRun.follow(ad);
		AppRun.run(500);
		goods.findViewById(R.id.buy_now_btn).performClick();
		AppRun.run(300);
		View choose = Screens.popup();
		// the 1000克装 is sold out: the count drops to 0 and nothing is ordered
		Screens.touchTag(choose, "1000克装");
		choose.findViewById(R.id.buy_now_btn).performClick();
		AppRun.run(300);
		// A null from follow shows no screen was started.
		assertEquals(null, AppRun.follow(goods));
		assertEquals("库存不足，请选择其他规格", ShadowToast.getTextOfLatestToast());
		// tapping the chosen spec again leaves none chosen
		Screens.touchTag(choose, "1000克装");
		choose.findViewById(R.id.buy_now_btn).performClick();
		AppRun.run(300);
		assertEquals(null, AppRun.follow(goods));
		assertEquals("请选择一种规格", ShadowToast.getTextOfLatestToast());
	}
}
