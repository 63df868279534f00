// Billing stand-in for Alipay's PayTask: no payment is made. payV2 answers at once with
// resultStatus "4000" (payment failed), so every Alipay payment ends unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", "4000");
		result.put("result", "");
		result.put("memo", "未支付");
		return result;
	}
}
