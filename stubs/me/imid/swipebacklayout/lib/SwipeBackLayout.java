// Small working replacement for SwipeBackLayout: wraps an activity's content; a drag from the
// left edge moves the content right, and letting go past a third of the width (or with a fast
// fling to the right) slides it out and finishes the activity, else it slides back.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

	private static final float FINISH_FRACTION = 0.3f;
	/** Fling speed, in pixels per second, that closes the activity whatever the distance. */
	private static final float FINISH_VELOCITY = 1000f;

	private final ViewDragHelper dragHelper;
	private Activity activity;
	private View content;
	private boolean enableGesture = true;

	public SwipeBackLayout(Context context) {
		super(context);
		dragHelper = ViewDragHelper.create(this, new DragCallback());
		dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
	}

	public void setEnableGesture(boolean enable) {
		enableGesture = enable;
	}

	/** Moves the activity's decor content into this layout. */
	public void attachToActivity(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View decorChild = decor.getChildAt(0);
		if (this.activity != null || decorChild == null) {
			return;
		}
		this.activity = activity;
		decor.removeView(decorChild);
		addView(decorChild);
		content = decorChild;
		decor.addView(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!enableGesture || content == null) {
			return false;
		}
		return dragHelper.shouldInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!enableGesture || content == null) {
			return super.onTouchEvent(event);
		}
		dragHelper.processTouchEvent(event);
		return true;
	}

	@Override
	public void computeScroll() {
		if (dragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	private class DragCallback extends ViewDragHelper.Callback {

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			// Only a drag that starts at the left edge moves the content; see onEdgeDragStarted.
			return false;
		}

		@Override
		public void onEdgeDragStarted(int edgeFlags, int pointerId) {
			dragHelper.captureChildView(content, pointerId);
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			return getWidth();
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			return Math.max(0, Math.min(left, getWidth()));
		}

		@Override
		public int clampViewPositionVertical(View child, int top, int dy) {
			return child.getTop();
		}

		@Override
		public void onViewReleased(View child, float xvel, float yvel) {
			int width = getWidth();
			boolean finish = xvel > FINISH_VELOCITY || (xvel >= 0 && child.getLeft() > width * FINISH_FRACTION);
			dragHelper.settleCapturedViewAt(finish ? width : 0, 0);
			invalidate();
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			if (left >= getWidth() && getWidth() > 0 && !activity.isFinishing()) {
				activity.finish();
				activity.overridePendingTransition(0, 0);
			}
		}
	}
}
