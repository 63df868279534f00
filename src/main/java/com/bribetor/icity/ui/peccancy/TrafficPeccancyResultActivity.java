/*
 * Looks up traffic violations for one vehicle and lists them. onCreate reads the four vehicle
 * fields from the intent, shows the plate and vehicle code, and starts PeccancyTask; the title-bar
 * refresh button starts another run. In the background the task calls IcityDataApi up to MAX_STEPS
 * times, signing each call and feeding the step state from one reply into the next. It hands the
 * last parsed reply to onPostExecute, which turns each entry of data into a MotorIllegalInfo for
 * DriverIllegalInfoNewAdapter and shows or hides the empty view.
 */
package com.bribetor.icity.ui.peccancy;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.adapter.DriverIllegalInfoNewAdapter;
import com.bribetor.icity.model.MotorIllegalInfo;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.MD5Util;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 违章查询结果：按车辆（号牌种类 hpzl、发证机关 fzjg、号牌号码 ohphm、车辆识别代号 clsbdh）查询违章记录。
 * 查询可分几步：服务端返回下一步 step 及 stateCode、responseHeaders、requestHeaders 时原样带回再查，
 * 直到返回违章列表 data。
 */
public class TrafficPeccancyResultActivity extends BaseActivity {
	/** 最多查询几步 */
	private static final int MAX_STEPS = 5;

	private BaseActivity context;
	private TextView centerTitle, shareButton, plateNumberTv, carCodeTv, emptyTv;
	private ListView illegalLv;
	private String hpzl, fzjg, ohphm, clsbdh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_traffic_peccancy_result);
		context = this;
		hpzl = getIntent().getStringExtra("hpzl");
		fzjg = getIntent().getStringExtra("fzjg");
		ohphm = getIntent().getStringExtra("ohphm");
		clsbdh = getIntent().getStringExtra("clsbdh");

		centerTitle = (TextView) findViewById(R.id.centerTitle);
		shareButton = (TextView) findViewById(R.id.shareButton);
		plateNumberTv = (TextView) findViewById(R.id.plate_number_tv);
		carCodeTv = (TextView) findViewById(R.id.car_code_tv);
		emptyTv = (TextView) findViewById(R.id.empty_tv);
		illegalLv = (ListView) findViewById(R.id.illegal_lv);
		centerTitle.setText("违章查询");
		shareButton.setText("刷新");
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new PeccancyTask().execute();
			}
		});
		// The plate is shown as fzjg immediately followed by ohphm.
		plateNumberTv.setText(StringHelper.convertToString(fzjg) + StringHelper.convertToString(ohphm));
		carCodeTv.setText(StringHelper.convertToString(clsbdh));

		new PeccancyTask().execute();
	}

	/** 查询违章记录 */
	private class PeccancyTask extends AsyncTask<Void, Void, Map<String, Object>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startLoadingDialog(context, "正在查询违章信息...");
		}

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			IcityDataApi api = new IcityDataApi();
			String userAccount = getUserAccount();
			// Every run starts from step "1" with empty state, so a refresh never resumes a chain
			// left by an earlier run; the four values are replaced from each intermediate reply.
			String step = "1";
			String stateCode = "";
			String responseHeaders = "";
			String requestHeaders = "";
			Map<String, Object> map = null;
			try {
				// If the server keeps returning a step without data, the loop stops after 5 calls.
				// The last reply (res_code "0", no data) is then returned and shows as an empty
				// list.
				for (int i = 0; i < MAX_STEPS; i++) {
					String time = TimeHelper.getCurrentTime();
					// The signature is rebuilt on each pass because the time changes: MD5 of
					// "icity-findIllegal" + time + ":" + account. For example, time T and account
					// A sign "icity-findIllegalT:A".
					String sign = MD5Util.toMD5("icity-" + "findIllegal" + time + ":" + userAccount);
					String result = api.getPeccancyData(time, userAccount, sign, stateCode, step,
							responseHeaders, requestHeaders, hpzl, fzjg, ohphm, clsbdh);
					// A blank response becomes a null map, which ends the loop and is later
					// reported as a network problem.
					map = StringHelper.isBlank(result) ? null : JSONUtil.readJsonMapObject(result);
					// 失败，或已返回违章列表，或服务端没有给出下一步
					if (map == null || !"0".equals(StringHelper.convertToString(map.get("res_code")))
							|| map.get("data") != null || StringHelper.isBlank(StringHelper.convertToString(map.get("step")))) {
						break;
					}
					step = StringHelper.convertToString(map.get("step"));
					stateCode = StringHelper.convertToString(map.get("stateCode"));
					responseHeaders = StringHelper.convertToString(map.get("responseHeaders"));
					requestHeaders = StringHelper.convertToString(map.get("requestHeaders"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, including one from JSON parsing, discards a partly read reply so
				// the user sees the network message.
				map = null;
			}
			return map;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			dismissLoadingDialog();
			if (result == null) {
				Toast.makeText(context, "亲！网络不太好……", Toast.LENGTH_SHORT).show();
				return;
			}
			// A reply that was read but failed shows the server's own res_msg instead of the
			// network text.
			if (!"0".equals(StringHelper.convertToString(result.get("res_code")))) {
				Toast.makeText(context, StringHelper.convertToString(result.get("res_msg")), Toast.LENGTH_SHORT).show();
				return;
			}
			List<MotorIllegalInfo> infos = new ArrayList<MotorIllegalInfo>();
			// When present, data must be a JSON array of objects; when absent, the list simply
			// stays empty.
			List<Map<String, Object>> data = (List<Map<String, Object>>) result.get("data");
			if (data != null) {
				for (Map<String, Object> map : data) {
					MotorIllegalInfo info = new MotorIllegalInfo();
					// Each MotorIllegalInfo field is copied from the upper-case key named beside
					// it, passed through convertToString.
					info.setIllCarNum(StringHelper.convertToString(map.get("VEHICLE_NUMBER")));
					info.setIllTime(StringHelper.convertToString(map.get("ILLEGAL_TIME")));
					info.setIllAddress(StringHelper.convertToString(map.get("ILLEGAL_PLACE")));
					info.setIllCode(StringHelper.convertToString(map.get("ILLEGAL_CODE")));
					info.setIllCodeInfo(StringHelper.convertToString(map.get("ILLEGAL_EXPLAIN")));
					info.setIllMoney(StringHelper.convertToString(map.get("ILLEGAL_MONEY")));
					info.setIllScore(StringHelper.convertToString(map.get("ILLEGAL_POINT")));
					info.setIllSolveInsti(StringHelper.convertToString(map.get("DEAL_OFFICE")));
					info.setIsSolve(StringHelper.convertToString(map.get("ILLEGAL_STATE")));
					infos.add(info);
				}
			}
			illegalLv.setAdapter(new DriverIllegalInfoNewAdapter(context, infos));
			// The empty view shows whenever no entry was built: data is missing, data is an empty
			// array, or the step chain ran out.
			emptyTv.setVisibility(infos.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}
}
