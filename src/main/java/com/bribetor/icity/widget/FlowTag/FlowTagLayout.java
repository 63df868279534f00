/*
 * Lays out one tag view per adapter item and keeps the list of selected positions in step with the
 * views' selected state. reloadData rebuilds every view and any default selection whenever the
 * adapter is set or reports a change. Touches are taken from the children, and a tap is matched to
 * the tag it falls in. onTagClick then toggles that tag and hands the listener a copy of the
 * selection.
 */
package com.bribetor.icity.widget.FlowTag;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

import com.bribetor.icity.widget.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签流式布局：Adapter的各项按行排开，点选标签(单选或多选)后回调OnTagSelectListener。
 * Adapter实现OnInitSelectedPosition时，数据变化后按它设定默认选中项(单选只取第一个)
 */
public class FlowTagLayout extends FlowLayout {

	/** 单选 */
	private static final int CHECKED_MODE_SINGLE = 1;

	private ListAdapter adapter;
	private int tagCheckedMode;
	private OnTagSelectListener onTagSelectListener;
	/**
	 * Holds adapter positions, which are also child indexes, because reloadData adds one view per
	 * item in adapter order.
	 */
	private List<Integer> selected = new ArrayList<Integer>();
	private int downX;
	private int downY;

	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			reloadData();
		}
	};

	public FlowTagLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Converts 8dp to pixels: at density 2 this gives 16 pixels of horizontal and vertical
		// gap.
		int spacing = (int) (8 * context.getResources().getDisplayMetrics().density);
		setHorizontalSpacing(spacing);
		setVerticalSpacing(spacing);
	}

	/**
	 * @param tagMode 1单选，其余多选
	 */
	public void setTagCheckedMode(int tagMode) {
		tagCheckedMode = tagMode;
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// Also runs with a null adapter, so the old tags and the old selection are cleared.
		reloadData();
	}

	public ListAdapter getAdapter() {
		return adapter;
	}

	public void setOnTagSelectListener(OnTagSelectListener onTagSelectListener) {
		this.onTagSelectListener = onTagSelectListener;
	}

	private void reloadData() {
		removeAllViews();
		selected.clear();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			View view = adapter.getView(i, null, this);
			addView(view);
			// In single mode only the first position the adapter reports is kept: if items 2 and 5
			// report selected, only 2 is selected.
			if (adapter instanceof OnInitSelectedPosition
					&& ((OnInitSelectedPosition) adapter).isSelectedPosition(i)
					&& !(tagCheckedMode == CHECKED_MODE_SINGLE && !selected.isEmpty())) {
				selected.add(i);
				view.setSelected(true);
			}
		}
	}

	// 标签的点选由本布局处理
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Children never receive touches, so tags need no click listeners of their own; all clicks
		// are resolved in onTouchEvent.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = (int) event.getX();
			downY = (int) event.getY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				// Both the down point and the up point must lie inside the same child. A drag that
				// starts on one tag and ends on another selects nothing.
				if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()
						&& downX >= child.getLeft() && downX < child.getRight()
						&& downY >= child.getTop() && downY < child.getBottom()) {
					onTagClick(i);
					break;
				}
			}
		}
		// The down event must be consumed, or the matching up event would never arrive.
		return true;
	}

	private void onTagClick(int position) {
		// Boxing makes remove take the value rather than the index: with selection [3], removing
		// position 3 must not mean removing index 3.
		Integer pos = Integer.valueOf(position);
		if (selected.contains(pos)) {
			selected.remove(pos);
			getChildAt(position).setSelected(false);
		} else {
			if (tagCheckedMode == CHECKED_MODE_SINGLE) {
				for (Integer old : selected) {
					getChildAt(old).setSelected(false);
				}
				selected.clear();
			}
			selected.add(pos);
			getChildAt(position).setSelected(true);
		}
		if (onTagSelectListener != null) {
			// A copy is passed, so the listener cannot change the internal selection.
			onTagSelectListener.onItemSelect(this, new ArrayList<Integer>(selected));
		}
	}
}
