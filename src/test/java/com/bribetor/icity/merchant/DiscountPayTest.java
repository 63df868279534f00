/*
 * Robolectric tests of MerchantPreferentialPayActivity, opened from the merchant detail's discount
 * entry. It loads the discount by discount_key, takes the reduction off once the typed bill
 * reaches the threshold, and starts IcityPayActivity with the order as JSON in its params extra.
 */
package com.bribetor.icity.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.merchant.MerchantPreferentialPayActivity;
import com.bribetor.icity.ui.sys.IcityPayActivity;
import com.bribetor.icity.util.JSONUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Paying a bill at the merchant's discount ("满100减20"); the checkout takes the unsigned order. */
@RunWith(RobolectricTestRunner.class)
public class DiscountPayTest {

	@Test
	public void aBillOverTheThresholdIsReducedAndGoesToTheCheckout() {
		Activity detail = Screens.openDetail(true);
		assertTrue(Screens.tap(detail, "优惠买单"));
		Activity discount = AppRun.follow(detail);
		assertTrue(discount instanceof MerchantPreferentialPayActivity);
		AppRun.run(500);
		assertEquals("d001", Screens.params("/icce/icity_get_merchant_discount_details").get("discount_key"));
		assertTrue(Screens.shows(discount, "满100减20元"));
		assertTrue(Screens.shows(discount, "周一至周日 10:00-22:00 可用"));

		((EditText) discount.findViewById(R.id.money_edit)).setText("150");
		assertTrue(Screens.shows(discount, "-¥20"));
		assertTrue(Screens.shows(discount, "¥130"));
		assertTrue(Screens.tap(discount, "实付130元，确认买单"));
		Activity pay = AppRun.follow(discount);
		assertTrue(pay instanceof IcityPayActivity);
		// goods_id carries the discount key d001 and merchant_id the merchant, since the bill
		// itself has no goods key.
		Map<String, Object> order = JSONUtil.readJsonMapObject(pay.getIntent().getStringExtra("params"));
		assertEquals("d001", order.get("goods_id"));
		assertEquals("m001", order.get("merchant_id"));
		AppRun.run(500);
		// the order is taken (not refused as unsigned) and shows the reduced amount
		assertFalse(pay.isFinishing());
		assertTrue(Screens.shows(pay, "订单金额：￥130"));
	}

	@Test
	public void aLoneDecimalPointIsNoAmountToPay() {
		Activity detail = Screens.openDetail(true);
		assertTrue(Screens.tap(detail, "优惠买单"));
		Activity discount = AppRun.follow(detail);
		AppRun.run(500);
		((EditText) discount.findViewById(R.id.money_edit)).setText(".");
		assertTrue(Screens.shows(discount, "实付0元，确认买单"));
		assertTrue(Screens.tap(discount, "实付0元，确认买单"));
		assertEquals("请输入金额~~~", Screens.toast());
		assertEquals(null, AppRun.follow(discount));
	}
}
