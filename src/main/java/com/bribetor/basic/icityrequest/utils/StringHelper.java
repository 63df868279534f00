package com.bribetor.basic.icityrequest.utils;

/**
 * The request library's own string helpers (it does not depend on the app).
 */
public class StringHelper {

	/** null gives "". */
	public static String convertToString(Object obj) {
		if (obj == null) {
			return "";
		}
		return obj.toString();
	}

	/** null, "" and whitespace only are blank. */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}
}
