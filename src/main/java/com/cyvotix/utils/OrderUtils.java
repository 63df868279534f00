package com.cyvotix.utils;

import android.widget.Toast;

import com.cyvotix.ui.BaseActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * Ordering of the module's interactive (split screen) function, asked for from the live schedule.
 */
public class OrderUtils {

	private BaseActivity context;
	private IWXAPI api;

	public OrderUtils(BaseActivity context, IWXAPI api) {
		this.context = context;
		this.api = api;
	}

	/**
	 * The function is not on sale yet: the user gets the same notice as LiveNotPlayerActivity's
	 * orderScreen_dialog.
	 */
	public void show_orderInfo_dialog() {
		Toast.makeText(context, "功能正在建设中", Toast.LENGTH_LONG).show();
	}
}
