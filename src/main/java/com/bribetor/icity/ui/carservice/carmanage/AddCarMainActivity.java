/*
 * Lets the user add a new car or edit an existing one. The launching intent fills the form, and
 * text watchers, switches, a radio group and a plate-prefix grid write straight into the string
 * fields. On save, a background task sends those fields to the server. An empty VEHICLE_ID means
 * add mode, where the four reminder rows stay hidden, and a non-empty one means edit mode. Tapping
 * the brand row or a reminder row opens another screen for a result, and onActivityResult copies
 * the returned value back into the matching field and redraws that row.
 */
package com.bribetor.icity.ui.carservice.carmanage;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.bribetor.icity.widget.banner.ScreenParamUtil;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.Map;

/*
car_radioButton1：小型车辆   car_radioButton2:  大型车辆

 */
public class AddCarMainActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Empty means add mode and non-empty means edit mode: initData, the grid click handler and the
	 * reminder screens all branch on it, and it is sent unchanged on save.
	 */
	private String VEHICLE_ID = "";// 车辆id
	private String VEHICLE_CODE = "02";// 车辆类型代码(02：小型车辆，03：大型车辆）
	private String VEHICLE_NAME = "小型车辆";// 车辆类型
	/**
	 * Replaced only by a non-empty intent extra or by a grid pick, so it always holds some prefix
	 * when the save request is built.
	 */
	private String VEHICLE_PLACE = "甘A";// 车牌省份
	/**
	 * Holds only the part typed after the prefix; the save check requires at least 5 ASCII letters
	 * or digits here.
	 */
	private String VEHICLE_NUMBER = "";// 车牌号码
	private String VEHICLE_VIN = "";// 车架号
	private String MSG_LIMIT_REMIND = "00B";// 限行短信提醒(00A：开启，00B：关闭）
	private String BRAND_NAME = "";// 车辆名称
	private String brandId = "";// 车辆名称id
	private String BRAND_PIC = "";// 图片链接
	/**
	 * initData and onActivityResult read each of these four reminder codes three ways: 00A shows
	 * the switch on, 00B shows the text row instead of the switch, and any other value, including
	 * empty, shows the switch off.
	 */
	private String LOAN_REMIND = ""; // 贷款提醒（00A：开启，00C：关闭）
	private String INSPECT_REMIND = "";// 年检提醒（00A：开启，00C：关闭）
	private String MAINTAIN_REMIND = ""; // 维修提醒（00A：开启，00C：关闭）
	private String INSURANCE_REMIND = "";// 保险提醒（00A：开启，00C：关闭）

	private RelativeLayout ReLayout_maintain_layout, ReLayout_message_lineLayout, ReLayout_car_insurance,
			ReLayout_car_year_review, ReLayout_car_loan, ReLayout_vin, ReLayout_select_car;
	private TextView  centerTitle, return_tv, vio_save_btn, maintain_layout_tv, car_insurance_tv, car_year_review_tv,
			car_loan_tv, select_car_tv, vio_choice_car_num_head_text;
	private ImageView vio_choice_car_num_img, vin_imageView, select_car_imageView;

	private RadioGroup car_radioGroup;
	private RadioButton car_radioButton1, car_radioButton2;
	private SwitchButton sb_ios, maintain_iosbutton, insurance_iosbutton, year_review_iosbutton, loan_iosbutton;
	private EditText vin_et;
	private EditText vio_car_num_input_et;
	private GridView vio_car_num_head_gridview;
	private Intent intent;
	private AreaAdapter adapter;
	/**
	 * The last prefix picked in the grid, which AreaAdapter highlights; it stays empty until the
	 * first pick, so no cell is highlighted when the grid first opens.
	 */
	private String selectedArea = "";
	/**
	 * Fifteen entries; a grid position indexes this array directly, both in AreaAdapter and in the
	 * item click handler.
	 */
	private String[] category_area = { "甘A", "甘B", "甘C", "甘D", "甘E", "甘F", "甘G", "甘H",
			"甘J", "甘K", "甘L", "甘M", "甘N", "甘O", "甘P" };
	private BaseActivity context;

	private LinearLayout car_service, car_plat_linLayout, gridview_linLayout, save_linLayout,
			loan_linLayout, main_linLayout, car_year_linLayout, insurance_linLayout;

	/**
	 * These five request codes match the literal cases 1 to 5 in onActivityResult, so changing a
	 * value here also means changing that case.
	 */
	private int CAR_SELECT_RECODE = 1;
	private int CAR_LOAN_RECODE = 2;
	private int CAR_MAINTAINI_RECODE = 3;
	private int CAR_REVIEW_RECODE = 4;
	private int CAR_INSURANCE_RECODE = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before initIntent and initData, because initData writes into the
		// views, and initIntent must run before initData, because initData reads the fields it
		// sets.
		setContentView(R.layout.activity_addcar_main);
		context = this;
		initView();
		initIntent();
		initData();

		// Created here but attached to the grid only when the prefix picker is opened in onClick.
		adapter = new AreaAdapter();
		
		
		/* 车辆维修保险*/
		ReLayout_maintain_layout.setOnClickListener(this);
		ReLayout_car_insurance.setOnClickListener(this);
		/*年检 汽车贷款*/
		ReLayout_car_year_review.setOnClickListener(this);
		ReLayout_car_loan.setOnClickListener(this);
		
		vin_imageView.setOnClickListener(this);
		ReLayout_select_car.setOnClickListener(this);
		vio_choice_car_num_head_text.setOnClickListener(this);
		vio_choice_car_num_img.setOnClickListener(this);
		vio_save_btn.setOnClickListener(this);
		return_tv.setOnClickListener(this);
		/* gridview 选择车牌标识 */
		vio_car_num_head_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking a prefix restores the form that onClick hid when the grid opened; the
				// four reminder rows come back only in edit mode, matching what initData showed.
				vio_choice_car_num_head_text.setText(category_area[position]);
				gridview_linLayout.setVisibility(View.GONE);
				car_plat_linLayout.setVisibility(View.VISIBLE);
				ReLayout_vin.setVisibility(View.VISIBLE);
				ReLayout_select_car.setVisibility(View.VISIBLE);
				ReLayout_message_lineLayout.setVisibility(View.VISIBLE);
				car_service.setVisibility(View.VISIBLE);
				if(VEHICLE_ID.equals("")) {
					ReLayout_car_loan.setVisibility(View.GONE);
					ReLayout_car_year_review.setVisibility(View.GONE);
					ReLayout_car_insurance.setVisibility(View.GONE);
					ReLayout_maintain_layout.setVisibility(View.GONE);
				}else {
					ReLayout_car_loan.setVisibility(View.VISIBLE);
					ReLayout_car_year_review.setVisibility(View.VISIBLE);
					ReLayout_car_insurance.setVisibility(View.VISIBLE);
					ReLayout_maintain_layout.setVisibility(View.VISIBLE);
				}
				
				save_linLayout.setVisibility(View.VISIBLE);
				// Read back from the text view that was just set, so it equals
				// category_area[position]; selectedArea is stored so the same cell is highlighted
				// the next time the grid opens.
				VEHICLE_PLACE = vio_choice_car_num_head_text.getText().toString().trim();
				selectedArea = category_area[position];
			}
		});

		/* 大型车辆与小型车辆切换RadioGroup的监听 */
		car_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// This listener is attached after initData has already checked a button, so that
				// initial check leaves the type fields as the intent gave them; afterwards any id
				// other than car_radioButton1 counts as a large vehicle.
				switch (checkedId) {
				case R.id.car_radioButton1:
					VEHICLE_NAME = "小型车辆";
					VEHICLE_CODE = "02";
					break;
				default:
					VEHICLE_NAME = "大型车辆";
					VEHICLE_CODE = "03";
					break;
				}
			}
		});

	}

	/**
	 * Looks up every view this screen touches and caches it in a field; all later methods assume
	 * these fields are non-null.
	 */
	public void initView() {
		car_plat_linLayout = (LinearLayout) findViewById(R.id.car_plat_linLayout);
		gridview_linLayout = (LinearLayout) findViewById(R.id.gridview_linLayout);
		car_service = (LinearLayout) findViewById(R.id.car_service);
		loan_linLayout = (LinearLayout) findViewById(R.id.loan_linLayout);
		main_linLayout = (LinearLayout) findViewById(R.id.main_linLayout);
		car_year_linLayout = (LinearLayout) findViewById(R.id.car_year_linLayout);
		insurance_linLayout = (LinearLayout) findViewById(R.id.insurance_linLayout);
		ReLayout_message_lineLayout = (RelativeLayout) findViewById(R.id.ReLayout_message_lineLayout);
		save_linLayout = (LinearLayout) findViewById(R.id.save_linLayout);

		ReLayout_maintain_layout = (RelativeLayout) findViewById(R.id.ReLayout_maintain_layout);
		ReLayout_car_insurance = (RelativeLayout) findViewById(R.id.ReLayout_car_insurance);
		ReLayout_car_year_review = (RelativeLayout) findViewById(R.id.ReLayout_car_year_review);
		ReLayout_car_loan = (RelativeLayout) findViewById(R.id.ReLayout_car_loan);
		ReLayout_vin = (RelativeLayout) findViewById(R.id.ReLayout_vin);
		ReLayout_select_car = (RelativeLayout) findViewById(R.id.ReLayout_select_car);
		vio_choice_car_num_head_text = (TextView) findViewById(R.id.vio_choice_car_num_head_text);
		
		car_loan_tv = (TextView) findViewById(R.id.car_loan_tv);
		maintain_layout_tv = (TextView) findViewById(R.id.maintain_layout_tv); 
		car_year_review_tv = (TextView) findViewById(R.id.car_year_review_tv);
		car_insurance_tv = (TextView) findViewById(R.id.car_insurance_tv);
		select_car_tv = (TextView) findViewById(R.id.select_car_tv);
		
		return_tv = (TextView) findViewById(R.id.return_tv);
		vio_save_btn = (TextView) findViewById(R.id.vio_save_btn);
		centerTitle = (TextView) findViewById(R.id.centerTitle);
		vio_choice_car_num_img = (ImageView) findViewById(R.id.vio_choice_car_num_img);
		vin_imageView = (ImageView) findViewById(R.id.vin_imageView);
		select_car_imageView = (ImageView) findViewById(R.id.select_car_imageView);
		
		car_radioGroup = (RadioGroup) findViewById(R.id.car_radioGroup);
		car_radioButton1 = (RadioButton) findViewById(R.id.car_radioButton1);
		car_radioButton2 = (RadioButton) findViewById(R.id.car_radioButton2);
		vio_car_num_head_gridview = (GridView) findViewById(R.id.vio_car_num_head_gridview);
		vin_et = (EditText) findViewById(R.id.vin_et);
		vio_car_num_input_et = (EditText) findViewById(R.id.vio_car_num_input_et);
		sb_ios = (SwitchButton) findViewById(R.id.sb_ios);
		
		loan_iosbutton = (SwitchButton) findViewById(R.id.loan_iosbutton);
		maintain_iosbutton = (SwitchButton) findViewById(R.id.maintain_iosbutton);
		year_review_iosbutton = (SwitchButton) findViewById(R.id.year_review_iosbutton);
		insurance_iosbutton = (SwitchButton) findViewById(R.id.insurance_iosbutton);
		
	}

	/**
	 * VEHICLE_CODE, VEHICLE_NAME, VEHICLE_PLACE and MSG_LIMIT_REMIND keep their defaults when
	 * their extra is empty, while every other field is overwritten outright. For example, an
	 * intent with no extras gives add mode with 02, 小型车辆, 甘A and 00B, and empty reminders.
	 */
	public void initIntent() {
		intent = getIntent();
		VEHICLE_ID = StringHelper.convertToString(intent.getStringExtra("VEHICLE_ID"));
		if(!StringHelper.convertToString(intent.getStringExtra("VEHICLE_CODE")).equals(""))
			VEHICLE_CODE = StringHelper.convertToString(intent.getStringExtra("VEHICLE_CODE"));
		if(!StringHelper.convertToString(intent.getStringExtra("VEHICLE_NAME")).equals(""))
			VEHICLE_NAME = StringHelper.convertToString(intent.getStringExtra("VEHICLE_NAME"));
		if(!StringHelper.convertToString(intent.getStringExtra("VEHICLE_PLACE")).equals(""))
			VEHICLE_PLACE = StringHelper.convertToString(intent.getStringExtra("VEHICLE_PLACE"));
		VEHICLE_NUMBER = StringHelper.convertToString(intent.getStringExtra("VEHICLE_NUMBER"));
		VEHICLE_VIN = StringHelper.convertToString(intent.getStringExtra("VEHICLE_VIN"));
		BRAND_PIC = StringHelper.convertToString(intent.getStringExtra("BRAND_PIC"));
		BRAND_NAME = StringHelper.convertToString(intent.getStringExtra("BRAND_NAME"));
		brandId = StringHelper.convertToString(intent.getStringExtra("BRAND_ID"));

		if(!StringHelper.convertToString(intent.getStringExtra("MSG_LIMIT_REMIND")).equals(""))
			MSG_LIMIT_REMIND = StringHelper.convertToString(intent.getStringExtra("MSG_LIMIT_REMIND"));
		
		LOAN_REMIND = StringHelper.convertToString(intent.getStringExtra("LOAN_REMIND"));

		INSPECT_REMIND = StringHelper.convertToString(intent.getStringExtra("INSPECT_REMIND"));

		MAINTAIN_REMIND = StringHelper.convertToString(intent.getStringExtra("MAINTAIN_REMIND"));
	
		INSURANCE_REMIND = StringHelper.convertToString(intent.getStringExtra("INSURANCE_REMIND"));
	
		
		Log.e("carmy", VEHICLE_ID+ "**********");
		Log.e("carmy", VEHICLE_CODE+ "**********");
		Log.e("carmy",VEHICLE_NAME + "**********");
		Log.e("carmy",VEHICLE_PLACE + "**********");
		Log.e("carmy",VEHICLE_NUMBER + "**********");
		Log.e("carmy",VEHICLE_VIN + "**********");
		Log.e("carmy",BRAND_NAME + "**********");
		Log.e("carmy",brandId + "********");
		Log.e("carmy",BRAND_PIC + "**********");
	}

	/**
	 * Turns the fields set by initIntent into the initial screen state and attaches the listeners
	 * that keep those fields in step with later edits.
	 */
	public void initData() {
		Log.e("yyy",VEHICLE_ID + "******");
		if(!VEHICLE_ID.equals("")) {
			centerTitle.setText("修改车辆");
			
			
			ReLayout_car_loan.setVisibility(View.VISIBLE);
			ReLayout_car_year_review.setVisibility(View.VISIBLE);
			ReLayout_car_insurance.setVisibility(View.VISIBLE);
			ReLayout_maintain_layout.setVisibility(View.VISIBLE);
		}else {
			centerTitle.setText("添加车辆");
			
			
			ReLayout_car_loan.setVisibility(View.GONE);
			ReLayout_car_year_review.setVisibility(View.GONE);
			ReLayout_car_insurance.setVisibility(View.GONE);
			ReLayout_maintain_layout.setVisibility(View.GONE);
		}
		
		/*车辆类型*/
		if(VEHICLE_NAME.equals("小型车辆"))
			car_radioButton1.setChecked(true);
		else
			car_radioButton2.setChecked(true);
		
		/*车牌*/
		if(VEHICLE_PLACE.equals("")) {
			vio_choice_car_num_head_text.setText("甘A");
		}else {
			vio_choice_car_num_head_text.setText(VEHICLE_PLACE);
		}
		// The text is set before the watcher is attached, so this prefill does not go through the
		// watcher; VEHICLE_NUMBER already holds the same value.
		vio_car_num_input_et.setText(VEHICLE_NUMBER);
		vio_car_num_input_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Keeps the field equal to the box after every edit, so the save path reads the
				// field and never reads the EditText.
				VEHICLE_NUMBER = StringHelper.convertToString(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// The switch listeners are attached before the setChecked calls further down, so any
		// change of checked state made there runs them and rewrites the matching field.
		sb_ios.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					MSG_LIMIT_REMIND = "00A";
					// Reports the toggle through the base activity's viewClick under a named
					// event, in addition to updating the field.
					context.viewClick(context,"Event_CS_Sms_Open");
				}else {
					MSG_LIMIT_REMIND = "00B";
					context.viewClick(context,"Event_CS_Sms_Close");
				}
			}
		});
		loan_iosbutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					LOAN_REMIND = "00A";
				}else {
					LOAN_REMIND = "00C";
				}
			}
		});
		
		maintain_iosbutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					MAINTAIN_REMIND = "00A";
				}else {
					MAINTAIN_REMIND = "00C";
				}
			}
		});
		year_review_iosbutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					INSPECT_REMIND = "00A";
				}else {
					INSPECT_REMIND = "00C";
				}
			}
		});
		insurance_iosbutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					INSURANCE_REMIND = "00A";
				}else {
					INSURANCE_REMIND = "00C";
				}
			}
		});
		
		
		/*车架号*/
		vin_et.setText(VEHICLE_VIN);
		vin_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				VEHICLE_VIN = StringHelper.convertToString(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		/*选择车型*/
		select_car_tv.setText(BRAND_NAME);
		// Only 00A turns the limit-reminder switch on; any other stored value leaves it off.
		if(MSG_LIMIT_REMIND.equals("00A")) {
			sb_ios.setChecked(true);
		}else {
			sb_ios.setChecked(false);
		}
		
		/*汽车贷款*/
		if(LOAN_REMIND.equals("00A")) {
			// Worked case: in add mode LOAN_REMIND is empty, so neither 00A nor 00B matches and
			// the last branch shows the switch in the off position.
			car_loan_tv.setVisibility(View.GONE);
			loan_linLayout.setVisibility(View.VISIBLE);
			loan_iosbutton.setChecked(true);
		}else if(LOAN_REMIND.equals("00B")){
			car_loan_tv.setVisibility(View.VISIBLE);
			loan_linLayout.setVisibility(View.GONE);
		}else {
			car_loan_tv.setVisibility(View.GONE);
			loan_linLayout.setVisibility(View.VISIBLE);
			loan_iosbutton.setChecked(false);
		}
		/*车辆维修*/
		if(MAINTAIN_REMIND.equals("00A")) {
			maintain_layout_tv.setVisibility(View.GONE);
			main_linLayout.setVisibility(View.VISIBLE);
			maintain_iosbutton.setChecked(true);
		}else if(MAINTAIN_REMIND.equals("00B")) {
			maintain_layout_tv.setVisibility(View.VISIBLE);
			main_linLayout.setVisibility(View.GONE);
		}else {
			maintain_layout_tv.setVisibility(View.GONE);
			main_linLayout.setVisibility(View.VISIBLE);
			maintain_iosbutton.setChecked(false);
		}
		/*年检提醒*/
		if(INSPECT_REMIND.equals("00A")) {
			car_year_review_tv.setVisibility(View.GONE);
			car_year_linLayout.setVisibility(View.VISIBLE);
			year_review_iosbutton.setChecked(true);
		}else if(INSPECT_REMIND.equals("00B")) {
			car_year_review_tv.setVisibility(View.VISIBLE);
			car_year_linLayout.setVisibility(View.GONE);
		}else {
			car_year_review_tv.setVisibility(View.GONE);
			car_year_linLayout.setVisibility(View.VISIBLE);
			year_review_iosbutton.setChecked(false);
		}
		/*汽车保险*/
		if(INSURANCE_REMIND.equals("00A")) {
			car_insurance_tv.setVisibility(View.GONE);
			insurance_linLayout.setVisibility(View.VISIBLE);
			insurance_iosbutton.setChecked(true);
		}else if(INSURANCE_REMIND.equals("00B")) {
			car_insurance_tv.setVisibility(View.VISIBLE);
			insurance_linLayout.setVisibility(View.GONE);
		}else {
			car_insurance_tv.setVisibility(View.GONE);
			insurance_linLayout.setVisibility(View.VISIBLE);
			insurance_iosbutton.setChecked(false);
		}
		

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vio_choice_car_num_head_text:
		case R.id.vio_choice_car_num_img:
			// Opening the prefix grid hides the rest of the form until a cell is picked;
			// car_service is set visible and then hidden, so it ends up hidden.
			gridview_linLayout.setVisibility(View.VISIBLE);
			vio_car_num_head_gridview.setVisibility(View.VISIBLE);
			car_plat_linLayout.setVisibility(View.GONE);
			ReLayout_vin.setVisibility(View.GONE);
			ReLayout_select_car.setVisibility(View.GONE);
			ReLayout_message_lineLayout.setVisibility(View.GONE);
			car_service.setVisibility(View.VISIBLE);
			ReLayout_car_loan.setVisibility(View.GONE); 
			ReLayout_car_year_review.setVisibility(View.GONE);
			ReLayout_car_insurance.setVisibility(View.GONE);
			ReLayout_maintain_layout.setVisibility(View.GONE);
			car_service.setVisibility(View.GONE);
			
			save_linLayout.setVisibility(View.GONE);
			// The adapter is set again on each opening so every cell is redrawn and the current
			// selectedArea is highlighted.
			vio_car_num_head_gridview.setAdapter(adapter);
			break;
		case R.id.vin_imageView://车架号未选图片
			showDialog();
			break;
		case R.id.ReLayout_select_car: 
			// The chosen brand comes back in onActivityResult under CAR_SELECT_RECODE.
			Intent intent = new Intent(getApplicationContext(), SelectCarActivity.class);
			startActivityForResult(intent, CAR_SELECT_RECODE);
			break;
		case R.id.ReLayout_car_loan: //汽车贷款
			Intent intent_loan = new Intent(getApplicationContext(), SetCarLoanRemindActivity.class);
			// The current code and vehicle id are passed out, and the reminder screen returns its
			// new code as the "result" extra.
			intent_loan.putExtra("LOAN_REMIND", LOAN_REMIND);
			intent_loan.putExtra("VEHICLE_ID", VEHICLE_ID);
			Log.e("yyy",VEHICLE_ID + "******");
			startActivityForResult(intent_loan, CAR_LOAN_RECODE);
			break;
		case R.id.ReLayout_maintain_layout://车辆维修
			Intent intent_maintain = new Intent(getApplicationContext(), CarMaintainRecordActivity.class);
			intent_maintain.putExtra("MAINTAIN_REMIND", MAINTAIN_REMIND);
			intent_maintain.putExtra("VEHICLE_ID", VEHICLE_ID);
			// MAINTAIN_ADD is "0" when the stored code is 00B and "1" for every other value,
			// including empty.
			String MAINTAIN_ADD = "";
			if(MAINTAIN_REMIND.equals("00B")) 
				MAINTAIN_ADD = "0";
			else 
				MAINTAIN_ADD = "1";
			intent_maintain.putExtra("MAINTAIN_ADD", MAINTAIN_ADD);
			startActivityForResult(intent_maintain, CAR_MAINTAINI_RECODE);
			break;
		case R.id.ReLayout_car_year_review://年检
			Intent intent_review = new Intent(getApplicationContext(), SetCarYearReviewActivity.class);
			intent_review.putExtra("INSPECT_REMIND", INSPECT_REMIND);
			intent_review.putExtra("VEHICLE_ID", VEHICLE_ID);
			Log.e("yyy",VEHICLE_ID + "******");
			
			Log.e("yyy",INSPECT_REMIND + "******");
			startActivityForResult(intent_review, CAR_REVIEW_RECODE);
			break;
		case R.id.ReLayout_car_insurance://汽车保险
			Intent intent_insurance = new Intent(getApplicationContext(), SetCarInsuranceActivity.class);
			intent_insurance.putExtra("INSURANCE_REMIND", INSURANCE_REMIND);
			intent_insurance.putExtra("VEHICLE_ID", VEHICLE_ID);
			Log.e("yyy",VEHICLE_ID + "******");
			
			startActivityForResult(intent_insurance, CAR_INSURANCE_RECODE);
			break;
			
		case R.id.vio_save_btn://保存
			// Checks run in order and stop at the first failure. The plate must have at least 5
			// characters and contain no character outside ASCII letters and digits; "A1234"
			// passes, while "A12-3" and "A123" fail. The VIN may be empty, but if it is given it
			// needs 17 or more such characters. A brand must be chosen.
			if(VEHICLE_NUMBER.length() < 5 || VEHICLE_NUMBER.matches(".*[^a-zA-Z0-9]+.*"))
				Toast.makeText(getApplicationContext(), "请填写正确的车牌号", Toast.LENGTH_SHORT).show();
			else if(!VEHICLE_VIN.equals("") && (VEHICLE_VIN.length() < 17 || VEHICLE_VIN.matches(".*[^a-zA-Z0-9]+.*")))
				Toast.makeText(getApplicationContext(), "请填写正确的车架号", Toast.LENGTH_SHORT).show();
			else if(BRAND_NAME.equals(""))
				Toast.makeText(getApplicationContext(), "请选择车辆品牌", Toast.LENGTH_SHORT).show();
			else 
				new SetCarBaseAsyT().execute();
			break;
		case R.id.return_tv:
			// Closes the screen without saving.
			finish();
			break;	
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The resultCode is never checked; only a non-null data intent decides whether a field is
		// updated, so a result that carries no intent leaves everything as it was.
		switch (requestCode) {
		case 1:
			if (data != null) {
				// The brand name, id and picture are all replaced from the picker's extras; only
				// the name is shown, and all three are sent on save.
				BRAND_NAME = data.getStringExtra("brandName");
				brandId = data.getStringExtra("brandId");
				BRAND_PIC = data.getStringExtra("brandPic");
				Log.e("BBB", BRAND_NAME + "*******33");
				Log.e("BBB", brandId + "*******33");
				Log.e("BBB", BRAND_PIC + "*******33");
				select_car_tv.setText(BRAND_NAME);
			}
			break;
		case 2: // 贷款
			if (data != null) {
				// The returned code goes through the same three-way display rule that initData
				// uses for this row.
				LOAN_REMIND = StringHelper.convertToString(data.getStringExtra("result"));
				if (LOAN_REMIND.equals("00A")) {
					car_loan_tv.setVisibility(View.GONE);
					loan_linLayout.setVisibility(View.VISIBLE);
					loan_iosbutton.setChecked(true);
				} else if(LOAN_REMIND.equals("00B")){
					car_loan_tv.setVisibility(View.VISIBLE);
					loan_linLayout.setVisibility(View.GONE);
				}else {
					car_loan_tv.setVisibility(View.GONE);
					loan_linLayout.setVisibility(View.VISIBLE);
					loan_iosbutton.setChecked(false);
				}
			}
			break;
		case 3: // 维修
			Log.e("uuuuuu", "*****&&&&&&&&&*");
			if (data != null) { 
				Log.e("uuuuuu", "******");
				// The returned maintenance code also decides the MAINTAIN_ADD flag the next time
				// this row is tapped.
				MAINTAIN_REMIND = StringHelper.convertToString(data.getStringExtra("result"));
				Log.e("uuuuuu", MAINTAIN_REMIND);
				if (MAINTAIN_REMIND.equals("00A")) {
					maintain_layout_tv.setVisibility(View.GONE);
					main_linLayout.setVisibility(View.VISIBLE);
					maintain_iosbutton.setChecked(true);
				} else if(MAINTAIN_REMIND.equals("00B")){
					maintain_layout_tv.setVisibility(View.VISIBLE);
					main_linLayout.setVisibility(View.GONE);
				}else {
					maintain_layout_tv.setVisibility(View.GONE);
					main_linLayout.setVisibility(View.VISIBLE);
					maintain_iosbutton.setChecked(false);
				}
			}
			break;
		case 4: // 年检
			if (data != null) {
				INSPECT_REMIND = StringHelper.convertToString(data.getStringExtra("result"));
				if (INSPECT_REMIND.equals("00A")) {
					car_year_review_tv.setVisibility(View.GONE);
					car_year_linLayout.setVisibility(View.VISIBLE);
					year_review_iosbutton.setChecked(true);
				} else if(INSPECT_REMIND.equals("00B")){
					car_year_review_tv.setVisibility(View.VISIBLE);
					car_year_linLayout.setVisibility(View.GONE);
				}else {
					car_year_review_tv.setVisibility(View.GONE);
					car_year_linLayout.setVisibility(View.VISIBLE);
					year_review_iosbutton.setChecked(false);
				}
					
			}
			break;
		case 5: // 保险
			if (data != null) {
				INSURANCE_REMIND = StringHelper.convertToString(data.getStringExtra("result"));
				if (INSURANCE_REMIND.equals("00A")) {
					car_insurance_tv.setVisibility(View.GONE);
					insurance_linLayout.setVisibility(View.VISIBLE);
					insurance_iosbutton.setChecked(true);
				} else if(INSURANCE_REMIND.equals("00B")){
					car_insurance_tv.setVisibility(View.VISIBLE);
					insurance_linLayout.setVisibility(View.GONE);
				}else {
					car_insurance_tv.setVisibility(View.GONE);
					insurance_linLayout.setVisibility(View.VISIBLE);
					insurance_iosbutton.setChecked(false);
				}
					
			}
			break;
		}
	}
	
	//车架号提示弹框
	public void showDialog() {
	
			// Shows the VIN hint as a dialog that fills the screen and closes when its root layout
			// is tapped.
			final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.vin_layout, null);
			RelativeLayout Rel_layout = (RelativeLayout) view.findViewById(R.id.Rel_layout);
			Rel_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setContentView(view);//将自定义的布局文件设置给dialog
			Window dialogWindow = dialog.getWindow();
			WindowManager m = getWindowManager();
			Display d = m.getDefaultDisplay(); //获取屏幕解析器   
				WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); //获取对话框当前的参数值
				// The dialog window is sized to the full width and height of the default display
				// before it is shown.
				p.width = d.getWidth(); //宽度设置为屏幕
			p.height = d.getHeight(); //高度设置为屏幕
			dialog.getWindow().setAttributes(p); //设置生效
			dialogWindow.setAttributes(p);
			dialog.show(); //将自定义的Dialog显示出来
		
	}
	
	/**
	 * Sends every form field to the server off the main thread and closes the screen when the
	 * server reports success.
	 */
	private class SetCarBaseAsyT extends AsyncTask<String, Integer, String> {
		private Object source;
		private Map<String, Object> initResInfo;
		private String res;

		@Override
		protected String doInBackground(String... params) {
			try {
				// The request is signed by joining a fixed prefix, the current time, the user
				// account and the user id with colons, passing the result through MD5Util.toMD5
				// and uppercasing it; the same time, account and id values are also sent alongside
				// the signature.
				String userAccount = getUserAccount();
				String time = TimeHelper.getCurrentTime();
				String userId = getUserId_2();
				String sign = "<SIGN_SECRET>" + time + ":" + userAccount
						+ ":" + userId;
				IcityDataApi api = new IcityDataApi();
				initResInfo = api.setCarBase(userAccount, time, userId,
						MD5Util.toMD5(sign).toUpperCase(), VEHICLE_ID,
						VEHICLE_CODE, VEHICLE_NAME, VEHICLE_PLACE,
						VEHICLE_NUMBER, VEHICLE_VIN, MSG_LIMIT_REMIND,
						brandId, BRAND_NAME, BRAND_PIC, LOAN_REMIND,
						MAINTAIN_REMIND, INSPECT_REMIND, INSURANCE_REMIND);
				// The server's res_code becomes the task result, and res_msg is kept so
				// onPostExecute can show it.
				String res_code = StringHelper.convertToString(initResInfo
						.get("res_code"));
				res = StringHelper
						.convertToString(initResInfo.get("res_msg"));
				source = initResInfo.get("res_msg");				
				return res_code;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached only when an exception was thrown, and "1" is not "0", so onPostExecute then
			// leaves the screen open.
			return "1";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The server message is shown whatever the outcome, before the result is checked.
			Toast.makeText(getApplicationContext(), res, Toast.LENGTH_SHORT).show();
			try {
				// Only a result of "0" with a non-empty response map reports the create event and
				// closes the screen; any other code keeps the form open for another try.
				if (result.equals("0")) {
					if (initResInfo == null || initResInfo.isEmpty()
							|| "null".equals(initResInfo))
						return ;
					//Event_CS_Car_Create 添加车辆完成
					context.viewClick(context,"Event_CS_Car_Create");
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/* gridview----开始 */
	class AreaAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One grid cell per entry of category_area.
			return category_area.length;
		}

		@Override
		public Object getItem(int i) {
			return category_area[i];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.activity_traffic_area_item_layout,null);
				viewHolder.text = (TextView)convertView.findViewById(R.id.textView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			// The cell whose text equals selectedArea gets a colored background with white text;
			// every other cell is redrawn white, which also clears any highlight left on a
			// recycled view.
			viewHolder.text.setText(category_area[position]);
			if(category_area[position].equals(selectedArea)){
				convertView.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.color_255_102_0));
				viewHolder.text.setTextColor(getApplicationContext().getResources().getColor(R.color.white));
			}else{
				convertView.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.white));
				viewHolder.text.setTextColor(getApplicationContext().getResources().getColor(R.color.news_title_color));
			}
			// Each cell's height is one fifth of the screen width; for example, a 1080 px wide
			// screen gives 216 px.
			int height = ScreenParamUtil.GetScreenWidthPx(AddCarMainActivity.this)/5;
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.text.getLayoutParams();
			params.height = height;
			viewHolder.text.setLayoutParams(params);
			return convertView;
		}

		/**
		 * Caches the cell's TextView in the view tag so recycled views skip findViewById.
		 */
		private class ViewHolder {
			private TextView text;
		}

	}
	/* gridview----结束 */
	
}
