/*
 * Shows a small popup holding one delete button about 30 dp above an anchor view, as soon as the
 * two-argument constructor runs. The caller then attaches the button's action with
 * setOnDeleteClickListener. The one-argument constructor only stores the context and neither
 * inflates nor shows anything.
 */
package com.bribetor.icity.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bribetor.icity.R;
import com.bribetor.icity.util.DisplayUtil;

public class DeleteCommentPopuWindow extends PopupWindow{
	private View view = null;
	private View layout = null;
	private Context context;
	private ImageView delBtn;
	
	public DeleteCommentPopuWindow(Context context){
		this.context = context;
	}
	
	public DeleteCommentPopuWindow(Context context,View view){
		this.context = context;
		this.view = view;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.popup_delete_comment_layout, null);
		setContentView(layout);

		delBtn = (ImageView)layout.findViewById(R.id.del_comment_btn);
		onCreate();
	}
	
	public void onCreate(){
		setFocusable(true);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		update();
		// The background drawable, together with outside-touchable, lets a tap outside the popup
		// dismiss it.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		
		int[] location = new int[2];
		view.getLocationOnScreen(location);  
		// Converts 30 dp to pixels, e.g. 60 px at density 2, so an anchor at screen y 400 puts the
		// popup's top at 340; x is the anchor's left edge.
		int y_offset = DisplayUtil.dip2px(context, 30F);
		int pop_top = location[1]-y_offset;
		showAtLocation(view, Gravity.TOP, location[0], pop_top);
	}
	
	public void setOnDeleteClickListener(View.OnClickListener l){
		delBtn.setOnClickListener(l);
	}
	
}
