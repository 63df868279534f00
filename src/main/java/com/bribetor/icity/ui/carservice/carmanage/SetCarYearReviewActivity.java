/*
 * Lets the user view and edit a vehicle's annual-inspection reminder: the registration date,
 * whether a casualty accident occurred, and a remind-time value from 1 to 10. onCreate reads
 * VEHICLE_ID and INSPECT_REMIND from the launching intent. Unless INSPECT_REMIND is "00B", it runs
 * GetCarYearReviewAsyT to load the saved values into the fields and labels. Three bottom-sheet
 * picker dialogs each write one VSIR_* field and its label. The save button checks that all three
 * are set before SetCarYearReviewAsyT uploads them, and both the return button and a successful
 * save finish with result code 300 carrying INSPECT_REMIND.
 */
package com.bribetor.icity.ui.carservice.carmanage;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.MD5Util;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 设置年检提醒
 */
public class SetCarYearReviewActivity extends BaseActivity{
	/**
	 * Holds this activity so the save task can call viewClick on it after a successful upload.
	 */
	private BaseActivity context;
	private RelativeLayout car_year_review_date,car_year_review_accident,car_year_review_remindtime;
	private Intent intent,result_intent;
	private TextView return_tv,car_year_review_accident_tv,car_year_review_save_btn,car_year_review_remindtime_tv,car_year_review_date_tv,centerTitle;
	/**
	 * Status code passed in by the caller and handed back as the "result" extra; it decides
	 * whether existing values are fetched and is rewritten after a successful save.
	 */
	private String INSPECT_REMIND;
	/**
	 * Empty string means not yet chosen; the save button refuses to upload while any of the three
	 * user-chosen values is empty. VSIR_ID stays empty unless a fetch fills it, and it is sent
	 * as-is with the save.
	 */
	private String VSIR_ID="", VEHICLE_ID="", USER_ID="", VSIR_TIME="",VSIR_ACCIDENT="",VSIR_REMIND_TIME="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_caryear_review);
		context = this;
		initView();
		// Must run before the INSPECT_REMIND check below, which would otherwise dereference a null
		// field.
		initIntent();
		result_intent =  new Intent();
		if(!INSPECT_REMIND.equals("00B")){
			new GetCarYearReviewAsyT().execute();
		}
		centerTitle.setText("设置年检提醒");
		car_year_review_save_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in display order, so only the first missing value is reported per
				// tap.
				if (VSIR_TIME.equals("")) {
					Toast.makeText(SetCarYearReviewActivity.this.getApplicationContext(), "请选择注册时间", Toast.LENGTH_SHORT).show();
				} else if (VSIR_ACCIDENT.equals("")) {
					Toast.makeText(SetCarYearReviewActivity.this.getApplicationContext(), "伤亡事故类型", Toast.LENGTH_SHORT).show();
				} else if (VSIR_REMIND_TIME.equals("")) {
					Toast.makeText(SetCarYearReviewActivity.this.getApplicationContext(), "请选择提醒时间", Toast.LENGTH_SHORT).show();
				} else {
					new SetCarYearReviewAsyT().execute();
				}
			}
		});
		car_year_review_remindtime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog_time();
			}
		});
		car_year_review_accident.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog_accdient();
			}
		});
		car_year_review_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog_date();
			}
		});
		return_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns the unchanged status with the same code 300 that a successful save uses,
				// so the caller handles both exits the same way.
				result_intent.putExtra("result",INSPECT_REMIND);
				SetCarYearReviewActivity.this.setResult(300, result_intent);
				SetCarYearReviewActivity.this.finish();
			}
		});
	}
	public void initView(){
		centerTitle = (TextView) findViewById(R.id.centerTitle);
		return_tv = (TextView) findViewById(R.id.return_tv);
		car_year_review_date_tv = (TextView) findViewById(R.id.car_year_review_date_tv);
		car_year_review_accident_tv = (TextView) findViewById(R.id.car_year_review_accident_tv);
		car_year_review_remindtime_tv = (TextView) findViewById(R.id.car_year_review_remindtime_tv);
		car_year_review_save_btn = (TextView) findViewById(R.id.car_year_review_save_btn);
		car_year_review_remindtime = (RelativeLayout)findViewById(R.id.car_year_review_remindtime);
		car_year_review_accident = (RelativeLayout)findViewById(R.id.car_year_review_accident);
		car_year_review_date = (RelativeLayout)findViewById(R.id.car_year_review_date);


	}
	public void initIntent(){
		intent = this.getIntent();
		// convertToString is applied to both extras so that missing extras can still be compared
		// with equals later.
		VEHICLE_ID = StringHelper.convertToString(intent.getStringExtra("VEHICLE_ID"));
		INSPECT_REMIND = StringHelper.convertToString(intent.getStringExtra("INSPECT_REMIND"));
	}
	/**
	 * 选择注册时间 的dialog
	 */
	private void showDialog_date(){
		final Dialog dialog = new Dialog(SetCarYearReviewActivity.this, R.style.ActionSheetDialogStyle);
		View inflate = LayoutInflater.from(this).inflate(
				R.layout.year_month_day_pick, null);
		final PickerView pick_date_year = (PickerView) inflate
				.findViewById(R.id.pick_date_year);
		final PickerView pick_date_month = (PickerView) inflate
				.findViewById(R.id.pick_date_month);
		final PickerView pick_date_day = (PickerView) inflate
				.findViewById(R.id.pick_date_day);
		// today's date as zero-padded [year, month, day] strings, used both as the upper limit and
		// as the default selection.
		final String[] time_now=getTimeArray();
		String[] time_array;
		// A stored date is split on "-" and indices 0 to 2 are read below, so it must have three
		// dash-separated parts as written at the confirm step.
		if(!VSIR_TIME.equals("")){
			time_array=VSIR_TIME.split("-");
		}else{
			time_array=getTimeArray();
		}
		TextView cancel = (TextView) inflate.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView confirm = (TextView) inflate.findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Future dates are possible only inside the current year, because the year list
				// ends at the current year; a later month, or the same month with a later day, is
				// rejected.
				if(Integer.parseInt(pick_date_year.getCurrentData())==Integer.parseInt(time_now[0])){
					if(Integer.parseInt(pick_date_month.getCurrentData())>Integer.parseInt(time_now[1])){
						Toast.makeText(SetCarYearReviewActivity.this.getApplicationContext(),"时间最多只能选择到今天",Toast.LENGTH_SHORT).show();
						return;
					}else{
						if(Integer.parseInt(pick_date_month.getCurrentData())==Integer.parseInt(time_now[1])&&Integer.parseInt(pick_date_day.getCurrentData())>Integer.parseInt(time_now[2])){
							Toast.makeText(SetCarYearReviewActivity.this.getApplicationContext(),"时间最多只能选择到今天",Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}
				// clear() removes the current time's fields so only the picked year and month
				// (0-based, hence the minus one) decide the month length.
				Calendar pick_cal = Calendar.getInstance();
				pick_cal.clear();
				pick_cal.set(Integer.parseInt(pick_date_year.getCurrentData()), Integer.parseInt(pick_date_month.getCurrentData()) - 1, 1);
				// The day list starts with 31 entries and is trimmed only when the month changes,
				// so e.g. month 04 with day 31 gives an actual maximum of 30 and is rejected here.
				if(Integer.parseInt(pick_date_day.getCurrentData())>pick_cal.getActualMaximum(Calendar.DATE)){
					Toast.makeText(SetCarYearReviewActivity.this.getApplicationContext(),"所选日期不存在，请重新选择",Toast.LENGTH_SHORT).show();
					return;
				}
				// Built from the pickers' zero-padded strings, so the saved value has the
				// yyyy-MM-dd shape that the split above expects.
				VSIR_TIME=pick_date_year.getCurrentData()+"-"+pick_date_month.getCurrentData()+"-"+pick_date_day.getCurrentData();
				car_year_review_date_tv.setText(VSIR_TIME);
				dialog.dismiss();
			}
		});
		ArrayList<String> year = new ArrayList<String>();
		// Years run from ten before the preselected year up to the current year inclusive; with no
		// stored date that is eleven entries.
		for (int i = Integer.parseInt(time_array[0])-10; i < Integer.parseInt(time_now[0])+1; i++) {// 设置年份
			year.add("" + i);
		}
		pick_date_year.setData(year);
		ArrayList<String> month = new ArrayList<String>();
		for (int i = 1; i < 13; i++) {// 设置月份
			String text = "";

			// Two-digit padding makes the month and day strings match the ones from getTimeArray,
			// so setSelected can find them.
			DecimalFormat df = new DecimalFormat("00");
			text = df.format(Integer.parseInt("" + i));
			month.add(text);
		}
		pick_date_month.setData(month);
		ArrayList<String> day = new ArrayList<String>();
		for (int i = 1; i < 32; i++) {// 设置天数
			String text = "";

			DecimalFormat df = new DecimalFormat("00");
			text = df.format(Integer.parseInt("" + i));
			day.add(text);
		}
		pick_date_day.setData(day);
		//月份变化时按该月实际天数刷新日期
		pick_date_month.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				// Day is set to 1 before the month so a lenient Calendar on a day like the 31st
				// cannot roll over; without it, choosing month 02 could resolve to March and give
				// the wrong maximum.
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.DAY_OF_MONTH, 1);
				cal.set(Calendar.YEAR, Integer.valueOf(pick_date_year.getCurrentData()));
				cal.set(Calendar.MONTH, Integer.valueOf(text) - 1);
				int maxDate = cal.getActualMaximum(Calendar.DATE);
				// The old day list is removed and rebuilt with exactly maxDate entries, e.g. 28
				// for month 02 in a non-leap year.
				pick_date_day.deleteData();
				Log.e("ooooopppp", pick_date_year.getCurrentData()+"Y^^^^^^^^^^");
				Log.e("ooooopppp", text+"M^^^^^^^^^^");
				Log.e("ooooopppp", maxDate+"D^^^^^^^^^^");
				ArrayList<String> day = new ArrayList<String>();
				for (int i = 1; i <maxDate+1; i++) {// 设置天数
					String text1 = "";
					DecimalFormat df = new DecimalFormat("00");
					text1 = df.format(Integer.parseInt("" + i));
					day.add(text1);
				}
				pick_date_day.setData(day);
			}
		});
		// Preselection happens after the data lists exist, since each value must already be
		// present in its picker.
		pick_date_year.setSelected(time_array[0]);
		pick_date_month.setSelected(time_array[1]);
		pick_date_day.setSelected(time_array[2]);
		dialog.setContentView(inflate);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Stretches the bottom-anchored dialog to the full display width.
		lp.width = display.getWidth();
		dialog.getWindow().setAttributes(lp);
		dialogWindow.setAttributes(lp);
		dialog.show();
	}
	/**
	 * 伤亡事故类型
	 */
	private void showDialog_accdient(){
		final Dialog dialog = new Dialog(SetCarYearReviewActivity.this, R.style.ActionSheetDialogStyle);
		View inflate = LayoutInflater.from(this).inflate(
				R.layout.car_accidient_pick, null);
		final PickerView accidient_pickview = (PickerView) inflate.findViewById(R.id.accidient_pickview);
		TextView cancel = (TextView) inflate.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView confirm = (TextView) inflate.findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The displayed choice text itself is stored and sent to the server as
				// VSIR_ACCIDENT.
				VSIR_ACCIDENT = accidient_pickview.getCurrentData();
				car_year_review_accident_tv.setText(VSIR_ACCIDENT);
				dialog.dismiss();
			}
		});
		ArrayList<String> reason = new ArrayList<String>();
		reason.add("发生过");
		reason.add("没有发生过");
		accidient_pickview.setData(reason);
		dialog.setContentView(inflate);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = display.getWidth();
		dialog.getWindow().setAttributes(lp);
		dialogWindow.setAttributes(lp);
		dialog.show();
	}
	/**
	 * 提醒时间
	 */
	private void showDialog_time(){
		final Dialog dialog = new Dialog(SetCarYearReviewActivity.this, R.style.ActionSheetDialogStyle);
		View inflate = LayoutInflater.from(this).inflate(
				R.layout.car_time_pick, null);
		final PickerView accidient_pickview = (PickerView) inflate.findViewById(R.id.accidient_pickview);
		TextView cancel = (TextView) inflate.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView confirm = (TextView) inflate.findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen number is kept as its string, e.g. "3", and sent as VSIR_REMIND_TIME.
				VSIR_REMIND_TIME = accidient_pickview.getCurrentData();
				car_year_review_remindtime_tv.setText(VSIR_REMIND_TIME);
				dialog.dismiss();
			}
		});
		ArrayList<String> reason = new ArrayList<String>();
		// Offers the values 1 through 10 inclusive.
		for (int i = 1; i < 11; i++) {// 设置时间
			reason.add(""+i);
		}
		accidient_pickview.setData(reason);
		dialog.setContentView(inflate);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = display.getWidth();
		dialog.getWindow().setAttributes(lp);
		dialogWindow.setAttributes(lp);
		dialog.show();
	}
	/**
	 * 设置年检提醒接口上传用
	 */
	private class SetCarYearReviewAsyT extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String res_code;
			try{
				// The signature is the uppercased MD5 of a fixed prefix, then the current time,
				// account and user id joined by ":"; the same time value is also sent so the
				// server can rebuild the token.
				String time = TimeHelper.getCurrentTime();
				String ve_id = VEHICLE_ID;
				String mobile_no = getUserAccount();
				String user_id = getUserId_2();
				String time_token = "icity-verchileService" + time + ":" + mobile_no + ":" + user_id;
				String signatrue = MD5Util.toMD5(time_token).toUpperCase();
				// Sends every current VSIR_* value, including the VSIR_ID filled by a previous
				// fetch or left empty.
				initResInfo = new IcityDataApi().setCarYearRe(mobile_no,time,user_id,signatrue,ve_id,VSIR_ID,VSIR_TIME,VSIR_ACCIDENT,VSIR_REMIND_TIME);
				res_code = StringHelper.convertToString(initResInfo.get("res_code"));
				res = StringHelper.convertToString(initResInfo.get("res_msg"));
			}catch (Exception ex){
				ex.printStackTrace();
				// Any failure, including a network or parsing exception, is reported as code "1"
				// so onPostExecute shows the failure toast.
				res_code="1";
			}
			return res_code;
		}
		private Object source;
		private String res;
		private Map<String, Object> initResInfo;
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.e("opp","111111");
			try {
				// Success requires code "0" and a non-empty response map; anything else keeps the
				// activity open with a retry message.
				if (result.equals("0") && initResInfo != null && !initResInfo.isEmpty() && !("null".equals(initResInfo))) {
					// Every status except "00C" is replaced by "00A" before it is returned to the
					// caller.
					if(!INSPECT_REMIND.equals("00C")){
						INSPECT_REMIND="00A";
					}
					result_intent.putExtra("result",INSPECT_REMIND);
					// Logs the create event through BaseActivity before finishing.
					context.viewClick(context,"Event_CS_MOT_Create\n");
					SetCarYearReviewActivity.this.setResult(300, result_intent);
					SetCarYearReviewActivity.this.finish();
				}else {
					Toast.makeText(SetCarYearReviewActivity.this.getApplicationContext(), "保存设置的年检信息失败，请重新提交", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public static String[] getTimeArray() { //获取当前日期，按年、月、日拆分
		// Uses the device clock and default time zone, so "today" follows the phone's settings.
		long l = System.currentTimeMillis();//获取当前时间
		Date date = new Date(l);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		System.out.println(dateFormat.format(date));
		// Splitting "yyyy-MM-dd" always yields three strings, with the month and day zero-padded
		// to two digits.
		String[] time_array=dateFormat.format(date).split("-");
		return time_array;
	}
	/**
	 * 获取年检提醒接口
	 */
	private class GetCarYearReviewAsyT extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String res_code;
			try{
				String time = TimeHelper.getCurrentTime();
				String ve_id = VEHICLE_ID;
				String mobile_no = getUserAccount();
				String user_id = getUserId_2();
				String time_token = "icity-verchileService" + time + ":" + mobile_no + ":" + user_id;
				String signatrue = MD5Util.toMD5(time_token).toUpperCase();
				initResInfo = new IcityDataApi().getCarYearRe(mobile_no,time,user_id,signatrue,ve_id);
				resCode = StringHelper.convertToString(initResInfo.get("res_code"));
				res = StringHelper.convertToString(initResInfo.get("res_msg"));
				// The saved reminder is expected under the "Inspect" key of the response.
				source = initResInfo.get("Inspect");
				res_code = resCode;
			}catch (Exception ex){
				ex.printStackTrace();
				res_code = "1";
			}
			return res_code;
		}
		private String resCode;
		private Object source;
		private String res;
		private Map<String, Object> initResInfo;
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.e("uiuiuiui",resCode);
			Log.e("uiuiuiui",res);
			try {
				if (result.equals("0") && initResInfo != null && !initResInfo.isEmpty() && !("null".equals(initResInfo))) {
					// Assumes the "Inspect" entry is a string map; a null or differently typed
					// entry throws, the catch below swallows it, and the fields keep their
					// previous values.
					Map<String, String> value = (HashMap<String, String>) source;
					VSIR_ID=StringHelper.convertToString(value.get("VSIR_ID"));
					// Overwrites the intent-supplied vehicle id with the server's, so a later save
					// sends this value.
					VEHICLE_ID=StringHelper.convertToString(value.get("VEHICLE_ID"));
					USER_ID=StringHelper.convertToString(value.get("USER_ID"));
					VSIR_TIME=StringHelper.convertToString(value.get("VSIR_TIME"));
					VSIR_ACCIDENT=StringHelper.convertToString(value.get("VSIR_ACCIDENT"));
					VSIR_REMIND_TIME=StringHelper.convertToString(value.get("VSIR_REMIND_TIME"));
					// An empty field shows its placeholder label instead of the value, and the
					// save button will still demand that it be chosen.
					if(!"".equals(VSIR_TIME)){
						car_year_review_date_tv.setText(VSIR_TIME);
					}else{
						car_year_review_date_tv.setText("车辆登记注册时间");
					}
					if(!"".equals(VSIR_ACCIDENT)){
						car_year_review_accident_tv.setText(VSIR_ACCIDENT);
					}else{
						car_year_review_accident_tv.setText("请选择");
					}
					if(!"".equals(VSIR_REMIND_TIME)){
						car_year_review_remindtime_tv.setText(VSIR_REMIND_TIME);
					}else{
						car_year_review_remindtime_tv.setText("必填");
					}
				}else {
					Toast.makeText(SetCarYearReviewActivity.this.getApplicationContext(), "获取设置的年检提醒失败，请连接网络", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}


		}
	}

}
