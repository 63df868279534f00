package com.bribetor.icity.util;

import android.util.Base64;

/**
 * Base64 as lines of 76 characters (MIME style), the form images are sent in.
 */
public class Base64Coder {

	public static String encodeLines(byte[] data) {
		return Base64.encodeToString(data, Base64.DEFAULT);
	}

	/**
	 * Line breaks and other white space are skipped.
	 */
	public static byte[] decodeLines(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}
}
