package com.cyvotix.utils;

/**
 * The TV module's string helpers.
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

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}
}
