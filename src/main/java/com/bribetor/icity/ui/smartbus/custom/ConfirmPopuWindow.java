/*
 * A centered confirmation popup with a title, message text and confirm and cancel buttons, shown
 * as soon as it is built. The four-argument constructor inflates the layout before calling
 * onCreate, which looks up the views, sizes the window and shows it. The setters then fill in text
 * and attach click handlers.
 */
package com.bribetor.icity.ui.smartbus.custom;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bribetor.icity.R;

public class ConfirmPopuWindow extends PopupWindow {

	private View view = null;
	private View layout = null;

	private Button confirm = null;
	private Button cancel = null;
	private TextView title = null;
	private TextView alertMsg = null;
	private int screenWidht;
	private int screenHeight;

	public ConfirmPopuWindow(Context context) {
	}

	public ConfirmPopuWindow(Context context, View view, int screenWidht,int screenHeight) {
		this.view = view;
		this.screenWidht = screenWidht;
		this.screenHeight = screenHeight;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.popu_delete_device, null);// without parent
		setContentView(layout);
		// onCreate finds its views in layout, so inflation must come first.
		onCreate();
	}

	public void onCreate() {
		setFocusable(true);
		confirm = (Button) layout.findViewById(R.id.popu_confirm);
		cancel = (Button) layout.findViewById(R.id.popu_cancel);
		alertMsg = (TextView) layout.findViewById(R.id.popu_editext);
		title = (TextView) layout.findViewById(R.id.popu_title);

		// Width is 80 percent of the given screen width, truncated: 1080 gives 864.
		setWidth((int) (screenWidht * 0.8));
		setHeight(LayoutParams.WRAP_CONTENT);

		update();
		// Outside touches leave it open, so closing depends on the button listeners.
		setOutsideTouchable(false);
		showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	public void setTitle(String title_str) {
		title.setText(title_str);
	}

	public void setAlertMsg(String alertMsg) {
		this.alertMsg.setText(alertMsg);
	}
	public void setConfirmListener(View.OnClickListener listener){
		confirm.setOnClickListener(listener);
	}
	
	public void setCancelListener(View.OnClickListener listener){
		cancel.setOnClickListener(listener);
	}
	
	public void setConfirmText(String title){
		confirm.setText(title);
	}
	
	public void setCacleText(String title){
		cancel.setText(title);
	}
	
}
