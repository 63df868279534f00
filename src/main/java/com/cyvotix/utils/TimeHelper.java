package com.cyvotix.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The TV module's time helpers.
 */
public class TimeHelper {

	/** yyyy-MM-dd HH:mm:ss */
	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * Compares two times written in pattern: 1 when first is later, -1 when earlier, 0 when equal.
	 */
	public static int compareToDate(String first, String second, String pattern) throws ParseException {
		SimpleDateFormat df = new SimpleDateFormat(pattern);
		Date d1 = df.parse(first);
		Date d2 = df.parse(second);
		if (d1.getTime() > d2.getTime()) {
			return 1;
		} else if (d1.getTime() < d2.getTime()) {
			return -1;
		}
		return 0;
	}

	/**
	 * Whole days from the second date to the first (both read as yyyy-MM-dd, any time after it is
	 * ignored); 0 when either does not parse.
	 */
	public static int getDay(String endTime, String startTime) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			long end = df.parse(endTime).getTime();
			long start = df.parse(startTime).getTime();
			return (int) ((end - start) / (24L * 60 * 60 * 1000));
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Minutes from now until a program's "HH:mm" start today (negative once it has begun); 0 when
	 * the time does not parse.
	 */
	public static long getDateDifferenceMinune(String time) {
		try {
			Calendar start = Calendar.getInstance();
			start.setTime(new SimpleDateFormat("HH:mm").parse(time));
			Calendar today = Calendar.getInstance();
			today.set(Calendar.HOUR_OF_DAY, start.get(Calendar.HOUR_OF_DAY));
			today.set(Calendar.MINUTE, start.get(Calendar.MINUTE));
			today.set(Calendar.SECOND, 0);
			today.set(Calendar.MILLISECOND, 0);
			return (today.getTimeInMillis() - System.currentTimeMillis()) / (60 * 1000);
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
