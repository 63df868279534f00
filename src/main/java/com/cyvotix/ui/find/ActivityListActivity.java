/*
 * Pages through the activity list. Each AsyGetActivityList run fetches page pageNo with PAGE_SIZE
 * entries, appends it to activityList, which the adapter shares, and advances pageNo. The scroll
 * listener starts the next run only when scrolling down at the bottom while hasMore is set and no
 * load is running. insertActivityLog sends a log request whose result is ignored.
 */
package com.cyvotix.ui.find;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvotix.R;
import com.cyvotix.adapter.ActivityListAdapter;
import com.cyvotix.client.FindClient;
import com.cyvotix.ui.BaseActivity;
import com.cyvotix.utils.Cache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 活动列表: the activities, a page at a time as the list is scrolled to its end; a tap opens the
 * activity and is logged (insertActivityLog).
 */
public class ActivityListActivity extends BaseActivity {

	private RecyclerView recyclerView;
	private View noData;
	private ActivityListAdapter adapter;
	/**
	 * The same list object the adapter holds, so appending plus notifyDataSetChanged updates the
	 * view; it must not be replaced.
	 */
	private List<Map<String, Object>> activityList = new ArrayList<Map<String, Object>>();
	/**
	 * Page to request next, starting at 1; advanced only after a successful page.
	 */
	private int pageNo = 1;
	/**
	 * False until the first page arrives, so scrolling cannot trigger a load before then.
	 */
	private boolean hasMore;
	/**
	 * Set in onPreExecute on the main thread before the request starts and cleared in
	 * onPostExecute, so one bottom reach starts one page request.
	 */
	private boolean loading;
	private Map<String, Object> resInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.itv_activity_activity_list);
		((TextView) findViewById(R.id.title_text)).setText("活动");
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		noData = findViewById(R.id.no_data);
		recyclerView = (RecyclerView) findViewById(R.id.activity_recycler);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		adapter = new ActivityListAdapter(this, activityList);
		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView view, int dx, int dy) {
				// 滑到底部加载下一页
				if (dy > 0 && hasMore && !loading && !view.canScrollVertically(1)) {
					new AsyGetActivityList().execute("");
				}
			}
		});
		new AsyGetActivityList().execute("");
	}

	/**
	 * 记录用户点开的活动
	 */
	public void insertActivityLog(final String activityId) {
		// No onPostExecute: the log is sent once and failures are only printed.
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				try {
					FindClient findClient = new FindClient();
					findClient.insertActivityLog(Cache.USER_ID, activityId);
				} catch (Exception e) {
					e.printStackTrace();
					return "0001";
				}
				return "0000";
			}
		}.execute("");
	}

	private class AsyGetActivityList extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading = true;
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				FindClient findClient = new FindClient();
				resInfo = findClient.getActivityList(Cache.USER_ID, "" + pageNo, "" + PAGE_SIZE);
			} catch (Exception e) {
				e.printStackTrace();
				return "0001";
			}
			return "0000";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Cleared even on failure, so the next scroll retries the same page, since pageNo is
			// not advanced then.
			loading = false;
			try {
				if (result.equals("0000") && "0000".equals(resInfo.get("resCode"))) {
					List<Map<String, Object>> list = (List<Map<String, Object>>) resInfo.get("activityList");
					if (list == null) {
						list = new ArrayList<Map<String, Object>>();
					}
					activityList.addAll(list);
					adapter.notifyDataSetChanged();
					// A short page ends paging: with PAGE_SIZE 10, 7 entries set hasMore false,
					// while exactly 10 allows one more request, which may return none.
					hasMore = list.size() >= PAGE_SIZE;
					pageNo++;
					// The no-data view depends on the whole list, so an empty last page keeps
					// earlier entries shown.
					noData.setVisibility(activityList.isEmpty() ? View.VISIBLE : View.GONE);
				} else {
					Toast.makeText(ActivityListActivity.this, "服务器请求异常,请稍候重试!", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
