/*
 * Gives a RecyclerView a plain list in which every position is an item. Count, creation, binding
 * and recycling all pass straight to the item hooks, and the adapter position is the list index.
 */
package com.bribetor.icity.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * 列表项RecyclerView适配器的基类，类型参数与AdRecyclerViewAdapter的 标题(H)、内容(C)、列表项(T)、底部(F) 对应；
 * 子类只给出列表项的创建和绑定
 */
public abstract class HeaderRecyclerViewAdapter<VH extends RecyclerView.ViewHolder, H, C, T, F>
		extends RecyclerView.Adapter<VH> {

	private List<T> items;

	protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

	protected abstract void onBindItemViewHolder(VH holder, int position);

	protected void onItemViewRecycled(VH holder) {
	}

	public void setItems(List<T> items) {
		// Keeps the caller's list without copying it and does not notify; call a notify method
		// after changing it.
		this.items = items;
	}

	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public int getItemCount() {
		// A null list counts as no items.
		return items == null ? 0 : items.size();
	}

	@Override
	public VH onCreateViewHolder(ViewGroup parent, int viewType) {
		return onCreateItemViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(VH holder, int position) {
		onBindItemViewHolder(holder, position);
	}

	@Override
	public void onViewRecycled(VH holder) {
		super.onViewRecycled(holder);
		onItemViewRecycled(holder);
	}
}
