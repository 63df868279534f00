package com.bribetor.icity.util;

import java.math.BigDecimal;

/**
 * Display and check helpers of the news and wallet screens.
 */
public class Utility {

	/**
	 * The read count as shown: below 10000 as it is, from 10000 in 万 with one decimal
	 * ("12345" gives "1.2万"); blank stays "" so the count is hidden.
	 */
	public static String getNewsVisitCount(String count) {
		if (StringHelper.isBlank(count)) {
			return "";
		}
		BigDecimal value;
		try {
			value = new BigDecimal(count.trim());
		} catch (NumberFormatException e) {
			return count;
		}
		if (value.compareTo(new BigDecimal(10000)) < 0) {
			return value.toPlainString();
		}
		return value.divide(new BigDecimal(10000), 1, BigDecimal.ROUND_DOWN).toPlainString() + "万";
	}

	public static boolean checkIdcard(String idCard) {
		return StringHelper.checkIDCard(idCard);
	}
}
