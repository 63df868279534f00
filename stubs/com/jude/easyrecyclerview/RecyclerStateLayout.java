// Part of the small working replacement for EasyRecyclerView: a RecyclerView (inside a
// pull-to-refresh container the subclass gives) with progress, empty and error views in front.
// With setAdapterWithProgress the progress view shows until the adapter's data first changes;
// every change of the data after that ends a refresh and shows the list, or the empty view when
// the adapter holds no rows.
package com.jude.easyrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

abstract class RecyclerStateLayout extends FrameLayout {

	protected final RecyclerView recycler;
	private ViewGroup listContainer;
	private final FrameLayout progressView;
	private final FrameLayout emptyView;
	private final FrameLayout errorView;
	private RecyclerView.Adapter adapter;

	private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
		@Override
		public void onChanged() {
			update();
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			update();
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			update();
		}
	};

	RecyclerStateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		recycler = new RecyclerView(context);
		progressView = addStateView(context);
		emptyView = addStateView(context);
		errorView = addStateView(context);
	}

	/** Puts the list into container (the subclass's pull-to-refresh view) behind the state views. */
	void attachList(ViewGroup container) {
		listContainer = container;
		container.addView(recycler, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(container, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		show(null);
	}

	/** Ends the pull-to-refresh animation, if one runs. */
	abstract void stopRefreshing();

	private FrameLayout addStateView(Context context) {
		FrameLayout view = new FrameLayout(context);
		view.setVisibility(View.GONE);
		addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
	}

	public RecyclerView getRecyclerView() {
		return recycler;
	}

	public void setLayoutManager(RecyclerView.LayoutManager manager) {
		recycler.setLayoutManager(manager);
	}

	public RecyclerView.Adapter getAdapter() {
		return recycler.getAdapter();
	}

	public void scrollToPosition(int position) {
		recycler.scrollToPosition(position);
	}

	public void setProgressView(int layoutRes) {
		setContent(progressView, layoutRes);
	}

	public void setEmptyView(int layoutRes) {
		setContent(emptyView, layoutRes);
	}

	private void setContent(FrameLayout holder, int layoutRes) {
		holder.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutRes, holder, true);
	}

	/** Sets the adapter and shows the progress view until its data first changes. */
	public void setAdapterWithProgress(RecyclerView.Adapter newAdapter) {
		setAdapter(newAdapter);
		show(progressView);
	}

	public void setAdapter(RecyclerView.Adapter newAdapter) {
		if (adapter != null) {
			adapter.unregisterAdapterDataObserver(observer);
		}
		adapter = newAdapter;
		recycler.setAdapter(newAdapter);
		newAdapter.registerAdapterDataObserver(observer);
		update();
	}

	/** Shows the empty view (the list when none was set). */
	public void showEmpty() {
		stopRefreshing();
		show(emptyView);
	}

	/** Shows the error view (the list when none was set). */
	public void showError() {
		stopRefreshing();
		show(errorView);
	}

	private void update() {
		stopRefreshing();
		int rows;
		if (adapter instanceof RecyclerArrayAdapter) {
			RecyclerArrayAdapter arrayAdapter = (RecyclerArrayAdapter) adapter;
			rows = arrayAdapter.getCount() + arrayAdapter.getHeaderCount();
		} else {
			rows = adapter.getItemCount();
		}
		show(rows == 0 ? emptyView : null);
	}

	/** Shows state (or the list for null, or when state has no content). */
	private void show(FrameLayout state) {
		if (state != null && state.getChildCount() == 0) {
			state = null;
		}
		if (EasyRecyclerView.DEBUG) {
			Log.d("EasyRecyclerView", "show " + (state == progressView ? "progress" : state == emptyView ? "empty"
					: state == errorView ? "error" : "list"));
		}
		progressView.setVisibility(state == progressView ? View.VISIBLE : View.GONE);
		emptyView.setVisibility(state == emptyView ? View.VISIBLE : View.GONE);
		errorView.setVisibility(state == errorView ? View.VISIBLE : View.GONE);
		if (listContainer != null) {
			listContainer.setVisibility(state == null ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
