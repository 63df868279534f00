/*
 * Application subclass that sets up the app's SDKs once per process and keeps a repeating location
 * feed writing into the static Cache fields. onCreate returns early in the LeakCanary analysis
 * process. Otherwise it builds the location client, initialises the remaining SDKs and crash
 * handler, sets up push, publishes itself through getInstance, and starts location updates last.
 * Each successful fix overwrites the Cache location fields, then initCityInfo maps the city name
 * onto the app's own city code list. Push setup chooses MiPushClient or JPushInterface from the
 * device model and manufacturer, and turns it on or off from the isClose flag in the stored
 * settings.
 */
package com.bribetor.icity.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.support.multidex.MultiDexApplication;

import cn.com.chinatelecom.account.lib.auth.CtAuth;
import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baidu.mapapi.SDKInitializer;
import com.bestv.tracker.Entry;
import com.bribetor.icity.R;
import com.bribetor.icity.crash.CrashHandler;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.squareup.leakcanary.LeakCanary;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;
import java.util.Map;

public class Location extends MultiDexApplication {

    private static final String TAG = "Location";
    /**
     * Assigned near the end of onCreate; getInstance returns null before that point and in the
     * analyzer process, where onCreate returns early.
     */
    private static Location mInstance = null;
    /**
     * Both public fields are created in initAMapLocation and stay null until onCreate has called
     * it.
     */
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;

    // 小米推送相关
    private static final String miPushAppId = "MIPUSH_APP_ID";
    private static final String miPushAppKey = "MIPUSH_APP_KEY";

    //声明定位回调监听器
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // A null fix or a non-zero error code is ignored, so Cache keeps the values of the
            // last successful fix.
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    //定位成功回调信息，设置相关消息
                    Cache.LOCATION_COUNTRY = amapLocation.getCountry();//国家信息
                    Cache.LOCATION_ADDRESS = amapLocation.getAddress();//地址，如果option中设置isNeedAddress为false，则没有此结果
                    Cache.LOCATION_PROVINCE_NAME = amapLocation.getProvince();//省信息
                    Cache.LOCATION_COUNTY_NAME = amapLocation.getDistrict();//区县信息
                    Cache.LOCATION_CITY_NAME = amapLocation.getCity();//城市信息
                    Cache.LOCATION_CITY_CODE = amapLocation.getCityCode();//城市编码
                    Cache.LOCATION_CITY_ADCODE = amapLocation.getAdCode();//地区编码
                    // County and district both receive getDistrict, so the two fields always hold
                    // the same value.
                    Cache.LOCATION_DISTRICT_NAME = amapLocation.getDistrict();//区县信息
                    Cache.LOCATION_STREET_NAME = amapLocation.getStreet();//街道信息
                    Cache.LOCATION_STREET_NUM = amapLocation.getStreetNum();//获取当前街道门址信息
                    Cache.LOCATION_LONGITUDE = amapLocation.getLongitude();//获取经度
                    Cache.LOCATION_LATITUDE = amapLocation.getLatitude();//获取纬度
                    // Called after LOCATION_CITY_NAME is written, because initCityInfo reads that
                    // field to set Cache.CITY_CODE and CITY_NAME.
                    initCityInfo();
                }
            }

        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // 内存泄漏检测工具
        if (LeakCanary.isInAnalyzerProcess(this)) {
            // This process is dedicated to LeakCanary for heap analysis.
            // You should not init your app in this process.
            return;
        }
        // Reached only outside the heap-analysis process, so none of the setup below ever runs in
        // that process.
        LeakCanary.install(this);

        SDKInitializer.initialize(this);
        // 地图
        initAMapLocation();

        MobclickAgent.setDebugMode(false);
        // 天翼认证
        CtAuth.getInstance().init(this, getResources().getString(R.string.E189CN_APP_SECRET));

        Log.setDEBUG(false);

        CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(this);

        // 统计
        Entry.init(getApplicationContext());
        // 推送
        initPush();

        // Published only after all SDK setup, so a caller of getInstance during that setup still
        // sees null.
        mInstance = this;

        //启动定位
        mLocationClient.startLocation();

    }

    public static Location getInstance() {
        return mInstance;
    }

    /**
     * 初始化推送
     */
    private void initPush() {
        // Any exception from the push calls is caught at the bottom and printed, so push setup
        // cannot abort onCreate.
        try {
            String mobileModel = "";
            String manufacturer = "";
            try {
                // Lowercased so the model checks below match lowercase fragments; if this block
                // throws, both strings stay empty, no check matches and the generic branch runs.
                mobileModel = Build.MODEL.toLowerCase();// 型号名称
                manufacturer = Build.MANUFACTURER;// 厂商

                Log.d(TAG, "mobileModel is " + mobileModel);
                Log.d(TAG, "manufacturer is " + manufacturer);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            Map initParams = getInitParams();
            Boolean isClose = StringHelper.convertToBoolean(initParams.get("isClose"));
            // Manufacturer must match one exact, case-sensitive name, while the model fragments
            // match anywhere in the lowercased name, e.g. any model containing "mi" or "2014"
            // takes this branch. In this branch JPushInterface is stopped whatever isClose says.
            if ("Xiaomi".equals(manufacturer) || mobileModel.contains("mi") || mobileModel.contains("hm") || mobileModel.contains("2014") || mobileModel.contains("2013")) {
                if (isClose) {
                    if (MiPushClient.shouldUseMIUIPush(this)) {//判断是否使用小米推送
                        MiPushClient.unregisterPush(this);//将当前应用unregister
                    }
                } else {
                    //只有在主进程下推送才会注册
                    if (shouldInit()) {
                        MiPushClient.registerPush(this, miPushAppId, miPushAppKey);
                    }
                }
                if (!JPushInterface.isPushStopped(this)) {
                    JPushInterface.stopPush(this);
                }
            } else {
                //判断是否使用小米推送
                if (MiPushClient.shouldUseMIUIPush(this)) {
                    MiPushClient.unregisterPush(this);//将当前应用unregister
                }

                // Runs on every launch in this branch; the stop or resume below then applies the
                // stored isClose preference.
                JPushInterface.setDebugMode(false);
                JPushInterface.init(getApplicationContext());

                if (isClose) {
                    // 关闭极光推送
                    if (!JPushInterface.isPushStopped(this)) {
                        JPushInterface.stopPush(this);
                    }
                } else {
                    // 恢复极光推送
                    if (JPushInterface.isPushStopped(this)) {
                        JPushInterface.resumePush(this);
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true only when a running process has this pid and a name equal to the package name;
     * a secondary process named with a suffix such as ":remote" returns false.
     */
    private boolean shouldInit() {
        // 判断当前是否为主进程，小米推送只在主进程中注册
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();

        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 地图
     */
    private void initAMapLocation() {
        // Builds the options and client and attaches the listener, but does not start location;
        // onCreate does that last.
        mLocationOption = new AMapLocationClientOption();
        //设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        //可选，设置是否单次定位。默认是false
        mLocationOption.setOnceLocation(false);
        //设置是否允许模拟位置
        mLocationOption.setMockEnable(false);
        // Repeats every 2 * 60 * 1000 = 120000 ms, i.e. every two minutes, because single-fix mode
        // is off.
        mLocationOption.setInterval(2 * 60 * 1000);
        //高精度定位模式：会同时使用网络定位和GPS定位，优先返回最高精度的定位结果；低功耗定位模式：不会使用GPS和其他传感器，只会使用网络定位
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //可选，设置是否杀死定位服务，默认为false。
        mLocationOption.setKillProcess(true);
        //初始化定位客户端
        mLocationClient = new AMapLocationClient(this);
        //设置定位回调监听
        mLocationClient.setLocationListener(locationListener);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
    }


    /**
     * city_code and city_name are parallel arrays: index j of one is paired with index j of the
     * other, so they must share length and order.
     */
    protected void initCityInfo() {
        String[] cityCodes = this.getResources().getStringArray(R.array.city_code);
        String[] cityNames = this.getResources().getStringArray(R.array.city_name);

        // Without a city name there is nothing to match, and the substring below would be given a
        // negative end on an empty string.
        if (Cache.LOCATION_CITY_NAME == null || Cache.LOCATION_CITY_NAME.isEmpty()) {
            return;
        }
        // 去掉城市名末尾的“市”字后与城市列表匹配
        for (int j = 0; j < cityNames.length; j++) {
            // Drops exactly one trailing character, so a three-character name is compared by its
            // first two. The first match wins; with no match Cache.CITY_CODE and CITY_NAME keep
            // their previous values.
            if (cityNames[j].equals(Cache.LOCATION_CITY_NAME.substring(0, Cache.LOCATION_CITY_NAME.length() - 1))) {
                Cache.CITY_CODE = cityCodes[j];
                Cache.CITY_NAME = cityNames[j];
                break;
            }
        }
    }

    /**
     * Returns every entry of the private "icity_save_setting_info" preferences; initPush reads its
     * isClose key.
     */
    public Map getInitParams() {
        // 获取SharedPreferences对象
        Context ctx = this;
        SharedPreferences settings = ctx.getSharedPreferences("icity_save_setting_info", MODE_PRIVATE);
        return settings.getAll();
    }


}
