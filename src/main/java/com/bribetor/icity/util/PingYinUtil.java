package com.bribetor.icity.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音 (pinyin4j). A character with several readings takes its first one; characters that
 * are not Chinese are kept as they are.
 */
public class PingYinUtil {

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	private static String pinyinOf(char c) {
		try {
			String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			if (readings != null && readings.length > 0) {
				return readings[0];
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The full spelling, lower case: "北京" gives "beijing".
	 */
	public static String getPingYin(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			String py = pinyinOf(c);
			sb.append(py != null ? py : String.valueOf(c));
		}
		return sb.toString();
	}

	/**
	 * The first letter of each character's spelling, lower case: "智慧路况" gives "zhlk".
	 */
	public static String converterToFirstSpell(String text) {
		return firstSpell(text, false);
	}

	/**
	 * As converterToFirstSpell but upper case, the form the letter index groups by: "北站" gives
	 * "BZ".
	 */
	public static String converter2FirstSpell(String text) {
		return firstSpell(text, true);
	}

	private static String firstSpell(String text, boolean upper) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			String py = pinyinOf(c);
			if (py != null && py.length() > 0) {
				sb.append(upper ? Character.toUpperCase(py.charAt(0)) : py.charAt(0));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
