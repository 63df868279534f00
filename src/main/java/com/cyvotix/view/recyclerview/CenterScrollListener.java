package com.cyvotix.view.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * When a horizontal list stops scrolling, scrolls it on so that the item nearest the middle sits
 * in the middle.
 */
public class CenterScrollListener extends RecyclerView.OnScrollListener {

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		super.onScrollStateChanged(recyclerView, newState);
		if (newState != RecyclerView.SCROLL_STATE_IDLE) {
			return;
		}
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		if (layoutManager == null || !layoutManager.canScrollHorizontally()) {
			return;
		}
		View center = findCenterView(recyclerView);
		if (center == null) {
			return;
		}
		int parentCenter = recyclerView.getWidth() / 2;
		int childCenter = (center.getLeft() + center.getRight()) / 2;
		int dx = childCenter - parentCenter;
		if (dx != 0) {
			recyclerView.smoothScrollBy(dx, 0);
		}
	}

	/** The child whose middle is nearest the middle of the list, or null with no children. */
	static View findCenterView(RecyclerView recyclerView) {
		int parentCenter = recyclerView.getWidth() / 2;
		View closest = null;
		int minDistance = Integer.MAX_VALUE;
		for (int i = 0; i < recyclerView.getChildCount(); i++) {
			View child = recyclerView.getChildAt(i);
			int distance = Math.abs((child.getLeft() + child.getRight()) / 2 - parentCenter);
			if (distance < minDistance) {
				minDistance = distance;
				closest = child;
			}
		}
		return closest;
	}
}
