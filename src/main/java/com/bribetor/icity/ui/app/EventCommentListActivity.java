/*
 * Shows the comments of one item. onCreate reads the key, type and known count from the intent,
 * shows that count at once, and starts a background fetch of comments. A successful reply replaces
 * the local list and count and rebuilds the adapter; a failed one only shows a toast and leaves
 * the earlier state. finish passes back whatever count is current at that moment, whether it came
 * from the reply or from the intent.
 */
package com.bribetor.icity.ui.app;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 活动评论列表（EventAppActivity 底部评论栏打开）：extra operate_key 为活动编号，operate_type 为评论类型，
 * commentNum 为已知评论数。评论取自 icce/ic_get_comment；返回时以 RESULT_OK 带回评论数 commentNum。
 */
public class EventCommentListActivity extends BaseActivity {

	private String operateKey;
	private String operateType;
	/**
	 * Starts as the caller's value and is replaced only by a non-blank server count; a blank value
	 * is shown as 0.
	 */
	private String commentNum;
	private TextView countTv;
	private TextView noData;
	private ListView listView;
	/**
	 * Starts empty so the adapter and the empty-state check work before or without any reply.
	 */
	private List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_comment_list);
		operateKey = getIntent().getStringExtra("operate_key");
		operateType = getIntent().getStringExtra("operate_type");
		commentNum = getIntent().getStringExtra("commentNum");
		((TextView) findViewById(R.id.centerTitle)).setText("评论");
		countTv = (TextView) findViewById(R.id.comment_count_tv);
		noData = (TextView) findViewById(R.id.noData);
		listView = (ListView) findViewById(R.id.comment_lv);
		// Shows the count passed in before the request returns.
		showCount();
		new CommentTask().execute();
	}

	private void showCount() {
		countTv.setText((StringHelper.isBlank(commentNum) ? "0" : commentNum) + "条评论");
	}

	@Override
	public void finish() {
		// Set here so every close that goes through finish returns the count. It is RESULT_OK even
		// when the fetch failed, and in that case it carries the value from the intent.
		Intent data = new Intent();
		data.putExtra("commentNum", commentNum);
		setResult(RESULT_OK, data);
		super.finish();
	}

	private class CommentTask extends AsyncTask<Void, Void, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			try {
				// Only page "1" is requested, with the configured page size, so longer threads
				// show only their first page.
				return new IcityDataApi().getBannerComment(String.valueOf(Configuration.getPageSize()), "1", operateKey,
						operateType, getUserAccount(), getUserId_2(), "");
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			if (result == null) {
				Toast.makeText(getApplicationContext(), "获取评论失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// A res_code of "0" means success; any other code shows the server's res_msg and keeps
			// the current list and count.
			if (!"0".equals(StringHelper.convertToString(result.get("res_code")))) {
				Toast.makeText(getApplicationContext(), StringHelper.convertToString(result.get("res_msg")), Toast.LENGTH_SHORT).show();
				return;
			}
			// A missing commentList keeps the earlier list rather than clearing it.
			List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("commentList");
			if (list != null) {
				comments = list;
			}
			String count = StringHelper.convertToString(result.get("commentCount"));
			if (StringHelper.isNotBlank(count)) {
				commentNum = count;
			}
			showCount();
			// The empty-state text is shown when the list is still empty after the reply.
			noData.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
			listView.setAdapter(new CommentAdapter());
		}
	}

	private class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused through convertView, and all three fields are set each time, so no
			// text from an earlier row is left behind.
			View view = convertView != null ? convertView : View.inflate(EventCommentListActivity.this, R.layout.item_event_comment, null);
			Map<String, Object> comment = comments.get(position);
			((TextView) view.findViewById(R.id.comment_nick_tv)).setText(StringHelper.convertToString(comment.get("USER_NAKE")));
			((TextView) view.findViewById(R.id.comment_time_tv)).setText(StringHelper.convertToString(comment.get("CREATE_TIME")));
			((TextView) view.findViewById(R.id.comment_content_tv)).setText(StringHelper.convertToString(comment.get("CONTENT")));
			return view;
		}
	}
}
