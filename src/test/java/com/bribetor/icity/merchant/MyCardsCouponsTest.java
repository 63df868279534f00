/*
 * Two tests go from the mine tab to the card stock screen after a sign-in. The first checks the
 * user's coupons and member cards, and the copy button. It then opens a merchant coupon's check
 * code and QR code, and follows the expired coupons list to one coupon. The second opens a
 * coupon's check code and follows its detail button to the coupon's purchase page, where the
 * merchant must be named. Both reach each screen through AppRun.follow on the activity that
 * started it.
 */
package com.bribetor.icity.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.ImageView;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.JointCard.CardStockActivity;
import com.bribetor.icity.ui.JointCard.MerchantExpiredCouponActivity;
import com.bribetor.icity.ui.merchant.MerchantBuyCouponsActivity;
import com.bribetor.icity.ui.merchant.MerchantCouponsOverdueActivity;
import com.bribetor.icity.ui.merchant.MerchantCouponsValidateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My cards and coupons from the mine tab, a coupon's check code and QR code, the expired coupons. */
@RunWith(RobolectricTestRunner.class)
public class MyCardsCouponsTest {

	@Test
	public void theMineTabShowsMyCouponsCardsAndACouponsCheckCode() {
		Activity main = AppRun.startMain();
		// A sign-in is needed because the coupon and card lists are requested with the user's id,
		// as checked below.
		Screens.signIn(main);
		main.findViewById(R.id.myButton).performClick();
		AppRun.run(500);
		assertTrue(Screens.tap(main, "我的卡券"));
		Activity stock = AppRun.follow(main);
		assertTrue(stock instanceof CardStockActivity);
		// Gives the coupon and card list requests time to answer before the screen is checked.
		AppRun.run(1000);
		assertEquals(Screens.USER_ID, Screens.params("/icce/icity_receive_coupons_list_by_user").get("user_id"));
		assertTrue(Screens.shows(stock, "满减券"));
		assertTrue(Screens.shows(stock, "2018-12-31 到期"));
		assertTrue(Screens.shows(stock, "观影兑换券"));
		// the electronic coupon's copy button copies the code it shows
		assertTrue(Screens.tap(stock, "复制"));
		// The electronic coupon's copy button puts its code, ICITY8842, on the clipboard.
		assertEquals("ICITY8842", ((ClipboardManager) stock.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		// the member cards and the merchants' coupons
		assertEquals(Screens.USER_ID, Screens.params("/icce/icity_get_cards_list_by_user").get("user_id"));
		assertTrue(Screens.shows(stock, "黄河畅享卡"));
		assertTrue(Screens.shows(stock, "￥120.00"));
		// Both labels must be on screen for the member card row.
		assertTrue(Screens.shows(stock, "使用记录") && Screens.shows(stock, "消费核销"));
		// Switching to the 礼券 tab brings the merchants' coupons into view before one is tapped.
		assertTrue(Screens.tap(stock, "礼券"));
		assertTrue(Screens.tap(stock, "双人套餐券"));
		Activity check = AppRun.follow(stock);
		assertTrue(check instanceof MerchantCouponsValidateActivity);
		// The check code is shown in groups of four digits joined by hyphens.
		assertTrue(Screens.shows(check, "8842-7155-0391"));
		// The QR image view must hold a drawable.
		assertNotNull(((ImageView) check.findViewById(R.id.QR_code_img)).getDrawable());

		// The stock screen is still used for taps after the check screen was opened from it.
		assertTrue(Screens.tap(stock, "查看失效优惠券"));
		Activity expired = AppRun.follow(stock);
		assertTrue(expired instanceof MerchantExpiredCouponActivity);
		assertTrue(Screens.shows(expired, "早餐券"));
		assertTrue(Screens.tap(expired, "早餐券"));
		Activity overdue = AppRun.follow(expired);
		assertTrue(overdue instanceof MerchantCouponsOverdueActivity);
		// The expired coupon's id goes to the overdue screen as the couponId extra.
		assertEquals("c009", overdue.getIntent().getStringExtra("couponId"));
	}

	@Test
	public void aCouponsDetailFromItsCheckCodeNamesItsMerchant() {
		Activity main = AppRun.startMain();
		Screens.signIn(main);
		main.findViewById(R.id.myButton).performClick();
		AppRun.run(500);
		assertTrue(Screens.tap(main, "我的卡券"));
		Activity stock = AppRun.follow(main);
		AppRun.run(1000);
		assertTrue(Screens.tap(stock, "礼券"));
		assertTrue(Screens.tap(stock, "双人套餐券"));
		Activity check = AppRun.follow(stock);
		// The detail button on the check code screen opens the coupon's purchase page.
		check.findViewById(R.id.show_detail_btn).performClick();
		Activity coupon = AppRun.follow(check);
		assertTrue(coupon instanceof MerchantBuyCouponsActivity);
		AppRun.run(1000);
		// The purchase page, reached from the check code, names the coupon's merchant.
		assertTrue(Screens.shows(coupon, "金城牛肉面馆"));
	}
}
