// Billing stand-in for Bestpay's PaymentTask: every payment answers unpaid. pay() opens
// PayActivity for a result, which returns RESULT_CANCELED with a "result" text, as a payment
// the user left unpaid.
package com.bestpay.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class PaymentTask {

	/** Request code of the payment screen. */
	private static final int REQUEST_CODE = 1000;

	private final Context context;

	public PaymentTask(Context context) {
		this.context = context;
	}

	public void pay(String params) {
		Intent intent = new Intent(context, PayActivity.class);
		intent.putExtra(PayActivity.EXTRA_PARAMS, params);
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, REQUEST_CODE);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
