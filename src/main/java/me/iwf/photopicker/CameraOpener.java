/*
 * Builds the intent for CameraViewActivity and starts it for result with request code 111. The
 * photo gets a new IMG_<millis>.jpg path in the picker temp directory. Video gets only that
 * directory. Recording is allowed unless setCanRecode(false) is called first.
 */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

/**
 * 打开拍照/录像页（CameraViewActivity），请求码 111。
 * 返回 output_type 为 output_pic（照片路径）或 output_video（视频路径），路径在同名 extra 中。
 */
public class CameraOpener {

	public static final int REQUEST_CODE = 111;

	public static Builder builder() {
		return new Builder();
	}

	public static class Builder {
		private boolean canRecord = true;

		/** 是否可长按录视频 */
		public Builder setCanRecode(boolean canRecord) {
			this.canRecord = canRecord;
			return this;
		}

		public void start(Activity activity) {
			String dir = PhotoPicker.getTempDirPath();
			Intent intent = new Intent(activity, CameraViewActivity.class);
			intent.putExtra(CameraViewActivity.EXTRA_OUTPUT_PIC, dir + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg");
			// 视频保存目录
			intent.putExtra(CameraViewActivity.EXTRA_OUTPUT_VIDEO, dir);
			intent.putExtra(CameraViewActivity.EXTRA_CAN_RECORD, canRecord);
			// The caller matches the result in onActivityResult by REQUEST_CODE.
			activity.startActivityForResult(intent, REQUEST_CODE);
		}
	}
}
