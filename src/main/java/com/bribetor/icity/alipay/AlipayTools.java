/*
 * Starts an Alipay payment on a new background thread with an order string signed elsewhere.
 * PayTask.payV2 blocks until the payment UI returns. Its result map is then posted to the given
 * Handler as a message with what = 1, so the page receives it on the Handler's thread.
 */
package com.bribetor.icity.alipay;

import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.bribetor.icity.ui.BaseActivity;

import java.util.Map;

/**
 * 支付宝支付：在子线程中用服务端签好的订单串调起支付，
 * 结果（resultStatus、result、memo）以 what=1 发给页面的 Handler
 */
public class AlipayTools {

	private static final int SDK_PAY_FLAG = 1;

	private BaseActivity context;
	private Handler mHandler;

	public AlipayTools(BaseActivity context, Handler mHandler) {
		this.context = context;
		this.mHandler = mHandler;
	}

	public void alipay(final String orderInfo) {
		// payV2 blocks, so it runs off the calling thread; each call starts a separate thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				PayTask payTask = new PayTask(context);
				Map<String, String> result = payTask.payV2(orderInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				// With no Handler, the result is dropped.
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}
}
