/*
 * Loads the user's valid live subscriptions on a background task when the screen opens, keeps them
 * in subscriptionList, and switches between the list and the empty notice. doInBackground stores
 * the server reply in resInfo and returns only a status string. onPostExecute runs afterwards on
 * the main thread and reads resInfo. updateCache must run before show, because show reads the list
 * that updateCache sets.
 */
package com.cyvotix.ui.user;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvotix.R;
import com.cyvotix.adapter.UserSubscriptionAdapter;
import com.cyvotix.client.LiveClient;
import com.cyvotix.ui.BaseActivity;
import com.cyvotix.utils.Cache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的预约: the user's live subscriptions still to come; a row's icon unsubscribes (the adapter
 * then reloads the list and hands it back through updateCache and show).
 */
public class UserSubscriptionActivity extends BaseActivity {

	private RecyclerView recyclerView;
	private View noData;
	/**
	 * Starts empty so show works before any load; updateCache replaces it and never stores null.
	 */
	private List<Map<String, Object>> subscriptionList = new ArrayList<Map<String, Object>>();
	private Map<String, Object> resInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.itv_activity_user_subscription);
		((TextView) findViewById(R.id.title_text)).setText("我的预约");
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		noData = findViewById(R.id.no_data);
		recyclerView = (RecyclerView) findViewById(R.id.subscription_recycler);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		// Loading starts only here, and the adapter is made only when the reply arrives, so until
		// then the list has no adapter.
		new AsyGetList().execute("");
	}

	/**
	 * Keeps the list (in memory and in the settings) as the user's subscriptions.
	 */
	public void updateCache(List<Map<String, Object>> list) {
		// A missing list becomes empty, so the isEmpty check in show never meets null.
		subscriptionList = list == null ? new ArrayList<Map<String, Object>>() : list;
		updateLiveSubscribeCache(subscriptionList);
	}

	/**
	 * The list, or the empty notice when nothing is subscribed.
	 */
	public void show() {
		if (subscriptionList.isEmpty()) {
			noData.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
		} else {
			noData.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 用户预约的节目
	 */
	private class AsyGetList extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				LiveClient liveClient = new LiveClient();
				// The reply goes into the field rather than being returned; an exception leaves
				// resInfo as it was and gives status "0001".
				resInfo = liveClient.getLiveSubscribeValid(Cache.USER_ID);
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
				// Both checks are needed: "0000" from doInBackground only means the call did not
				// throw, and the reply's own resCode must also be "0000". Any exception here, such
				// as a failed cast of liveSubscribe, is only printed, and the screen is left
				// unchanged.
				if (result.equals("0000") && "0000".equals(resInfo.get("resCode"))) {
					updateCache((List<Map<String, Object>>) resInfo.get("liveSubscribe"));
					// The adapter is given the same list object that updateCache just stored.
					recyclerView.setAdapter(new UserSubscriptionAdapter(UserSubscriptionActivity.this, subscriptionList));
					show();
				} else {
					Toast.makeText(UserSubscriptionActivity.this, "服务器请求异常,请稍候重试!", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
