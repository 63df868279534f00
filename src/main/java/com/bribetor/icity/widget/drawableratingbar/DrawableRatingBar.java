/*
 * Rating bar fixed at five stars with whole-star steps. setManually switches it between
 * user-editable and display-only.
 */
package com.bribetor.icity.widget.drawableratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * 星级显示条，setManually(false)时只显示不可点选
 */
public class DrawableRatingBar extends RatingBar {

	public DrawableRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setNumStars(5);
		setStepSize(1f);
	}

	/**
	 * 是否允许用户手动评分
	 */
	public void setManually(boolean manually) {
		// Indicator mode means display-only, so manually=true makes the bar editable.
		setIsIndicator(!manually);
	}
}
