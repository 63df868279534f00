/*
 * Shows one subject, chosen by the subjectId extra with the title extra as heading. A background
 * task fetches the subject for the cached user id. The result fills the picture and description
 * and sets a three-column grid of all its films. A thrown call or a resCode other than "0000"
 * shows a toast and leaves the screen empty. There is no no-data view: an empty film list just
 * gives an empty grid.
 */
package com.cyvotix.ui.subject;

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
import com.cyvotix.adapter.SubjectThreeAdapter;
import com.cyvotix.client.FindClient;
import com.cyvotix.ui.BaseActivity;
import com.cyvotix.utils.Cache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 专题: one subject (extras subjectId, title): its picture and description, and all its films
 * three a row.
 */
public class SubjectMoreActivity extends BaseActivity {

	private String subjectId;
	private ImageView subjectImg;
	private TextView subjectRemarks;
	private RecyclerView recyclerView;
	private Map<String, Object> resInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.itv_activity_subject_more);
		// Read once here; the background task sends it unchanged, together with Cache.USER_ID, so
		// a missing extra is sent as null.
		subjectId = getIntent().getStringExtra("subjectId");
		((TextView) findViewById(R.id.title_text)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		subjectImg = (ImageView) findViewById(R.id.subject_img);
		subjectRemarks = (TextView) findViewById(R.id.subject_remarks);
		recyclerView = (RecyclerView) findViewById(R.id.subject_recycler);
		recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
		// Nested scrolling is off so the grid scrolls together with the picture and description
		// around it.
		recyclerView.setNestedScrollingEnabled(false);
		new AsyGetSubjectInfo().execute("");
	}

	private class AsyGetSubjectInfo extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				FindClient findClient = new FindClient();
				resInfo = findClient.getSubjectInfo(Cache.USER_ID, subjectId);
			} catch (Exception e) {
				e.printStackTrace();
				// onPostExecute tests this code before touching resInfo, which stays unset after a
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
					Map<String, Object> subjectInfo = (Map<String, Object>) resInfo.get("subjectInfo");
					// Without subjectInfo the picture and description keep their layout defaults,
					// but the films are still shown.
					if (subjectInfo != null) {
						// The default banner shows while the image loads and again if the load
						// fails; a missing imageUrl becomes the text "null" through the
						// concatenation.
						Glide.with(SubjectMoreActivity.this).load("" + subjectInfo.get("imageUrl"))
								.placeholder(R.drawable.default_banner).error(R.drawable.default_banner).into(subjectImg);
						subjectRemarks.setText("" + subjectInfo.get("remarks"));
					}
					List<Map<String, Object>> list = (List<Map<String, Object>>) resInfo.get("movieList");
					if (list == null) {
						// An absent movieList becomes an empty list so the adapter always gets a
						// non-null list.
						list = new ArrayList<Map<String, Object>>();
					}
					recyclerView.setAdapter(new SubjectThreeAdapter(SubjectMoreActivity.this, list));
				} else {
					Toast.makeText(SubjectMoreActivity.this, "服务器请求异常,请稍候重试!", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
