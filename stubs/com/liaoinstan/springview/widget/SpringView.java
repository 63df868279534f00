// Small working replacement for SpringView, a pull-to-refresh container: its one child (from the
// layout) is the content; pulling down when the content is at its top moves the header in with
// the content, and letting go past the header's height refreshes until onFinishFreshAndLoad.
package com.liaoinstan.springview.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.liaoinstan.springview.container.DefaultHeader;

public class SpringView extends ViewGroup {

	/** How the header comes in: FOLLOW, it moves down with the content. */
	public enum Type {
		FOLLOW
	}

	/** Which edge's pull reports to the listener: TOP, the header's. */
	public enum Give {
		TOP
	}

	public interface OnFreshListener {
		void onRefresh();

		void onLoadmore();
	}

	/** The content moves half as far as the finger. */
	private static final float DRAG_RATE = 0.5f;
	private static final int ANIMATION_MS = 250;

	private final int touchSlop;
	private DefaultHeader header;
	private View headerView;
	private OnFreshListener listener;
	private Type type = Type.FOLLOW;
	private Give give = Give.TOP;
	private boolean enable = true;
	private boolean refreshing;
	private boolean dragging;
	private float downY;
	private ValueAnimator animator;

	public SpringView(Context context) {
		this(context, null);
	}

	public SpringView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** The content: the child that is not the header. */
	private View content() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) != headerView) {
				return getChildAt(i);
			}
		}
		return null;
	}

	public void setHeader(DefaultHeader header) {
		if (headerView != null) {
			removeView(headerView);
		}
		this.header = header;
		headerView = header.getView(this);
		addView(headerView);
	}

	public void setListener(OnFreshListener listener) {
		this.listener = listener;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public void setGive(Give give) {
		this.give = give;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	/** Ends a refresh: the header slides back out. */
	public void onFinishFreshAndLoad() {
		if (refreshing) {
			refreshing = false;
			header.onFinish();
			animateTo(0);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		View content = content();
		int width = 0;
		int height = 0;
		if (content != null) {
			measureChild(content, widthMeasureSpec, heightMeasureSpec);
			width = content.getMeasuredWidth();
			height = content.getMeasuredHeight();
		}
		width = resolveSize(width, widthMeasureSpec);
		height = resolveSize(height, heightMeasureSpec);
		if (headerView != null) {
			headerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(headerView.getLayoutParams().height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View content = content();
		if (content != null) {
			content.layout(0, 0, r - l, b - t);
		}
		if (headerView != null) {
			headerView.layout(0, -headerView.getMeasuredHeight(), r - l, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!canPull()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getY() - downY > touchSlop && !canScrollUp(content())) {
				dragging = true;
			}
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!canPull()) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - downY;
			if (!dragging && dy > touchSlop && !canScrollUp(content())) {
				dragging = true;
			}
			if (dragging) {
				int offset = (int) Math.max(0, dy * DRAG_RATE);
				scrollTo(0, -offset);
				header.onPull(offset >= headerView.getHeight());
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				release();
			}
			return true;
		default:
			return true;
		}
	}

	private boolean canPull() {
		return enable && !refreshing && header != null && content() != null && give == Give.TOP;
	}

	/** Past the header's height the refresh starts; short of it the header slides back out. */
	private void release() {
		int headerHeight = headerView.getHeight();
		if (-getScrollY() >= headerHeight && headerHeight > 0) {
			refreshing = true;
			header.onRefreshing();
			animateTo(headerHeight);
			if (listener != null) {
				listener.onRefresh();
			}
		} else {
			animateTo(0);
		}
	}

	private void animateTo(int offset) {
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofInt(getScrollY(), -offset);
		animator.setDuration(ANIMATION_MS);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo(0, (Integer) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	/** Whether view, or a shown view inside it, can still scroll towards its top. */
	private static boolean canScrollUp(View view) {
		if (view.canScrollVertically(-1)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			Rect rect = new Rect();
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				if (child.isShown() && child.getGlobalVisibleRect(rect) && canScrollUp(child)) {
					return true;
				}
			}
		}
		return false;
	}
}
