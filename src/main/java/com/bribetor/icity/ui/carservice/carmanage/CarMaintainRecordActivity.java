/*
 * Shows the maintenance records of one vehicle, whose id arrives as the VEHICLE_ID extra of the
 * launching intent. onCreate binds the views and an adapter over data_list, then starts
 * GetCarMaintainAsyT. That task signs and sends the request off the main thread. Back on the main
 * thread it rebuilds data_list from the response, turns shop and project ids into names, and fills
 * the totals line and the empty-state or list views. The add button opens
 * AddCarMaintainRecordActivity for a result, and onResume reloads the list on every resume after
 * the first. toBack hands the latest MAINTAIN_REMIND back to the caller.
 */
package com.bribetor.icity.ui.carservice.carmanage;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.MD5Util;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarMaintainRecordActivity extends BaseActivity {
	private BaseActivity context;
	private TextView shareButton;//顶部的分享按键
	private Intent intent;
	private Intent result_intent;
	private ListView maintain_record_listview;
	/**
	 * Backing list shared with carMaintainAdapter; the task clears and refills this same instance,
	 * so the adapter is never given a new list.
	 */
	private ArrayList<CarMaintain> data_list;
	private CarMaintainAdapter carMaintainAdapter;
	private TextView centerTitle;//顶部实现标题的选择
	private String VEHICLE_ID;
	private String MAINTAIN_ADD;
	/**
	 * Reminder string returned by toBack; it starts from the launching intent and is replaced by
	 * whatever the add screen returns.
	 */
	private String MAINTAIN_REMIND;
	private TextView maintain_total;
	private LinearLayout empty_list_linearlayout;
	private TextView empty_list_tv;
	private LinearLayout maintain_record_linearlayout;
	/**
	 * True until the first onResume, which follows onCreate and must not start a second load.
	 */
	private boolean isFirst = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_maintain_record);
		context = this; 
		shareButton =(TextView) findViewById(R.id.shareButton);
		shareButton.setVisibility(View.VISIBLE);
		shareButton.setText("添加");
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The add screen gets this vehicle's id plus fixed reminder and add flags; request
				// code 0x382 is the one matched in onActivityResult.
				Intent intent = new Intent(getApplicationContext(), AddCarMaintainRecordActivity.class);
				intent.putExtra("VEHICLE_ID", VEHICLE_ID);
				intent.putExtra("MAINTAIN_REMIND", StringHelper.convertToString("00B"));
				intent.putExtra("MAINTAIN_ADD", StringHelper.convertToString("0"));//跳转到添加界面
				startActivityForResult(intent, 0x382);
			}
		});
		intent = getIntent();
		result_intent = new Intent();
		VEHICLE_ID=StringHelper.convertToString(intent.getStringExtra("VEHICLE_ID"));
		MAINTAIN_ADD=StringHelper.convertToString(intent.getStringExtra("MAINTAIN_ADD"));
		MAINTAIN_REMIND=StringHelper.convertToString(intent.getStringExtra("MAINTAIN_REMIND"));
		data_list=new ArrayList<CarMaintain>();
		carMaintainAdapter=new CarMaintainAdapter(context,data_list);
		maintain_total=(TextView)findViewById(R.id.maintain_total);
		maintain_record_listview=(ListView)findViewById(R.id.maintain_record_listview);
		maintain_record_listview.setAdapter(carMaintainAdapter);
		centerTitle = (TextView) findViewById(R.id.centerTitle);
		centerTitle.setText("保养记录");
		empty_list_tv=(TextView)findViewById(R.id.empty_list_tv);
		empty_list_linearlayout=(LinearLayout)findViewById(R.id.empty_list_linearlayout);
		maintain_record_linearlayout=(LinearLayout)findViewById(R.id.maintain_record_linearlayout);
		maintain_record_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			}
		});
		new GetCarMaintainAsyT().execute();
	} 
	
	@Override //顶部返回按键事件
	public  void toBack(View view){
		// Result code 0x258 and the "result" extra carry the current MAINTAIN_REMIND to the screen
		// that started this one.
		result_intent.putExtra("result", MAINTAIN_REMIND);
		setResult(0x258,result_intent);
		CarMaintainRecordActivity.this.finish();
	} 
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the add screen's result is handled, and a null data intent keeps the old reminder
		// value; the list itself is reloaded by onResume, not here.
		if(requestCode==0x382){
			if(data!=null){
				MAINTAIN_REMIND=StringHelper.convertToString(data.getStringExtra("result"));
			}
		}	
	}
	
	/**
	 * Loads the vehicle's records once per execute(), so a new instance is made for each load
	 * because an AsyncTask runs only once. Fields written in doInBackground are read in
	 * onPostExecute.
	 */
	private class GetCarMaintainAsyT extends AsyncTask<String, Integer, String> {
		private String newTime;
		private String newToken;
		private String source_res;
		private Object source;
		private String res;
		private Map<String, Object> initResInfo;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog opened here is closed at the start of onPostExecute, on success and on
			// failure alike.
			context.startLoadingDialog(context, "");
		}
		@SuppressWarnings("unchecked")
		@Override
		protected String doInBackground(String... params) {
			// Code handed to onPostExecute: the server's res_code when the call completes, or "1"
			// if anything throws; only "0" counts as success later.
			String code_str="0";
			try {
				newTime=TimeHelper.getCurrentTime();
				String newUSERCODE=getUserAccount();
				String newUSERID=getUserId_2();
				// The token is the upper-case MD5 of a fixed prefix, the current time, the user
				// code and the user id, joined by colons; the same newTime is sent alongside it.
				String newHashStr = "icity-verchileService"+newTime+":"+newUSERCODE+":"+newUSERID;
				newToken = MD5Util.toMD5(newHashStr).toUpperCase();
				IcityDataApi icityDataApi=new IcityDataApi();
				initResInfo=icityDataApi.getCarMain(newUSERCODE,newTime, newUSERID, newToken, VEHICLE_ID);
				source_res=StringHelper.convertToString(initResInfo.get("res_code"));
				res=StringHelper.convertToString(initResInfo.get("res_msg"));
				source=initResInfo.get("MaintainList");
				code_str=source_res;
			} catch (Exception e) {
				e.printStackTrace();
				code_str="1";
			}
			return code_str;
		}
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.e("titi",result);
			String VSMR_ID;
			// This local hides the activity's VEHICLE_ID field for the rest of the method, so the
			// assignments below fill records only.
			String VEHICLE_ID;
			String USER_ID;
			String VSMR_CYCLE;
			String VSMR_LAST;
			String VSMR_MILEAGE;
			String VSMR_COST;
			String VSMR_4S;
			String VSMR_4S_CONTACT;
			String VSMR_PROJECT;
			String VSMR_REMARK;
			ArrayList<HashMap<String, String>> data_source;
			
			context.dismissLoadingDialog();
			try {
				if(result.equals("0")&&initResInfo!=null&&!initResInfo.isEmpty()&& !"null".equals(initResInfo)){
					// The single-space defaults are set once, before the loop; each field is then
					// overwritten from the record's map.
					VSMR_ID= " ";
					VEHICLE_ID= " ";
					USER_ID= " ";
					VSMR_CYCLE= " ";
					VSMR_LAST= " ";
					VSMR_MILEAGE= " ";
					VSMR_COST= " ";
					VSMR_4S= " ";
					VSMR_4S_CONTACT= " ";
					VSMR_PROJECT= " ";
					VSMR_REMARK= " ";
					// If "MaintainList" is absent, it is treated as an empty list so the UI
					// updates below still run.
					data_source=(ArrayList<HashMap<String, String>>) source;
					if(data_source==null){
						data_source=new ArrayList<HashMap<String, String>>();
					}
					// Cleared before refilling, so a reload replaces the shown records instead of
					// appending to them.
					data_list.clear();
					for(int i=0;i<data_source.size();i++){
						CarMaintain carMaintain=new CarMaintain();
						HashMap<String, String> hashMap_string=data_source.get(i);
						try {
							VSMR_ID=hashMap_string.get("VSMR_ID"); 
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							VEHICLE_ID=hashMap_string.get("VEHICLE_ID");
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							USER_ID=hashMap_string.get("USER_ID"); 
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							VSMR_CYCLE=hashMap_string.get("VSMR_CYCLE");
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							VSMR_LAST=hashMap_string.get("VSMR_LAST");
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							VSMR_MILEAGE=hashMap_string.get("VSMR_MILEAGE"); 
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							VSMR_COST=hashMap_string.get("VSMR_COST");
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							// The first s4sList entry whose VS4S_ID equals this id supplies
							// VS4S_NAME. With no match the id is kept, and if s4sList is absent
							// the exception is caught with the id kept.
							VSMR_4S=hashMap_string.get("VSMR_4S");
							List<Map<String, Object>> car4SList = (List<Map<String, Object>>) initResInfo.get("s4sList");
							if(StringHelper.isNotBlank(VSMR_4S)){
								// replace the 4S shop id with its name
								for(int j=0;j<car4SList.size();j++) {
									String car4S_id = StringHelper.convertToString(car4SList.get(j).get("VS4S_ID"));
									if(StringHelper.isNotBlank(car4S_id) && car4S_id.equals(VSMR_4S )) {
										VSMR_4S = StringHelper.convertToString(car4SList.get(j).get("VS4S_NAME"));
										break;
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							VSMR_4S_CONTACT=hashMap_string.get("VSMR_4S_CONTACT");
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							VSMR_PROJECT=hashMap_string.get("VSMR_PROJECT");
							// VSMR_PROJECT holds comma-separated project ids, and each one is
							// resolved to its NAME in maintPorList. For example, "2,5" with
							// entries {ID 2, NAME Oil} and {ID 5, NAME Filter} builds
							// "Oil,Filter,", and the trailing comma is then dropped. If no id
							// matches, the raw string stays, and if maintPorList is absent, the
							// exception is caught with the raw value kept.
							String[] pro_num = StringHelper.convertToString(hashMap_string.get("VSMR_PROJECT")).split(",");
							List<Map<String, Object>> proInfoList = (List<Map<String, Object>>) initResInfo.get("maintPorList");
							StringBuffer pro_string = new StringBuffer();
							for(int j=0;j<pro_num.length;j++){
								if(StringHelper.isNotBlank(pro_num[j])){
									for(int k=0;k<proInfoList.size();k++){
										String vs_id = StringHelper.convertToString(proInfoList.get(k).get("ID"));
										if(StringHelper.isNotBlank(vs_id) && vs_id.equals(pro_num[j])){
											pro_string.append(proInfoList.get(k).get("NAME"));
											pro_string.append(",");
										}
									}
								}
							}
							if(StringHelper.isNotBlank(pro_string.toString())){
								pro_string.deleteCharAt(pro_string.length()-1);
								VSMR_PROJECT = pro_string.toString();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							VSMR_REMARK=hashMap_string.get("VSMR_REMARK");
						} catch (Exception e) {
							e.printStackTrace();
						}
						carMaintain.setVSMR_ID(VSMR_ID);
						carMaintain.setVEHICLE_ID(VEHICLE_ID);
						carMaintain.setUSER_ID(USER_ID);
						carMaintain.setVSMR_CYCLE(VSMR_CYCLE);
						carMaintain.setVSMR_LAST(VSMR_LAST);
						carMaintain.setVSMR_MILEAGE(VSMR_MILEAGE);
						carMaintain.setVSMR_COST(VSMR_COST);
						carMaintain.setVSMR_4S(VSMR_4S);
						carMaintain.setVSMR_4S_CONTACT(VSMR_4S_CONTACT);
						carMaintain.setVSMR_PROJECT(VSMR_PROJECT);
						carMaintain.setVSMR_REMARK(VSMR_REMARK);
						data_list.add(carMaintain);
					}
					// The totals come from the server's count and sum, not from data_list, and
					// blank values show as 0.
					String total = StringHelper.convertToString(initResInfo.get("count"));
					String sum = StringHelper.convertToString(initResInfo.get("sum"));
					if(StringHelper.isBlank(total)) {
						total = "0";
					}
					if(StringHelper.isBlank(sum)) {
						sum = "0";
					}
					maintain_total.setText("你的车保养"+total+"次了，花了"+sum+"元");
					// Either the list or the empty-state message is shown, never both.
					if(data_list.size()!=0&&data_list!=null){
						empty_list_linearlayout.setVisibility(View.GONE);
						maintain_record_linearlayout.setVisibility(View.VISIBLE);
						maintain_record_listview.setVisibility(View.VISIBLE);
					}else {
						empty_list_tv.setText("未添加保养记录");
						empty_list_linearlayout.setVisibility(View.VISIBLE);
						maintain_record_linearlayout.setVisibility(View.GONE);
						maintain_record_listview.setVisibility(View.GONE);
					}
					// Needed because data_list was changed in place; without it the list view
					// keeps showing stale rows.
					carMaintainAdapter.notifyDataSetChanged();
				}else{
					// Reached on any code other than "0", or on a null or empty response map.
					Toast.makeText(getApplicationContext(), "获取保养记录失败，请连接网络", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// onCreate already started the first load; later resumes, such as returning from the add
		// screen, reload the list.
		if(isFirst){
			isFirst  = false;
		}else {
			new GetCarMaintainAsyT().execute();
		}
	}
	
}
