/*
 * Shows a place's current weather and a forecast of up to five days. initViews binds every view.
 * If getWeatherDetail() returns a non-empty JSON string, initViews renders it at once through
 * fillData. onCreate then starts DataAsycTask, which fetches fresh data off the main thread. On
 * success the task re-renders today's block, stores today's map as JSON through savaInitParams and
 * refills dataList for addItems. The task is kept in a field so onDestroy can cancel a request
 * that is still running.
 */
package com.bribetor.icity.ui.app;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.ChinaDate;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class WeatherDetailActivity extends BaseActivity {

	private TextView centerTitle;
	private TextView shareButton;
	private LinearLayout daysWeather;
	/**
	 * Set to this activity in onCreate. It is used as the Glide and loading-dialog context,
	 * including from inside DataAsycTask.
	 */
	private BaseActivity context;
	private TextView todayDateTv;
	private TextView todayChinaDate;
	private TextView temperatureValueTv;
	private TextView weatherDescTv;
	private ImageView weatherImage;
	private TextView todayTmpTv;
	private TextView todayWindTv;

	/**
	 * Five forecast slots, each with date, weekday, high, low and icon views. addItems fills them
	 * in order from dataList entries 0 to 4.
	 */
	private TextView zhouyiDay;
	private TextView zhouyiWeek;
	private TextView zhouyiMax;
	private TextView zhouyiMin;
	private ImageView zhouyiImg;
	private TextView zhouerDay;
	private TextView zhouerWeek;
	private TextView zhouerMax;
	private TextView zhouerMin;
	private ImageView zhouerImg;
	private TextView zhousanDay;
	private TextView zhousanWeek;
	private TextView zhousanMax;
	private TextView zhousanMin;
	private ImageView zhousanImg;
	private TextView zhousiDay;
	private TextView zhousiWeek;
	private TextView zhousiMax;
	private TextView zhousiMin;
	private ImageView zhousiImg;
	private TextView zhouwuDay;
	private TextView zhouwuWeek;
	private TextView zhouwuMax;
	private TextView zhouwuMin;
	private ImageView zhouwuImg;

	/**
	 * Future-day entries from the last successful response. The list is created on the first
	 * success and cleared and refilled on later ones.
	 */
	private List<Map<String, Object>> dataList;
	private DataAsycTask dataTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weather_detail);
		// Must be assigned before initViews, because initViews may call fillData, which passes
		// context to Glide.
		context = this;
		initViews();
		// A new task is built here because an AsyncTask instance can be executed only once.
		dataTask = new DataAsycTask();
		dataTask.execute();
	}

	private void initViews() {
		centerTitle = (TextView) findViewById(R.id.centerTitle);
		shareButton = (TextView) findViewById(R.id.shareButton);
		shareButton.setText("刷新");
		// The button keeps its text but stays hidden on this screen.
		shareButton.setVisibility(View.INVISIBLE);
		centerTitle.setVisibility(View.VISIBLE);
		centerTitle.setText(getAreaName() + " 天气");
		daysWeather = (LinearLayout) findViewById(R.id.daysWeather);

		todayDateTv = (TextView) findViewById(R.id.today_date);
		todayChinaDate = (TextView) findViewById(R.id.today_china_date);
		temperatureValueTv = (TextView) findViewById(R.id.temperatureValue);
		weatherDescTv = (TextView) findViewById(R.id.weatherDesc);
		weatherImage = (ImageView) findViewById(R.id.weatherImage);
		todayTmpTv = (TextView) findViewById(R.id.today_tmp);
		todayWindTv = (TextView) findViewById(R.id.today_wind);

		zhouyiDay = (TextView) findViewById(R.id.zhouyi_day);
		zhouyiWeek = (TextView) findViewById(R.id.zhouyi_week);
		zhouyiMax = (TextView) findViewById(R.id.zhouyi_max);
		zhouyiMin = (TextView) findViewById(R.id.zhouyi_min);
		zhouyiImg = (ImageView) findViewById(R.id.zhouyi_weather_icon);
		zhouerDay = (TextView) findViewById(R.id.zhouer_day);
		zhouerWeek = (TextView) findViewById(R.id.zhouer_week);
		zhouerMax = (TextView) findViewById(R.id.zhouer_max);
		zhouerMin = (TextView) findViewById(R.id.zhouer_min);
		zhouerImg = (ImageView) findViewById(R.id.zhouer_weather_icon);
		zhousanDay = (TextView) findViewById(R.id.zhousan_day);
		zhousanWeek = (TextView) findViewById(R.id.zhousan_week);
		zhousanMax = (TextView) findViewById(R.id.zhousan_max);
		zhousanMin = (TextView) findViewById(R.id.zhousan_min);
		zhousanImg = (ImageView) findViewById(R.id.zhousan_weather_icon);
		zhousiDay = (TextView) findViewById(R.id.zhousi_day);
		zhousiWeek = (TextView) findViewById(R.id.zhousi_week);
		zhousiMax = (TextView) findViewById(R.id.zhousi_max);
		zhousiMin = (TextView) findViewById(R.id.zhousi_min);
		zhousiImg = (ImageView) findViewById(R.id.zhousi_weather_icon);
		zhouwuDay = (TextView) findViewById(R.id.zhouwu_day);
		zhouwuWeek = (TextView) findViewById(R.id.zhouwu_week);
		zhouwuMax = (TextView) findViewById(R.id.zhouwu_max);
		zhouwuMin = (TextView) findViewById(R.id.zhouwu_min);
		zhouwuImg = (ImageView) findViewById(R.id.zhouwu_weather_icon);
		// Cached JSON is rendered before the network call so the screen has content while loading.
		// A null or empty string skips this step.
		String weatherDetailStr = getWeatherDetail();
		if (weatherDetailStr != null && !"".equals(weatherDetailStr)) {
			Map<String, Object> jsonMapObject = JSONUtil
					.readJsonMapObject(weatherDetailStr);
			fillData(jsonMapObject);
		}
	}

	/**
	 * Runs the weather request in the background and applies its result on the UI thread.
	 */
	private class DataAsycTask extends
			AsyncTask<Void, Void, Map<String, Object>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog opened here is dismissed at the end of onPostExecute on every branch.
			startLoadingDialog(context, null);
		}

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			IcityDataApi api = new IcityDataApi();
			Map<String, Object> weatherDetail = null;
			// Any exception is printed and weatherDetail stays null, which onPostExecute reports
			// with the generic failure toast.
			try {
				weatherDetail = api.getWeatherDetail(getAreaCode(),
						getUserAccount());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return weatherDetail;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			if (result != null) {
				// Only a res_code of "0" counts as success. Any other value shows the server's
				// res_msg as a toast and leaves the current views unchanged.
				if ("0".equals(StringHelper
						.convertToString(result.get("res_code")))) {
					final List<Map<String, Object>> today = (List<Map<String, Object>>) result
							.get("today_weather");
					// Only the first element of the today_weather list is used.
					Map<String, Object> todayWeatherMap = today.get(0);
					Map<String,String> map = new HashMap<String,String>();
					// Today's map is serialized back to JSON and saved under the key
					// weather_detail.
					map.put("weather_detail", JSONUtil.writeMapJSON(todayWeatherMap));
					savaInitParams(map);
					
					fillData(todayWeatherMap);
					if (dataList == null) {
						dataList = new ArrayList<Map<String, Object>>();
					} else {
						dataList.clear();
					}
					List<Map<String, Object>> weathers = (List<Map<String, Object>>) result
							.get("future_weather");
					// A missing or empty future_weather leaves dataList empty, so addItems hides
					// the forecast row.
					if (weathers != null && !weathers.isEmpty()) {
						dataList.addAll(weathers);
					}
					addItems();
				} else {
					Toast.makeText(getApplicationContext(),
							StringHelper.convertToString(result.get("res_msg")),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
			}
			// Reached for success, error code and null result alike.
			dismissLoadingDialog();
		}

	}

	/**
	 * Maps entries to the five fixed slots by index, and each further slot needs one more entry.
	 * With three entries, slots four and five keep whatever they showed before. Entries past the
	 * fifth are not shown.
	 */
	private void addItems() {
		if (dataList != null && dataList.size() >= 1) {
			daysWeather.setVisibility(View.VISIBLE);
			Map<String, Object> data1 = dataList.get(0);
			zhouyiDay.setText(data1.get("WEA_DATE") + "");
			zhouyiWeek.setText(data1.get("WEA_WEEK") + "");
			zhouyiMax.setText(data1.get("TEMP_HIGH") + "");
			zhouyiMin.setText(data1.get("TEMP_LOW") + "");
			Log.e("data1",StringHelper.convertToString(data1.get("WEATHER_URL")));
			// The 35 dp corner radius is converted to pixels for this screen's density. The call
			// uses zero margin, rounds all corners and cross-fades over 500 ms.
			Glide.with(context)
					.load(StringHelper.convertToString(data1.get("WEATHER_URL")))
					.bitmapTransform(new RoundedCornersTransformation(context,DisplayUtil.dip2px(context, 35), 0, RoundedCornersTransformation.CornerType.ALL))
					.crossFade(500)
					.into(zhouyiImg);
			zhouyiImg.setVisibility(View.VISIBLE);

			if (dataList.size() >= 2) {
				Map<String, Object> data2 = dataList.get(1);
				zhouerDay.setText(data2.get("WEA_DATE") + "");
				zhouerWeek.setText(data2.get("WEA_WEEK") + "");
				zhouerMax.setText(data2.get("TEMP_HIGH") + "");
				zhouerMin.setText(data2.get("TEMP_LOW") + "");
				Glide.with(context)
						.load(StringHelper.convertToString(data2.get("WEATHER_URL")))
						.bitmapTransform(new RoundedCornersTransformation(context,DisplayUtil.dip2px(context, 35), 0, RoundedCornersTransformation.CornerType.ALL))
						.crossFade(500)
						.into(zhouerImg);
			}

			if (dataList.size() >= 3) {
				Map<String, Object> data3 = dataList.get(2);
				zhousanDay.setText(data3.get("WEA_DATE") + "");
				zhousanWeek.setText(data3.get("WEA_WEEK") + "");
				zhousanMax.setText(data3.get("TEMP_HIGH") + "");
				zhousanMin.setText(data3.get("TEMP_LOW") + "");
				Glide.with(context)
						.load(StringHelper.convertToString(data3.get("WEATHER_URL")))
						.bitmapTransform(new RoundedCornersTransformation(context,DisplayUtil.dip2px(context, 35), 0, RoundedCornersTransformation.CornerType.ALL))
						.crossFade(500)
						.into(zhousanImg);
			}
			if (dataList.size() >= 4) {
				Map<String, Object> data4 = dataList.get(3);
				zhousiDay.setText(data4.get("WEA_DATE") + "");
				zhousiWeek.setText(data4.get("WEA_WEEK") + "");
				zhousiMax.setText(data4.get("TEMP_HIGH") + "");
				zhousiMin.setText(data4.get("TEMP_LOW") + "");
				Glide.with(context)
				.load(StringHelper.convertToString(data4.get("WEATHER_URL")))
				.bitmapTransform(new RoundedCornersTransformation(context,DisplayUtil.dip2px(context, 35), 0, RoundedCornersTransformation.CornerType.ALL))
				.crossFade(500)
				.into(zhousiImg);
			}
			if (dataList.size() >= 5) {
				Map<String, Object> data5 = dataList.get(4);
				zhouwuDay.setText(data5.get("WEA_DATE") + "");
				zhouwuWeek.setText(data5.get("WEA_WEEK") + "");
				zhouwuMax.setText(data5.get("TEMP_HIGH") + "");
				zhouwuMin.setText(data5.get("TEMP_LOW") + "");
				Glide.with(context)
				.load(StringHelper.convertToString(data5.get("WEATHER_URL")))
				.bitmapTransform(new RoundedCornersTransformation(context,DisplayUtil.dip2px(context, 35), 0, RoundedCornersTransformation.CornerType.ALL))
				.crossFade(500)
				.into(zhouwuImg);
			}
		} else {
			// INVISIBLE hides the row but keeps its space in the layout.
			daysWeather.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Fills today's block. The Gregorian and Chinese dates come from the device clock, not from
	 * the map.
	 */
	private void fillData(Map<String, Object> todayWeatherMap) {
		todayDateTv.setText(TimeHelper.formatDate1(new Date()));
		todayChinaDate.setText(ChinaDate.today());
		// The degree sign is stripped, so "23℃" becomes "23".
		temperatureValueTv.setText(("" + todayWeatherMap.get("TEMP_NOW"))
				.replace("℃", ""));
		weatherDescTv.setText("" + todayWeatherMap.get("WEATHER"));
		Glide.with(context)
		.load(StringHelper.convertToString(todayWeatherMap.get("WEATHER_URL")))
		.bitmapTransform(new RoundedCornersTransformation(context,DisplayUtil.dip2px(context, 35), 0, RoundedCornersTransformation.CornerType.ALL))
		.crossFade(500)
		.into(weatherImage);
		// Shows low and high joined by a tilde: 12 and 20 give "12~20".
		todayTmpTv.setText(todayWeatherMap.get("TEMP_LOW") + "~"
				+ todayWeatherMap.get("TEMP_HIGH"));
		todayWindTv.setText("" + todayWeatherMap.get("WIND"));
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish() to replace the default exit animation with the app's own
		// pair.
		overridePendingTransition(R.anim.main_in, R.anim.weather_out);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopLoadingDialog();
		if (dataTask != null) {
			// cancel(true) may interrupt the background call. After a cancel, AsyncTask runs
			// onCancelled instead of onPostExecute, so the destroyed activity's views are not
			// touched.
			dataTask.cancel(true);
		}
	}

}
