/*
 * Forwards the three standard RelativeLayout constructors and adds no behaviour of its own, so it
 * acts as a plain RelativeLayout.
 */
package com.bribetor.icity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CanClickRelativeLayout extends RelativeLayout{

	public CanClickRelativeLayout(Context context) {
		super(context);
	}

	public CanClickRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CanClickRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
