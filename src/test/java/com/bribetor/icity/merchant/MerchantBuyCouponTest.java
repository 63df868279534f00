/*
 * One test drives a coupon purchase from the merchant page to the checkout and back. It buys two
 * coupons and pays with Alipay, whose answer comes back unpaid. Each step checks the request
 * parameters the app sent and the text the screen shows. The checkout's result is then handed to
 * the coupon page, which must show the failure and stay open.
 */
package com.bribetor.icity.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.merchant.MerchantBuyCouponsActivity;
import com.bribetor.icity.ui.sys.IcityPayActivity;
import com.bribetor.icity.util.JSONUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Buying a merchant's coupon through the checkout; Alipay's stand-in answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class MerchantBuyCouponTest {

	@Test
	public void twoCouponsGoToTheCheckoutAndTheUnpaidAlipayResultComesBack() {
		Activity detail = Screens.openDetail(true);
		assertTrue(Screens.tap(detail, "双人套餐券"));
		Activity coupon = AppRun.follow(detail);
		assertTrue(coupon instanceof MerchantBuyCouponsActivity);
		// Lets the coupon details request answer before the page's text is checked.
		AppRun.run(500);
		assertEquals("c001", Screens.params("/icce/icity_get_merchant_coupons_details").get("coupons_key"));
		assertTrue(Screens.shows(coupon, "金城牛肉面馆"));
		assertTrue(Screens.shows(coupon, "每个账号最多购买3份,剩余20份"));
		assertTrue(Screens.shows(coupon, "¥39.90"));
		coupon.findViewById(R.id.plus).performClick();
		// A single tap on plus takes the count from 1 to 2, so the total doubles from 39.90 to
		// 79.80.
		assertTrue(Screens.shows(coupon, "¥79.80"));

		assertTrue(Screens.tap(coupon, "立即购买"));
		AppRun.run(500);
		// The coupon is verified for the user before the checkout opens.
		assertEquals("c001", Screens.params("/icce/icity_verify_coupons_by_user").get("coupons_key"));
		Activity pay = AppRun.follow(coupon);
		assertTrue(pay instanceof IcityPayActivity);
		assertEquals("0", pay.getIntent().getStringExtra("isEncryption"));
		// The order reaches the checkout as a JSON string in the params extra, and its values are
		// read back as strings, so goods_num is "2".
		Map<String, Object> order = JSONUtil.readJsonMapObject(pay.getIntent().getStringExtra("params"));
		assertEquals("m001", order.get("merchant_id"));
		assertEquals("2", order.get("goods_num"));
		// The order id must end with the part of USER_ID from index 27 on.
		assertTrue(((String) order.get("order_id")).endsWith(Screens.USER_ID.substring(27)));
		AppRun.run(500);
		assertTrue(Screens.shows(pay, "双人套餐券"));
		assertTrue(Screens.shows(pay, "数量：2"));
		// The checkout drops the trailing zero (79.8) and uses the full-width ￥ sign, unlike the
		// coupon page.
		assertTrue(Screens.shows(pay, "订单金额：￥79.8"));

		assertTrue(Screens.tap(pay, "支付宝支付"));
		assertTrue(Screens.shows(pay, "需支付¥79.8，去支付"));
		pay.findViewById(R.id.to_pay_btn).performClick();
		// The longer wait covers the pay order request and the Alipay answer that follows it.
		AppRun.run(1500);
		Map<String, String> sent = Screens.params("/icce/icity_pay_order");
		assertEquals("00A", sent.get("pay_type"));
		assertEquals("79.8", sent.get("total_amount"));
		assertEquals("c001", sent.get("goods_id"));
		// Alipay's stand-in answers unpaid: the checkout hands back 10003
		assertTrue(pay.isFinishing());
		// The activity's own result code is 10001, while the payment outcome travels separately in
		// the resCode extra.
		assertEquals(10001, org.robolectric.Shadows.shadowOf(pay).getResultCode());
		assertEquals("10003", org.robolectric.Shadows.shadowOf(pay).getResultIntent().getStringExtra("resCode"));
		// Hands the finished checkout's result intent to the coupon page, which then shows the
		// failure toast and is expected to remain open.
		Screens.deliver(coupon, pay);
		assertEquals("订单支付失败", Screens.toast());
		assertTrue(!coupon.isFinishing());
	}
}
