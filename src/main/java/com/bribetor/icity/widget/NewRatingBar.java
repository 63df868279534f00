/*
 * A five-star rating bar that can be tapped in whole stars, and tells its listener only about
 * changes the user makes.
 */
package com.bribetor.icity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * 五星评分条，用户点选星级时回调OnRatingChangeListener
 */
public class NewRatingBar extends RatingBar {

	public interface OnRatingChangeListener {
		void onRatingChange(float RatingCount);
	}

	public NewRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setNumStars(5);
		// Step 1 snaps ratings to whole stars.
		setStepSize(1f);
		setIsIndicator(false);
	}

	public void setStar(float star) {
		setRating(star);
	}

	public void setOnRatingChangeListener(final OnRatingChangeListener listener) {
		setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// Ratings set in code through setStar arrive with fromUser false and are not
				// reported.
				if (fromUser && listener != null) {
					listener.onRatingChange(rating);
				}
			}
		});
	}
}
