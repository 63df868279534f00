/*
 * Shows a bottom sheet dialog with three choices: take photo, pick from album and cancel. The
 * choices are reported to ItemOnClickListener as positions 0, 1 and 2. onCreateView wires each
 * entry by its index in the id array. onStart then pins the dialog window to the bottom edge at
 * full width.
 */
package com.bribetor.icity.widget;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.bribetor.icity.R;

/**
 * 底部选择照片来源的对话框：0 拍照，1 从相册选择，2 取消；点选回调ItemOnClickListener
 */
public class PhotoDialogFragment extends DialogFragment {

	public interface ItemOnClickListener {
		void onItemClick(int position);
	}

	private ItemOnClickListener itemOnClickListener;

	public void setItemOnClickListener(ItemOnClickListener itemOnClickListener) {
		this.itemOnClickListener = itemOnClickListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The title feature must be removed before the content view is attached, which is why it
		// is done here rather than later.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.dialog_photo_choose_layout, container, false);
		// The order of this array fixes the positions passed to the listener: the photo entry is
		// 0, the album entry is 1 and cancel is 2.
		int[] ids = { R.id.photo_take_tv, R.id.photo_album_tv, R.id.photo_cancel_tv };
		for (int i = 0; i < ids.length; i++) {
			final int position = i;
			view.findViewById(ids[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a listener set the fragment does not dismiss itself, even for cancel,
					// so the listener must call dismiss. Without a listener, any tap just
					// dismisses.
					if (itemOnClickListener != null) {
						itemOnClickListener.onItemClick(position);
					} else {
						dismiss();
					}
				}
			});
		}
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		Window window = getDialog().getWindow();
		// The window exists by onStart, so its gravity and size are set here; the full-width
		// layout overrides the dialog's default narrower width.
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		}
	}
}
