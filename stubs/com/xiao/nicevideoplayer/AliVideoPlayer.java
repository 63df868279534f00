// Plain stand-in for the video player AliVideoPlayer (a video renderer): a plain view that plays
// nothing. It keeps the video id, the start position and the playing state, and shows the
// controller given to it.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AliVideoPlayer extends FrameLayout {

	private String vid;
	private long seekToPosition;
	private boolean playing;
	private NiceVideoPlayerController controller;

	public AliVideoPlayer(Context context) {
		super(context);
	}

	public AliVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUp(String vid) {
		this.vid = vid;
	}

	public void setSeekToPosition(long position) {
		this.seekToPosition = position;
	}

	public void setController(NiceVideoPlayerController controller) {
		if (this.controller != null) {
			removeView(this.controller);
		}
		this.controller = controller;
		addView(controller, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void start() {
		if (vid != null && vid.length() > 0) {
			playing = true;
			AliVideoPlayerManager.instance().setCurrent(this);
		}
	}

	public boolean isPlaying() {
		return playing;
	}

	public void pause() {
		playing = false;
	}

	public void release() {
		playing = false;
		AliVideoPlayerManager.instance().clear(this);
	}
}
