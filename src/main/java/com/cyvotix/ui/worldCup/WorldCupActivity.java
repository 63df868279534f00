/*
 * Fetches the match list in the background when the screen opens, then adds one inflated row per
 * match to matchLayout. Each row shows the time, both teams, and either the score or a not-started
 * text. A row can be tapped only when its match has a movieId. doInBackground stores the reply in
 * resInfo and returns a status, which onPostExecute checks together with the reply's resCode
 * before adding rows and using the row count to toggle the empty notice.
 */
package com.cyvotix.ui.worldCup;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvotix.R;
import com.cyvotix.client.FunctionClient;
import com.cyvotix.ui.BaseActivity;
import com.cyvotix.utils.Cache;
import com.cyvotix.utils.MoviePlayUtils;
import com.cyvotix.utils.StringHelper;

import java.util.List;
import java.util.Map;

/**
 * 世界杯: the World Cup matches (time, teams, score); a match with a film (its replay) opens it
 * as the film lists do (copyType "1": not played on the phone).
 */
public class WorldCupActivity extends BaseActivity {

	private LinearLayout matchLayout;
	private View noData;
	private Map<String, Object> resInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.itv_activity_scroll_list);
		((TextView) findViewById(R.id.title_text)).setText("世界杯");
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		matchLayout = (LinearLayout) findViewById(R.id.scroll_list);
		noData = findViewById(R.id.no_data);
		new AsyGetWorldCupList().execute("");
	}

	private void addMatch(final Map<String, Object> match) {
		View view = LayoutInflater.from(this).inflate(R.layout.itv_world_cup_item, matchLayout, false);
		((TextView) view.findViewById(R.id.match_time)).setText("" + match.get("matchTime"));
		((TextView) view.findViewById(R.id.match_teams)).setText(match.get("homeTeam") + " VS " + match.get("awayTeam"));
		// The "" prefix turns a missing score into the text "null", which is why the next line
		// checks for it as well as for blank.
		String score = "" + match.get("score");
		((TextView) view.findViewById(R.id.match_score)).setText(StringHelper.isBlank(score) || "null".equals(score) ? "未开赛" : score);
		final String movieId = "" + match.get("movieId");
		// A row without a film gets no click listener, so tapping it does nothing.
		if (StringHelper.isNotBlank(movieId) && !"null".equals(movieId)) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// copyType is read from the match map at tap time: "1" goes to vodNotPlay and
					// any other value, including a missing one, goes to vodPlay.
					if ("1".equals("" + match.get("copyType"))) {
						MoviePlayUtils.vodNotPlay(WorldCupActivity.this, movieId);
					} else {
						MoviePlayUtils.vodPlay(WorldCupActivity.this, movieId);
					}
				}
			});
		}
		matchLayout.addView(view);
	}

	private class AsyGetWorldCupList extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				FunctionClient functionClient = new FunctionClient();
				resInfo = functionClient.getWorldCupList(Cache.USER_ID);
			} catch (Exception e) {
				e.printStackTrace();
				return "0001";
			}
			return "0000";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (result.equals("0000") && "0000".equals(resInfo.get("resCode"))) {
					List<Map<String, Object>> list = (List<Map<String, Object>>) resInfo.get("matchList");
					// A missing matchList adds no rows, so the empty notice shows.
					if (list != null) {
						for (Map<String, Object> match : list) {
							addMatch(match);
						}
					}
					// Counting the rows rather than the list also covers the case where matchList
					// is null.
					noData.setVisibility(matchLayout.getChildCount() == 0 ? View.VISIBLE : View.GONE);
				} else {
					Toast.makeText(WorldCupActivity.this, "服务器请求异常,请稍候重试!", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
