/*
 * Shows a centered confirm prompt as a PopupWindow. The four-argument constructor inflates
 * popu_delete_device and sets it as content. onCreate then binds the buttons and text views, sizes
 * the window and shows it over the given view at once. Callers fill in the title, message, button
 * texts and click listeners after that, while the window is already on screen.
 */
package com.bribetor.icity.ui.smartBusGD.custom;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bribetor.icity.R;

/**
 * Desc : (居中显示的确认提示窗口)
 */
public class GDConfirmPopuWindow extends PopupWindow {

	private View view = null;
	private View layout = null;
	private int screenWidht;
	private int screenHeight;

	private Button confirm = null;
	private Button cancel = null;
	// 标题
	private TextView title = null;
	// 提示的信息
	private TextView alertMsg = null;

	/**
	 * Inflates nothing and leaves every view field null, so onCreate and the setters would throw
	 * NullPointerException on an instance built this way.
	 */
	public GDConfirmPopuWindow(Context context) {
	}

	public GDConfirmPopuWindow(Context context, View view, int screenWidht, int screenHeight) {
		this.view = view;
		this.screenWidht = screenWidht;
		this.screenHeight = screenHeight;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.popu_delete_device, null);

		setContentView(layout);
		// This must come after setContentView, because onCreate looks up its views inside layout.
		onCreate();
	}

	public void onCreate() {

		setFocusable(true);
		confirm = (Button) layout.findViewById(R.id.popu_confirm);
		cancel = (Button) layout.findViewById(R.id.popu_cancel);
		alertMsg = (TextView) layout.findViewById(R.id.popu_editext);
		title = (TextView) layout.findViewById(R.id.popu_title);

		// The width is 80% of the given screen width, cut down to an int: 1080 gives 864.
		setWidth((int) (screenWidht * 0.8));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		update();
		setOutsideTouchable(false);

		// The window is shown as soon as it is constructed, so the text and listener setters act
		// on a window that is already visible.
		showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	public void setTitle(String title_str) {
		title.setText(title_str);
	}

	public void setAlertMsg(String alertMsg) {
		this.alertMsg.setText(alertMsg);
	}

	public void setConfirmListener(View.OnClickListener listener) {
		confirm.setOnClickListener(listener);
	}

	public void setCancelListener(View.OnClickListener listener) {
		cancel.setOnClickListener(listener);
	}

	public void setConfirmText(String title) {
		confirm.setText(title);
	}

	public void setCacleText(String title) {
		cancel.setText(title);
	}

}
