/*
 * Draws a small pie: a full grey disc for the total votes and a red wedge from the top for one
 * option's share. setvotePercentage stores the share and onDraw reads it.
 */
package com.bribetor.icity.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 投票结果小饼图：整圆为总票数，扇形为该选项的票数
 */
public class VotePieChartView extends View {

	private float percentage;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public VotePieChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param countItem 该选项票数
	 * @param countTotle 总票数
	 */
	public void setvotePercentage(float countItem, float countTotle) {
		// A total of zero or less gives 0, and the fraction is capped at 1. For example, 3 of 12
		// gives 0.25 and 15 of 12 gives 1.
		percentage = countTotle > 0 ? Math.min(countItem / countTotle, 1f) : 0f;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		oval.set(0, 0, size, size);
		paint.setColor(0xFFDDDDDD);
		canvas.drawArc(oval, 0, 360, true, paint);
		paint.setColor(0xFFF85F48);
		// A share of 0.25 sweeps 90 degrees clockwise from the top.
		canvas.drawArc(oval, -90, percentage * 360f, true, paint);
	}
}
