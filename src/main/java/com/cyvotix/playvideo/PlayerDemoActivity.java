/*
 * Plays one film in a Vitamio VideoView once its details arrive from the server. onCreate sets up
 * the views and the prepared listener. It then either opens the binding prompt for a user whose
 * type is not "3", or starts AsyGetMovieInfo. That task fills resInfo in the background and, back
 * on the main thread, shows the film's name. It sets the play path only when the product is free
 * or checkFlag passes, and the prepared listener then starts playback. onPause pauses the video,
 * and onDestroy stops playback and clears _instance.
 */
package com.cyvotix.playvideo;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvotix.R;
import com.cyvotix.client.VodClient;
import com.cyvotix.ui.BaseActivity;
import com.cyvotix.ui.prompt.BindingPromptActivity;
import com.cyvotix.utils.Cache;
import com.cyvotix.utils.CheckMoneyAndOrder;

import java.util.Map;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

/**
 * 书签播放: plays a film of the TV's bookmarks (extra movieId) from its play address. Bookmarks
 * belong to the bound TV: a user without one gets the binding prompt (type "1", which closes this
 * player too). A paid film needs its product ordered, as in the film player.
 */
public class PlayerDemoActivity extends BaseActivity {

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this activity, so the
	 * destroy of an older instance never clears a newer one.
	 */
	public static PlayerDemoActivity _instance;

	private String movieId;
	private VideoView videoView;
	private TextView titleText, movieName;
	private Map<String, Object> resInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.itv_activity_player_demo);
		_instance = this;
		movieId = getIntent().getStringExtra("movieId");
		titleText = (TextView) findViewById(R.id.title_text);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		movieName = (TextView) findViewById(R.id.movie_name);
		videoView = (VideoView) findViewById(R.id.demo_video);
		Vitamio.isInitialized(getApplicationContext());
		videoView.setMediaController(new MediaController(this));
		// Playback starts only after the path set in onPostExecute has been prepared, at normal
		// speed 1.0.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.setPlaybackSpeed(1.0f);
				videoView.start();
			}
		});
		// Only type "3" users get the movie request; for any other type the player stays empty
		// behind the prompt.
		if (!"3".equals(Cache.USER_TYPE)) {
			Intent intent = new Intent();
			intent.putExtra("type", "1");
			intent.setClass(this, BindingPromptActivity.class);
			startActivity(intent);
		} else {
			new AsyGetMovieInfo().execute("");
		}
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
		if (_instance == this) {
			_instance = null;
		}
		super.onDestroy();
	}

	private class AsyGetMovieInfo extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				VodClient vodClient = new VodClient();
				// resInfo is written on the worker thread and read in onPostExecute; "0001" means
				// the request threw, "0000" that it returned a map.
				resInfo = vodClient.getMovieInfo(Cache.USER_ID, movieId);
			} catch (Exception e) {
				e.printStackTrace();
				return "0001";
			}
			return "0000";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The user may have left while the request ran, so the finished activity's views are
			// not touched.
			if (isFinishing()) {
				return;
			}
			try {
				// Both the task code and the server's resCode must be "0000"; any exception below,
				// such as a missing movieInfo map, is only printed.
				if (result.equals("0000") && "0000".equals(resInfo.get("resCode"))) {
					Map<String, Object> movie = (Map<String, Object>) resInfo.get("movieInfo");
					String name = "" + movie.get("movieName");
					titleText.setText(name);
					movieName.setText(name);
					String productCode = "" + movie.get("productCode");
					CheckMoneyAndOrder checkMoneyAndOrder = new CheckMoneyAndOrder();
					// A price of 0 from checkMoney counts as free; otherwise checkFlag decides.
					// Setting the path is what later fires onPrepared and starts the video.
					if (checkMoneyAndOrder.checkMoney(productCode) == 0 || checkMoneyAndOrder.checkFlag(productCode, PlayerDemoActivity.this)) {
						videoView.setVideoPath("" + movie.get("playUrl"));
					} else {
						Toast.makeText(PlayerDemoActivity.this, "付费影片，订购后即可观看", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(PlayerDemoActivity.this, "服务器请求异常,请稍候重试!", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
