/*
 * A bottom-anchored popup offering work, school, home and other rows plus a separate clickTv area.
 * Each constructor stores the context, anchor view and width and then calls onCreate, which
 * inflates the layout, sizes the window and shows it at once. Listeners can therefore only be
 * attached after construction, through the three setters. The two-argument form takes its width
 * from the display.
 */
package com.bribetor.icity.ui.smartbus.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bribetor.icity.R;

@SuppressLint("ViewConstructor")
public class CollectLinePopuWin extends PopupWindow {
	
	private LayoutInflater inflater = null;
	private View view = null;
	private View layout = null;
	private LinearLayout workLayout;
	private LinearLayout schoolLayout;
	private LinearLayout homeLayout;
	private LinearLayout otherLayout;
	private TextView clickTv = null ;
	private Context context;
	private int screenWidht;
	private int screenHeight;
	/**
	 * Without sizes, screenWidht is taken from the display width.
	 */
	public CollectLinePopuWin(Context context,View view){
		this.context = context;
		this.view = view;
		this.screenWidht = context.getResources().getDisplayMetrics().widthPixels;
		// onCreate reads screenWidht, so it must be assigned first.
		onCreate();
	}
	
	public CollectLinePopuWin(Context context,View view,int screenWidht,int screenHeight){
		this.context = context;
		this.view = view;
		this.screenWidht = screenWidht;
		this.screenHeight = screenHeight;
		
		onCreate();
	};
	
	
	public void onCreate(){
		setFocusable(true);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the root's own layout size is dropped and the window size
		// comes from setWidth and setHeight.
		layout = inflater.inflate(R.layout.smart_bus_collect_line_popu_win, null);//without  parent 
		setContentView(layout);
		// Lets the content view take key events, so the listener from setOnBackKeyListener can
		// receive the back key.
		layout.setFocusableInTouchMode(true);
		
		workLayout = (LinearLayout) layout.findViewById(R.id.work_layout);
		schoolLayout = (LinearLayout) layout.findViewById(R.id.school_layout);
		homeLayout = (LinearLayout) layout.findViewById(R.id.home_layout);
		otherLayout = (LinearLayout) layout.findViewById(R.id.other_layout);
		clickTv  = (TextView) layout.findViewById(R.id.clickTv);
		
		setWidth(screenWidht);
		setHeight(LayoutParams.MATCH_PARENT);
		setAnimationStyle(R.style.popu_anim_style);
		update();
		// Paired with outside touchability so that touches outside the content can dismiss the
		// popup.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		// Shows immediately at the bottom of the window holding view, which must already be
		// attached.
		showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * All four rows share one listener, which can tell them apart by the clicked view's id.
	 */
	public void setLayoutClickListener(View.OnClickListener listener){
		workLayout.setOnClickListener(listener);
		schoolLayout.setOnClickListener(listener);
		homeLayout.setOnClickListener(listener);
		otherLayout.setOnClickListener(listener);
	}
	
	public void setOnBackKeyListener(View.OnKeyListener listener){
		layout.setOnKeyListener(listener);
	}
	
	public void setOutSideClickListener(View.OnClickListener clickListener){
		clickTv.setOnClickListener(clickListener);
	}
	
	
}
