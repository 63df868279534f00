package com.bribetor.icity.util;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;

/**
 * 农历 (Chinese lunar) dates of the weather screens, from the platform's ICU Chinese calendar.
 */
public class ChinaDate {

	private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
	private static final String[] DAY_TENS = {"初", "十", "廿", "三"};
	private static final String[] DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

	/** Today, e.g. "农历三月初五". */
	public static String today() {
		Calendar cal = Calendar.getInstance();
		return "农历" + someday(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
	}

	/**
	 * The lunar month and day of a Gregorian date (month 1-12), e.g. "腊月廿三", "闰四月初一".
	 */
	public static String someday(int year, int month, int day) {
		Calendar solar = Calendar.getInstance();
		solar.clear();
		solar.set(year, month - 1, day, 12, 0, 0);
		ChineseCalendar lunar = new ChineseCalendar();
		lunar.setTimeInMillis(solar.getTimeInMillis());
		int lunarMonth = lunar.get(ChineseCalendar.MONTH);
		int lunarDay = lunar.get(ChineseCalendar.DAY_OF_MONTH);
		boolean leap = lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
		return (leap ? "闰" : "") + MONTHS[lunarMonth] + "月" + dayName(lunarDay);
	}

	private static String dayName(int day) {
		if (day == 10) {
			return "初十";
		} else if (day == 20) {
			return "二十";
		} else if (day == 30) {
			return "三十";
		}
		return DAY_TENS[day / 10] + DIGITS[day % 10 - 1];
	}
}
