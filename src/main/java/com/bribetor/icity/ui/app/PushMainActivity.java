/*
 * Forwards a notification's "extra" string to MainActivity and then closes itself, showing a
 * loading dialog in the meantime; with no extras it shows a toast and closes.
 */
package com.bribetor.icity.ui.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.MainActivity;

/**
 * 应用内通知跳转功能类
 *
 */
public class PushMainActivity extends BaseActivity {

	private BaseActivity context;
	private String extra;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = this;
		bundle = this.getIntent().getExtras();
		startLoadingDialog(context, getResources().getString(R.string.loading_msg));
		if (bundle != null) {
			extra = bundle.getString("extra");
			new Thread() {

				@Override
				public void run() {
					try {
						// 交给主界面处理（onNewIntent），切换标签的推送才能生效
						Intent main = new Intent(context, MainActivity.class);
						// With both flags, an existing MainActivity in the task is brought to the
						// front and the activities above it are cleared, rather than a new copy
						// being started.
						main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						main.putExtra("extra", extra);
						startActivity(main);
						dismissLoadingDialog();
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}.start();
		} else {
			Toast.makeText(this, "未传入有效的参数!", Toast.LENGTH_SHORT).show();
			dismissLoadingDialog();
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopLoadingDialog();
	}

}
