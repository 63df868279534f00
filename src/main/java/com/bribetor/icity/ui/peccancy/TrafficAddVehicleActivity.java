/*
 * Lets the user add a new vehicle or edit an existing one, then saves it to the server. When the
 * launching Intent carries a non-empty "carInfo" map the screen opens in edit mode with its fields
 * filled in; otherwise it starts blank. The vehicle type is picked from a list in a second frame
 * that replaces the form, and the plate region is picked from a grid that hides the rest of the
 * form until a cell is tapped. The save button checks the fields through getVehicleInfo and, if
 * they pass, starts SaveOrUpdateCarInfoAsync, which posts the data off the UI thread and closes
 * the screen only when the server reports success.
 */
package com.bribetor.icity.ui.peccancy;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.sys.UserInfoSetActivity;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;
import com.bribetor.icity.widget.banner.ScreenParamUtil;

import java.util.HashMap;
import java.util.Map;

public class TrafficAddVehicleActivity extends BaseActivity{
	/**
	 * The two values the SMS-reminder flag can hold; the flag starts at MSG_UNSELECT and is sent
	 * to the server as it stands.
	 */
	private static final String MSG_SELECT = "00A";
	private static final String MSG_UNSELECT = "00B";
	private LinearLayout firstFrame;
	private LinearLayout secondFrame;
	private RelativeLayout toBack;
	private RelativeLayout choiceVehicleTypeBtn;
	private RelativeLayout choiceVehicleAreaCodeBtn;
	private RelativeLayout choiceMsgRemindBtn;
	private RelativeLayout VehicleNumFrame;
	private RelativeLayout areaChoiceFrame;
	private RelativeLayout vehicleFrame;
	private TextView choiceVehicleTypeText;
	private TextView vehicleAreaCodeText;
	private EditText vehicleNumText;
	private EditText vehicleFrameNumEdit;
	private ImageView choiceMsgRemindView;
	private TextView saveVehicleInfoBtn;
	private TextView centerTitle;
	private TextView shareButton;
	private ListView vehicleTypeListView;
	private GridView areaGridView;

	/**
	 * Compared with equals against MSG_SELECT, so in edit mode any stored value other than
	 * MSG_SELECT shows as unselected.
	 */
	private  String isSendRemindMsg = MSG_UNSELECT;
	private  String selectedArea = "";
	private  String vehicleNum = "";
	private  String vehicleType = "";
	private  String vehicleFrameNum = "";
	/**
	 * Vehicle record passed in by the caller; a null or empty map means add mode. It also supplies
	 * VEHICLE_ID when saving.
	 */
	private Map<String,Object> carInfo;
	/**
	 * Plate region choices; a grid cell's position indexes straight into this array.
	 */
	public String[] category_area = {"甘A","甘B","甘C","甘D","甘E","甘F","甘G","甘H",
			"甘J","甘K","甘L","甘M","甘N","甘O","甘P"};
	/**
	 * Vehicle type names in list order. Each of the 33 entries is also a key in carTypeMap, which
	 * getVehicleInfo relies on to find the type code.
	 */
	public String[] category_type = {"大型汽车","小型汽车","使馆汽车","领馆汽车","境外汽车",
			"外籍汽车","普通摩托车","轻便摩托车","使馆摩托车","领馆摩托车","境外摩托车",
			"外籍摩托车","低速车","拖拉机","挂车","教练汽车","教练摩托车","试验汽车",
			"试验摩托车","临时入境汽车","临时入境摩托车","临时行驶车","警用汽车","警用摩托",
			"原农机号牌","香港入出境车","澳门入出境车","武警号牌","军队号牌","无号牌","假号牌",
			"挪用号牌","其他号牌"};
	/**
	 * Title of the form frame, kept so it can be restored when the type list is closed.
	 */
	private String mainTitle = "";
	private BaseActivity context;
	private Map<String,String> carTypeMap;//车辆类型编码map
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_traffic_add_vehicle_layout);
		context = this;
		// Unchecked cast; the extra must be a serialized Map<String,Object> or absent.
		carInfo = (Map<String, Object>) getIntent().getSerializableExtra("carInfo");
		// Must run before initView, because edit mode in initView looks up the type name in
		// carTypeMap.
		setCarTypeMap();
		initView();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// The Back key closes the type list if it is showing, so the form comes back, and leaves
		// the screen otherwise; this matches the toBack button. Every other key goes to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (secondFrame.getVisibility() == View.VISIBLE) {
				firstFrame.setVisibility(View.VISIBLE);
				secondFrame.setVisibility(View.GONE);
				centerTitle.setText(mainTitle);
			} else {
				finish();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	private  void initView()
	{
		firstFrame= (LinearLayout) findViewById(R.id.firstFrame);
		secondFrame= (LinearLayout) findViewById(R.id.secondFrame);
		toBack=(RelativeLayout) findViewById(R.id.toBack);
		choiceVehicleTypeBtn = (RelativeLayout) findViewById(R.id.vio_choice_car_type);
		choiceVehicleAreaCodeBtn = (RelativeLayout) findViewById(R.id.vio_choice_car_num_head_frame);
		choiceMsgRemindBtn = (RelativeLayout) findViewById(R.id.vio_msg);
		VehicleNumFrame = (RelativeLayout) findViewById(R.id.vio_choice_car_num);
		areaChoiceFrame = (RelativeLayout) findViewById(R.id.vio_choice_car_head_frame);
		vehicleFrame = (RelativeLayout) findViewById(R.id.vio_vehicle_frame);
		choiceVehicleTypeText = (TextView) findViewById(R.id.vio_choice_car_type_text);
		vehicleAreaCodeText = (TextView) findViewById(R.id.vio_choice_car_num_head_text);
		vehicleNumText = (EditText) findViewById(R.id.vio_car_num_input_text);
		vehicleFrameNumEdit = (EditText) findViewById(R.id.vio_vehicle_frame_input_text);
		choiceMsgRemindView = (ImageView) findViewById(R.id.vio_choice_msg_img);
		saveVehicleInfoBtn = (TextView) findViewById(R.id.vio_save_btn);
		vehicleTypeListView = (ListView) findViewById(R.id.vehicle_type_listView);
		areaGridView = (GridView) findViewById(R.id.vio_car_num_head_gridview);
		centerTitle = (TextView) findViewById(R.id.centerTitle);
		shareButton = (TextView) findViewById(R.id.shareButton);
		shareButton.setVisibility(View.GONE);
		// Edit or add mode is chosen by the same non-empty check used later for filling the fields
		// and for the vehicle id.
		if(carInfo != null && !carInfo.isEmpty()) {
			mainTitle = "编辑车辆";
		} else {
			mainTitle = "添加车辆";
		}
		centerTitle.setText(mainTitle);
		toBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (secondFrame.getVisibility() == View.VISIBLE) {
					firstFrame.setVisibility(View.VISIBLE);
					secondFrame.setVisibility(View.GONE);
					centerTitle.setText(mainTitle);
				} else {
					finish();
				}
			}
		});
		// Both adapters are created here, and their click listeners only run after initView
		// returns, so the fields are never null when used.
		typeAdapter = new VehcileTypeAdapter();
		vehicleTypeListView.setAdapter(typeAdapter);
		choiceVehicleTypeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The type in the text box is copied into vehicleType before the list is
				// refreshed, so getView highlights the current choice.
				vehicleType = choiceVehicleTypeText.getText().toString();
				typeAdapter.notifyDataSetChanged();
				firstFrame.setVisibility(View.GONE);
				secondFrame.setVisibility(View.VISIBLE);
				centerTitle.setText("请选择车辆类型");
			}
		});
		vehicleTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
				// Position matches the index into category_type, because the adapter builds its
				// rows from the same array.
				choiceVehicleTypeText.setText(category_type[position]);
				firstFrame.setVisibility(View.VISIBLE);
				secondFrame.setVisibility(View.GONE);
				centerTitle.setText(mainTitle);
			}
		});

		choiceVehicleAreaCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same pattern as the type list: the shown region becomes selectedArea so
				// AreaAdapter highlights that cell.
				selectedArea = vehicleAreaCodeText.getText().toString();
				adapter.notifyDataSetChanged();
				// The grid takes the place of the plate number, frame number, reminder and save
				// rows until a region is tapped.
				areaChoiceFrame.setVisibility(View.VISIBLE);
				VehicleNumFrame.setVisibility(View.GONE);
				vehicleFrame.setVisibility(View.GONE);
				choiceMsgRemindBtn.setVisibility(View.GONE);
				saveVehicleInfoBtn.setVisibility(View.GONE);
			}
		});
		adapter = new AreaAdapter();
		areaGridView.setAdapter(adapter);
		areaGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
				vehicleAreaCodeText.setText(category_area[position]);
				areaChoiceFrame.setVisibility(View.GONE);
				VehicleNumFrame.setVisibility(View.VISIBLE);
				vehicleFrame.setVisibility(View.VISIBLE);
				choiceMsgRemindBtn.setVisibility(View.VISIBLE);
				saveVehicleInfoBtn.setVisibility(View.VISIBLE);
			}
		});
		choiceMsgRemindBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Turning the reminder off always works. Turning it on depends on the user's
				// account state, checked next.
				if (isSendRemindMsg.equals(MSG_SELECT)) {
					choiceMsgRemindView.setImageResource(R.drawable.ic_violation_unselect_pic);
					isSendRemindMsg = MSG_UNSELECT;
				} else {
					// With a user id present, getCdma() returning "4" and no mobile number, the
					// flag is not set; the user is sent to UserInfoSetActivity with a "type" extra
					// and must tap again after coming back.
					if(StringHelper.isNotBlank(getUserId_2()) && "4".equals(getCdma()) && StringHelper.isBlank(getUserMobile())) {
						//用户未绑定手机号，跳转到用户信息设置
						Intent intent = new Intent();
						intent.putExtra("type", "00C");
						intent.setClass(context,UserInfoSetActivity.class);
						startActivity(intent);
					} else {
						choiceMsgRemindView.setImageResource(R.drawable.ic_violation_select_pic);
						isSendRemindMsg = MSG_SELECT;
					}
				}
			}
		});
		saveVehicleInfoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getVehicleInfo();
			}
		});
		//编辑车辆，初始化车辆信息
		if(carInfo != null && !carInfo.isEmpty()) {
			// Edit mode fills the fields from the record's keys, so the reminder flag, type,
			// region, plate number and frame number all start from saved values.
			isSendRemindMsg = StringHelper.convertToString(carInfo.get("SHORT_REMIND"));
			String code = StringHelper.convertToString(carInfo.get("VEHICLE_CODE"));
			// Reverse lookup from type code to name. Every code in carTypeMap is distinct, so at
			// most one key matches; for example "02" gives "小型汽车". If nothing matches, vehicleType
			// stays "" and getVehicleInfo will ask the user to choose a type.
			for(String key : carTypeMap.keySet()) {
				String value = carTypeMap.get(key);
				if(value.equals(code)) {
					vehicleType = key;
					break;
				}
			}
			selectedArea = StringHelper.convertToString(carInfo.get("VEHICLE_PLACE"));
			vehicleNum = StringHelper.convertToString(carInfo.get("VEHICLE_NUMBER"));;
			vehicleFrameNum = StringHelper.convertToString(carInfo.get("VEHICLE_VIN"));;
			choiceVehicleTypeText.setText(vehicleType);
			vehicleAreaCodeText.setText(selectedArea);
			vehicleNumText.setText(vehicleNum);
			vehicleFrameNumEdit.setText(vehicleFrameNum);
		}
		//初始化短信提醒状态
		if(isSendRemindMsg.equals(MSG_SELECT)){
			choiceMsgRemindView.setImageResource(R.drawable.ic_violation_select_pic);
		} else {
			choiceMsgRemindView.setImageResource(R.drawable.ic_violation_unselect_pic);
		}
	}

	/**
	 * 校验并保存车辆信息
	 */
	private void getVehicleInfo() {
		// All four values are read again from the widgets, because the text boxes can change
		// without the fields being updated.
		vehicleType = choiceVehicleTypeText.getText().toString();
		selectedArea = vehicleAreaCodeText.getText().toString();
		vehicleNum = vehicleNumText.getText().toString();
		vehicleFrameNum = vehicleFrameNumEdit.getText().toString();
		// Checks run in order and only the first failure is reported. Text that is not a key in
		// carTypeMap, including an empty box, counts as no type chosen.
		if (carTypeMap.get(vehicleType) == null) {
			Toast.makeText(context, "请选择车辆类型", Toast.LENGTH_SHORT).show();
		} else if (StringHelper.isBlank(selectedArea)) {
			Toast.makeText(context, "请选择车牌区域", Toast.LENGTH_SHORT).show();
		} else if (StringHelper.isBlank(vehicleNum)) {
			vehicleNumText.setError(Html.fromHtml("<font color=#808183>车牌号不能为空</font>"));
		} else if (vehicleNum.trim().length() > 5) {
			vehicleNumText.setError(Html.fromHtml("<font color=#808183>车牌号格式不符</font>"));
		} else if (StringHelper.isBlank(vehicleFrameNum)) {
			vehicleFrameNumEdit.setError(Html.fromHtml("<font color=#808183>车架号不能为空</font>"));
		} else if (vehicleFrameNum.trim().length() > 17) {
			vehicleFrameNumEdit.setError(Html.fromHtml("<font color=#808183>车架号格式不符</font>"));
		} else {
			// An empty id is sent when adding; when editing, the record's VEHICLE_ID is sent
			// instead.
			String carId = "";
			if(carInfo != null && !carInfo.isEmpty()) {
				carId = StringHelper.convertToString(carInfo.get("VEHICLE_ID"));
			}
			// The type is sent both as its code from carTypeMap and as its display name.
			new SaveOrUpdateCarInfoAsync(carId,carTypeMap.get(vehicleType),vehicleType,selectedArea,vehicleNum,
					vehicleFrameNum,isSendRemindMsg).execute();
		}
	}

	/**
	 * 维护车辆类型map
	 */
	public void setCarTypeMap(){
		// Maps each type name to its code; getVehicleInfo uses it name to code, and edit mode uses
		// it code to name.
		carTypeMap = new HashMap<>();
		carTypeMap.put("大型汽车","01");
		carTypeMap.put("小型汽车","02");
		carTypeMap.put("使馆汽车","03");
		carTypeMap.put("领馆汽车","04");
		carTypeMap.put("境外汽车","05");
		carTypeMap.put("外籍汽车","06");
		carTypeMap.put("普通摩托车","07");
		carTypeMap.put("轻便摩托车","08");
		carTypeMap.put("使馆摩托车","09");
		carTypeMap.put("领馆摩托车","10");
		carTypeMap.put("境外摩托车","11");
		carTypeMap.put("外籍摩托车","12");
		carTypeMap.put("低速车","13");
		carTypeMap.put("拖拉机","14");
		carTypeMap.put("挂车","15");
		carTypeMap.put("教练汽车","16");
		carTypeMap.put("教练摩托车","17");
		carTypeMap.put("试验汽车","18");
		carTypeMap.put("试验摩托车","19");
		carTypeMap.put("临时入境汽车","20");
		carTypeMap.put("临时入境摩托车","21");
		carTypeMap.put("临时行驶车","22");
		carTypeMap.put("警用汽车","23");
		carTypeMap.put("警用摩托","24");
		carTypeMap.put("原农机号牌","25");
		carTypeMap.put("香港入出境车","26");
		carTypeMap.put("澳门入出境车","27");
		carTypeMap.put("武警号牌","31");
		carTypeMap.put("军队号牌","32");
		carTypeMap.put("无号牌","41");
		carTypeMap.put("假号牌","42");
		carTypeMap.put("挪用号牌","43");
		carTypeMap.put("其他号牌","99");
	}
	/**
	 * 车辆类型adapter
	 */
	class VehcileTypeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return category_type.length;
		}

		@Override
		public Object getItem(int position) {
			return category_type[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			// The row view is built once and reused through its tag, so only the text and colours
			// are set on each call.
			ViewHolder v = null;
			if (convertView == null) {
				v = new ViewHolder();
				convertView = View.inflate(context, R.layout.activity_traffic_type_item_layout, null);
				v.text = (TextView) convertView.findViewById(R.id.textView);
				convertView.setTag(v);
			} else {
				v = (ViewHolder) convertView.getTag();
			}
			v.text.setText(category_type[index]);
			// The row equal to vehicleType is drawn with the highlight colour and white text;
			// every other row is reset to white so reused views don't keep an old highlight.
			if (category_type[index].equals(vehicleType)) {
				convertView.setBackgroundColor(context.getResources().getColor(R.color.color_255_102_0));
				v.text.setTextColor(context.getResources().getColor(R.color.white));
			} else {
				convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
				v.text.setTextColor(context.getResources().getColor(R.color.news_title_color));
			}
			return convertView;
		}

		private class ViewHolder {
			private TextView text;
		}
	}
	/**
	 * Kept as fields so the click listeners can call notifyDataSetChanged before showing the list
	 * or grid.
	 */
	VehcileTypeAdapter typeAdapter;
	AreaAdapter adapter;
	/**
	 * 车辆区域adapter
	 */
	class AreaAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return category_area.length;
		}

		@Override
		public Object getItem(int position) {
			return category_area[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			ViewHolder v = null;
			if (convertView == null) {
				v = new ViewHolder();
				convertView = View.inflate(context, R.layout.activity_traffic_area_item_layout, null);
				v.text = (TextView) convertView.findViewById(R.id.textView);
				convertView.setTag(v);
			} else {
				v = (ViewHolder) convertView.getTag();
			}
			v.text.setText(category_area[index]);
			// Same highlight rule as the type list, here matched against selectedArea.
			if (category_area[index].equals(selectedArea)) {
				convertView.setBackgroundColor(context.getResources().getColor(R.color.color_255_102_0));
				v.text.setTextColor(context.getResources().getColor(R.color.white));
			} else {
				convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
				v.text.setTextColor(context.getResources().getColor(R.color.news_title_color));
			}
			// Each cell's height is set to one fifth of the screen width; for example 1080 px wide
			// gives 216 px.
			int height = ScreenParamUtil.GetScreenWidthPx(context) / 5;
			// The cast requires the TextView's parent in the item layout to be a LinearLayout; any
			// other parent throws ClassCastException.
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) v.text.getLayoutParams(); // 取控件textView当前的布局参数
			linearParams.height = height; // 控件的高设为屏幕宽度的五分之一
			v.text.setLayoutParams(linearParams); // 使设置好的布局参数应用到控件textView
			return convertView;
		}

		private class ViewHolder {
			private TextView text;
		}
	}

	/**
	 * Receives the values already checked by getVehicleInfo and sends them to
	 * IcityDataApi.saveCarInfo on a background thread, while a loading dialog is shown on the UI
	 * thread.
	 */
	private class SaveOrUpdateCarInfoAsync extends AsyncTask<Void, Void, String> {
		String vehicle_id;
		String vehicle_code;
		String vehicle_name;
		String vehicle_place;
		String vehicle_number;
		String vehicle_vin;
		String short_remind;
		public SaveOrUpdateCarInfoAsync(String vehicle_id, String vehicle_code, String vehicle_name, String vehicle_place,
			String vehicle_number, String vehicle_vin, String short_remind) {
			this.vehicle_id = vehicle_id;
			this.vehicle_code = vehicle_code;
			this.vehicle_name = vehicle_name;
			this.vehicle_place = vehicle_place;
			this.vehicle_number = vehicle_number;
			this.vehicle_vin = vehicle_vin;
			this.short_remind = short_remind;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startLoadingDialog(context, "正在保存车辆信息,请稍候...");
		}

		@Override
		protected String doInBackground(Void... params) {
			// Stays null if the call throws, and onPostExecute then reports a network problem.
			String result = null;
			try {
				IcityDataApi api = new IcityDataApi();
				// User id, account and the current time come from the activity and TimeHelper when
				// the task runs, not when it is created.
				result = api.saveCarInfo(getUserId_2(), getUserAccount(), TimeHelper.getCurrentTime(),
						vehicle_id,vehicle_code,vehicle_name,vehicle_place,vehicle_number,vehicle_vin,short_remind);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissLoadingDialog();
			// A blank or null result means no usable reply. Otherwise the body is read as a JSON
			// map with res_code and res_msg.
			if (StringHelper.isNotBlank(result)) {
				Map<String, Object> obj = JSONUtil.readJsonMapObject(result);
				String msgCode = StringHelper.convertToString(obj.get("res_code"));
				String msg = StringHelper.convertToString(obj.get("res_msg"));
				// Only res_code "0" is treated as success, which closes the screen. Any other code
				// shows the server's res_msg and keeps the form open so the user can retry.
				if ("0".equals(msgCode)) {
					Toast.makeText(context, "车辆信息保存成功!", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, "亲！网络不太好……", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
