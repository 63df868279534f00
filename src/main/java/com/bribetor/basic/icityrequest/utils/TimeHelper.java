package com.bribetor.basic.icityrequest.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The request library's own time helpers.
 */
public class TimeHelper {

	/** The current time with no separators: yyyyMMddHHmmss (the timestamp requests are signed with). */
	public static String getNoFormatterCurrentTime() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}
}
