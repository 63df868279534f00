/*
 * Holds the row position of the merchant a footer belongs to and the footer's text. Both can be
 * read and written.
 */
package com.bribetor.icity.ui.merchant;

/**
 * 商家优惠列表末行的“查看更多/收起”项：所属商家行的位置与显示文字。
 */
public class MoreData {
	private int father_position;
	private String text_content;

	public int getFather_position() {
		return father_position;
	}

	public void setFather_position(int father_position) {
		this.father_position = father_position;
	}

	public String getText_content() {
		return text_content;
	}

	public void setText_content(String text_content) {
		this.text_content = text_content;
	}
}
