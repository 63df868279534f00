// Small working replacement for the video-edit helper ExtractVideoInfoUtil, on MediaMetadataRetriever.
package com.gxz.example.videoedit;

import android.media.MediaMetadataRetriever;

public class ExtractVideoInfoUtil {

	private final String path;

	public ExtractVideoInfoUtil(String path) {
		this.path = path;
	}

	/** The video's duration in milliseconds as the file states it, or null when it can't be read. */
	public String getVideoLength() {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		} catch (RuntimeException e) {
			return null;
		} finally {
			try {
				retriever.release();
			} catch (Exception ignored) {
			}
		}
	}
}
