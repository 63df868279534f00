// Plain stand-in for Vitamio's VideoView (a video renderer): a plain view that draws no video.
// It keeps the source, layout, quality and playing state the app sets; once a source is set it
// reports prepared (on the main thread), and start/pause/stopPlayback change the playing state.
// No buffering, info, completion or error events happen.
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends View {

	public static final int VIDEO_LAYOUT_ORIGIN = 0;
	public static final int VIDEO_LAYOUT_SCALE = 1;
	public static final int VIDEO_LAYOUT_STRETCH = 2;
	public static final int VIDEO_LAYOUT_ZOOM = 3;

	private final MediaPlayer player = new MediaPlayer(this);
	private Uri uri;
	private boolean playing;
	private int videoLayout = VIDEO_LAYOUT_SCALE;
	private float aspectRatio;
	private int videoQuality;
	private MediaController mediaController;
	private MediaPlayer.OnPreparedListener onPreparedListener;
	private MediaPlayer.OnCompletionListener onCompletionListener;
	private MediaPlayer.OnErrorListener onErrorListener;
	private MediaPlayer.OnInfoListener onInfoListener;
	private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVideoPath(String path) {
		setVideoURI(Uri.parse(path));
	}

	public void setVideoURI(Uri uri) {
		this.uri = uri;
		playing = false;
		post(new Runnable() {
			@Override
			public void run() {
				if (VideoView.this.uri != null && onPreparedListener != null) {
					onPreparedListener.onPrepared(player);
				}
			}
		});
	}

	public void start() {
		if (uri != null) {
			playing = true;
		}
	}

	public void pause() {
		playing = false;
	}

	public void stopPlayback() {
		playing = false;
		uri = null;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void setVideoLayout(int layout, float aspectRatio) {
		this.videoLayout = layout;
		this.aspectRatio = aspectRatio;
	}

	public void setVideoQuality(int quality) {
		this.videoQuality = quality;
	}

	public void setMediaController(MediaController controller) {
		this.mediaController = controller;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		this.onPreparedListener = listener;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		this.onCompletionListener = listener;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		this.onErrorListener = listener;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
		this.onInfoListener = listener;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
		this.onBufferingUpdateListener = listener;
	}
}
