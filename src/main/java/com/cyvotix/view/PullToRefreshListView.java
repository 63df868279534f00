/*
 * Stacks a zero-height text header above a RecyclerView and grows the header as the user drags
 * down while the list is at its top. onInterceptTouchEvent takes a downward move past the touch
 * slop away from the rows. onTouchEvent then sizes the header at half the drag and moves state
 * between pull, release and refreshing. The state field sets both the header text and whether a
 * new pull is accepted: REFRESHING blocks pulls until onRefreshComplete returns it to DONE.
 */
package com.cyvotix.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical list (a RecyclerView inside) that refreshes when pulled down from its top: past the
 * threshold and let go, it calls OnRefreshListener.onRefresh() and shows "正在刷新..." until
 * onRefreshComplete().
 */
public class PullToRefreshListView extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** the header moves half as far as the finger */
	private static final float RATIO = 2f;

	private TextView header;
	private RecyclerView recyclerView;
	private OnRefreshListener refreshListener;
	/**
	 * Holds one of DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH or REFRESHING.
	 */
	private int state = DONE;
	/**
	 * Serves both as the pull threshold and as the header height held during a refresh. It is 50
	 * dp in pixels, e.g. 150 px at density 3.
	 */
	private int headerHeight;
	private int touchSlop;
	private float startY;
	/**
	 * True once this gesture has passed the slop at the list's top. Only then do move and up
	 * events resize the header.
	 */
	private boolean pulling;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		headerHeight = (int) (50 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setTextColor(Color.rgb(102, 102, 102));
		header.setTextSize(14);
		// A height of 0 keeps the header hidden until a pull.
		addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		recyclerView = new RecyclerView(context);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setAdapter(RecyclerView.Adapter adapter) {
		recyclerView.setAdapter(adapter);
	}

	/** Shows the row at position at the top. */
	public void setSelection(int position) {
		((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
	}

	/** Ends the refresh: the header closes. */
	public void onRefreshComplete() {
		state = DONE;
		setHeaderHeight(0);
	}

	private void setHeaderHeight(int height) {
		LayoutParams lp = (LayoutParams) header.getLayoutParams();
		lp.height = height;
		header.setLayoutParams(lp);
		// The text follows the state as it stands now, so callers set state before calling this.
		switch (state) {
		case RELEASE_TO_REFRESH:
			header.setText("松开刷新");
			break;
		case REFRESHING:
			header.setText("正在刷新...");
			break;
		default:
			header.setText("下拉刷新");
			break;
		}
	}

	private boolean atTop() {
		// True when the list cannot scroll further up, which includes an empty list.
		return !recyclerView.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true sends the rest of the gesture to onTouchEvent. The REFRESHING check
			// stops a second pull during a refresh.
			if (state != REFRESHING && atTop() && ev.getY() - startY > touchSlop) {
				pulling = true;
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// no row took the touch: keep it, a pull may follow
			startY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!pulling) {
				// Covers gestures the intercept did not take: a refresh is running, the list is
				// not at its top, or the drag has not yet passed the slop.
				if (state == REFRESHING || !atTop() || ev.getY() - startY <= touchSlop) {
					return true;
				}
				pulling = true;
			}
			// A 240 px drag opens a 120 px header. At density 3 the 150 px threshold is reached at
			// a 300 px drag.
			int height = (int) Math.max(0, (ev.getY() - startY) / RATIO);
			state = height >= headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
			setHeaderHeight(height);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!pulling) {
				return true;
			}
			pulling = false;
			// Released past the threshold, the header stays open at headerHeight and the listener
			// fires once. Released short of it, the header closes.
			if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				setHeaderHeight(headerHeight);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else {
				state = DONE;
				setHeaderHeight(0);
			}
			return true;
		default:
			return true;
		}
	}
}
