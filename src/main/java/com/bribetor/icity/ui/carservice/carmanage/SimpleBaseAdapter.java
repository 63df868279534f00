/*
 * Keeps the item list for BaseAdapter subclasses. Count and item lookup come from datas, the
 * position doubles as the id, and refreshDatas swaps in a new list and redraws.
 */
package com.bribetor.icity.ui.carservice.carmanage;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over datas; subclasses write getView with layoutInflater.
 */
public abstract class SimpleBaseAdapter<T> extends BaseAdapter {

	protected LayoutInflater layoutInflater;
	protected List<T> datas;

	public SimpleBaseAdapter(Context c, List<T> datas) {
		this.layoutInflater = LayoutInflater.from(c);
		this.datas = datas;
	}

	/** 刷新数据 */
	public void refreshDatas(List<T> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public T getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
