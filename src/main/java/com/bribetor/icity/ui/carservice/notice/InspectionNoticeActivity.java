/*
 * Shows the annual inspection reminder for the vehicle whose id arrives in the "ve_id" intent
 * extra. initView finds the views, hides everything not used here and starts DataAsyncTask. On a
 * response with res_code "0", the task stores the parsed map in the map field and calls
 * initViewValue to fill the countdown and date range. The edit button then opens
 * SetCarYearReviewActivity, passing the stored map as JSON. Every resume after the first fetches
 * again, so the screen refreshes after returning from the edit screen.
 */
package com.bribetor.icity.ui.carservice.notice;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.carservice.carmanage.SetCarYearReviewActivity;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;

import java.util.Map;

public class InspectionNoticeActivity extends BaseActivity {

	private BaseActivity context;
	TextView shareButton;
	View line;
	View line2;
	LinearLayout content;
	LinearLayout content2;
	TextView notice_num;
	TextView notice_num2;
	TextView notice_time_unit;
	TextView notice_time_unit2;
	TextView notice_subtitle;
	TextView notice_subtitle2;
	TextView notice_date;
	TextView notice_date2;
	TextView notice_countname;
	TextView notice_countname2;
	TextView notice_count;
	TextView notice_count2;
	// 查询
	TextView inqery_button;
	TextView centerTitle;
	String ve_id;
	/**
	 * Set to false on the first onResume without fetching, because initView has already started a
	 * fetch by then. Every later resume fetches again.
	 */
	private boolean isFirst = true;

	/**
	 * Holds the last server response with res_code "0". The edit button serializes all of it into
	 * the "info" extra.
	 */
	Map<String, Object> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carservice_notice);
		context = this;
		ve_id = getIntent().getStringExtra("ve_id");
		initView();

	}

	/**
	 * 作用：初始化界面
	 */
	private void initView() {

		centerTitle = (TextView) findViewById(R.id.centerTitle);
		shareButton = (TextView) findViewById(R.id.shareButton);
		shareButton.setText("编辑");
		// Stays invisible until initViewValue shows it after a successful response. Invisible
		// views take no clicks, so onClick only runs once map holds a response.
		shareButton.setVisibility(View.INVISIBLE);
		centerTitle.setText("年检提醒");
		inqery_button = (TextView) findViewById(R.id.inqery_button);

		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SetCarYearReviewActivity.class);
				// The vehicle id sent on is read from the nested "remindMap" of the stored
				// response, not from ve_id.
				intent.putExtra("VEHICLE_ID", StringHelper.convertToString(((Map<String, Object>) map.get("remindMap")).get("VEHICLE_ID")));
				intent.putExtra("INSPECT_REMIND", StringHelper.convertToString("00A"));
				// The whole stored response, not just the vehicle id, goes to the edit screen as
				// JSON under "info".
				String info = JSONUtil.writeMapJSON(map);
				intent.putExtra("info", info);
				startActivity(intent);
			}
		});
		content = (LinearLayout) findViewById(R.id.content);
		notice_num = (TextView) findViewById(R.id.notice_num);
		notice_time_unit = (TextView) findViewById(R.id.notice_time_unit);
		notice_subtitle = (TextView) findViewById(R.id.notice_subtitle);
		notice_subtitle.setText("距下次年检开始");
		notice_date = (TextView) findViewById(R.id.notice_date);
		line = findViewById(R.id.line);
		notice_countname = (TextView) findViewById(R.id.notice_countname);
		notice_count = (TextView) findViewById(R.id.notice_count);

		content2 = (LinearLayout) findViewById(R.id.content2);
		notice_num2 = (TextView) findViewById(R.id.notice_num2);
		notice_time_unit2 = (TextView) findViewById(R.id.notice_time_unit2);
		notice_subtitle2 = (TextView) findViewById(R.id.notice_subtitle2);
		notice_date2 = (TextView) findViewById(R.id.notice_date2);
		line2 = findViewById(R.id.line2);
		notice_countname2 = (TextView) findViewById(R.id.notice_countname2);
		notice_count2 = (TextView) findViewById(R.id.notice_count2);

		// Only the countdown and date are used on this screen, so the divider, count row and query
		// button are hidden.
		line.setVisibility(View.GONE);
		notice_countname.setVisibility(View.GONE);
		notice_count.setVisibility(View.GONE);
		line2.setVisibility(View.GONE);
		notice_countname2.setVisibility(View.GONE);
		notice_count2.setVisibility(View.GONE);
		inqery_button.setVisibility(View.GONE);

		// INVISIBLE keeps the block's layout space while loading, unlike GONE. The second block is
		// not used here at all.
		content.setVisibility(View.INVISIBLE);
		content2.setVisibility(View.GONE);

		new DataAsyncTask().execute();
	}

	/**
	 * 作用：初始化
	 */
	private void initViewValue(Map<String, Object> map) {

		String num = StringHelper.convertToString(map.get("remindDay"));
		Log.e("**num", num);
		// "\\d+" accepts only non-empty, unsigned whole numbers. Anything else, such as "-3" or an
		// empty string, goes to the else branch and is shown as is, without a unit.
		boolean flag = num.matches("\\d+"); // 判断字符串是否由数字组成
		if (flag == true) {
			int number = Integer.parseInt(StringHelper.convertToString(map.get("remindDay")));
			notice_time_unit.setVisibility(View.VISIBLE);
			// From 30 days up, the value is shown in months: the quotient, plus one when the
			// remainder is above 20. For example, 75 gives 2 remainder 15, shown as 2个月, and 81
			// gives 2 remainder 21, shown as 3个月. Values 0 to 29 are shown as days.
			if (number / 30 > 0) { // 大于1个月的以月为单位显示

				if (number % 30 > 20) {
					notice_num.setText(StringHelper.convertToString(number / 30 + 1));
				} else {
					notice_num.setText(StringHelper.convertToString(number / 30));
				}
				notice_time_unit.setText("个月");
			} else {
				notice_num.setText(StringHelper.convertToString(number));
				notice_time_unit.setText("天");
			}
		} else {
			notice_num.setText(StringHelper.convertToString(map.get("remindDay")));
			notice_time_unit.setVisibility(View.GONE);
		}
		// Shows the inspection window as nextStart followed by nextEnd, after a fixed label and a
		// line break.
		notice_date.setText("下次年检时间\n" + StringHelper.convertToString(map.get("nextStart") + " - " + StringHelper.convertToString(map.get("nextEnd"))));

		// The edit button and content block become visible only here, that is, only after a
		// res_code "0" response.
		shareButton.setVisibility(View.VISIBLE);
		content.setVisibility(View.VISIBLE);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Skips the fetch on the first resume and fetches on every later one.
		if (!isFirst) {
			new DataAsyncTask().execute();
		} else {
			isFirst = false;
		}
	}

	private class DataAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog shown here is dismissed at the start of onPostExecute, whatever the
			// result.
			context.startLoadingDialog(context, "");
		}

		@Override
		protected String doInBackground(Void... arg0) {
			try {
				IcityDataApi api = new IcityDataApi();
				// With a blank ve_id no request is made and null is returned. onPostExecute tells
				// this case apart by checking ve_id again.
				if (StringHelper.isNotBlank(ve_id)) {
					// Passes "00B" as the last argument, where the insurance screen passes "00D"
					// to the same call.
					return api.getRemindNotice(context.getUserId_2(), context.getUserAccount(), TimeHelper.getCurrentTime(), ve_id, "00B");
				}
			} catch (Exception e) {
				// Any exception ends up as a null result, which onPostExecute reports as a network
				// problem before closing the screen.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			context.dismissLoadingDialog();
			// A non-blank result is parsed, and any res_code other than "0" shows res_msg while
			// the screen stays open. A blank result closes the screen: with a network message if
			// ve_id was set, or a missing-id message if it was not.
			if (StringHelper.isNotBlank(result)) {
				Map<String, Object> map = JSONUtil.readJsonMapObject(result);
				String res_code = StringHelper.convertToString(map.get("res_code"));
				String res_msg = StringHelper.convertToString(map.get("res_msg"));
				if ("0".equals(res_code)) {
					// Stored before initViewValue reveals the edit button, so the button always
					// serializes the response now on screen.
					InspectionNoticeActivity.this.map = map;
					initViewValue(map);
				} else {
					Toast.makeText(context, res_msg, Toast.LENGTH_SHORT).show();
				}
			} else if (StringHelper.isNotBlank(ve_id)) {
				Toast.makeText(context, "亲！网络不太好……", Toast.LENGTH_SHORT).show();
				context.finish();
			} else {
				Toast.makeText(context, "车辆id,不能为空", Toast.LENGTH_SHORT).show();
				context.finish();
			}
		}
	}
}
