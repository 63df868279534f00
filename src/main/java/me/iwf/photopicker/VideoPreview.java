/*
 * Opens VideoPreviewActivity to play one path, not for a result; if setVideoPath was never called,
 * the extra is null.
 */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

/**
 * 打开视频播放页（VideoPreviewActivity）。
 */
public class VideoPreview {

	public static final String EXTRA_VIDEO_PATH = "video_path";

	public static Builder builder() {
		return new Builder();
	}

	public static class Builder {
		private String videoPath;

		public Builder setVideoPath(String videoPath) {
			this.videoPath = videoPath;
			return this;
		}

		public void start(Activity activity) {
			Intent intent = new Intent(activity, VideoPreviewActivity.class);
			intent.putExtra(EXTRA_VIDEO_PATH, videoPath);
			activity.startActivity(intent);
		}
	}
}
