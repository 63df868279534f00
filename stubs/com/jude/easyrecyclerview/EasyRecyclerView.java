// Small working replacement for EasyRecyclerView: a RecyclerView in a SwipeRefreshLayout, with
// progress, empty and error views (see RecyclerStateLayout). Pull-to-refresh is on once a
// refresh listener is set.
package com.jude.easyrecyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class EasyRecyclerView extends RecyclerStateLayout {

	/** Logs the list's state changes when true. */
	public static boolean DEBUG = false;

	private final SwipeRefreshLayout refreshLayout;
	private SwipeRefreshLayout.OnRefreshListener refreshListener;

	public EasyRecyclerView(Context context) {
		this(context, null);
	}

	public EasyRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshLayout = new SwipeRefreshLayout(context);
		refreshLayout.setEnabled(false);
		attachList(refreshLayout);
	}

	public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
		refreshListener = listener;
		refreshLayout.setEnabled(true);
		refreshLayout.setOnRefreshListener(listener);
	}

	public void setRefreshing(boolean refreshing) {
		setRefreshing(refreshing, false);
	}

	/** Shows or ends the refresh spinner; when callListener, a started refresh also calls the listener. */
	public void setRefreshing(boolean refreshing, boolean callListener) {
		refreshLayout.setRefreshing(refreshing);
		if (refreshing && callListener && refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	@Override
	void stopRefreshing() {
		refreshLayout.setRefreshing(false);
	}
}
