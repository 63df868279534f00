/*
 * Loads the subject list for the cached user id on a background task. On the main thread it then
 * adds one column block per subject to the scroll layout. Each block has a three-column grid of
 * that subject's films and a "more" link that passes the subject's name and id to
 * SubjectMoreActivity. The no-data view is shown only when no block was added. A thrown call or a
 * resCode other than "0000" shows a toast instead.
 */
package com.cyvotix.ui.subject;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvotix.R;
import com.cyvotix.adapter.SubjectThreeAdapter;
import com.cyvotix.client.FindClient;
import com.cyvotix.ui.BaseActivity;
import com.cyvotix.utils.Cache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 专题列表: the subjects, one block each: its name, a "more" link to the whole subject, and its
 * films three a row.
 */
public class SubjectListActivity extends BaseActivity {

	private LinearLayout subjectLayout;
	private View noData;
	/**
	 * The background task writes this response map and onPostExecute reads it; AsyncTask runs the
	 * two in that order, so the read sees the write.
	 */
	private Map<String, Object> resInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.itv_activity_scroll_list);
		((TextView) findViewById(R.id.title_text)).setText("专题");
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		subjectLayout = (LinearLayout) findViewById(R.id.scroll_list);
		noData = findViewById(R.id.no_data);
		// The list is fetched once per creation of the screen; nothing here reloads it afterwards.
		new AsyGetSubjectList().execute("");
	}

	private void addSubject(final Map<String, Object> subject) {
		// Inflated with attachToRoot false so the scroll layout's layout params apply; the block
		// is attached only by the addView at the end of this method.
		View view = LayoutInflater.from(this).inflate(R.layout.itv_column_item, subjectLayout, false);
		((TextView) view.findViewById(R.id.column_title)).setText("" + subject.get("subjectName"));
		view.findViewById(R.id.column_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("title", "" + subject.get("subjectName"));
				intent.putExtra("subjectId", "" + subject.get("subjectId"));
				intent.setClass(SubjectListActivity.this, SubjectMoreActivity.class);
				startActivity(intent);
			}
		});
		List<Map<String, Object>> movies = (List<Map<String, Object>>) subject.get("movieList");
		// A subject without movieList gets an empty grid, so the adapter never receives null.
		if (movies == null) {
			movies = new ArrayList<Map<String, Object>>();
		}
		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.column_recycler);
		recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
		// Nested scrolling is off so the grid does not scroll inside the outer scroll layout and
		// the whole page scrolls as one.
		recyclerView.setNestedScrollingEnabled(false);
		recyclerView.setAdapter(new SubjectThreeAdapter(this, movies));
		subjectLayout.addView(view);
	}

	private class AsyGetSubjectList extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				FindClient findClient = new FindClient();
				resInfo = findClient.getSubjectList(Cache.USER_ID);
			} catch (Exception e) {
				e.printStackTrace();
				// onPostExecute checks this "0001" first, so resInfo, which stays unset after a
				// thrown call, is never read in that case.
				return "0001";
			}
			return "0000";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (result.equals("0000") && "0000".equals(resInfo.get("resCode"))) {
					List<Map<String, Object>> list = (List<Map<String, Object>>) resInfo.get("subjectList");
					if (list != null) {
						for (Map<String, Object> subject : list) {
							addSubject(subject);
						}
					}
					// The child count is checked instead of the list, so a null list and an empty
					// list both show the no-data view.
					noData.setVisibility(subjectLayout.getChildCount() == 0 ? View.VISIBLE : View.GONE);
				} else {
					Toast.makeText(SubjectListActivity.this, "服务器请求异常,请稍候重试!", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
