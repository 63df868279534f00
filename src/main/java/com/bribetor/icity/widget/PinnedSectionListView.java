/*
 * Draws the header row of the current section fixed at the top of the list once the real row has
 * scrolled off, and lets the next header push it up as it arrives. The adapter marks header rows
 * through PinnedSectionListAdapter.isItemViewTypePinned. It may be wrapped in a
 * HeaderViewListAdapter. After the normal child drawing, dispatchDraw searches back from the first
 * visible row for the nearest header. It builds or reuses a view for that header and paints it
 * over the children. layoutChildren clears the cached position so the header view is rebuilt after
 * data changes.
 */
package com.bribetor.icity.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.bribetor.icity.pull.ZrcListView;

/**
 * 分组标题吸顶的列表：当前分组的标题行滚出顶部后仍画在顶部，被下一个标题推上去
 */
public class PinnedSectionListView extends ZrcListView {

	/**
	 * 适配器说明哪种行类型是分组标题
	 */
	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	private View pinnedView;
	/**
	 * Adapter position of the header pinnedView was built for; −1 forces a rebuild on the next
	 * draw.
	 */
	private int pinnedPosition = -1;

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private boolean isPinned(ListAdapter adapter, int position) {
		// Pinned support is read from the wrapped adapter, but the count and view types come from
		// the outer adapter, so positions include any list headers.
		ListAdapter inner = adapter instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
		if (!(inner instanceof PinnedSectionListAdapter) || position < 0 || position >= adapter.getCount()) {
			return false;
		}
		int type = adapter.getItemViewType(position);
		// A negative type is how ListView marks rows such as list headers and footers to ignore,
		// so they are never pinned.
		return type >= 0 && ((PinnedSectionListAdapter) inner).isItemViewTypePinned(type);
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// 数据可能变了，重新取标题行
		pinnedPosition = -1;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		ListAdapter adapter = getAdapter();
		if (adapter == null || getChildCount() == 0) {
			return;
		}
		int first = getFirstVisiblePosition();
		int top = getPaddingTop();
		// If the first row is itself a header and fully in view, the real row is already at the
		// top and nothing extra is drawn.
		if (getChildAt(0).getTop() >= top && isPinned(adapter, first)) {
			return;
		}
		int section = -1;
		for (int p = first; p >= 0; p--) {
			if (isPinned(adapter, p)) {
				section = p;
				break;
			}
		}
		if (section < 0) {
			return;
		}
		if (section != pinnedPosition || pinnedView == null) {
			// A header view is built only when the section changes, so scrolling within one
			// section reuses the same view.
			pinnedView = adapter.getView(section, null, this);
			pinnedPosition = section;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// The view is measured to the list's inner width and its natural height, because it is
		// drawn by hand and never takes part in layout.
		pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = pinnedView.getMeasuredHeight();
		pinnedView.layout(0, 0, width, height);
		int offset = 0;
		for (int i = 1; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (isPinned(adapter, first + i)) {
				if (child.getTop() < top + height) {
					// Only the next visible header is checked. Example: padding 0, header height
					// 40, next header top at 25 gives offset −15, so the pinned copy is drawn from
					// −15 to 25 and looks pushed up.
					offset = child.getTop() - top - height;
				}
				break;
			}
		}
		int save = canvas.save();
		canvas.translate(getPaddingLeft(), top + offset);
		canvas.clipRect(0, 0, width, height);
		pinnedView.draw(canvas);
		canvas.restoreToCount(save);
	}
}
