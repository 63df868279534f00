package com.cyvotix.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.cyvotix.R;

/**
 * 加载中对话框: a spinner and one line of text, opened with CustomProgressDialog.show(...).
 */
public class CustomProgressDialog extends Dialog {

	private CustomProgressDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
		setContentView(R.layout.custom_progress_dialog);
	}

	/** Shows the dialog with the message (the title is not shown); the caller dismisses it. */
	public static CustomProgressDialog show(Context context, CharSequence title, CharSequence message,
			boolean indeterminate) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		((TextView) dialog.findViewById(R.id.progress_message)).setText(message);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}
}
