/*
 * Shows a centered confirm/cancel dialog as a popup window. The four-argument constructor stores
 * the anchor view and screen size, inflates the layout, then calls onCreate, which finds the
 * title, message and two buttons, sizes the window and shows it at once. The window is already on
 * screen when the constructor returns, so callers then set the text and click listeners through
 * the setters, which write straight into those views.
 */
package com.bribetor.icity.ui.newsmartbus.custom;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bribetor.icity.R;

public class New2ConfirmPopuWindow extends PopupWindow {
	private View view=null;
	private View layout=null;
	private Button confirm=null;
	private Button cancel=null;
	private TextView title=null;
	private TextView alertMsg=null;
	private int screenWidht;
	private int screenHeight;
	/**
	 * Only stores nothing and inflates nothing, so onCreate and every setter need the
	 * four-argument constructor instead.
	 */
	public  New2ConfirmPopuWindow(Context context){
		
	}
	public New2ConfirmPopuWindow(Context context,View view,int screenWidht,int screenHeight){
		this.view=view;
		this.screenWidht=screenWidht;
		this.screenHeight=screenHeight;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.popu_delete_device, null);
		setContentView(layout);
		// onCreate must run after layout, view and screenWidht are assigned, because it reads all
		// three to size and show the window.
		onCreate();
		
	}
	
	public void onCreate(){
		setFocusable(true);
		confirm = (Button)layout.findViewById(R.id.popu_confirm);
		cancel = (Button)layout.findViewById(R.id.popu_cancel);
		alertMsg = (TextView)layout.findViewById(R.id.popu_editext);
		title=(TextView)layout.findViewById(R.id.popu_title);
		// Width is 80% of the given screen width, truncated to an int, e.g. 1080 gives 864 pixels;
		// height follows the content.
		setWidth((int) (screenWidht*0.8));
		setHeight (LayoutParams.WRAP_CONTENT);
		update();
		setOutsideTouchable(false);
		showAtLocation(view, Gravity.CENTER, 0, 0);
	}
	public void setTitle(String title_str){
		title.setText(title_str);
	}
	public void setAlertMsg(String alertMsg){
		this.alertMsg.setText(alertMsg);
	}
	public void setConfirmListener(OnClickListener listener){
		confirm.setOnClickListener(listener);
	}
	public void setCancelListener(OnClickListener listener){
		cancel.setOnClickListener(listener);
	}
	
	public void setConfirmText(String title){
		confirm.setText(title);
	}
	
	public void setCacleText(String title){
		cancel.setText(title);
	}
	

}
