package com.cyvotix.view;

import android.content.Context;

/**
 * 提示对话框: a title, a message and up to two buttons, built with AlertDialog.Builder.
 */
public class AlertDialog extends android.app.AlertDialog {

	protected AlertDialog(Context context) {
		super(context);
	}

	public static class Builder extends android.app.AlertDialog.Builder {

		public Builder(Context context) {
			super(context);
		}
	}
}
