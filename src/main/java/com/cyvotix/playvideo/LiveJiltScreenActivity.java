/*
 * Shows the channel name and one button. Each accepted click starts a background request asking
 * the server to play the channel on the user's TV, and the outcome is reported on the UI thread.
 * On success the result text is replaced; on any failure, whether the call threw or the server
 * answered with another resCode, a toast is shown instead.
 */
package com.cyvotix.playvideo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvotix.R;
import com.cyvotix.client.FunctionClient;
import com.cyvotix.ui.BaseActivity;
import com.cyvotix.utils.ButtonUtils;
import com.cyvotix.utils.Cache;

import java.util.Map;

/**
 * 甩屏: sends a live channel (extras liveId, mediaCode, liveName) to the user's bound TV.
 */
public class LiveJiltScreenActivity extends BaseActivity {

	private String liveId;
	private String mediaCode;
	private String liveName;
	private TextView jiltResult;
	/**
	 * Written in the background step and read in onPostExecute; AsyncTask makes the write visible
	 * there. If a later call throws, this still holds the previous reply.
	 */
	private Map<String, Object> resInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.itv_activity_live_jilt_screen);
		liveId = getIntent().getStringExtra("liveId");
		mediaCode = getIntent().getStringExtra("mediaCode");
		liveName = getIntent().getStringExtra("liveName");
		((TextView) findViewById(R.id.title_text)).setText("甩屏");
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.jilt_live_name)).setText(liveName);
		jiltResult = (TextView) findViewById(R.id.jilt_result);
		findViewById(R.id.btn_jilt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ButtonUtils.isFastClick(context)) {
					// An AsyncTask can run only once, so each click builds a new task. The string
					// argument is not read.
					new AsyJiltScreen().execute("");
				}
			}
		});
	}

	private class AsyJiltScreen extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				FunctionClient functionClient = new FunctionClient();
				resInfo = functionClient.jiltScreen(Cache.USER_ID, Cache.USER_ACCOUNT, liveId, mediaCode);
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
				// The local result is checked first, so resInfo is read only when the latest call
				// returned. A resCode other than "0000", or a missing resCode, leads to the toast.
				if (result.equals("0000") && "0000".equals(resInfo.get("resCode"))) {
					jiltResult.setText("已在电视上播放：" + liveName);
				} else {
					Toast.makeText(LiveJiltScreenActivity.this, "甩屏失败,请确认电视已开机!", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
