/*
 * Lets the user enter or edit a car's type, area, plate number and frame number, then opens the
 * violation screen for that car. A car passed in under "carInfo" puts the screen in edit mode;
 * without one, a new car is created. Type and area come back from two picker screens through
 * onActivityResult, using request codes 0 and 1. The manage button checks the fields and copies
 * them into carInfo. While saveFlag is "0" it stores the car before moving on, and for a signed-in
 * user the screen moves on only once the server call returns. A tap-to-close overlay about the
 * frame number is tracked by flog, so the back key closes it first.
 */
package com.bribetor.icity.ui.driver;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.model.CarInfo;
import com.bribetor.icity.model.MotorIllegalInfo;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.CompleteQuit;
import com.bribetor.icity.util.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MotorCarEditActivity extends BaseActivity {

	private LinearLayout carTypeLayout;
	private LinearLayout areaLayout;
	private LinearLayout saveCheckBox;
	private EditText carNumView;
	private EditText carSNView;

	private ProgressDialog dialog;
	private Context context;
	private ImageView checkBox;
	private ImageView carVinInfo;
	private TextView carType;
	private TextView carEara;
	private TextView centerTitle;
	private TextView shareButton;
	private TextView manageBt;
	private CarInfo carInfo;
	/**
	 * "0" means the car is stored when the user confirms, and setSave flips it to "1", which skips
	 * storing. In edit mode the save check box is hidden, so the value stays "0".
	 */
	private String saveFlag = "0";

	private String carTypeStr = "";
	private String carTypeCodeStr = "02";
	private String carAreaStr = "";

	private ArrayList<MotorIllegalInfo> motorIllegalList;

	private String results = "";

	private RelativeLayout rl;
	/**
	 * True while the frame-number overlay rl is shown; the overlay's own click listener and
	 * onKeyDown both clear it.
	 */
	private boolean flog = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this comes before
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_edit);
		this.context = this;
		CompleteQuit.getInstance().addActivity(this);
		// Null when the screen is opened to add a car; initLayout uses that to choose between edit
		// and add mode.
		carInfo = (CarInfo) getIntent().getSerializableExtra("carInfo");
		initLayout();
		initListener();
	}

	private void initLayout() {
		shareButton = (TextView) findViewById(R.id.shareButton);
		centerTitle = (TextView) findViewById(R.id.centerTitle);
		carTypeLayout = (LinearLayout) findViewById(R.id.car_type_layout);
		areaLayout = (LinearLayout) findViewById(R.id.arear_layout);
		saveCheckBox = (LinearLayout) findViewById(R.id.save_checkBox);
		carNumView = (EditText) findViewById(R.id.car_num_edit);
		carSNView = (EditText) findViewById(R.id.car_vin_edit);
		checkBox = (ImageView) findViewById(R.id.checkBox);
		carVinInfo = (ImageView) findViewById(R.id.vinInfoImg);
		carType = (TextView) findViewById(R.id.car_type);
		carEara = (TextView) findViewById(R.id.car_arear);
		manageBt = (TextView) findViewById(R.id.manageBt);

		rl = (RelativeLayout) findViewById(R.id.vinRl);

		rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				rl.setVisibility(View.GONE);
				flog = false;
			}
		});

		shareButton.setVisibility(View.INVISIBLE);

		if (carInfo != null) {
			centerTitle.setText("编辑车辆");
			carType.setText(carInfo.getCarType() == null ? "" : carInfo
					.getCarType()); // 车型
			carEara.setText(carInfo.getCarArea() == null ? "" : carInfo
					.getCarArea()); // 城市
			carNumView
					.setText(carInfo.getCarNum() == null ? "" : carInfo
							.getCarNum()); // 车牌号
			carSNView
					.setText(carInfo.getCarSN() == null ? "" : carInfo
							.getCarSN()); // 车架号
			// Hiding the save option in edit mode leaves saveFlag at "0", so an edited car is
			// stored when confirmed.
			saveCheckBox.setVisibility(View.GONE);
			if (carInfo.getCarTypeCode() != null) {
				carTypeCodeStr = carInfo.getCarTypeCode();
			}

		} else {
			centerTitle.setText("添加车辆");
			// A fresh CarInfo gives the confirm handler an object to copy the fields into, and it
			// starts with the same "02" code as carTypeCodeStr.
			carInfo = new CarInfo();
			carInfo.setCarTypeCode("02");
		}

	}

	/**
	 * Toggles saveFlag between "0" and "1" and swaps the check box image to match.
	 */
	public void setSave(View view) {
		if ("0".equals(saveFlag)) {
			checkBox.setImageResource(R.drawable.address_selected);
			saveFlag = "1";
		} else {
			checkBox.setImageResource(R.drawable.address_none);
			saveFlag = "0";
		}
	}

	private void initListener() {
		carTypeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, SelectCarTypeActivity.class);
				// Request code 0 tells onActivityResult that the type picker answered; the area
				// picker below uses 1.
				startActivityForResult(intent, 0);
			}
		});

		areaLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, SelectCarAreaActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		carVinInfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				rl.setVisibility(View.VISIBLE);
				flog = true;
			}
		});

		manageBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("".equals(carNumView.getText().toString())) {
					carNumView.setError(Html
							.fromHtml("<font color=#808183>车牌号不能为空</font>"));
					return;
				}
				// The plate must be exactly 5 characters after trimming: "A1234" passes and "A123"
				// fails. The province prefix comes from the area picker, and the violation screen
				// shows the two joined.
				if (carNumView.getText().toString().trim().length() != 5) {
					carNumView.setError(Html
							.fromHtml("<font color=#808183>车牌号格式不符</font>"));
					return;
				}
				if ("".equals(carSNView.getText().toString())) {
					carSNView.setError(Html
							.fromHtml("<font color=#808183>车架号不能为空</font>"));
					return;
				}
				// Catches input made only of spaces, such as "   ", which gets past the empty
				// check above.
				if (carSNView.getText().toString().trim().length() == 0) {
					carSNView.setError(Html
							.fromHtml("<font color=#808183>车架号不能为空</font>"));
					return;
				}
				carInfo.setCarType(carType.getText().toString());
				// carTypeCodeStr starts as the edited car's code, or "02" when adding, and changes
				// when a type is picked on this screen.
				carInfo.setCarTypeCode(carTypeCodeStr);
				carInfo.setCarArea(carEara.getText().toString());
				carInfo.setCarNum(carNumView.getText().toString());
				carInfo.setCarSN(carSNView.getText().toString());
				// A signed-in save returns here because the server task opens the violation screen
				// itself on success. A local save, or saveFlag "1", falls through and opens it at
				// once.
				if (saveFlag.equals("0")) {
					saveCarOnData();
					if (StringUtils.isNotBlank(getUserId_2())) {
						return;
					}
				}
				showIllegalInfo();
			}
		});
	}

	/** Opens the car's violations and closes this screen. */
	private void showIllegalInfo() {
		Intent intent = new Intent(MotorCarEditActivity.this,
				MotorIllegalInfoActivity.class);
		// The car is passed under the key "driverInfo", which MotorIllegalInfoActivity reads in
		// onCreate. finish() then drops this screen, so back from the violation screen skips it.
		bundle = new Bundle();
		bundle.putSerializable("driverInfo", carInfo);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	/**
	 * Keeps the car for the car list: a signed-in user's on the server, otherwise in the local
	 * "motor_list" that MotorIllegalCarManagerActivity reads, in place of an entry with the same
	 * plate number.
	 */
	private void saveCarOnData() {
		if (StringUtils.isNotBlank(getUserId_2())) {
			final String userId = getUserId_2();
			final String userAccount = getUserAccount();
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					try {
						// Runs off the main thread, and any exception turns into false.
						// onPostExecute then shows a failure toast and the user stays on this
						// screen to retry.
						new IcityDataApi().saveOrUpdateCarInfo(carInfo, userId, userAccount);
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}
					return true;
				}

				@Override
				protected void onPostExecute(Boolean saved) {
					if (!saved) {
						Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
						return;
					}
					showIllegalInfo();
				}
			}.execute();
		} else {
			List<Map<String, String>> cars = new ArrayList<Map<String, String>>();
			String stored = (String) getInitParams().get("motor_list");
			if (StringUtils.isNotBlank(stored)) {
				// Entries with the same plate are dropped and the new one is appended, so saving a
				// known plate replaces it and moves it to the end: [X, Y] saving Y gives [X, Y'].
				for (Map<String, String> map : JSONUtil.readJsonListMap(stored)) {
					if (!carInfo.getCarNum().equals(map.get("VEHICLE_NUMBER"))) {
						cars.add(map);
					}
				}
			}
			Map<String, String> car = new HashMap<String, String>();
			car.put("VEHICLE_NUMBER", carInfo.getCarNum());
			car.put("VEHICLE_PLACE", carInfo.getCarArea());
			car.put("VEHICLE_VIN", carInfo.getCarSN());
			car.put("VEHICLE_NAME", carInfo.getCarType());
			car.put("VEHICLE_CODE", carInfo.getCarTypeCode());
			car.put("VEHICLE_ID", carInfo.getpKey());
			car.put("VEHICLE_ILL_NUM", carInfo.getNoCheckNum());
			cars.add(car);
			Map<String, String> maps = new HashMap<String, String>();
			maps.put("motor_list", JSONUtil.writeListMapJSON(cars));
			savaInitParams(maps);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The type picker returns both a display name and a code. The code replaces
		// carTypeCodeStr, which the confirm handler writes into carInfo.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			if (data != null) {
				carTypeStr = data.getStringExtra("carType");
				carTypeCodeStr = data.getStringExtra("carTypeCode");
				carType.setText(carTypeStr);
			}
		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			carAreaStr = data.getStringExtra("carArea");
			carEara.setText(carAreaStr);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first hides the frame-number overlay if it is showing, and otherwise closes the
		// screen. The method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (flog) {
				rl.setVisibility(View.GONE);
				flog = false;
			} else {
				finish();
			}
		}
		return false;
	}

}
