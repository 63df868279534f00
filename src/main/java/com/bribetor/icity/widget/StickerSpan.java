/*
 * Provides an image span for stickers that centres the drawable on the text's vertical centre and
 * grows the line's metrics when the image is taller than the font. The drawable's bounds must be
 * set before use, since both methods read its size from them.
 */
package com.bribetor.icity.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 表情图片Span：图片与文字行垂直居中，行高按图片撑开
 */
public class StickerSpan extends ImageSpan {

	public StickerSpan(Drawable b, int verticalAlignment) {
		super(b, verticalAlignment);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		Drawable d = getDrawable();
		android.graphics.Rect rect = d.getBounds();
		// The line is made tall enough to hold the image centred on the text. Example: ascent −30
		// and descent 10 give center −10; a 60-high image makes ascent −40 and descent 20.
		if (fm != null) {
			Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
			int fontHeight = pfm.descent - pfm.ascent;
			int center = pfm.ascent + fontHeight / 2;
			fm.ascent = Math.min(pfm.ascent, center - rect.height() / 2);
			fm.descent = Math.max(pfm.descent, center + rect.height() / 2);
			fm.top = fm.ascent;
			fm.bottom = fm.descent;
		}
		// The width is the right edge of the bounds, which equals the image width when the bounds
		// start at 0.
		return rect.right;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
			Paint paint) {
		Drawable d = getDrawable();
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// Baseline plus the font's vertical middle; the image is shifted up by half its height so
		// both centres line up.
		int center = y + fm.ascent + (fm.descent - fm.ascent) / 2;
		canvas.save();
		canvas.translate(x, center - d.getBounds().height() / 2);
		d.draw(canvas);
		canvas.restore();
	}
}
