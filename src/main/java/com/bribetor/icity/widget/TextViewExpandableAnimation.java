/*
 * Shows long text cut to four lines, with a toggle link below it that expands and collapses the
 * text through an animated layout transition. The constructor builds both child TextViews and
 * wires their clicks. setText resets the shared expanded flag to collapsed, then waits for layout
 * to decide whether the toggle is shown. Taps and long presses on the text are forwarded to the
 * COnClickListener only when one is set.
 */
package com.bribetor.icity.widget;

import android.content.Context;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可展开的长文本：超过4行时收起，下方“全文/收起”切换，展开收起带动画。
 * 文字的点击和长按交给COnClickListener
 */
public class TextViewExpandableAnimation extends LinearLayout {

	/**
	 * Line limit while collapsed, and also the threshold for offering the toggle.
	 */
	private static final int COLLAPSED_LINES = 4;

	public interface COnClickListener {
		boolean onLongClick(View view);

		void onClick();
	}

	private TextView contentTv;
	private TextView toggleTv;
	private boolean expanded;
	private COnClickListener cOnClickListener;

	public TextViewExpandableAnimation(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		contentTv = new TextView(context);
		contentTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		contentTv.setMaxLines(COLLAPSED_LINES);
		addView(contentTv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		toggleTv = new TextView(context);
		toggleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		toggleTv.setTextColor(0xFF5080E6);
		toggleTv.setText("全文");
		toggleTv.setVisibility(GONE);
		addView(toggleTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		toggleTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setExpanded(!expanded);
			}
		});
		contentTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cOnClickListener != null) {
					cOnClickListener.onClick();
				}
			}
		});
		contentTv.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returns false when no listener is set, so the long press is left unconsumed.
				return cOnClickListener != null && cOnClickListener.onLongClick(v);
			}
		});
	}

	private void setExpanded(boolean expanded) {
		this.expanded = expanded;
		// Must run before the max-lines change so the transition captures the old bounds and
		// animates to the new height.
		TransitionManager.beginDelayedTransition(this);
		contentTv.setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
		toggleTv.setText(expanded ? "收起" : "全文");
	}

	public void setText(CharSequence text) {
		// Every new text starts collapsed, whatever state the previous text was left in.
		expanded = false;
		contentTv.setMaxLines(COLLAPSED_LINES);
		toggleTv.setText("全文");
		contentTv.setText(text);
		// Posted because the text's Layout only exists after measuring. If getLayout is still null
		// when this runs, the toggle stays hidden unless the text is expanded.
		contentTv.post(new Runnable() {
			@Override
			public void run() {
				// 超过收起行数才显示切换
				android.text.Layout layout = contentTv.getLayout();
				// The text counts as long either when more than four lines were laid out or when
				// the last line reports ellipsized characters.
				boolean longText = layout != null && (contentTv.getLineCount() > COLLAPSED_LINES
						|| layout.getEllipsisCount(contentTv.getLineCount() - 1) > 0);
				toggleTv.setVisibility(longText || expanded ? VISIBLE : GONE);
			}
		});
	}

	public void setContentColor(int color) {
		contentTv.setTextColor(color);
	}

	public void setCOnClickListener(COnClickListener listener) {
		cOnClickListener = listener;
	}
}
