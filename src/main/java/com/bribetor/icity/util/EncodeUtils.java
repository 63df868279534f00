package com.bribetor.icity.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * URL-decoding of the text the server sends encoded (titles, contents, file names).
 */
public class EncodeUtils {

	private static final String DEFAULT_ENCODING = "UTF-8";

	public static String urlDecode(String input) {
		return urlDecode(input, DEFAULT_ENCODING);
	}

	/**
	 * null gives ""; text that is not validly encoded is returned as it is.
	 */
	public static String urlDecode(String input, String encoding) {
		if (input == null) {
			return "";
		}
		try {
			return URLDecoder.decode(input, encoding);
		} catch (UnsupportedEncodingException e) {
			return input;
		} catch (IllegalArgumentException e) {
			return input;
		}
	}
}
