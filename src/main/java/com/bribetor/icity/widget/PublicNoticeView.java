/*
 * Shows a notice ticker that slides one line up every three seconds, with an empty-state line when
 * there are no notices. setTips stores the list and notifyDataSetChanged rebuilds one text child
 * per notice; flipping starts only when there is more than one. A tap reports the displayed
 * child's index, or −1 while the empty-state line is shown.
 */
package com.bribetor.icity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告滚动条：一条一条向上翻动显示，点击回调当前条的位置(没有公告时为-1)
 */
public class PublicNoticeView extends ViewFlipper {

	public interface OnFlipperItemClickListener {
		void onFlipperViewClick(int position);
	}

	private List<String> tips = new ArrayList<String>();
	private OnFlipperItemClickListener listener;

	public PublicNoticeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFlipInterval(3000);
		// Incoming line: from one full height below to its place. Outgoing line: from its place to
		// one height above. Both last 500 ms, well under the 3000 ms interval.
		Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		in.setDuration(500);
		Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
		out.setDuration(500);
		setInAnimation(in);
		setOutAnimation(out);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// −1 when showing the empty-state line; otherwise the index of the displayed
					// child, which matches the notice's index in tips.
					listener.onFlipperViewClick(tips.isEmpty() ? -1 : getDisplayedChild());
				}
			}
		});
		// Called in the constructor so the empty-state line appears before any tips are set.
		notifyDataSetChanged();
	}

	public void setTips(List<String> tips) {
		// Only stores the list, keeping the caller's reference; the shown lines change only after
		// notifyDataSetChanged.
		this.tips = tips == null ? new ArrayList<String>() : tips;
	}

	public void setOnFlipperItemClickListener(OnFlipperItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * 按setTips的内容重建各条
	 */
	public void notifyDataSetChanged() {
		// Flipping is stopped before the children are removed, so it never runs against a
		// half-rebuilt set.
		stopFlipping();
		removeAllViews();
		if (tips.isEmpty()) {
			addView(newTipView("暂无公告"));
		} else {
			for (String tip : tips) {
				addView(newTipView(tip));
			}
		}
		// A single line, whether one notice or the empty-state text, is left still.
		if (getChildCount() > 1) {
			startFlipping();
		}
	}

	private TextView newTipView(String text) {
		TextView tv = new TextView(getContext());
		tv.setText(text);
		tv.setSingleLine();
		tv.setEllipsize(android.text.TextUtils.TruncateAt.END);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tv.setTextColor(0xFF333333);
		return tv;
	}
}
