/*
 * Overrides load so that the page comes from the url extra when one is given, and otherwise is
 * fetched by activityId. The fetch stores its reply in resInfo in the background. On the main
 * thread it then sets the title and loads activityUrl in the base class's webView.
 */
package com.cyvotix.ui.web;

import android.os.AsyncTask;
import android.widget.Toast;

import com.cyvotix.client.FindClient;
import com.cyvotix.utils.Cache;
import com.cyvotix.utils.StringHelper;

import java.util.Map;

/**
 * 活动页: an activity's page (extra activityId). A banner hands its url and title too; the find
 * and activity lists give only the id, and the activity (activityName, activityUrl) is fetched.
 */
public class WebActivitiesActivity extends WebAppActivity {

	private Map<String, Object> resInfo;

	@Override
	protected void load() {
		String url = getIntent().getStringExtra("url");
		// A url that is blank or the text "null" counts as missing.
		if (StringHelper.isBlank(url) || "null".equals(url)) {
			new AsyGetActivityInfo().execute(getIntent().getStringExtra("activityId"));
		} else {
			webView.loadUrl(url);
		}
	}

	private class AsyGetActivityInfo extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				FindClient findClient = new FindClient();
				// params[0] is the activityId passed to execute; a missing extra is passed on as
				// null.
				resInfo = findClient.getActivityInfo(Cache.USER_ID, params[0]);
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
				if (result.equals("0000") && "0000".equals(resInfo.get("resCode"))) {
					Map<String, Object> activityInfo = (Map<String, Object>) resInfo.get("activityInfo");
					// The fetched name replaces the title extra set in the base onCreate. A
					// missing activityInfo throws here, and the exception is only printed.
					titleText.setText("" + activityInfo.get("activityName"));
					webView.loadUrl("" + activityInfo.get("activityUrl"));
				} else {
					Toast.makeText(WebActivitiesActivity.this, "服务器请求异常,请稍候重试!", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
