/*
 * An image key that also paints a one-line text label centered over its image. Measuring caps the
 * height at 1.5 times the width. Each size change stores the key size, sets the text size to two
 * thirds of the height and recomputes where the label goes. Every label change goes through
 * setLabel, which recomputes the baseline and requests a redraw, so onDraw only paints at the
 * stored position.
 */
package com.lorvatix.mobile.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

public final class KeyButton extends ImageView {

    private static final String uppercaseMeasureText = "W";

    private static final String lowercaseMeasureText = "w";

    private static final String digitMeasureText = "8";

    public int keyWidth, keyHeight;

    public String text;

    /**
     * textX is the horizontal center and textY the baseline, both in pixels and cached so that
     * onDraw does no measuring.
     */
    private float textX, textY;

    public Paint textPaint;

    public boolean uppercase;

    public final int getKeyWidth() {
        return keyWidth;
    }

    public final void setKeyWidth(int width) {
        keyWidth = width;
    }

    public final int getKeyHeight() {
        return keyHeight;
    }

    public final void setKeyHeight(int height) {
        keyHeight = height;
    }

    /**
     * Needs a non-null text. The case change uses the default locale, and relabeling also switches
     * the reference glyph used for vertical centering.
     */
    public final void setUppercase(boolean flag) {
        uppercase = flag;
        setLabel(uppercase ? text.toUpperCase() : text.toLowerCase());
    }

    private boolean isUppercase() {
        return uppercase;
    }

    public KeyButton(Context context) {
        super(context);
        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // No size is known yet, so keyHeight is 0 and the baseline lands at about half the glyph
        // height until onSizeChanged recomputes it.
        setLabel(uppercase ? uppercaseMeasureText : lowercaseMeasureText);
    }

    public final void clearFakeBold(boolean fake) {
        if (null != textPaint) {
            textPaint.setFakeBoldText(false);
        }
    }

    private static float heightRatio = 1.5f;

    @Override
    protected final void onMeasure(int measuredWidth, int measuredHeight) {
        super.onMeasure(measuredWidth, measuredHeight);

        // Height is limited to 1.5 times the width
        measuredWidth = View.MeasureSpec.getSize(measuredWidth);
        measuredHeight = View.MeasureSpec.getSize(measuredHeight);
        // Example: width 100 gives a cap of 150, so a 200 height spec becomes 150 while a 120 spec
        // stays 120.
        measuredHeight = (int) (measuredWidth * heightRatio) >= measuredHeight
                ? measuredHeight
                : (int) (measuredWidth * heightRatio);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        this.keyWidth = width;
        this.keyHeight = height;

        // The text size must be set before updateTextPosition, because the glyph bounds it
        // measures depend on it. A height of 90 gives size 60 by integer division.
        this.textPaint.setTextSize(keyHeight * 2 / 3);

        this.textX = keyWidth / 2;
        updateTextPosition();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawText(text, textX, textY, textPaint);
    }

    public final void setText(String key) {
        setLabel(key);
    }

    private void resetPaint() {
        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The new paint has the default text size until the next size change, since only
        // onSizeChanged sets it.
        setLabel(uppercase ? uppercaseMeasureText : lowercaseMeasureText);
    }

    public void setLabel(String key) {
        this.text = key;
        updateTextPosition();
        invalidate();
    }

    // Vertically centers the label using the smaller of its own height and a reference glyph's
    private void updateTextPosition() {
        Rect textBounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        int basicHeight = Math.abs(textBounds.height());

        String measureText;

        if (uppercase) {
            measureText = uppercaseMeasureText;
        } else {
            measureText = lowercaseMeasureText;
        }

        // The label must be non-empty here, or charAt throws. Labels that start with a digit are
        // centered against a digit glyph.
        if (Character.isDigit(text.charAt(0))) {
            measureText = digitMeasureText;
        }

        textPaint.getTextBounds(measureText, 0, measureText.length(), textBounds);
        int textHeight = Math.abs(textBounds.height());

        textHeight = basicHeight <= textHeight ? basicHeight : textHeight;

        // Example: key height 90 and glyph height 40 give a baseline of 90 - 25 = 65, so the glyph
        // spans 25 to 65.
        this.textY = keyHeight - (keyHeight - textHeight) / 2;
    }

    public final String getText() {
        return text;
    }

    /**
     * Uses the same formula as updateTextPosition, but returns the baseline instead of storing it
     * in textY.
     */
    private float computeBaseline(String text) {
        Rect textBounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        int baseHeight = Math.abs(textBounds.height());
        String uppercase = "W";
        String textToMeasure;
        textToMeasure = this.uppercase ? uppercase : "w";
        char firstChar = this.text.charAt(0);
        if (Character.isDigit(firstChar)) {
            textToMeasure = "8";
        }
        textPaint.getTextBounds(textToMeasure, 0, textToMeasure.length(), textBounds);
        int textBoundHeight = Math.abs(textBounds.height());

        textBoundHeight = baseHeight <= textBoundHeight ? baseHeight : textBoundHeight;

        return keyHeight - (keyHeight - textBoundHeight) / 2;
    }

}
