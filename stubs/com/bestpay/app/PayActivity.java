// Billing stand-in: Bestpay's payment screen. It takes no payment and returns at once with
// RESULT_CANCELED and the text "未支付" under "result".
package com.bestpay.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

	static final String EXTRA_PARAMS = "params";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("result", "未支付");
		setResult(RESULT_CANCELED, data);
		finish();
	}
}
