/*
 * Lets a grid list grow to the full height of its content inside a scrolling parent, with vertical
 * scrolling turned off.
 */
package com.bribetor.icity.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * 在滚动的父布局里显示全部行的GridLayoutManager：高度随内容，自身不再竖向滚动
 */
public class FullyGridLayoutManager extends GridLayoutManager {

	public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
		super(context, spanCount, orientation, reverseLayout);
		setAutoMeasureEnabled(true);
	}

	@Override
	public boolean canScrollVertically() {
		return false;
	}
}
