/*
 * Shows a titled screen with a Vitamio video view that plays the URL from the intent and starts as
 * soon as the player reports it is prepared. Playback pauses when the screen goes to the
 * background and stops when the screen is destroyed.
 */
package com.cyvotix.playvideo;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyvotix.R;
import com.cyvotix.ui.BaseActivity;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

/**
 * 视频: plays a banner's video (extras url, title) with the playback controller.
 */
public class JZVideoPlayerActivity extends BaseActivity {

	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.itv_activity_jz_video_player);
		((TextView) findViewById(R.id.title_text)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		videoView = (VideoView) findViewById(R.id.jz_video);
		Vitamio.isInitialized(getApplicationContext());
		videoView.setMediaController(new MediaController(this));
		// The listener is attached before setVideoPath, which starts preparation, so preparation
		// cannot finish before the start callback is registered. The playback speed is set back to
		// normal on each prepare.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.setPlaybackSpeed(1.0f);
				videoView.start();
			}
		});
		videoView.setVideoPath(getIntent().getStringExtra("url"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (videoView.isPlaying()) {
			videoView.pause();
		}
	}

	@Override
	protected void onDestroy() {
		videoView.stopPlayback();
		super.onDestroy();
	}
}
