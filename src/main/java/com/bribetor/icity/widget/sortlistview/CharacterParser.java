/*
 * Lazily created singleton that hands Chinese-to-pinyin conversion over to PingYinUtil.
 */
package com.bribetor.icity.widget.sortlistview;

import com.bribetor.icity.util.PingYinUtil;

/**
 * 汉字转拼音，转换由PingYinUtil完成
 */
public class CharacterParser {

	private static CharacterParser instance;

	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	/**
	 * 一个词的拼音，如"北京"得到"beijing"
	 */
	public String getSelling(String chs) {
		return PingYinUtil.getPingYin(chs);
	}
}
