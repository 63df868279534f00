/*
 * Shows the insurance reminders for the vehicle given in the "ve_id" intent extra, split into a
 * compulsory block (jqx_ keys) and a commercial block (sycx_ keys). initView sets the labels and
 * starts DataAsyncTask, which requests "00D" data. On res_code "0" the task stores the response in
 * map and calls initViewValue. The commercial block appears only when sybx_remind is "00A";
 * otherwise the query button is shown in its place. The edit and query buttons both open
 * SetCarInsuranceActivity with the same extras built from the stored map. Every resume after the
 * first fetches again.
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
import com.bribetor.icity.ui.carservice.carmanage.SetCarInsuranceActivity;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;

import java.util.Map;

public class InsuranceNoticeActivity extends BaseActivity {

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
	 * The first onResume only clears this flag, because initView has already fetched. Later
	 * resumes, such as coming back from SetCarInsuranceActivity, refetch.
	 */
	private boolean isFirst = true;

	Map<String, Object> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carservice_notice);
		context = this;
		// 初始化数据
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
		// Hidden until initViewValue succeeds. Invisible views take no clicks, so the handler only
		// runs once map is set.
		shareButton.setVisibility(View.INVISIBLE);
		centerTitle.setText("车险提醒");
		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SetCarInsuranceActivity.class);
				// The vehicle id comes from the "remindMap" nested in the stored response. The
				// full response is also sent as JSON under "info".
				intent.putExtra("VEHICLE_ID", StringHelper.convertToString(((Map<String, Object>) map.get("remindMap")).get("VEHICLE_ID")));
				intent.putExtra("INSURANCE_REMIND", StringHelper.convertToString("00A"));
				String info = JSONUtil.writeMapJSON(map);
				intent.putExtra("info", info);
				startActivity(intent);
			}
		});
		// 强制信息
		content = (LinearLayout) findViewById(R.id.content);
		notice_num = (TextView) findViewById(R.id.notice_num);
		notice_time_unit = (TextView) findViewById(R.id.notice_time_unit);
		notice_time_unit.setText("");
		notice_subtitle = (TextView) findViewById(R.id.notice_subtitle);
		notice_subtitle.setText("交强险到期");
		notice_date = (TextView) findViewById(R.id.notice_date);
		line = findViewById(R.id.line);// 分割线
		notice_countname = (TextView) findViewById(R.id.notice_countname);
		notice_countname.setText("交强险单号");
		notice_count = (TextView) findViewById(R.id.notice_count);
		// 商业险信息
		content2 = (LinearLayout) findViewById(R.id.content2);
		notice_num2 = (TextView) findViewById(R.id.notice_num2);
		notice_time_unit2 = (TextView) findViewById(R.id.notice_time_unit2);
		notice_time_unit.setText("");
		notice_subtitle2 = (TextView) findViewById(R.id.notice_subtitle2);
		notice_subtitle2.setText("商业险到期");
		notice_date2 = (TextView) findViewById(R.id.notice_date2);
		line2 = findViewById(R.id.line2);// 分割线
		notice_countname2 = (TextView) findViewById(R.id.notice_countname2);
		notice_countname2.setText("商业险单号");
		notice_count2 = (TextView) findViewById(R.id.notice_count2);
		inqery_button = (TextView) findViewById(R.id.inqery_button);
		// Starts invisible. initViewValue shows it only when the commercial reminder is not "00A".
		inqery_button.setVisibility(View.INVISIBLE);
		// Sends the same extras as the edit button, so both buttons open the insurance settings
		// with the current response.
		inqery_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SetCarInsuranceActivity.class);
				intent.putExtra("VEHICLE_ID", StringHelper.convertToString(((Map<String, Object>) map.get("remindMap")).get("VEHICLE_ID")));
				intent.putExtra("INSURANCE_REMIND", StringHelper.convertToString("00A"));
				String info = JSONUtil.writeMapJSON(map);
				intent.putExtra("info", info);
				startActivity(intent);
			}
		});

		// Kept invisible but still laid out until data arrives. The commercial block stays GONE
		// unless initViewValue turns it on.
		content.setVisibility(View.INVISIBLE);
		content2.setVisibility(View.GONE);

		new DataAsyncTask().execute();

	}

	/**
	 * 作用：初始化
	 */
	private void initViewValue(Map<String, Object> map) {
		String num = StringHelper.convertToString(map.get("jqx_remindDay"));
		// Only unsigned digit strings are parsed. Other values are shown as is, with the unit
		// hidden.
		boolean flag = num.matches("\\d+"); // 判断字符串是否由数字组成
		if (flag == true) {
			int number = Integer.parseInt(StringHelper.convertToString(map.get("jqx_remindDay")));
			notice_time_unit.setVisibility(View.VISIBLE);
			// From 30 days up, the value is shown in months, rounded up only when the remainder is
			// above 20. For example, 50 days gives 1 remainder 20, shown as 1个月, while 51 gives 1
			// remainder 21, shown as 2个月. Values below 30 are shown as days.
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
			notice_num.setText(StringHelper.convertToString(map.get("jqx_remindDay")));
			notice_time_unit.setVisibility(View.GONE);
		}
		// The next due date for the compulsory insurance comes from jqx_nextDay.
		notice_date.setText("下次交保时间:" + StringHelper.convertToString(map.get("jqx_nextDay")));
		// The policy number is read from the nested remindMap, not from the top level of the
		// response.
		notice_count.setText(StringHelper.convertToString(((Map<String, Object>) map.get("remindMap")).get("JQX_NUMBER")));
		// The flag key uses the sybx_ prefix, while the data below uses sycx_ keys. Any value
		// other than "00A", including a missing one, takes the else branch.
		if ("00A".equals(StringHelper.convertToString(map.get("sybx_remind")))) {
			String num2 = StringHelper.convertToString(map.get("sycx_remindDay"));
			Log.e("**num2", num2);
			boolean flag2 = num2.matches("\\d+"); // 判断字符串是否由数字组成
			if (flag2 == true) {
				// Same rules as the compulsory block: digits only, and months rounded up when the
				// remainder is above 20.
				int number2 = Integer.parseInt(StringHelper.convertToString(map.get("sycx_remindDay")));
				notice_time_unit2.setVisibility(View.VISIBLE);
				if (number2 / 30 > 0) { // 大于1个月的以月为单位显示

					if (number2 % 30 > 20) {
						notice_num2.setText(StringHelper.convertToString(number2 / 30 + 1));
					} else {
						notice_num2.setText(StringHelper.convertToString(number2 / 30));
					}
					notice_time_unit2.setText("个月");
				} else {
					notice_num2.setText(StringHelper.convertToString(number2));
					notice_time_unit2.setText("天");
				}
			} else {
				notice_num2.setText(StringHelper.convertToString(map.get("sycx_remindDay")));
				notice_time_unit2.setVisibility(View.GONE);
			}

			notice_date2.setText("下次交保时间:" + StringHelper.convertToString(map.get("sycx_nextDay")));
			notice_count2.setText(StringHelper.convertToString(((Map<String, Object>) map.get("remindMap")).get("SYCX_NUMBER")));
			content2.setVisibility(View.VISIBLE);
			// When the commercial block is shown, the query button is hidden but keeps its space.
			// In the else branch it is shown instead.
			inqery_button.setVisibility(View.INVISIBLE);
		} else {
			content2.setVisibility(View.GONE);
			inqery_button.setVisibility(View.VISIBLE);
		}
		// Both buttons are revealed only after a res_code "0" response has been stored in map.
		shareButton.setVisibility(View.VISIBLE);
		content.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isFirst) {
			// Refreshes on every resume except the first.
			new DataAsyncTask().execute();
		} else {
			isFirst = false;
		}
	}

	private class DataAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			context.startLoadingDialog(context, "");
		}

		@Override
		protected String doInBackground(Void... arg0) {
			try {
				IcityDataApi api = new IcityDataApi();
				// A blank ve_id skips the request and returns null. onPostExecute then shows the
				// missing-id message and closes the screen.
				if (StringHelper.isNotBlank(ve_id)) {
					// Passes "00D" as the last argument, where the inspection screen passes "00B"
					// to the same call.
					return api.getRemindNotice(context.getUserId_2(), context.getUserAccount(), TimeHelper.getCurrentTime(), ve_id, "00D");
				}
			} catch (Exception e) {
				// Exceptions are swallowed into a null result, which is reported as a network
				// problem before the screen closes.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			context.dismissLoadingDialog();
			// A non-blank result is parsed; if res_code is not "0", res_msg is shown and the
			// previous values stay on screen. A blank result closes the activity.
			if (StringHelper.isNotBlank(result)) {
				Map<String, Object> map = JSONUtil.readJsonMapObject(result);
				String res_code = StringHelper.convertToString(map.get("res_code"));
				String res_msg = StringHelper.convertToString(map.get("res_msg"));
				if ("0".equals(res_code)) {
					// Stored before initViewValue makes the buttons visible, so their click
					// handlers always read a successful response.
					InsuranceNoticeActivity.this.map = map;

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
