/*
 * Builds a SpannableString from the TextView's current text, attaches a LinkSpan over each match
 * of each Link's text, and puts the result back in the view. LinkMovementMethod is set only when
 * at least one link has a click listener.
 */
package com.bribetor.icity.ui.circle.widget.link_builder;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Marks every occurrence of each Link's text in the text a TextView already shows:
 * LinkBuilder.on(textView).addLinks(links).build(). Spans already in the text (images) are kept.
 */
public class LinkBuilder {

	private TextView textView;
	private List<Link> links = new ArrayList<Link>();

	private LinkBuilder(TextView textView) {
		this.textView = textView;
	}

	public static LinkBuilder on(TextView textView) {
		return new LinkBuilder(textView);
	}

	public LinkBuilder addLinks(List<Link> links) {
		this.links.addAll(links);
		return this;
	}

	public void build() {
		CharSequence text = textView.getText();
		if (text == null) {
			return;
		}
		SpannableString spannable = new SpannableString(text);
		String plain = text.toString();
		boolean clickable = false;
		for (final Link link : links) {
			String linkText = link.getText();
			// Null and empty texts are skipped. An empty text would never move the search below
			// forward.
			if (linkText == null || linkText.length() == 0) {
				continue;
			}
			int start = plain.indexOf(linkText);
			while (start >= 0) {
				spannable.setSpan(new LinkSpan(link), start, start + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The search resumes after the end of each match, so overlapping matches are not
				// marked: "aa" in "aaa" marks only 0..2.
				start = plain.indexOf(linkText, start + linkText.length());
			}
			if (link.getClickListener() != null) {
				clickable = true;
			}
		}
		textView.setText(spannable);
		if (clickable) {
			// Without a movement method the spans still draw in colour, but taps do not reach
			// them.
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	private static class LinkSpan extends ClickableSpan {

		private Link link;

		LinkSpan(Link link) {
			this.link = link;
		}

		@Override
		public void onClick(View widget) {
			if (link.getClickListener() != null) {
				link.getClickListener().onClick(link.getText());
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(link.getTextColor());
			// The link keeps its colour but loses the underline. Other paint settings stay as the
			// TextView set them.
			ds.setUnderlineText(false);
		}
	}
}
