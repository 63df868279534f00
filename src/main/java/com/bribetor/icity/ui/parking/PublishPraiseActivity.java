/*
 * Lets a logged-in user rate one parking lot. onCreate reads the lot id and its free flag from the
 * intent and labels the two choice views. Tapping a choice sets praiseType and recolours both
 * views through showType. The submit button runs submit, which checks login and a chosen type
 * before starting PublishPraiseTask. The task shows a non-cancellable progress dialog, sends the
 * user id, account, lot id, type and trimmed text to IcityDataApi off the main thread, and
 * finishes the page when res_code is "0"; any other outcome keeps the page open with an error
 * toast.
 */
package com.bribetor.icity.ui.parking;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.LoginActivity;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 发布停车场评价：extras "parkingId"、"isFree"（"00A" 免费停车场，两项为“不易被贴条/常被贴条”，
 * 否则为“好停/不好停”）。选一项（praiseType 00A/00B）并可写几句话，提交后关闭，
 * IcParkingAppraiseActivity 回到前台时刷新列表。
 */
public class PublishPraiseActivity extends BaseActivity implements View.OnClickListener {

	private BaseActivity context;
	private String parkingId;
	/**
	 * Only the exact value "00A" switches the labels to the ticketing wording; null or any other
	 * value gives the easy/hard-to-park wording.
	 */
	private String isFree;
	/** 00A 好停，00B 不好停；未选时为空 */
	private String praiseType = "";

	private TextView easyTv;
	private TextView notEasyTv;
	private EditText contentEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_praise);
		context = this;
		parkingId = getIntent().getStringExtra("parkingId");
		isFree = getIntent().getStringExtra("isFree");

		((TextView) findViewById(R.id.centerTitle)).setText("发布评价");
		easyTv = (TextView) findViewById(R.id.easy_praise_tv);
		notEasyTv = (TextView) findViewById(R.id.not_easy_praise_tv);
		contentEt = (EditText) findViewById(R.id.praise_content_et);
		if ("00A".equals(isFree)) {
			easyTv.setText("不易被贴条");
			notEasyTv.setText("常被贴条");
		} else {
			easyTv.setText("好停");
			notEasyTv.setText("不好停");
		}
		// Runs once while praiseType is still empty, so both options start in the unselected look:
		// white background and accent text.
		showType();
		easyTv.setOnClickListener(this);
		notEasyTv.setOnClickListener(this);
		findViewById(R.id.submitButton).setOnClickListener(this);
		findViewById(R.id.toBack).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.easy_praise_tv:
			praiseType = "00A";
			showType();
			break;
		case R.id.not_easy_praise_tv:
			praiseType = "00B";
			showType();
			break;
		case R.id.submitButton:
			submit();
			break;
		case R.id.toBack:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * The chosen option gets an accent background with white text and the other gets the inverse.
	 * With praiseType "" neither option matches, so both show as unselected. Tapping the same
	 * option twice only repaints it.
	 */
	private void showType() {
		int accent = getResources().getColor(R.color.screens_app_accent);
		int white = getResources().getColor(R.color.white);
		easyTv.setBackgroundColor("00A".equals(praiseType) ? accent : white);
		easyTv.setTextColor("00A".equals(praiseType) ? white : accent);
		notEasyTv.setBackgroundColor("00B".equals(praiseType) ? accent : white);
		notEasyTv.setTextColor("00B".equals(praiseType) ? white : accent);
	}

	private void submit() {
		// 发布评价需要先登录
		if (StringUtils.isBlank(getUserId_2())) {
			showConfirm(new ConfirmInterface() {
				@Override
				public void confirm() {
					startActivity(new Intent(activity, LoginActivity.class));
				}

				@Override
				public void cancle() {
				}
			}, "没登录不能发布哦！赶快去登录一下吧");
			return;
		}
		// Only the type is required; the text may be empty.
		if (StringHelper.isBlank(praiseType)) {
			Toast.makeText(context, "请选择评价!", Toast.LENGTH_SHORT).show();
			return;
		}
		// The text is trimmed here on the main thread and reaches the task as params[0]; each tap
		// creates a new task.
		new PublishPraiseTask().execute(contentEt.getText().toString().trim());
	}

	class PublishPraiseTask extends AsyncTask<String, Void, Map<String, Object>> {

		@Override
		protected void onPreExecute() {
			// progressDialog is an inherited field: it is built once and then reused by later
			// submissions.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(context);
				progressDialog.setCancelable(false);
				progressDialog.setMessage("正在提交评价，请稍侯...");
			}
			progressDialog.show();
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			try {
				// The fourth argument is always null. Any exception, such as a network or parse
				// error, is printed and turned into a null result, which onPostExecute reports as
				// a failure.
				return new IcityDataApi().publishParkingPraise(getUserId_2(), getUserAccount(), parkingId, null,
						praiseType, params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// A null result or any res_code other than "0" goes to the error branch. There res_msg
			// is only logged, and the user sees a generic retry message.
			if (result != null && "0".equals(StringHelper.convertToString(result.get("res_code")))) {
				Toast.makeText(context, "评价成功，谢谢您的支持~~", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				if (result != null) {
					Log.e("PublishPraiseTask", StringHelper.convertToString(result.get("res_msg")));
				}
				Toast.makeText(context, "评价出现错误，请稍后重试~~", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
