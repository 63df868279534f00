/*
 * Polls a bus-position API for each saved reminder and alerts the user when a bus is a chosen
 * number of stops from the waiting station. onStartCommand loads the reminders from
 * SharedPreferences into remindList and creates empty per-reminder slots keyed by list index. It
 * then schedules the task Runnable on mHandler. Each run of task starts a GetBusInfoTask for every
 * reminder that is currently due, then reposts itself with a delay based on findLastRemindTime.
 * Each result is stored in resultMap, and handleMessage compares it with the reminder's Dis
 * setting to raise a notification, vibration, ringtone, speech and a system-alert dialog. A
 * "com.icity.remind.modify" broadcast clears all of this state and reloads it from storage.
 */
package com.bribetor.icity.service;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.amap.TTSController;
import com.bribetor.icity.ui.newsmartbus.New2SmartBusLineInfoActivity;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class NewSmartBusRemindService extends Service {
	
	//轮训时间:10秒
	private static final int MAX_GET_BUS_INTERVAL_TIME = 10*1000;
	private static final int NOTIFY_ID = 0;
	

	/**
	 * Non-null only while registered; both initBroadcastReceiver and onDestroy test it.
	 */
	private RemindModifyReciver remindModifyReciver;
	
	/**
	 * Reminders in storage order; a reminder's position here is the suffix of its keys in
	 * resultMap and busMap and the what of its Handler message. The keys read include isRemind,
	 * Rep, startTime, endTime, moreBuses, Dis, waitPos, lineNo, lineName, isUpDown, stationName
	 * and the two remind dates.
	 */
	private List<Map<String,Object>> remindList = new ArrayList<Map<String,Object>>();
	/**
	 * Holds the latest bus list for reminder i under "List_"+i, written by onPostExecute just
	 * before the message for i is sent.
	 */
	private Map<String,Object> resultMap = new HashMap<String, Object>();
	/**
	 * Maps "list_"+i to the {busNo} records of vehicles already alerted for multi-bus reminder i;
	 * task empties a list whenever its reminder stops being due, so the same vehicle can alert
	 * again in a later window.
	 */
	private Map<String,Object> busMap = new HashMap<String, Object>();

	private TTSController ttsManager;
	private Vibrator vibrator ;

	/**
	 * One shared listener for every ringtone player, so each per-alert MediaPlayer is released
	 * once playback ends.
	 */
	private final MediaPlayer.OnCompletionListener releaseOnCompletion = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer player) {
			player.release();
		}
	};

	/**
	 * Created without a Looper, so it runs on the thread that builds the service, the main thread.
	 * Polling, result handling, the receiver and the dialog buttons therefore all touch the shared
	 * lists on one thread.
	 */
	Handler mHandler = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what is the reminder index; onPostExecute has put a non-empty list under this
			// key before sending the message.
			List<Map<String, Object>> busList = (List<Map<String, Object>>) resultMap.get("List_"+msg.what);
			for(int i = 0; i < busList.size(); i ++){
				Map<String,Object> map = busList.get(i);
				
				// moreBuses "0" is single-bus mode: the first match stores today's date in
				// singleBusRemindDate, which makes isRemindMeetTheConditions reject the reminder
				// for the rest of the day.
				if("0".equals(remindList.get(msg.what).get("moreBuses").toString())){
					String moreDisValue = remindList.get(msg.what).get("Dis").toString();
					// One is added to the stored waitPos, the same value newTask sends to the API,
					// so both sides count stations alike.
					int waitPos = StringHelper.convertToInt( remindList.get(msg.what).get("waitPos").toString())+1;
					
					// A negative BUS_IS_STATION is tested by its absolute value plus one against
					// waitPos; a positive one is tested by waitPos minus it, the stops left.
					// Example: stored waitPos 6 gives 7; -6 matches 即将到站, since 6+1 is 7; 5
					// matches 距离两站, since 7-5 is 2.
					int isStation = StringHelper.convertToInt(map.get("BUS_IS_STATION"));
					
					if("即将到站".equals(moreDisValue)){
						if(isStation<0 && ((Math.abs(isStation)+1) == waitPos)){
								String info = "甘肃爱城市提醒您:" + remindList.get(msg.what).get("lineName").toString() +" 公交车即将到达『"+ remindList.get(msg.what).get("stationName").toString() + "』站";
								String info1 = remindList.get(msg.what).get("lineName").toString() +"公交车即将进入"+ remindList.get(msg.what).get("stationName").toString() + "站，请做好上车准备";
								// The shorter info1 becomes the notification text and the spoken
								// text; info is shown in the dialog.
								send(info1,remindList.get(msg.what));
								popSingleRemindDialog(info, info1);
								//记录此次提醒的日期。
								remindList.get(msg.what).put("singleBusRemindDate", TimeHelper.getCurrentDate());
								// Persisting at once keeps the day's date across a service
								// restart, so the reminder is not fired again today.
								saveRemindLineInfo();
						}
						
					}else if("距离一站".equals(moreDisValue)){
						if(isStation>0  && (waitPos-isStation)== 1){
								String info = "甘肃爱城市提醒您:" + remindList.get(msg.what).get("lineName").toString() +" 公交车还有一站到达『"+  remindList.get(msg.what).get("stationName").toString() + "』站";
								String info1 = remindList.get(msg.what).get("lineName").toString() +"公交车距离"+  remindList.get(msg.what).get("stationName").toString() + "站还有一站，请做好出门准备";
								send(info1,remindList.get(msg.what));
								popSingleRemindDialog(info, info1);
								//记录此次提醒的日期。
								remindList.get(msg.what).put("singleBusRemindDate", TimeHelper.getCurrentDate());
								saveRemindLineInfo();
						}
						
					}else if("距离两站".equals(moreDisValue)){
						if(isStation>0 && (waitPos-isStation) == 2){
								String info = "甘肃爱城市提醒您:" + remindList.get(msg.what).get("lineName").toString() +" 公交车还有两站到达『"+  remindList.get(msg.what).get("stationName").toString() + "』站";
								String info1 = remindList.get(msg.what).get("lineName").toString() +"公交车距离"+  remindList.get(msg.what).get("stationName").toString() + "站还有两站，请做好出门准备";
								send(info1,remindList.get(msg.what));
								popSingleRemindDialog(info, info1);
								//记录此次提醒的日期。
								remindList.get(msg.what).put("singleBusRemindDate", TimeHelper.getCurrentDate());
								saveRemindLineInfo();
						}
						
					}else if("距离三站".equals(moreDisValue)){
						if(isStation>0 && (waitPos-isStation) == 3){
								String info = "甘肃爱城市提醒您:" + remindList.get(msg.what).get("lineName").toString() +" 公交车还有三站到达『"+  remindList.get(msg.what).get("stationName").toString() + "』站";
								String info1 = remindList.get(msg.what).get("lineName").toString() +"公交车距离"+  remindList.get(msg.what).get("stationName").toString() + "站还有三站，请做好出门准备";
								send(info1,remindList.get(msg.what));
								popSingleRemindDialog(info, info1);
								//记录此次提醒的日期。
								remindList.get(msg.what).put("singleBusRemindDate", TimeHelper.getCurrentDate());
								saveRemindLineInfo();
						}
						
					}else if("距离四站".equals(moreDisValue)){
						if(isStation>0 && (waitPos-isStation) == 4){
								String info = "甘肃爱城市提醒您:" + remindList.get(msg.what).get("lineName").toString() +" 公交车还有四站到达『"+  remindList.get(msg.what).get("stationName").toString() + "』站";
								String info1 = remindList.get(msg.what).get("lineName").toString() +"公交车距离"+  remindList.get(msg.what).get("stationName").toString() + "站还有四站，请做好出门准备";
								send(info1,remindList.get(msg.what));
								popSingleRemindDialog(info, info1);
								//记录此次提醒的日期。
								remindList.get(msg.what).put("singleBusRemindDate", TimeHelper.getCurrentDate());
								saveRemindLineInfo();
						}
						
					}else if("距离五站".equals(moreDisValue)){
						if(isStation>0 && (waitPos-isStation) == 5){
								String info = "甘肃爱城市提醒您:" + remindList.get(msg.what).get("lineName").toString() +" 公交车还有五站到达『"+  remindList.get(msg.what).get("stationName").toString() + "』站";
								String info1 = remindList.get(msg.what).get("lineName").toString() +"公交车距离"+  remindList.get(msg.what).get("stationName").toString() + "站还有五站，请做好出门准备";
								send(info1,remindList.get(msg.what));
								popSingleRemindDialog(info, info1);
								//记录此次提醒的日期。
								remindList.get(msg.what).put("singleBusRemindDate", TimeHelper.getCurrentDate());
								saveRemindLineInfo();
						}
						
					}
				}else {//存在多辆的情况执行
					
					//获取该线路已提醒过的公交车
					List<Map<String,Object>> list = (List<Map<String, Object>>) busMap.get("list_"+msg.what);
					
					// BUS_NO identifies the vehicle; a vehicle already in this reminder's record
					// list is skipped on later polls.
					String busNo = map.get("BUS_NO").toString();
					if(!isTheBusRemind(list,busNo)){
						
						String moreDisValue = remindList.get(msg.what).get("Dis").toString();
						int waitPos = StringHelper.convertToInt( remindList.get(msg.what).get("waitPos").toString())+1;
						
						int isStation = StringHelper.convertToInt(map.get("BUS_IS_STATION"));
						
						if("即将到站".equals(moreDisValue)){
							if(isStation<0 && ((Math.abs(isStation)+1) == waitPos)){
									String info = "甘肃爱城市提醒您:" + remindList.get(msg.what).get("lineName").toString() +" 公交车即将到达『"+ remindList.get(msg.what).get("stationName").toString() + "』站";
									String info1 = remindList.get(msg.what).get("lineName").toString() +"公交车即将进入"+ remindList.get(msg.what).get("stationName").toString() + "站，请做好上车准备";
									send(info1,remindList.get(msg.what));
									// The index is passed so the dialog's cancel button can mark
									// this reminder as done for today.
									popMoreRemindDialog(info, info1,msg.what);
									//记录此次提醒的车辆
									Map<String,Object> map1 = new HashMap<String, Object>();
									map1.put("busNo", busNo);
									((List<Map<String,Object>>)busMap.get("list_"+msg.what)).add(map1);
							}
							
						}else if("距离一站".equals(moreDisValue)){
							if(isStation>0  && (waitPos-isStation)== 1){
									String info = "甘肃爱城市提醒您:" + remindList.get(msg.what).get("lineName").toString() +" 公交车还有一站到达『"+  remindList.get(msg.what).get("stationName").toString() + "』站";
									String info1 = remindList.get(msg.what).get("lineName").toString() +"公交车距离"+  remindList.get(msg.what).get("stationName").toString() + "站还有一站，请做好出门准备";
									send(info1,remindList.get(msg.what));
									popMoreRemindDialog(info, info1,msg.what);
									//记录此次提醒的车辆编号
									Map<String,Object> map1 = new HashMap<String, Object>();
									map1.put("busNo", busNo);
									((List<Map<String,Object>>)busMap.get("list_"+msg.what)).add(map1);
							}
							
						}else if("距离两站".equals(moreDisValue)){
							if(isStation>0 && (waitPos-isStation) == 2){
									String info = "甘肃爱城市提醒您:" + remindList.get(msg.what).get("lineName").toString() +" 公交车还有两站到达『"+  remindList.get(msg.what).get("stationName").toString() + "』站";
									String info1 = remindList.get(msg.what).get("lineName").toString() +"公交车距离"+  remindList.get(msg.what).get("stationName").toString() + "站还有两站，请做好出门准备";
									send(info1,remindList.get(msg.what));
									popMoreRemindDialog(info, info1,msg.what);
									//记录此次提醒的车辆编号
									Map<String,Object> map1 = new HashMap<String, Object>();
									map1.put("busNo", busNo);
									((List<Map<String,Object>>)busMap.get("list_"+msg.what)).add(map1);
							}
							
						}else if("距离三站".equals(moreDisValue)){
							if(isStation>0 && (waitPos-isStation) == 3){
									String info = "甘肃爱城市提醒您:" + remindList.get(msg.what).get("lineName").toString() +" 公交车还有三站到达『"+  remindList.get(msg.what).get("stationName").toString() + "』站";
									String info1 = remindList.get(msg.what).get("lineName").toString() +"公交车距离"+  remindList.get(msg.what).get("stationName").toString() + "站还有三站，请做好出门准备";
									send(info1,remindList.get(msg.what));
									popMoreRemindDialog(info, info1,msg.what);
									//记录此次提醒的车辆编号
									Map<String,Object> map1 = new HashMap<String, Object>();
									map1.put("busNo", busNo);
									((List<Map<String,Object>>)busMap.get("list_"+msg.what)).add(map1);
							}
							
						}else if("距离四站".equals(moreDisValue)){
							if(isStation>0 && (waitPos-isStation) == 4){
									String info = "甘肃爱城市提醒您:" + remindList.get(msg.what).get("lineName").toString() +" 公交车还有四站到达『"+  remindList.get(msg.what).get("stationName").toString() + "』站";
									String info1 = remindList.get(msg.what).get("lineName").toString() +"公交车距离"+  remindList.get(msg.what).get("stationName").toString() + "站还有四站，请做好出门准备";
									send(info1,remindList.get(msg.what));
									popMoreRemindDialog(info, info1,msg.what);
									//记录此次提醒的车辆编号
									Map<String,Object> map1 = new HashMap<String, Object>();
									map1.put("busNo", busNo);
									((List<Map<String,Object>>)busMap.get("list_"+msg.what)).add(map1);
							}
							
						}else if("距离五站".equals(moreDisValue)){
							if(isStation>0 && (waitPos-isStation) == 5){
									String info = "甘肃爱城市提醒您:" + remindList.get(msg.what).get("lineName").toString() +" 公交车还有五站到达『"+  remindList.get(msg.what).get("stationName").toString() + "』站";
									String info1 = remindList.get(msg.what).get("lineName").toString() +"公交车距离"+  remindList.get(msg.what).get("stationName").toString() + "站还有五站，请做好出门准备";
									send(info1,remindList.get(msg.what));
									popMoreRemindDialog(info, info1,msg.what);
									//记录此次提醒的车辆编号
									Map<String,Object> map1 = new HashMap<String, Object>();
									map1.put("busNo", busNo);
									((List<Map<String,Object>>)busMap.get("list_"+msg.what)).add(map1);
							}
							
						}
					}
				}
			}
		}
	};
	
	
	
	/**
	 * Started-only service; binding is not supported.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
	}
	
	
	@Override
	public void onDestroy() {
		// Pending polls and result messages are removed first so none of them runs against the
		// torn-down state; the reminders are saved before the list is cleared.
		mHandler.removeCallbacksAndMessages(null);
		if(remindModifyReciver != null){
			unregisterReceiver(remindModifyReciver);
		}
		TTSController.getInstance(this).stopSpeaking();
		TTSController.getInstance(this).destroy();
		saveRemindLineInfo();
		remindList.clear();
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start request runs init on the shared speech controller and reloads and reschedules
		// all reminders; the receiver guard keeps registration single.
		ttsManager = TTSController.getInstance(this);
		ttsManager.init();
		initService();
		initBroadcastReceiver();
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * 初始化service
	 */
	private void initService(){
		// The order matters: initBusResultMap sizes its slots from remindList, and task needs
		// those slots before its first run.
		getRemindLines();
		initBusResultMap();
		startGetBusTask();
	}
	
	private void initBroadcastReceiver(){
		// Registered once, on the first start request; onDestroy unregisters it.
		if(remindModifyReciver != null){
			return;
		}
		remindModifyReciver = new RemindModifyReciver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.icity.remind.modify");
		registerReceiver(remindModifyReciver, filter);
	}
	
	private void initBusResultMap(){
		// Every index 0..size-1 gets an entry, because task reads busMap.get("list_"+i).size()
		// without a null check.
		for(int i=0;i<remindList.size();i++){
			Map<String,Object> map = new HashMap<String, Object>();
			List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
			resultMap.put("map_"+i, map);
			busMap.put("list_"+i,list);
		}
	}
	
	/**
	 * 获取已经保存下来的提醒线路
	 */
	private void getRemindLines(){
		// Storage layout: remind_size holds the count, and entries remind_1 to remind_N hold one
		// JSON map each, numbered from one.
		SharedPreferences sp = getSharedPreferences("ic_smart_bus_new_remind_info", Context.MODE_PRIVATE);
		int historySize = sp.getInt("remind_size", 0);
		
		if(remindList != null){
			remindList.clear();
		}else {
			remindList = new ArrayList<Map<String,Object>>();
		}
		
		// A missing entry is skipped, so list indices shift down and the list can be shorter than
		// remind_size.
		for(int i = 1; i <= historySize; i ++){
			String info = sp.getString("remind_"+i, null);
			if(info != null){
				Map<String,Object> map = JSONUtil.readJsonMapObject(info);
				remindList.add(map);
			}
		}
	}
	
	/**
	 * 提醒后及服务销毁时，保存提醒线路到本地，以便使用
	 */
	private void saveRemindLineInfo(){
		SharedPreferences sp = getSharedPreferences("ic_smart_bus_new_remind_info",Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        // Writes remind_1 to remind_N for the current list size, the same one-based keys
        // getRemindLines reads.
        for(int i = 0;i<remindList.size();i++){
        	ed.putString("remind_"+(i+1), JSONUtil.writeMapJSON(remindList.get(i)));
        }
        // commit writes synchronously on the calling thread, here the main thread.
        ed.commit();
	}
	
	/**
	 * 判断list中是否包含当前车辆
	 */
	private Boolean isTheBusRemind(List<Map<String,Object>> list,String busNo){
		// No record list means no vehicle has been recorded, so the bus is treated as not yet
		// alerted.
		if(list == null){
			return false;
		}
		for(int i = 0; i<list.size(); i++){
			// A linear scan; each record's busNo is compared as a string.
			if(busNo.equals(list.get(i).get("busNo").toString())){
				return true;
			}
		}
		return false;
	}
	
	private void startGetBusTask(){
		if(remindList.size()>0){
			// The first poll runs 10 s after start. When the list is empty nothing is scheduled
			// until a modify broadcast calls initService again. A repeated start request keeps
			// one polling chain.
			mHandler.removeCallbacks(task);
			mHandler.postDelayed(task, MAX_GET_BUS_INTERVAL_TIME);
		}
	}
	
	/**
	 * 计算距离下次提醒开始的时间，用于决定轮询间隔
	 * @return -2:今天已没有待执行的提醒  -1：当前已处于提醒时间段内  其他：距最近一条提醒开始的分钟数
	 */
	private int findLastRemindTime(){
		
		// -2 remains when no reminder still has a window ahead today; first marks that no
		// candidate minute count has been stored yet.
		int result = -2;
		Boolean first = true;
				
		for(int i=0 ;i < remindList.size(); i++){
			Map<String,Object> remindMap = remindList.get(i);
			
			//判断是否执行提醒
			if("0".equals(remindMap.get("isRemind").toString())){
				continue;
			}
			
			//判断是否在提醒日期内
			String week = getWeekOfDate(new Date());
			String remindDay = remindMap.get("Rep").toString();
			int ii = remindDay.indexOf(week);
			if(-1 == ii){
				continue;
			}
			
			final String REMIND_TIME_STYLE = "HH:mm";
			// Every value is parsed with the same "HH:mm" pattern, so the three Calendars share
			// one date and only the time of day is compared, in whole minutes.
			DateFormat df = new SimpleDateFormat(REMIND_TIME_STYLE);
			Calendar startTime = Calendar.getInstance();
			Calendar endTime = Calendar.getInstance();
			Calendar currTime = Calendar.getInstance();
			
			try {
				
				//判断是否在今天是否还提醒
				String oneOrMoreBus = remindMap.get("moreBuses").toString();
				String today = TimeHelper.getCurrentDate();
				if("0".equals(oneOrMoreBus)){
					if( today.equals(remindMap.get("singleBusRemindDate").toString())){
						continue;
					}
				}else if("1".equals(oneOrMoreBus)){
					if( today.equals(remindMap.get("moreBusRemindDate").toString())){
						continue;
					}
				}
				
				//开始时间
				startTime.setTime(df.parse(remindMap.get("startTime").toString()));
				//结束时间
				endTime.setTime(df.parse(remindMap.get("endTime").toString()));
				//当前时间
				String currStr = TimeHelper.getCurrentMs();
				currTime.setTime(df.parse(currStr));
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
					
			
			// A window that has already closed today does not count.
			if(currTime.compareTo(endTime)>0){//当前时间不在结束时间之内
				continue;
			}
			
			//剩余时间（分钟）
			long diff = (startTime.getTimeInMillis() - currTime.getTimeInMillis())/(60*1000);
			
			if(diff < 0){//目前时刻已在提醒时间段内
				result = -1;
				break;
			}else {
				
				if(first){
					result = (int)diff;
					first = false;
				}else {
					
					// Across due reminders the smallest wait wins, so the next poll is paced by
					// the soonest window.
					if(diff < result){
						result = (int)diff;
					}
					
				}
				
			}
		}
		
		return result;
	}
	
	/**
	 * True only when the reminder is enabled, today's weekday name appears in Rep, now lies inside
	 * its window, and it has not been closed for today in its mode.
	 */
	private Boolean isRemindMeetTheConditions(Map<String,Object> remindMap){
		
		//判断是否执行提醒
		if("0".equals(remindMap.get("isRemind").toString())){
			return false;
		}
		
		//判断是否在提醒日期内
		String week = getWeekOfDate(new Date());
		String remindDay = remindMap.get("Rep").toString();
		int ii = remindDay.indexOf(week);
		if(-1 == ii){
			return false;
		}
		
		final String REMIND_TIME_STYLE = "HH:mm";
		DateFormat df = new SimpleDateFormat(REMIND_TIME_STYLE);
		Calendar startTime = Calendar.getInstance();
		Calendar endTime = Calendar.getInstance();
		Calendar currTime = Calendar.getInstance();
		
		try {
			
			//开始时间
			startTime.setTime(df.parse(remindMap.get("startTime").toString()));
			//结束时间
			endTime.setTime(df.parse(remindMap.get("endTime").toString()));
			//当前时间
			String currStr = TimeHelper.getCurrentMs();
			currTime.setTime(df.parse(currStr));
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// Both bounds are inclusive: at exactly the start or end minute the reminder is due.
		if(currTime.compareTo(startTime)<0 || currTime.compareTo(endTime)>0){//当前时间不在起始时间和结束时间之内
			return false;
		}
		
		//判断是否在今天已经提醒过。
		String oneOrMoreBus = remindMap.get("moreBuses").toString();
		String today = TimeHelper.getCurrentDate();
		// A moreBuses value other than "0" or "1" skips the date check.
		if("0".equals(oneOrMoreBus)){
			if( today.equals(remindMap.get("singleBusRemindDate").toString())){
				return false;
			}
		}else if("1".equals(oneOrMoreBus)){
			if( today.equals(remindMap.get("moreBusRemindDate").toString())){
				return false;
			}
		}
		
		return true;
	}
	
	/** 
     * 根据一个日期，返回是星期几的字符串 
     *  
     * @param dt 
     */  
    public static String getWeekOfDate(Date dt) {  
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes this
        // array; Rep must contain these exact strings, since it is tested with indexOf.
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };  
        Calendar cal = Calendar.getInstance();  
        cal.setTime(dt);  
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;  
        if (w < 0)  
            w = 0;  
        return weekDays[w];  
    }
	
	private void newTask(Map<String,Object> map,String type){
		
		String  waitPos = StringHelper.convertToString(map.get("waitPos"));
		// The station index sent to the API is the stored waitPos plus one, matching the value
		// handleMessage compares against.
		int waitPosition = Integer.valueOf(waitPos)+1;
		String lineNo = StringHelper.convertToString(map.get("lineNo"));
		String isUpDown = StringHelper.convertToString(map.get("isUpDown"));
		// type is the reminder index as a string. onPostExecute keys the result and the message by
		// the reminder's index when the answer comes, since a modify may have moved it.
		GetBusInfoTask getBusInfoTask = new GetBusInfoTask();
		// The reminder map itself is kept so onPostExecute can find the reminder's current index.
		getBusInfoTask.remind = map;
		getBusInfoTask.execute(lineNo,isUpDown,String.valueOf(waitPosition),type);
		
	}
	
	private class RemindModifyReciver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			//检测到修改时，需要重新更新给定的信息
			modifyRemind();
			
		}
		
	}
	
	private void modifyRemind(){
		//清空提醒数据并重新初始化
		remindList.clear();
		// All three collections are emptied before initService rebuilds them, so no slot keyed by
		// an old index survives a reload.
		busMap.clear();
		resultMap.clear();
		// Removes the pending poll and the results not yet handled before initService schedules a
		// new one.
		mHandler.removeCallbacksAndMessages(null);
		initService();
	}
	
	/**
	 * 循环执行的定时任务：
	 * 此处需要根据具体的情况判断，是不是需要检索列表中的所有线路
	 */
	Runnable task = new Runnable() {      
        @SuppressWarnings("unchecked")
        public void run() { 
        	try {
        		 
 	        	// Due reminders are queried on every run; reminders not due have their vehicle
 	        	// records emptied.
 	        	for(int i = 0; i < remindList.size(); i++){
 	        		if(true == isRemindMeetTheConditions(remindList.get(i))){
 	        			newTask(remindList.get(i),""+i);
 	        		}else {
 	        			if(((List<Map<String,Object>>) busMap.get("list_"+i)).size()>0){
 	        				((List<Map<String,Object>>) busMap.get("list_"+i)).clear();
 	        			}
 	        		}
 	        		
 	        	}
 	        	
 	        	// With no reminders, nothing is reposted, and polling stays stopped until a start
 	        	// request or a modify broadcast.
 	        	if(remindList.size()>0){
 	        		int delayTime = 0;
 	        		//根据距下次提醒的时间，决定下次轮询的间隔
 	        		int time = findLastRemindTime();
 	        		if(time == -2){//提醒时间已全部执行完毕
		                delayTime = 15*60*1000;
 	        			
 	        		}else if(time == -1){//已处于提醒时间段内
		                delayTime = 3000;
 	        			
 	        		}else if(time > 15){
		                delayTime = 10*60*1000;
 	        			
 	        		}else if(2<=time && time<=15){
		                delayTime = 1*60*1000;
 	        			
 	        		}else if(time < 2){
		                delayTime = 5000;
 	        			
 	        		}
 	        		
	        		mHandler.postDelayed(task, delayTime);
 	        	}
        	}catch(Exception e){
 	        	e.printStackTrace();
 	        }
        } 
    };
	
	
	/**
	 * 获取等车站点之前的公交车信息
	 */
	class GetBusInfoTask extends AsyncTask<String, Void, List<Map<String, Object>>> {

		private String lineNo;
		private String isUpDown;
		private String waitPos;
		private String type;
		/** the reminder polled; a modify may have moved it to another index, or removed it */
		private Map<String,Object> remind;

		@SuppressWarnings("unchecked")
		@Override
		protected List<Map<String, Object>> doInBackground(String... params) {
			// Runs on a worker thread and touches only its own fields and the API object;
			// onPostExecute returns to the main thread.
			Log.v("GetBusInfoTask1","doInBackground...");
			IcityDataApi api = new IcityDataApi();

			lineNo = params[0];
			isUpDown = params[1];
			waitPos = params[2];
			type = params[3];
			List<Map<String, Object>> list = null;
			try {
				Map<String,Object> result = api.getBusListBeforeWait("","", lineNo, isUpDown, waitPos);
				String resultCode = StringHelper.convertToString(result.get("res_code"));
				// Only res_code "0" counts as success; the buses are read from body.bus_info_list.
				// Any other code, or an exception, makes the result null.
				if (StringUtils.isNotBlank(resultCode)
						&& "0".equals(resultCode)) {
					Map<String, Object> body =(Map<String, Object>) result.get("body");
					list = (List<Map<String, Object>>) body.get("bus_info_list");
				} else {
					Log.e("GetLineInfoTask", StringHelper.convertToString(result
							.get("res_msg")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			super.onPostExecute(result);
			// Matched by the reminder map, not by type; a reminder removed by a modify gives -1,
			// and its result is dropped.
			int index = remindList.indexOf(remind);
			// A null or empty list sends no message, so handleMessage always gets at least one
			// bus.
			if (result != null && result.size() > 0 && index != -1) {
				Map<String, Object> map = result.get(0);
				// Stored before the message is sent, so handleMessage finds the list under the
				// same index.
				resultMap.put("List_"+index, result);
				mHandler.sendEmptyMessage(index);
			}
		}
	}
	
	
	//提示弹窗
		private void popSingleRemindDialog(String info,String info1){
			
			vibrator = (Vibrator) getSystemService(NewSmartBusRemindService.VIBRATOR_SERVICE);
            long[] pattern = {100, 400, 100, 400};   // OFF/ON/OFF/ON
            // The pattern alternates off and on periods starting with a delay; repeat index -1
            // plays it once, one second in all.
            vibrator.vibrate(pattern, -1);
            
            // Each alert gets its own player; it is released by releaseOnCompletion after
            // playback, or at once if setup fails.
            MediaPlayer mp = new MediaPlayer();  
            mp.setOnCompletionListener(releaseOnCompletion);
	        try {  
	            mp.setDataSource(NewSmartBusRemindService.this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));  
	            mp.prepare();  
	            mp.start();  
	        } catch (Exception e) {  
	            e.printStackTrace();  
	            mp.release();
	        }  
	        
	        ttsManager.startSpeaking();
	        // The spoken text is info1; stopSpeaking in the button handler cuts it off when the
	        // dialog is closed.
	        ttsManager.playText(info1);
			
			// Shown from a Service context, so the window type must be set to TYPE_SYSTEM_ALERT
			// before show, which needs the system-alert-window permission.
			final Dialog confirmDialog = new Dialog(this,R.style.singleBusRemind);
		    confirmDialog.setContentView(R.layout.dialog_remind_single_bus_layout);
		    // Not cancelable: the confirm button is the only way to close it.
		    confirmDialog.setCancelable(false);
		    Window dialogWindow = confirmDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
			DisplayMetrics d = getResources().getDisplayMetrics(); // 获取屏幕尺寸
			lp.width = (int) (d.widthPixels * 0.72); // 宽度为屏幕宽度的0.72
			// Example: a 1080 px wide screen gives 777 px wide and 621 px high, since both casts
			// truncate.
			lp.height = (int) (lp.width * 0.8);
			dialogWindow.setAttributes(lp);
		    
			TextView contentView = (TextView) confirmDialog.findViewById(R.id.dialogContent);
		    final TextView confirmBt = (TextView) confirmDialog.findViewById(R.id.confirmBt);
			
		    contentView.setText(info);
		    
		    confirmBt.setOnClickListener(new View.OnClickListener() {
		  		
		  		@Override
		  		public void onClick(View v) {
		  			if(confirmDialog != null){
		  				ttsManager.stopSpeaking();
		  				confirmDialog.dismiss();
		  			}
		  		}
		  	});
		    confirmDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		    confirmDialog.show();
		}
		
		//提示弹窗(多班次)
		private void popMoreRemindDialog(String info,String info1,final int pos){
			
			vibrator = (Vibrator) getSystemService(NewSmartBusRemindService.VIBRATOR_SERVICE);
            long[] pattern = {100, 400, 100, 400};   // OFF/ON/OFF/ON
            vibrator.vibrate(pattern, -1);
            
            MediaPlayer mp = new MediaPlayer();  
            mp.setOnCompletionListener(releaseOnCompletion);
	        try {  
	            mp.setDataSource(NewSmartBusRemindService.this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));  
	            mp.prepare();  
	            mp.start();  
	        } catch (Exception e) {  
	            e.printStackTrace();  
	            mp.release();
	        }
	        
	        ttsManager.startSpeaking();
	        ttsManager.playText(info1);
			
			final Dialog confirmMoreDialog = new Dialog(this,R.style.singleBusRemind);
		    confirmMoreDialog.setContentView(R.layout.dialog_remind_more_bus_layout);
		    confirmMoreDialog.setCancelable(false);
		    Window dialogWindow = confirmMoreDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
			DisplayMetrics d = getResources().getDisplayMetrics(); // 获取屏幕尺寸
			lp.width = (int) (d.widthPixels * 0.72); // 宽度为屏幕宽度的0.72
			lp.height = (int) (lp.width * 0.8);
			dialogWindow.setAttributes(lp);
		    
			TextView contentView = (TextView) confirmMoreDialog.findViewById(R.id.dialogContent);
		    final TextView confirmBt = (TextView) confirmMoreDialog.findViewById(R.id.confirmBt);
		    final TextView cancleBt = (TextView) confirmMoreDialog.findViewById(R.id.cancleBt);
			
		    contentView.setText(info);
		    
		    //关闭后，进入该线路的后续提醒
		    cancleBt.setOnClickListener(new View.OnClickListener() {
		  		
		  		@Override
		  		public void onClick(View v) {
		  			if(confirmMoreDialog != null){
		  				//记录此次提醒的日期。
		  				remindList.get(pos).put("moreBusRemindDate", TimeHelper.getCurrentDate());
		  				saveRemindLineInfo();
		  				
		  				ttsManager.stopSpeaking();
		  				confirmMoreDialog.dismiss();
		  			}
		  		}
		  	});
		    
		    //不关闭，进入该线路的下班车提醒
		    confirmBt.setOnClickListener(new View.OnClickListener() {
		  		
		  		@Override
		  		public void onClick(View v) {
		  			// Only closes the dialog; the vehicle stays recorded, so the next matching
		  			// vehicle still alerts.
		  			if(confirmMoreDialog != null){
		  				ttsManager.stopSpeaking();
		  				confirmMoreDialog.dismiss();
		  			}
		  		}
		  	});
		    confirmMoreDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		    confirmMoreDialog.show();
		}
		
		
		public void send(String info ,Map<String,Object> map){  
			
			//推送信息
            int noticeId = Integer.parseInt(TimeHelper.getCurrentTimeToMillisecond());  
             
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);    
            long when = System.currentTimeMillis();  
            Intent intent = new Intent();  
            intent.putExtra("lineNo", map.get("lineNo").toString());
    		intent.putExtra("lineName", map.get("lineName").toString());
    		intent.putExtra("isUpDown", map.get("isUpDown").toString());
    		String stationName = map.get("stationName").toString();
    		// The station extra is added only when the name is non-empty.
    		if(!TextUtils.isEmpty(stationName)){
    			intent.putExtra("stationName", stationName);
    		}
    		intent.setClass(this, New2SmartBusLineInfoActivity.class);
    		
    		//设置Activity的启动模式   
  	        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);   
  	        
            PendingIntent pi = PendingIntent.getActivity(this, noticeId, intent, PendingIntent.FLAG_UPDATE_CURRENT);  
              
            Notification n = new NotificationCompat.Builder(this)  
                                            .setSmallIcon(R.drawable.ic_icity)  
                                            .setTicker("出门提醒")  
                                            .setContentTitle("爱城市出门提醒")  
                                            .setWhen(when)  
                                            .setContentText(info)  
                                            .setContentIntent(pi)  
                                            .build();  
            // AUTO_CANCEL removes the notification once the user taps it.
            n.flags |= Notification.FLAG_AUTO_CANCEL;  
            //启动notify  
            nm.notify(noticeId, n);  
             
        }  

}
