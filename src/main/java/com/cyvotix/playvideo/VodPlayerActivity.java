/*
 * Plays a film with AliVideoPlayer and lets the user switch episodes or films without leaving the
 * screen. play() records the id, releases the player and starts AsyGetMovieInfo. The task copies
 * the id when created and drops its result if movieId has changed since, so only the latest film
 * fills movie. showMovie then fills the text and builds the episode row when there are two or more
 * episodes. It either starts the first episode, or the film's own vid, through startPlay, or shows
 * the price. startPlay rebuilds the controller each time and records the last play in Cache and
 * the saved params.
 */
package com.cyvotix.playvideo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvotix.R;
import com.cyvotix.adapter.GuessLikeAdapter;
import com.cyvotix.adapter.SelectionAdapter;
import com.cyvotix.client.VodClient;
import com.cyvotix.ui.BaseActivity;
import com.cyvotix.utils.Cache;
import com.cyvotix.utils.CheckMoneyAndOrder;
import com.xiao.nicevideoplayer.AliVideoPlayer;
import com.xiao.nicevideoplayer.AliVideoPlayerManager;
import com.xiao.nicevideoplayer.NiceVideoPlayerController;

import org.codehaus.jackson.map.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 点播播放: plays a film (extra movieId; play(movieId) switches films in place, as "guess you like"
 * does). A paid film (its product has a price) plays only when the user has ordered the product or
 * the film; otherwise the price is shown instead. Episodes are picked from the selection row. The
 * film played is kept as the last played (Cache.LASTPLAYLOG), which the home screen offers again.
 */
public class VodPlayerActivity extends BaseActivity {

	/**
	 * Cleared in onDestroy only while it still points at this activity.
	 */
	public static VodPlayerActivity _instance;

	private String movieId;
	private AliVideoPlayer player;
	private TextView titleText, orderTip, movieName, movieInfo;
	private View selectionLayout;
	private RecyclerView selectionRecycler, guessRecycler;
	private SelectionAdapter selectionAdapter;
	private List<Map<String, Object>> episodeList;
	/**
	 * Set by the task just before showMovie; startPlay and saveLastPlay read it, so neither may
	 * run before the first successful load.
	 */
	private Map<String, Object> movie;
	private Map<String, Object> resInfo;
	private CheckMoneyAndOrder checkMoneyAndOrder = new CheckMoneyAndOrder();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.itv_activity_vod_player);
		_instance = this;
		titleText = (TextView) findViewById(R.id.title_text);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		player = (AliVideoPlayer) findViewById(R.id.vod_player);
		orderTip = (TextView) findViewById(R.id.order_tip);
		movieName = (TextView) findViewById(R.id.movie_name);
		movieInfo = (TextView) findViewById(R.id.movie_info);
		selectionLayout = findViewById(R.id.selection_layout);
		selectionRecycler = (RecyclerView) findViewById(R.id.selection_recycler);
		selectionRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		guessRecycler = (RecyclerView) findViewById(R.id.guess_recycler);
		guessRecycler.setLayoutManager(new GridLayoutManager(this, 3));
		guessRecycler.setNestedScrollingEnabled(false);
		// The first film comes from the intent; later films arrive through play().
		play(getIntent().getStringExtra("movieId"));
	}

	/**
	 * Loads and plays a film in this player.
	 */
	public void play(String movieId) {
		// movieId must be set before the task is created, because the task copies it in its field
		// initialiser; releasing stops the current film while the new one loads.
		this.movieId = movieId;
		player.release();
		new AsyGetMovieInfo().execute("");
	}

	/**
	 * A paid film may be played when its product or the film itself is among the user's orders.
	 */
	private boolean mayPlay(String productCode) {
		// Free (price 0) or checkFlag passing means play; otherwise the film orders are searched.
		if (checkMoneyAndOrder.checkMoney(productCode) == 0 || checkMoneyAndOrder.checkFlag(productCode, this)) {
			return true;
		}
		if (Cache.INDEX_MOVIEORDER_LIST != null) {
			for (Map<String, Object> order : Cache.INDEX_MOVIEORDER_LIST) {
				// movieId must be non-null here; an order without movieId yields "null", which
				// matches no real id.
				if (movieId.equals("" + order.get("movieId"))) {
					return true;
				}
			}
		}
		return false;
	}

	private void showMovie() {
		String name = "" + movie.get("movieName");
		titleText.setText(name);
		movieName.setText(name);
		movieInfo.setText("导演：" + movie.get("director") + "\n主演：" + movie.get("actor") + "\n" + movie.get("remarks"));

		// 选集
		episodeList = (List<Map<String, Object>>) movie.get("episodeList");
		// A single episode hides the row, yet it is still played below, since that check only
		// needs size > 0.
		if (episodeList != null && episodeList.size() > 1) {
			List<String> nums = new ArrayList<String>();
			for (Map<String, Object> episode : episodeList) {
				nums.add("" + episode.get("num"));
			}
			// The first number starts selected, matching the episode 0 that is played below.
			selectionAdapter = new SelectionAdapter(this, nums, nums.get(0));
			selectionAdapter.setOnItemClickLitener(new SelectionAdapter.OnItemClickLitener() {
				@Override
				public void onItemClick(View view, int position) {
					selectionAdapter.update("" + episodeList.get(position).get("num"));
					startPlay("" + episodeList.get(position).get("vid"));
				}
			});
			selectionRecycler.setAdapter(selectionAdapter);
			selectionLayout.setVisibility(View.VISIBLE);
		} else {
			selectionLayout.setVisibility(View.GONE);
		}

		String productCode = "" + movie.get("productCode");
		if (mayPlay(productCode)) {
			orderTip.setVisibility(View.GONE);
			// Episodes come first: with any episode, episode 0's vid is played and the film's own
			// vid is ignored.
			if (episodeList != null && episodeList.size() > 0) {
				startPlay("" + episodeList.get(0).get("vid"));
			} else {
				startPlay("" + movie.get("vid"));
			}
		} else {
			// The price is checkMoney's value, e.g. 5 gives "付费影片（¥5）".
			orderTip.setText("付费影片（¥" + checkMoneyAndOrder.checkMoney(productCode) + "），订购后即可观看");
			orderTip.setVisibility(View.VISIBLE);
		}
	}

	private void startPlay(String vid) {
		// Each start releases the previous stream and builds a fresh controller with the film's
		// name and imgUrl4 poster.
		player.release();
		NiceVideoPlayerController controller = new NiceVideoPlayerController(this);
		controller.setTitle("" + movie.get("movieName"));
		controller.setImage("" + movie.get("imgUrl4"));
		player.setController(controller);
		player.setUp(vid);
		player.start();
		// Every start, including each episode tap, rewrites the last play record.
		saveLastPlay();
	}

	/**
	 * 最近播放记录
	 */
	private void saveLastPlay() {
		// Only the id and name are kept, which is all the record stores.
		Map<String, Object> lastPlay = new HashMap<String, Object>();
		lastPlay.put("movieId", movieId);
		lastPlay.put("movieName", movie.get("movieName"));
		Cache.LASTPLAYLOG = lastPlay;
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			// Serialised with Jackson into one JSON string under LASTPLAYLOG; if that fails, the
			// in-memory Cache.LASTPLAYLOG above is still set.
			params.put("LASTPLAYLOG", new ObjectMapper().writeValueAsString(lastPlay));
			savaInitParams(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// When the player manager consumes back itself, the activity stays open.
		if (AliVideoPlayerManager.instance().onBackPressd()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		player.pause();
	}

	@Override
	protected void onDestroy() {
		// Release the player before the activity goes away, then drop the static reference if it
		// is still this one.
		player.release();
		if (_instance == this) {
			_instance = null;
		}
		super.onDestroy();
	}

	private class AsyGetMovieInfo extends AsyncTask<String, Integer, String> {

		/**
		 * Captured when play() creates the task, i.e. after movieId has been set for this request.
		 */
		private String id = movieId;

		@Override
		protected String doInBackground(String... params) {
			try {
				VodClient vodClient = new VodClient();
				resInfo = vodClient.getMovieInfo(Cache.USER_ID, id);
			} catch (Exception e) {
				e.printStackTrace();
				return "0001";
			}
			return "0000";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// 已换了别的影片
			if (isFinishing() || !id.equals(movieId)) {
				return;
			}
			try {
				if (result.equals("0000") && "0000".equals(resInfo.get("resCode"))) {
					movie = (Map<String, Object>) resInfo.get("movieInfo");
					List<Map<String, Object>> guessLikeList = (List<Map<String, Object>>) resInfo.get("guessLikeList");
					if (guessLikeList == null) {
						guessLikeList = new ArrayList<Map<String, Object>>();
					}
					// A new adapter each load, in mode "1"; taps in it come back through play().
					guessRecycler.setAdapter(new GuessLikeAdapter(VodPlayerActivity.this, guessLikeList, "1"));
					showMovie();
				} else {
					Toast.makeText(VodPlayerActivity.this, "服务器请求异常,请稍候重试!", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
