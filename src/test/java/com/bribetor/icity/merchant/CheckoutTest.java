/*
 * Robolectric tests of IcityPayActivity, the checkout, which ends by finishing with result code
 * 10001 and a resCode extra telling its caller how payment went. checkout() reaches it the way a
 * user does, from MerchantBuyCouponsActivity with a signed-in user, after clearing the request log
 * so Screens.params reads this checkout's requests. Each payment way is picked by tapping its row
 * and sends its own pay_type to /icce/icity_pay_order. The tests observe resCode 10001 for a paid
 * order, 10002 for a cancelled or unpaid one, 10003 for one the server refuses and 10005 for one
 * without its encryption flag; Screens.deliver hands a finished screen's result back to the screen
 * that opened it.
 */
package com.bribetor.icity.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.JointCard.JointCardMainActivity;
import com.bribetor.icity.ui.merchant.MerchantBuyCouponsActivity;
import com.bribetor.icity.ui.merchant.MerchantPaySuccessActivity;
import com.bribetor.icity.ui.sys.IcityPayActivity;
import com.bribetor.icity.widget.EditPayPswDialog;
import com.bribetor.icity.wxapi.WXPayEntryActivity;
import com.lorvatix.mobile.sipedit.SipEditText;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/**
 * The checkout (IcityPayActivity) as the coupon screen opens it: wallet payment with the pay
 * password, WeChat Pay and Bestpay through their stand-ins, a refused order, an unsigned request.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

	/** The coupon screen as the merchant page opens it, a signed-in user, and the checkout for count coupons. */
	private static Activity[] checkout(int count) {
		// Clearing first keeps requests from earlier tests or screens out of the parameter checks.
		AppRun.server().clearRequests();
		Intent intent = new Intent().putExtra("from", "mechantDetail").putExtra("couponId", "c001")
				.putExtra("merchantName", "金城牛肉面馆");
		Activity coupon = AppRun.launch(MerchantBuyCouponsActivity.class, intent);
		Screens.signIn(coupon);
		AppRun.run(300);
		// The screen starts at one coupon, so count-1 taps on plus give count coupons; checkout(3)
		// orders 3 × 39.9 = 119.7.
		for (int i = 1; i < count; i++) {
			coupon.findViewById(R.id.plus).performClick();
		}
		coupon.findViewById(R.id.coupon_buy_btn).performClick();
		AppRun.run(500);
		// AppRun.follow returns the activity the coupon screen started, which must be the
		// checkout.
		Activity pay = AppRun.follow(coupon);
		assertTrue(pay instanceof IcityPayActivity);
		AppRun.run(500);
		return new Activity[] { coupon, pay };
	}

	/**
	 * Asserts the checkout finished itself with result code 10001, used for each outcome these
	 * tests reach, and returns the resCode extra that tells the outcomes apart.
	 */
	private static String resCode(Activity pay) {
		assertTrue(pay.isFinishing());
		assertEquals(10001, shadowOf(pay).getResultCode());
		return shadowOf(pay).getResultIntent().getStringExtra("resCode");
	}

	@Test
	public void theWalletPaysWithThePayPasswordAndTheSuccessScreenLeadsBackToTheMerchant() {
		Activity[] screens = checkout(1);
		Activity coupon = screens[0], pay = screens[1];
		// The wallet is initialised for the signed-in user as soon as the checkout opens, before
		// any way is chosen.
		assertEquals(Screens.USER_ID, Screens.params("/icce5/icity_wallet_init").get("userId"));
		// an open wallet with enough money is chosen at once
		assertTrue(Screens.shows(pay, "￥100.00"));
		assertTrue(Screens.shows(pay, "需支付¥39.9，去支付"));
		pay.findViewById(R.id.to_pay_btn).performClick();
		AppRun.run(1000);
		Dialog password = null;
		// The password dialog is found by type among all shown dialogs, as other dialogs may have
		// been shown; the last EditPayPswDialog found is kept.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof EditPayPswDialog) {
				password = d;
			}
		}
		assertTrue(password.isShowing());
		// Typing the password is enough to send the order; no further button is pressed before the
		// request is checked.
		Screens.type((SipEditText) password.findViewById(R.id.pay_psw), "112233");
		AppRun.run(1000);
		Map<String, String> sent = Screens.params("/icce/icity_pay_order");
		// 00E is the wallet's pay_type; randJnlNo and random are sent along with pwdResult, which
		// must not be empty.
		assertEquals("00E", sent.get("pay_type"));
		assertEquals("39.9", sent.get("total_amount"));
		assertEquals("RJ0001", sent.get("randJnlNo"));
		assertEquals("4F3A9C21", sent.get("random"));
		assertTrue(sent.get("pwdResult").length() > 0);
		assertEquals("10001", resCode(pay));

		// Delivering the checkout's result to the coupon screen is what makes it open the success
		// screen.
		Screens.deliver(coupon, pay);
		Activity success = AppRun.follow(coupon);
		assertTrue(success instanceof MerchantPaySuccessActivity);
		assertTrue(Screens.shows(success, "支付成功"));
		// my cards and coupons
		assertTrue(Screens.tap(success, "查看我的卡券"));
		Activity mine = AppRun.follow(success);
		assertTrue(mine instanceof JointCardMainActivity);
		AppRun.run(800);
		assertTrue(Screens.shows(mine, "黄河畅享卡"));
		assertTrue(Screens.shows(mine, "双人套餐券"));
		success.findViewById(R.id.back_btn).performClick();
		// The success screen's back result makes the coupon screen finish with 30003.
		Screens.deliver(coupon, success);
		// the coupon screen tells the merchant page to reload its coupons
		assertTrue(coupon.isFinishing());
		assertEquals(30003, shadowOf(coupon).getResultCode());
	}

	@Test
	public void theWalletChosenAfterAlipayIsTheWayPaid() {
		Activity pay = checkout(1)[1];
		// Choosing another way first checks the wallet can be chosen back; the password dialog
		// proves the wallet, not the other way, is used to pay.
		pay.findViewById(R.id.alipay_layout).performClick();
		pay.findViewById(R.id.wallet_pay_layout).performClick();
		pay.findViewById(R.id.to_pay_btn).performClick();
		AppRun.run(1000);
		boolean askedForPassword = false;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			askedForPassword |= d instanceof EditPayPswDialog;
		}
		assertTrue(askedForPassword);
	}

	@Test
	public void weChatPayIsSentToWeChatAndItsCancelComesBackThroughTheCallbackScreen() {
		Activity pay = checkout(1)[1];
		assertTrue(Screens.tap(pay, "微信支付"));
		pay.findViewById(R.id.to_pay_btn).performClick();
		AppRun.run(800);
		// 00B marks WeChat Pay; the checkout stays open waiting for WeChat's answer.
		assertEquals("00B", Screens.params("/icce/icity_pay_order").get("pay_type"));
		assertTrue(!pay.isFinishing());
		// WeChat answers through the app's callback screen
		WXPayEntryActivity entry = AppRun.launch(WXPayEntryActivity.class, new Intent());
		PayResp resp = new PayResp();
		// -2 is the WeChat SDK's user-cancel code; WXPayEntryActivity passes it to the waiting
		// checkout, which ends with resCode 10002.
		resp.errCode = -2;
		entry.onResp(resp);
		AppRun.run(300);
		assertEquals("10002", resCode(pay));
	}

	@Test
	public void bestpayGoesToItsPayScreenWhoseStandInLeavesTheOrderUnpaid() {
		Activity pay = checkout(1)[1];
		assertTrue(Screens.tap(pay, "翼支付"));
		pay.findViewById(R.id.to_pay_btn).performClick();
		AppRun.run(1000);
		// 00C marks this way, after which the checkout starts the com.bestpay.app.PayActivity
		// screen.
		assertEquals("00C", Screens.params("/icce/icity_pay_order").get("pay_type"));
		Activity bestpay = AppRun.follow(pay);
		assertEquals("com.bestpay.app.PayActivity", bestpay.getClass().getName());
		// That screen's result leaves the order unpaid, so the checkout ends with 10002 and shows
		// a toast.
		Screens.deliver(pay, bestpay);
		assertEquals("10002", resCode(pay));
		assertEquals("未支付", Screens.toast());
	}

	@Test
	public void anOrderTheServerRefusesEndsTheCheckoutAsFailed() {
		// Three coupons send total_amount 119.7; the server refuses it, its message is shown as a
		// toast and the checkout ends with 10003.
		Activity pay = checkout(3)[1];
		assertTrue(Screens.tap(pay, "支付宝支付"));
		pay.findViewById(R.id.to_pay_btn).performClick();
		AppRun.run(800);
		assertEquals("119.7", Screens.params("/icce/icity_pay_order").get("total_amount"));
		assertEquals("订单金额与商品不符", Screens.toast());
		assertEquals("10003", resCode(pay));
	}

	@Test
	public void anOrderWithoutItsEncryptionFlagIsRefused() {
		AppRun.server();
		// params lacks the encryption flag, so the checkout ends with 10005 during launch itself,
		// before any run.
		Intent intent = new Intent().putExtra("params", "{\"goods_name\":\"双人套餐券\",\"total_amount\":39.9}");
		Activity pay = AppRun.launch(IcityPayActivity.class, intent);
		assertEquals("10005", resCode(pay));
	}

	@Test
	public void theSuccessScreenAlsoAnswersAPurchaseFromTheCardRecord() {
		AppRun.server();
		// as the card's use-record page opens it after a paid purchase
		Activity success = AppRun.launch(MerchantPaySuccessActivity.class, new Intent().putExtra("from", "myCardRecord"));
		assertTrue(Screens.tap(success, "查看我的卡券"));
		assertTrue(AppRun.follow(success) instanceof JointCardMainActivity);
		success.findViewById(R.id.back_btn).performClick();
		assertTrue(success.isFinishing());
		assertEquals(20001, shadowOf(success).getResultCode());
		assertEquals("myCardRecord", shadowOf(success).getResultIntent().getStringExtra("from"));
	}
}
