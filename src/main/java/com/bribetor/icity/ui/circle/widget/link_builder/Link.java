package com.bribetor.icity.ui.circle.widget.link_builder;

import android.graphics.Color;

/**
 * A piece of text in a TextView to be shown as a link: its colour and what a click on it does (see LinkBuilder).
 */
public class Link {

	private String text;
	private int textColor = Color.BLUE;
	private OnClickListener clickListener;

	public Link(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public int getTextColor() {
		return textColor;
	}

	public Link setTextColor(int textColor) {
		this.textColor = textColor;
		return this;
	}

	public OnClickListener getClickListener() {
		return clickListener;
	}

	public Link setOnClickListener(OnClickListener clickListener) {
		this.clickListener = clickListener;
		return this;
	}

	public interface OnClickListener {
		void onClick(String clickedText);
	}
}
