// Small replacement for the secure keyboard's JniResult: an error code (0 = success) and a result.
package com.lorvatix.mobile.sipcryptor;

public class JniResult {

	private final int errorCode;
	private String stringResult;
	private boolean boolResult;
	private int[] intArrayResult;

	JniResult(int errorCode) {
		this.errorCode = errorCode;
	}

	static JniResult ofString(String value) {
		JniResult result = new JniResult(0);
		result.stringResult = value;
		return result;
	}

	static JniResult ofBool(boolean value) {
		JniResult result = new JniResult(0);
		result.boolResult = value;
		return result;
	}

	static JniResult ofIntArray(int[] value) {
		JniResult result = new JniResult(0);
		result.intArrayResult = value;
		return result;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getStringResult() {
		return stringResult;
	}

	public boolean getBoolResult() {
		return boolResult;
	}

	public int[] getIntArrayResult() {
		return intArrayResult;
	}
}
