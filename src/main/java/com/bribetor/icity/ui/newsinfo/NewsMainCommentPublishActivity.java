/*
 * Lets a logged-in user write a comment on a news item and hands the server reply back to the
 * caller. publish checks the login and the trimmed text, then PublishTask posts the comment off
 * the main thread. On success it may report a task, logs an event, returns a copy of the reply
 * with RESULT_COMMENT_OK and closes. On failure it shows the server message, or a default one, and
 * stays open.
 */
package com.bribetor.icity.ui.newsinfo;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.StringHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 写新闻主评论（跟帖）：extras "newsId"、"commentType"（"00C" 主评论）。以 newsComment 提交，
 * 成功时以结果码 20004 返回，"ResultMap" 为服务器回复，其 "Comment" 是新评论
 * （{MainComm, SubComm}，调用的页面把它放到评论列表最前）。
 */
public class NewsMainCommentPublishActivity extends BaseActivity {

	/**
	 * NewsCommonDetailActivity checks this code together with its own request code before raising
	 * its count.
	 */
	public static final int RESULT_COMMENT_OK = 20004;

	private BaseActivity context;
	private String newsId;
	private String commentType;
	private EditText contentEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_comment_publish);
		context = this;
		newsId = getIntent().getStringExtra("newsId");
		commentType = getIntent().getStringExtra("commentType");
		// A missing or blank type falls back to "00C".
		if (StringHelper.isBlank(commentType)) {
			commentType = "00C";
		}
		((TextView) findViewById(R.id.centerTitle)).setText("写跟帖");
		contentEt = (EditText) findViewById(R.id.comment_content_et);
		findViewById(R.id.toBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.shareButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publish();
			}
		});
	}

	private void publish() {
		if (StringHelper.isBlank(getUserId_2())) {
			toLogin(context);
			return;
		}
		String content = contentEt.getText().toString().trim();
		// Text that is empty after trimming is refused before any request.
		if (StringHelper.isBlank(content)) {
			Toast.makeText(context, "请输入评论内容", Toast.LENGTH_SHORT).show();
			return;
		}
		new PublishTask().execute(content);
	}

	private class PublishTask extends AsyncTask<String, Void, Map<String, Object>> {
		private String content;

		@Override
		protected void onPreExecute() {
			startLoadingDialog(context, "正在发布,请稍候...");
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			// Kept in a field so that onPostExecute can check its length. AsyncTask runs
			// onPostExecute only after doInBackground has returned, so the field is set by then.
			content = params[0];
			try {
				return new IcityDataApi().newsComment(getUserId_2(), content, newsId, getUserNick(), "", "", commentType,
						"", Cache.LOCATION_LONGITUDE + "", Cache.LOCATION_LATITUDE + "", "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Map<String, Object> map) {
			dismissLoadingDialog();
			// A null reply or any res_code other than "0" is a failure. The server's res_msg is
			// shown if present, otherwise a default text.
			if (map == null || !"0".equals(StringHelper.convertToString(map.get("res_code")))) {
				String msg = map == null ? "" : StringHelper.convertToString(map.get("res_msg"));
				Toast.makeText(context, StringHelper.isBlank(msg) ? "发布失败!" : msg, Toast.LENGTH_SHORT).show();
				return;
			}
			// 五个字以上的评论算作评论任务
			if (content.length() >= 5) {
				// Reported on the shared threadPool so the call stays off the main thread. Errors
				// are only logged and do not block the result.
				threadPool.execute(new Runnable() {
					@Override
					public void run() {
						try {
							sendTaskComplate(1, "620020");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			viewClick(context, "Event4_News_Commend");
			Toast.makeText(context, StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
			Bundle bundle = new Bundle();
			// The reply is copied into a HashMap, which is Serializable, so that putSerializable
			// can store it.
			bundle.putSerializable("ResultMap", new HashMap<String, Object>(map));
			Intent data = new Intent();
			data.putExtras(bundle);
			// The result is set before finish so that the caller receives it.
			setResult(RESULT_COMMENT_OK, data);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the dialog if the page is destroyed while the task is still running.
		stopLoadingDialog();
	}
}
