/*
 * Opens the picker screen for a result and defines the keys both sides share. The builder writes
 * into one Bundle only the options whose setters were called. PhotoPickerActivity reads each key
 * with its own default, so an unset option falls back to that default. The KEY_* and TYPE_*
 * constants describe the result Intent: its type key decides whether the photo key or the video
 * key is filled.
 */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;

/**
 * 打开选图页（PhotoPickerActivity），请求码 233。
 * 返回 selected_type："photo" 时 SELECTED_PHOTOS 为所选图片（可编辑时为 ArrayList<PhotoSelectedResult>，
 * 否则为路径 ArrayList<String>）；"video" 时 SELECTED_VIDEO 为视频路径。
 */
public class PhotoPicker {

	public static final int REQUEST_CODE = 233;

	public static final String EXTRA_GRID_COLUMN = "column";
	public static final String EXTRA_MAX_COUNT = "MAX_COUNT";
	public static final String EXTRA_SHOW_CAMERA = "SHOW_CAMERA";
	public static final String EXTRA_PREVIEW_ENABLED = "PREVIEW_ENABLED";
	public static final String EXTRA_SHOW_GIF = "SHOW_GIF";
	public static final String EXTRA_SHOW_VIDEO = "SHOW_VIDEO";
	public static final String EXTRA_CAN_EDIT = "CAN_EDIT";
	public static final String EXTRA_CAN_RECORD = "CAN_RECORD";

	public static final String KEY_SELECTED_TYPE = "selected_type";
	public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";
	public static final String KEY_SELECTED_VIDEO = "SELECTED_VIDEO";
	public static final String TYPE_PHOTO = "photo";
	public static final String TYPE_VIDEO = "video";

	public static Builder builder() {
		return new Builder();
	}

	/** 拍照、编辑产生的临时文件目录；发布圈子后由 WriteSomeThingActivity 清空 */
	static String getTempDirPath() {
		// The folder sits at the root of external storage and is created on first use; the path is
		// returned whether or not mkdirs succeeds.
		File dir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "PhotoPicker");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getPath();
	}

	public static class Builder {
		/**
		 * Keys stay absent until their setter runs, which lets the receiving screen apply its
		 * defaults.
		 */
		private Bundle options = new Bundle();

		public Builder setGridColumnCount(int columnCount) {
			options.putInt(EXTRA_GRID_COLUMN, columnCount);
			return this;
		}

		/** 最多可选张数 */
		public Builder setPhotoCount(int photoCount) {
			options.putInt(EXTRA_MAX_COUNT, photoCount);
			return this;
		}

		/** 第一格为拍照 */
		public Builder setShowCamera(boolean showCamera) {
			options.putBoolean(EXTRA_SHOW_CAMERA, showCamera);
			return this;
		}

		/** 点击图片时打开大图预览 */
		public Builder setPreviewEnabled(boolean previewEnabled) {
			options.putBoolean(EXTRA_PREVIEW_ENABLED, previewEnabled);
			return this;
		}

		public Builder setShowGif(boolean showGif) {
			options.putBoolean(EXTRA_SHOW_GIF, showGif);
			return this;
		}

		public Builder setShowVideo(boolean showVideo) {
			options.putBoolean(EXTRA_SHOW_VIDEO, showVideo);
			return this;
		}

		/** 为 true（默认）时返回 PhotoSelectedResult 列表，否则返回路径列表 */
		public Builder setCanEdit(boolean canEdit) {
			options.putBoolean(EXTRA_CAN_EDIT, canEdit);
			return this;
		}

		/** 拍照格可否录视频 */
		public Builder setCaRecorde(boolean canRecord) {
			options.putBoolean(EXTRA_CAN_RECORD, canRecord);
			return this;
		}

		public void start(Activity activity) {
			Intent intent = new Intent(activity, PhotoPickerActivity.class);
			// Copies every option set so far into the Intent extras; later setter calls on this
			// builder don't reach an Intent already started.
			intent.putExtras(options);
			activity.startActivityForResult(intent, REQUEST_CODE);
		}
	}
}
