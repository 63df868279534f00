/*
 * Builds the player screen from intent extras, starts the stream, and fills the schedule list by
 * parsing the billInfo JSON text; pull-to-refresh re-parses the same text. The on-air index
 * liveTime sets the initial scroll and is also passed to the list adapter. The back key and the
 * back button both go through leave(), which logs the viewing in a background task and then closes
 * the screen.
 */
package com.cyvotix.playvideo;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvotix.R;
import com.cyvotix.adapter.LiveListViewAdapter;
import com.cyvotix.client.MovieClient;
import com.cyvotix.ui.BaseActivity;
import com.cyvotix.ui.prompt.BindingPromptActivity;
import com.cyvotix.utils.ButtonUtils;
import com.cyvotix.utils.Cache;
import com.cyvotix.utils.GetChannelId;
import com.cyvotix.utils.GetNetworkState;
import com.cyvotix.utils.JSONUtil;
import com.cyvotix.utils.StringHelper;
import com.cyvotix.utils.TimeHelper;
import com.cyvotix.view.PullToRefreshListView;
import com.xiao.nicevideoplayer.AliVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 直播播放: plays a live channel (extra vid) above its schedule (extra billInfo; liveTime is the
 * programme on now), where later programmes can be subscribed to. "Jilt" sends the channel to the
 * bound TV as the schedule-only screen does; a user without a TV gets the binding prompt (type
 * "2", which closes this player too). Leaving logs the viewing.
 */
public class LivePlayerActivity extends BaseActivity {

	/**
	 * Holds the most recently created player. onDestroy clears it only if it still points at this
	 * instance, so destroying an older screen does not wipe a newer screen's handle.
	 */
	public static LivePlayerActivity _instance;

	private String liveId;
	private String mediaCode;
	private String liveName;
	private String classCode;
	private String openTypes;
	private String billInfo;
	/**
	 * Row index of the programme on air now, or -1 when the extra is missing or not a number
	 * (parseInt also throws NumberFormatException for null). For example, "3" scrolls the schedule
	 * to row 3.
	 */
	private int liveTime;
	/**
	 * startime is stamped in onCreate and endtime when the logging task runs; both are sent as the
	 * viewing interval.
	 */
	private String startime;
	private String endtime;
	private AliVideoPlayer player;
	private PullToRefreshListView listContainer;
	private View noData;
	private LiveListViewAdapter adapter;
	/**
	 * The adapter keeps this same list object, so refreshes change it with clear and addAll
	 * instead of assigning a new list.
	 */
	private List<Map<String, Object>> liveList = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.itv_activity_live_player);
		_instance = this;
		liveId = getIntent().getStringExtra("liveId");
		mediaCode = getIntent().getStringExtra("mediaCode");
		liveName = getIntent().getStringExtra("liveName");
		classCode = getIntent().getStringExtra("classCode");
		openTypes = getIntent().getStringExtra("openTypes");
		billInfo = getIntent().getStringExtra("billInfo");
		// "null" before the day's first programme: none is on now
		try {
			liveTime = Integer.parseInt(getIntent().getStringExtra("liveTime"));
		} catch (NumberFormatException e) {
			liveTime = -1;
		}
		startime = TimeHelper.getCurrentTime();
		loadCache();

		((TextView) findViewById(R.id.title_text)).setText(liveName);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leave();
			}
		});
		findViewById(R.id.btn_jilt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ButtonUtils.isFastClick(context)) {
					liveJiltscreen();
				}
			}
		});

		player = (AliVideoPlayer) findViewById(R.id.live_player);
		NiceVideoPlayerController controller = new NiceVideoPlayerController(this);
		controller.setTitle(liveName);
		controller.setImage(getIntent().getStringExtra("imgUrl"));
		player.setController(controller);
		player.setUp(getIntent().getStringExtra("vid"));
		player.start();

		noData = findViewById(R.id.no_data);
		listContainer = (PullToRefreshListView) findViewById(R.id.live_list);
		listContainer.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				liveList();
			}
		});
		liveList();
	}

	/**
	 * 节目单
	 */
	private void liveList() {
		try {
			// Blank text or the literal "null" leaves the list untouched, so an earlier parse
			// stays on screen and a first load stays empty.
			if (StringHelper.isNotBlank(billInfo) && !"null".equals(billInfo)) {
				List<Map<String, Object>> list = JSONUtil.readJsonListMapObject(billInfo);
				liveList.clear();
				if (list != null) {
					liveList.addAll(list);
				}
			}
			if (adapter == null) {
				adapter = new LiveListViewAdapter(this, liveList, liveTime, liveId, liveName);
				listContainer.setAdapter(adapter);
			}
			if (liveTime >= 0) {
				listContainer.setSelection(liveTime);
			}
			adapter.notifyDataSetChanged();
			noData.setVisibility(liveList.isEmpty() ? View.VISIBLE : View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// This is in finally so the pull-to-refresh header resets even when parsing throws.
			listContainer.onRefreshComplete();
		}
	}

	/**
	 * 分屏功能: for a bound user who has the function; others are asked to bind.
	 */
	private void liveJiltscreen() {
		// For USER_TYPE "3", the cast screen opens only when JILTSCREEN is non-empty and not "0",
		// such as "1". A value of "0", an empty value or null shows the under-construction toast,
		// and any other user type goes to the binding prompt.
		if ("3".equals(Cache.USER_TYPE)) {
			if (Cache.JILTSCREEN != null && !Cache.JILTSCREEN.isEmpty() && !Cache.JILTSCREEN.equals("0")) {
				Intent intent = new Intent(this, LiveJiltScreenActivity.class);
				intent.putExtra("liveId", liveId);
				intent.putExtra("mediaCode", mediaCode);
				intent.putExtra("liveName", liveName);
				startActivity(intent);
			} else {
				Toast.makeText(this, "功能正在建设中", Toast.LENGTH_LONG).show();
			}
		} else {
			Intent intent = new Intent();
			intent.putExtra("type", "2");
			intent.setClass(this, BindingPromptActivity.class);
			startActivity(intent);
		}
	}

	private void leave() {
		// The task starts before finish and reads this activity's fields afterwards, so the log is
		// still sent after the screen closes.
		new AsyStoreHistoryLiveInfoAsy().execute("");
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			leave();
			// Returning true consumes the key so that only leave() handles it; other keys fall
			// through to the default handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		player.pause();
	}

	@Override
	protected void onDestroy() {
		player.release();
		if (_instance == this) {
			_instance = null;
		}
		super.onDestroy();
	}

	/**
	 * 记录观看
	 */
	private class AsyStoreHistoryLiveInfoAsy extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				endtime = TimeHelper.getCurrentTime();
				MovieClient client = new MovieClient();
				// flag and intervalTime are fixed at "0". The network state is turned into text by
				// appending an empty string, and the returned map is not read.
				client.addUserLivePlayLog(liveId, liveName, classCode, "0", Cache.USER_ID, Cache.USER_MDN, startime,
						endtime, "0", openTypes, GetNetworkState.getNetworkState(context) + "", GetChannelId.getChannelId());
			} catch (Exception e) {
				e.printStackTrace();
				return "0001";
			}
			return "0000";
		}
	}
}
