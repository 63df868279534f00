/*
 * Tells the user that a service is not yet open in their city, names the cities where it is open,
 * and offers two actions: switch city or vote for the service to open here. onCreate reads the
 * service name, open-area codes and service code from the intent, fills the shared city
 * code-to-name cache from resources if it is empty, then builds the view. The vote button runs
 * AppVoteTask, which calls IcityDataApi.userSaveAppVote off the main thread. On a "0" res_code the
 * button is restyled to show the vote count.
 */
package com.bribetor.icity.ui.app;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.sys.SelectCityActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;

import java.util.Map;

/**
 * app未开通页
 */
public class AppUnOpenActivity extends BaseActivity {

	private BaseActivity context;
	private String appName;
	private String openArea;
	private String appCode;
	private TextView unOpenTipTv;// 未开通提示
	private TextView openVoteBtn;// 开通投票button
	private TextView unOpenAreaTipTv;// 开通区域提示文字
	private TextView changeAreaBtn;// 切换城市button
	private TextView centerTitle;
	private TextView shareButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_un_open_layout);
		context = this;
		appName = getIntent().getStringExtra("app_name");
		openArea = getIntent().getStringExtra("open_area");// 逗号 分隔
		appCode = getIntent().getStringExtra("appCode");
		Log.e("openArea", "--" + openArea);
		initCityList();
		initView();
	}

	/**
	 * 初始化城市列表
	 */
	private void initCityList() {
		// The cache is filled only when empty, so later pages reuse it; the two resource arrays
		// are paired by index, so codes[i] maps to citys[i].
		if (Cache.CITY_MAP == null || Cache.CITY_MAP.isEmpty()) {
			String[] citys = getResources()
					.getStringArray(R.array.city_name);
			String[] codes = getResources()
					.getStringArray(R.array.city_code);
			for (int i = 0; i < codes.length; i++) {
				Cache.CITY_MAP.put(codes[i], citys[i]);
			}
		}
	}

	private void initView() {
		unOpenTipTv = (TextView) findViewById(R.id.up_open_tip_tv);
		openVoteBtn = (TextView) findViewById(R.id.open_vote_btn);
		unOpenAreaTipTv = (TextView) findViewById(R.id.open_area_tip_tv);
		changeAreaBtn = (TextView) findViewById(R.id.change_city_btn);
		centerTitle = (TextView) findViewById(R.id.centerTitle);
		shareButton = (TextView) findViewById(R.id.shareButton);
		centerTitle.setText("服务暂未开通");
		shareButton.setVisibility(View.INVISIBLE);

		// The tip string takes the service name as both of its format arguments.
		unOpenTipTv.setText(getResources().getString(
				R.string.app_up_open_tip_txt, appName, appName));

		String areaName = "";
		// A blank open_area falls back to a fixed default city name; otherwise each
		// comma-separated code is looked up in the cache, and a code with no entry is shown as the
		// raw code.
		if (StringHelper.isBlank(openArea)) {
			areaName = "兰州";
		} else {
			String[] areas = openArea.split(",");
			// Names are joined with "、" and no trailing separator, e.g. codes "X,Y" where only X
			// maps to name N give "N、Y".
			for (int i = 0; i < areas.length; i++) {
				String cityName = Cache.CITY_MAP.get(areas[i]);
				areaName += cityName != null ? cityName : areas[i];
				if (i < areas.length - 1) {
					areaName += "、";
				}
			}
		}
		unOpenAreaTipTv.setText(getResources().getString(
				R.string.app_open_area_tip_txt, areaName));

		changeAreaBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The city picker is only opened with a network connection; finish() removes this
				// page so returning from the picker does not land here again.
				if (context.getNetWorkState()) {
					Intent intent = new Intent();
					intent.setClass(context, SelectCityActivity.class);
					startActivity(intent);
					context.overridePendingTransition(R.anim.city_in,
							R.anim.main_out);
					finish();
				} else {
					context.setNetConnection(context);
				}

			}
		});
		openVoteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (context.getNetWorkState()) {
					// Disabled before the task starts so repeated taps cannot submit several
					// votes. It becomes clickable again only when the request gets no reply.
					openVoteBtn.setClickable(false);
					new AppVoteTask().execute();
				} else {
					context.setNetConnection(context);
				}

			}
		});
	}

	/**
	 * 提交app投票任务
	 */
	private class AppVoteTask extends AsyncTask<Void, Void, Map<String, Object>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			IcityDataApi api = new IcityDataApi();
			Map<String, Object> rvmap = null;
			try {
				// Any exception is logged and leaves rvmap null, which onPostExecute treats as a
				// failed vote.
				rvmap = api.userSaveAppVote(getUserId_2(), getAreaCode(),
						appCode, getIMSI());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return rvmap;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			// A null result, from an exception or no reply, shows a message and makes the vote
			// button clickable again.
			if (result != null && !result.isEmpty()) {
				String resCode = StringHelper
						.convertToString(result.get("res_code"));
				String resMsg = StringHelper
						.convertToString(result.get("res_msg"));
				// On success the button stays unclickable, and its new text and colours mark the
				// vote as done.
				if ("0".equals(resCode)) {
					Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
					String appVoteCnt = StringHelper.convertToString(result
							.get("appVoteCnt"));
					// A blank count from the server is shown as "1", covering the vote just cast.
					if (StringHelper.isBlank(appVoteCnt)) {
						appVoteCnt = "1";
					}
					openVoteBtn.setText(getResources().getString(
							R.string.vote_app_open_txt, appVoteCnt));
					openVoteBtn.setBackgroundResource(R.drawable.logout_bg);
					openVoteBtn.setTextColor(getResources()
							.getColor(R.color.white));
				} else {
					Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, "投票失败，请稍后重试", Toast.LENGTH_SHORT).show();
				openVoteBtn.setClickable(true);
			}
		}

	}
}
