/*
 * Provides a grid view that measures tall enough to show every row, for use inside a scrolling
 * parent where its own scrolling is not wanted.
 */
package com.bribetor.icity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的GridView：在可滚动的父布局中显示全部行
 */
public class NoScrollGridView extends GridView {

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 fits in the 30-bit size field of a MeasureSpec. With AT_MOST, the
		// grid sizes to the sum of its rows instead of a single row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
