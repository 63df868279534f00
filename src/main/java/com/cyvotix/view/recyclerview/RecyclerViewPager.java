/*
 * Turns a horizontal fling into a one-item step from the item nearest the middle. That item is
 * found with CenterScrollListener.findCenterView and its adapter position.
 * mSmoothScrollTargetPosition is set on each programmatic scroll and reset to the centred item
 * when scrolling stops, so it also tracks the page after a drag. With no layout manager, vertical
 * scrolling, zero horizontal velocity or no children, fling behaves as in RecyclerView.
 */
package com.cyvotix.view.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal RecyclerView that turns one page at a time: a fling moves to the next or previous
 * item. mSmoothScrollTargetPosition is the page shown (or being scrolled to).
 */
public class RecyclerViewPager extends RecyclerView {

	/**
	 * Stays -1 until the first scroll call, or until scrolling stops with a child on screen.
	 */
	public int mSmoothScrollTargetPosition = -1;

	public RecyclerViewPager(Context context) {
		super(context);
	}

	public RecyclerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecyclerViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void scrollToPosition(int position) {
		mSmoothScrollTargetPosition = position;
		super.scrollToPosition(position);
	}

	@Override
	public void smoothScrollToPosition(int position) {
		if (getAdapter() != null && getAdapter().getItemCount() > 0) {
			// Clamps the target so a fling past either end stays on the first or last item. For
			// example, position 5 with 5 items becomes 4.
			position = Math.max(0, Math.min(position, getAdapter().getItemCount() - 1));
		}
		mSmoothScrollTargetPosition = position;
		super.smoothScrollToPosition(position);
	}

	@Override
	public boolean fling(int velocityX, int velocityY) {
		if (getLayoutManager() == null || !getLayoutManager().canScrollHorizontally() || velocityX == 0) {
			return super.fling(velocityX, velocityY);
		}
		int current = currentPosition();
		if (current == NO_POSITION) {
			return super.fling(velocityX, velocityY);
		}
		// Only the direction counts: any positive velocity moves exactly one item right, however
		// fast. Returning true skips the normal fling.
		smoothScrollToPosition(velocityX > 0 ? current + 1 : current - 1);
		return true;
	}

	@Override
	public void onScrollStateChanged(int state) {
		super.onScrollStateChanged(state);
		if (state == SCROLL_STATE_IDLE) {
			int current = currentPosition();
			if (current != NO_POSITION) {
				mSmoothScrollTargetPosition = current;
			}
		}
	}

	private int currentPosition() {
		View center = CenterScrollListener.findCenterView(this);
		return center == null ? NO_POSITION : getChildAdapterPosition(center);
	}
}
