/*
 * Shows a dialog for a missing network: one button closes it and opens the system settings screen,
 * the other just closes it.
 */
package com.bribetor.icity.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.bribetor.icity.R;

/**
 * 网络不可用对话框：去设置 或 取消
 */
public class NoneNetWorkDialog extends Dialog {

	public NoneNetWorkDialog(final Context context) {
		super(context);
		setContentView(R.layout.dialog_none_network_layout);
		findViewById(R.id.none_network_setting_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before leaving for settings so it is not left open when
				// the user returns.
				dismiss();
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				// NEW_TASK is required whenever the context is not an Activity; without it
				// startActivity fails from such a context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		findViewById(R.id.none_network_cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
