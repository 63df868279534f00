/*
 * Draws a separate header view over the top edge of the list. The view is sized in onMeasure,
 * placed in onLayout and drawn after the rows in dispatchDraw. configureHeaderView decides, for
 * the first visible position, whether the header is hidden, shown at the top, or slid up and faded
 * as the next section approaches. It runs after each layout and must also be called on scroll. A
 * header view from setPinnedHeaderView and an adapter implementing PinnedHeaderAdapter are both
 * needed, or nothing is pinned.
 */
package com.bribetor.icity.ui.carservice.carmanage;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps the header of the first visible section pinned at its top; the next
 * section's header pushes it up. The adapter says per position how the header shows.
 */
public class PinnedHeaderListView extends ListView {

	public interface PinnedHeaderAdapter {
		/** 0: 隐藏, 1: 显示, 2: 被下一分区顶起 */
		int getPinnedHeaderState(int position);

		void configurePinnedHeader(View header, int position, int alpha);
	}

	private static final int PINNED_HEADER_GONE = 0;
	private static final int PINNED_HEADER_VISIBLE = 1;
	private static final int PINNED_HEADER_PUSHED_UP = 2;
	private static final int MAX_ALPHA = 255;

	private PinnedHeaderAdapter mAdapter;
	private View mHeaderView;
	private boolean mHeaderViewVisible;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		if (mHeaderView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// An adapter without PinnedHeaderAdapter leaves mAdapter null, which makes
		// configureHeaderView return at once.
		mAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The header is not a child of the list, so it is measured here by hand with the
			// list's own specs.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			// Recomputes the header state after each layout, so it is correct even before the
			// first scroll.
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/** Places and fills the pinned header for the first visible position. */
	public void configureHeaderView(int position) {
		if (mHeaderView == null || mAdapter == null) {
			return;
		}
		// An absent or empty adapter, or a position outside it, hides the header.
		if (getAdapter() == null || position < 0 || position >= getAdapter().getCount()) {
			mHeaderViewVisible = false;
			return;
		}
		int state = mAdapter.getPinnedHeaderState(position);
		switch (state) {
		case PINNED_HEADER_GONE:
			mHeaderViewVisible = false;
			break;
		case PINNED_HEADER_VISIBLE:
			mAdapter.configurePinnedHeader(mHeaderView, position, MAX_ALPHA);
			// Lays the header out again only when an earlier push-up left it offset.
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			}
			mHeaderViewVisible = true;
			break;
		case PINNED_HEADER_PUSHED_UP:
			View firstView = getChildAt(0);
			// With no child views yet, the earlier visibility is kept.
			if (firstView == null) {
				break;
			}
			int firstBottom = firstView.getBottom();
			int headerHeight = mHeaderView.getHeight();
			int y;
			int alpha;
			// With a header 60px tall and the first row's bottom at 20, y is -40 and alpha is
			// 255*20/60 = 85. Once that bottom reaches 60 or more, the header sits at 0 and is
			// fully opaque.
			if (firstBottom < headerHeight) {
				y = firstBottom - headerHeight;
				alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
			} else {
				y = 0;
				alpha = MAX_ALPHA;
			}
			mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
			}
			mHeaderViewVisible = true;
			break;
		default:
			break;
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			// Drawn after the rows, so it lies on top of them.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
