/*
 * Backs the long-press menu for the user's own second-level comment, offering copy, reply and
 * delete. The constructor inflates the layout, keeps the three buttons and sets up a wrap-content
 * window that takes focus and closes on outside touch. Callers attach listeners, optionally set
 * the anchor with setParentView, and call showPopu to show it centred above that anchor.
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
 * 二级评论(自己的) 长按 复制 回复 删除 弹窗
 */
public class NewsSubCommentPopuWindow extends PopupWindow {

	private View view;

	private View layout;

	private TextView copyBtn;

	private TextView replyBtn;

	private TextView delBtn;

	public NewsSubCommentPopuWindow(Context context, View view) {
		super(context);
		this.view = view;
		// Inflating without a parent leaves sizing to the popup's WRAP_CONTENT width and height.
		layout = LayoutInflater.from(context).inflate(R.layout.popup_news_sub_comment_layout, null);
		setContentView(layout);
		copyBtn = (TextView) layout.findViewById(R.id.copy_btn);
		replyBtn = (TextView) layout.findViewById(R.id.reply_btn);
		delBtn = (TextView) layout.findViewById(R.id.del_btn);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A non-null background is what makes outside touches dismiss the window.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * 设置当前的View，弹窗显示在它上方
	 */
	public void setParentView(View view) {
		this.view = view;
	}

	/**
	 * 窗口显示
	 */
	public void showPopu() {
		// Both guards matter: the window is not re-shown while visible, and a null anchor leaves
		// it hidden.
		if (!isShowing() && view != null) {
			// Measuring with unspecified specs yields the content's natural size, which the
			// position below depends on.
			layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			// x = anchor left + (anchor width − popup width) / 2; y = anchor top − popup height.
			// Example: an anchor at (80, 400), 240 wide, with a 180×56 popup gives (110, 344).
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

	/**
	 * 回复按钮点击，设置后才显示
	 */
	public void setOnReplyClickListener(View.OnClickListener onClickListener) {
		// Showing the button here ties the reply entry's presence to a listener having been
		// supplied.
		replyBtn.setVisibility(View.VISIBLE);
		replyBtn.setOnClickListener(onClickListener);
	}

	/**
	 * 删除按钮点击
	 */
	public void setOnDelClickListener(View.OnClickListener onClickListener) {
		delBtn.setOnClickListener(onClickListener);
	}
}
