/*
 * Lets the user create or edit one bus arrival reminder for a line and station, and stores
 * reminders as JSON strings in the "ic_smart_bus_new_remind_info" preferences file under keys
 * "remind_1" to "remind_30", with "remind_size" and "next_count" as bookkeeping. onCreate reads
 * the intent: when "isEdit" is "1" it loads the stored reminder at the zero-based "editRemindPos",
 * otherwise it takes the line and station extras and fills in defaults. initView then fills the
 * views and wires the distance, weekday and start and end time pickers, each of which writes back
 * into a string field. The save and delete buttons persist from those fields, send the
 * "com.icity.remind.modify" broadcast, return result 1 and finish.
 */
package com.bribetor.icity.ui.smartbus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.smartbus.custom.MenuPopuWindow;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.permission.FloatWindowManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each open screen handles at most one reminder, and the string fields below hold its values until
 * a save button copies them into a map.
 */
public class NewSmartBusRemindLineDetailActivity extends BaseActivity{

	private TextView topTitle;		//页面标题
	private TextView shareBtn;		//隐藏的分享按钮
	private RelativeLayout moreDisFrame;		// 提醒距离父框
	private RelativeLayout moreRepFrame;		// 提醒周期父框
	private RelativeLayout moreStartTimeFrame;		// 提醒周期开始时间父框
	private RelativeLayout moreEndTimeFrame;		// 提醒周期结束时间父框
	private RelativeLayout bottomFrameWithoutDel;	// 底部按钮父框（新增）
	private RelativeLayout bottomFrameWithDel;		// 底部按钮父框（编辑，带删除）
	
	private TextView lineNameTextView;		// 线路名称文本视图
	private TextView lineInfoTextView;		// 线路信息文本视图
	private TextView stationNameTextView;	// 站名称文本视图
	private TextView moreDisTextView;		// 提醒距离说明文本视图
	private TextView moreRepTextView;		// 提醒周期说明文本视图
	private TextView moreStartTimeTextView;		// 提醒周期开始时间文本视图
	private TextView moreEndTimeTextView;		// 提醒周期结束时间文本视图
	private TextView saveNewBtn;		// 保存按钮（新增）
	private TextView saveEditBtn;		// 保存按钮（编辑）
	private TextView delBtn;			// 删除按钮
	private ImageView moreBuesBtn;		// 更多车辆开关
	
	private BaseActivity context;
	private LayoutInflater mInflater;
	
	private int screenWidth;
	private int screenHeight;
	private String lineNo;		// 线路ID
	private String lineName;	// 线路名称
	private String lineInfo;	// 线路信息
	private String isUpDown;	// 上下行
	private String stationId;	// 站ID
	private String stationName;	// 站名称
	private String moreDisValue;	// 提醒距离值
	private String moreRepValue;	// 提醒周期值
	private String moreStartTimeValue;	// 提醒周期开始时间值
	private String moreEndTimeValue;	// 提醒周期结束时间值
	private String moreBusesValue;	// 更多车辆值
	private String waitPos;	// 站序号
	
	/**
	 * Canonical comma-joined form of Monday to Friday, and choiseRep writes exactly this string
	 * when only those five days are ticked. initView shows the working-day label when a stored
	 * repeat value equals it.
	 */
	private String wordDay = "星期一,星期二,星期三,星期四,星期五";	// 工作日中文描述
	private Boolean isSend = false;		
	/**
	 * Only "1" selects edit mode, and any other value, including a missing extra, means a new
	 * reminder.
	 */
	private String isEdit;		// 是否进入编辑模式
	/**
	 * Zero-based list position, while storage keys are one-based, so position 0 is read from and
	 * written to "remind_1".
	 */
	private String editRemindPos;	// 编辑提醒的列表位置
	private Map<String,Object> editRemindMap;		// 编辑提醒实体
	
	/**
	 * Working copy used only during deletion: it is filled from storage, one entry is removed, and
	 * it is written back.
	 */
	private List<Map<String,Object>> remindList = new ArrayList<Map<String,Object>>();
	
	private String[] items = new String[] {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };
	/**
	 * Parallel to items, where index 0 is Monday and index 6 is Sunday. It starts with Monday to
	 * Friday ticked to match the default repeat value, and the multi-choice dialog updates it in
	 * place as the user taps.
	 */
	private boolean[] Dayselected = new boolean[]{true,true,true,true,true,false,false};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_smart_bus_remind_line_detail);
		context = NewSmartBusRemindLineDetailActivity.this;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 获取屏幕大小
		DisplayMetrics dm = new DisplayMetrics();    
		// The screen size is kept for the distance popup built in choiseDis.
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		isEdit = getIntent().getStringExtra("isEdit");
		if("1".equals(isEdit)){
			editRemindPos = getIntent().getStringExtra("editRemindPos");
			// getRemindLine returns an empty map when the slot holds nothing, and the fields below
			// then stay null.
			editRemindMap = getRemindLine(editRemindPos);
			if(editRemindMap != null && !editRemindMap.isEmpty()){
				lineNo = editRemindMap.get("lineNo").toString();
				lineName = editRemindMap.get("lineName").toString();
				lineInfo = editRemindMap.get("lineInfo").toString();
				isUpDown = editRemindMap.get("isUpDown").toString();
				stationId = editRemindMap.get("stationId").toString();
				stationName = editRemindMap.get("stationName").toString();
				moreDisValue = editRemindMap.get("Dis").toString();
				moreRepValue = editRemindMap.get("Rep").toString();
				moreStartTimeValue = editRemindMap.get("startTime").toString();
				moreEndTimeValue = editRemindMap.get("endTime").toString();
				moreBusesValue = editRemindMap.get("moreBuses").toString();
				waitPos = editRemindMap.get("waitPos").toString();
			}
		}else{
			lineNo = getIntent().getStringExtra("lineNo");
			lineName = getIntent().getStringExtra("lineName");
			lineInfo = getIntent().getStringExtra("lineInfo");
			isUpDown = getIntent().getStringExtra("isUpDown");
			stationId = getIntent().getStringExtra("stationId");
			stationName = getIntent().getStringExtra("stationName");
			waitPos = getIntent().getStringExtra("waitPos");
			// Defaults for a new reminder are the nearest distance, working days, 8:00 to 8:30,
			// and the extra-buses switch off. These times are not zero-padded, unlike the values
			// the time pickers produce.
			moreDisValue = "即将到站";
			moreRepValue = "星期一,星期二,星期三,星期四,星期五";	//精简格式
			moreStartTimeValue = "8:00";
			moreEndTimeValue = "8:30";
			moreBusesValue = "0";
		}
		
		initView();
	}
	
	/**
     * 初始化布局
     */
	private void initView() {
		topTitle = (TextView) findViewById(R.id.centerTitle);
		shareBtn = (TextView) findViewById(R.id.shareButton);
		if("1".equals(isEdit)){
			topTitle.setText("提醒详情编辑");
		}else{
			topTitle.setText("提醒详情设定");
		}
		//屏蔽掉原有topTitile右边的隐藏按钮
		shareBtn.setVisibility(View.GONE);
		
		// 取控件
		lineNameTextView = (TextView) findViewById(R.id.line_name);
		lineInfoTextView = (TextView) findViewById(R.id.line_info);
		stationNameTextView = (TextView) findViewById(R.id.station_name);
		// 填充控件
		lineNameTextView.setText(lineName);
		lineInfoTextView.setText(lineInfo);
		stationNameTextView.setText(stationName);
		
		// 获取按钮框对象
		moreDisFrame = (RelativeLayout) findViewById(R.id.more_dis_frame);
		moreRepFrame = (RelativeLayout) findViewById(R.id.more_rep_frame);
		moreStartTimeFrame = (RelativeLayout) findViewById(R.id.more_start_frame);
		moreEndTimeFrame = (RelativeLayout) findViewById(R.id.more_end_frame);
		// 取控件
		moreDisTextView = (TextView) findViewById(R.id.more_dis_info);
		moreRepTextView = (TextView) findViewById(R.id.more_rep_info);
		moreStartTimeTextView = (TextView) findViewById(R.id.more_start_time_info);
		moreEndTimeTextView = (TextView) findViewById(R.id.more_end_time_info);
		// 获取底部按钮父框
		bottomFrameWithoutDel = (RelativeLayout) findViewById(R.id.single_save_frame);
		bottomFrameWithDel = (RelativeLayout) findViewById(R.id.save_del_frame);
		// 获取底部按钮
		saveNewBtn = (TextView) findViewById(R.id.save_btn1);
		saveEditBtn = (TextView) findViewById(R.id.save_btn2);
		delBtn = (TextView) findViewById(R.id.del_btn);
		
		// 填充控件
		moreDisTextView.setText(moreDisValue);
		if("1".equals(isEdit)){
			// A stored value is shown as the first day in full and later days by their single day
			// character, matching the label choiseRep builds. For example, "星期一,星期三,星期六" displays
			// as "星期一,三,六".
			if(wordDay.equals(moreRepValue)){
				moreRepTextView.setText("工作日");
			}else if(moreRepValue != null){
				String[] splitDay = moreRepValue.split(",");
				String str = "";
				for(int i = 0; i < splitDay.length ; i++){
					if("".equals(str)){
						str = splitDay[i];
					}else{
						str = str + "," + splitDay[i].substring(2,3);
					}
				}
				moreRepTextView.setText(str);
			}
		}else{
			moreRepTextView.setText("工作日");
		}
		
		moreStartTimeTextView.setText(moreStartTimeValue);
		moreEndTimeTextView.setText(moreEndTimeValue);
		
		moreBuesBtn = (ImageView) findViewById(R.id.more_buses_btn);
		// Only "0" and "1" set an image, so any other stored value leaves the layout's default
		// image in place.
		if("0".equals(moreBusesValue)){
			moreBuesBtn.setImageResource(R.drawable.new_smart_bus_remind_switch_off);  
		}else if("1".equals(moreBusesValue)){
			moreBuesBtn.setImageResource(R.drawable.new_smart_bus_remind_switch_on);  
		}
		
		
		moreBuesBtn.setOnClickListener(new View.OnClickListener(){
				
				@Override
				public void onClick(View v) {
					// 更多车辆开关
					if("0".equals(moreBusesValue)){
						context.viewClick(context,"Event_Bus_Outdoor_More_Open");
						moreBusesValue = "1";
						moreBuesBtn.setImageResource(R.drawable.new_smart_bus_remind_switch_on);  
					} else if("1".equals(moreBusesValue)) {
						context.viewClick(context,"Event_Bus_Outdoor_More_Close");
						moreBusesValue = "0";
						moreBuesBtn.setImageResource(R.drawable.new_smart_bus_remind_switch_off);  
					}
				}
				
			});
		
		//添加按钮监听
		moreDisFrame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				choiseDis();
			}
		});
		moreStartTimeFrame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				choiseStartTime();
			}
		});
		moreEndTimeFrame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				choiseEndTime();
			}
		});
		moreRepFrame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				choiseRep();
			}
		});
		
		// Edit mode shows the frame with save and delete buttons, and new mode shows the frame
		// with a single save button.
		if("1".equals(isEdit)){
			bottomFrameWithoutDel.setVisibility(View.GONE);
			bottomFrameWithDel.setVisibility(View.VISIBLE);
		}else{
			bottomFrameWithoutDel.setVisibility(View.VISIBLE);
			bottomFrameWithDel.setVisibility(View.GONE);
		}
		
		//保存提醒信息（新增）
		saveNewBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.viewClick(context,"Event_Bus_Outdoor_Create");
				// Disabled before saving so that a second tap cannot store the reminder twice
				// before finish takes effect.
				saveNewBtn.setEnabled(false);
				
				saveRemindInfo();
				
				Intent intentBroadCast = new Intent();   
				// The same broadcast follows a new save, an edit or a delete, so listeners learn
				// that the stored reminders changed.
				intentBroadCast.setAction("com.icity.remind.modify");  
				sendBroadcast(intentBroadCast);  
				
				Intent intent = new Intent();
				intent.putExtra("result", 1);
				// Result code 1 with extra "result" = 1 is returned on save and on delete.
				setResult(1,intent);
				finish();
			}
		});
		
		//保存提醒信息（编辑）
		saveEditBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.viewClick(context,"Event_Bus_Outdoor_Create");
				saveEditBtn.setEnabled(false);
				
				saveEditRemindInfo(editRemindPos);
				
				Intent intentBroadCast = new Intent();   
				intentBroadCast.setAction("com.icity.remind.modify");  
				sendBroadcast(intentBroadCast);  
				
				Intent intent = new Intent();
				intent.putExtra("result", 1);
				setResult(1,intent);
				finish();
			}
		});
		
		//删除提醒按钮
		delBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing is removed unless the user confirms, and cancelling leaves storage and
				// the screen unchanged.
				context.showConfirm(new BaseActivity.ConfirmInterface() {
					
					@Override
					public void confirm() {
						context.viewClick(context,"Event_Bus_Outdoor_Delete");
						removeRemindLine(editRemindPos);
						
						Intent intentBroadCast = new Intent();   
						intentBroadCast.setAction("com.icity.remind.modify");  
						sendBroadcast(intentBroadCast);  
						
						Intent intent = new Intent();
						intent.putExtra("result", 1);
						setResult(1,intent);
						finish();
					}
					
					@Override
					public void cancle() {
					}
				}, "是否删除本提醒？");
			}
		});
		
	}
	
	/**
     * 保存提醒线路（新增）
     */
	private void saveRemindInfo() {
		//新增一个存入SharePreference的map
		Map<String,Object> map = new HashMap<String,Object>();
		// Both saves build the same map of fields. "isRemind" is always "1", and both remind dates
		// are always "0000-00-00".
		map.put("lineNo", lineNo);
		map.put("lineName", lineName);
		map.put("lineInfo", lineInfo);
		map.put("isUpDown", isUpDown);
		map.put("stationId", stationId);
		map.put("stationName", stationName);
		map.put("Dis", moreDisValue);
		map.put("Rep", moreRepValue);
		map.put("startTime", moreStartTimeValue);
		map.put("endTime", moreEndTimeValue);
		map.put("moreBuses", moreBusesValue);
		map.put("waitPos", waitPos);
		map.put("isRemind", "1");
		map.put("singleBusRemindDate", "0000-00-00");
		map.put("moreBusRemindDate", "0000-00-00");
		// Map 转Json
		String info = JSONUtil.writeMapJSON(map);
		// 保存
		SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_remind_info", MODE_PRIVATE);  
		// The storage works as a ring of 30 slots: "next_count" is the slot to write next,
		// starting at 1, and "remind_size" counts the filled slots up to 30.
		SharedPreferences.Editor ed = sp.edit();
		// 取已有列表长度
		int size = sp.getInt("remind_size", 0);
		// 取应放入的序号（力求覆盖最老的提醒）
		int count = sp.getInt("next_count", 1);
		// 保存提醒
		ed.putString("remind_" + count, info);
		// 变更下次存放序号
		count = count + 1;
		// After slot 30 is written the pointer wraps to 1, so the 31st save overwrites the oldest
		// slot. For example, with size 30 and count 5 the save writes "remind_5", sets next_count
		// to 6 and keeps size at 30.
		if(count <= 30){
			ed.putInt("next_count", count);
		}else{
			ed.putInt("next_count", 1);
		}
		// 计算列表长度
		if(size < 30){
			// Once 30 slots are filled the size stops growing, because later saves replace
			// existing entries instead of adding new ones.
			ed.putInt("remind_size", size+1);
		}
		// 保存
    	ed.commit();
	}
	
	/**
     * 修改提醒线路（编辑）
     */
	private void saveEditRemindInfo(String pos) {
		// The zero-based position becomes a one-based key, so this overwrites the existing slot in
		// place and leaves size and next_count unchanged.
		int iPos = StringHelper.convertToInt(pos);
		iPos = iPos + 1;
		//新增一个存入SharePreference的map
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("lineNo", lineNo);
		map.put("lineName", lineName);
		map.put("lineInfo", lineInfo);
		map.put("isUpDown", isUpDown);
		map.put("stationId", stationId);
		map.put("stationName", stationName);
		map.put("Dis", moreDisValue);
		map.put("Rep", moreRepValue);
		map.put("startTime", moreStartTimeValue);
		map.put("endTime", moreEndTimeValue);
		map.put("moreBuses", moreBusesValue);
		map.put("waitPos", waitPos);
		map.put("isRemind", "1");
		map.put("singleBusRemindDate", "0000-00-00");
		map.put("moreBusRemindDate", "0000-00-00");
		// Map 转Json
		String info = JSONUtil.writeMapJSON(map);
		// 保存
		SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_remind_info", MODE_PRIVATE);  
		SharedPreferences.Editor ed = sp.edit();
		// 保存提醒
		ed.putString("remind_" + iPos, info);
		// 保存
    	ed.commit();
	}
	
	/**
     * 获取已设定提醒线路
     */
	private Map<String, Object> getRemindLine(String pos) {
		// Returns an empty map when the one-based key "remind_" + (pos + 1) is absent, and the
		// parsed JSON map otherwise.
		SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_remind_info",MODE_PRIVATE);
		int iPos = StringHelper.convertToInt(pos);
		iPos = iPos + 1;
		String info = sp.getString("remind_" + iPos, null);
		Map<String,Object> map = new HashMap<String,Object>();
		if (info != null) {
			map = JSONUtil.readJsonMapObject(info); 
		}
		return map;
	}
	
	/**
     * 删除已设定提醒线路
     */
	private void removeRemindLine(String pos) {
		// Deletion rebuilds the store: it loads every entry into remindList, removes the
		// zero-based position, clears the whole file, then rewrites the remaining entries
		// compacted from "remind_1" upward.
		int iPos = StringHelper.convertToInt(pos);
		getRemindLines();
		remindList.remove(iPos);
		clearRemindLines();
		saveAllRemindLinesInList();
	}
	
    /** 
     * 获取之前设定提醒线路
     */
    private void getRemindLines() {
        // 取用SharedPreferences
        SharedPreferences sp = context.getSharedPreferences(
                "ic_smart_bus_new_remind_info", MODE_PRIVATE);
        // 重建提醒列表
        int historySize = sp.getInt("remind_size", 0);
        // The list is cleared first so that entries from an earlier load are not duplicated.
        if(remindList != null){
        	remindList.clear();
		}else{
			remindList = new ArrayList<Map<String, Object>>();
		}
		Map<String, Object> map;
		String info;
		// Slots from 1 to remind_size are read in key order. Missing keys are skipped, so the list
		// can be shorter than remind_size.
		for (int i = 1; i <= historySize; i++) {
			info = sp.getString("remind_" + i, null);
			if (info != null) {
				map = JSONUtil.readJsonMapObject(info);
				remindList.add(map);
			}
		}
    }
    
    /**
     * 清除全部已保存线路
     **/
	private void clearRemindLines() {
		SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_remind_info", MODE_PRIVATE);
		// Removes every key in the file, including remind_size and next_count, so
		// saveAllRemindLinesInList must run afterwards to restore them.
		sp.edit().clear().commit();
	}
	
	/**
     * 保存之前设定提醒线路
     */
    private void saveAllRemindLinesInList() {
        // 取用SharePreference
    	if(remindList.size() > 0){
    		// When the list is empty nothing is written, and the cleared file then reads as size 0
    		// and next_count 1 through the getInt defaults used elsewhere.
    		SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_remind_info", MODE_PRIVATE);  
            SharedPreferences.Editor ed = sp.edit();
            String info;
    		for (int i = 0; i < remindList.size(); i++) {
    			info = JSONUtil.writeMapJSON(remindList.get(i));
    			ed.putString("remind_" + (i+1), info);
    		}
    		ed.putInt("remind_size", remindList.size());
    		// next_count points just past the compacted entries. For example, with three reminders
    		// left the next new save goes to "remind_4".
    		if(remindList.size() <= 30){
    			ed.putInt("next_count", remindList.size() + 1);
    		}else{
    			ed.putInt("next_count", 1);
    		}
    		ed.commit();
    	}
    }
	
	/**
	 * 提醒日选择
	 */
	private void choiseRep() {
		// In new mode the array is not reset, so ticks from an earlier opening of the dialog carry
		// over, including ticks from an opening closed without pressing OK.
		if("1".equals(isEdit) && moreRepValue != null){
			// In edit mode the checkboxes are rebuilt from the stored days each time the dialog
			// opens. An empty value splits to one "" entry, which is skipped, so no day is
			// ticked.
			String[] splitDay = moreRepValue.split(",");
			for(int i = 0; i < Dayselected.length ; i++){
				Dayselected[i] = false;
			}
			for(int i = 0 ; i < splitDay.length ; i++){
				if(!"".equals(splitDay[i])){
					// weekToInt converts a stored day name to its checkbox index.
					Dayselected[weekToInt(splitDay[i])] = true;
				}
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择提醒日");
		// The listener is empty because the dialog writes each tap into Dayselected, which the OK
		// handler then reads.
		builder.setMultiChoiceItems(items, Dayselected, new AlertDialog.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
			}
		});
		//添加确定按钮
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();//隐藏对话框
				// The label starts as the two-character prefix "星期", and moreRepValue starts empty
				// before the ticked days are appended.
				String result = "星期";
				moreRepValue = "";
				//判断是否工作日，仅周一至周五选中即工作日
				if(Dayselected[0] && Dayselected[1] && Dayselected[2] && Dayselected[3] && Dayselected[4] 
						&& !Dayselected[5] && !Dayselected[6]){
					result = "工作日";
					moreRepValue = "星期一,星期二,星期三,星期四,星期五";	//精简格式
				}else{
					//循环遍历字符串数组,取选中的星期,精简格式后
					for (int i = 0; i < Dayselected.length; i++) {
						if(Dayselected[i]){
							// A length of 2 means no day has been appended yet. For example,
							// Monday, Wednesday and Saturday give the label "星期一,三,六" and the
							// value "星期一,星期三,星期六". With no day ticked, the label stays "星期" and
							// the value is "".
							if(result.length() == 2){
								result += items[i].substring(2,3);
							}else{
								result += "," + items[i].substring(2,3);
							}
							//填充提醒周期的值
							if("".equals(moreRepValue)){
								moreRepValue = items[i];
							}else{
								moreRepValue += "," + items[i];
							}
						}
					}
				}
				//设置提醒说明文本
				moreRepTextView.setText(result);
			}
		});
		//创建显示对话框
		AlertDialog dialog = builder.create();
		//设置弹出对话框
		dialog.show();
	}
	
	/**
	 * Maps the seven full day names to indexes 0 to 6, and any other string yields 0, which is
	 * Monday.
	 */
	private int weekToInt(String week){
		int result = 0;
		switch(week){
		case "星期一":result = 0; break;
		case "星期二":result = 1; break;
		case "星期三":result = 2; break;
		case "星期四":result = 3; break;
		case "星期五":result = 4; break;
		case "星期六":result = 5; break;
		case "星期日":result = 6; break;
		}
		return result;
	}
	
	/**
	 * 提醒开始时间选择
	 */
	private void choiseStartTime() {
		//根据TimePicker的xml框
		View view = View.inflate(getApplicationContext(), R.layout.new_smart_bus_time_picker, null);  
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.new_act_time_picker);  
        //获取当前系统时间
        Calendar c = Calendar.getInstance();    
        // The picker opens at the current clock time, not at the stored start time.
        int hour = c.get(Calendar.HOUR_OF_DAY);      				
        int minute = c.get(Calendar.MINUTE);  						
        // 设置24小时模式选择
        timePicker.setIs24HourView(true);
        // 选择器设置当前时间
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        //new一个对象builder并赋值
        AlertDialog.Builder builder = new AlertDialog.Builder(this);  
        builder.setView(view);  
        builder.setTitle("请选择开始时间");  	
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 取时间数据
				String timeStr;
				int hh = timePicker.getCurrentHour();
				int mm = timePicker.getCurrentMinute();
				// 补0 
				if(hh < 10){
					timeStr = "0" + hh;
				}else{
					timeStr = "" + hh;
				}
				if(mm < 10){
					timeStr = timeStr + ":" + "0" + mm;
				}else{
					timeStr = timeStr + ":" + mm;
				}
				
				// 选择时间
				moreStartTimeTextView.setText(timeStr);
				moreStartTimeValue = timeStr;
			}
		} );  
        builder.show();  
	}
	
	/**
	 * 提醒结束时间选择
	 */
	private void choiseEndTime() {
		//根据TimePicker的xml框
		View view = View.inflate(getApplicationContext(), R.layout.new_smart_bus_time_picker, null);  
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.new_act_time_picker);  
        //获取当前系统时间
        Calendar c = Calendar.getInstance();    
        // Same flow as choiseStartTime, except that it fills the end-time view and field. No check
        // is made that the end time falls after the start time.
        int hour = c.get(Calendar.HOUR_OF_DAY);      				
        int minute = c.get(Calendar.MINUTE);  						
        // 设置24小时模式选择
        timePicker.setIs24HourView(true);
        // 选择器设置当前时间
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        //new一个对象builder并赋值
        AlertDialog.Builder builder = new AlertDialog.Builder(this);  
        builder.setView(view);  
        builder.setTitle("请选择结束时间");  	
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 取时间数据
				String timeStr;
				int hh = timePicker.getCurrentHour();
				int mm = timePicker.getCurrentMinute();
				// 补0 
				if(hh < 10){
					timeStr = "0" + hh;
				}else{
					timeStr = "" + hh;
				}
				if(mm < 10){
					timeStr = timeStr + ":" + "0" + mm;
				}else{
					timeStr = timeStr + ":" + mm;
				}
				
				// 选择时间
				moreEndTimeTextView.setText(timeStr);
				moreEndTimeValue = timeStr;
			}
		} );  
        builder.show();  
	}
			
	/**
	 * 提醒距离选择
	 */
	private void choiseDis() {
		//装文本信息的集合
		final ArrayList<String> list = new ArrayList<String>();
		// Six distance labels, and the chosen label is stored verbatim as moreDisValue and saved
		// under "Dis".
		list.add("即将到站");
		list.add("距离一站");
		list.add("距离两站");
		list.add("距离三站");
		list.add("距离四站");
		list.add("距离五站");
		
		//构建浮动框并传入参数
		final MenuPopuWindow win = new MenuPopuWindow(context,moreDisFrame, list,screenWidth, screenHeight);
		win.setOnBackKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				//关闭浮动框
				win.dismiss();
				// Returning true consumes the back key after dismissing the popup.
				return true;
			}
		});
		//添加 项点击监听
		win.setOnItemListner(new AdapterView.OnItemClickListener() {					
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				//获取当前选中文本信息
				moreDisValue =  list.get(position).toString();
				//填充text
				moreDisTextView.setText(moreDisValue);
				//隐藏浮动窗
				win.dismiss();
			}
		});
				
		//添加外框   点击关闭事件
		win.setOutSideClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				//隐藏浮动显示
				win.dismiss();
			}
		});
	}
	
	
	/**
	 * 判断提醒权限
	 */
	private void checkAlertPermission(){
		getPackageManager();
		// The confirm dialog appears only when FloatWindowManager reports that the permission is
		// missing, and confirming hands off to its applyPermission.
		if(!FloatWindowManager.getInstance().checkPermission(context)){
			context.showConfirm(new BaseActivity.ConfirmInterface() {
				@Override
				public void cancle() {
				}
				
				@Override
				public void confirm() {
					FloatWindowManager.getInstance().applyPermission(context);
				}
			}, "提醒功能需要弹窗权限,点击确定进入设置页面");
		}
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // The check runs on every resume, so coming back from the settings page checks again and
        // asks again if the permission is still missing.
        checkAlertPermission();
    }
	
}
