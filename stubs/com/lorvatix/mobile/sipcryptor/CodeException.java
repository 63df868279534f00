// Small replacement for the secure keyboard's CodeException: an engine error code with the call that failed.
package com.lorvatix.mobile.sipcryptor;

public class CodeException extends Exception {

	public CodeException(String code, String call) {
		super(call + " failed with code " + code);
	}
}
