package com.bribetor.icity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.circle.MessageCenterActivity;
import com.bribetor.icity.ui.sys.BuyFlowPackageActivity;
import com.bribetor.icity.ui.sys.MyWalletActivity;
import com.bribetor.icity.ui.sys.PacketFlowActivity;
import com.bribetor.icity.ui.sys.PhoneChargeActivity;
import com.bribetor.icity.ui.user.MyMessageAcitvity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Messages pushed to the user: the mine tab's inbox and the circle tab's message centre. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/** A custom message as the push service hands it to the app. */
	private static void push(Activity a, String extra) {
		// The message body is left empty, and the type, title and time the tests check all travel
		// in the extra.
		a.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.putExtra(JPushInterface.EXTRA_MESSAGE, "").putExtra(JPushInterface.EXTRA_EXTRA, extra));
		// The run lets the app handle the broadcast before the badge or lists are read.
		AppRun.run(500);
	}

	@Test
	public void aPushedMessageIsCountedListedAndOpensItsScreen() {
		Activity main = Steps.mineTab(true);
		push(main, "{\"type\":\"36\",\"title\":\"钱包到账提醒\",\"time\":\"2026-12-17 09:00\"}");
		// The badge counts the one pushed message.
		assertEquals("1", ((android.widget.TextView) main.findViewById(R.id.msg_num)).getText().toString());
		Steps.tap(main, "消息");
		Activity inbox = Steps.next(main);
		assertTrue(inbox instanceof MyMessageAcitvity);
		Steps.shows(inbox, "钱包到账提醒");
		Steps.tap(inbox, "钱包到账提醒");
		Activity wallet = Steps.next(inbox);
		assertTrue(wallet instanceof MyWalletActivity);
		AppRun.run(1000);
		Steps.shows(wallet, "12.50元");
		// the opened message counts as read
		assertEquals(0, ((BaseActivity) main).getUnReadMessageCount(AppRun.USER_ID));
	}

	@Test
	public void aPhoneBillMessageLeadsToTheFlowPackages() {
		Activity main = Steps.mineTab(true);
		push(main, "{\"type\":\"35\",\"title\":\"话费余额提醒\",\"time\":\"2026-12-17 09:30\"}");
		Steps.tap(main, "消息");
		Activity inbox = Steps.next(main);
		Steps.tap(inbox, "话费余额提醒");
		Activity bill = Steps.next(inbox);
		assertTrue(bill instanceof PhoneChargeActivity);
		AppRun.run(1000);
		// The bill screen requests its data with the signed-in account's mobile.
		assertEquals("13900000001", AppRun.sent("/icce/ic_refresh_data").get("user_account"));
		// Three figures from the refresh reply are shown on the bill screen.
		Steps.shows(bill, "35.20元", "12.80元", "700M");
		Steps.tap(bill, "购买流量包");
		Activity packages = Steps.next(bill);
		assertTrue(packages instanceof BuyFlowPackageActivity);
		AppRun.run(1000);
		Steps.tap(packages, "100M 流量包");
		Activity buy = Steps.next(packages);
		assertTrue(buy instanceof PacketFlowActivity);
		// The chosen package's id reaches the purchase screen as the CONFIGID extra.
		assertEquals("llb01", buy.getIntent().getStringExtra("CONFIGID"));
	}

	@Test
	public void aCircleReplyShowsInTheMessageCentre() {
		Activity main = Steps.mineTab(true);
		// Type 51 carries the replier's nickname, the comment that was replied to and the reply
		// itself.
		push(main, "{\"type\":\"51\",\"userNick\":\"吃货小王\",\"createTime\":\"2026-12-17 09:00:00\","
				+ "\"mainCommentContent\":\"哪家牛肉面好\",\"subCommentContent\":\"马子禄\"}");
		Steps.tap(main, "圈子");
		// The circle tab's label counts the one reply before the centre is opened.
		Steps.shows(main, "1条新消息");
		Steps.tap(main, R.id.msg_btn);
		Activity centre = Steps.next(main);
		assertTrue(centre instanceof MessageCenterActivity);
		AppRun.run(500);
		Steps.shows(centre, "吃货小王", "哪家牛肉面好", "马子禄");
	}
}
