/*
 * Builds a TagView for each Tag and lays them out like wrapped text. addTag styles each view from
 * the two resource ids, or from built-in defaults when an id is 0, and wires its click and
 * checked-change callbacks to the two listener fields. onMeasure and onLayout run the same
 * left-to-right walk, starting a new row when the current one is full, with mSpacing between tags
 * and between rows. The style setters affect only tags added after the call, so call them before
 * setTags or addTags.
 */
package com.bribetor.icity.ui.carservice.carmanage;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import java.util.List;

/**
 * 标签列表: shows one TagView per Tag, row after row as the width allows. A tap is reported to
 * OnTagClickListener; with checking on, a tap also checks or unchecks the tag and reports it to
 * OnTagCheckedChangedListener.
 */
public class TagListView extends ViewGroup {

	public interface OnTagClickListener {
		void onTagClick(TagView view, Tag tag);
	}

	public interface OnTagCheckedChangedListener {
		void onTagCheckedChanged(TagView view, Tag tag);
	}

	private int mTagViewBackgroundResId;
	private int mTagViewTextColorResId;
	private OnTagClickListener mOnTagClickListener;
	private OnTagCheckedChangedListener mOnTagCheckedChangedListener;
	/**
	 * Gap between tags and between rows: 8 dp in pixels. Each tag's padding is derived from it
	 * too.
	 */
	private int mSpacing;

	public TagListView(Context context) {
		super(context);
		init();
	}

	public TagListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mSpacing = (int) (8 * getResources().getDisplayMetrics().density);
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		mOnTagClickListener = listener;
	}

	public void setOnTagCheckedChangedListener(OnTagCheckedChangedListener listener) {
		mOnTagCheckedChangedListener = listener;
	}

	public void setTagViewBackgroundRes(int resId) {
		mTagViewBackgroundResId = resId;
	}

	public void setTagViewTextColorRes(int resId) {
		mTagViewTextColorResId = resId;
	}

	/** Replaces the tags. */
	public void setTags(List<Tag> tags, boolean checkEnable) {
		// The old tag views are dropped first, so each call shows exactly the given list.
		removeAllViews();
		addTags(tags, checkEnable);
	}

	public void addTags(List<Tag> tags) {
		addTags(tags, false);
	}

	public void addTags(List<Tag> tags, boolean checkEnable) {
		for (Tag tag : tags) {
			addTag(tag, checkEnable);
		}
	}

	private void addTag(final Tag tag, boolean checkEnable) {
		final TagView tagView = new TagView(getContext());
		// With 8 dp at density 2 (16 px), a tag gets 24 px of padding left and right and 8 px top
		// and bottom.
		int padH = mSpacing * 3 / 2;
		int padV = mSpacing / 2;
		tagView.setPadding(padH, padV, padH, padV);
		tagView.setGravity(Gravity.CENTER);
		// The unit is TextView's default, scaled pixels.
		tagView.setTextSize(14);
		tagView.setText(tag.getTitle());
		if (mTagViewBackgroundResId != 0) {
			tagView.setBackgroundResource(mTagViewBackgroundResId);
		} else {
			tagView.setBackgroundDrawable(defaultBackground());
		}
		if (mTagViewTextColorResId != 0) {
			tagView.setTextColor(getResources().getColorStateList(mTagViewTextColorResId));
		} else {
			// The default text colours pair with the default background: white on the orange
			// checked state, dark grey otherwise. The empty state set matches every state, so it
			// must come last.
			tagView.setTextColor(new ColorStateList(
					new int[][] { new int[] { android.R.attr.state_checked }, new int[] {} },
					new int[] { Color.WHITE, Color.rgb(51, 51, 51) }));
		}
		tagView.setCheckEnable(checkEnable);
		if (checkEnable) {
			// This runs before the listeners are attached, so restoring the tag's saved state here
			// fires no callback.
			tagView.setChecked(tag.isChecked());
		}
		// CompoundButton toggles before it calls this listener. With checking on, the
		// checked-change callback has therefore already run when the click is reported.
		tagView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnTagClickListener != null) {
					mOnTagClickListener.onTagClick(tagView, tag);
				}
			}
		});
		tagView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Writes the new state back to the Tag, so the caller's Tag objects track what the
				// user picked.
				tag.setChecked(isChecked);
				if (mOnTagCheckedChangedListener != null) {
					mOnTagCheckedChangedListener.onTagCheckedChanged(tagView, tag);
				}
			}
		});
		addView(tagView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/** orange when checked, white with a grey edge when not */
	private StateListDrawable defaultBackground() {
		float radius = 4 * getResources().getDisplayMetrics().density;
		GradientDrawable checked = new GradientDrawable();
		checked.setColor(Color.rgb(255, 102, 0));
		checked.setCornerRadius(radius);
		GradientDrawable normal = new GradientDrawable();
		normal.setColor(Color.WHITE);
		normal.setStroke(1, Color.rgb(204, 204, 204));
		normal.setCornerRadius(radius);
		StateListDrawable background = new StateListDrawable();
		// The checked state is listed first because a StateListDrawable uses the first matching
		// entry, and the empty set matches any state.
		background.addState(new int[] { android.R.attr.state_checked }, checked);
		background.addState(new int[] {}, normal);
		return background;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
		// With an UNSPECIFIED width there is no limit, so every tag stays on one row.
		boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
		int lineWidth = getPaddingLeft();
		int lineHeight = 0;
		int height = getPaddingTop();
		int widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// A tag wraps only if the row already holds one, so a tag wider than the space gets a
			// row to itself. Example with no padding, maxWidth 300 and spacing 16: tags of 120 and
			// 120 leave lineWidth at 272. A third tag of 40 needs 272 + 40 = 312 > 300, so it
			// starts a new row.
			if (bounded && lineWidth > getPaddingLeft() && lineWidth + w + getPaddingRight() > maxWidth) {
				height += lineHeight + mSpacing;
				lineWidth = getPaddingLeft();
				lineHeight = 0;
			}
			lineWidth += w + mSpacing;
			lineHeight = Math.max(lineHeight, h);
			// lineWidth already carries a trailing gap, which is taken off before the right
			// padding is added.
			widest = Math.max(widest, lineWidth - mSpacing + getPaddingRight());
		}
		height += lineHeight + getPaddingBottom();
		// resolveSize keeps the result within an AT_MOST limit and replaces it with the given size
		// under EXACTLY.
		setMeasuredDimension(resolveSize(widest, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The wrap rule matches onMeasure's, so the rows match the reported height as long as the
		// assigned width equals the width limit used in measuring.
		int maxWidth = r - l;
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + w + getPaddingRight() > maxWidth) {
				x = getPaddingLeft();
				y += lineHeight + mSpacing;
				lineHeight = 0;
			}
			// Each child is placed at its measured size. A shorter tag sits at the top of a taller
			// row.
			child.layout(x, y, x + w, y + h);
			x += w + mSpacing;
			lineHeight = Math.max(lineHeight, h);
		}
	}
}
