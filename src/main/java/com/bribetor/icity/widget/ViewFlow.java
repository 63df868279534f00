/*
 * Pages horizontally through the views of a list-style Adapter by wrapping it in a PagerAdapter.
 * Page changes go to an optional FlowIndicator and ViewSwitchListener, and a timer can advance the
 * pages by itself. Each instantiated view is kept in pages so a selected position can be mapped
 * back to its view. A registered observer carries the Adapter's data changes to the pager. The
 * timer runnable keeps rescheduling itself while autoFlow is true, and is cancelled when the view
 * leaves the window.
 */
package com.bribetor.icity.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * 横向逐页滑动显示Adapter各项的控件，带翻页监听、页码指示和定时自动翻页
 */
public class ViewFlow extends ViewPager {

	/**
	 * 翻到某一页
	 */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private Adapter adapter;
	private ViewSwitchListener viewSwitchListener;
	private FlowIndicator indicator;
	/**
	 * Auto-flip interval in milliseconds, 3000 by default.
	 */
	private long timeSpan = 3000;
	private boolean autoFlow;
	/**
	 * Maps position to view for the currently instantiated pages only. findPage returns null for
	 * any other position.
	 */
	private SparseArray<View> pages = new SparseArray<View>();

	private Runnable autoFlowTask = new Runnable() {
		@Override
		public void run() {
			// Needs at least two items. The modulo wraps the last page back to the first: with 3
			// items, page 2 goes to page 0.
			if (autoFlow && adapter != null && adapter.getCount() > 1) {
				setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
			}
			// Reschedules even when there are too few items, so flipping begins once enough data
			// arrives. The chain ends only when autoFlow is false.
			if (autoFlow) {
				postDelayed(this, timeSpan);
			}
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		addOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (indicator != null) {
					// The same current scroll offset is passed as both the new and the old values.
					indicator.onScrolled(getScrollX(), getScrollY(), getScrollX(), getScrollY());
				}
			}

			@Override
			public void onPageSelected(int position) {
				// May be null if the selected page has not been instantiated yet.
				View view = findPage(position);
				if (indicator != null) {
					indicator.onSwitched(view, position);
				}
				if (viewSwitchListener != null) {
					viewSwitchListener.onSwitched(view, position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		// Cleared because the cached views belong to the previous adapter.
		pages.clear();
		final PagerAdapter pagerAdapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return ViewFlow.this.adapter.getCount();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// convertView is always null here, so every instantiated page is a freshly built
				// view.
				View view = ViewFlow.this.adapter.getView(position, null, container);
				pages.put(position, view);
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
				// Removes the entry only if it still holds this exact view, since a newer view for
				// the same position may already have replaced it.
				if (pages.get(position) == object) {
					pages.remove(position);
				}
			}

			@Override
			public int getItemPosition(Object object) {
				// 数据变化时重建各页
				return POSITION_NONE;
			}
		};
		// The adapter must be non-null, because the observer is registered on it directly.
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				pagerAdapter.notifyDataSetChanged();
			}
		});
		super.setAdapter(pagerAdapter);
	}

	private View findPage(int position) {
		return pages.get(position);
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		viewSwitchListener = listener;
	}

	public void setFlowIndicator(FlowIndicator flowIndicator) {
		indicator = flowIndicator;
		// flowIndicator must be non-null. It receives a back reference to this pager.
		indicator.setViewFlow(this);
	}

	public void setSelection(int position) {
		// Jumps without animation. The indicator is also notified here directly, in addition to
		// any onPageSelected callback.
		setCurrentItem(position, false);
		if (indicator != null) {
			indicator.onSwitched(findPage(position), position);
		}
	}

	/**
	 * 当前页的数据项
	 */
	public Object getSelectedItem() {
		// Returns null before an adapter is set, or when the current index is past the end, for
		// example after the data shrank.
		if (adapter == null || getCurrentItem() >= adapter.getCount()) {
			return null;
		}
		return adapter.getItem(getCurrentItem());
	}

	/**
	 * 自动翻页的间隔(毫秒)
	 */
	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	public void startAutoFlowTimer() {
		autoFlow = true;
		// Removing any pending task first leaves exactly one scheduled, so repeated calls do not
		// make the flipping faster.
		removeCallbacks(autoFlowTask);
		postDelayed(autoFlowTask, timeSpan);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops pending flips. autoFlow stays true, so startAutoFlowTimer must be called again to
		// resume.
		removeCallbacks(autoFlowTask);
		super.onDetachedFromWindow();
	}
}
