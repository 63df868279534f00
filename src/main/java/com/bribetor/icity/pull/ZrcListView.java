package com.bribetor.icity.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

/**
 * 下拉刷新列表，监听接口的参数是本列表
 */
public class ZrcListView extends ZrcAbsListView {

	public ZrcListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 刷新、加载更多开始
	 */
	public interface OnStartListener {
		void onStart();
	}

	public interface OnItemClickListener {
		void onItemClick(ZrcListView parent, View view, int position, long id);
	}

	public interface OnScrollListener {
		void onScrollStateChanged(ZrcAbsListView view, int scrollState);

		void onScroll(ZrcAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	public void setOnItemClickListener(final OnItemClickListener listener) {
		if (listener == null) {
			super.setOnItemClickListener(null);
			return;
		}
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(ZrcListView.this, view, position, id);
			}
		});
	}

	public void setOnScrollListener(OnScrollListener listener) {
		zrcScrollListener = listener;
	}
}
