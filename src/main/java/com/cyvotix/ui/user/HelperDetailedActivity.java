/*
 * Shows the questions of one help class, taken from the classId extra, with className as the
 * title. A background task fetches the list by class id alone. On the main thread one item view
 * per question is added to the scroll layout. Tapping a question's title flips its answer between
 * shown and hidden. The no-data view appears only when no item was added. A thrown call or a
 * resCode other than "0000" shows a toast.
 */
package com.cyvotix.ui.user;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvotix.R;
import com.cyvotix.client.UserClient;
import com.cyvotix.ui.BaseActivity;

import java.util.List;
import java.util.Map;

/**
 * 帮助详情: the questions of a help class (extras classId, className: the title); a tap on a
 * question shows or hides its answer.
 */
public class HelperDetailedActivity extends BaseActivity {

	private String classId;
	private LinearLayout helperLayout;
	private View noData;
	private Map<String, Object> resInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.itv_activity_scroll_list);
		classId = getIntent().getStringExtra("classId");
		((TextView) findViewById(R.id.title_text)).setText(getIntent().getStringExtra("className"));
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		helperLayout = (LinearLayout) findViewById(R.id.scroll_list);
		noData = findViewById(R.id.no_data);
		new AsyGetHelperList().execute("");
	}

	private void addHelper(Map<String, Object> helper) {
		// attachToRoot is false so the scroll layout's params apply; the item is attached by the
		// addView at the end.
		View view = LayoutInflater.from(this).inflate(R.layout.itv_helper_detailed_item, helperLayout, false);
		TextView title = (TextView) view.findViewById(R.id.helper_title);
		final TextView content = (TextView) view.findViewById(R.id.helper_content);
		title.setText("" + helper.get("title"));
		// The answer is filled in at once. Its starting visibility comes from the item layout, and
		// the tap handler toggles whatever the current state is.
		content.setText("" + helper.get("content"));
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only VISIBLE counts as shown, so an INVISIBLE answer becomes VISIBLE on the
				// first tap.
				content.setVisibility(content.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		helperLayout.addView(view);
	}

	private class AsyGetHelperList extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				UserClient userClient = new UserClient();
				resInfo = userClient.getHelperList(classId);
			} catch (Exception e) {
				e.printStackTrace();
				// onPostExecute checks this before it reads resInfo, which stays unset after a
				// thrown call.
				return "0001";
			}
			return "0000";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (result.equals("0000") && "0000".equals(resInfo.get("resCode"))) {
					List<Map<String, Object>> list = (List<Map<String, Object>>) resInfo.get("helperList");
					if (list != null) {
						for (Map<String, Object> helper : list) {
							addHelper(helper);
						}
					}
					// Counting the added children covers both a null and an empty helperList.
					noData.setVisibility(helperLayout.getChildCount() == 0 ? View.VISIBLE : View.GONE);
				} else {
					Toast.makeText(HelperDetailedActivity.this, "服务器请求异常,请稍候重试!", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
