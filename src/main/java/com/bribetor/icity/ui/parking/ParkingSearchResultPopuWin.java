/*
 * A full-width popup that shows the parking search results layout and displays itself at the
 * bottom of the anchor view's window as soon as it is constructed. Both constructors store the
 * context, anchor and sizes before calling onCreate, because onCreate reads those fields to
 * inflate the layout and size the window. The height leaves room at the top for statusBarHeight
 * plus 47 converted together through DisplayUtil.dip2px. The back-key listener is attached to the
 * inflated layout, which exists once a constructor has returned.
 */
package com.bribetor.icity.ui.parking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.bribetor.icity.R;
import com.bribetor.icity.util.DisplayUtil;

/**
 * 周边搜索结果弹出框
 * 
 */
@SuppressLint("ViewConstructor")
public class ParkingSearchResultPopuWin extends PopupWindow {

	private Context context;
	private View view;
	private LayoutInflater inflater = null;

	private View layout = null;
	private Handler mHandler;

	private int screenWidht;
	private int screenHeight;
	private int statusBarHeight;

	/**
	 * 构造函数。
	 * 
	 * @param context
	 *            执行Activiy上下文。
	 * @param view
	 *            传入的视图。
	 */
	public ParkingSearchResultPopuWin(Context context, View view) {
		this.context = context;
		this.view = view;
		// Without given sizes the popup is sized from the screen; statusBarHeight stays 0.
		this.screenWidht = context.getResources().getDisplayMetrics().widthPixels;
		this.screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		onCreate();
	}

	/**
	 * 构造函数。
	 * 
	 * @param context
	 *            执行Activiy上下文。
	 * @param view
	 *            传入的视图。
	 */
	public ParkingSearchResultPopuWin(Context context, View view,
			int screenWidht, int screenHeight, int barHight) {
		this.context = context;
		this.view = view;
		this.screenWidht = screenWidht;
		this.screenHeight = screenHeight;
		this.statusBarHeight = barHight;
		onCreate();
	}

	/**
	 * 创建函数。
	 */
	public void onCreate() {
		// Focusable so the popup window can receive key events, which the back-key listener
		// depends on.
		this.setFocusable(true);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(
				R.layout.parking_search_result_popup_layout, null);
		this.setContentView(layout);
		// The layout must be able to hold focus in touch mode, or the OnKeyListener set in
		// setOnBackKeyListener would not receive the back key.
		layout.setFocusableInTouchMode(true);

		this.setWidth(screenWidht);
		// statusBarHeight and the fixed 47 are added before conversion, so a bar height of 25
		// passes 72 to dip2px; with the one-argument-set constructor only the 47 is subtracted.
		this.setHeight(screenHeight - DisplayUtil.dip2px(context, statusBarHeight + 47));

		this.setAnimationStyle(R.style.popu_anim_style);
		this.update();
		this.setOutsideTouchable(true);
		int gravity = Gravity.BOTTOM;

		// The popup is shown during construction; the anchor view only supplies the window it is
		// shown in.
		this.showAtLocation(view, gravity, 0, 0);
	}

	/**
	 * 监听返回键方法
	 * 
	 * @param l
	 */
	public void setOnBackKeyListener(View.OnKeyListener l) {
		// Requires onCreate to have run so that layout is not null, which both constructors
		// ensure.
		layout.setOnKeyListener(l);
	}
}
