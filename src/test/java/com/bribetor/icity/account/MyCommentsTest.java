package com.bribetor.icity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.merchant.MerchantMainCommentPublishActivity;
import com.bribetor.icity.ui.user.MyCommentDetailActivity;
import com.bribetor.icity.ui.user.MyConsumeLogCommentActivity;
import com.bribetor.icity.ui.user.MyNewsCommentIndex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * My news comments and rating merchants from the consume log. Both rows are hidden on the mine tab
 * in this version; their listeners still open these screens.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCommentsTest {

	@Test
	public void myNewsCommentsListBothWaysAndOpenADiscussion() {
		Activity main = Steps.mineTab(true);
		Steps.tapHiddenRow(main, "我的跟帖");
		Activity comments = Steps.next(main);
		assertTrue(comments instanceof MyNewsCommentIndex);
		AppRun.run(1000);
		// replies to me, and my own comments with the news they were on
		Steps.shows(comments, "回复我的", "我发出的", "同意楼上", "原文：兰州新区公交线路调整");
		// Tapping the news line of comment nc0001 opens its detail, which is loaded by that id and
		// shows the reply.
		Steps.tap(comments, "原文：兰州新区公交线路调整");
		Activity detail = Steps.next(comments);
		assertTrue(detail instanceof MyCommentDetailActivity);
		assertEquals("nc0001", AppRun.sent("/icce/icity_my_comment_detail").get("comment_id"));
		Steps.shows(detail, "方便多了");
	}

	@Test
	public void ratesAMerchantFromTheConsumeLog() {
		Activity main = Steps.mineTab(true);
		Steps.tapHiddenRow(main, "我的评价");
		Activity log = Steps.next(main);
		assertTrue(log instanceof MyConsumeLogCommentActivity);
		AppRun.run(1000);
		// The pending tab counts one unrated visit, the merchant listed next to it.
		Steps.shows(log, "待评价(1)", "兰州牛肉面(东方红店)");
		Steps.tap(log, "兰州牛肉面(东方红店)");
		Activity rate = Steps.next(log);
		assertTrue(rate instanceof MerchantMainCommentPublishActivity);
		Steps.type(rate, R.id.comment_content_et, "汤清面筋道");
		Steps.tap(rate, "发布");
		AppRun.run(1000);
		java.util.Map<String, String> sent = AppRun.sent("/icce/icity_save_merchant_comment");
		// The rating ties the merchant key to the consume-log entry it was opened from.
		assertEquals("m1001", sent.get("merchant_key"));
		assertEquals("log1001", sent.get("consume_log_key"));
		assertEquals("汤清面筋道", sent.get("content"));
		assertTrue(rate.isFinishing());
	}
}
