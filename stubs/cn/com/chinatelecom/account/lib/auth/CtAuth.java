// Plain stand-in for China Telecom account sign-in (CtAuth, a sign-in service). No sign-in screen
// is shown. When the settings "ctauth.openId" and "ctauth.accessToken" (system properties) are
// given, the listener gets that user; otherwise it gets a failure. Answers come on the main thread.
package cn.com.chinatelecom.account.lib.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.com.chinatelecom.account.lib.model.AuthResultModel;

public class CtAuth {

	private static final CtAuth instance = new CtAuth();
	private String appSecret;

	private CtAuth() {
	}

	public static CtAuth getInstance() {
		return instance;
	}

	public void init(Context context, String appSecret) {
		this.appSecret = appSecret;
	}

	public void openAuthActivity(Context context, final AuthResultListener listener) {
		final AuthResultModel model = new AuthResultModel();
		String openId = System.getProperty("ctauth.openId");
		if (appSecret != null && openId != null && openId.length() > 0) {
			model.result = 0;
			model.openId = openId;
			model.accessToken = System.getProperty("ctauth.accessToken", "");
		} else {
			model.result = -1;
			model.msg = "天翼账号登录不可用";
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (model.result == 0) {
					listener.onSuccess(model);
				} else {
					listener.onFail(model);
				}
			}
		});
	}
}
