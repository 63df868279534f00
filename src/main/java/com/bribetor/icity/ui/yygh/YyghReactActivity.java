/*
 * Hosts a React Native screen registered as "Yygh" and links it to native screens. onCreate starts
 * a bundle download through AppJsBundleDownUtils; after that, the activity acts on messages sent
 * to mHandler. Message 2 builds the React root view with a white splash image laid over it, and
 * message 1 stores the reported bundle version and removes the splash. Public methods open native
 * activities for login, maps, bus lines and feedback, or report clicks; a login result goes back
 * to React through the stored callback and a "loginCache" event. The static instance, the views
 * and the handler are released in onDestroy.
 */
package com.bribetor.icity.ui.yygh;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.shell.MainReactPackage;
import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.LoginActivity;
import com.bribetor.icity.ui.amap.AddressAMapViewActivity;
import com.bribetor.icity.ui.app.H5ViewActivity;
import com.bribetor.icity.ui.newsmartbus.New2SmartBusLineInfoActivity;
import com.bribetor.icity.ui.yygh.common.AppJsBundleDownUtils;
import com.bribetor.icity.ui.yygh.common.RCTCommonTools;
import com.bribetor.icity.ui.yygh.common.RCTCommonToolsPackage;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * rn 入口
 */
public class YyghReactActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler {
    /**
     * Points at the most recently created activity; onDestroy sets it back to null.
     */
    public static YyghReactActivity instance = null;

    private ReactInstanceManager mReactInstanceManager;
    public ReactRootView mReactRootView;

    public FrameLayout frameLayout;
    public ImageView imageView;

    /**
     * Used both as the bundle subdirectory under the files directory and as the applicationCode
     * sent in the download URL.
     */
    private String applicationVersionCode = "yygh";
    /**
     * Preferences key under which setApplicationVersion stores the bundle version, which onCreate
     * reads back.
     */
    private String applicationVersionKey = "applicationVersion";
    private String plartformType = "android";

    private String jsUrl = Configuration.getYyghBundleUrl();

    /**
     * 从rn 界面点击登录按钮的回调，登录后把手机号传回给rn
     */
    private Callback callback;
    /**
     * Created while the activity is constructed, so handleMessage runs on that thread and may
     * touch views. Message 1 carries the new version in obj and lifts the splash image; message 2
     * builds the React view. frameLayout exists only after message 2, so message 1 must come after
     * it.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String version = msg.obj.toString();
                    setApplicationVersion(version);
                    frameLayout.removeView(imageView);
                    break;
                case 2:

                    iniReactRootView();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content view is set, which happens only
        // later in iniReactRootView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);

        instance = this;

        String path = this.getFilesDir().getAbsolutePath();
        String jsBundleFile = path + "/" + applicationVersionCode + "/index.android.bundle";

        String applicationVersion = getSavedSetting(applicationVersionKey);
        // The version saved by an earlier message 1 is handed to the downloader; the React view is
        // not built here but only when message 2 reaches mHandler.
        refrushJsBundle(jsUrl, path, applicationVersionCode, applicationVersion);
    }

    private void iniReactRootView() {

        ReactInstanceManager.Builder builder = ReactInstanceManager.builder()
                .setApplication(getApplication())
                .setJSMainModuleName("index.android")
                .addPackage(new MainReactPackage())
                .addPackage(new RCTCommonToolsPackage())
                .setUseDeveloperSupport(false)
                .setInitialLifecycleState(LifecycleState.RESUMED);



        String path = getFilesDir().getAbsolutePath();
        String jsBundleFile = path + "/" + applicationVersionCode + "/index.android.bundle";

        // A downloaded bundle at files/yygh/index.android.bundle takes precedence; without it the
        // bundle packaged in the APK assets is loaded.
        File file  = new File(jsBundleFile);
        if(null != file && file.exists()) {
            builder.setJSBundleFile(jsBundleFile);
        } else {
            builder.setBundleAssetName("index.android.bundle");
        }



        mReactRootView = new ReactRootView(this);
        mReactInstanceManager = builder.build();
        Bundle bundle = new Bundle();
        // Initial props for the "Yygh" component start with the saved account number as mobile, or
        // an empty string if none was saved.
        String mobile = getSavedSetting("user_account");
        bundle.putString("mobile", mobile);



       String areaCode = getSavedSetting("area_code");
        // With no saved area code it falls back to "931", which changeAreaCode turns into "6201"
        // before it is handed to React.
        if(areaCode == null || areaCode.equals("")) {
            areaCode = "931";
        }

        areaCode = changeAreaCode(areaCode);
        bundle.putString("areaCode", areaCode);


        mReactRootView.startReactApplication(mReactInstanceManager, "Yygh", bundle);
        mReactRootView.setBackgroundColor(this.getResources().getColor(R.color.white));

        imageView = new ImageView(this);
        LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(LP);
        imageView.setImageResource(R.drawable.welcome);
        imageView.setBackgroundColor(this.getResources().getColor(R.color.white));

        frameLayout = new FrameLayout(YyghReactActivity.this);
        FrameLayout.LayoutParams frameLayoutLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        frameLayout.addView(mReactRootView);
        setContentView(frameLayout);
        // 启动图盖在rn 界面之上
        frameLayout.addView(imageView);
    }


    /**
     * 检测rn 应用是否更新，并更新应用
     *
     * @param jsUrl
     * @param outPut
     * @param applicationCode
     * @param applicationVersion
     * @return
     */
    public Boolean refrushJsBundle(String jsUrl, String outPut, String applicationCode, String applicationVersion) {
        // The query ends with an empty applicationVersion value; the saved version reaches the
        // downloader only as a constructor argument. With applicationCode "yygh" the query ends in
        // "&applicationCode=yygh&applicationVersion=".
        String url = jsUrl + "?" + "type=" + plartformType + "&platformVersion=" + "5.1.0"
                + "&applicationCode=" + applicationCode + "&" + "applicationVersion=";
        String zipPath = outPut + "/" + applicationCode + ".zip";

        // Only an exception thrown while constructing or starting the downloader yields false;
        // anything that fails later inside it is not reflected in the result.
        try {
            new AppJsBundleDownUtils(url, outPut, applicationCode, applicationVersion).start();
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Reads a string from the icity_save_setting_info preferences, returning an empty string when
     * the key was never stored.
     */
    private String getSavedSetting(String key) {
        SharedPreferences settings = this.getSharedPreferences("icity_save_setting_info", Context.MODE_PRIVATE);
        Editor edit = settings.edit();
        return settings.getString(key, "");
    }


    /**
     * Writes the bundle version with commit, which writes synchronously, so the next onCreate
     * reads it back.
     */
    private void setApplicationVersion(String value) {
        SharedPreferences settings = this.getSharedPreferences("icity_save_setting_info", Context.MODE_PRIVATE);
        Editor edit = settings.edit();
        if (edit != null) {
            edit.putString(applicationVersionKey, value);
            edit.commit();
        }
    }

    /**
     * Keeps the callback until the login activity returns; request code 0x2712 is matched again in
     * onActivityResult.
     */
    public void toLogin(Callback callback) {
        this.callback = callback;
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("from", "webapp");
        startActivityForResult(intent, 0x2712);
    }

    /**
     * Takes longitude before latitude, but toAMapView expects latitude first, so the arguments are
     * swapped in the call.
     */
    public void goMap(String placeName, String placeAddress, String placeLng, String placeLat) {
        toAMapView(placeName, placeAddress, placeLat, placeLng);
    }

    public void goBus(String lineNo, String isUpDown, String lineName) {
        toBusInfoView(lineNo, isUpDown, lineName);
    }

    public void goFeed(String feedUrl) {
        toFeed(feedUrl);
    }

    /**
     * 跳转导乘公交
     *
     * @return void
     */
    public void toBusInfoView(String lineNo, String isUpDown, String lineName) {
        // Only line number and line name are required; isUpDown is forwarded unchecked.
        if (lineNo == null || StringHelper.isBlank(lineNo) ||
                lineName == null || StringHelper.isBlank(lineName)) {
            Toast.makeText(this, "公交线路信息不全,请联系客服人员!", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("lineNo", lineNo);
        intent.putExtra("lineName", lineName);
        intent.putExtra("isUpDown", isUpDown);
        intent.setClass(this, New2SmartBusLineInfoActivity.class);
        startActivity(intent);

    }

    /**
     * 显示地点信息
     *
     * @param placeName
     * @param placeAddress
     * @param placeLat
     * @param placeLng
     * @return void
     */
    public void toAMapView(String placeName, String placeAddress, String placeLat, String placeLng) {
        Log.e("toMapView", "placeName:" + placeName +
                "placeAddress:" + placeAddress +
                "placeLat:" + placeLat
                + "placeLng:" + placeLng);
        // A value that is blank or reads "null" in any letter case, such as "NULL", counts as
        // missing, so a single bad field shows the toast and opens no map.
        if (StringHelper.isBlank(placeName) || placeName.toLowerCase().equals("null") ||
                StringHelper.isBlank(placeAddress) || placeAddress.toLowerCase().equals("null") ||
                StringHelper.isBlank(placeLat) || placeLat.toLowerCase().equals("null") ||
                StringHelper.isBlank(placeLng) || placeLng.toLowerCase().equals("null")) {
            Toast.makeText(this, "地点位置信息不全,不能提供导航服务!", Toast.LENGTH_SHORT).show();

        } else {
            Intent intent = new Intent(this, AddressAMapViewActivity.class);
            // 设置地点数据
            Bundle bundle = new Bundle();
            bundle.putString("placeName", placeName);
            bundle.putString("placeLng", placeLng);
            bundle.putString("placeLat", placeLat);
            bundle.putString("placeAddress", placeAddress);
            intent.putExtras(bundle);
            startActivity(intent);
        }


    }

    /**
     * Opens the given URL in H5ViewActivity with empty content and fixed sharing-flag and title
     * extras.
     */
    public void toFeed(String feedUrl) {

        Intent router = new Intent(this, H5ViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("HTTPURL", feedUrl);
        bundle.putString("CONTENT", "");
        bundle.putString("isShare", "00B");
        bundle.putString("appName", "预约挂号纠错");
        router.putExtras(bundle);
        startActivity(router);
    }

    /***
     * 统计点击事件并上报
     */
    public void viewClick(final YyghReactActivity context, final String bCode) {
        // The analytics event is recorded on the calling thread; the server report runs on a
        // separate thread, and any exception there is only printed.
        MobclickAgent.onEvent(context, bCode);
        new Thread() {
            private IcityDataApi api;

            @Override
            public void run() {
                try {
                    api = new IcityDataApi();
                    // The version argument is the market code followed by "5.1.0", e.g. an empty
                    // market code gives "5.1.0".
                    api.viewClick(getSavedSetting("user_id"), getSavedSetting("user_account"), getIMEI(), Cache.IMSI, bCode, context.getMarketCode() + "5.1.0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }.start();

    }

    /**
     * Calls getDeviceId twice and returns an empty string when the device reports none.
     */
    public String getIMEI() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId() != null ? tm.getDeviceId().toString() : "";
    }

    /**
     * @Description: 由配置文件动态获取市场代码
     * @return: 返回市场代码
     */
    public String getMarketCode() {
        // Looks up the UMENG_CHANNEL meta-data value in the JSON map from Configuration. A missing
        // channel, no map entry, or an entry ending in "null" all give an empty string. A missing
        // meta key arrives as the text "null" and is looked up like any other channel name.
        String res = "";
        String strMarketCode = Configuration.getMarketCode();
        Map<String, String> marketMap = JSONUtil.readJsonMap(strMarketCode);
        String metaValue = this.getMetaValue("UMENG_CHANNEL");
        if (metaValue != null && !metaValue.equals("")) {
            res = marketMap.get(metaValue);
            if (res == null || res.endsWith("null")) {
                res = "";
            }
        }
        return res;
    }


    /**
     * 获取meta值
     *
     * @param metaKey
     * @return
     */
    public String getMetaValue(String metaKey) {
        Context context = this;
        Bundle metaData = null;
        String metaValue = null;
        if (context == null || metaKey == null) {
            return "";
        }
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != ai) {
                metaData = ai.metaData;
            }
            if (null != metaData) {
                // Concatenating with an empty string turns any stored value into text, e.g. an
                // integer 7 becomes "7" and an absent key becomes "null".
                metaValue = metaData.get(metaKey) + "";
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        // Returns null when the package or its meta-data cannot be read.
        return metaValue;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Requires LoginActivity to finish with result code 0x2712 as well; any other result, such
        // as a cancelled login, leaves the callback unused.
        if (requestCode == 0x2712 && resultCode == 0x2712) {
            Log.e("login_result", "-------------------");
            if (callback != null) {
                String mobile = getSavedSetting("user_account");
                // The account number goes to React twice: through the stored callback and as a
                // "loginCache" event, which needs RCTCommonTools.instance to be set.
                callback.invoke(mobile);

                WritableMap params = Arguments.createMap();
                params.putString("mobile", mobile);

                RCTCommonTools.instance.sendEvent("loginCache", params);

            }
        }
    }


    /**
     * React calls this when JavaScript does not handle a back press, falling back to the
     * activity's default back behaviour.
     */
    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mReactInstanceManager != null) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mReactInstanceManager != null) {
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();


        // onHostDestroy comes before destroy, so React learns the host is gone before the instance
        // is torn down.
        if (mReactInstanceManager != null) {

            //销毁React
            mReactInstanceManager.onHostDestroy(this);
            mReactInstanceManager.destroy();

        }

        if (mReactRootView != null) {

            mReactRootView.removeAllViews();
            mReactRootView = null;
        }

        if (imageView != null) {

            imageView = null;
        }

        if (frameLayout != null) {

            frameLayout.removeAllViews();
            frameLayout = null;
        }
        if (mHandler != null) {
            // Pending messages are dropped first, so a late message 1 or 2 cannot run against the
            // views nulled above.
            mHandler.removeCallbacksAndMessages(null);

            mHandler = null;
        }

        if (instance != null) {
            instance = null;
        }


    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key opens React's developer options dialog whenever a React instance exists.
        if (keyCode == KeyEvent.KEYCODE_MENU && mReactInstanceManager != null) {
            mReactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }


    /**
     * Lists the same two packages that the builder in iniReactRootView registers.
     */
    protected List<ReactPackage> getPackages() {
        return Arrays.<ReactPackage>asList(
                new MainReactPackage(),
                new RCTCommonToolsPackage()
        );

    }

    /**
     * 重新改变区号
     */
    public String changeAreaCode(String areaCode) {

        // The table is rebuilt on every call and maps three-digit codes to four-digit ones, e.g.
        // "947" gives "6202"; the lookup result passes through StringHelper.convertToString,
        // including for codes not in the table.
        Map<String, String> areaMap = new HashMap<String, String>();
        areaMap.put("931", "6201");
        areaMap.put("947", "6202");
        areaMap.put("945", "6203");
        areaMap.put("943", "6204");
        areaMap.put("938", "6205");
        areaMap.put("934", "6210");
        areaMap.put("930", "6229");
        areaMap.put("941", "6230");
        areaMap.put("933", "6208");
        areaMap.put("935", "6206");
        areaMap.put("936", "6207");
        areaMap.put("937", "6209");
        areaMap.put("932", "6211");
        areaMap.put("939", "6212");
        String code = StringHelper.convertToString(areaMap.get(areaCode));

        return code;

    }

}
