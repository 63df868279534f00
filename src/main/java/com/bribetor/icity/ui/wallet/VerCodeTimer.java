/*
 * Forwards each tick and the finish of an Android CountDownTimer to an optional listener, which
 * may be set or replaced at any time.
 */
package com.bribetor.icity.ui.wallet;

import android.os.CountDownTimer;

/**
 * 短信验证码倒计时：每次跳动和结束时通知监听者，由页面更新“获取验证码”按钮。
 */
public class VerCodeTimer extends CountDownTimer {

	/**
	 * While this is null, ticks and the finish are dropped silently.
	 */
	private CountDownListener listener;

	public VerCodeTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	public void setListener(CountDownListener listener) {
		this.listener = listener;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (listener != null) {
			listener.onTick(millisUntilFinished);
		}
	}

	@Override
	public void onFinish() {
		if (listener != null) {
			listener.onFinish();
		}
	}

	public interface CountDownListener {
		void onTick(long millisUntilFinished);

		void onFinish();
	}
}
