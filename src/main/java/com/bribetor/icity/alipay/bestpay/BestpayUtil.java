// Billing stand-in for Bestpay's order service, which can't be had here. It places no order: it
// checks that the order names a merchant, an order number and an amount, and answers "00&<order
// request number>" (accepted) or "01&<reason>". Payment itself is left to PaymentTask, whose
// stand-in answers unpaid.
package com.bribetor.icity.alipay.bestpay;

import com.bribetor.icity.util.Log;

public class BestpayUtil {

	public static String bestpayOrder(Model model, String riskControlInfo) {
		Log.e("BestpayUtil", "order " + model.getORDERSEQ() + " risk " + riskControlInfo);
		if (isBlank(model.getMERCHANTID()) || isBlank(model.getORDERSEQ()) || isBlank(model.getORDERAMOUNT())) {
			return "01&订单参数不完整";
		}
		return "00&" + model.getORDERREQTRANSEQ();
	}

	private static boolean isBlank(String value) {
		return value == null || value.trim().length() == 0;
	}
}
