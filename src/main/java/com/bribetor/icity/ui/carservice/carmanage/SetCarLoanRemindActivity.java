/*
 * Lets the user view and save a loan repayment reminder for the vehicle named in the launching
 * intent. onCreate reads the intent, may start GetCarLoanAsyT to load the stored record, and wires
 * all listeners. SELR_TYPE decides whether edits go to the loanmonth entity (type 00A, which also
 * has total and month fields) or to loanyear (any other type). Picker dialogs and text watchers
 * keep the active entity current, and the save button copies it into the SELR_* fields that
 * SetCarLoanAsyT sends. Both tasks sign requests with an upper-case MD5 token, and the screen
 * hands LOAN_REMIND back with result code 200.
 */
package com.bribetor.icity.ui.carservice.carmanage;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
 * Holds the form state in two places: the SELR_* fields, which match the request and response
 * keys, and the two entity objects, which hold the draft for each type.
 */
public class SetCarLoanRemindActivity extends BaseActivity  {

	private TextView return_tv;// 返回按钮
	private TextView vio_save_btn;// 保存按钮
	private TextView setcar_loan_date_tv, carloanremind_time_tv,
			carloanremind_money_month_tv, centerTitle;

	private RelativeLayout setcar_loan_date, carloanremind_time,
			carloanremind_money_month, carloanremind_money_total,
			carloanremind_month, carloanremind_remarks;

	private RadioButton carloan_radioButton1, carloan_radioButton2;

	private EditText carloanremind_money_month_et,
			carloanremind_money_total_et, carloanremind_month_et,
			carloanremind_remarks_et;

	private RadioGroup carloan_radioGroup;

	private Intent intent;
	private BaseActivity context;
	private Intent result_intent;
	/**
	 * Stays empty until GetCarLoanAsyT fills it from a stored record, and is sent as-is by
	 * SetCarLoanAsyT.
	 */
	private String SELR_ID = "";
	private String VEHICLE_ID = "";
	private String USER_ID = "";
	/**
	 * Defaults to 00A, so a new reminder starts on the monthly path and its entity until the radio
	 * group or a loaded record changes it.
	 */
	private String SELR_TYPE = "00A";
	private String SELR_TIME = "";
	private String SELR_REMIND_TIME = "";
	private String SELR_AMOUNT = "";
	private String SELR_SUM = "";
	private String SELR_MONTH = "";
	private String SELR_NOTE = "";
	/**
	 * Read from the intent, changed only by a successful save, and returned to the caller on both
	 * save and back.
	 */
	private String LOAN_REMIND = "";

	/**
	 * Two separate drafts, so switching the radio button back and forth does not lose what was
	 * entered for the other type.
	 */
	private LoanMonth loanmonth;
	private LoanYear loanyear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setcarloan);

		context = this;
		// Views must be bound before the title is set and before any listener below is attached.
		initView();
		centerTitle.setText("设置车贷提醒");
		// Must run before the fetch below, since the fetch needs VEHICLE_ID and the check needs
		// LOAN_REMIND.
		initIntent();
		result_intent = new Intent();

		// 如果不是车贷没开通
		if (!LOAN_REMIND.equals("00B")) {
			// 获取车贷信息
			new GetCarLoanAsyT().execute();
		}

		// 实例化实体类
		loanmonth = new LoanMonth();
		// The entities are created after the fetch is started, yet before it can use them:
		// onPostExecute runs on the main thread, which cannot run it until onCreate returns.
		loanyear = new LoanYear();

		// 保存按钮点击事件
		vio_save_btn.setOnClickListener(new OnClickListener() {

			// Copies the active entity into the request fields. For the non-monthly type the total
			// and month fields are cleared so no stale monthly values are sent.
			@Override
			public void onClick(View v) {
				// 判断是否是月供
				if (SELR_TYPE.equals("00A")) {
					// 赋值属性
					SELR_TIME = loanmonth.getPay_time();
					SELR_REMIND_TIME = loanmonth.getRemind_time();
					SELR_AMOUNT = loanmonth.getMoney();
					SELR_SUM = loanmonth.getMoney_total();
					SELR_MONTH = loanmonth.getPay_month();
					SELR_NOTE = loanmonth.getNote();
				} else {
					// 赋值属性
					SELR_TIME = loanyear.getPay_time();
					SELR_REMIND_TIME = loanyear.getRemind_time();
					SELR_AMOUNT = loanyear.getPay_money();
					SELR_SUM = "";
					SELR_MONTH = "";
					SELR_NOTE = loanyear.getNote();
				}

				// The required fields are checked in order (pay date, remind time, amount), and
				// only the first empty one is reported. The request starts only when all three are
				// set.
				if (SELR_TIME.equals("")) {
					Toast.makeText(getApplicationContext(), "还款日期为空", Toast.LENGTH_SHORT)
							.show();
				} else if (SELR_REMIND_TIME.equals("")) {
					Toast.makeText(getApplicationContext(), "提醒为空", Toast.LENGTH_SHORT).show();
				} else if (SELR_AMOUNT.equals("")) {
					Toast.makeText(getApplicationContext(), "还款金额为空", Toast.LENGTH_SHORT)
							.show();
				} else {
					new SetCarLoanAsyT().execute();

				}

			}
		});

		// The amount field is shared by both types, so each keystroke goes to whichever entity
		// SELR_TYPE selects at that moment.
		carloanremind_money_month_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.e("www", s.toString());
				if (SELR_TYPE.equals("00A")) {
					loanmonth.setMoney(s.toString());
				} else {
					loanyear.setPay_money(s.toString());
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Writes only to loanmonth, because this row is hidden whenever the non-monthly type is
		// selected.
		carloanremind_money_total_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				loanmonth.setMoney_total(s.toString());

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		carloanremind_month_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				loanmonth.setPay_month(s.toString());

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Like the amount field, the remarks field is shared and routed by the current SELR_TYPE.
		carloanremind_remarks_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.e("www", s.toString());
				if (SELR_TYPE.equals("00A")) {
					Log.e("www", "aaaa");
					loanmonth.setNote(s.toString());
				} else {
					Log.e("www", "bbbb");
					loanyear.setNote(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// 还款日
		setcar_loan_date.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The monthly type picks only a day of the month. The other type picks a month and
				// a day.
				if (SELR_TYPE.equals("00A")) {
					showDialog_date_month();
				} else {
					showDialog_date_year();
				}

			}
		});

		carloanremind_time.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog_time();
			}
		});

		carloan_radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Refills every shown field from the entity of the newly chosen type.
						// SELR_TYPE is set before the setText calls because those calls fire the
						// text watchers, which would otherwise write the restored values into the
						// wrong entity.
						if (checkedId == R.id.carloan_radioButton1) {
							carloan_radioButton1.setChecked(true);
							carloanremind_money_month_tv.setText("月还金额(元)");
							SELR_TYPE = "00A";
							carloanremind_money_total.setVisibility(View.VISIBLE);
							carloanremind_month.setVisibility(View.VISIBLE);

							// Shows only the third dash-separated part of the stored date: a third
							// part of 15 is displayed as 每月15日.
							if (!loanmonth.getPay_time().equals("")) {
								setcar_loan_date_tv.setText("每月"
										+ loanmonth.getPay_time().split("-")[2]
										+ "日");
							} else {
								setcar_loan_date_tv.setText("");
							}
							carloanremind_time_tv.setText(loanmonth
									.getRemind_time());
							carloanremind_money_month_et.setText(loanmonth
									.getMoney());
							carloanremind_money_total_et.setText(loanmonth
									.getMoney_total());
							carloanremind_month_et.setText(loanmonth
									.getPay_month());
							carloanremind_remarks_et.setText(loanmonth
									.getNote());

						} else {
							carloan_radioButton2.setChecked(true);
							carloanremind_money_month_tv.setText("还款金额(元)");
							// Hiding the total and month rows keeps their watchers, which feed
							// only loanmonth, out of this type's input.
							SELR_TYPE = "00B";
							carloanremind_money_total.setVisibility(View.GONE);
							carloanremind_month.setVisibility(View.GONE);

							if (!loanyear.getPay_time().equals("")) {
								// Drops the year and shows month-day, the same form the date
								// confirm button writes.
								String[] year_array = loanyear.getPay_time()
										.split("-");
								setcar_loan_date_tv.setText(year_array[1] + "-"
										+ year_array[2]);
							} else {
								setcar_loan_date_tv.setText("");
							}
							carloanremind_time_tv.setText(loanyear
									.getRemind_time());
							carloanremind_money_month_et.setText(loanyear
									.getPay_money());
							carloanremind_remarks_et
									.setText(loanyear.getNote());

						}

					}
				});

		return_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Going back returns LOAN_REMIND unchanged, with the same code 200 a successful
				// save uses.
				result_intent.putExtra("result", LOAN_REMIND);
				setResult(200, result_intent);
				finish();

			}
		});

	}

	/**
	 * 从其他activity传递过来的intent数据
	 */
	public void initIntent() {
		// StringHelper.convertToString is applied to both extras before they are compared with
		// equals in onCreate.
		intent = getIntent();

		VEHICLE_ID = StringHelper.convertToString(intent
				.getStringExtra("VEHICLE_ID"));
		Log.e("yyy", VEHICLE_ID + "******");
		LOAN_REMIND = StringHelper.convertToString(intent
				.getStringExtra("LOAN_REMIND"));

	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		setcar_loan_date = (RelativeLayout) findViewById(R.id.setcar_loan_date);
		carloanremind_time = (RelativeLayout) findViewById(R.id.carloanremind_time);
		carloanremind_money_month = (RelativeLayout) findViewById(R.id.carloanremind_money_month);
		carloanremind_money_total = (RelativeLayout) findViewById(R.id.carloanremind_money_total);
		carloanremind_month = (RelativeLayout) findViewById(R.id.carloanremind_month);
		carloanremind_remarks = (RelativeLayout) findViewById(R.id.carloanremind_remarks);
		setcar_loan_date_tv = (TextView) findViewById(R.id.setcar_loan_date_tv);
		carloanremind_time_tv = (TextView) findViewById(R.id.carloanremind_time_tv);
		carloanremind_money_month_tv = (TextView) findViewById(R.id.carloanremind_money_month_tv);
		centerTitle = (TextView) findViewById(R.id.centerTitle);
		carloanremind_money_month_et = (EditText) findViewById(R.id.carloanremind_money_month_et);
		carloanremind_money_total_et = (EditText) findViewById(R.id.carloanremind_money_total_et);
		carloanremind_month_et = (EditText) findViewById(R.id.carloanremind_month_et);
		carloanremind_remarks_et = (EditText) findViewById(R.id.carloanremind_remarks_et);
		vio_save_btn = (TextView) findViewById(R.id.vio_save_btn);
		return_tv = (TextView) findViewById(R.id.return_tv);

		carloan_radioButton1 = (RadioButton) findViewById(R.id.carloan_radioButton1);
		carloan_radioButton2 = (RadioButton) findViewById(R.id.carloan_radioButton2);
		carloan_radioGroup = (RadioGroup) findViewById(R.id.carloan_radioGroup);
	}

	/**
	 * 选择还款日日期
	 */
	private void showDialog_date_year() {
		// Bottom sheet with a month picker and a day picker. The year is never chosen; it always
		// comes from the current date.
		final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);

		LayoutInflater inflater = LayoutInflater.from(this);

		View v = inflater.inflate(R.layout.year_month_day_pick_year, null);
		final PickerView pick_date_month = (PickerView) v
				.findViewById(R.id.pick_date_month);
		final PickerView pick_date_day = (PickerView) v
				.findViewById(R.id.pick_date_day);

		String[] time_array = null;
		// With a stored date, its month and day are preselected but its year is replaced by the
		// current one. Without one, today's parts from getTimeArray are used.
		if (!SELR_TIME.equals("")) {
			time_array = SELR_TIME.split("-");
			String[] time_array_short = getTimeArray();
			time_array[0] = time_array_short[0];
		} else {
			time_array = getTimeArray();
		}

		// 设置取消按钮点击事件
		TextView cancel = (TextView) v.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// 设置保存按钮点击事件
		final String[] ss = time_array;
		TextView confirm = (TextView) v.findViewById(R.id.confirm);
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rejects days that do not exist in the chosen month of the kept year. For
				// February in a non-leap year getActualMaximum gives 28, so picking day 30 shows a
				// toast and leaves the dialog open.
				Calendar pick_cal = Calendar.getInstance();
				pick_cal.clear();
				pick_cal.set(Integer.parseInt(ss[0]), Integer.parseInt(pick_date_month.getCurrentData()) - 1, 1);
				if (Integer.parseInt(pick_date_day.getCurrentData()) > pick_cal.getActualMaximum(Calendar.DATE)) {
					Toast.makeText(getApplicationContext(), "所选日期不存在，请重新选择", Toast.LENGTH_SHORT).show();
					return;
				}
				// Stores year-month-day in the same form getTimeArray splits, so the next open of
				// this dialog can split it again.
				SELR_TIME = ss[0] + "-" + pick_date_month.getCurrentData()
						+ "-" + pick_date_day.getCurrentData();
				setcar_loan_date_tv.setText(pick_date_month.getCurrentData()
						+ "-" + pick_date_day.getCurrentData());

				if (SELR_TYPE.equals("00A")) {
					loanmonth.setPay_time(SELR_TIME);
				} else {
					loanyear.setPay_time(SELR_TIME);
				}

				dialog.dismiss();
			}
		});
		// 年数据
		ArrayList<String> year = new ArrayList<String>();
		for (int i = 2010; i < 2030; i++) {
			year.add(i + "");
		}

		// 月数据
		ArrayList<String> month = new ArrayList<String>();
		// DecimalFormat("00") pads months to two digits, such as 03, so they match the MM part
		// passed to setSelected.
		for (int i = 1; i < 13; i++) {
			DecimalFormat df = new DecimalFormat("00");
			String str = df.format(Integer.parseInt(i + ""));
			month.add(str);
		}
		pick_date_month.setData(month); // 月

		// 天数据
		ArrayList<String> day = new ArrayList<String>();
		// Days 01 to 31 are offered here. DecimalFormat("00") pads them, e.g. 5 becomes "05",
		// so they match the zero-padded MM and dd strings used by setSelected.
		for (int i = 1; i < 32; i++) {

			DecimalFormat df = new DecimalFormat("00");
			String str = df.format(Integer.parseInt(i + ""));
			day.add(str);
		}
		pick_date_day.setData(day);

		Log.e("showTime", time_array[0] + "*******" + time_array[1] + "&&&&"
				+ time_array[2]);
		// time_array holds [year, month, day] strings, so indexes 1 and 2 preselect the stored or
		// current month and day.
		pick_date_month.setSelected(time_array[1]);// 月
		pick_date_day.setSelected(time_array[2]); // 天

		dialog.setContentView(v);
		// Pins the dialog to the bottom of the window and stretches it to the full display width.
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth(); // 宽度设置为屏幕
		dialog.getWindow().setAttributes(p);
		dialogWindow.setAttributes(p);
		dialog.show();

	}

	/**
	 * 选择还款日每月日期
	 */
	private void showDialog_date_month() {
		// Bottom sheet with only a day picker. The stored value still needs a full date, so year
		// and month are taken from the current date when the dialog opens.
		final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);

		LayoutInflater inflater = LayoutInflater.from(this);

		View v = inflater.inflate(R.layout.year_month_day_pick_month, null);

		final PickerView pick_date_day = (PickerView) v
				.findViewById(R.id.pick_date_day);
		// 天数据
		DecimalFormat df = new DecimalFormat("00");
		String[] time_array = null;
		// A stored date keeps only its day; its year and month are overwritten with today's.
		if (!SELR_TIME.equals("")) {
			time_array = SELR_TIME.split("-");
			String[] time_array_short = getTimeArray();
			time_array[0] = time_array_short[0];
			time_array[1] = time_array_short[1];
		} else {
			time_array = getTimeArray();
		}

		// 设置取消按钮点击事件
		TextView cancel = (TextView) v.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// 设置保存按钮点击事件
		final String[] ss = time_array;
		TextView confirm = (TextView) v.findViewById(R.id.confirm);
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// ss was fixed when the dialog opened, so the saved date is the current year and
				// month at that time plus the picked day.
				SELR_TIME = ss[0] + "-" + ss[1] + "-"
						+ pick_date_day.getCurrentData();
				setcar_loan_date_tv.setText("每月" + pick_date_day.getCurrentData()
						+ "日");
				if (SELR_TYPE.equals("00A")) {
					loanmonth.setPay_time(SELR_TIME);
				} else {
					loanyear.setPay_time(SELR_TIME);
				}
				dialog.dismiss();
			}
		});
		// 年数据
		ArrayList<String> year = new ArrayList<String>();
		for (int i = 2010; i < 2030; i++) {
			year.add(i + "");
		}

		// 月数据
		ArrayList<String> month = new ArrayList<String>();
		for (int i = 1; i < 13; i++) {
			String str = df.format(Integer.parseInt(i + ""));
			month.add(str);
		}

		// 天数据
		ArrayList<String> day = new ArrayList<String>();
		// Only days 01 to 28 are offered, so the chosen monthly day exists in every month.
		for (int i = 1; i < 29; i++) {
			String str = df.format(Integer.parseInt(i + ""));
			day.add(str);
		}
		pick_date_day.setData(day); // 天
		// The stored day is parsed and re-padded, so a value such as 5 still matches the picker
		// entry 05.
		pick_date_day.setSelected(df.format(Integer.parseInt(time_array[2]))); // 天

		dialog.setContentView(v);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth(); // 宽度设置为屏幕
		dialog.getWindow().setAttributes(p);
		dialogWindow.setAttributes(p);
		dialog.show();

	}

	/**
	 * 选择提醒日期
	 */
	private void showDialog_time() {
		// Bottom sheet that picks the remind value and writes it to SELR_REMIND_TIME and to the
		// active entity.
		final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);

		LayoutInflater inflater = LayoutInflater.from(this); // 获取一个布局打气器对象

		View v = inflater.inflate(R.layout.car_time_pick, null);// 找到布局
		final PickerView accidient_pickview = (PickerView) v
				.findViewById(R.id.accidient_pickview);
		// 取消
		TextView cancel = (TextView) v.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// 确定
		TextView confirm = (TextView) v.findViewById(R.id.confirm);
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SELR_REMIND_TIME = accidient_pickview.getCurrentData();
				carloanremind_time_tv.setText(SELR_REMIND_TIME);
				if (SELR_TYPE.equals("00A")) {
					loanmonth.setRemind_time(SELR_REMIND_TIME);
				} else {
					loanyear.setRemind_time(SELR_REMIND_TIME);
				}

				dialog.dismiss();
			}
		});

		ArrayList<String> reason = new ArrayList<String>();
		// Offers the unpadded strings 1 to 10 as the choices.
		for (int i = 1; i < 11; i++) {
			reason.add(i + "");
		}
		accidient_pickview.setData(reason);
		dialog.setContentView(v); // 设置布局
		Window dialogWindow = dialog.getWindow();// 获取当前Activity所在的窗体
		dialogWindow.setGravity(Gravity.BOTTOM);// 设置Dialog从窗体底部弹出
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth(); // 宽度设置为屏幕
		dialog.getWindow().setAttributes(p);
		dialogWindow.setAttributes(p);
		dialog.show();// 显示对话框

	}

	/**
	 * 获取当前的时间
	 */
	public static String[] getTimeArray() {
		// Formats the current time as yyyy-MM-dd and splits it on dashes, giving three zero-padded
		// parts: year, month, day.
		long time = System.currentTimeMillis();
		Date now = new Date(time);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");// 可以方便地修改日期格式
		System.out.println(dateFormat.format(now));
		String[] time_array = dateFormat.format(now).split("-");

		return time_array;
	}

	/**
	 * Sends the current SELR_* fields and closes the screen on success. Its result string is the
	 * response res_code, or 1 if anything throws.
	 */
	private class SetCarLoanAsyT extends AsyncTask<String, Integer, String> {
		private Map<String, Object> initResInfo;
		private String res;
		private Object source;

		@Override
		protected String doInBackground(String... params) {
			String commonParamRes = "";
			try {
				String timeStamp = TimeHelper.getCurrentTime();
				String VEHICLE_ID_1 = VEHICLE_ID;
				String userId = getUserAccount();
				String token_1 = getUserId_2();
				// The signature joins a fixed prefix, the timestamp, the user account and the
				// second id with colons. Its upper-case MD5 is sent along with the raw timestamp
				// and id.
				String str = "icity-verchileService" + timeStamp + ":"
						+ userId + ":" + token_1;
				String token = MD5Util.toMD5(str).toUpperCase();

				IcityDataApi connectApi = new IcityDataApi();
				// 保存车贷信息
				initResInfo = connectApi.setCarLoan(userId, timeStamp, token_1,
						token, VEHICLE_ID_1, SELR_ID, SELR_TYPE, SELR_TIME,
						SELR_REMIND_TIME, SELR_AMOUNT, SELR_SUM, SELR_MONTH,
						SELR_NOTE);
				// Only a res_code of 0 counts as success in onPostExecute. An exception anywhere
				// in the try forces 1.
				commonParamRes = StringHelper.convertToString(initResInfo
						.get("res_code"));
				res = StringHelper.convertToString(initResInfo.get("res_msg"));
				source = initResInfo.get("res_msg");

			} catch (Exception e) {
				e.printStackTrace();
				commonParamRes = "1";
			}
			return commonParamRes;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The server message is shown before the outcome check, so it appears for both success
			// and failure.
			Toast.makeText(SetCarLoanRemindActivity.this.getApplicationContext(), res, Toast.LENGTH_SHORT).show();
			
			try {
				if (result.equals("0") && initResInfo != null
						&& !initResInfo.isEmpty()
						&& !"null".equals(initResInfo)) {
					// A LOAN_REMIND of 00C is kept as it is. Any other value becomes 00A after a
					// successful save.
					if (!LOAN_REMIND.equals("00C")) {
						LOAN_REMIND = "00A";
					}
					result_intent.putExtra("result", LOAN_REMIND);
					// Logs a named click event through the base activity before the result is set
					// and the screen closes.
					context.viewClick(context, "Event_CS_Loan_Create");
					setResult(200, result_intent);
					finish();

				} else {
					Toast.makeText(SetCarLoanRemindActivity.this.getApplicationContext(),
							"保存失败，请检查网络，重新提交", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads the stored record for VEHICLE_ID and fills both the request fields and the matching
	 * entity. Its result string follows the same 0 and 1 rule as the save task.
	 */
	private class GetCarLoanAsyT extends AsyncTask<String, Integer, String> {
		private Map<String, Object> initResInfo;
		private String res;
		private Object source;

		@Override
		protected String doInBackground(String... params) {
			String commonParamRes = "";
			try {
				String timeStamp = TimeHelper.getCurrentTime();
				String VEHICLE_ID_1 = VEHICLE_ID;
				Log.e("yyy", VEHICLE_ID + "******");
				String userId = getUserAccount();
				String token_1 = getUserId_2();
				String str = "icity-verchileService" + timeStamp + ":"
						+ userId + ":" + token_1;
				String token = MD5Util.toMD5(str).toUpperCase();
				IcityDataApi connectApi = new IcityDataApi();
				// 查询车贷信息
				initResInfo = connectApi.getCarLoan(userId, timeStamp, token_1,
						token, VEHICLE_ID_1);
				commonParamRes = StringHelper.convertToString(initResInfo
						.get("res_code"));
				res = StringHelper.convertToString(initResInfo.get("res_msg"));
				// The record itself comes from the loan key; res_msg is kept only for logging.
				source = initResInfo.get("loan");

			} catch (Exception e) {
				e.printStackTrace();
				commonParamRes = "1";
			}
			return commonParamRes;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.e("yyy", result);
			Log.e("yyy", res);
			try {
				if (result.equals("0") && initResInfo != null
						&& !initResInfo.isEmpty()
						&& !"null".equals(initResInfo)) {
					// The loan value is assumed to be a String map; a different type throws here
					// and is caught below, leaving the form unchanged.
					HashMap<String, String> hashMap_data = (HashMap<String, String>) source;
					// 赋值属性
					SELR_ID = StringHelper.convertToString(hashMap_data
							.get("SELR_ID"));
					// VEHICLE_ID is replaced by the server's value, so a later save sends the
					// stored record's vehicle.
					VEHICLE_ID = StringHelper
							.convertToString(hashMap_data.get("VEHICLE_ID"));
					USER_ID = StringHelper.convertToString(hashMap_data
							.get("USER_ID"));
					SELR_TYPE = StringHelper.convertToString(hashMap_data
							.get("SELR_TYPE"));
					SELR_TIME = StringHelper.convertToString(hashMap_data
							.get("SELR_TIME"));
					SELR_REMIND_TIME = StringHelper.convertToString(hashMap_data
							.get("SELR_REMIND_TIME"));
					SELR_AMOUNT = StringHelper.convertToString(hashMap_data
							.get("SELR_AMOUNT"));
					SELR_SUM = StringHelper.convertToString(hashMap_data
							.get("SELR_SUM"));
					SELR_MONTH = StringHelper.convertToString(hashMap_data
							.get("SELR_MONTH"));
					SELR_NOTE = StringHelper.convertToString(hashMap_data
							.get("SELR_NOTE"));

					// Mirrors the radio listener for a loaded record. setChecked can fire that
					// listener, which refills the views from the entity, so the code after it sets
					// the entity and views again with the fetched values.
					if (SELR_TYPE.equals("00A")) {
						Log.e("yyyyy", "*******");
						carloan_radioButton1.setChecked(true);
						carloanremind_money_month_tv.setText("月还金额(元)");
						carloanremind_money_total.setVisibility(View.VISIBLE);
						carloanremind_month.setVisibility(View.VISIBLE);

						loanmonth.setPay_time(SELR_TIME);
						loanmonth.setRemind_time(SELR_REMIND_TIME);
						loanmonth.setMoney(SELR_AMOUNT);
						loanmonth.setMoney_total(SELR_SUM);
						loanmonth.setPay_month(SELR_MONTH);
						loanmonth.setNote(SELR_NOTE);

						// Shows the day part as 每月..日, the same display form the radio listener
						// uses.
						String[] array_da = loanmonth.getPay_time().split("-");
						if (array_da[2] != null) {
							setcar_loan_date_tv.setText("每月" + array_da[2]
									+ "日");
						}

						carloanremind_time_tv.setText(loanmonth
								.getRemind_time());
						carloanremind_money_month_et.setText(loanmonth
								.getMoney());
						carloanremind_money_total_et.setText(loanmonth
								.getMoney_total());
						carloanremind_month_et.setText(loanmonth.getPay_month());
						carloanremind_remarks_et.setText(loanmonth.getNote());

					} else {
						Log.e("yyyyy", "YYYYY");
						carloan_radioButton2.setChecked(true);
						carloanremind_money_month_tv.setText("还款金额(元)");
						carloanremind_money_total.setVisibility(View.GONE);
						carloanremind_month.setVisibility(View.GONE);

						loanyear.setPay_time(SELR_TIME);
						loanyear.setRemind_time(SELR_REMIND_TIME);
						loanyear.setPay_money(SELR_AMOUNT);
						loanyear.setNote(SELR_NOTE);

						// Here the full stored pay time is shown as it came from the server,
						// without splitting.
						setcar_loan_date_tv.setText(loanyear.getPay_time());

						carloanremind_time_tv.setText(loanyear
								.getRemind_time());
						carloanremind_money_month_et.setText(loanyear
								.getPay_money());
						carloanremind_remarks_et.setText(loanyear.getNote());

					}

				} else {
					// Shown whenever res_code is not 0, including when the request threw.
					Toast.makeText(SetCarLoanRemindActivity.this.getApplicationContext(),
							"获取车贷信息失败", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

}
