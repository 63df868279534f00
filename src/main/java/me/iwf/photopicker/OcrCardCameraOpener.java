/*
 * Starts OcrIdCardCamearActivity for result with the caller's own request code. It hands the
 * activity a new CARD_<millis>.jpg path in the picker temp directory to write the photo to.
 */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

/**
 * 打开证件/银行卡拍照页（OcrIdCardCamearActivity），以调用方给出的请求码返回 output_pic（照片路径）。
 */
public class OcrCardCameraOpener {

	public static Builder builder() {
		return new Builder();
	}

	public static class Builder {

		public void start(Activity activity, int requestCode) {
			Intent intent = new Intent(activity, OcrIdCardCamearActivity.class);
			intent.putExtra(OcrIdCardCamearActivity.EXTRA_OUTPUT_PIC,
					PhotoPicker.getTempDirPath() + File.separator + "CARD_" + System.currentTimeMillis() + ".jpg");
			activity.startActivityForResult(intent, requestCode);
		}
	}
}
