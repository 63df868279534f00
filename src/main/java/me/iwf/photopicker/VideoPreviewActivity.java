/*
 * Plays the video path from the Intent as soon as it is created, with a MediaController for the
 * on-screen controls. Playback is paused in onPause and stopped in onDestroy; onResume doesn't
 * restart it, so after returning the user resumes through the controller.
 */
package me.iwf.photopicker;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * 视频播放页：全屏播放 VideoPreview 给出的本地视频，带播放控制条。
 */
public class VideoPreviewActivity extends AppCompatActivity {

	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.__picker_activity_video_preview);
		videoView = (VideoView) findViewById(R.id.picker_video_vv);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoPath(getIntent().getStringExtra(VideoPreview.EXTRA_VIDEO_PATH));
		videoView.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing keeps the current position while the screen is hidden.
		videoView.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops playback when the screen is destroyed.
		videoView.stopPlayback();
	}
}
