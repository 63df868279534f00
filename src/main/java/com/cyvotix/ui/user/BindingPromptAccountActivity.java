/*
 * Asks a user who has no bound TV to bind one. The itvAccount extra decides the path. If it is not
 * blank, the prompt names the account and confirm runs a binding call with the cached user id, the
 * cached phone and that account. On success the returned user type and TV account go into Cache
 * and the saved settings, a toast is shown and the prompt closes; on failure a toast is shown and
 * the prompt stays open for another try. If the extra is blank, confirm opens QrcodeActivity and
 * closes.
 */
package com.cyvotix.ui.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvotix.R;
import com.cyvotix.client.UserClient;
import com.cyvotix.ui.BaseActivity;
import com.cyvotix.ui.qrcode.QrcodeActivity;
import com.cyvotix.utils.Cache;
import com.cyvotix.utils.StringHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks a logged-in user without a bound TV to bind one. With the TV account of the user's phone
 * number (extra itvAccount) confirm binds it; without one (itvAccount "") confirm opens the QR
 * code binding. Cancel closes the prompt.
 */
public class BindingPromptAccountActivity extends BaseActivity {

	private String itvAccount;
	private Map<String, Object> resInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.itv_prompt);
		// Null when the extra is missing; isNotBlank treats null and "" alike, so both lead to the
		// QR path.
		itvAccount = getIntent().getStringExtra("itvAccount");
		TextView promptText = (TextView) findViewById(R.id.prompt_text);
		if (StringHelper.isNotBlank(itvAccount)) {
			promptText.setText("您的手机号已开通电视账号" + itvAccount + "，绑定后才能预约节目，是否绑定？");
		} else {
			promptText.setText("您还未绑定电视，绑定后才能预约节目，是否扫码绑定？");
		}
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StringHelper.isNotBlank(itvAccount)) {
					new AsyBinding().execute("");
				} else {
					Intent intent = new Intent();
					intent.setClass(BindingPromptAccountActivity.this, QrcodeActivity.class);
					startActivity(intent);
					// The prompt finishes as the QR screen opens, so going back from that screen
					// skips past this prompt.
					finish();
				}
			}
		});
		findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 绑定电视账号
	 */
	private class AsyBinding extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				UserClient userClient = new UserClient();
				resInfo = userClient.userBinding(Cache.USER_ID, Cache.USER_MDN, itvAccount);
			} catch (Exception e) {
				e.printStackTrace();
				// onPostExecute checks this code first, so resInfo is not read after a thrown
				// call.
				return "0001";
			}
			return "0000";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (result.equals("0000") && "0000".equals(resInfo.get("resCode"))) {
					// A field missing from the response is stored as the text "null" by the
					// concatenation.
					Cache.USER_TYPE = "" + resInfo.get("userType");
					Cache.USER_ACCOUNT = "" + resInfo.get("iptvAccount");
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("USER_TYPE", Cache.USER_TYPE);
					params.put("user_account", Cache.USER_ACCOUNT);
					// The same two values go to savaInitParams under these keys, so the saved
					// settings match the Cache fields just set.
					savaInitParams(params);
					Toast.makeText(BindingPromptAccountActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
					// A screen below that reads Cache on resume, as UserFragment does, then shows
					// the new binding state.
					finish();
				} else {
					Toast.makeText(BindingPromptAccountActivity.this, "绑定失败,请稍候重试!", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
