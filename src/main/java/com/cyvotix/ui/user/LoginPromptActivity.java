package com.cyvotix.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyvotix.R;
import com.cyvotix.ui.BaseActivity;
import com.cyvotix.utils.StringHelper;

/**
 * Asks a user who is not logged in to log in: confirm opens the city app's login, and its result
 * logs the city user in to the TV module (as the binding prompt does); cancel closes the prompt.
 */
public class LoginPromptActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.itv_prompt);
		((TextView) findViewById(R.id.prompt_text)).setText("您还未登录，登录后才能使用该功能，是否登录？");
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toIcityLogin();
			}
		});
		findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 登录返回
		if (requestCode == LOGIN_RESULT && resultCode == LOGIN_RESULT) {
			String userPhone = getIcityUserMobile();
			if (StringHelper.isBlank(userPhone)) {
				userPhone = getIcityUserAccount();
			}
			if (StringHelper.isNotBlank(getIcityUserId())) {
				new userLoginAsy().execute(userPhone, getIcityUserNick(), getIcityAreaCode());
			}
		}
		finish();
	}
}
