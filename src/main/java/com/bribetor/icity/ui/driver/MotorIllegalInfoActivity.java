/*
 * Shows the violations for one car, received under "driverInfo", by fetching them from the server
 * in the background while a blocking progress dialog is up. The JSON reply must carry res_code
 * "0". Its "motor_info" entries become MotorIllegalInfo rows for the list adapter, with each blank
 * field turned into "". Entries whose state is "未处理" are counted in num, and resetIllNum writes
 * that count back into the locally stored "motor_list" entry with the same plate. The tip image is
 * shown when nothing is unprocessed or when the request or parsing fails.
 */
package com.bribetor.icity.ui.driver;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.adapter.DriverIllegalInfoNewAdapter;
import com.bribetor.icity.model.CarInfo;
import com.bribetor.icity.model.MotorIllegalInfo;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.JSONUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

/**
 * 违章信息查询
 * 
 * 
 */

public class MotorIllegalInfoActivity extends BaseActivity {
	private ProgressDialog dialog;
	private ListView elView;
	private List<MotorIllegalInfo> illegalInfoList = new ArrayList<MotorIllegalInfo>();
	private DriverIllegalInfoNewAdapter driverIllegalInfoAdapter;
	private CarInfo carInfo;

	private TextView shareButton;
	private TextView centerTitle;
	private ImageView tipImage;
	private RelativeLayout tipImgRl;
	private TextView sourceTv, carNumTv, carVinTv;
	private String results = "";
	/**
	 * Count of unprocessed violations, built up during parsing and then stored by resetIllNum.
	 */
	private int num = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 读取布局文件
		setContentView(R.layout.activity_driver_info);
		// 初始化
		bundle = this.getIntent().getExtras();
		// Without extras there is no car to query, so the screen closes before any view that reads
		// carInfo is set up.
		if (null == bundle) {
			Toast.makeText(this, "未接收到违章信息！", Toast.LENGTH_SHORT).show();
			finish();
			return;
		} else {
			carInfo = (CarInfo) bundle.getSerializable("driverInfo");
		}
		initLayout();
		initData();

	}

	/**
	 * 初始化布局
	 */
	private void initLayout() {
		tipImage = (ImageView) this.findViewById(R.id.tipImg);
		tipImgRl = (RelativeLayout) this.findViewById(R.id.tipImgRl);
		elView = (ListView) this.findViewById(R.id.carInfoLv);
		sourceTv = (TextView) this.findViewById(R.id.manageBt);
		shareButton = (TextView) this.findViewById(R.id.shareButton);
		shareButton.setVisibility(View.GONE);
		centerTitle = (TextView) this.findViewById(R.id.centerTitle);
		carVinTv = (TextView) this.findViewById(R.id.carVinTv);
		carNumTv = (TextView) this.findViewById(R.id.carNumTv);
		shareButton.setText("管理");

		centerTitle.setText("违章查询");
		// The area holds the plate prefix picked in SelectCarAreaActivity, so joining it with the
		// number gives the full plate.
		carNumTv.setText(carInfo.getCarArea() + carInfo.getCarNum());
		carVinTv.setText(carInfo.getCarSN());
		// Tapping opens the car list screen and closes this one.
		shareButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MotorIllegalInfoActivity.this,
						MotorIllegalCarManagerActivity.class);
				startActivity(intent);
				finish();
			}
		});

	}

	/**
	 * 获取发送请求返回的数据
	 */
	private void initData() {
		dialog = new ProgressDialog(this);
		// Not cancelable, so the dialog stays up until onPostExecute dismisses it.
		dialog.setCancelable(false);
		dialog.setMessage("正在获取信息...");
		dialog.show();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				IcityDataApi api = new IcityDataApi();
				try {
					// On any exception results keeps its initial "", so onPostExecute sees a blank
					// reply, leaves resMap null, and takes the error branch with the retry toast.
					results = api.getIllegalInfoList(getUserId_2(), carInfo);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Void result) {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				try {
					Map<String, Object> resMap = null;
					if (StringUtils.isNotBlank(results)) {
						resMap = objectMapper.readValue(results, Map.class);
					}
					if (resMap != null && "0".equals(resMap.get("res_code"))) {
						List<Map<String, String>> motoInfo = (List<Map<String, String>>) objectMapper
								.readValue(results, Map.class).get(
										"motor_info");
						Map<String, String> map = null;
						MotorIllegalInfo driverInfo = null;
						illegalInfoList = new ArrayList<MotorIllegalInfo>();
						// Entries are converted in reply order, so the list shows them in the
						// order the server sends.
						if (null != motoInfo && motoInfo.size() > 0) {
							for (int i = 0; i < motoInfo.size(); i++) {
								map = motoInfo.get(i);
								driverInfo = new MotorIllegalInfo();
								driverInfo
										.setIllAddress(StringUtils
												.isBlank(map
														.get("ILLEGAL_PLACE")) ? "" : map
												.get("ILLEGAL_PLACE"));
								driverInfo
										.setIllCarNum(StringUtils.isBlank(map.get("VEHICLE_NUMBER"))?"":map.get("VEHICLE_NUMBER"));
								driverInfo
										.setIllCode(StringUtils.isBlank(map
												.get("ILLEGAL_CODE")) ? ""
												: map.get("ILLEGAL_CODE"));
								driverInfo
										.setIllCodeInfo(StringUtils.isBlank(map
												.get("ILLEGAL_EXPLAIN")) ? ""
												: map.get("ILLEGAL_EXPLAIN"));
								driverInfo
										.setIllMoney(StringUtils.isBlank(map
												.get("ILLEGAL_MONEY")) ? ""
												: map.get("ILLEGAL_MONEY"));
								driverInfo
										.setIllScore(StringUtils.isBlank(map
												.get("ILLEGAL_POINT")) ? "" : map.get("ILLEGAL_POINT"));
								driverInfo
										.setIllSolveInsti(StringUtils.isBlank(map
												.get("DEAL_OFFICE")) ? "" : map.get("DEAL_OFFICE"));
								driverInfo
										.setIllTime(StringUtils.isBlank(map
												.get("ILLEGAL_TIME")) ? "" : map.get("ILLEGAL_TIME"));
								driverInfo
										.setIsSolve(StringUtils.isBlank(map
												.get("ILLEGAL_STATE")) ? "" : map.get("ILLEGAL_STATE"));
								// Only this exact state string counts. For example, three entries
								// with two marked "未处理" give num 2, which hides the tip image and
								// stores "2".
								if(driverInfo.getIsSolve().equals("未处理")){
									num += 1;
								}
								illegalInfoList
										.add(driverInfo);
							}
							if (illegalInfoList != null
									&& illegalInfoList.size() > 0) {
								// The unprocessed count decides whether the tip image is shown.
								if(num > 0){
									tipImgRl.setVisibility(View.GONE);
								}else{
									tipImgRl.setVisibility(View.VISIBLE);
								}
								// 初始化适配器
								driverIllegalInfoAdapter = new DriverIllegalInfoNewAdapter(
										MotorIllegalInfoActivity.this,
										illegalInfoList);
								elView.setAdapter(driverIllegalInfoAdapter);
							}
							// Runs whenever motor_info had entries, so the stored count is
							// refreshed even when it is 0.
							resetIllNum(num);
						} else {
							// An empty list resets the stored count to 0.
							resetIllNum(0);
							tipImgRl.setVisibility(View.VISIBLE);
						}

					} else {
						
						// Reached when the reply is blank or res_code is not "0"; the user gets
						// the tip image and a retry message.
						tipImgRl.setVisibility(View.VISIBLE);
						Toast.makeText(MotorIllegalInfoActivity.this,"-_-|||努力不出来了,再试一次！",Toast.LENGTH_LONG).show();
					}
				} catch (JsonParseException e) {
					e.printStackTrace();
					tipImgRl.setVisibility(View.VISIBLE);
					Toast.makeText(MotorIllegalInfoActivity.this,"-_-|||努力不出来了,再试一次！",Toast.LENGTH_LONG).show();
				} catch (JsonMappingException e) {
					e.printStackTrace();
					tipImgRl.setVisibility(View.VISIBLE);
					Toast.makeText(MotorIllegalInfoActivity.this,"-_-|||努力不出来了,再试一次！",Toast.LENGTH_LONG).show();
				} catch (IOException e) {
					e.printStackTrace();
					tipImgRl.setVisibility(View.VISIBLE);
					Toast.makeText(MotorIllegalInfoActivity.this,"-_-|||努力不出来了,再试一次！",Toast.LENGTH_LONG).show();
				}
			}

		}.execute();
	}

	@SuppressWarnings("unchecked")
	private void resetIllNum(int num) {
		String result = (String) getInitParams().get("motor_list");
		if (StringUtils.isNotBlank(result)) {
			List<Map<String, String>> res = JSONUtil.readJsonListMap(result);
			List<Map<String, String>> newres = new ArrayList<Map<String, String>>();
			Map<String, String> map;
			for (int i = 0; i < res.size(); i++) {
				map = res.get(i);
				if (carInfo.getCarNum().equals(map.get("VEHICLE_NUMBER"))) {
					map.put("VEHICLE_ILL_NUM", "" + num);
				}
				newres.add(map);
			}
			String motraList = JSONUtil.writeListMapJSON(newres);
			Map maps = new HashMap<String, String>();
			maps.put("motor_list", motraList);
			this.savaInitParams(maps);
		}
	}

}
