/*
 * Robolectric tests of the member card screens. A card reached from the merchant page loads its
 * details by card_key, lists its merchants and is bought at the checkout with goods_type 3. A held
 * card, opened with its id and a balance in cents, leads to its use record, a verification code
 * image and a recharge sent to the checkout with goods_type 31. Refused verification codes are
 * asked for again on a timer, checked by advancing the main looper's clock, that must stop when
 * the page is destroyed; a JPush broadcast of type 39 opens the confirmation result or failure
 * screen.
 */
package com.bribetor.icity.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.JointCard.JCardInfoAcitivy;
import com.bribetor.icity.ui.merchant.CardsMerchantIndexActivity;
import com.bribetor.icity.ui.merchant.MerchantApplicableActivity;
import com.bribetor.icity.ui.merchant.MerchantCardConfirmFaildActivity;
import com.bribetor.icity.ui.merchant.MerchantCardConfirmResultActivity;
import com.bribetor.icity.ui.merchant.MerchantCardDetailActivity;
import com.bribetor.icity.ui.merchant.MerchantCardRechargeActivity;
import com.bribetor.icity.ui.merchant.MerchantCardServiceWebViewActivity;
import com.bribetor.icity.ui.merchant.MerchantDetailActivity;
import com.bribetor.icity.ui.merchant.MerchantCardUseRecordActivity;
import com.bribetor.icity.ui.merchant.MerchantCardVerificationActivity;
import com.bribetor.icity.ui.sys.IcityPayActivity;
import com.bribetor.icity.util.JSONUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;

/** Member cards: buying one from the merchant page, using one the user holds, the shop's confirmation by push. */
@RunWith(RobolectricTestRunner.class)
public class MemberCardTest {

	@Test
	public void aCardOfTheMerchantShowsItsPrivilegesAndMerchantsAndIsBoughtAtTheCheckout() {
		Activity detail = Screens.openDetail(true);
		assertTrue(Screens.tap(detail, "金城美食卡"));
		Activity card = AppRun.follow(detail);
		assertTrue(card instanceof MerchantCardDetailActivity);
		AppRun.run(500);
		assertEquals("card001", Screens.params("/icce/icity_get_cards_details").get("card_key"));
		assertTrue(Screens.shows(card, "全城美食九折"));
		assertTrue(Screens.shows(card, "联盟商户九折"));

		// Cleared so the merchants request checked next is the one this tap sends.
		AppRun.server().clearRequests();
		assertTrue(Screens.tap(card, "适用商户"));
		Activity merchants = AppRun.follow(card);
		assertTrue(merchants instanceof CardsMerchantIndexActivity);
		AppRun.run(500);
		assertEquals("card001", Screens.params("/icce/icity_get_merchants_list_by_card").get("card_key"));
		assertTrue(Screens.shows(merchants, "金城牛肉面馆"));

		// The buy button is tapped on the card screen, still open under the merchants list.
		assertTrue(Screens.tap(card, "￥99.00 立即购买"));
		Activity pay = AppRun.follow(card);
		assertTrue(pay instanceof IcityPayActivity);
		Map<String, Object> order = JSONUtil.readJsonMapObject(pay.getIntent().getStringExtra("params"));
		assertEquals("card001", order.get("goods_id"));
		// goods_type 3 marks buying a card; a recharge sends 31.
		assertEquals("3", order.get("goods_type"));
		AppRun.run(500);
		assertTrue(Screens.shows(pay, "订单金额：￥99.00"));
	}

	@Test
	public void theMerchantsACardAppliesAtNarrowToATradingAreaFromItsMenu() {
		AppRun.server().clearRequests();
		Activity merchants = AppRun.launch(MerchantApplicableActivity.class, new Intent().putExtra("cardId", "card001"));
		AppRun.run(500);
		// tv_01 opens the area menu; picking a district and then a trading area sends that area as
		// circle_key in a new merchants request.
		merchants.findViewById(R.id.tv_01).performClick();
		AppRun.run(300);
		assertTrue(Screens.tap(Screens.popup(), "七里河区"));
		assertTrue(Screens.tap(Screens.popup(), "西站"));
		AppRun.run(500);
		Map<String, String> sent = Screens.params("/icce/icity_get_merchants_list_by_card");
		assertEquals("card001", sent.get("card_key"));
		assertEquals("西站", sent.get("circle_key"));
		assertTrue(Screens.shows(merchants, "西站"));
	}

	@Test
	public void aHeldCardShowsItsBalanceUseRecordVerificationCodeAndRecharges() {
		AppRun.server().clearRequests();
		// as the user's card list opens it
		Intent intent = new Intent().putExtra("cardId", "card002").putExtra("cardBalance", "12000");
		Activity card = AppRun.launch(MerchantCardDetailActivity.class, intent);
		Screens.signIn(card);
		AppRun.run(500);
		assertTrue(Screens.shows(card, "有效期至：2018-12-31"));
		assertTrue(Screens.shows(card, "￥120.00"));

		assertTrue(Screens.tap(card, "使用记录"));
		Activity record = AppRun.follow(card);
		assertTrue(record instanceof MerchantCardUseRecordActivity);
		AppRun.run(500);
		// cu002 is not in the intent, so the record is fetched with the user card key taken from
		// the card details answer.
		assertEquals("cu002", Screens.params("/icce/icity_get_cards_use_log").get("cards_user_key"));
		assertTrue(Screens.shows(record, "已使用2次，消费62.4元"));
		assertTrue(Screens.shows(record, "黄河烤鱼"));

		assertTrue(Screens.tap(card, "消费核销"));
		Activity code = AppRun.follow(card);
		assertTrue(code instanceof MerchantCardVerificationActivity);
		AppRun.run(800);
		Map<String, String> sent = Screens.params("/icce/icity_get_cards_code");
		assertEquals("cu002", sent.get("cards_user_key"));
		assertEquals("card002", sent.get("card_key"));
		// A drawable on verification_iv shows the fetched code was turned into an image.
		assertNotNull(((ImageView) code.findViewById(R.id.verification_iv)).getDrawable());

		assertTrue(Screens.tap(card, "充值"));
		Activity recharge = AppRun.follow(card);
		assertTrue(recharge instanceof MerchantCardRechargeActivity);
		AppRun.run(500);
		assertTrue(Screens.shows(recharge, "¥50"));
		GridView values = (GridView) recharge.findViewById(R.id.recharge_value_gridview);
		// Picking the item at index 1 sets the amount to 100, shown as ¥100 and sent as
		// total_amount "100".
		values.performItemClick(values.getChildAt(1), 1, 1);
		assertTrue(Screens.shows(recharge, "¥100"));
		recharge.findViewById(R.id.recharge_btn).performClick();
		AppRun.run(300);
		Activity pay = AppRun.follow(recharge);
		assertTrue(pay instanceof IcityPayActivity);
		Map<String, Object> order = JSONUtil.readJsonMapObject(pay.getIntent().getStringExtra("params"));
		assertEquals("cu002", order.get("goods_id"));
		assertEquals("31", order.get("goods_type"));
		assertEquals("100", order.get("total_amount"));
	}

	@Test
	public void aRefusedVerificationCodeIsAskedForAgainOnlyEveryTwentySecondsUntilThePageCloses() {
		AppRun.server().clearRequests();
		// The server refuses a code for cu099, so the page keeps retrying.
		Intent refused = new Intent().putExtra("cardId", "card002").putExtra("cards_user_key", "cu099");
		// The controller is kept so the test can destroy the page and then check that the retries
		// stop.
		ActivityController<MerchantCardVerificationActivity> code = Robolectric
				.buildActivity(MerchantCardVerificationActivity.class, refused).setup();
		AppRun.run(1000);
		// One request at start and one more after 20 seconds; after destroy, another 40 seconds
		// bring none.
		assertEquals(1, codeRequests());
		later(20);
		assertEquals(2, codeRequests());
		code.pause().stop().destroy();
		later(40);
		assertEquals(2, codeRequests());
	}

	@Test
	public void theJointCardsRefusedCodeIsAskedForAgainOnlyEveryMinute() {
		AppRun.server().clearRequests();
		Intent refused = new Intent().putExtra("card_id", "card002").putExtra("cards_user_key", "cu099")
				.putExtra("is_out_of_date", "false");
		ActivityController<JCardInfoAcitivy> card = Robolectric.buildActivity(JCardInfoAcitivy.class, refused).setup();
		AppRun.run(1000);
		assertEquals(1, codeRequests());
		// The joint card page waits 60 seconds before asking again.
		later(60);
		assertEquals(2, codeRequests());
		card.pause().stop().destroy();
	}

	@Test
	public void theJointCardsCodeArrivingAfterThePageClosedDoesNotCrashIt() {
		AppRun.server();
		final List<Runnable> fetches = new ArrayList<Runnable>();
		// Every AsyncTask is captured instead of run, so the page can be destroyed while its code
		// fetch is still pending.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable r) {
				fetches.add(r);
			}
		});
		Intent held = new Intent().putExtra("card_id", "card002").putExtra("cards_user_key", "cu002")
				.putExtra("is_out_of_date", "false");
		Robolectric.buildActivity(JCardInfoAcitivy.class, held).setup().pause().stop().destroy();
		assertTrue(!fetches.isEmpty());
		// Running the captured fetches after destroy delivers their answers to a destroyed page;
		// the test passes if nothing throws.
		for (Runnable r : fetches) {
			r.run();
		}
		AppRun.run(500);
	}

	/**
	 * Counts every recorded request to the card code path, from every page started since the log
	 * was last cleared.
	 */
	private static int codeRequests() {
		int n = 0;
		for (Map<String, Object> r : AppRun.server().getRequests()) {
			n += "/icce/icity_get_cards_code".equals(r.get("path")) ? 1 : 0;
		}
		return n;
	}

	/**
	 * Advances the main looper's clock so delayed retries fire, then lets their requests and
	 * answers finish.
	 */
	private static void later(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
		AppRun.run(500);
	}

	@Test
	public void theShopsConfirmationArrivesByPushAndShowsTheVerifiedConsumption() {
		Activity main = AppRun.startMain();
		Screens.signIn(main);
		// state 1 with a log key in content opens the result screen, which fetches the record by
		// log_key: 8 paid, 112 left.
		push("{\"type\":\"39\",\"state\":\"1\",\"content\":\"log01\"}");
		Activity result = AppRun.follow(main);
		assertTrue(result instanceof MerchantCardConfirmResultActivity);
		AppRun.run(500);
		assertEquals("log01", Screens.params("/icce/icity_get_verify_result").get("log_key"));
		assertTrue(Screens.shows(result, "黄河畅享卡"));
		assertTrue(Screens.shows(result, "共支付:8元"));
		assertTrue(Screens.shows(result, "余额:112元"));

		// state 2 opens the failure screen instead and passes the shop's name along.
		push("{\"type\":\"39\",\"state\":\"2\",\"content\":\"商户未确认本次消费\",\"name\":\"黄河烤鱼\"}");
		Activity failed = AppRun.follow(main);
		assertTrue(failed instanceof MerchantCardConfirmFaildActivity);
		assertEquals("黄河烤鱼", failed.getIntent().getStringExtra("name"));
	}

	@Test
	public void theStarsOfAConsumptionTheServerDoesNotFindOpenNoComment() {
		AppRun.server();
		// as the shop's push opens it, for a record the server does not know
		Activity result = AppRun.launch(MerchantCardConfirmResultActivity.class, new Intent().putExtra("logKey", "log99"));
		AppRun.run(500);
		// An unknown log key gives the not-found toast, and the star frame then starts no comment
		// screen.
		assertEquals("喔,真的尽力了,可惜没查到~~~~~~", Screens.toast());
		result.findViewById(R.id.star_frame).performClick();
		AppRun.run(300);
		assertEquals(null, AppRun.follow(result));
	}

	/**
	 * Sends the broadcast JPush delivers for a custom message, limited to the app's package so
	 * only its receiver gets it; the extra JSON carries type, state and content.
	 */
	private static void push(String extra) {
		Intent message = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, "")
				.putExtra(JPushInterface.EXTRA_EXTRA, extra);
		message.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		RuntimeEnvironment.getApplication().sendBroadcast(message);
		AppRun.run(300);
	}

	@Test
	public void aMerchantLinkInTheCardsQuestionsOpensThatMerchant() {
		AppRun.server().clearRequests();
		Activity card = AppRun.launch(MerchantCardDetailActivity.class, new Intent().putExtra("cardId", "card002"));
		AppRun.run(300);
		assertTrue(Screens.tap(card, "常见问题"));
		Activity questions = AppRun.follow(card);
		assertTrue(questions instanceof MerchantCardServiceWebViewActivity);
		WebView page = (WebView) questions.findViewById(R.id.web_view);
		// A link with newsId m001 in the questions page opens MerchantDetailActivity for that
		// merchant key.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				"http://m.news-portal.example/main!openNews.do?newsId=m001");
		Activity merchant = AppRun.follow(questions);
		assertTrue(merchant instanceof MerchantDetailActivity);
		AppRun.run(500);
		assertEquals("m001", Screens.params("/icce/icity_get_merchant_details_new").get("merchant_key"));
		assertTrue(Screens.shows(merchant, "城关区张掖路88号"));
	}

	@Test
	public void theRechargeScreenShowsACardHandedToItWhole() {
		AppRun.server();
		AppRun.server().clearRequests();
		// as the card's use-record page hands it: the card's details, no card id
		String card = "{\"CARD_KEY\":\"card002\",\"CARD_NAME\":\"黄河畅享卡\",\"CARD_BALANCE\":\"12000\",\"OUT_DATE\":\"2018-12-31\","
				+ "\"CARD_STATUS\":\"00A\",\"cards_user_key\":\"cu002\",\"amountList\":[{\"pay_amount\":\"5000\",\"useful_day\":\"30\"}]}";
		// With cardResultMap the screen takes everything from the JSON: CARD_BALANCE 12000 shows
		// as ￥120.00, pay_amount 5000 as ¥50, and no details request is sent.
		Activity recharge = AppRun.launch(MerchantCardRechargeActivity.class, new Intent().putExtra("cardResultMap", card));
		assertTrue(Screens.shows(recharge, "有效期至：2018-12-31"));
		assertTrue(Screens.shows(recharge, "¥120.00"));
		assertTrue(Screens.shows(recharge, "¥50"));
		assertTrue(Screens.params("/icce/icity_get_cards_details") == null);
	}

	@Test
	public void aCardTheServerDoesNotFindShowsItsToastAndNoCrash() {
		AppRun.server().clearRequests();
		// card099 is unknown: the recharge screen shows the not-found toast, the detail screen its
		// own message, and neither finishes.
		Activity recharge = AppRun.launch(MerchantCardRechargeActivity.class, new Intent().putExtra("cardId", "card099"));
		AppRun.run(500);
		assertEquals("card099", Screens.params("/icce/icity_get_cards_details").get("card_key"));
		assertEquals("喔,真的尽力了,可惜没查到~~~~~~", Screens.toast());
		assertTrue(!recharge.isFinishing());

		Activity card = AppRun.launch(MerchantCardDetailActivity.class, new Intent().putExtra("cardId", "card099"));
		AppRun.run(500);
		assertEquals("卡片不存在", Screens.toast());
		assertTrue(!card.isFinishing());
	}
}
