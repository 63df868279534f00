/*
 * Gives each comment cell one span and every other row the grid's full span count, by asking the
 * adapter which view type is at the position.
 */
package com.bribetor.icity.adapter;

import android.support.v7.widget.GridLayoutManager;

/**
 * AdRecyclerViewAdapter在网格中的跨度：评论项占一格，标题、内容、分享、沙发、加载更多占整行
 */
public class AdHeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

	private AdRecyclerViewAdapter<?, ?, ?, ?, ?, ?, ?> adapter;
	private GridLayoutManager layoutManager;

	public AdHeaderSpanSizeLookup(AdRecyclerViewAdapter<?, ?, ?, ?, ?, ?, ?> adapter, GridLayoutManager layoutManager) {
		this.adapter = adapter;
		this.layoutManager = layoutManager;
	}

	@Override
	public int getSpanSize(int position) {
		return adapter.isItem(position) ? 1 : layoutManager.getSpanCount();
	}
}
