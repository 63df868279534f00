/*
 * Receives WeChat's payment result and passes it on to the pay screen. onCreate and onNewIntent
 * hand the incoming intent to the WeChat API, which calls back onResp. For pay responses, the
 * error code is broadcast on IcityPayActivity's action as a string extra named "code". The
 * activity finishes after every response.
 */
package com.bribetor.icity.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bribetor.icity.ui.sys.IcityPayActivity;
import com.bribetor.icity.util.Log;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调页：微信支付完成后由微信打开，
 * 把结果码（0成功、-2取消、其他失败）以广播 action_weixin_pay_success 通知支付页
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, null);
		// 不是微信带来的结果时直接关闭
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls return this latest one.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.e("WXPayEntryActivity", "errCode:" + resp.errCode);
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			Intent intent = new Intent(IcityPayActivity.ACTION_WEIXIN_PAY_SUCCESS);
			// Sent as a String, so receivers must read it as a string extra and not an int, for
			// example "-2".
			intent.putExtra("code", String.valueOf(resp.errCode));
			sendBroadcast(intent);
		}
		// Finishes for every response type, including non-pay ones that are not broadcast.
		finish();
	}
}
