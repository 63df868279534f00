/*
 * Reads resultStatus and result from Alipay's result map.
 */
package com.bribetor.icity.alipay;

import java.util.Map;

/**
 * 支付宝支付结果（Map 形式）：resultStatus 为 9000 表示成功，8000 表示确认中
 */
public class PayResultV2 {

	private String resultStatus;
	private String result;

	public PayResultV2(Map<String, String> rawResult) {
		// A null map leaves both values null.
		if (rawResult == null) {
			return;
		}
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
