/*
 * Draws a circular progress ring: a light grey full track, a coloured arc swept clockwise from the
 * top in proportion to progress, and the percentage centred inside. setProgress stores the clamped
 * value and requests a redraw, and onDraw reads it back. Stroke width and text size are converted
 * from dp using the screen density in the constructor.
 */
package com.bribetor.icity.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环下载进度：灰色底环上画出已完成的百分比，中间显示百分数
 */
public class TasksCompletedView extends View {

	private int progress;
	private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public TasksCompletedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(3 * density);
		textPaint.setColor(0xFF333333);
		textPaint.setTextSize(10 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * @param progress 0-100
	 */
	public void setProgress(int progress) {
		// Clamps into 0..100, so 150 becomes 100 and -5 becomes 0. postInvalidate rather than
		// invalidate lets this be called off the UI thread.
		this.progress = Math.max(0, Math.min(100, progress));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = ringPaint.getStrokeWidth();
		float size = Math.min(getWidth(), getHeight());
		// Insets by half the stroke so the whole stroke stays inside the square. A 3dp stroke at
		// density 2 is 6px, so a 100px view gets an oval from 3 to 97.
		oval.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
		ringPaint.setColor(0xFFDDDDDD);
		canvas.drawArc(oval, 0, 360, false, ringPaint);
		ringPaint.setColor(0xFF33BBEE);
		// -90 degrees is the top of the circle, so progress 25 sweeps 90 degrees, a quarter turn
		// clockwise.
		canvas.drawArc(oval, -90, progress * 360f / 100f, false, ringPaint);
		// Shifting the baseline by half of ascent plus descent centres the glyphs vertically on
		// size/2.
		canvas.drawText(progress + "%", size / 2, size / 2 - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
	}
}
