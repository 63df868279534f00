// Small working replacement for EasyRecyclerView's RecyclerArrayAdapter: a list adapter with
// header rows, data rows made by the subclass, and a load-more footer. The footer shows once
// there is data: binding it in the "more" state starts a load (onLoadMore, posted); data added
// while loading re-arms it, an empty addAll or stopMore() ends paging with the "no more" view,
// pauseMore() shows the error view until it is tapped, and resumeMore() loads again at once.
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

	public interface ItemView {
		View onCreateView(ViewGroup parent);

		void onBindView(View headerView);
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	public interface OnNoMoreListener {
		void onNoMoreShow();

		void onNoMoreClick();
	}

	public interface OnErrorListener {
		void onErrorShow();

		void onErrorClick();
	}

	public interface OnItemClickListener {
		/** position: the index in the data, headers not counted. */
		void onItemClick(int position);
	}

	private static final int TYPE_HEADER = -10000;
	private static final int TYPE_FOOTER = -20000;

	private static final int MORE = 0;
	private static final int LOADING = 1;
	private static final int NO_MORE = 2;
	private static final int ERROR = 3;

	private final List<T> objects = new ArrayList<T>();
	private final List<ItemView> headers = new ArrayList<ItemView>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean notifyOnChange = true;
	private OnItemClickListener itemClickListener;

	private int moreRes;
	private OnLoadMoreListener loadMoreListener;
	private int noMoreRes;
	private OnNoMoreListener noMoreListener;
	private int errorRes;
	private OnErrorListener errorListener;
	private int moreState = MORE;

	public RecyclerArrayAdapter(Context context) {
	}

	/** Makes the holder for a data row of the given type (from getViewType). */
	public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

	/** The type of the data row at position (headers not counted). */
	public int getViewType(int position) {
		return 0;
	}

	public void addHeader(ItemView view) {
		headers.add(view);
		notifyDataSetChanged();
	}

	public int getHeaderCount() {
		return headers.size();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public void setNotifyOnChange(boolean notifyOnChange) {
		this.notifyOnChange = notifyOnChange;
	}

	// ---- data ----

	public int getCount() {
		return objects.size();
	}

	public T getItem(int position) {
		return objects.get(position);
	}

	public int getPosition(T item) {
		return objects.indexOf(item);
	}

	public void add(T object) {
		objects.add(object);
		dataAdded(true);
	}

	public void addAll(Collection<? extends T> collection) {
		boolean any = collection != null && !collection.isEmpty();
		if (any) {
			objects.addAll(collection);
		}
		dataAdded(any);
	}

	public void insert(T object, int index) {
		objects.add(index, object);
		dataAdded(true);
	}

	public void update(T object, int position) {
		objects.set(position, object);
		if (notifyOnChange) {
			notifyItemChanged(headers.size() + position);
		}
	}

	public void remove(int position) {
		objects.remove(position);
		changed();
	}

	public void remove(T object) {
		if (objects.remove(object)) {
			changed();
		}
	}

	/** Empties the data and re-arms load-more, as for a fresh first page. */
	public void clear() {
		objects.clear();
		moreState = MORE;
		changed();
	}

	/** A load that brought nothing ends paging; one that brought rows re-arms it. */
	private void dataAdded(boolean any) {
		if (moreState == LOADING) {
			moreState = any ? MORE : NO_MORE;
		}
		changed();
	}

	private void changed() {
		if (notifyOnChange) {
			notifyDataSetChanged();
		}
	}

	// ---- load more ----

	public void setMore(int layoutRes, OnLoadMoreListener listener) {
		moreRes = layoutRes;
		loadMoreListener = listener;
		changed();
	}

	public void setNoMore(int layoutRes) {
		setNoMore(layoutRes, null);
	}

	public void setNoMore(int layoutRes, OnNoMoreListener listener) {
		noMoreRes = layoutRes;
		noMoreListener = listener;
	}

	public void setError(int layoutRes, OnErrorListener listener) {
		errorRes = layoutRes;
		errorListener = listener;
	}

	/** Ends paging: the footer shows the "no more" view. */
	public void stopMore() {
		moreState = NO_MORE;
		changed();
	}

	/** Pauses paging after a failed load: the footer shows the error view; tapping it calls the error listener. */
	public void pauseMore() {
		moreState = ERROR;
		changed();
	}

	/** Loads the next page now. */
	public void resumeMore() {
		if (loadMoreListener == null) {
			return;
		}
		startLoading();
		changed();
	}

	private void startLoading() {
		moreState = LOADING;
		handler.post(new Runnable() {
			@Override
			public void run() {
				loadMoreListener.onLoadMore();
			}
		});
	}

	private boolean hasFooter() {
		return loadMoreListener != null && !objects.isEmpty();
	}

	// ---- RecyclerView.Adapter ----

	@Override
	public int getItemCount() {
		return headers.size() + objects.size() + (hasFooter() ? 1 : 0);
	}

	@Override
	public int getItemViewType(int position) {
		if (position < headers.size()) {
			return TYPE_HEADER - position;
		}
		int dataPosition = position - headers.size();
		if (dataPosition < objects.size()) {
			return getViewType(dataPosition);
		}
		return TYPE_FOOTER;
	}

	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_FOOTER) {
			FrameLayout footer = new FrameLayout(parent.getContext());
			footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			return new PlainHolder(footer);
		}
		if (viewType <= TYPE_HEADER && viewType > TYPE_FOOTER) {
			return new PlainHolder(headers.get(TYPE_HEADER - viewType).onCreateView(parent));
		}
		return OnCreateViewHolder(parent, viewType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onBindViewHolder(BaseViewHolder holder, int position) {
		holder.ownerAdapter = this;
		if (position < headers.size()) {
			headers.get(position).onBindView(holder.itemView);
			return;
		}
		final int dataPosition = position - headers.size();
		if (dataPosition >= objects.size()) {
			bindFooter((FrameLayout) holder.itemView);
			return;
		}
		if (itemClickListener != null) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.onItemClick(dataPosition);
					}
				}
			});
		}
		holder.setData(objects.get(dataPosition));
	}

	/** Shows the footer view of the current state; a "more" footer coming into view starts a load. */
	private void bindFooter(FrameLayout footer) {
		footer.removeAllViews();
		footer.setOnClickListener(null);
		if (moreState == ERROR) {
			if (errorRes != 0) {
				LayoutInflater.from(footer.getContext()).inflate(errorRes, footer, true);
				if (errorListener != null) {
					errorListener.onErrorShow();
					footer.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							errorListener.onErrorClick();
						}
					});
				}
			}
			return;
		}
		if (moreState == NO_MORE) {
			if (noMoreRes != 0) {
				LayoutInflater.from(footer.getContext()).inflate(noMoreRes, footer, true);
				if (noMoreListener != null) {
					noMoreListener.onNoMoreShow();
					footer.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							noMoreListener.onNoMoreClick();
						}
					});
				}
			}
			return;
		}
		if (moreRes != 0) {
			LayoutInflater.from(footer.getContext()).inflate(moreRes, footer, true);
		}
		if (moreState == MORE) {
			startLoading();
		}
	}

	/** Holder of a header or footer row. */
	private static class PlainHolder extends BaseViewHolder<Object> {
		PlainHolder(View itemView) {
			super(itemView);
		}
	}
}
