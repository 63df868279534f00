package com.bribetor.icity.model;

/**
 * 表情：图片资源 id 与正文中代表它的文字，如 "[#1]"
 */
public class Expression {

	public int drableId;
	public String code;

	public Expression(int drableId, String code) {
		this.drableId = drableId;
		this.code = code;
	}

	public int getDrableId() {
		return drableId;
	}
}
