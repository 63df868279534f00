/*
 * Provides a pull-to-refresh list built on ZrcAbsListView with a SimpleHeader as its header.
 * setonRefreshListener adapts the library's refresh-start callback to OnRefreshListener, and
 * onRefreshComplete ends the refresh with a completion message.
 */
package com.bribetor.icity.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.bribetor.icity.pull.SimpleHeader;
import com.bribetor.icity.pull.ZrcAbsListView;
import com.bribetor.icity.pull.ZrcListView;

/**
 * 下拉刷新列表：下拉松手回调OnRefreshListener，onRefreshComplete收起头部
 */
public class PullToRefreshListView extends ZrcAbsListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHeadable(new SimpleHeader(context));
	}

	public void setonRefreshListener(final OnRefreshListener refreshListener) {
		// Each call replaces the start listener; a null listener keeps pulls working but reports
		// nothing.
		setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			}
		});
	}

	/**
	 * Callers call this when their load finishes, to end the refresh shown in the header.
	 */
	public void onRefreshComplete() {
		setRefreshSuccess("刷新完成");
	}
}
