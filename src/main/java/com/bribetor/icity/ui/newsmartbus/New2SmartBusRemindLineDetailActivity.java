/*
 * Lets the user create, edit or delete one bus arrival reminder (line, direction, station, alert
 * distance, repeat days, time window and a multi-bus switch) and keeps each reminder as a
 * JSONUtil-serialised map in the private SharedPreferences file "ic_smart_bus_new_remind_info".
 * onCreate chooses new or edit mode from the isEdit extra and fills the fields either from intent
 * extras plus defaults or from a stored slot; initView then binds those fields to the views and
 * sets the listeners. Distance and repeat days come back from two child screens through
 * onActivityResult, and the start and end times come from TimePicker dialogs. Each save or delete
 * writes the slot keys remind_N, remind_size and next_count, broadcasts "com.icity.remind.modify",
 * returns result code 1 and finishes.
 */
package com.bribetor.icity.ui.newsmartbus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.permission.FloatWindowManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置新的提醒线路界面
 */
public class New2SmartBusRemindLineDetailActivity extends BaseActivity {
    /**
     * Holds this activity, typed as BaseActivity so listeners can call its viewClick analytics
     * helper and showConfirm dialog.
     */
    private BaseActivity context;

    /*标题头相关*/
    private TextView topTitle;
    private TextView shareBtn;

    private TextView lineNameTextView;
    private TextView lineInfoTextView;
    private TextView stationNameTextView;
    private RelativeLayout moreDisFrame;
    private RelativeLayout moreRepFrame;
    private RelativeLayout moreStartTimeFrame;
    private RelativeLayout moreEndTimeFrame;
    private TextView moreDisTextView;
    private TextView moreRepTextView;
    private TextView moreStartTimeTextView;
    private TextView moreEndTimeTextView;
    /**
     * Start and end of the reminder window as "H:MM" text, saved under startTime and endTime; the
     * new-mode defaults are unpadded, while the dialogs write zero-padded "HH:MM".
     */
    private String moreStartTimeValue;
    private String moreEndTimeValue;

    private ImageView moreBuesBtn;
    private RelativeLayout bottomFrameWithoutDel;
    private RelativeLayout bottomFrameWithDel;
    private TextView saveNewBtn;
    private TextView saveEditBtn;
    private TextView delBtn;

    private String lineNo;
    private String lineName;
    private String lineInfo;
    private String isUpDown;
    private String stationId;
    private String stationName;
    /**
     * Alert distance text, saved under "Dis"; in new mode it starts as "即将到站" and is replaced by
     * the distance screen's result.
     */
    private String moreDisValue;
    /**
     * Multi-bus switch, "0" off and "1" on; any other value leaves the image unset and makes the
     * toggle do nothing.
     */
    private String moreBusesValue;
    /**
     * Repeat days as a comma-joined list of weekday names, saved under "Rep"; the labels are
     * chosen by exact string comparison against wordDay and everyDay.
     */
    private String moreRepValue;
    private String waitPos; //等待位置

    //修改的时候才会用
    private String editRemindPos;
    private Map<String,Object> editRemindMap;


    /**
     * Monday-to-Friday and full-week lists; only an identical string, in the same order and with
     * the same commas, selects the "工作日" or "每天" label.
     */
    private String wordDay = "星期一,星期二,星期三,星期四,星期五";
    private String everyDay = "星期一,星期二,星期三,星期四,星期五,星期六,星期日";


    /*界面来源 1 修改*/
    private String isEdit;

    private int screenHeight;
    private int screenWidth;
    private Boolean isSend = false;
    /**
     * Working copy of every stored reminder; getRemindLines fills it and the delete path rebuilds
     * the file from it.
     */
    private List<Map<String,Object>> remindList = new ArrayList<Map<String, Object>>();

    //星期选项
    private String items[] = new String[]{"星期一", "星期二", "星期三","星期四","星期五","星期六","星期日"};
    //声明一个集合，定义选择的item
    private boolean Dayselected[] = new boolean[] { true, true, true, true, true,
            false, false };

    private LayoutInflater mInflater;

    /**
     * Request codes for the distance and day screens; onActivityResult acts on them only when the
     * result code is 1.
     */
    public static final int CHOISE_DISTANCE = 10001;
    public static final int CHOISE_DAY = 10002;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fields are filled here before initView runs, because initView reads them to set the
        // texts and the switch image.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_smart_bus_remind_line_detail);
        context = this;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        //获取参数值,初始化界面
        isEdit = getIntent().getStringExtra("isEdit");
        if("1".equals(isEdit)){
            editRemindPos = getIntent().getStringExtra("editRemindPos");
            editRemindMap = getRemindLine(editRemindPos);
            // A missing slot gives an empty map, and then the screen closes.
            if(editRemindMap!=null&&(!editRemindMap.isEmpty())){
                // Every one of these twelve keys must be present in the stored map, since each
                // value is read with toString.
                lineNo=editRemindMap.get("lineNo").toString();
                lineName=editRemindMap.get("lineName").toString();
                lineInfo=editRemindMap.get("lineInfo").toString();
                isUpDown=editRemindMap.get("isUpDown").toString();
                stationId=editRemindMap.get("stationId").toString();
                stationName=editRemindMap.get("stationName").toString();
                moreDisValue=editRemindMap.get("Dis").toString();
                moreRepValue=editRemindMap.get("Rep").toString();
                moreStartTimeValue=editRemindMap.get("startTime").toString();
                moreEndTimeValue=editRemindMap.get("endTime").toString();
                moreBusesValue=editRemindMap.get("moreBuses").toString();
                waitPos=editRemindMap.get("waitPos").toString();
            }else{
                finish();
                return;
            }

        }else{
            // New mode: trip fields come straight from the caller's extras and the reminder
            // settings take fixed defaults.
            lineNo = getIntent().getStringExtra("lineNo");
            lineName = getIntent().getStringExtra("lineName");
            lineInfo = getIntent().getStringExtra("lineInfo");
            isUpDown = getIntent().getStringExtra("isUpDown");
            stationId = getIntent().getStringExtra("stationId");
            stationName = getIntent().getStringExtra("stationName");
            waitPos = getIntent().getStringExtra("waitPos");

            // Defaults are arriving soon, Monday to Friday, 8:00 to 8:30 and multi-bus off; the
            // repeat default equals wordDay, so the label shows "工作日".
            moreDisValue = "即将到站";
            moreRepValue = "星期一,星期二,星期三,星期四,星期五";
            moreStartTimeValue = "8:00";
            moreEndTimeValue = "8:30";
            moreBusesValue = "0";
        }
        initView();
    }

    /**
     * Looks up every view, writes the current field values into them and wires the toggle, the two
     * child screens, the time dialogs and the save, edit and delete buttons.
     */
    private void initView(){
        topTitle=(TextView)findViewById(R.id.centerTitle);
        shareBtn=(TextView)findViewById(R.id.shareButton);
        if("1".equals(isEdit)){
            topTitle.setText("提醒详情编辑");
        }else{
            topTitle.setText("提醒详情设定");
        }
        shareBtn.setVisibility(View.GONE);

        lineNameTextView=(TextView)findViewById(R.id.line_name);
        lineInfoTextView=(TextView)findViewById(R.id.line_info);
        stationNameTextView=(TextView)findViewById(R.id.station_name);

        lineNameTextView.setText(lineName);
        lineInfoTextView.setText(lineInfo);
        stationNameTextView.setText(stationName);

        moreDisFrame=(RelativeLayout)findViewById(R.id.more_dis_frame);
        moreRepFrame=(RelativeLayout)findViewById(R.id.more_rep_frame);
        moreStartTimeFrame=(RelativeLayout)findViewById(R.id.more_start_frame);
        moreEndTimeFrame=(RelativeLayout)findViewById(R.id.more_end_frame);
        moreDisTextView=(TextView)findViewById(R.id.more_dis_info);
        moreRepTextView=(TextView)findViewById(R.id.more_rep_info);
        moreStartTimeTextView=(TextView)findViewById(R.id.more_start_time_info);
        moreEndTimeTextView=(TextView)findViewById(R.id.more_end_time_info);

        bottomFrameWithoutDel=(RelativeLayout)findViewById(R.id.single_save_frame);
        bottomFrameWithDel=(RelativeLayout)findViewById(R.id.save_del_frame);
        saveNewBtn=(TextView)findViewById(R.id.save_btn1);
        saveEditBtn=(TextView)findViewById(R.id.save_btn2);
        delBtn=(TextView)findViewById(R.id.del_btn);

        moreDisTextView.setText(moreDisValue);
        // New mode always shows the workday label, because its default repeat value is the
        // Monday-to-Friday list.
        if("1".equals(isEdit)){
            if(wordDay.equals(moreRepValue)){
                moreRepTextView.setText("工作日");
            }else if(everyDay.equals(moreRepValue)){
                moreRepTextView.setText("每天");
            }else{
                // The first day keeps its full name and each later day keeps only its third
                // character; e.g. "星期一,星期三,星期五" becomes "星期一,三,五". Every later element needs at
                // least three characters for substring(2, 3).
                String[] splitDay=moreRepValue.split(",");
                String str="";
                for(int i=0;i<splitDay.length;i++){
                    if("".equals(str)){
                        str=splitDay[i];
                    }else{
                        str=str+","+splitDay[i].substring(2, 3);
                    }
                }
                moreRepTextView.setText(str);
            }
        }else{
            moreRepTextView.setText("工作日");
        }
        moreStartTimeTextView.setText(moreStartTimeValue);
        moreEndTimeTextView.setText(moreEndTimeValue);


        moreBuesBtn=(ImageView)findViewById(R.id.more_buses_btn);
        ////0关闭，1开启
        if("0".equals(moreBusesValue)){
            moreBuesBtn.setImageResource(R.drawable.new_smart_bus_remind_switch_off);
        }else if("1".equals(moreBusesValue)){
            moreBuesBtn.setImageResource(R.drawable.new_smart_bus_remind_switch_on);
        }
        moreBuesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap logs an open or close event, flips the value between "0" and "1" and
                // swaps the image; the value is only persisted when a save button is pressed.
                if("0".equals(moreBusesValue)){
                    context.viewClick(context, "Event_Bus_Outdoor_More_Open");
                    moreBusesValue = "1";
                    moreBuesBtn.setImageResource(R.drawable.new_smart_bus_remind_switch_on);
                }else if("1".equals(moreBusesValue)){
                    context.viewClick(context, "Event_Bus_Outdoor_More_Close");
                    moreBusesValue = "0";
                    moreBuesBtn.setImageResource(R.drawable.new_smart_bus_remind_switch_off);
                }
            }
        });

        moreDisFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the distance chooser; its choice arrives in onActivityResult under
                // CHOISE_DISTANCE.
                Intent intent = new Intent();
                intent.setClass(context, New2SmartBusRemindDistanceActivity.class);
                startActivityForResult(intent,CHOISE_DISTANCE);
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
                // Passes the current repeat list so the day screen can start from it; the new list
                // returns under CHOISE_DAY.
                Intent intent = new Intent();
                intent.setClass(context, New2SmartBusRemindDayActivity.class);
                intent.putExtra("moreRepValue",moreRepValue);
                startActivityForResult(intent,CHOISE_DAY);
            }
        });

        // Edit mode shows the save-and-delete bar, and new mode shows the single save bar.
        if("1".equals(isEdit)){
            bottomFrameWithoutDel.setVisibility(View.GONE);
            bottomFrameWithDel.setVisibility(View.VISIBLE);
        }else{
            bottomFrameWithoutDel.setVisibility(View.VISIBLE);
            bottomFrameWithDel.setVisibility(View.GONE);
        }



        //保存新信息
        saveNewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.viewClick(context, "Event_Bus_Outdoor_Create");
                // The button is disabled before saving so that a second tap cannot write a second
                // slot before the screen closes.
                saveNewBtn.setEnabled(false);
                // commit inside saveRemindInfo writes synchronously, so receivers of the broadcast
                // below already see the new reminder.
                saveRemindInfo();
                //发送广播
                Intent intentBroadCast = new Intent();
                intentBroadCast.setAction("com.icity.remind.modify");
                sendBroadcast(intentBroadCast);
                Intent intent = new Intent();
                intent.putExtra("result", 1);
                // Result code 1 with extra result=1 tells the caller that the stored reminders
                // changed.
                setResult(1, intent);
                finish();
            }
        });

        //修改信息
        saveEditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editing logs the same event name as creating.
                context.viewClick(context, "Event_Bus_Outdoor_Create");
                saveEditBtn.setEnabled(false);
                // Overwrites slot remind_(pos+1) in place; remind_size and next_count are not
                // touched.
                saveEditRemindInfo(editRemindPos);
                //发送广播
                Intent intentBroadCast = new Intent();
                intentBroadCast.setAction("com.icity.remind.modify");
                sendBroadcast(intentBroadCast);
                Intent intent = new Intent();
                intent.putExtra("result", 1);
                setResult(1, intent);
                finish();
            }
        });

        //删除信息
        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion runs only after the user confirms; cancelling does nothing.
                context.showConfirm(new ConfirmInterface() {
                    @Override
                    public void confirm() {
                        context.viewClick(context,
                                "Event_Bus_Outdoor_Delete");
                        removeRemindLine(editRemindPos);
                        //发送广播
                        Intent intentBroadCast = new Intent();
                        intentBroadCast.setAction("com.icity.remind.modify");
                        sendBroadcast(intentBroadCast);
                        Intent intent = new Intent();
                        intent.putExtra("result", 1);
                        setResult(1, intent);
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
     * Appends a new reminder into a ring of 30 slots. It writes remind_(next_count), then advances
     * next_count, wrapping to 1 after 30, and raises remind_size up to a cap of 30. E.g. with
     * next_count 30 the reminder goes to remind_30 and next_count becomes 1, so the 31st reminder
     * overwrites remind_1 while remind_size stays at 30.
     */
    private void saveRemindInfo(){
        Map<String, Object> map = new HashMap<String, Object>();
        //提醒详情设置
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
        //提醒预留三个字段
        map.put("isRemind", "1");//是否提醒 1，是 0，否
        map.put("singleBusRemindDate", "0000-00-00");//单次提醒的当天日期
        map.put("moreBusRemindDate", "0000-00-00");//多次提醒的当天日期

        String info = JSONUtil.writeMapJSON(map);

        SharedPreferences dateToSp = context
                .getSharedPreferences("ic_smart_bus_new_remind_info",
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = dateToSp.edit();
        // On an empty file the defaults are size 0 and next slot 1, so the first reminder goes to
        // remind_1.
        int remindSize = dateToSp.getInt("remind_size", 0);
        int nextCount = dateToSp.getInt("next_count", 1);
        ed.putString("remind_" + nextCount, info);

        if((++nextCount)<=30){
            ed.putInt("next_count", nextCount);
        }else{
            ed.putInt("next_count", 1);
        }

        //存最后的记录数
        if(remindSize<30){
            ed.putInt("remind_size", remindSize+1);
        }

        ed.commit();
    }

    /**
     * Builds the same map as saveRemindInfo and stores it at the slot of the given zero-based
     * position; e.g. pos "2" writes remind_3.
     */
    private void saveEditRemindInfo(String pos){
        int iPos = StringHelper.convertToInt(pos)+1;
        Map<String, Object> map = new HashMap<String, Object>();
        //提醒详情设置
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
        //提醒预留三个字段
        map.put("isRemind", "1");//是否提醒 1，是 0，否
        map.put("singleBusRemindDate", "0000-00-00");//单次提醒的当天日期
        map.put("moreBusRemindDate", "0000-00-00");//多次提醒的当天日期

        String info = JSONUtil.writeMapJSON(map);

        SharedPreferences dateToSp = context
                .getSharedPreferences("ic_smart_bus_new_remind_info",
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = dateToSp.edit();
        ed.putString("remind_" + iPos, info);
        ed.commit();
    }

    /*根据编号取出已保存的提醒信息*/
    private Map<String,Object> getRemindLine(String pos){
        SharedPreferences dateToSp = context
                .getSharedPreferences("ic_smart_bus_new_remind_info",
                        Context.MODE_PRIVATE);
        int iPos = StringHelper.convertToInt(pos)+1;
        String info = dateToSp.getString("remind_" + iPos, null);
        Map<String, Object> map = null;
        if (info != null) {
            map = JSONUtil.readJsonMapObject(info);
        } else {
            map = new HashMap<String, Object>();
        }
        return map;
    }

    /*删除提醒信息*/
    private void removeRemindLine(String pos){
        int iPos = StringHelper.convertToInt(pos);
        getRemindLines();
        remindList.remove(iPos);
        clearRemindLines();
        saveAllRemindLinesInList();
    }

    /*读取保存本地的提醒列表*/
    private void getRemindLines(){
        SharedPreferences dateToSp = context
                .getSharedPreferences("ic_smart_bus_new_remind_info",
                        Context.MODE_PRIVATE);
        /*历史最大纪录数*/
        int historySize = dateToSp.getInt("remind_size", 0);
        if(remindList!=null){
            remindList.clear();
        }else{
            remindList=new ArrayList<Map<String,Object>>();
        }
        for(int i=1;i<=historySize;i++){
            String info = dateToSp.getString("remind_" + i, null);
            if (info != null) {
                Map<String, Object> map = JSONUtil.readJsonMapObject(info);
                remindList.add(map);
            }
        }
    }

    /*清空本地提醒列表*/
    private void clearRemindLines(){
        SharedPreferences dateToSp = context
                .getSharedPreferences("ic_smart_bus_new_remind_info",
                        Context.MODE_PRIVATE);
        // Removes every key in the file, including remind_size and next_count.
        dateToSp.edit().clear().commit();
    }

    /*将List中的提醒存放至SharePreferences*/
    private void saveAllRemindLinesInList(){
        if(remindList.size()>0){
            SharedPreferences dateToSp = context
                    .getSharedPreferences("ic_smart_bus_new_remind_info",
                            Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = dateToSp.edit();
            String info;
            for(int i=0;i<remindList.size();i++){
                info = JSONUtil.writeMapJSON(remindList.get(i));
                ed.putString("remind_" + (i+1), info);
            }
            ed.putInt("remind_size", remindList.size());
            // The next append goes just past the last written slot; e.g. two reminders give
            // next_count 3.
            if(remindList.size()<=30){
                ed.putInt("next_count", remindList.size()+1);
            }else{
                ed.putInt("next_count", 1);
            }
            ed.commit();
        }
    }

    /**
     * Maps a weekday name to a Monday-based index from 0 (星期一) to 6 (星期日); any other text also
     * gives 0, the same as Monday.
     */
    private int weekToInt(String week){
        int result = 0;
        switch (week) {
            case "星期一":
                result = 0;
                break;

            case "星期二":
                result = 1;
                break;
            case "星期三":
                result = 2;
                break;

            case "星期四":
                result = 3;
                break;
            case "星期五":
                result = 4;
                break;
            case "星期六":
                result = 5;
                break;
            case "星期日":
                result = 6;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Shows a 24-hour picker that opens at the current clock time, not at the stored start time;
     * only the OK button updates the value, so dismissing the dialog keeps the old one.
     */
    private void choiseStartTime(){
        View view = View.inflate(getApplicationContext(), R.layout.new_smart_bus_time_picker, null);
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.new_act_time_picker);

        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        set_timepicker_text_colour(timePicker);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setTitle("请选择开始时间");
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        // Hour and minute are zero-padded to two digits each; e.g. 7 and 5 give
                        // "07:05", while 18 and 30 give "18:30".
                        int hh = timePicker.getCurrentHour();
                        int mm = timePicker.getCurrentMinute();
                        String timeStr = "";
                        if (hh < 10) {
                            timeStr = "0" + hh;
                        } else {
                            timeStr = "" + hh;
                        }

                        if (mm < 10) {
                            timeStr += ":0" + mm;
                        } else {
                            timeStr += ":" + mm;
                        }
                        moreStartTimeTextView.setText(timeStr);
                        moreStartTimeValue = timeStr;
                    }
                });

        builder.show();
    }

    /**
     * Finds the picker's inner hour, minute and AM/PM wheels by their framework id names in the
     * "android" package and recolours each one.
     */
    private void set_timepicker_text_colour(TimePicker time_picker) {
        Resources system = Resources.getSystem();
        int hour_numberpicker_id = system.getIdentifier("hour", "id", "android");
        int minute_numberpicker_id = system.getIdentifier("minute", "id", "android");
        int ampm_numberpicker_id = system.getIdentifier("amPm", "id", "android");

        NumberPicker hour_numberpicker = (NumberPicker) time_picker.findViewById(hour_numberpicker_id);
        NumberPicker minute_numberpicker = (NumberPicker) time_picker.findViewById(minute_numberpicker_id);
        NumberPicker ampm_numberpicker = (NumberPicker) time_picker.findViewById(ampm_numberpicker_id);

        set_numberpicker_text_colour(hour_numberpicker);
        set_numberpicker_text_colour(minute_numberpicker);
        set_numberpicker_text_colour(ampm_numberpicker);
    }

    /**
     * Sets one colour on both the wheel's private paint, reached through reflection on
     * mSelectorWheelPaint, and each child cast to EditText, so the wheel and the edited centre
     * value look alike. Reflection failures of the three caught types are logged under "setColor",
     * and the loop moves on to the next child.
     */
    private void set_numberpicker_text_colour(NumberPicker number_picker) {
        final int count = number_picker.getChildCount();
        final int color=getResources().getColor(R.color.color_5_5_5);
        for (int i = 0; i < count; i++) {
            View child = number_picker.getChildAt(i);
            try {
                Field wheelpaint_field = number_picker.getClass().getDeclaredField("mSelectorWheelPaint");
                wheelpaint_field.setAccessible(true);
                ((Paint) wheelpaint_field.get(number_picker)).setColor(color);
                ((EditText) child).setTextColor(color);
                // Forces a redraw so the changed paint is used at once.
                number_picker.invalidate();
            } catch (NoSuchFieldException e) {
                Log.w("setColor", e.toString());
            } catch (IllegalAccessException e) {
                Log.w("setColor", e.toString());
            } catch (IllegalArgumentException e) {
                Log.w("setColor", e.toString());
            }
        }
    }

    /**
     * Same flow as choiseStartTime, but the value goes to the end-time field and label.
     */
    private void choiseEndTime(){
        View view = View.inflate(getApplicationContext(), R.layout.new_smart_bus_time_picker, null);
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.new_act_time_picker);

        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        set_timepicker_text_colour(timePicker);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setTitle("请选择结束时间");
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        int hh = timePicker.getCurrentHour();
                        int mm = timePicker.getCurrentMinute();
                        String timeStr = "";
                        if (hh < 10) {
                            timeStr = "0" + hh;
                        } else {
                            timeStr = "" + hh;
                        }

                        if (mm < 10) {
                            timeStr += ":0" + mm;
                        } else {
                            timeStr += ":" + mm;
                        }
                        moreEndTimeTextView.setText(timeStr);
                        moreEndTimeValue = timeStr;
                    }
                });

        builder.show();
    }

    /**
     * Asks FloatWindowManager whether the overlay permission is granted and starts its request
     * flow when it is not.
     */
    private void checkAlertPermission() {
        getPackageManager();
        boolean permission = FloatWindowManager.getInstance().checkPermission(context);
        if (!permission) {
            FloatWindowManager.getInstance().applyPermission(context);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the permission is checked again after the user returns from its
        // request flow.
        checkAlertPermission();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 is handled; other results, such as a back press that sets no result,
        // keep the current values. The extra keys must match the ones the child screens put,
        // spelled as written.
        if(requestCode==CHOISE_DISTANCE&&resultCode == 1){
            String distance=data.getStringExtra("distacne_vl");
            moreDisValue=distance;
            moreDisTextView.setText(moreDisValue);
        }else if(requestCode==CHOISE_DAY&&resultCode == 1){
            String day=data.getStringExtra("moreRepValue");
            moreRepValue=day;
            // Same label rule as initView: exact workday or full-week lists get a word, and
            // anything else gets the first full name plus the short later days.
            if(wordDay.equals(moreRepValue)){
                moreRepTextView.setText("工作日");
            }else if(everyDay.equals(moreRepValue)){
                moreRepTextView.setText("每天");
            }else{
                String[] splitDay=moreRepValue.split(",");
                String str="";
                for(int i=0;i<splitDay.length;i++){
                    if("".equals(str)){
                        str=splitDay[i];
                    }else{
                        str=str+","+splitDay[i].substring(2, 3);
                    }
                }
                moreRepTextView.setText(str);
            }
        }
    }

}
