package com.bribetor.icity.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * 字符串工具类: conversions of server values (often null or of another type) and the checks and
 * masks the screens show.
 */
public class StringHelper {

	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
	private static final Pattern CHINESE = Pattern.compile("^[\\u4e00-\\u9fa5]+$");
	private static final char[] CN_NUM = {'零', '一', '二', '三', '四', '五', '六', '七', '八', '九'};
	private static final int[] ID_WEIGHT = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final char[] ID_CHECK = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
	private static final Random RANDOM = new Random();

	/**
	 * null stays null; anything else gives its toString.
	 */
	public static String toString(Object obj) {
		if (obj == null) {
			return null;
		}
		return obj.toString();
	}

	/**
	 * null gives ""; anything else gives its toString.
	 */
	public static String convertToString(Object obj) {
		if (obj == null) {
			return "";
		}
		return obj.toString();
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * null, "" and whitespace only are blank.
	 */
	public static boolean isBlank(String str) {
		if (str == null) {
			return true;
		}
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isWhitespace(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/**
	 * Integer value of a number or numeric text ("12", "12.7" gives 12); 0 when it is none.
	 */
	public static int convertToInt(Object obj) {
		if (obj instanceof Number) {
			return ((Number) obj).intValue();
		}
		String str = convertToString(obj).trim();
		try {
			return Integer.parseInt(str);
		} catch (NumberFormatException e) {
			try {
				return new BigDecimal(str).intValue();
			} catch (NumberFormatException e1) {
				return 0;
			}
		}
	}

	public static long convertToLong(Object obj) {
		if (obj instanceof Number) {
			return ((Number) obj).longValue();
		}
		String str = convertToString(obj).trim();
		try {
			return Long.parseLong(str);
		} catch (NumberFormatException e) {
			try {
				return new BigDecimal(str).longValue();
			} catch (NumberFormatException e1) {
				return 0L;
			}
		}
	}

	public static double convertToDouble(Object obj) {
		if (obj instanceof Number) {
			return ((Number) obj).doubleValue();
		}
		try {
			return Double.parseDouble(convertToString(obj).trim());
		} catch (NumberFormatException e) {
			return 0d;
		}
	}

	public static float convertToFloat(Object obj) {
		if (obj instanceof Number) {
			return ((Number) obj).floatValue();
		}
		try {
			return Float.parseFloat(convertToString(obj).trim());
		} catch (NumberFormatException e) {
			return 0f;
		}
	}

	/**
	 * The value rounded half up to two decimals.
	 */
	public static double convertToDouble2(Object obj) {
		return BigDecimal.valueOf(convertToDouble(obj)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * The value as text with two decimals, e.g. 1.5 gives "1.50".
	 */
	public static String convertDoubleToString(Object obj) {
		return new DecimalFormat("0.00").format(convertToDouble(obj));
	}

	/**
	 * True for a boolean true or the text "true" in any case.
	 */
	public static Boolean convertToBoolean(Object obj) {
		if (obj instanceof Boolean) {
			return (Boolean) obj;
		}
		return Boolean.valueOf("true".equalsIgnoreCase(convertToString(obj).trim()));
	}

	/**
	 * An amount in fen as yuan with two decimals, e.g. "12345" gives "123.45"; blank gives "0.00".
	 */
	public static String getYStr(String fen) {
		if (isBlank(fen)) {
			return "0.00";
		}
		BigDecimal yuan = new BigDecimal(fen.trim()).divide(new BigDecimal(100));
		return new DecimalFormat("0.00").format(yuan);
	}

	/**
	 * A random int from min to max, both included.
	 */
	public static int createRandom(int min, int max) {
		return min + RANDOM.nextInt(max - min + 1);
	}

	/**
	 * Replaces the first occurrence of search only.
	 */
	public static String replaceOnce(String text, String search, String replacement) {
		if (isEmpty(text) || isEmpty(search) || replacement == null) {
			return text;
		}
		int index = text.indexOf(search);
		if (index < 0) {
			return text;
		}
		return text.substring(0, index) + replacement + text.substring(index + search.length());
	}

	/**
	 * Arabic digits become Chinese ones ("10路" gives "一零路"), as station names write them.
	 */
	public static String ConvertNumToString(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c >= '0' && c <= '9') {
				sb.append(CN_NUM[c - '0']);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static boolean isMobileNumber(String mobile) {
		return mobile != null && MOBILE.matcher(mobile.trim()).matches();
	}

	/**
	 * An 11 digit mobile number is shown as 138****1234; other text is returned as it is.
	 */
	public static String hideMobileNumber(String mobile) {
		if (!isMobileNumber(mobile)) {
			return mobile;
		}
		String m = mobile.trim();
		return m.substring(0, 3) + "****" + m.substring(7);
	}

	/**
	 * Only the last four digits stay: "**** **** **** 1234".
	 */
	public static String hideBankCardNumber(String cardNo) {
		if (isBlank(cardNo) || cardNo.trim().length() <= 4) {
			return cardNo;
		}
		String no = cardNo.trim();
		return "**** **** **** " + no.substring(no.length() - 4);
	}

	/**
	 * The first and last four digits stay: "6222 **** **** 1234".
	 */
	public static String hideBankCardNumber1(String cardNo) {
		if (isBlank(cardNo) || cardNo.trim().length() <= 8) {
			return cardNo;
		}
		String no = cardNo.trim();
		return no.substring(0, 4) + " **** **** " + no.substring(no.length() - 4);
	}

	/**
	 * The plate number after its place prefix: the first and last two characters stay, e.g.
	 * "A12345" gives "A1**45".
	 */
	public static String hideCarNum(String carNum) {
		if (isBlank(carNum) || carNum.length() <= 4) {
			return carNum;
		}
		StringBuilder sb = new StringBuilder(carNum.substring(0, 2));
		for (int i = 2; i < carNum.length() - 2; i++) {
			sb.append('*');
		}
		return sb.append(carNum.substring(carNum.length() - 2)).toString();
	}

	/**
	 * True when the text is Chinese characters only.
	 */
	public static boolean checkChineseCharacters(String str) {
		return str != null && CHINESE.matcher(str).matches();
	}

	/**
	 * A resident ID number: 15 digits, or 17 digits and the check character of GB 11643, with a
	 * real birth date.
	 */
	public static boolean checkIDCard(String idCard) {
		if (idCard == null) {
			return false;
		}
		String id = idCard.trim().toUpperCase();
		String birth;
		if (id.matches("^\\d{15}$")) {
			birth = "19" + id.substring(6, 12);
		} else if (id.matches("^\\d{17}[0-9X]$")) {
			birth = id.substring(6, 14);
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (id.charAt(i) - '0') * ID_WEIGHT[i];
			}
			if (ID_CHECK[sum % 11] != id.charAt(17)) {
				return false;
			}
		} else {
			return false;
		}
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		df.setLenient(false);
		try {
			return df.parse(birth).getTime() <= System.currentTimeMillis();
		} catch (ParseException e) {
			return false;
		}
	}
}
