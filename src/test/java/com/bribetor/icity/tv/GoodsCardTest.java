/*
 * Covers goods cards from the find tab. cards opens the list that every list test starts from; a
 * card's screen shows its kinds, price, duration and a quantity. Picking a kind and quantity
 * changes the total, and the purchase request sends the kind's id, name, total, quantity and TV
 * account before the pay page loads. After the pay page the orders are read again; a refused
 * purchase shows a notice and opens nothing. The last test opens a card from the home banner by
 * its id.
 */
package com.bribetor.icity.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.bribetor.icity.AppRun;
import com.cyvotix.R;
import com.cyvotix.ui.MainActivity;
import com.cyvotix.ui.goodsCard.GoodsCardActivity;
import com.cyvotix.ui.goodsCard.GoodsCardListActivity;
import com.cyvotix.ui.goodsCard.PayWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Goods cards from the find tab: the list, a card with its kinds and quantity, its pay page and the order it makes. */
@RunWith(RobolectricTestRunner.class)
public class GoodsCardTest {

	private static Activity cards() {
		MainActivity tv = Tv.open(Tv.BOUND);
		Tv.tab(tv, R.id.btn_find);
		// scrolled down to the last section
		((RecyclerView) tv.findViewById(R.id.find_recycler)).scrollToPosition(2);
		AppRun.run(300);
		// The tap goes to the entry's whole item view, which holds the click listener.
		Tv.tapIn(tv, "商品卡", R.id.layout_item);
		Activity list = Tv.next(tv);
		assertTrue(list instanceof GoodsCardListActivity);
		return list;
	}

	@Test
	public void aCardsKindAndQuantityArePickedAndPaidOnItsPayPage() {
		Activity list = cards();
		List<String> shown = Tv.shown(list);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("视频会员", "影视VIP月卡", "¥15", "少儿会员卡", "¥10", "观看码", "¥5.50")));

		Tv.tap(list, "少儿会员卡");
		Activity card = Tv.next(list);
		assertTrue(card instanceof GoodsCardActivity);
		shown = Tv.shown(card);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("月卡", "季卡", "¥10", "¥12", "30天", "1")));
		// the quantity starts at 1, the least a minus leaves
		Tv.tap(card, R.id.button_minus);
		// Minus at the starting quantity of 1 leaves it at 1.
		assertEquals("1", ((TextView) card.findViewById(R.id.goods_num)).getText().toString());

		GridView kinds = (GridView) card.findViewById(R.id.goodsGridView);
		// Clicking item 1 of the grid picks the second kind, 季卡, as a tap on that cell would.
		kinds.performItemClick(kinds.getChildAt(1), 1, 1);
		AppRun.run(300);
		// With quantity 2 at ¥28 the total shows 56, the number the order sends below.
		Tv.tap(card, R.id.button_add);
		shown = Tv.shown(card);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("季卡", "¥28", "90天", "2", "56")));

		Tv.tap(card, "立即购买");
		Map<String, String> order = Tv.sent("/itv/getPayPageByGoodsCard");
		assertEquals("G0202", order.get("goodsId"));
		assertEquals("季卡", order.get("goodsName"));
		// The total goes out as a decimal string, 28 * 2 = 56.0.
		assertEquals("56.0", order.get("totalPrice"));
		assertEquals("2", order.get("goodsNum"));
		assertEquals("IPTV0931001", order.get("userAccount"));
		Activity pay = Tv.next(card);
		assertTrue(pay instanceof PayWebActivity);
		// The pay screen is a WebView, and the last URL it loaded must be the server's pay page.
		String url = shadowOf((WebView) pay.findViewById(R.id.web_view)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/itv/page/pay.html"));

		// back from the pay page, the orders are read again and hold this one
		AppRun.server().clearRequests();
		Tv.tap(pay, "返回");
		assertEquals("IPTV0931001", Tv.sent("/itv/getOredrInfo").get("userAccount"));
		assertEquals("订购成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRefusedOrderOpensNoPayPage() {
		Activity list = cards();
		// This card is reached by its price, and it has no kinds, so its kind section is hidden.
		Tv.tap(list, "¥5.50");
		Activity card = Tv.next(list);
		assertFalse(card.findViewById(R.id.layout_goods_child).isShown());
		Tv.tap(card, "立即购买");
		assertEquals("G03", Tv.sent("/itv/getPayPageByGoodsCard").get("goodsId"));
		assertEquals("请求支付页面失败,请稍候重试!", ShadowToast.getTextOfLatestToast());
		// follow returning null shows the refused purchase started no pay screen.
		assertNull(AppRun.follow(card));
	}

	@Test
	public void theHomeBannersCardIsLoadedByItsId() {
		MainActivity tv = Tv.open(Tv.BOUND);
		// the banner swiped to its goods card page (the third of four)
		RecyclerView banner = (RecyclerView) tv.findViewById(R.id.banner_recycler);
		// With four banners, position 6 falls on the third one, 6 mod 4 = 2.
		banner.scrollToPosition(6);
		AppRun.run(300);
		// The view holder exists only after the scroll has been laid out, which the wait above
		// allows for.
		banner.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.image).performClick();
		AppRun.run(500);
		Activity card = Tv.next(tv);
		assertTrue(card instanceof GoodsCardActivity);
		assertEquals("G01", Tv.sent("/itv/getGoodsCardInfo").get("goodsId"));
		List<String> shown = Tv.shown(card);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("影视VIP月卡", "¥15", "¥20", "开通后30天内畅看VIP影视。")));
	}
}
