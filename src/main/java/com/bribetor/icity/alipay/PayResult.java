/*
 * Parses an Alipay result string of the form key={value} separated by ';'. It keeps the values of
 * resultStatus and result, and skips every other part. A null input leaves both fields null.
 */
package com.bribetor.icity.alipay;

/**
 * 支付宝支付结果（字符串形式 resultStatus={..};memo={..};result={..}）
 */
public class PayResult {

	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		// Splitting on ';' cuts any value that itself contains ';'.
		for (String resultParam : rawResult.split(";")) {
			// resultStatus must be tested first, because "resultStatus" also starts with "result".
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = getValue(resultParam, "resultStatus");
			} else if (resultParam.startsWith("result")) {
				result = getValue(resultParam, "result");
			}
		}
	}

	/**
	 * key={value} 中花括号内的值
	 */
	private String getValue(String content, String key) {
		String prefix = key + "={";
		// The last '}' ends the value, so inner braces stay. Example: "result={a{b}}" gives
		// "a{b}". A part without the "key={" prefix or a closing brace gives "".
		int end = content.lastIndexOf("}");
		if (!content.startsWith(prefix) || end < prefix.length()) {
			return "";
		}
		return content.substring(prefix.length(), end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
