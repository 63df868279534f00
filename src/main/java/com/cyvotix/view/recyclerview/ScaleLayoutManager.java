/*
 * Lays items out as a horizontal LinearLayoutManager and, after each layout and scroll, scales
 * every child by its distance from the middle. Spacing is added as an item decoration once, when
 * the manager is attached to a window. smoothScrollToPosition uses a scroller that lines up the
 * target's middle with the list's middle rather than with an edge.
 */
package com.cyvotix.view.recyclerview;

import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A horizontal list whose items shrink as they move away from the middle (the middle one at full
 * size), itemSpace pixels apart; scrolling to a position brings that item to the middle.
 */
public class ScaleLayoutManager extends LinearLayoutManager {

	/** scale of an item one list width away from the middle */
	private static final float MIN_SCALE = 0.8f;

	private int itemSpace;
	private RecyclerView.ItemDecoration spaceDecoration;

	public ScaleLayoutManager(int itemSpace) {
		super(null, HORIZONTAL, false);
		this.itemSpace = itemSpace;
	}

	@Override
	public void onAttachedToWindow(RecyclerView view) {
		super.onAttachedToWindow(view);
		// spaceDecoration guards against adding a second decoration if the view is attached again.
		// An itemSpace of 0 adds none.
		if (itemSpace != 0 && spaceDecoration == null) {
			spaceDecoration = new RecyclerView.ItemDecoration() {
				@Override
				public void getItemOffsets(Rect outRect, View child, RecyclerView parent, RecyclerView.State state) {
					outRect.left = itemSpace / 2;
					// An odd space puts the extra pixel on the right. For example, 9 gives 4 left
					// and 5 right.
					outRect.right = itemSpace - itemSpace / 2;
				}
			};
			view.addItemDecoration(spaceDecoration);
		}
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		super.onLayoutChildren(recycler, state);
		// Scales after the base class has placed the children, since the scale depends on their
		// final positions.
		scaleChildren();
	}

	@Override
	public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
		int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
		scaleChildren();
		return scrolled;
	}

	private void scaleChildren() {
		float center = getWidth() / 2f;
		// Before the first measure the width is 0, so there is nothing to measure distance
		// against.
		if (center <= 0) {
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			float childCenter = (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f;
			// Decorated bounds include the spacing offsets. With a width of 1000 and a child
			// middle at 750, fraction is 0.25 and scale is 1 - 0.2 * 0.25 = 0.95. At 1000 px or
			// more from the middle, scale is 0.8.
			float fraction = Math.min(1f, Math.abs(childCenter - center) / getWidth());
			float scale = 1f - (1f - MIN_SCALE) * fraction;
			child.setScaleX(scale);
			child.setScaleY(scale);
		}
	}

	@Override
	public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
		LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
			@Override
			public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
				// to the middle
				return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
			}

			@Override
			public PointF computeScrollVectorForPosition(int targetPosition) {
				// Delegates to the layout manager so the scroller knows which way to move toward a
				// target that is not laid out yet.
				return ScaleLayoutManager.this.computeScrollVectorForPosition(targetPosition);
			}
		};
		scroller.setTargetPosition(position);
		startSmoothScroll(scroller);
	}
}
