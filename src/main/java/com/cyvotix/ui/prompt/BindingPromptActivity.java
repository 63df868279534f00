/*
 * Loads a web page and waits for confirm or cancel, closing the player screen chosen by the type
 * extra along with itself. On confirm, type-"1" users go to login and stay here until a result
 * returns. Other users get QrcodeActivity as a fresh, cleared task. onActivityResult starts the
 * login task only when it has a user id, then closes the prompt.
 */
package com.cyvotix.ui.prompt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyvotix.R;
import com.cyvotix.utils.StringHelper;
import com.cyvotix.playvideo.LivePlayerActivity;
import com.cyvotix.playvideo.PlayerDemoActivity;
import com.cyvotix.ui.BaseActivity;
import com.cyvotix.ui.qrcode.QrcodeActivity;
import com.cyvotix.utils.Cache;

/**
 * Asks the user to bind. The "type" extra chooses which player screen to close with it: "1" closes
 * PlayerDemoActivity, "2" closes LivePlayerActivity, anything else closes neither.
 */
public class BindingPromptActivity extends BaseActivity
{
	private WebView webView;
	private TextView confirm;
	private TextView cancle;
	private String url;
	private String type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.binding_prompt);
		// Overwrites the empty default with whatever the caller sent.
		type = getIntent().getStringExtra("type");
		initView();
	}

	private void initView()
	{

		webView = (WebView) findViewById(R.id.web_view);
		confirm = (TextView) findViewById(R.id.btn_ok);
		cancle = (TextView) findViewById(R.id.btn_cancle);
		url = "http://portal.example:9092/xiazai/bangding.html";
		webView.loadUrl(url);
		confirm.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				if (Cache.USER_TYPE.equals("1"))
				{
					// This branch does not finish here; the prompt closes once a result reaches
					// onActivityResult.
					toIcityLogin();
					if (type.equals("1"))
					{
						PlayerDemoActivity._instance.finish();
					} else if (type.equals("2"))
					{
						LivePlayerActivity._instance.finish();
					}
				} else
				{
					Intent intent = new Intent();
					intent.setClass(BindingPromptActivity.this, QrcodeActivity.class);
					// Opens the QR code screen on top of a cleared task stack before the prompt
					// and player close.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
					if (type.equals("1"))
					{
						PlayerDemoActivity._instance.finish();
					} else if (type.equals("2"))
					{
						LivePlayerActivity._instance.finish();
					}
				}
			}
		});
		cancle.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// Cancel closes the prompt and the chosen player screen without starting any
				// login.
				finish();
				if (type.equals("1"))
				{
					PlayerDemoActivity._instance.finish();
				} else if (type.equals("2"))

				{
					LivePlayerActivity._instance.finish();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// LOGIN_RESULT as both request and result code marks a return from login. The mobile number
		// falls back to the account name when blank, and login runs only with a non-blank user id.
		if (requestCode == LOGIN_RESULT && resultCode == LOGIN_RESULT)
		{
			String userPhone = getIcityUserMobile();
			if (StringHelper.isBlank(userPhone))
			{
				userPhone = getIcityUserAccount();
			}
			String userId = getIcityUserId();
			if (StringHelper.isNotBlank(userId))
			{

				userLoginAsy userasy = new userLoginAsy();
				userasy.execute(userPhone, getIcityUserNick(), getIcityAreaCode());

			}
		}
		// Finishes after any returned result, whether or not the login task was started.
		finish();
	}
}
