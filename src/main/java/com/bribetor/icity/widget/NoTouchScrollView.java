/*
 * Provides a scroll view that ignores all user touches and never intercepts them from its
 * children, so it moves only through programmatic scroll calls.
 */
package com.bribetor.icity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 不响应触摸的ScrollView，只由代码滚动
 */
public class NoTouchScrollView extends ScrollView {

	public NoTouchScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false in both methods passes every touch through to children, or back up to
		// the parent, while scrollTo and smoothScrollTo still work.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
