package com.bribetor.icity.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.bribetor.icity.R;

/**
 * 加载中对话框：转圈和一行提示文字
 */
public class CustomProgressDialog extends Dialog {

	private TextView messageTv;

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.custom_progress_dialog);
		messageTv = (TextView) findViewById(R.id.progress_message);
		setCanceledOnTouchOutside(false);
	}

	public void setMessage(String message) {
		messageTv.setText(message);
	}
}
