/*
 * Inflates the copy popup and, when given an anchor view, shows it straight away centred above
 * that anchor. The copy listener is attached after construction.
 */
package com.bribetor.icity.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bribetor.icity.R;

/**
 * 一级评论 长按 复制 弹窗：创建即在所给View上方显示
 */
public class NewsMainCommentPopuWindow extends PopupWindow {

	private TextView copyBtn;

	public NewsMainCommentPopuWindow(Context context, View view) {
		super(context);
		View layout = LayoutInflater.from(context).inflate(R.layout.popup_news_main_comment_layout, null);
		setContentView(layout);
		copyBtn = (TextView) layout.findViewById(R.id.copy_btn);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable and outside-touchable with a background drawable set, so a touch outside the
		// popup dismisses it.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		if (view != null) {
			// Measured before showing, because its size is needed to place it.
			layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			// Centres it over the anchor and puts its bottom at the anchor's top. Anchor at x 100,
			// width 300, popup width 120 gives x = 100 + 90 = 190.
			showAtLocation(view, Gravity.NO_GRAVITY,
					location[0] + (view.getWidth() - layout.getMeasuredWidth()) / 2,
					location[1] - layout.getMeasuredHeight());
		}
	}

	/**
	 * 复制按钮点击
	 */
	public void setOnCopyClickListener(View.OnClickListener onClickListener) {
		copyBtn.setOnClickListener(onClickListener);
	}
}
