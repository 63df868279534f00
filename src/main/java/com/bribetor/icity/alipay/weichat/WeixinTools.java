/*
 * Wraps a WeChat IWXAPI built from a context. Callers check that WeChat can pay, then send a pay
 * request built from server-side prepay values. Each pay call registers the given app id first.
 */
package com.bribetor.icity.alipay.weichat;

import android.content.Context;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付：检查微信是否可支付，并用服务端返回的预支付参数调起微信支付。
 * 支付结果由微信回调页面以广播 action_weixin_pay_success 通知
 */
public class WeixinTools {

	private IWXAPI api;

	public WeixinTools(Context context) {
		// No app id is given at creation; it is registered in pay.
		api = WXAPIFactory.createWXAPI(context, null);
	}

	/**
	 * 已安装微信且其版本支持支付
	 */
	public boolean checkWXPay() {
		// WeChat must be installed, and its supported API level must be at least the SDK's
		// pay-support level.
		return api.isWXAppInstalled() && api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
	}

	public void pay(String appId, String partnerId, String prepayId, String packageValue, String nonceStr,
			String timeStamp, String sign) {
		// Registration happens on every payment, before sendReq.
		api.registerApp(appId);
		PayReq req = new PayReq();
		req.appId = appId;
		req.partnerId = partnerId;
		req.prepayId = prepayId;
		req.packageValue = packageValue;
		req.nonceStr = nonceStr;
		req.timeStamp = timeStamp;
		req.sign = sign;
		// sendReq only hands the request to WeChat; no result is returned here.
		api.sendReq(req);
	}
}
