/*
 * Shows a yes/no dialog about opening a wallet. The layout and button wiring happen in onCreate,
 * which runs on first show. Confirm calls the listener given to setListener; cancel only
 * dismisses.
 */
package com.bribetor.icity.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.bribetor.icity.R;

/**
 * 提示开通钱包的确认窗口：确认回调ClickListenerInterface，取消关闭窗口
 * 注：需要调用setListener设置确认回调
 */
public class OpenWalletConfirmDialog extends Dialog {

	private ClickListenerInterface listener;

	public OpenWalletConfirmDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, or the call fails.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_open_wallet_confirm_layout);
		findViewById(R.id.confirmBt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Confirm does not dismiss the dialog by itself, and with no listener set it does
				// nothing; the listener must close the dialog if that is wanted.
				if (listener != null) {
					listener.doConfirm();
				}
			}
		});
		findViewById(R.id.cancelBt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}

	public void setListener(ClickListenerInterface listener) {
		this.listener = listener;
	}

	public interface ClickListenerInterface {
		void doConfirm();
	}
}
