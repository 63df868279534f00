/*
 * Shows a film's details without playing it. onCreate binds the views, lays out a three-column
 * grid for the recommendations, and starts AsyGetMovieInfo, which fetches the film for the current
 * user in the background. On success the main-thread step fills the title, the name, and a text of
 * director, actor and remarks. It also loads the imgUrl4 poster with Glide, using the default
 * drawable while loading and on error, and hands the recommendations to GuessLikeAdapter with mode
 * "0".
 */
package com.cyvotix.playvideo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cyvotix.R;
import com.cyvotix.adapter.GuessLikeAdapter;
import com.cyvotix.client.VodClient;
import com.cyvotix.ui.BaseActivity;
import com.cyvotix.utils.Cache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 影片详情（未上线）: a film that is not played yet (copyType "1", extra movieId): its poster,
 * name and description, and "guess you like" (a tap there leaves this page for the film picked).
 */
public class VodNotPlayerActivity extends BaseActivity {

	public static VodNotPlayerActivity _instance;

	private String movieId;
	private ImageView movieImg;
	private TextView titleText, movieName, movieInfo;
	private RecyclerView guessRecycler;
	private Map<String, Object> resInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.itv_activity_vod_not_player);
		_instance = this;
		movieId = getIntent().getStringExtra("movieId");
		titleText = (TextView) findViewById(R.id.title_text);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		movieImg = (ImageView) findViewById(R.id.movie_img);
		movieName = (TextView) findViewById(R.id.movie_name);
		movieInfo = (TextView) findViewById(R.id.movie_info);
		guessRecycler = (RecyclerView) findViewById(R.id.guess_recycler);
		// Three tiles a row; nested scrolling is turned off so the grid moves with the page rather
		// than scrolling by itself.
		guessRecycler.setLayoutManager(new GridLayoutManager(this, 3));
		guessRecycler.setNestedScrollingEnabled(false);
		new AsyGetMovieInfo().execute("");
	}

	@Override
	protected void onDestroy() {
		// Cleared only while it still points at this activity, so an older instance's destroy
		// leaves a newer one in place.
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
				if (result.equals("0000") && "0000".equals(resInfo.get("resCode"))) {
					Map<String, Object> movie = (Map<String, Object>) resInfo.get("movieInfo");
					String name = "" + movie.get("movieName");
					titleText.setText(name);
					movieName.setText(name);
					// Absent fields print as "null" through string concatenation, e.g. no director
					// gives "导演：null".
					movieInfo.setText("导演：" + movie.get("director") + "\n主演：" + movie.get("actor") + "\n" + movie.get("remarks"));
					Glide.with(VodNotPlayerActivity.this).load("" + movie.get("imgUrl4"))
							.placeholder(R.drawable.default_movie_1).error(R.drawable.default_movie_1).into(movieImg);
					List<Map<String, Object>> guessLikeList = (List<Map<String, Object>>) resInfo.get("guessLikeList");
					// A missing list becomes empty so the adapter always gets a list and simply
					// shows no items.
					if (guessLikeList == null) {
						guessLikeList = new ArrayList<Map<String, Object>>();
					}
					// The player screen passes "1" here instead.
					guessRecycler.setAdapter(new GuessLikeAdapter(VodNotPlayerActivity.this, guessLikeList, "0"));
				} else {
					Toast.makeText(VodNotPlayerActivity.this, "服务器请求异常,请稍候重试!", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
