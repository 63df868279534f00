/*
 * Draws grid dividers for a RecyclerView: each cell is given a gap on its right and bottom, and
 * onDraw fills those gaps with a light grey.
 */
package com.bribetor.icity.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格RecyclerView的分隔线：每格的右边和下边各一条细线
 */
public class RecycleViewGridDivider extends RecyclerView.ItemDecoration {

	private Paint paint = new Paint();
	private int size;

	public RecycleViewGridDivider(Context context) {
		paint.setColor(0xFFE5E5E5);
		// The cast binds before the division, so the density is truncated first. Example: density
		// 3.0 gives 3 / 2 = 1, density 4.0 gives 2, and density 1.5 gives max(1, 0) = 1. The line
		// is at least one pixel.
		size = Math.max(1, (int) context.getResources().getDisplayMetrics().density / 2);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Right and bottom space of size pixels is reserved per cell for onDraw to paint into.
		outRect.set(0, 0, size, size);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			// The right strip reaches size pixels below the cell so it meets the bottom strip and
			// fills the corner.
			c.drawRect(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom() + size, paint);
			c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size, paint);
		}
	}
}
