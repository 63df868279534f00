/*
 * Shows adapter items in one scrolling row inside a horizontal LinearLayout. fillItems brings that
 * row in line with the adapter on every set or data change. It passes the child already at each
 * index back as the convert view and swaps in the result only when the adapter returns a different
 * view.
 */
package com.bribetor.icity.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向列表：Adapter各项从左到右排成一行，可左右滑动，点击项回调OnItemClickListener
 * (回调的parent参数为null)
 */
public class HorizontalListView extends HorizontalScrollView {

	private LinearLayout container;
	private ListAdapter adapter;
	private AdapterView.OnItemClickListener onItemClickListener;

	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillItems();
		}

		@Override
		public void onInvalidated() {
			fillItems();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		// The scroll view holds this one row; WRAP_CONTENT width lets the row grow wider than the
		// screen so it can scroll.
		addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		// The old adapter's views are dropped so they are never handed to the new adapter as
		// convert views.
		container.removeAllViews();
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fillItems();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	/**
	 * 横向滚到x像素处
	 */
	public void scrollTo(final int x) {
		// Posting waits until queued layout is done, so a scroll requested right after setAdapter
		// sees the items' real width.
		post(new Runnable() {
			@Override
			public void run() {
				smoothScrollTo(x, 0);
			}
		});
	}

	private void fillItems() {
		// A null adapter gives 0, so the loop is skipped and the while loop below removes every
		// child.
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			View old = i < container.getChildCount() ? container.getChildAt(i) : null;
			View view = adapter.getView(i, old, container);
			if (view != old) {
				if (old != null) {
					container.removeViewAt(i);
				}
				container.addView(view, i);
			}
			// A final copy of the index, captured by the click listener; every pass replaces the
			// listener with one for the current position.
			final int position = i;
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(null, v, position, adapter.getItemId(position));
					}
				}
			});
		}
		// Trims surplus children: with 5 children and count 3, index 3 is removed twice.
		while (container.getChildCount() > count) {
			container.removeViewAt(count);
		}
	}
}
