/*
 * Builds the live tab once per fragment instance. On the first view creation it loads the cached
 * params, lays out a two-column grid and starts the channel request. For a type "3" user it also
 * starts the subscription request. Channel results refill liveList in place and create
 * LiveListAdapter only once. Subscription results go to BaseActivity.updateLiveSubscribeCache. The
 * two tasks run independently and either may finish first.
 */
package com.cyvotix.ui.live;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cyvotix.R;
import com.cyvotix.adapter.LiveListAdapter;
import com.cyvotix.client.LiveClient;
import com.cyvotix.ui.BaseActivity;
import com.cyvotix.ui.BaseFragment;
import com.cyvotix.utils.Cache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 直播: the live channels, each with the programme on now; a tap opens its schedule or player.
 * A bound user's subscriptions are fetched too, so that the schedules show what is subscribed.
 */
public class LiveFragment extends BaseFragment {

	private RecyclerView liveRecycler;
	private View noData;
	private List<Map<String, Object>> liveList = new ArrayList<Map<String, Object>>();
	private LiveListAdapter liveListAdapter;
	private Map<String, Object> resLive;
	private Map<String, Object> resSubscribe;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.itv_fragment_live, container, false);
			// Runs before initView, which reads Cache.USER_TYPE to decide on the subscription
			// request.
			loadCache();
			initView();
		}
		return contentView;
	}

	private void initView() {
		noData = findViewById(R.id.no_data);
		liveRecycler = (RecyclerView) findViewById(R.id.live_recycler);
		liveRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 2));
		new AsyGetLiveList().execute("");
		// Only type "3" users have subscriptions fetched; others get the channels alone.
		if ("3".equals(Cache.USER_TYPE)) {
			new AsyGetLiveSubscribe().execute("");
		}
	}

	/*
	 * 直播频道列表
	 */
	private class AsyGetLiveList extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				LiveClient liveClient = new LiveClient();
				resLive = liveClient.getLiveList(Cache.USER_ID);
			} catch (Exception e) {
				e.printStackTrace();
				return "0001";
			}
			return "0000";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The fragment may be detached when the reply arrives; without an activity there is no
			// context for the adapter or toast.
			if (getActivity() == null) {
				return;
			}
			try {
				if (result.equals("0000") && "0000".equals(resLive.get("resCode"))) {
					List<Map<String, Object>> list = (List<Map<String, Object>>) resLive.get("liveList");
					// Refilled in place because the adapter holds this list; a null reply list
					// leaves it empty and shows the no-data view.
					liveList.clear();
					if (list != null) {
						liveList.addAll(list);
					}
					// The adapter is created on the first success; later loads only notify it.
					if (liveListAdapter == null) {
						liveListAdapter = new LiveListAdapter(getActivity(), liveList);
						liveRecycler.setAdapter(liveListAdapter);
					} else {
						liveListAdapter.notifyDataSetChanged();
					}
					noData.setVisibility(liveList.isEmpty() ? View.VISIBLE : View.GONE);
				} else {
					Toast.makeText(getActivity(), "服务器请求异常,请稍候重试!", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * 用户预约的节目
	 */
	private class AsyGetLiveSubscribe extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				LiveClient liveClient = new LiveClient();
				resSubscribe = liveClient.getLiveSubscribe(Cache.USER_ID);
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
				// Unlike the channel list, a failed subscription request shows nothing; the
				// activity check sits inside the condition because getActivity is cast below.
				if (getActivity() != null && result.equals("0000") && "0000".equals(resSubscribe.get("resCode"))) {
					((BaseActivity) getActivity()).updateLiveSubscribeCache((List<Map<String, Object>>) resSubscribe.get("liveSubscribe"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
