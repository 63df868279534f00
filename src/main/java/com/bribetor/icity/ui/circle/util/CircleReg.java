package com.bribetor.icity.ui.circle.util;

import java.util.regex.Pattern;

/**
 * 圈子正文用到的正则。
 */
public class CircleReg {
	/** 正文中的网址：http(s):// 或 www. 开头，到第一个非网址字符（空白、中文等）为止 */
	public static final Pattern WEB_URL_PATTERN = Pattern.compile(
			"(?i)(?:https?://|www\\.)[a-z0-9\\-._~:/?#\\[\\]@!$&'*+,;=%]+");
}
