// Plain stand-in for the Vitamio video engine's MediaPlayer (a video renderer): it decodes
// nothing; it keeps the position and speed set and tells its VideoView when it is started.
package io.vov.vitamio;

import io.vov.vitamio.widget.VideoView;

public class MediaPlayer {

	public static final int MEDIA_INFO_BUFFERING_START = 701;
	public static final int MEDIA_INFO_BUFFERING_END = 702;
	public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;
	public static final int VIDEOQUALITY_HIGH = 16;

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	private final VideoView owner;
	private long position;
	private float speed = 1.0f;

	public MediaPlayer(VideoView owner) {
		this.owner = owner;
	}

	public void setPlaybackSpeed(float speed) {
		this.speed = speed;
	}

	public void seekTo(long msec) {
		position = msec;
	}

	public void start() {
		owner.start();
	}
}
