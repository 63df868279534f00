// Small working replacement for EasyRecyclerView's BaseViewHolder: a row of a RecyclerArrayAdapter.
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseViewHolder<M> extends RecyclerView.ViewHolder {

	RecyclerArrayAdapter ownerAdapter;

	public BaseViewHolder(View itemView) {
		super(itemView);
	}

	public BaseViewHolder(ViewGroup parent, int layoutRes) {
		super(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
	}

	/** Shows the row's item; called on every bind. */
	public void setData(M data) {
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T $(int id) {
		return (T) itemView.findViewById(id);
	}

	protected Context getContext() {
		return itemView.getContext();
	}

	/** The adapter this row was last bound by, or null before that. */
	protected RecyclerArrayAdapter getOwnerAdapter() {
		return ownerAdapter;
	}

	/** The row's index in the adapter's data, i.e. its adapter position less the header rows. */
	protected int getDataPosition() {
		int position = getAdapterPosition();
		return ownerAdapter == null ? position : position - ownerAdapter.getHeaderCount();
	}
}
