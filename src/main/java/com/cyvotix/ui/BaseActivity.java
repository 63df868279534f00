/*
 * Supplies a shared Android activity base that keeps the user session in the static Cache fields
 * and mirrors it into the private preferences file "tap_setting_info". The two AsyncTask inner
 * classes call UserClient off the main thread. On the main thread they then copy the server's
 * answer into Cache and persist it through savaInitParams. loadCache later reads the same keys
 * back, turning stored JSON strings into lists, so every key written on one side must match the
 * name read on the other. Other helpers read the ICITY_SAVE_SETTING_INFO preferences, telephony
 * data and screen metrics, track per-version first-run flags, convert bitmaps to Base64, and give
 * subclasses toast and click-throttling utilities.
 */
package com.cyvotix.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cyvotix.client.UserClient;
import com.cyvotix.utils.Cache;
import com.cyvotix.utils.Configuration;
import com.cyvotix.utils.Constants;
import com.cyvotix.utils.GetChannelId;
import com.cyvotix.utils.JSONUtil;
import com.cyvotix.utils.StringHelper;
import com.cyvotix.utils.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 基类
 */
public class BaseActivity extends AppCompatActivity {
	//WeakReference弱引用，JAVA虚拟机会自动销毁该对象、释放内存
	WeakReference mWeakReference = new WeakReference(this);
	//每一页展示条数
	public final int PAGE_SIZE = ("" + Configuration.getPageSize()).equals("") ? 15
			: Configuration.getPageSize();
	
	protected String resMsg;
	protected boolean result;
	/**
	 * printLog only writes to logcat when this value is exactly the string "1"; subclasses can
	 * overwrite it per instance.
	 */
	public String debugLog = Constants.DEBUG_LOG;
	
	// 上下文
	public Context context = this;
	
	/**
	 * A single instance is shared by every view it is passed to, so changing its margins or weight
	 * affects all of them; FILL_PARENT behaves like MATCH_PARENT, giving full width with
	 * wrap-content height.
	 */
	public LinearLayout.LayoutParams LP_FW = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	
	/**
	 * Fills the parent in both directions; like LP_FW, this one object is shared rather than
	 * copied per view.
	 */
	public LinearLayout.LayoutParams LP_FF = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	
	protected Dialog progressDialog;
	
	protected ProgressBar progress;
	
	protected LinearLayout loading;
	
	/**
	 * Kept so the inner AsyncTask classes and helpers can reach the enclosing activity for toasts
	 * and the package manager.
	 */
	protected Activity activity = this;

	
	
	protected Intent intent;
	protected Bundle bundle;

	/**
	 * Written by userLoginAsy on its background thread and read in its onPostExecute on the main
	 * thread; it stays null if the client call throws before assignment.
	 */
	protected Map<String, Object> resMap;

	/**
	 * Filled by UserRegisterAys in the background and consumed in its onPostExecute; because it is
	 * a field, a second registration task overwrites the first one's result.
	 */
	private Map<String, Object> resInfoRegister;
	private UserClient userClient;

	/**
	 * Name of a separate preferences file that getIcityInitParams reads; this class never writes
	 * to it.
	 */
	public static final String ICITY_SAVE_SETTING_INFO="icity_save_setting_info";

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
	}

	/***
	 * 判断是否为快速点击
	 */
	private long lastClickTime;
	
	/**
	 * Returns true when called again less than 2000 ms after the last accepted click.
	 * lastClickTime only advances on accepted clicks, so repeated taps inside the window keep
	 * measuring from the first one. The first call starts from 0, so timeD is huge and the click
	 * is accepted.
	 */
	public boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 2000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
	
	public int getRandom()
	{
	    // Builds six random decimal digits as text and parses them, so leading zeros vanish:
	    // digits "012345" become 12345, and the result lies between 0 and 999999.
	    Random rand = new Random();
	    String num="";
	    for(int intIndex=0;intIndex<6;intIndex++){
	    	num=num+String.valueOf(rand.nextInt(10));
	    }
	    return Integer.parseInt(num);
	}
	
	/**
	 * 返回前一个页面
	 */
	protected void goBack() {
		
		activity.finish();

	}
	
	protected void printLog(String msg) {
		if (debugLog.equals("1")) {
			Log.d(Constants.DEBUG_LOG, msg);
		}
	}

	/**
	 * 显示提示框
	 * 
	 * @param message
	 */

	protected void showToast(String message) {
		// Each call creates a fresh ToastUtil bound to this activity's context and shows it for
		// 2000 ms.
		ToastUtil tt = new ToastUtil(context);
		tt.setText(message);
		tt.showToast(2000);
	}

	/**
	 * 显示提示框
	 * 
	 * @param message
	 * @param length
	 */
	protected void showToast(String message, int length) {
		ToastUtil tt = new ToastUtil(context);
		tt.setText(message);
		tt.showToast(length);
	}
	/**
	 * Registers the phone number passed as the first execute argument, and also sends the cached
	 * user id, channel id, IMEI and the nick and area code from the ICITY_SAVE_SETTING_INFO
	 * preferences. A missing argument throws inside the try, so the task reports false.
	 */
	public class UserRegisterAys extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		
		@Override
		protected Boolean doInBackground(String...paras) {
			// Starts true and only turns false when the client call or argument access throws; a
			// server-side error still returns true and is judged later from resCode.
			Boolean rs=true;

			try {
				String userPhone=paras[0];
				Log.e("用户注册", "用户注册:" + userPhone);
				userClient = new UserClient();
				resInfoRegister=userClient.userRegister(Cache.USER_ID, GetChannelId.getChannelId(),getIMEI(),userPhone,
						getIcityUserNick(),getIcityAreaCode() );


			} catch(Exception e){
				e.printStackTrace();
				rs=false;
			}
			return rs ;
		}

		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result){
			
				try {
				
					// Accepts only resCode "0000" or "0002". A null resInfoRegister throws here
					// and is swallowed by the catch, so nothing is cached or shown.
					if(!resInfoRegister.isEmpty()&&resInfoRegister.get("resCode")!=null&&(resInfoRegister.get("resCode").equals("0000")||resInfoRegister.get("resCode").equals("0002"))){
						Map<String, Object> mapInitSetting=new HashMap<String, Object>();
						// Concatenating with "" turns a missing key into the text "null", so
						// Cache.USER_ID becomes non-empty and isLogin would treat it as logged in.
						Cache.USER_ID=""+resInfoRegister.get("userId")+"";
						Cache.USER_MDN=""+resInfoRegister.get("userPhone")+"";
						Cache.USER_ACCOUNT=""+resInfoRegister.get("iptvAccount")+"";
						Cache.USER_TYPE=""+resInfoRegister.get("userType")+"";
						mapInitSetting.put("USER_MDN", ""+resInfoRegister.get("userPhone")+"");
						mapInitSetting.put("USER_ID", ""+resInfoRegister.get("userId")+"");
						mapInitSetting.put("user_account",""+resInfoRegister.get("iptvAccount")+"");
						mapInitSetting.put("USER_TYPE",""+resInfoRegister.get("userType")+"");
						// The keys here match the ones loadCache reads, so the registration
						// survives a restart.
						savaInitParams(mapInitSetting);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
	}
	/**
	 * Logs in with three execute arguments in order: phone, nick and area code. Fewer arguments
	 * make doInBackground fail and show the timeout toast.
	 */
	public class userLoginAsy extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		
		@Override
		protected Boolean doInBackground(String...paras) {
			Boolean rs=true;
			try {
				String phone=paras[0];
				String nick=paras[1];
				String areaCode=paras[2];
				UserClient userClient=new UserClient();
				resMap = userClient.icity2ItvUserLogin(Cache.USER_ID, phone, nick, areaCode);
			} catch(Exception e){
				e.printStackTrace();
				rs=false;
			}
			return rs ;
		}

		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// False means the client call threw, so the user sees a timeout message and no state
			// changes.
			if (!result) {
				Toast.makeText(activity, "服务器连接超时,请稍候重试!", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				Log.d("用户登录==RESPONSE", resMap.toString());
				// An empty map means the server answered without data; any other resCode besides
				// "0000" leaves Cache and preferences untouched.
				if(resMap.isEmpty()){
					Toast.makeText(activity, "服务器请求失败,请稍候重试!", Toast.LENGTH_SHORT).show();
				}else{			
					if(resMap.get("resCode")!=null&&resMap.get("resCode").equals("0000")){//登录成功
						// userInfo must be present; if it is missing, the get calls below throw
						// and the catch shows the timeout toast after some Cache fields may
						// already be untouched.
						Map userType = (Map<String, Object>) resMap.get("userInfo");
						Map<String,Object> userBasicInfo = new HashMap<String, Object>();
						userBasicInfo.put("USER_MDN", userType.get("userPhone"));
						userBasicInfo.put("USER_ID", userType.get("userId"));
						userBasicInfo.put("USER_NICK_NAME", userType.get("nickName"));
						userBasicInfo.put("USER_SEX", userType.get("sex"));
						userBasicInfo.put("USER_BIRTHDAY", userType.get("birthday"));
						userBasicInfo.put("user_account",userType.get("iptvAccount"));
						userBasicInfo.put("USER_TYPE", userType.get("userType"));
						userBasicInfo.put("HEAD_IMAGE", userType.get("headImage"));
						userBasicInfo.put("USER_INTEGTAL", userType.get("integtal"));
						userBasicInfo.put("AREA_CODE", userType.get("areaCode"));
						userBasicInfo.put("GOODGS_WATCHCODE", resMap.get("goodsWatchCode"));
						// Each Cache value mirrors the matching userBasicInfo entry, except that
						// concatenation stores a missing field as the text "null" while
						// userBasicInfo keeps the real null, which savaInitParams writes as "".
						Cache.USER_MDN=""+userType.get("userPhone")+"";
						Cache.USER_ID=""+userType.get("userId")+"";
						Cache.USER_NICK_NAME=""+userType.get("nickName")+"";
						Cache.USER_SEX=""+userType.get("sex")+"";
						Cache.USER_BIRTHDAY=""+userType.get("birthday")+"";
						Cache.AREA_CODE=""+userType.get("areaCode")+"";
						Cache.USER_ACCOUNT=""+userType.get("iptvAccount")+"";
						Cache.USER_TYPE=""+userType.get("userType")+"";
						Cache.HEAD_IMAGE=""+userType.get("headImage")+"";
						Cache.USER_INTEGTAL=""+userType.get("integtal")+"";
						Cache.AREA_CODE=""+userType.get("areaCode")+"";
						Cache.GOODGS_WATCHCODE=""+resMap.get("goodsWatchCode")+"";
						// With no groupId in the reply the group defaults to "1", and that same
						// value is persisted below.
						if(userType.get("groupId")==null){
							Cache.USER_GROUP_ID="1";
						}else{
							Cache.USER_GROUP_ID=""+userType.get("groupId")+"";
						}
						userBasicInfo.put("USER_GROUP_ID", Cache.USER_GROUP_ID);
						// Each list is kept live in Cache and also serialized to a JSON string,
						// because savaInitParams can only store strings and loadCache parses them
						// back with readJsonListMapObject.
						Cache.INDEX_PROGRAM_LIST =  (List<Map<String, Object>>) resMap.get("programList");
						userBasicInfo.put("INDEX_PROGRAM_LIST", JSONUtil.writeListMapJSONObject(Cache.INDEX_PROGRAM_LIST));
						Cache.INDEX_MOVIE_LIST = (List<Map<String, Object>>) resMap.get("recommendList");
						userBasicInfo.put("INDEX_MOVIE_LIST", JSONUtil.writeListMapJSONObject(Cache.INDEX_MOVIE_LIST));
						Cache.INDEX_ADVENT_LIST = (List<Map<String, Object>>) resMap.get("adventList");
						userBasicInfo.put("INDEX_ADVENT_LIST", JSONUtil.writeListMapJSONObject(Cache.INDEX_ADVENT_LIST));
						Cache.INDEX_PRODUCT_LIST = (List<Map<String, Object>>) resMap.get("productList");
						userBasicInfo.put("INDEX_PRODUCT_LIST", JSONUtil.writeListMapJSONObject(Cache.INDEX_PRODUCT_LIST));
						Cache.INDEX_LIVE_PRODUCT_LIST = (List<Map<String, Object>>) resMap.get("liveClassList");
						userBasicInfo.put("INDEX_LIVE_PRODUCT_LIST", JSONUtil.writeListMapJSONObject(Cache.INDEX_LIVE_PRODUCT_LIST));
						Cache.INDEX_SEARCH_LIST = (List<Map<String, Object>>) resMap.get("searchList");
						userBasicInfo.put("INDEX_SEARCH_LIST", JSONUtil.writeListMapJSONObject(Cache.INDEX_SEARCH_LIST));
						Cache.INDEX_PRODUCTORDER_LIST = (List<Map<String, Object>>) resMap.get("productOrderList");
						userBasicInfo.put("INDEX_PRODUCTORDER_LIST", JSONUtil.writeListMapJSONObject(Cache.INDEX_PRODUCTORDER_LIST));
						Cache.INDEX_MOVIEORDER_LIST = (List<Map<String, Object>>) resMap.get("moveOrderList");
						userBasicInfo.put("INDEX_MOVIEORDER_LIST", JSONUtil.writeListMapJSONObject(Cache.INDEX_MOVIEORDER_LIST));
						// Writes everything in one commit to "tap_setting_info", adding to or
						// replacing earlier keys; keys not in this map are left as they were.
						savaInitParams(userBasicInfo);
					}
					else if(resMap.get("resCode")!=null&&resMap.get("resCode").equals("0001")){//登录失败
						
						}

				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(activity, "服务器连接超时,请稍候重试!", Toast.LENGTH_SHORT).show();
			}
		}
		
	}

	
	
	/**
	 * 获取IMSI
	 * 
	 * @return
	 */
	protected String getIMSI() {
		// These telephony getters need the phone-state permission, and each returns "" instead of
		// null when the platform has no value.
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSubscriberId() != null ? tm.getSubscriberId().toString()
				: "";
	}

	/**
	 * 获取IMEI
	 * 
	 * @return
	 */
	protected String getIMEI() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId() != null ? tm.getDeviceId().toString() : "";
	}

	
	/**
	 * 获取手机号码
	 * 
	 * @return
	 */
	protected String getPhoneNumber() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getLine1Number() != null ? tm.getLine1Number().toString()
				: "";
	}

	
	/**
	 * 获取    版本号
	 * 
	 * @return
	 */

	protected String getClientVersion() {
		// Falls back to "1.0.0" if the package lookup fails, which also affects the per-version
		// checks in isFirstRun and isFirstFind.
		String versionName = "1.0.0";
		try {
			PackageInfo packageInfo = activity.getPackageManager()
					.getPackageInfo(this.getPackageName(), 0);
			versionName = packageInfo.versionName;
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	/**
	 * Stores every entry as a string: non-null values through toString, nulls as "". That is why
	 * loadCache can cast each value to String and why its "" check maps a stored null back to
	 * null. A null or empty map writes nothing, and commit runs synchronously.
	 */
	protected void savaInitParams(Map map) {
		if(map != null && !map.isEmpty()) {
			SharedPreferences settings = getSharedPreferences("tap_setting_info", MODE_PRIVATE);
			SharedPreferences.Editor edit = settings.edit();
			if (edit != null) {
				Iterator iter = map.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry e = (Map.Entry) iter.next();
					if(e.getValue() != null){
						edit.putString(e.getKey().toString(), e.getValue().toString());
					}else{
						edit.putString(e.getKey().toString(), "");
					}
				}
				edit.commit();
			}
		}
	}

	
	protected void removeInitParams(String key) {
		// A null or empty key is ignored; otherwise the key is removed from "tap_setting_info"
		// with a synchronous commit.
		if(key != null && !"".equals(key)) {
			SharedPreferences settings = getSharedPreferences("tap_setting_info", MODE_PRIVATE);
			SharedPreferences.Editor edit = settings.edit();
			edit.remove(key);
			edit.commit();
		}
	}
	

	
	/**
	 * 获取当前系统版本号
	 */
	public String getOSVer(){
		return android.os.Build.VERSION.RELEASE;
	}
	
	
	/**
	 * 获取当前系统设备
	 */
	public String getPhoneModel(){
		return android.os. Build.MODEL ; 
	}
	
	
	/**
	 * Returns a snapshot of every key in "tap_setting_info", the same file savaInitParams writes
	 * and loadCache reads.
	 */
	protected Map getInitParams() {
		SharedPreferences settings = getSharedPreferences("tap_setting_info", MODE_PRIVATE);
		return settings.getAll();
	}
	


	
	

	
	//检测该包名应用是否存在
			protected boolean checkApp(String packageName) {
				// Scans every installed package and compares names case-insensitively, stopping at
				// the first match; an empty list yields false.
				boolean rs = false;
				PackageManager packageManager = activity.getPackageManager();
				// 获取系统中安装的所有软件信息
				List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
				for (int i = 0; i < pinfo.size(); i++) {
					if (pinfo.get(i).packageName.equalsIgnoreCase(packageName)){
						rs= true;
						break;
					}
				}
				
				return rs;
			}
	
	protected void exit() {
		 // Only on SDK level 7 or lower does it also ask the ActivityManager to restart the
		 // package, and in every case it finishes this activity.
		 if (Integer.parseInt(Build.VERSION.SDK) <= 7) {
		 ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		 am.restartPackage(getPackageName());
		 }
		 finish();
	}
	
	/**
	 * 加载缓存参数
	 */
	protected void loadCache() {
		// Rebuilds the static Cache from preferences. Keys that were never saved come back as
		// null, and list keys stored as "" or absent set the matching Cache list to null instead
		// of parsing.
		Map map = getInitParams();
		if(map != null) {
			Cache.USER_ID = (String)map.get("USER_ID");
			Cache.USER_ACCOUNT = (String)map.get("user_account");
			Cache.USER_MDN = (String)map.get("USER_MDN");
			Cache.USER_NICK_NAME = (String)map.get("USER_NICK_NAME");
			Cache.USER_SEX = (String)map.get("USER_SEX");
			Cache.USER_BIRTHDAY = (String)map.get("USER_BIRTHDAY");
			Cache.USER_TYPE = (String)map.get("USER_TYPE");
			Cache.HEAD_IMAGE = (String)map.get("HEAD_IMAGE");
			Cache.USER_INTEGTAL = (String)map.get("USER_INTEGTAL");
			Cache.USER_GROUP_ID = (String)map.get("USER_GROUP_ID");
			Cache.AREA_CODE = (String)map.get("AREA_CODE");
			Cache.AREA_NAME = (String)map.get("AREA_NAME");
			Cache.SCANPAGE = (String)map.get("SCANPAGE");
			Cache.LOGCOMMIT = (String)map.get("LOGCOMMIT");
			Cache.AGREEMENTURL = (String)map.get("AGREEMENTURL");
			Cache.GOODGS_WATCHCODE = (String)map.get("GOODGS_WATCHCODE");
			Cache.SUBSCRIBESTATE = (String)map.get("SUBSCRIBESTATE");
			Cache.ISSCREEN = (String)map.get("ISSCREEN");
			Cache.AUDIT_STATE = (String)map.get("AUDIT_STATE");
			Cache.HELPER_URL = (String)map.get("HELPER_URL");

			//节目单
			if(map.get("INDEX_PROGRAM_LIST") != null  && !"".equals(map.get("INDEX_PROGRAM_LIST"))) {
				Cache.INDEX_PROGRAM_LIST = JSONUtil.readJsonListMapObject((String)map.get("INDEX_PROGRAM_LIST"));
			}else {
				Cache.INDEX_PROGRAM_LIST = null;
			}
			
			//电影栏目
			if(map.get("INDEX_MOVIE_LIST") != null && !"".equals(map.get("INDEX_MOVIE_LIST"))) {
				Cache.INDEX_MOVIE_LIST = JSONUtil.readJsonListMapObject((String)map.get("INDEX_MOVIE_LIST"));
			}else {
				Cache.INDEX_MOVIE_LIST = null;
			}
			//产品列表
			if(map.get("INDEX_PRODUCT_LIST") != null && !"".equals(map.get("INDEX_PRODUCT_LIST"))) {
				Cache.INDEX_PRODUCT_LIST = JSONUtil.readJsonListMapObject((String)map.get("INDEX_PRODUCT_LIST"));
			}else {
				Cache.INDEX_PRODUCT_LIST = null;
			}
			//直播产品列表
			if(map.get("INDEX_LIVE_PRODUCT_LIST") != null && !"".equals(map.get("INDEX_LIVE_PRODUCT_LIST"))) {
				Cache.INDEX_LIVE_PRODUCT_LIST = JSONUtil.readJsonListMapObject((String)map.get("INDEX_LIVE_PRODUCT_LIST"));
			}else {
				Cache.INDEX_LIVE_PRODUCT_LIST = null;
			}
			
			//搜索
			if(map.get("INDEX_SEARCH_LIST") != null && !"".equals(map.get("INDEX_SEARCH_LIST"))) {
				Cache.INDEX_SEARCH_LIST = JSONUtil.readJsonListMapObject((String)map.get("INDEX_SEARCH_LIST"));
			}else {
				Cache.INDEX_SEARCH_LIST = null;
			}
			//搜索记录
			if(map.get("USER_SEARCH_WORD") != null && !"".equals(map.get("USER_SEARCH_WORD"))) {
				// Unlike the others, search words are parsed with readJsonList, so the stored
				// string must be a plain JSON list rather than a list of maps.
				Cache.INDEX_SEARCH_RECORD_LIST = JSONUtil.readJsonList((String)map.get("USER_SEARCH_WORD"));
			}else {
				Cache.INDEX_SEARCH_RECORD_LIST = null;
			}
			
			//产品订购列表
			if(map.get("INDEX_PRODUCTORDER_LIST") != null && !"".equals(map.get("INDEX_PRODUCTORDER_LIST"))) {
				Cache.INDEX_PRODUCTORDER_LIST = JSONUtil.readJsonListMapObject((String)map.get("INDEX_PRODUCTORDER_LIST"));
			}else {
				Cache.INDEX_PRODUCTORDER_LIST = null;
			}
			//已购影视
			if(map.get("INDEX_MOVIEORDER_LIST") != null && !"".equals(map.get("INDEX_MOVIEORDER_LIST"))) {
				Cache.INDEX_MOVIEORDER_LIST = JSONUtil.readJsonListMapObject((String)map.get("INDEX_MOVIEORDER_LIST"));
			}else {
				Cache.INDEX_MOVIEORDER_LIST = null;
			}
			
			//已订直播
			
			if(map.get("LIVE_SUBSCRIBE_LIST") != null && !"".equals(map.get("LIVE_SUBSCRIBE_LIST"))) {
				Cache.LIVE_SUBSCRIBE_LIST = JSONUtil.readJsonListMapObject((String)map.get("LIVE_SUBSCRIBE_LIST"));
			}else {
				Cache.LIVE_SUBSCRIBE_LIST = null;
			}
			//免费福利
			if(map.get("FREELOCK_LIST") != null && !"".equals(map.get("FREELOCK_LIST"))) {
				Cache.FREELOCK_LIST = JSONUtil.readJsonListMapObject((String)map.get("FREELOCK_LIST"));
			}else {
				Cache.FREELOCK_LIST = null;
			}
		
			//免费订购订单
			if(map.get("FREEORDERLOCK_LIST") != null && !"".equals(map.get("FREEORDERLOCK_LIST"))) {
				Cache.FREEORDERLOCK_LIST = JSONUtil.readJsonListMapObject((String)map.get("FREEORDERLOCK_LIST"));
			}else {
				Cache.FREEORDERLOCK_LIST = null;
			}
			//筛选条件
			if(map.get("SEARCH_FILTER_LIST") != null && !"".equals(map.get("SEARCH_FILTER_LIST"))) {
				Cache.SEARCH_FILTER_LIST = JSONUtil.readJsonListMapObject((String)map.get("SEARCH_FILTER_LIST"));
			}else {
				Cache.SEARCH_FILTER_LIST = null;
			}
			//index功能列表
			if(map.get("INDEX_FUNCTION_LIST") != null && !"".equals(map.get("INDEX_FUNCTION_LIST"))) {
				Cache.INDEX_FUNCTION_LIST = JSONUtil.readJsonListMapObject((String)map.get("INDEX_FUNCTION_LIST"));
			}else {
				Cache.INDEX_FUNCTION_LIST = null;
			}
			
			//最近播放记录
			if(map.get("LASTPLAYLOG") != null && !"".equals(map.get("LASTPLAYLOG"))) {
				// The last play record is a single JSON object, so it is parsed with
				// readJsonMapObject rather than as a list.
				Cache.LASTPLAYLOG = JSONUtil.readJsonMapObject((String)map.get("LASTPLAYLOG"));
			}else {
				Cache.LASTPLAYLOG = null;
			}
			//换购影视
			if(map.get("INDEX_EXCHANGE_MOVIE_LIST") != null && !"".equals(map.get("INDEX_EXCHANGE_MOVIE_LIST"))) {
				Cache.INDEX_EXCHANGE_MOVIE_LIST = JSONUtil.readJsonListMapObject((String)map.get("INDEX_EXCHANGE_MOVIE_LIST"));
			}else {
				Cache.INDEX_EXCHANGE_MOVIE_LIST = null;
			}
		}
	}

	/**
	 * 判断是否第一次运行
	 */
	protected boolean isFirstRun(){
		// Compares the stored version with the current one. If the stored value is "1.0.0" and the
		// app is now "1.1.0", it saves "1.1.0" and returns true, and later calls return false
		// until the version changes. A fresh install stores "" first, so its first call is true.
		boolean rs=false;
		SharedPreferences isFirstSharePreFreence=getSharedPreferences("isFirstShare", MODE_PRIVATE);
		String isFirst= isFirstSharePreFreence.getString("isFirstUse", "");
		if (!isFirst.equals(getClientVersion())){
			SharedPreferences.Editor editor=isFirstSharePreFreence.edit();
			editor.putString("isFirstUse",getClientVersion());
			editor.commit();
			rs= true;
		}else{
			rs= false;
		}
		
		return rs;
	}
	
	
	/**
	 * 首次发现
	 */
	protected boolean isFirstFind(){
		// Same per-version check as isFirstRun, but under its own key "isFirstFind" in the same
		// "isFirstShare" file, so the two flags flip independently.
		boolean rs=false;
		SharedPreferences isFirstSharePreFreence=getSharedPreferences("isFirstShare", MODE_PRIVATE);
		String isFirst= isFirstSharePreFreence.getString("isFirstFind", "");
		if (!isFirst.equals(getClientVersion())){
			SharedPreferences.Editor editor=isFirstSharePreFreence.edit();
			editor.putString("isFirstFind",getClientVersion());
			editor.commit();
			rs= true;
		}else{
			rs= false;
		}
		
		return rs;
	}
	
	// 将Bitmap类型的图片转化成base64字符串形式
		public static String bitmapToBase64(Bitmap bitmap) {
			// A null bitmap gives null. Otherwise it compresses to JPEG at quality 100 and encodes
			// with Base64.DEFAULT, which inserts line breaks into the output.
			String result = null;
			ByteArrayOutputStream baos = null;
			try {
				if (bitmap != null) {
					baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					baos.flush();
					baos.close();
					byte[] bitmapBytes = baos.toByteArray();
					result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (baos != null) {
						baos.flush();
						baos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return result;
		}
		
		// 将base64转换为bitmap
		public static Bitmap base64ToBitmap(String base64Data) {
			// Base64.decode throws IllegalArgumentException on malformed input, and BitmapFactory
			// returns null when the bytes are not a decodable image.
			byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		}
		public boolean isLogin(){
			// Reloads Cache from preferences first, so the answer reflects what is persisted
			// rather than only what this process set in memory.
			loadCache();
			return ((Cache.USER_ID!=null&&!Cache.USER_ID.equals(""))?true:false);

		} 
		
		/**
		 * 获取屏幕宽度
		 * @return 屏幕宽度（像素）
		 */
			 public static int getEqumentWidth(Activity context) {
			        // Reads the default display's metrics through the given activity's window
			        // manager, so it needs an attached Activity rather than any Context.
			        DisplayMetrics dm = new DisplayMetrics();
			        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
			        return dm.widthPixels;
			    }
		 
		/**
		 * 获取屏幕高度
		 * @return 屏幕高度（像素）
		 */
		public static int getEqumentHeight(Activity context) {
			DisplayMetrics dm = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(dm);
			return dm.heightPixels;
		}
		
		public Map getIcityInitParams() {
			// Reads the whole ICITY_SAVE_SETTING_INFO preferences file on each call; the getters
			// below each take a single key from it.
			SharedPreferences settings = getSharedPreferences(ICITY_SAVE_SETTING_INFO, MODE_PRIVATE);
			return settings.getAll();
		}
		
		/**
		 * 从icity平台获取用户id
		 * @return userId
		 */
		public  String getIcityUserId(){
				
			String userId=	StringHelper.convertToString(getIcityInitParams().get("user_id"));
			return userId;
			
			
		}
		
		
		/**
		 * 从icity平台获取用户手机号
		 * @return String
		 */
		public  String getIcityUserMobile(){
				
			String userMobile=	StringHelper.convertToString(getIcityInitParams().get("user_mobile"));
			return userMobile;
			
		}
		
		/**
		 * 从icity平台获取用户手机账户
		 * @return String
		 */
		public  String getIcityUserAccount(){
			String userAccount=	StringHelper.convertToString(getIcityInitParams().get("user_account"));
			return userAccount;
		}
		
		/**
		 * 从icity平台获取用户头像
		 * @return String
		 */
		public  String getIcityHeadImg(){
			String headImg=	StringHelper.convertToString(getIcityInitParams().get("head_img"));
			return headImg;
		}
		
		
		/***
		 * 从icity平台获取用户昵称
		 * @return String
		 */
		public  String getIcityUserNick(){
			String userNick=	StringHelper.convertToString(getIcityInitParams().get("user_nick"));
			return userNick;
		}		
		
		/**
		 * 从icity平台获取用户区号
		 * @return String
		 */
		public  String getIcityAreaCode(){
			String areaCode=	StringHelper.convertToString(getIcityInitParams().get("area_code"));
			//当areaCode为空时，使用默认区号
			if(areaCode==null||StringHelper.isBlank(areaCode)){
				areaCode="931";
			}
			return areaCode;
			
		}
		
		
		/**
		 * 用户账户类型
		 * @return
		 */
		public  String getIcityAccountType(){
			
			String accountType=StringHelper.convertToString(getIcityInitParams().get("account_type"));
			// Any non-blank value is returned unchanged; blank values become the fixed text
			// "未知类型".
			if(StringHelper.isNotBlank(accountType)){
				
			}else{
				accountType="未知类型";
			}
			return accountType;
			
		}
		
		

		public static final int LOGIN_RESULT=10002;
		public static final String JUMP_FROM="webapp";
		/**
		 *前往调用icity登录Activity
		 */
		public void toIcityLogin(){
			// Targets an activity in another package by explicit component name, so this throws
			// ActivityNotFoundException if that package is absent; checkApp can be used to test
			// for it first.
			Intent intent = new Intent();  
			intent.setComponent(new ComponentName("com.bribetor.icity",  
			    "com.bribetor.icity.ui.LoginActivity"));
			intent.putExtra("from", JUMP_FROM);
			// The result comes back through onActivityResult with request code 10002, which a
			// subclass must match.
			this.startActivityForResult(intent, LOGIN_RESULT);
		}
		
		@Override
		protected void onResume() {
			super.onResume();
		}

		@Override
		protected void onPause() {
			super.onPause();
		}
		
		/**
		 * Replaces the in-memory list and persists it as JSON under "LIVE_SUBSCRIBE_LIST", the key
		 * loadCache reads back; a null list is written as whatever JSONUtil returns for it.
		 */
		public void updateLiveSubscribeCache(List<Map<String, Object>> newLiveSubsribeList) {
			Map<String,Object> userBasicInfo = new HashMap<String, Object>();
			Cache.LIVE_SUBSCRIBE_LIST = newLiveSubsribeList;
			userBasicInfo.put("LIVE_SUBSCRIBE_LIST", JSONUtil.writeListMapJSONObject(Cache.LIVE_SUBSCRIBE_LIST));
			savaInitParams(userBasicInfo);
		}
		/**
		 * Same pattern for the exchange list: memory first, then one commit under
		 * "INDEX_EXCHANGE_MOVIE_LIST" so loadCache restores it after a restart.
		 */
		public void updateIndexExchangeCache(List<Map<String, Object>> indexExchangeList) {
			Map<String,Object> userBasicInfo = new HashMap<String, Object>();
			Cache.INDEX_EXCHANGE_MOVIE_LIST = indexExchangeList;
			userBasicInfo.put("INDEX_EXCHANGE_MOVIE_LIST", JSONUtil.writeListMapJSONObject(Cache.INDEX_EXCHANGE_MOVIE_LIST));
			savaInitParams(userBasicInfo);
		}

}
