/*
 * Process-wide static store for user and device identifiers, the resolved location, screen
 * metrics, two Messenger endpoints and in-memory caches of weather, link, city, download,
 * expression, image and publish data. Other classes read and assign these fields directly. Nothing
 * here sets them beyond the declared defaults, so most values stay null or zero until some caller
 * assigns them. None of the fields is final, volatile or guarded by a lock.
 */
package com.bribetor.icity.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Messenger;
import android.util.DisplayMetrics;

import com.bribetor.icity.model.Expression;
import com.bribetor.icity.model.UserAddress;
import com.bribetor.icity.service.Downloader;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Cache{
	
	public static String CLIENT_VER; //版本号
	public static String USER_ID = ""; //用户ID
	public static String MOBILE; //电话 
	public static String IMEI; //设备IMEI 
	public static String IMSI; //SIM卡IMSI 
	public static String CITY_NAME; //定位城市名称
	public static String CITY_CODE; //定位城市编码
	public static String LOCATION_COUNTRY; //定位国家
	public static String LOCATION_PROVINCE_NAME; //定位省份名称
	public static String LOCATION_CITY_NAME; //定位城市名称
	public static String LOCATION_COUNTY_NAME; //定位县域名称
	public static String LOCATION_CITY_CODE; //定位城市编码
	public static String LOCATION_DISTRICT_NAME; //定位县域名称
	public static String LOCATION_STREET_NAME; //定位街道名称
	public static String LOCATION_CITY_ADCODE; //定位城市编码
	public static String LOCATION_STREET_NUM; //定位门牌号
	public static double LOCATION_LATITUDE;//定位纬度
	public static double LOCATION_LONGITUDE;//定位经度
	public static String LOCATION_ADDRESS; //定位地址

	/**
	 * Held statically, so whatever Context is stored here stays reachable for the life of the
	 * process.
	 */
	public static Context context;
	public static int width;
	public static int minHeight;
	public static int maxHeight;
	
	public static Messenger sMessenger;
	public static Messenger cMessenger;
	
	public static int state;
	public static int newState;
	public static String TEMP_MOBILE;
	public static String IS_PUBLISH = "1";
	public static String IS_PUBLISH_SOURCE = "1";
	public static DisplayMetrics DISPLAY;
	public static int position=0;
	public static int type=1;
	
	public static Map<String,Object> WeatherInfoCache = new HashMap<String,Object>();
	
	public static List<Map<String,Object>> UserLinkInfoCache = new ArrayList<Map<String,Object>>();
	
	public static List<Map<String,Object>> MoreLinkInfoCache = new ArrayList<Map<String,Object>>();
	
	public static List<Map<String,String>> CITY_LIST = new ArrayList<Map<String,String>>();
	
	public static Map<String,String> CITY_MAP = new HashMap<String,String>();
	
	/**
	 * A plain HashMap keyed by string, so a second put with the same key replaces the earlier
	 * Downloader.
	 */
	public static Map<String,Downloader> DownloadCache = new HashMap<String,Downloader>();
	
	public static List<Expression> FACE_LIST = new ArrayList<Expression>();
	public static List<Expression> FACE_NEW_LIST = new ArrayList<Expression>();
	
	/**
	 * Soft references let the garbage collector drop a Drawable under memory pressure, so a hit
	 * must still check get() for null.
	 */
	public static Map<String,SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	
	public static List<Map<String,Object>> myPublishMap = new ArrayList<Map<String,Object>>();
	
	/**
	 * Stays null until a caller assigns it, so readers must handle the unset case.
	 */
	public static UserAddress address = null;
	
	public static Map<String,List<String>> stations = new HashMap<String, List<String>>();
	
}
