// Plain stand-in for the video player's AliVideoPlayerManager: knows the player started last.
package com.xiao.nicevideoplayer;

public class AliVideoPlayerManager {

	private static final AliVideoPlayerManager instance = new AliVideoPlayerManager();
	private AliVideoPlayer current;

	private AliVideoPlayerManager() {
	}

	public static AliVideoPlayerManager instance() {
		return instance;
	}

	void setCurrent(AliVideoPlayer player) {
		if (current != null && current != player) {
			current.release();
		}
		current = player;
	}

	void clear(AliVideoPlayer player) {
		if (current == player) {
			current = null;
		}
	}

	/** The player has no full-screen mode to leave, so a back press is never taken. */
	public boolean onBackPressd() {
		return false;
	}

	public void releaseNiceVideoPlayer() {
		if (current != null) {
			current.release();
		}
	}
}
