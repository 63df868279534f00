/*
 * Handles broadcasts from the JPush SDK and branches on the intent action. Registration, delivery,
 * rich-push and connection events are only logged, and a tapped notification starts an activity. A
 * custom message has its JSON extra parsed into a map whose "type" field picks a route: a merchant
 * card result screen, an in-app broadcast, or insertion at the head of a per-user list. Those
 * lists are stored as JSON in SharedPreferences, keyed by the user id read from the settings
 * preferences. Before any of this, each broadcast builds the custom notification layout. A
 * Messenger-backed handler queues incoming messages, drains them and keeps the sender's reply
 * Messenger.
 */
package com.bribetor.icity.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.WelcomeActivity;
import com.bribetor.icity.ui.app.PushMainActivity;
import com.bribetor.icity.ui.merchant.MerchantCardConfirmFaildActivity;
import com.bribetor.icity.ui.merchant.MerchantCardConfirmResultActivity;
import com.bribetor.icity.util.CompleteQuit;
import com.bribetor.icity.util.Config;
import com.bribetor.icity.util.Constants;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class JPushReceiver extends BroadcastReceiver {
	private static final String TAG = "MyReceiver";
	
	/**
	 * Looked up from the first context seen and reused for later broadcasts handled by the same
	 * instance; processCustomMessage passes it on to NotificationHelper.
	 */
	private NotificationManager notificationManager;
	
	public static final int	MSG_SAY_HELLO	= 1;
	/**
	 * Holds messages offered by IncomingHandler until doLog drains them in arrival order.
	 */
	Queue<Message> queue   = new LinkedList<Message>();
	/**
	 * Reply target for sendMsgToReplay; it is null until IncomingHandler stores the replyTo of a
	 * received message.
	 */
	Messenger   cMessenger = null;
	/**
	 * Wraps an IncomingHandler; onBind hands out its binder so clients can send messages to that
	 * handler.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if(notificationManager == null){
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		
		// Runs before the action check, so the builder is rebuilt for every action, including
		// those that are only logged.
		setStyleCustom(context); // 自定义通知样式
		
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
		    Log.d(TAG, "接收Registration Id : " + regId);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
		    String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
		    Log.d(TAG, "接收到推送下来的自定义消息参数: " + extra);
		    
		    // The extra is a JSON object string; its entries become a string map that is changed
		    // below and may be stored as is.
		    Map<String, String> map = JSONUtil.readJsonMap(extra);
		    String type = map.get("type");
		    
            if (StringHelper.isNotBlank(type)) {
            	// Types 32 to 40 go to the personal message branch or its two special cases; the
            	// second group below goes to the separate circle list.
            	if("32".equals(type)||"33".equals(type)||"34".equals(type)||"35".equals(type)
            			||"36".equals(type)||"37".equals(type)||"38".equals(type)||"39".equals(type)
            			||"40".equals(type)){
            		
            		if ("39".equals(type)) {
						String state = map.get("state");
						// A state of "1" opens the success screen with the content under "logKey";
						// any other state opens the failure screen with content and name.
						if (state.equals("1")) { // 商户导购-商户卡认领成功
							// The screen starts only when CompleteQuit reports non-empty;
							// otherwise nothing is stored for this type.
							if (CompleteQuit.getInstance().isNotEmpty()) {
								String content = map.get("content");
								Intent intt = new Intent();
								// NEW_TASK is required because a receiver's context is not an
								// activity.
								intt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intt.putExtra("logKey", content);
								intt.setClass(context, MerchantCardConfirmResultActivity.class);
								context.startActivity(intt);
							}
						} else { // 商户导购-商户卡认领失败
							if (CompleteQuit.getInstance().isNotEmpty()) {
								String content = map.get("content");
								String name = map.get("name");
								Intent intt = new Intent();
								intt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intt.putExtra("content", content);
								intt.putExtra("name", name);
								intt.setClass(context, MerchantCardConfirmFaildActivity.class);
								context.startActivity(intt);
							}
						}
						
					} else if ("38".equals(type)) {
						// Type 38 is not stored; listeners on this action are only told to
						// refresh.
						Intent circleBrocastIntent = new Intent("action_user_comment_unread_info");
						context.sendBroadcast(circleBrocastIntent);
					} else {
					    // Every stored entry gets this unread marker, overwriting any state sent
					    // with the push.
					    map.put("state", "00A"); // 是否已读标识 A未读
					    
					    // Unlike the circle branch, the stored string reaches readJsonListMap even
					    // when empty, as it is when no user id is saved.
					    String myMessageInfo = getMyMessageInfo(context);
					    List<Map<String, String>> mapList = JSONUtil.readJsonListMap(myMessageInfo);
					    // Index 0 keeps the list newest first; no entries are removed here, so the
					    // stored JSON grows with each message.
					    mapList.add(0, map);
					    saveMessageInfo(context, mapList);
					    Intent circleBrocastIntent = new Intent("action_user_message_info");
						context.sendBroadcast(circleBrocastIntent);
					}
            	} else if("51".equals(type)||"522".equals(type)||"521".equals(type)||"523".equals(type)
            			||"532".equals(type)||"531".equals(type)||"533".equals(type)||"54".equals(type)){
            		map.put("state", "00A"); // 是否已读标识 A未读
            		
            		String myCircleMessageInfo = getMyCircleMessageInfo(context);
            		List<Map<String, String>> mapList = null;
            		// An empty string comes back both when nothing is stored yet and when no user
            		// id is saved, so a new list is used then.
            		if (StringHelper.isNotBlank(myCircleMessageInfo)) {
            			mapList = JSONUtil.readJsonListMap(myCircleMessageInfo);
            		} else {
            			mapList = new ArrayList<Map<String, String>>();
            		}
            		mapList.add(0, map);
            		// With no saved user id the save returns early, but the broadcast below is
            		// still sent.
            		saveCircleMessageInfo(context, mapList);
            		
            		Intent circleBrocastIntent = new Intent("action_circle_message_info");
            		context.sendBroadcast(circleBrocastIntent);
            	}
            }            
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "接收到推送下来的通知");
		    int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
		    Log.d(TAG, "接收到推送下来的通知的ID: " + notifactionId);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "用户点击打开了通知");
			// When CompleteQuit is non-empty, PushMainActivity starts; otherwise WelcomeActivity
			// does, with the same "extra" JSON passed either way.
			if(CompleteQuit.getInstance().isNotEmpty()){
				String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
				Intent pushIntent = new Intent(context, PushMainActivity.class);
		     	pushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		     	pushIntent.putExtra("extra", extra);
		     	context.startActivity(pushIntent);
			}else{
				String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
				Intent pushIntent = new Intent(context, WelcomeActivity.class);
		     	pushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		     	pushIntent.putExtra("extra", extra);
		     	context.startActivity(pushIntent);
			}
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
		} else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			// Reads false when the extra is absent.
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[" + TAG + "]" + intent.getAction() +" connected state change to "+connected);
		} else {
			Log.d(TAG, "[" + TAG + "] Unhandled intent - " + intent.getAction());
		}
	}
	
	/**
	 * 自定义通知样式
	 * @param context
	 */
	private void setStyleCustom(Context context){
		// Binds the custom layout's icon, title and text views for notifications.
		CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(context,
				R.layout.customer_notitfication_layout,
				R.id.icon, R.id.title, R.id.text);
		builder.layoutIconDrawable = R.drawable.ic_icity;
		builder.developerArg0 = "developerArg2";
		// 指定定制的 Notification Layout
		if(!JPushInterface.isPushStopped(context)){
			// Registered under builder id 2, so pushes that name builder 2 use this layout.
			JPushInterface.setPushNotificationBuilder(2,builder);
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// The notification id is stored as an int, so reading it with getString would not give
			// its value; all other extras are read as strings.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else{
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
	
	/**
	 * 发送消息给页面
	 * @param msgType
	 * @param msgObj
	 */
	public void sendMsgToReplay(int msgType, Object msgObj)
	{
		// msgType becomes what and msgObj becomes obj; the message goes to the Messenger last
		// stored by IncomingHandler.
		Message msg = new Message();
		msg.what  = msgType;
		msg.obj   = msgObj;
		try {
			cMessenger.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	
	
    /**
     * 消息接收, 命令处理, 发送队列
     */
    private void doLog(){
    	// Polls until the queue returns null, passing each message to sendMsg in arrival order.
    	while(true)
		{
    		Message gameLogMsg = queue.poll();
	    	 if(gameLogMsg == null){
	             break; // 队列空跳出
	         } else {
	        	 Map<String, Object> resMap = null;
	             int msgType = gameLogMsg.what;

	             sendMsg(gameLogMsg, resMap);
	         }
		}
    }
    
    /**
     * 处理结果反馈
     * @param gameLogMsg
     * @param resMap
     */
    private void sendMsg(Message gameLogMsg, Map<String, Object> resMap){
    	if(resMap != null){
    		int msgBack = gameLogMsg.what;
    	}
    }
    
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
        	// Logs the payload only when the debug flag in Constants is "1".
        	if(Constants.debugLog.equals("1")){
        		Log.d(Constants.debugTag, StringHelper.convertToString(msg.obj));
        	}
            // Each message replaces the reply target, so replies go to whichever client sent last.
            cMessenger = msg.replyTo; // 取到Messenger对象
            queue.offer(msg);

            // The queue is drained at once, so it holds only the message offered in this call.
            doLog();
        }
    }
    
    /**
     * 返回Messenger的Binder
     */
    public IBinder onBind(Intent intent)
    {
        return mMessenger.getBinder();
    }

    /**
     * Reads title, message and extra from a custom-message bundle; when Config.isBackground is
     * true it shows a notification, otherwise it broadcasts the values to the UI.
     */
    private void processCustomMessage(Context context, Bundle bundle) {
        String title = bundle.getString(JPushInterface.EXTRA_TITLE);
        String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        String user_account = null;
        String user_nick = null;
        try {
        	// A missing or malformed extra leaves account and nick null, and the exception is
        	// swallowed.
        	JSONObject jsonObject = new JSONObject(extras);
        	user_account = jsonObject.optString("user_account");
            user_nick = jsonObject.optString("user_nick");
        } catch (Exception e) {
        	e.getMessage();
        }
        if (Config.isBackground) {
        	//notification弹出通知
        	NotificationHelper.showMessageNotification(context, notificationManager, title, message, user_account);
        }else{
        	
        	Intent msgIntent = new Intent("com.bribetor.icity.MESSAGE_RECEIVED_ACTION");
        	msgIntent.putExtra("resContent", message);
        	msgIntent.putExtra("resMobile", user_account);
        	msgIntent.putExtra("resUserNick", user_nick);
        	
        	// Packs content, account and the parsed extra into one JSON string; if the extra does
        	// not parse, "extras" is left out but the first two keys remain.
        	org.json.JSONObject all = new org.json.JSONObject();
        	try {
        		all.put("resContent", message);
        		all.put("resMobile", user_account);
        		all.put("extras", new org.json.JSONObject(extras));
        	} catch (JSONException e) {
        		
        	}
        	
        	msgIntent.putExtra("all", all.toString());
        	
	        context.sendBroadcast(msgIntent);
        }
	        
	    }
    
	    /**
	     * Returns the circle list JSON for the current user, or an empty string when no user id is
	     * saved or nothing is stored.
	     */
	    private String getMyCircleMessageInfo(Context context) {
	    	String userId = getUserId(context);
	    	if (StringHelper.isBlank(userId)) {
	    		Log.e("getMyCircleMessageInfo", "用户ID为空");
	    		return "";
	    	}
	    	// Each user id is its own key in this file, so the lists of different users on one
	    	// device stay apart.
	    	SharedPreferences sp = context.getSharedPreferences("ic_circle_message_info", Context.MODE_PRIVATE);
	    	String list = sp.getString(userId, "");
	    	return list;
    	}
	    
	    private void saveCircleMessageInfo(Context context, List<Map<String, String>> mapList) {
        	String userId = getUserId(context);
        	if (StringHelper.isBlank(userId)) {
        		Log.e("saveCircleMessageInfo", "用户ID为空");
        		return;
        	}
        	SharedPreferences sp = context.getSharedPreferences("ic_circle_message_info", Context.MODE_PRIVATE);
        	SharedPreferences.Editor ed = sp.edit();
        	// commit writes synchronously on the receiver's thread, once per stored message.
        	String string2 = JSONUtil.writeListMapJSON(mapList);
			ed.putString(userId, string2);
			ed.commit();
		}
	    
	    
	    /**
	     * Same lookup as getMyCircleMessageInfo, in the personal message file.
	     */
	    private String getMyMessageInfo(Context context) {
	    	String userId = getUserId(context);
	    	if (StringHelper.isBlank(userId)) {
	    		Log.e("getMyMessageInfo", "用户ID为空");
	    		return "";
	    	}
	    	SharedPreferences sp = context.getSharedPreferences("ic_my_message_info", Context.MODE_PRIVATE);
	    	String list = sp.getString(userId, "");
	    	return list;
	    }
	    
	    private void saveMessageInfo(Context context, List<Map<String, String>> messageList) {
        	String userId = getUserId(context);
        	if (StringHelper.isBlank(userId)) {
        		Log.e("saveMyMessageInfo", "用户ID为空");
        		return;
        	}
        	SharedPreferences sp = context.getSharedPreferences("ic_my_message_info", Context.MODE_PRIVATE);
        	SharedPreferences.Editor ed = sp.edit();
			String string2 = JSONUtil.writeListMapJSON(messageList);
			ed.putString(userId, string2);
			ed.commit();
		}
	    
	    /**
	     * 获取当前用户ID
	     * @return
	     */
	    public String getUserId(Context context) {
	    	// Reads "user_id" from the settings preferences; a blank result makes the list readers
	    	// and savers above skip storage.
	    	String str = StringHelper.toString(getInitParams(context).get("user_id"));
	    	return str;
	    }
	    
	    /**
	     * 获取当前用户初始信息
	     * @return
	     */
	    public Map getInitParams(Context context) {
	    	SharedPreferences settings=context.getSharedPreferences("icity_save_setting_info", Context.MODE_PRIVATE);
			// getAll returns every entry of the settings file; this class reads only user_id from
			// it.
			Map<String,String> setMap = (Map<String, String>) settings.getAll();
			return setMap;
	    }
	    
}
