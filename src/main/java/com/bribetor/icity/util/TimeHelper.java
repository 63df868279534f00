package com.bribetor.icity.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具类. The names tell the patterns: Time "yyyy-MM-dd HH:mm:ss", Date "yyyy-MM-dd",
 * Compact "yyyyMMddHHmmss", the "1" forms "yyyyMMdd".
 */
public class TimeHelper {

	private static final String TIME = "yyyy-MM-dd HH:mm:ss";
	private static final String DATE = "yyyy-MM-dd";
	private static final String DATE1 = "yyyyMMdd";

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/** yyyy-MM-dd HH:mm:ss */
	public static String getCurrentTime() {
		return format(TIME, new Date());
	}

	/** yyyyMMddHHmmss */
	public static String getCurrentCompactTime() {
		return format("yyyyMMddHHmmss", new Date());
	}

	/** yyyyMMddHHmmssSSS */
	public static String getCurrentCompactTimeToMillisecond() {
		return format("yyyyMMddHHmmssSSS", new Date());
	}

	/** HHmmssSSS: at most nine digits, so it fits an int (a notification id). */
	public static String getCurrentTimeToMillisecond() {
		return format("HHmmssSSS", new Date());
	}

	/** yyyy-MM-dd */
	public static String getCurrentDate() {
		return format(DATE, new Date());
	}

	/** yyyyMMdd: one value a day. */
	public static String getCurrentDateFor() {
		return format(DATE1, new Date());
	}

	/** HH:mm */
	public static String getCurrentMs() {
		return format("HH:mm", new Date());
	}

	/** yyyy-MM-dd; "" for no date. */
	public static String formatDate(Date date) {
		if (date == null) {
			return "";
		}
		return format(DATE, date);
	}

	/** The day shown over the weather: "M月d日 星期X". */
	public static String formatDate1(Date date) {
		String[] weeks = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return format("M月d日", date) + " " + weeks[cal.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** yyyyMMdd (as the wallet records give it) to yyyy-MM-dd; other text is returned as it is. */
	public static String formatStringToDate(String date) {
		try {
			return format(DATE, new SimpleDateFormat(DATE1).parse(date));
		} catch (Exception e) {
			return date;
		}
	}

	/** yyyy-MM-dd to a Date; null when it does not parse. */
	public static Date parseDate(String date) {
		try {
			return new SimpleDateFormat(DATE).parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** yyyyMMdd to a Date; null when it does not parse. */
	public static Date parseDate1(String date) {
		try {
			return new SimpleDateFormat(DATE1).parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** A yyyy-MM-dd date moved by days. */
	public static String addDay(String date, int days) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(parseDate(date));
		cal.add(Calendar.DATE, days);
		return format(DATE, cal.getTime());
	}

	/** A yyyyMMdd date moved by months. */
	public static String addMonth1(String date, int months) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(parseDate1(date));
		cal.add(Calendar.MONTH, months);
		return format(DATE1, cal.getTime());
	}
}
