package com.bribetor.icity.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.amap.api.location.AMapLocationClient;
import com.cyvotix.ui.system.SplashActivity;
import com.bribetor.basic.icityrequest.IcityClient;
import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.icity.R;
import com.bribetor.icity.model.IcityAppInfo;
import com.bribetor.icity.model.IndexNews;
import com.bribetor.icity.model.IndexNewsNew;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.service.OperationLogService;
import com.bribetor.icity.ui.ad.AdDetailActivity;
import com.bribetor.icity.ui.ad.AdDetailForNewsListActivity;
import com.bribetor.icity.ui.app.AppDescActivity;
import com.bribetor.icity.ui.app.DataInvokeActivity;
import com.bribetor.icity.ui.app.H5ViewActivity;
import com.bribetor.icity.ui.app.H5ViewExternalActivity;
import com.bribetor.icity.ui.app.PhotosViewActivity;
import com.bribetor.icity.ui.app.UnuseableActivity;
import com.bribetor.icity.ui.app.WebAppActivity;
import com.bribetor.icity.ui.newsDetailnew.NewsCommonDetailActivity;
import com.bribetor.icity.ui.newsDetailnew.NewsPhotosDetailActivity;
import com.bribetor.icity.ui.newsDetailnew.NewsSpecialActivity;
import com.bribetor.icity.ui.newsDetailnew.NewsVideoDetailActivity;
import com.bribetor.icity.ui.newsinfo.IndexNewsVideoActivity;
import com.bribetor.icity.ui.newsinfo.NewsCommentDetailActivity;
import com.bribetor.icity.ui.newsinfo.NewsPhotosActivity;
import com.bribetor.icity.ui.newsinfo.NewsSubjectActivity;
import com.bribetor.icity.ui.newsinfo.NewsTopicActivity;
import com.bribetor.icity.ui.sys.TaskListActivity;
import com.bribetor.icity.util.AndroidHelper;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.Constants;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.EncodeUtils;
import com.bribetor.icity.util.HStatusBarUtil;
import com.bribetor.icity.util.JPushUtil;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.NetworkHelper;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;
import com.bribetor.icity.widget.CustomProgressDialog;
import com.bribetor.icity.widget.NewDefineSharePopuWin;
import com.bribetor.icity.widget.NoneNetWorkDialog;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;
import me.iwf.photopicker.PhotoPreview;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Every screen that extends this class gets the swipe-back behaviour of SwipeBackActivity. Its
 * fields mix per-instance UI state with values that several screens read through Cache and the
 * static fields.
 */
public class BaseActivity extends SwipeBackActivity {

    /**
     * A Jackson mapper shared by every subclass; result() builds its own local mapper and does not
     * use this one.
     */
    public static ObjectMapper objectMapper = new ObjectMapper();
    /**
     * Path of the fallback share image that initImagePath writes. It is static, so every instance
     * sees the same value. It stays null until initImagePath runs, and initImagePath sets it back
     * to null when writing the image fails; shares passes it on as the file path.
     */
    public static String TEST_IMAGE;
    private static final String FILE_NAME = "/pic.jpg";
    private static final String TAG = "JPush";
    /**
     * Request code that subclasses pass when they start the city picker for a result.
     */
    protected static final int SELECT_CITY = 2;

    /**
     * Set to this in onCreate. Toasts, dialogs, package lookups and intents below go through it,
     * so calling them before onCreate dereferences null.
     */
    public Activity activity;
    /**
     * Created lazily by startLoadingDialog and reused by later calls; stopLoadingDialog sets it
     * back to null, so the next start builds a new one with the context passed at that time.
     */
    public CustomProgressDialog loadingDialog;
    /**
     * Built by doUpgrade and driven only by updatehandler while the update package downloads.
     */
    public ProgressDialog progressDialog;
    public String commenShareCon;
    public Bundle bundle;
    private String userId;
    private String flowUrl = "";
    private String currentcalls = "";
    private String balancecalls = "";
    private boolean is_cdma = false;
    public String SET_URL = "";
    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    private String areaCode;
    /**
     * Each of these three layout-param objects is a single instance. Changing its margins or
     * weight therefore changes every view that was already given the same object.
     */
    public LinearLayout.LayoutParams LP_FF = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.FILL_PARENT);
    public LinearLayout.LayoutParams LP_FW = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    public LinearLayout.LayoutParams LP_WW = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    /**
     * Created while the activity is being constructed, so it posts to the main thread's looper.
     */
    public Handler handler = new Handler();
    /**
     * Holds three worker threads, created in onCreate. The ad and share paths queue their task
     * reports here, so they need onCreate to have run first.
     */
    public ExecutorService threadPool;
    protected ListView listView;
    /**
     * Page count for the list screens of subclasses; it starts at 1 so that a list with a single
     * page needs no update.
     */
    protected int TOTAL_PAGE = 1;
    private String userAccount;
    private String provinceCode;
    private String userNick;
    private String headImg;
    private String integral;
    private String currentFlow = "";
    private String balanceFlow = "";
    private String clientVerDesc = "";
    private String clientNewVer = "";
    /**
     * Holds the app record that dealAppJump last matched. Each call replaces it with a fresh empty
     * map before searching.
     */
    private Map<String, Object> appJumpMap = new HashMap<>();

    /**
     * sMessenger wraps mHandler and carries the service's replies back to this screen; cMessenger
     * sends to the bound OperationLogService.
     */
    Messenger sMessenger = null;
    Messenger cMessenger = null;

    /**
     * Both Messengers are also copied into Cache, so sendTaskComplate works from any screen once
     * one screen has bound the service.
     */
    protected ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Replies from the service are delivered to mHandler on the main thread, because that
            // Handler was created with the main looper.
            sMessenger = new Messenger(mHandler);
            cMessenger = new Messenger(service);
            Cache.cMessenger = cMessenger;
            Cache.sMessenger = sMessenger;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Clearing the Cache copies makes the next sendTaskComplate fail instead of sending to
            // a dead binder, and resetting sBound keeps unbindService from unbinding a connection
            // that is already gone.
            Cache.sMessenger = null;
            Cache.cMessenger = null;
            sMessenger = null;
            cMessenger = null;
            Constants.sBound = false;
        }
    };

    /**
     * Called only from onCreate. The null check keeps a second call from replacing a pool that may
     * already hold queued tasks.
     */
    private void initThreadPool() {
        if (threadPool == null) {
            threadPool = Executors.newFixedThreadPool(3);
        }
    }

    /**
     * Taken from the Location application object in locationSet.
     */
    private AMapLocationClient mLocClient;

    /**
     * Time of the last tap that openApp accepted; it drives the one-second guard against double
     * taps.
     */
    private Date lastClickDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is attached to the window. Running
        // this ahead of super.onCreate and any setContentView in a subclass keeps the title bar
        // off every screen.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        // Every screen starts with the same grey status bar; a subclass can override it after
        // calling super.onCreate.
        HStatusBarUtil.setColor(this, Color.parseColor("#D5D5D5"));

        // The pool and the activity reference are both set up here, which is why the helpers that
        // use them need onCreate to have run first.
        initThreadPool();
        activity = this;
    }

    /**
     * Clearing focus and then requesting it again on the field makes the focus change register,
     * and the window's soft-input mode then keeps the keyboard shown for this window.
     */
    public static void showSoftInputFromWindow(Activity activity, EditText editText) {
        editText.clearFocus();
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * A blank message is replaced with the default loading text. When a dialog already exists it
     * is reused, so the context argument matters only the first time, and the cancelable state
     * left by an earlier call stays as it was.
     */
    public void startLoadingDialog(Context context, String message) {
        if (StringHelper.isBlank(message)) {
            message = "正在加载,请稍侯...";
        }

        if (loadingDialog == null) {
            loadingDialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
        }

        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    /**
     * Same as the two-argument form, but also sets whether Back can dismiss the dialog. The
     * setting sticks to the reused instance until another call changes it or stopLoadingDialog
     * drops the dialog.
     */
    public void startLoadingDialog(Context context, String message, boolean cancale) {
        if (StringHelper.isBlank(message)) {
            message = "正在加载,请稍侯...";
        }

        if (loadingDialog == null) {
            loadingDialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
        }

        loadingDialog.setCancelable(cancale);
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    /**
     * Dismisses the dialog and releases it, so the next startLoadingDialog builds a new one.
     */
    public void stopLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Hides the dialog but keeps the instance, so the next startLoadingDialog shows it again with
     * its earlier cancelable setting.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }


    public void setLoadingDialogCancelable(boolean isCancelable) {
        if (loadingDialog != null) {
            loadingDialog.setCancelable(isCancelable);
        }
    }

    /**
     * Ensures OperationLogService runs and binds this screen to it. When the bind completes,
     * mConnection publishes the Messengers that sendTaskComplate needs. Any exception is only
     * printed.
     */
    public void bindService(Context baseContext) {
        try {
            // The flag is raised before the bind is attempted, so it stays true even when
            // bindService throws.
            Constants.sBound = true;
            if (isServiceRunning(baseContext, "com.bribetor.icity.service.OperationLogService")) {
                bindService(new Intent(activity, OperationLogService.class), mConnection, Context.BIND_AUTO_CREATE);
            } else {
                // When the service is not running it is started first, so it keeps running after
                // this screen unbinds instead of living only as long as the binding.
                startLogService();
                bindService(new Intent(activity, OperationLogService.class), mConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unbinds only when the shared flag says a binding exists, then clears the flag. An
     * IllegalArgumentException from unbinding a connection this screen never bound is caught and
     * printed.
     */
    public void unbindService() {
        try {
            if (Constants.sBound) {
                unbindService(mConnection);
                Constants.sBound = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the class name of every running service reported by ActivityManager with className.
     * It returns false when the list is empty or nothing matches.
     */
    public boolean isServiceRunning(Context mContext, String className) {
        boolean isRun = false;
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (!(serviceList.size() > 0))
            return false;
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className) == true) {
                isRun = true;
                break;
            }
        }
        return isRun;
    }

    /**
     * Starts the service without binding to it.
     */
    public void startLogService() {
        Intent i = new Intent(activity, OperationLogService.class);
        activity.startService(i);
    }

    /**
     * Sends a task report to the bound service with what and tag, and attaches the stored user id
     * and account. Only a RemoteException turns into a false result. When no service has been
     * bound, Cache.cMessenger is null and the call throws, which the pool tasks that call it
     * catch.
     */
    public boolean sendTaskComplate(int what, String tag) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = tag;
        Bundle bundle = new Bundle();
        bundle.putString("user_id", this.getUserId_2());
        bundle.putString("user_account", this.getUserAccount());
        msg.setData(bundle);
        // The service answers through this Messenger, and its replies reach mHandler, where case 1
        // reads task_info.
        msg.replyTo = Cache.sMessenger;
        boolean retcode = true;
        try {
            Cache.cMessenger.send(msg);
        } catch (RemoteException e) {
            retcode = false;
            e.printStackTrace();
        }
        return retcode;
    }

    /**
     * The size is stored as text and converted back here, for example "16" becomes 16; what
     * convertToInt returns for a missing key is up to StringHelper.
     */
    public int getNewsFontSize() {
        int fontSize = StringHelper.convertToInt(getInitParams().get("font_size"));
        return fontSize;
    }

    /**
     * savaInitParams stores the int through toString, so 16 is kept as "16".
     */
    public void putNewsFontSize(int fontSize) {
        Map<String, Object> switcher = new HashMap<String, Object>();
        switcher.put("font_size", fontSize);
        savaInitParams(switcher);
    }

    /**
     * Raw text of isPushSend, returned unchanged.
     */
    public String getIsPushSendMsg() {
        String send = StringHelper.toString(getInitParams().get("isPushSend"));
        return send;
    }

    /**
     * Both the null and the blank case collapse to an empty string, so callers can test length
     * alone.
     */
    public String getWeatherDetail() {
        String weatherDetail = StringHelper.toString(getInitParams().get("weather_detail"));

        if (weatherDetail == null) return "";
        if (!StringHelper.isNotBlank(weatherDetail)) {
            weatherDetail = "";
        }
        return weatherDetail;
    }

    public String getMobileModel() {
        return android.os.Build.MODEL;
    }

    public String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * Returns "" when there is no subscriber id, or when the call throws, for example a
     * SecurityException without phone-state permission, because the catch below swallows it.
     */
    public String getIMSI() {
        String imsi = "";
        try {
            TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm.getSubscriberId() != null)
                imsi = tm.getSubscriberId().toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return imsi;
    }

    /**
     * Same pattern as getIMSI: a null device id or any exception gives "".
     */
    public String getIMEI() {
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm.getDeviceId() != null)
                imei = tm.getDeviceId().toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return imei;
    }

    /**
     * True only when is_pay_pwd is stored as exactly "1", which is what setPayPsw writes.
     */
    public boolean isPayPsw() {
        boolean flag = false;
        String isPayPsw = StringHelper.toString(getInitParams().get("is_pay_pwd"));

        if ("1".equals(isPayPsw)) {
            flag = true;
        }
        return flag;
    }

    public void setPayPsw() {
        Map<String, String> switcher = new HashMap<String, String>();
        switcher.put("is_pay_pwd", "1");
        savaInitParams(switcher);
    }

    /**
     * True only when is_pwd is stored as exactly "1".
     */
    public boolean isPwd() {
        boolean flag = false;
        String result = StringHelper.toString(getInitParams().get("is_pwd"));

        if ("1".equals(result)) {
            flag = true;
        }
        return flag;
    }

    /**
     * Reads switch_name and switch_flag but returns them under the keys switcherName and
     * switcherFlag, so callers must use the new key names.
     */
    public Map<String, String> getAreaSwitch() {
        String switcherName = StringHelper.toString(getInitParams().get("switch_name"));
        String switcherFlag = StringHelper.toString(getInitParams().get("switch_flag"));

        Map<String, String> switcher = new HashMap<String, String>();
        switcher.put("switcherName", switcherName);
        switcher.put("switcherFlag", switcherFlag);
        return switcher;
    }

    /**
     * Records the current area name from getAreaName with the flag "1", so after this call
     * getAreaSwitch reports the area shown at that moment.
     */
    public void setAreaSwitch() {
        String switcherName = getAreaName();
        String switcherFlag = "1";
        Map<String, String> switcher = new HashMap<String, String>();
        switcher.put("switch_name", switcherName);
        switcher.put("switch_flag", switcherFlag);
        savaInitParams(switcher);
    }

    public String getProvinceCode() {
        provinceCode = StringHelper.toString(getInitParams().get("province_code"));
        return provinceCode;
    }

    /**
     * Falls back to the fixed code "931" when nothing is stored. The result is also cached in the
     * areaCode field.
     */
    public String getAreaCode() {
        areaCode = StringHelper.toString(getInitParams().get("area_code"));
        if (areaCode == null || StringHelper.isBlank(areaCode)) {
            areaCode = "931";
        }
        return areaCode;
    }

    /**
     * The cast to String works because savaInitParams stores every value as a string. A missing or
     * blank name gives the fixed default city name.
     */
    public String getAreaName() {
        String cityName = (String) getInitParams().get("area_name");
        if (cityName == null || StringHelper.isBlank(cityName)) {
            cityName = "兰州";
        }
        return cityName;
    }

    /**
     * Reads user_id fresh on each call and caches it in the userId field. A blank result is what
     * the login checks in openApp and result test for.
     */
    public String getUserId_2() {
        userId = StringHelper.toString(getInitParams().get("user_id"));
        return userId;
    }

    /**
     * Logs the stored mobile number on each call before returning it.
     */
    public String getUserMobile() {
        String user_mobile = StringHelper.toString(getInitParams().get("user_mobile"));
        Log.e("getUserMobile", "----" + user_mobile);
        return user_mobile;
    }

    public void setUserMobile(String user_mobile) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("user_mobile", user_mobile);
        savaInitParams(map);
    }

    /**
     * A Boolean is stored as "true" or "false" through toString, and a null argument is stored as
     * "". getIsClose converts the text back through StringHelper.
     */
    public void setIsClose(Boolean isClose) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("isClose", isClose);
        savaInitParams(map);
    }

    public Boolean getIsClose() {
        Boolean isClose = StringHelper.convertToBoolean(getInitParams().get("isClose"));
        return isClose;
    }

    public String getUserAccount() {
        userAccount = StringHelper.toString(getInitParams().get("user_account"));
        return userAccount;
    }

    public String getIndexAdKey() {
        String indexAdKey = StringHelper.toString(getInitParams().get("index_ad_key"));
        return indexAdKey;
    }

    public void putIndexAdKey(String adKey) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("index_ad_key", adKey);
        savaInitParams(map);
    }

    /**
     * A missing or blank account type becomes a fixed placeholder label, so callers never get an
     * empty string.
     */
    public String getAccountType() {
        String account_type = StringHelper.toString(getInitParams().get("account_type"));
        if (!StringHelper.isNotBlank(account_type)) {
            account_type = "未知类型";
        }

        return account_type;
    }

    /**
     * True only for the exact stored value "00A"; any other value, or none, counts as not signed
     * in.
     */
    public boolean isSignin() {
        String signin = StringHelper.convertToString(getInitParams().get("is_signin"));
        Log.e("isSignin", signin);
        return "00A".equals(signin);
    }

    public void setSignin(String is_signin) {
        Log.e("setSignin", is_signin);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("is_signin", is_signin);
        savaInitParams(map);
    }

    /**
     * A separate flag from is_signin: only "1" counts here.
     */
    public boolean isMineSignin() {
        String signin = StringHelper.convertToString(getInitParams().get("isSign"));
        return "1".equals(signin);
    }

    public void setMineSignin(String isSign) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("isSign", isSign);
        savaInitParams(map);
    }

    /**
     * Stores timeTag as written; getTimeTag reads it back through StringHelper.convertToString.
     */
    public void setTimeTag(String timeTag) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("timeTag", timeTag);
        savaInitParams(map);
    }

    public String getTimeTag() {
        String timeTag = StringHelper.convertToString(getInitParams().get("timeTag"));
        return timeTag;
    }

    /**
     * The share id saved here is read back by pfaListener after a share completes, to ask the
     * server for the share result.
     */
    public void setShareId(String shareId) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("shareId", shareId);
        savaInitParams(map);
    }

    public String getShareId() {
        String shareId = StringHelper.convertToString(getInitParams().get("shareId"));
        return shareId;
    }

    /**
     * True only for the exact stored value "0".
     */
    public boolean isAdmin() {
        String signin = StringHelper.convertToString(getInitParams().get("is_admin"));
        return "0".equals(signin);
    }

    /**
     * Blank values are ignored, so an earlier is_admin value stays in place. The order, orange,
     * feedback, balance and nick setters below follow the same rule.
     */
    public void setIsAdmin(String isAdmin) {
        if (StringHelper.isNotBlank(isAdmin)) {
            Map map = new HashMap();
            map.put("is_admin", isAdmin);
            savaInitParams(map);
        }
    }

    /**
     * True when comment_unread is exactly "0"; sendUnReadCommentBroadCast also needs a logged-in
     * user before it reports unread comments.
     */
    public boolean isHasUnReadComment() {
        String unread = StringHelper.convertToString(getInitParams().get("comment_unread"));
        return "0".equals(unread);
    }

    /**
     * A blank count becomes "0", so a user with nothing stored gets 0 rather than a conversion of
     * an empty string.
     */
    public int getUnCommentConsumeLogCount() {
        String unread = StringHelper.convertToString(getInitParams().get("merchant_comment_unread"));
        if (StringHelper.isBlank(unread)) {
            unread = "0";
        }
        return StringHelper.convertToInt(unread);
    }

    /**
     * Sends the unread or the read action through the given context, based on its own login and
     * unread state. Then, only when this screen has a user id, it broadcasts the un-commented
     * consume-log count; for example a stored "3" arrives as the int extra 3.
     */
    public void sendUnReadCommentBroadCast(BaseActivity context) {
        if (StringHelper.isNotBlank(context.getUserId_2()) && context.isHasUnReadComment()) {
            Intent intent = new Intent("action_user_comment_unread_info");
            context.sendBroadcast(intent);
        } else {
            Intent intent = new Intent("action_user_comment_read_info");
            context.sendBroadcast(intent);
        }

        if (StringHelper.isNotBlank(this.getUserId_2())) {
            int count = this.getUnCommentConsumeLogCount();
            Intent commentIntent = new Intent("action_refresh_un_commented_consume_log_count");
            commentIntent.putExtra("unCommentCount", count);
            this.sendBroadcast(commentIntent);
        }
    }

    public void setOrderUrl(String my_order_url) {
        if (StringHelper.isNotBlank(my_order_url)) {
            Map map = new HashMap();
            map.put("my_order_url", my_order_url);
            savaInitParams(map);
        }
    }

    public String getOrderUrl() {
        String orderUrl = StringHelper.convertToString(getInitParams().get("my_order_url"));
        return orderUrl;
    }

    public void setOrangeUrl(String orange_url) {
        if (StringHelper.isNotBlank(orange_url)) {
            Map map = new HashMap();
            map.put("orange_url", orange_url);
            savaInitParams(map);
        }
    }

    public String getOrangeUrl() {
        String orderUrl = StringHelper.convertToString(getInitParams().get("orange_url"));
        return orderUrl;
    }

    public void setFeedBackUrl(String feed_back_url) {
        if (StringHelper.isNotBlank(feed_back_url)) {
            Map map = new HashMap();
            map.put("feed_back_url", feed_back_url);
            savaInitParams(map);
        }
    }

    public String getFeedBackUrl() {
        String orderUrl = StringHelper.convertToString(getInitParams().get("feed_back_url"));
        return orderUrl;
    }

    public String getHeadImg() {
        headImg = StringHelper.toString(getInitParams().get("head_img"));
        return headImg;
    }

    public String getUserNick() {
        userNick = StringHelper.convertToString(getInitParams().get("user_nick"));
        return userNick;
    }

    /**
     * A blank value becomes "0" so the UI always has a number to show. The balance flow, calls,
     * allowed balance and account balance getters below use the same default.
     */
    public String getCurrentFlow() {
        currentFlow = StringHelper.toString(getInitParams().get("current_flow"));
        if (StringHelper.isBlank(currentFlow)) {
            currentFlow = "0";
        }
        return currentFlow;
    }

    public String getBalanceFlow() {
        balanceFlow = StringHelper.toString(getInitParams().get("balance_flow"));
        if (StringHelper.isBlank(balanceFlow)) {
            balanceFlow = "0";
        }
        return balanceFlow;

    }

    /**
     * Reads the upper-case key DETAIL_URL; a blank value comes back as "".
     */
    public String getFlowDetailUrl() {
        flowUrl = StringHelper.toString(getInitParams().get("DETAIL_URL"));
        if (StringHelper.isBlank(flowUrl)) {
            flowUrl = "";
        }
        return flowUrl;
    }

    /**
     * A blank value defaults to "00B".
     */
    public String getIsLqllb() {
        String isLqllb = StringHelper.convertToString(getInitParams().get("is_lqllb"));
        if (StringHelper.isBlank(isLqllb)) {
            isLqllb = "00B";
        }
        return isLqllb;
    }

    public void setIsLqllb(String state) {
        if (StringHelper.isNotBlank(state)) {
            Map map = new HashMap();
            map.put("is_lqllb", state);
            savaInitParams(map);
        }
    }

    public String getCurrentcalls() {
        currentcalls = StringHelper.toString(getInitParams().get("current_calls"));
        if (StringHelper.isBlank(currentcalls)) {
            currentcalls = "0";
        }
        return currentcalls;
    }

    public String getBalancecalls() {
        balancecalls = StringHelper.toString(getInitParams().get("balance_calls"));
        if (StringHelper.isBlank(balancecalls)) {
            balancecalls = "0";
        }
        return balancecalls;
    }

    /**
     * True only when is_cdma is "1". The result is also cached in is_cdma, and openApp uses it to
     * gate launch flag 3.
     */
    public boolean isCdma() {
        String result = StringHelper.toString(getInitParams().get("is_cdma"));
        is_cdma = "1".equals(result);
        return is_cdma;
    }

    /**
     * Returns the raw is_cdma text, without the "1" test that isCdma applies.
     */
    public String getCdma() {
        String result = StringHelper.toString(getInitParams().get("is_cdma"));
        Log.e("getCdma", "---" + result);
        return result;
    }

    public String getAllowBalance() {
        String result = StringHelper.toString(getInitParams().get("allow_balance"));
        if (StringHelper.isBlank(result)) {
            result = "0";
        }
        return result;
    }

    public void setAllowBalance(String allowBalance) {
        if (StringHelper.isNotBlank(allowBalance)) {
            Map map = new HashMap();
            map.put("allow_balance", allowBalance);
            savaInitParams(map);
        }
    }

    public void setAccountBalance(String accountBalance) {
        if (StringHelper.isNotBlank(accountBalance)) {
            Map map = new HashMap();
            map.put("account_balance", accountBalance);
            savaInitParams(map);
        }
    }

    public String getAccountBalance() {
        String result = StringHelper.toString(getInitParams().get("account_balance"));
        if (StringHelper.isBlank(result)) {
            result = "0";
        }
        return result;
    }

    /**
     * Saves the whole map, so every key in it becomes a top-level setting; a null map is ignored.
     */
    public void setUserInfo(Map userInfo) {
        if (userInfo != null) {
            savaInitParams(userInfo);
        }
    }

    public void setUserNick(String userNick) {
        if (StringHelper.isNotBlank(userNick)) {
            Map map = new HashMap();
            map.put("user_nick", userNick);
            savaInitParams(map);
        }
    }

    public String getUserSex() {
        String sex = StringHelper.convertToString(getInitParams().get("sex"));
        return sex;
    }

    public void setUserSex(String sex) {
        if (StringHelper.isNotBlank(sex)) {
            Map<String, Object> map = new HashMap<>();
            map.put("sex", sex);
            savaInitParams(map);
        }
    }

    public void setWalletMoneyIsVisible(String isVisible) {
        if (StringHelper.isNotBlank(isVisible)) {
            Map<String, Object> map = new HashMap<>();
            map.put("wallet_money_is_visible", isVisible);
            savaInitParams(map);
        }
    }

    public String getWalletMoneyIsVisible() {
        String isVisible = StringHelper.convertToString(getInitParams().get("wallet_money_is_visible"));
        return isVisible;
    }

    public String getUserInviteCode() {
        String invite_code = StringHelper.convertToString(getInitParams().get("invite_code"));
        return invite_code;
    }


    /**
     * A blank value reads as "0"; here the blank test comes from commons-lang StringUtils rather
     * than StringHelper.
     */
    public String getIntegral() {
        integral = StringHelper.toString(getInitParams().get("integral"));
        if (StringUtils.isBlank(integral)) {
            integral = "0";
        }
        return integral;
    }

    /**
     * The field is always updated, but a blank value is not persisted, so the next getIntegral
     * still returns the last stored value.
     */
    public void setIntegral(String integral) {
        this.integral = integral;
        if (StringHelper.isNotBlank(integral)) {
            Map map = new HashMap();
            map.put("integral", integral);
            savaInitParams(map);
        }
    }

    /**
     * Returns the list held in Cache itself, so changes made by a caller are seen by every screen.
     */
    public List<Map<String, Object>> getUserLinkInfo() {
        return Cache.UserLinkInfoCache;
    }


    /**
     * Raw text stored under app_list_var.
     */
    public String getLinkVar() {
        return StringHelper.toString(getInitParams().get("app_list_var"));

    }

    /**
     * Overwrites ICITY_USER_PHONE with "" rather than removing it, so the key stays present with
     * an empty value.
     */
    public void clearItvCache() {
        SharedPreferences settings = getSharedPreferences("tap_setting_info",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("ICITY_USER_PHONE", "");
        edit.commit();
    }

    /**
     * The whole map is stored as one JSON string under a single key, so every save replaces the
     * previous weather data; a null or empty map leaves the stored data as it was.
     */
    public void savaCityServiceNewWeather(Map map) {
        if (map == null || map.isEmpty()) {
            return;
        }
        SharedPreferences settings = getSharedPreferences("icity_save_city_service_new_weather_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        if (edit != null) {
            String str = JSONUtil.writeMapJSON(map);
            edit.putString("cityServiceNewWeather", str);
            edit.commit();
        }
    }

    /**
     * Returns null when nothing has been saved; otherwise the JSON string is parsed back into a
     * map.
     */
    public Map getCityServiceNewWeather() {
        Map map = null;
        SharedPreferences preferences = getSharedPreferences("icity_save_city_service_new_weather_info", Context.MODE_PRIVATE);
        String str = preferences.getString("cityServiceNewWeather", "");
        if (str == null || str.length() == 0) {
            return map;
        } else {
            map = JSONUtil.readJsonMap(str);

        }
        return map;
    }

    /**
     * Stores the whole map as one JSON string under the key cityService. dealAppJump later reads
     * the appList inside it.
     */
    public void savaInitCityServiceParams(Map map) {
        if (map == null || map.isEmpty()) {
            return;
        }
        SharedPreferences settings = getSharedPreferences("icity_save_city_service_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        if (edit != null) {
            String str = JSONUtil.writeMapJSON(map);
            edit.putString("cityService", str);
            edit.commit();
        }
    }

    /**
     * Returns null when nothing is stored, so callers such as dealAppJump must check for null
     * before using the result.
     */
    public Map getInitCityServiceParams() {
        Map map = null;
        SharedPreferences preferences = getSharedPreferences("icity_save_city_service_info", Context.MODE_PRIVATE);
        String str = preferences.getString("cityService", "");
        if (str == null || str.length() == 0) {
            return map;
        } else {
            Log.e("getInitCityServiceParams", str);
            map = JSONUtil.readJsonMap(str);

        }
        return map;
    }

    /**
     * Removes a preference key from the city service file, not a key inside the stored JSON; to
     * clear the saved map, pass "cityService".
     */
    protected void removeInitCityServiceParams(String key) {
        if (key == null || "".equals(key)) {
            return;
        }
        SharedPreferences settings = getSharedPreferences("icity_save_city_service_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.remove(key);
        edit.commit();

    }

    /**
     * Same scheme as the city service file: the whole map is stored as JSON under the key
     * workService.
     */
    public void savaInitWorkServiceParams(Map map) {
        if (map == null || map.isEmpty()) {
            return;
        }
        SharedPreferences settings = getSharedPreferences("icity_save_work_service_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        if (edit != null) {
            String str = JSONUtil.writeMapJSON(map);
            edit.putString("workService", str);
            edit.commit();
        }
    }

    /**
     * Unlike the city service getter, this hands "" to JSONUtil.readJsonMap when nothing is
     * stored, so the result in that case depends on that helper.
     */
    public Map getInitWorkServiceParams() {
        String str = "";
        SharedPreferences preferences = getSharedPreferences("icity_save_work_service_info", Context.MODE_PRIVATE);
        str = preferences.getString("workService", "");

        return JSONUtil.readJsonMap(str);
    }

    /**
     * Like removeInitCityServiceParams, this removes a preference key; "workService" clears the
     * saved map.
     */
    protected void removeInitWorkServiceParams(String key) {
        if (key == null || "".equals(key)) {
            return;
        }
        SharedPreferences settings = getSharedPreferences("icity_save_work_service_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.remove(key);
        edit.commit();

    }

    /**
     * Writes every entry as a string through toString, so numbers and booleans come back as text,
     * for example 16 as "16" and true as "true". A null or empty map writes nothing.
     */
    public void savaInitParams(Map map) {
        if (map == null || map.isEmpty()) {
            return;
        }
        SharedPreferences settings = getSharedPreferences("icity_save_setting_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        if (edit != null) {
            Set set = map.entrySet();

            for (Iterator iter = set.iterator(); iter.hasNext(); ) {
                Map.Entry e = (Map.Entry) iter.next();
                // A null value is stored as "", which the blank checks in the getters treat the
                // same as a missing key.
                if (e.getValue() != null) {
                    edit.putString(e.getKey().toString(), e.getValue().toString());
                } else {
                    edit.putString(e.getKey().toString(), "");
                }
            }
            // commit writes the file synchronously before returning, so a getInitParams call right
            // after sees the new values.
            edit.commit();
        }
    }

    /**
     * Removes a single setting; a null or empty key does nothing.
     */
    protected void removeInitParams(String key) {
        if (key == null || "".equals(key)) {
            return;
        }
        SharedPreferences settings = getSharedPreferences("icity_save_setting_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.remove(key);
        edit.commit();

    }


    /**
     * The cast holds because savaInitParams stores only strings. Each getter calls this again, so
     * it always reads the latest committed values.
     */
    public Map getInitParams() {
        Map<String, String> map = null;
        SharedPreferences preferences = getSharedPreferences("icity_save_setting_info", Context.MODE_PRIVATE);
        map = (Map<String, String>) preferences.getAll();

        return map;
    }

    private void updateLayout() {
        if (StringUtils.isNotBlank(this.list.get(0).get("share_info"))) {
            this.commenShareCon = this.list.get(0).get("share_info");
        }
    }

    /**
     * Returns the installed version that toMain last recorded under version, or "" when none has
     * been recorded.
     */
    public String getClientVer() {
        clientNewVer = StringHelper.toString(getInitParams().get("version"));
        return clientNewVer != null && StringHelper.isNotBlank(clientNewVer) ? clientNewVer : "";
    }

    /**
     * Reads versionName from the package manager for a fixed package name, and falls back to
     * "4.0.0" when that package cannot be found. viewClick and update send this value to the
     * server.
     */
    public String getClientVersion() {
        String version = "4.0.0";
        try {
            PackageManager packageManager = activity.getPackageManager();

            PackageInfo packInfo;
            packInfo = packageManager.getPackageInfo("com.bribetor.icity", 0);
            version = packInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Like getClientVersion, but returns versionCode with 320 as the fallback.
     */
    protected int getClientVersionCode() {
        int orderVersion = 320;
        try {
            PackageManager packageManager = activity.getPackageManager();

            PackageInfo packInfo = packageManager.getPackageInfo("com.bribetor.icity", 0);
            orderVersion = packInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return orderVersion;
    }

    /**
     * The update description that update() saved; createUpdateDialog URL-decodes it into the
     * dialog's WebView.
     */
    public String getClientVerDesc() {
        clientVerDesc = StringHelper.toString(getInitParams().get("client_ver_desc"));
        return clientVerDesc != null && StringHelper.isNotBlank(clientVerDesc) ? clientVerDesc : "";
    }

    /**
     * Reads client_version, which update() fills from the server's client_vision; "" when nothing
     * has been saved.
     */
    public String getClientNewVer() {
        clientNewVer = StringHelper.toString(getInitParams().get("client_version"));
        return clientNewVer != null && StringHelper.isNotBlank(clientNewVer) ? clientNewVer : "";
    }

    /**
     * True only when there is an active network and it reports itself available; openApp checks
     * this before any launch.
     */
    public boolean getNetWorkState() {

        ConnectivityManager cManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = cManager.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    /**
     * Returns null rather than "" when no lines are saved under the key.
     */
    public String getCollectLineInfo(String key) {
        SharedPreferences pres = getSharedPreferences("ic_smart_bus_collect_lines", MODE_PRIVATE);
        String lines = pres.getString(key, null);
        return lines;
    }

    public void deleteCollectLineInfo(String key) {
        SharedPreferences pres = getSharedPreferences("ic_smart_bus_collect_lines", MODE_PRIVATE);
        SharedPreferences.Editor ed = pres.edit();
        ed.remove(key);
        ed.commit();
    }

    /**
     * Messages are kept per account as one JSON string in ic_my_message_info; a blank account is
     * logged and gives "".
     */
    public String getMyMessageInfo(String user_account) {
        String msg = "";
        if (StringHelper.isBlank(user_account)) {
            Log.e("saveMyMessageInfo", "用户ID为空");
        } else {
            SharedPreferences pres = getSharedPreferences("ic_my_message_info", MODE_PRIVATE);
            msg = pres.getString(user_account, "");
        }
        return msg;
    }

    /**
     * Counts the stored messages whose state is "00A". For example, states 00A, 00B and 00A give
     * 2; a blank account or no stored messages give 0.
     */
    public int getUnReadMessageCount(String user_account) {
        int count = 0;
        if (!StringHelper.isBlank(user_account)) {
            SharedPreferences pres = getSharedPreferences("ic_my_message_info", MODE_PRIVATE);
            String msgs = pres.getString(user_account, "");
            Log.e("getUnReadMessageCount", msgs);

            if (StringHelper.isBlank(msgs)) {
                count = 0;
            } else {
                List<Map<String, String>> list = JSONUtil.readJsonListMap(msgs);
                for (Map<String, String> map : list) {
                    if ("00A".equals(map.get("state"))) {
                        count++;
                    }
                }
            }
            Log.e("getUnReadMessageCount", count + "");
        }
        return count;
    }

    /**
     * Removes every stored message of the account at once; a blank account is only logged.
     */
    public void deleteMyMessageInfo(String user_account) {
        if (StringHelper.isBlank(user_account)) {
            Log.e("deleteMyMessageInfo", "用户ID为空");
        } else {
            SharedPreferences pres = getSharedPreferences("ic_my_message_info", MODE_PRIVATE);
            SharedPreferences.Editor ed = pres.edit();
            ed.remove(user_account);
            ed.commit();
        }
    }

    /**
     * Replaces the account's whole message list with msgList. It uses the given context's
     * preferences, which resolve to the same per-app file as this activity's.
     */
    public void saveMyMessageInfo(final Context context, final List<Map<String, String>> msgList, final String user_account) {
        if (StringHelper.isBlank(user_account)) {
            Log.e("saveMyMessageInfo", "用户ID为空");
        } else {
            SharedPreferences pres = context.getSharedPreferences("ic_my_message_info", MODE_PRIVATE);
            SharedPreferences.Editor ed = pres.edit();
            String msg = JSONUtil.writeListMapJSON(msgList);
            ed.putString(user_account, msg);
            ed.commit();
        }

    }


    /**
     * Circle messages use their own file, ic_circle_message_info, with the same per-account layout
     * as ic_my_message_info.
     */
    public String getMyCircleMessageInfo(String user_account) {
        String msg = "";
        if (StringHelper.isBlank(user_account)) {
            Log.e("getMyCircleMessageInfo", "用户ID为空");
        } else {
            SharedPreferences pres = getSharedPreferences("ic_circle_message_info", MODE_PRIVATE);
            msg = pres.getString(user_account, "");
        }
        return msg;
    }

    public void saveCircleMessageInfo(final List<Map<String, String>> list, String user_account) {

        if (StringHelper.isBlank(user_account)) {
            Log.e("saveCircleMessageInfo", "用户ID为空");
        } else {
            SharedPreferences pres = getSharedPreferences("ic_circle_message_info", MODE_PRIVATE);
            SharedPreferences.Editor ed = pres.edit();
            String msg = JSONUtil.writeListMapJSON(list);
            ed.putString(user_account, msg);
            ed.commit();
        }
    }

    /**
     * Shows the no-network dialog; Back or a tap outside can close it.
     */
    public void setNetConnection(Context mContext) {
        NoneNetWorkDialog dialog = new NoneNetWorkDialog(mContext);

        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Shows an alert whose four image buttons turn on Wi-Fi, turn on mobile data, open the system
     * settings or close the dialog; each button dismisses the alert after acting.
     */
    public void setNetConnectionback(final Context mContext) {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.sys_switch_network, null);
        final AlertDialog ad = new AlertDialog.Builder(mContext, R.style.AlertDialogMtheme).setTitle("提示")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage("您的网络连接不可用，是否马上设置?")
                .setView(v)
                .show();
        ImageView btnWifi = (ImageView) v.findViewById(R.id.btn_newtwork_wifi);
        ImageView btnCell = (ImageView) v.findViewById(R.id.btn_newtwork_cell);
        ImageView btnSetting = (ImageView) v.findViewById(R.id.btn_action_setting);
        ImageView btnCancel = (ImageView) v.findViewById(R.id.btn_action_cancel);
        btnWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mContext, " 正在打开Wifi网络，请稍侯...", Toast.LENGTH_LONG).show();
                NetworkHelper.toggleWifi(mContext, true);
                ad.dismiss();
            }
        });
        btnCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mContext, " 正在打开3G网络，请稍侯...", Toast.LENGTH_LONG).show();
                NetworkHelper.toggle3G(mContext, true);
                ad.dismiss();
            }
        });
        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Above API 10 the general settings screen opens; older releases go straight to
                // the wireless settings.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                } else {
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                }
                ad.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
            }
        });

    }

    /**
     * Opens an app record by its type once the double-tap guard, the network check and the useable
     * check have passed. Any exception inside, including a null app type failing the first equals
     * test, ends in the generic error toast.
     */
    public void openApp(final IcityAppInfo app) {
        try {
            // Taps within 1000 ms of the last accepted tap are ignored. For example, taps at t and
            // t+800 ms open one app, while a tap at t+1200 ms goes through; the window is measured
            // from the last accepted tap only.
            if (lastClickDate != null) {
                Date now = new Date();
                if (now.getTime() - lastClickDate.getTime() <= 1000)
                    return;
            }
            lastClickDate = new Date();
            // Without a usable network nothing opens; the no-network dialog is shown instead.
            if (getNetWorkState()) {
                if (app == null) {
                    Toast.makeText(activity, "无效的应用，请联系管理员", Toast.LENGTH_SHORT).show();
                } else {
                    String useable = app.getUseable();
                    String id = app.getAppId();
                    String tip_msg = "";

                    // Entries in Cache.MoreLinkInfoCache are matched by id, and the first match
                    // supplies useable and tip_msg. Without a match the app's own useable flag
                    // stands.
                    List<Map<String, Object>> linkInfo = Cache.MoreLinkInfoCache;
                    if (linkInfo != null && linkInfo.size() > 0) {
                        for (int i = 0; i < linkInfo.size(); i++) {
                            Map group = linkInfo.get(i);
                            String linkId = StringHelper.toString(group.get("id"));
                            if (StringUtils.isNotBlank(linkId) && linkId.equals(id)) {
                                useable = StringHelper.toString(group.get("useable"));
                                tip_msg = StringHelper.toString(group.get("tip_msg"));
                                break;
                            }
                        }
                    }
                    // A useable value of "1", whether from the cache entry or from the record
                    // itself, sends the user to UnuseableActivity with the cached tip instead of
                    // opening the app.
                    if ("1".equals(useable)) {
                        Intent appIntent = new Intent(this, UnuseableActivity.class);
                        appIntent.putExtra("app", app);
                        appIntent.putExtra("tip", tip_msg);
                        startActivity(appIntent);
                    } else {
                        // Before any launch, the tap is reported to analytics and the server, the
                        // use is logged, and the local click count for the app code goes up by
                        // one.
                        viewClick(this, "Event4_App_" + app.getAppCode() + "_Click");
                        useApp(app.getAppId(), app.getAppCode(), app.getAppName());
                        saveAppClickCount(app.getAppCode());

                        // Type "1" opens the record in WebAppActivity, which receives the whole
                        // serialized app.
                        if (app.getAppType().equals("1")) {
                            bundle = new Bundle();
                            bundle.putSerializable("app", app);
                            Intent appIntent = new Intent(this, WebAppActivity.class);
                            appIntent.putExtras(bundle);
                            this.startActivity(appIntent);
                        } else if (app.getAppType().equals("2")) {
                            // Type "2" starts an installed external app through its package and
                            // the activity class in method. When the package is absent,
                            // AppDescActivity shows the app's description instead.
                            if (checkApp(app.getPackageName())) {
                                Intent apk = new Intent();
                                apk.setComponent(new ComponentName(app.getPackageName(), app.getMethod()));
                                apk.putExtra("imsi", Cache.IMSI);
                                apk.putExtra("mobile", getUserAccount());
                                apk.putExtra("tag", "ICITY");
                                startActivity(apk);
                            } else {
                                Intent unAPPIntent = new Intent(activity, AppDescActivity.class);
                                bundle = new Bundle();
                                bundle.putSerializable("app", app);
                                unAPPIntent.putExtras(bundle);
                                startActivity(unAPPIntent);
                            }
                        } else if (app.getAppType().equals("3")) {
                            // Type "3" passes the app's fields to DataInvokeActivity one by one
                            // instead of as a serialized object.
                            Intent appIntent = new Intent(this, DataInvokeActivity.class);
                            bundle = new Bundle();
                            bundle.putString("appCode", app.getAppCode());
                            bundle.putString("appId", app.getAppId());
                            bundle.putString("appName", app.getAppName());
                            bundle.putString("isShare", app.getIsShare());
                            bundle.putString("isScreen", app.getIsScreen());
                            bundle.putString("shareContent", app.getShareContent());
                            bundle.putString("shareImgPath", app.getShareImgPath());
                            appIntent.putExtras(bundle);
                            this.startActivity(appIntent);
                        } else if ("4".equals(app.getAppType())) {
                            // Type "4" routes on the prefix of method, and the value after "=" is
                            // the parameter. For example, a method ending in NewsTopicActivity=123
                            // opens that screen for news id 123 and also logs a visit.
                            if (app.getMethod().startsWith("com.bribetor.icity.ui.newsinfo.NewsTopicActivity")) {
                                // Only res[1] is used, so in a=b=c the parameter is b; a method
                                // without "=" opens nothing.
                                String[] res = app.getMethod().split("=");
                                if (res.length >= 2) {
                                    String newsId = res[1];
                                    newsVisit(this, newsId);
                                    Intent actIntent = new Intent();
                                    actIntent.putExtra("newsId", newsId);
                                    actIntent.putExtra("newsTitle", "攒帮子");
                                    actIntent.setComponent(new ComponentName(getPackageName(),
                                            "com.bribetor.icity.ui.newsinfo.NewsTopicActivity"));
                                    startActivity(actIntent);
                                }
                            } else if (app.getMethod().startsWith("com.bribetor.icity.ui.circle.CircleContentListActivity")) {
                                String[] res = app.getMethod().split("=");
                                if (res.length >= 2) {
                                    Log.e("circleId", res[1]);
                                    String circleId = res[1];
                                    Intent actIntent = new Intent();
                                    actIntent.putExtra("key", circleId);
                                    actIntent.putExtra("name", "攒梆子");
                                    actIntent.setComponent(new ComponentName(getPackageName(),
                                            "com.bribetor.icity.ui.circle.CircleContentListActivity"));
                                    startActivity(actIntent);
                                }
                            } else if (app.getMethod().startsWith("com.bribetor.icity.ui.carservice.CarServiceFunctionActivity")) {
                                String[] res = app.getMethod().split("=");
                                if (res.length >= 2) {
                                    Intent actIntent = new Intent();
                                    actIntent.putExtra("appCode", res[1]);
                                    actIntent.setComponent(new ComponentName(getPackageName(),
                                            "com.bribetor.icity.ui.carservice.CarServiceFunctionActivity"));
                                    startActivity(actIntent);
                                }
                            } else if (app.getMethod().startsWith("com.cyvotix.ui.system.SplashActivity")) {
                                // The launch flag after "=" sets the gate: "1" opens the splash
                                // screen directly, "2" first needs a logged-in user, "3" also
                                // needs isCdma to be true. Any other flag also opens it directly.
                                String[] res = app.getMethod().split("=");
                                if (res.length >= 2) {
                                    String flag = res[1];
                                    if ("1".equals(flag)) {

                                    } else if ("2".equals(flag)) {
                                        if (StringHelper.isBlank(getUserId_2())) {
                                            toLogin(this);
                                            return;
                                        }
                                    } else if ("3".equals(flag)) {
                                        if (StringHelper.isBlank(getUserId_2())) {
                                            toLogin(this);
                                            return;
                                        }
                                        if (!isCdma()) {
                                            Toast.makeText(getApplicationContext(), "只有电信用户可用!", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                    }
                                    Intent actIntent = new Intent();
                                    actIntent.setClass(this, SplashActivity.class);
                                    startActivity(actIntent);
                                }
                            } else {
                                // Any other type "4" method is treated as an activity class inside
                                // this app's own package and gets the IMSI, account and tag
                                // extras.
                                Intent apk = new Intent();
                                apk.putExtra("imsi", getIMSI());
                                apk.putExtra("mobile", getUserAccount());
                                apk.putExtra("tag", "ICITY");
                                apk.setComponent(new ComponentName(getPackageName(), app.getMethod()));
                                startActivity(apk);
                            }
                        } else if (app.getAppType().equals("0")) {
                            Toast.makeText(this, "内容正在建设中，敬请期待", Toast.LENGTH_SHORT).show();
                        } else if (app.getAppType().equals("5")) {
                            // Type "5" needs a merchant category key; without one the user gets a
                            // parameter error toast. Types not handled here do nothing.
                            if (StringHelper.isNotBlank(app.getMerchantCategoryKey())) {
                                Intent mIntent = new Intent();
                                mIntent.putExtra("category_key", app.getMerchantCategoryKey());
                                mIntent.setComponent(new ComponentName(getPackageName(),
                                        "com.bribetor.icity.ui.merchant.MerchantIndexActivity"));
                                startActivity(mIntent);
                            } else {
                                Toast.makeText(activity, "参数错误,打开应用出错,请联系管理员", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                }
            } else {
                setNetConnection(activity);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(activity, "打开应用出错，请联系管理员", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Increments a per-code counter, for example 4 becomes 5; a code never seen before starts from
     * 0 and is stored as 1.
     */
    public void saveAppClickCount(String code) {
        SharedPreferences settings = getSharedPreferences("icity_save_app_click_count", Context.MODE_PRIVATE);
        long count = settings.getLong(code, 0);
        SharedPreferences.Editor edit = settings.edit();
        if (edit != null) {
            edit.putLong(code, count + 1);
            edit.commit();

        }
    }

    /**
     * Returns 0 for a code that has never been opened.
     */
    public long getAppClickCount(String code) {
        long count = 0;
        SharedPreferences preferences = getSharedPreferences("icity_save_app_click_count", Context.MODE_PRIVATE);
        count = preferences.getLong(code, 0);

        return count;
    }

    /**
     * Clears the counts of every app at once.
     */
    public void clearAppClickCount() {

        SharedPreferences settings = getSharedPreferences("icity_save_app_click_count", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        if (edit != null) {
            edit.clear();
            edit.commit();

        }
    }

    /**
     * True when the package manager knows the package. The GET_UNINSTALLED_PACKAGES flag also
     * counts packages uninstalled with their data kept. A null or empty name gives false without a
     * lookup.
     */
    public boolean checkApp(String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            activity.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Opens the photo preview for a comma-separated URL list. For example, "a.jpg,b.jpg" with
     * position "1" starts on b.jpg. A null, blank or literal "undefined" position becomes 0, and
     * any other non-numeric text makes Integer.parseInt throw.
     */
    public void showLargeImageView(BaseActivity activity, View pPhotoView, String pPhotoUrl, String currentPosition, String from) {
        if (!StringHelper.isBlank(pPhotoUrl)) {
            if (currentPosition == null || StringHelper.isBlank(currentPosition) || "undefined".equals(currentPosition)) {
                currentPosition = "0";
            }
            if (StringHelper.isBlank(from)) {
            }

            // Splitting on commas keeps every piece, so "a.jpg,,b.jpg" yields an empty middle path
            // that the preview also receives.
            String[] urls = pPhotoUrl.split(",");
            ArrayList<String> resultList = new ArrayList<>();
            for (int i = 0; i < urls.length; i++) {
                resultList.add(urls[i]);
            }


            // With a source view the preview animates out of that view and the method returns;
            // without one it opens with a plain start.
            if (pPhotoView != null) {
                PhotoPreview.builder()
                        .setCancelable(true)
                        .setCanDownload(true)
                        .setCurrentItem(Integer.parseInt(currentPosition))
                        .setPhotoPaths(resultList)
                        .startForAnamition(activity, pPhotoView);
                return;
            }

            PhotoPreview.builder()
                    .setCancelable(true)
                    .setCanDownload(true)
                    .setCurrentItem(Integer.parseInt(currentPosition))
                    .setPhotoPaths(resultList)
                    .start(activity);

        }
    }

    /**
     * Opens the preview on the first URL, animated from the given view; a null or empty list does
     * nothing.
     */
    public void showPhotosView(BaseActivity baseActivity, View view, ArrayList<String> pPhotosUrls, ArrayList<String> urlDescs) {
        if (pPhotosUrls != null && pPhotosUrls.size() > 0) {
            Intent intent = new Intent(baseActivity, PhotosViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("photoList", pPhotosUrls);
            bundle.putStringArrayList("descList", urlDescs);
            intent.putExtras(bundle);

            PhotoPreview.builder()
                    .setCancelable(true)
                    .setCanDownload(true)
                    .setCurrentItem(0)
                    .setPhotoPaths(pPhotosUrls)
                    .startForAnamition(baseActivity, view);


        }

    }

    /**
     * List form of showLargeImageView: it needs a non-empty list and a non-null view, and applies
     * the same position defaults.
     */
    public void showLargeImageView(BaseActivity baseActivity, View view, ArrayList<String> resultList, String selectPos, String from) {
        if (resultList == null || resultList.size() == 0) {
            return;
        }
        if (selectPos == null || StringHelper.isBlank(selectPos) || "undefined".equals(selectPos)) {
            selectPos = "0";
        }
        if (StringHelper.isBlank(from)) {
        }

        PhotoPreview.builder()
                .setCancelable(true)
                .setCanDownload(true)
                .setCurrentItem(Integer.parseInt(selectPos))
                .setPhotoPaths(resultList)
                .startForAnamition(baseActivity, view);
    }

    /**
     * Opens ImageViewClickActivity for a result instead of the photo preview. from defaults to
     * "topic", and the position rules match showLargeImageView.
     */
    public void showLargeImageViewForResult(BaseActivity baseActivity, View pPhotoView, String pPhotoUrl, String currentPosition, String from, int requestCode) {
        if (!StringHelper.isBlank(pPhotoUrl)) {
            if (currentPosition == null || StringHelper.isBlank(currentPosition) || "undefined".equals(currentPosition)) {
                currentPosition = "0";
            }
            if (StringHelper.isBlank(from)) {
                from = "topic";
            }

            String[] urls = pPhotoUrl.split(",");
            ArrayList<String> resultList = new ArrayList<>();
            for (int i = 0; i < urls.length; i++) {
                resultList.add(urls[i]);
            }
            Intent intent = new Intent(baseActivity, ImageViewClickActivity.class);
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("resultList", resultList);
            bundle.putString("currentPosition", currentPosition);
            bundle.putString("from", from);
            intent.putExtras(bundle);

            // The new screen scales up from the centre of the tapped view; for a 200 by 100 pixel
            // view it grows from point (100, 50) inside that view, starting at zero size.
            ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(pPhotoView, pPhotoView.getWidth() / 2, pPhotoView.getHeight() / 2, 0, 0);
            ActivityCompat.startActivityForResult(baseActivity, intent, requestCode, options.toBundle());
        }
    }

    /**
     * List form of the method above, with the same defaults and the same scale-up animation.
     */
    public void showLargeImageViewForResult(BaseActivity baseActivity, View pPhotoView, ArrayList<String> resultList, String selectPos, String from, int requestCode) {
        if (resultList == null || resultList.size() == 0) {
            return;
        }
        if (selectPos == null || StringHelper.isBlank(selectPos) || "undefined".equals(selectPos)) {
            selectPos = "0";
        }
        if (StringHelper.isBlank(from)) {
            from = "topic";
        }
        Intent intent = new Intent(baseActivity, ImageViewClickActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("resultList", resultList);
        bundle.putString("currentPosition", selectPos);
        bundle.putString("from", from);
        intent.putExtras(bundle);

        ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(pPhotoView, pPhotoView.getWidth() / 2, pPhotoView.getHeight() / 2, 0, 0);
        ActivityCompat.startActivityForResult(baseActivity, intent, requestCode, options.toBundle());
    }

    /**
     * Maps a news type code to the label shown next to a news item: 00C, 00B, 00E, 00D and 00F
     * each get a label, while 00A and unknown codes get "".
     */
    public String getNewsTypeDesc(IndexNewsNew news) {
        String result = "";
        if ("00A".equals(news.getNewsType())) {
            result = "";
        } else if ("00C".equals(news.getNewsType())) {
            result = "视频";
        } else if ("00B".equals(news.getNewsType())) {
            result = "图集";
        } else if ("00E".equals(news.getNewsType())) {
            result = "专题";
        } else if ("00D".equals(news.getNewsType())) {
            result = "话题";
        } else if ("00F".equals(news.getNewsType())) {
            result = "广告";
        }
        return result;
    }

    /**
     * Older entry point that forwards to openNewsDesc with the IndexNews model.
     */
    public void openNews(BaseActivity context, IndexNews news) {
        openNewsDesc(context, news);
    }

    public void viewCount(final String viewId, final String type) {
    }

    /**
     * Logs the event to Umeng at once, then reports it to the server on a new thread, so the
     * getters that read preferences and phone ids do not run on the UI thread. The last value sent
     * is the market code followed directly by the client version, for example "4.0.0" when the
     * market code is empty.
     */
    public void viewClick(final BaseActivity context, final String bCode) {
        MobclickAgent.onEvent(context, bCode);

        new Thread() {
            private IcityDataApi api;

            public void run() {
                try {
                    api = new IcityDataApi();
                    api.viewClick(context.getUserId_2(), context.getUserAccount(),
                            context.getIMEI(), context.getIMSI(), bCode, context.getMarketCode() + context.getClientVersion());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * The extra parameter map goes only to Umeng; the server report is the same as in the overload
     * above.
     */
    public void viewClick(final BaseActivity context, final String bCode, Map<String, String> param) {
        MobclickAgent.onEvent(context, bCode, param);

        new Thread() {
            private IcityDataApi api;

            public void run() {
                try {
                    api = new IcityDataApi();
                    api.viewClick(context.getUserId_2(), context.getUserAccount(),
                            context.getIMEI(), context.getIMSI(), bCode, context.getMarketCode() + context.getClientVersion());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Reports a news visit for the current user on a new thread; failures are only printed.
     */
    public void newsVisit(final BaseActivity context, final String newsId) {
        new Thread() {
            private IcityDataApi api;

            public void run() {
                try {
                    api = new IcityDataApi();
                    api.newsVisit(context.getUserId_2(), newsId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Logs the app's use together with the account, mobile number, user id and area code on a new
     * thread.
     */
    private void useApp(final String appId, final String appCode, final String appName) {
        new Thread() {
            public void run() {
                IcityDataApi api = new IcityDataApi();
                try {
                    api.appUseLog(appId, appCode, appName, getUserAccount(), getUserMobile(), getUserId_2(), getAreaCode());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Needs a TextView with the id centerTitle in the current layout; without it findViewById
     * returns null and setText throws.
     */
    protected void initTopBar(String str) {
        TextView txt = (TextView) this.findViewById(R.id.centerTitle);
        txt.setText(str);
    }

    /**
     * Chooses the first screen after startup. When the stored version differs from the installed
     * one, it saves the new version, opens HelpActivity and finishes. For example, on a first
     * launch "" differs from "4.0.0", so the help screen opens once and later launches go to
     * MainActivity with the main transition.
     */
    protected void toMain(String data) {
        Cache.CLIENT_VER = this.getClientVersion();
        if (!this.getClientVer().equals(Cache.CLIENT_VER)) {
            Map map = new HashMap();
            map.put("version", Cache.CLIENT_VER);
            savaInitParams(map);

            Intent it = new Intent(activity, HelpActivity.class);
            it.putExtra("extra", data);
            this.startActivity(it);
            this.finish();
        } else {
            Intent it = new Intent(activity, MainActivity.class);
            it.putExtra("extra", data);
            this.startActivity(it);
            this.finish();
            overridePendingTransition(R.anim.main_in, R.anim.welcome_out);
        }
    }

    /**
     * A launch counts as the first run while update() has not yet stored a client_version.
     */
    protected boolean isFirstRun() {
        String ver = (String) getInitParams().get("client_version");
        return StringHelper.isBlank(ver);
    }


    /**
     * Reads one meta-data entry of this app's manifest entry. An absent key becomes the text
     * "null" through the string concatenation, and a failed lookup returns null.
     */
    public String getMetaValue(String metaKey) {
        Bundle metaData = null;
        String metaValue = null;
        if (this == null || metaKey == null) {
            return "";
        }
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            if (null != ai) {
                metaData = ai.metaData;
            }
            if (null != metaData) {
                metaValue = "" + metaData.get(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return metaValue;
    }

    /**
     * Looks up the channel named by the UMENG_CHANNEL meta-data in the JSON map from
     * Configuration. A missing channel, a channel not in the map, or a value ending in "null" all
     * give "".
     */
    public String getMarketCode() {
        String res = "";
        String strMarketCode = Configuration.getMarketCode();
        Map<String, String> marketMap = JSONUtil.readJsonMap(strMarketCode);
        String metaValue = this.getMetaValue("UMENG_CHANNEL");
        if (metaValue == null || metaValue.equals("")) return res;
        res = marketMap.get(metaValue);
        if ((res == null) || res.endsWith("null")) res = "";
        return res;
    }

    /**
     * Builds a non-cancellable dialog that shows the new version and its description. Each button
     * dismisses the dialog before handing control to the caller's UpdateButtonOptions.
     */
    protected void createUpdateDialog(final UpdateButtonOptions options) {
        final Dialog dialog = new Dialog(this, R.style.citysSelect);
        dialog.setContentView(R.layout.dialog_update);
        dialog.setCancelable(false);

        TextView verCode = (TextView) dialog.findViewById(R.id.verCode);
        WebView verDesc = (WebView) dialog.findViewById(R.id.verDesc);
        // The stored description is URL-decoded and wrapped in a fixed-style HTML body, so its
        // markup is drawn by the WebView.
        String content = "<html><body style=\"LINE-HEIGHT:25px; font-size:15px; color:#666666\">"
                + EncodeUtils.urlDecode(getClientVerDesc()) + "</body></html>";
        verCode.setText("更新版本：" + getClientNewVer());
        verDesc.getSettings().setBuiltInZoomControls(false);
        verDesc.getSettings().setMinimumFontSize(14);
        verDesc.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        verDesc.getSettings().setSupportZoom(false);
        // JavaScript stays off, so the description HTML is rendered as static text and images
        // only.
        verDesc.getSettings().setJavaScriptEnabled(false);
        verDesc.setBackgroundColor(Color.WHITE);
        verDesc.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        verDesc.clearView();
        verDesc.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);


        TextView update = (TextView) dialog.findViewById(R.id.update);
        TextView cancle = (TextView) dialog.findViewById(R.id.cancle);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                options.update();
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                options.cancle();
            }
        });

        dialog.show();
    }

    /**
     * Starts the download path; exceptions thrown while preparing it are only printed, while
     * errors inside the download thread reach updatehandler as message -1.
     */
    protected void forceUpdate() {
        try {
            doUpgrade();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These fields are shared by doUpgrade, the download thread and updatehandler; download writes
     * fileSize and downloadSize, and the handler reads them on the main thread.
     */
    private String fileDir;
    private int fileSize;
    private int downloadSize;
    private String download_url;
    private String fileNa = "";
    private String fileEx = "";
    private String fileName = "";

    /**
     * Prepares a non-cancellable horizontal progress dialog and downloads the package stored under
     * client_down_url into <external storage><download path>/upd. The dialog is only shown once message
     * 0 arrives. Without mounted external storage it toasts and finishes the activity instead.
     */
    private void doUpgrade() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("爱城市下载进度");
        String sdcardDirectory = Environment.getExternalStorageDirectory().toString();
        // The package is saved under the external storage root, then the download path from
        // Configuration, then /upd.
        fileDir = sdcardDirectory + Configuration.getDownloadPath() + "/upd";
        Map resultMap = getInitParams();
        // Concatenating with "" turns a missing client_down_url into the text "null"; download
        // rejects it as not being a network URL.
        download_url = "" + resultMap.get("client_down_url");
        Log.e("doUpgrade", download_url);
        // The file name is everything after the last slash, for example app-2.apk from a URL
        // ending in /dir/app-2.apk.
        fileName = download_url.substring(download_url.lastIndexOf("/") + 1, download_url.length());
        Log.e("fileName", fileName);

        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            // The download runs on its own thread. Any exception, including the signature check
            // failing, becomes message -1, whose handler shows the message and finishes the
            // screen.
            new Thread() {
                public void run() {
                    try {
                        download(download_url);
                    } catch (Exception e) {
                        e.printStackTrace();
                        sendMsg(-1, e.getMessage().toString());
                    }
                }
            }.start();
        } else {
            Toast.makeText(this, "未测到SD卡,无法下载升级文件!",
                    Toast.LENGTH_SHORT).show();
            this.finish();
        }

    }

    private void download(String sysUpdateAddress) throws Exception {

        // URLUtil.isNetworkUrl accepts only http and https addresses. A missing client_down_url reaches
        // this point as the text "null" and is rejected here.
        if (!URLUtil.isNetworkUrl(sysUpdateAddress)) {
            throw new Exception("客户端升级包地址错误!");
        }
        URL url = new URL(sysUpdateAddress);
        URLConnection connection = url.openConnection();
        // Both the connect and read timeouts come from Configuration.
        connection.setConnectTimeout(Configuration.getTimeout());
        connection.setReadTimeout(Configuration.getTimeout());
        InputStream inputStream = connection.getInputStream();

        if (inputStream == null) {
            throw new RuntimeException("文件流为空!");
        }
        // The name is split at its last dot, so app-2.apk gives the prefix app-2 and the suffix
        // apk. A name with no dot makes substring throw, which ends the download through message
        // -1.
        fileNa = fileName.substring(0, fileName.lastIndexOf("."));
        fileEx = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        File filesDir = new File(fileDir);
        filesDir.mkdirs();
        // createTempFile puts a generated number between prefix and suffix, so repeated downloads
        // do not overwrite one another; it needs a prefix of at least three characters.
        File myTempFile = File.createTempFile(fileNa, "." + fileEx, filesDir);
        fileSize = connection.getContentLength();
        downloadSize = 0;
        // Message 0 sets the dialog maximum to the content length and shows the dialog. The length
        // is -1 when the server sends no Content-Length.
        sendMsg(0, "");
        FileOutputStream fos = new FileOutputStream(myTempFile);
        try {
            // Every 128-byte chunk posts a progress message, so a 1 MB package sends at least 8192
            // of them to the main thread.
            byte buf[] = new byte[128];
            do {
                int numread = inputStream.read(buf);
                if (numread == -1) {
                    break;
                }
                fos.write(buf, 0, numread);
                downloadSize += numread;
                sendMsg(1, "");
                fos.flush();
            } while (true);
        } finally {
            // The nested finally closes the input stream even when closing the file throws.
            try {
                fos.close();
            } finally {
                inputStream.close();
            }
        }
        // A package that fails the signature comparison is deleted before the error is raised, so
        // it never reaches the installer.
        if (!hasSameSignature(myTempFile)) {
            myTempFile.delete();
            throw new Exception("客户端升级包校验失败!");
        }
        // Only a package that passed the check is handed to the installer, after which this screen
        // finishes.
        install(myTempFile);
        finish();
    }

    /**
     * The package must have the same package name as this app and exactly the same set of
     * signatures as the installed copy. A missing archive, missing signatures or a failed lookup
     * all give false.
     */
    private boolean hasSameSignature(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Comparing sets ignores the order of the signatures but needs both sides to hold the
            // same members.
            Set<Signature> expected = new HashSet<Signature>(Arrays.asList(installed.signatures));
            Set<Signature> actual = new HashSet<Signature>(Arrays.asList(archive.signatures));
            return expected.equals(actual);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Closes the progress dialog, then opens the package through a FileProvider content URI whose
     * authority is this package name plus ".fileprovider".
     */
    private void install(File f) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Intent intent = new Intent();
        // The read grant lets the installer open the content URI, and NEW_TASK lets it start as
        // its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setAction(Intent.ACTION_VIEW);
        String type = AndroidHelper.getMIMEType(fileName);
        intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", f), type);
        startActivity(intent);
    }

    /**
     * Runs on the download thread and posts to updatehandler, which touches the dialog on the main
     * thread.
     */
    private void sendMsg(int flag, String msgFile) {
        Message msg = new Message();
        msg.what = flag;
        msg.obj = msgFile;
        updatehandler.sendMessage(msg);
    }

    /**
     * Handles the download messages: 0 sets the maximum and shows the dialog, 1 updates progress,
     * and -1 shows the error and finishes the screen.
     */
    Handler updatehandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Case 0 has no break, so it falls into case 1 and the first progress value is set
                // right after the dialog appears.
                case 0:
                    progressDialog.setMax(fileSize);
                    progressDialog.show();
                case 1:
                    progressDialog.setProgress(downloadSize);
                    break;
                // Case -1 falls into default, which only breaks, so the toast and finish are its
                // only effects.
                case -1:
                    Toast.makeText(activity, "客户端更新失败:" + msg.obj.toString(), Toast.LENGTH_LONG).show();
                    activity.finish();
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Asks the server on a background thread whether an update exists for the current version, and
     * saves the answer on the main thread; a failed request leaves the stored values unchanged.
     */
    public void update() {
        new AsyncTask<Void, Void, Map<String, Object>>() {

            @Override
            protected Map<String, Object> doInBackground(Void... params) {
                IcityDataApi api = new IcityDataApi();
                Map<String, Object> isUpdate = null;
                try {
                    isUpdate = api.getIsUpdate(getClientVersion());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return isUpdate;
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                if (result != null) {
                    // Every entry of client_info is saved, including client_down_url,
                    // client_ver_desc and is_force_update, which doUpgrade and createUpdateDialog
                    // read later.
                    Map<String, String> map = (Map<String, String>) result.get("client_info");
                    String vision = StringHelper.toString(map.get("client_vision"));
                    StringHelper.toString(map.get("client_down_url"));
                    StringHelper.toString(map.get("client_ver_desc"));
                    String isForceUpdate = StringHelper.toString(map.get("is_force_update"));
                    // The server's client_vision key is renamed to client_version before saving,
                    // which is the key that getClientNewVer and isFirstRun read.
                    map.remove("client_vision");
                    map.put("client_version", vision);
                    map.put("is_force_update", isForceUpdate);
                    savaInitParams(map);
                }
            }

        }.execute();

    }

    /**
     * Needs the application object to be a Location with its location client set up.
     */
    public void locationSet() {
        mLocClient = ((Location) getApplication()).mLocationClient;
        mLocClient.startLocation();
    }

    /**
     * The intent is built with the given context, but this screen is the one that starts the login
     * screen.
     */
    public void toLogin(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        this.startActivity(intent);
    }

    /**
     * Opens the stored shop URL, with a fixed activityKey query parameter added, in WebAppActivity
     * with sharing and screen flags set to "0"; a blank URL only shows a toast.
     */
    public void toOrangeShop(Context context) {
        if (StringHelper.isBlank(getOrangeUrl())) {
            Toast.makeText(context, "橙币商城地址为空", Toast.LENGTH_SHORT).show();
        } else {
            IcityAppInfo app = new IcityAppInfo();
            app.setAppName("橙币商城");
            app.setIsScreen("0");
            app.setIsShare("0");
            app.setOpenURL(getOrangeUrl() + "?activityKey=402881e65165cf28015165cf280f0063");
            Bundle bundle = new Bundle();
            bundle.putSerializable("app", app);
            Intent appIntent = new Intent(context, WebAppActivity.class);
            appIntent.putExtras(bundle);
            this.startActivity(appIntent);
        }
    }

    /**
     * Opens the URL in H5ViewActivity with empty content and sharing set to "00B"; title becomes
     * the screen's app name.
     */
    public void viewH5Url(Context context, String url, String title) {
        Log.e("viewH5Url", "url:" + url);
        Intent in = new Intent(context, H5ViewActivity.class);
        Bundle b = new Bundle();
        b.putString("HTTPURL", url);
        b.putString("CONTENT", "");
        b.putString("isShare", "00B");
        b.putString("appName", title);
        in.putExtras(b);
        startActivity(in);
    }

    /**
     * 其他网站的网页（与 pageUrl 不同主机的 http 链接）在浏览器中打开，不在带JS接口的webview里加载；
     * 返回是否已打开。
     */
    public boolean openOtherSiteInBrowser(String link, String pageUrl) {
        // For example, a link to another host opens in the browser and returns true, while a link
        // to the page's own host returns false. https links also match the "http" prefix, and a
        // null pageUrl becomes "null", whose host is null, so any http link with a host counts as
        // another site.
        if (link.startsWith("http") && !StringUtils.equals(Uri.parse(link).getHost(), Uri.parse(String.valueOf(pageUrl)).getHost())) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            return true;
        }
        return false;
    }

    /**
     * Opens the URL in H5ViewExternalActivity with the same extras as viewH5Url but a fixed
     * weather title.
     */
    public void viewExternalWeather(Context context, String url) {
        Log.e("viewH5Url", "url:" + url);
        Intent in = new Intent(context, H5ViewExternalActivity.class);
        Bundle b = new Bundle();
        b.putString("HTTPURL", url);
        b.putString("CONTENT", "");
        b.putString("isShare", "00B");
        b.putString("appName", "气象局天气预报");
        in.putExtras(b);
        startActivity(in);
    }

    /**
     * The nick name and mobile number are URL-encoded before being added to the feedback URL, so
     * spaces and symbols cannot break the query.
     */
    public void toFeedBack() {
        String url = Configuration.getFeedBackListUrl() + "?user=" + Uri.encode(getUserNick()) + "&userNum=" + Uri.encode(getUserMobile());
        Intent msgIntent = new Intent(this, H5ViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("HTTPURL", url);
        bundle.putString("CONTENT", "");
        bundle.putString("isShare", "00B");
        bundle.putString("appName", "意见反馈");
        bundle.putString("isFeedBack", "feedback");
        msgIntent.putExtras(bundle);
        this.startActivity(msgIntent);
    }

    /**
     * Opens an ad from a news list in H5ViewActivity. JUMP_TYPE "2" loads JUMP_URL, "1" shows
     * DETAIL_CONTENT, and any other value returns before anything starts or any task is reported.
     */
    public void openNewsListAdDesc(Map<String, Object> map) {
        Log.e("openNewsListAdDesc", "---------------");
        if (map == null || map.isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, H5ViewActivity.class);
        Bundle bundle = new Bundle();
        String jumpType = StringHelper.convertToString(map.get("JUMP_TYPE"));

        String jumpUrl = StringHelper.convertToString(map.get("JUMP_URL"));
        String jumpContent = StringHelper.convertToString(map.get("DETAIL_CONTENT"));
        String adName = StringHelper.convertToString(map.get("AD_NAME"));
        String isShare = StringHelper.convertToString(map.get("IS_SHARE"));
        String sharePic = StringHelper.convertToString(map.get("SHARE_PIC"));
        String shareDesc = StringHelper.convertToString(map.get("SHARE_WORDS"));
        String shareSet = StringHelper.convertToString(map.get("SHARE_SET"));
        // A blank share URL, or the text null or NULL, is replaced by the banner share URL built
        // from AD_INFO_KEY; a blank picture falls back to the configured share image.
        if ((StringHelper.isBlank(shareSet)) || (shareSet.equals("null")) || (shareSet.equals("NULL"))) {
            shareSet = Configuration.getBannerShareUrl() + "?jump_type=00A&buss_id=" + map.get("AD_INFO_KEY");
        }
        if ((StringHelper.isBlank(sharePic)) || (sharePic.equals("null")) || (sharePic.equals("NULL"))) {
            sharePic = Configuration.getShareImg();
        }
        if ("2".equals(jumpType)) {
            bundle.putString("HTTPURL", jumpUrl);
            bundle.putString("CONTENT", "");
        } else if ("1".equals(jumpType)) {
            bundle.putString("HTTPURL", "");
            bundle.putString("CONTENT", jumpContent);
        } else {
            return;
        }
        // A blank name or any casing of "null" becomes the fixed default title.
        if (StringHelper.isBlank(adName) || adName.toLowerCase().equals("null")) {
            adName = "甘肃爱城市";
        }
        bundle.putString("appName", adName);
        bundle.putString("shareTitle", adName);
        // An empty IS_SHARE becomes "00A"; any other value is passed on as it is.
        if ("".equals(isShare) || "00A".equals(isShare)) {
            isShare = "00A";
        }
        bundle.putString("isShare", isShare);
        bundle.putString("shareContent", shareDesc);
        bundle.putString("imgUrl", sharePic);
        bundle.putString("shareUrl", shareSet);
        bundle.putString("title", adName);
        intent.putExtras(bundle);
        startActivity(intent);
        // The task report runs on the pool because sendTaskComplate makes a cross-process call; it
        // needs onCreate to have created the pool.
        threadPool.execute(new Runnable() {
            public void run() {
                try {
                    sendTaskComplate(1, "620023");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Opens a banner ad. JUMP_TYPE "2" goes to H5ViewActivity, "1" to AdDetailActivity with the ad
     * key, "4" to dealAppJump with APP_KEY_ARD; other values return before the task report and
     * view log. The share URL and picture always come from Configuration, whatever the map holds.
     */
    public void openAdDesc(final Map<String, Object> map) {
        Log.e("openAdDesc", "---------------");
        if (map == null || map.isEmpty()) {
            return;
        }

        Bundle bundle = new Bundle();
        String jumpType = StringHelper.convertToString(map.get("JUMP_TYPE"));
        String app_key = "";

        String jumpUrl = StringHelper.convertToString(map.get("JUMP_URL"));
        String jumpContent = StringHelper.convertToString(map.get("DETAIL_CONTENT"));
        String adName = StringHelper.convertToString(map.get("AD_NAME"));
        String isShare = StringHelper.convertToString(map.get("IS_SHARE"));
        String sharePic = StringHelper.convertToString(map.get("SHARE_PIC"));
        String shareDesc = StringHelper.convertToString(map.get("SHARE_WORDS"));
        String shareSet = StringHelper.convertToString(map.get("SHARE_SET"));

        shareSet = Configuration.getBannerShareUrl() + "?jump_type=00A&buss_id=" + map.get("AD_INFO_KEY");

        sharePic = Configuration.getShareImg();
        if ("2".equals(jumpType)) {
            bundle.putString("HTTPURL", jumpUrl);
            bundle.putString("CONTENT", "");
        } else if ("1".equals(jumpType)) {
            bundle.putString("HTTPURL", "");
            bundle.putString("CONTENT", jumpContent);
        }
        if (StringHelper.isBlank(adName) || adName.toLowerCase().equals("null")) {
            adName = "甘肃爱城市";
        }
        bundle.putString("appName", adName);
        bundle.putString("shareTitle", adName);
        bundle.putString("isShare", isShare);
        bundle.putString("shareContent", shareDesc);
        bundle.putString("imgUrl", sharePic);
        bundle.putString("shareUrl", shareSet);
        bundle.putString("title", adName);
        // The bundle built above is used only by types "2" and "1"; type "4" opens the app through
        // openApp instead.
        if ("2".equals(jumpType)) {
            Intent intent = new Intent(this, H5ViewActivity.class);

            intent.putExtras(bundle);
            startActivity(intent);

        } else if ("1".equals(jumpType)) {
            Intent intent = new Intent(this, AdDetailActivity.class);

            bundle.putString("adKey", StringHelper.convertToString(map.get("AD_INFO_KEY")));

            intent.putExtras(bundle);
            startActivity(intent);
        } else if ("4".equals(jumpType)) {
            app_key = StringHelper.convertToString(map.get("APP_KEY_ARD"));
            dealAppJump(app_key);
        } else {
            return;
        }
        // After a launch, the task is reported with tag 620023, and the ad view is logged only
        // when AD_INFO_KEY is not blank.
        threadPool.execute(new Runnable() {
            public void run() {
                try {
                    sendTaskComplate(1, "620023");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        String adInfoKey = StringHelper.convertToString(map.get("AD_INFO_KEY"));
        if (StringHelper.isNotBlank(adInfoKey)) {
            adViewLog(adInfoKey);
        }
    }

    /**
     * Opens an ad from a message. Here SHOW_TYPE "1" loads SHOW_CONTENT as a URL and "2" shows it
     * as content, the opposite order to the JUMP_TYPE codes in the two methods above; other values
     * return early.
     */
    public void openMsgAdDesc(final Map<String, Object> map) {
        Log.e("openMsgAdDesc", "---------------");
        if (map == null || map.isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, H5ViewActivity.class);
        Bundle bundle = new Bundle();
        String showType = StringHelper.convertToString(map.get("SHOW_TYPE"));

        String showUrl = StringHelper.convertToString(map.get("SHOW_CONTENT"));
        String adName = StringHelper.convertToString(map.get("AD_NAME"));

        String isShare = StringHelper.convertToString(map.get("IS_SHARE"));
        String sharePic = StringHelper.convertToString(map.get("SHARE_PIC"));
        String shareDesc = StringHelper.convertToString(map.get("SHARE_WORDS"));
        String shareSet = StringHelper.convertToString(map.get("SHARE_SET"));

        if ((StringHelper.isBlank(shareSet)) || (shareSet.equals("null")) || (shareSet.equals("NULL"))) {
            shareSet = Configuration.getBannerShareUrl() + "?jump_type=00A&buss_id=" + map.get("AD_INFO_KEY");
        }
        // The share picture always comes from Configuration, whatever SHARE_PIC holds.
        sharePic = Configuration.getShareImg();
        if ("1".equals(showType)) {
            bundle.putString("HTTPURL", showUrl);
            bundle.putString("CONTENT", "");
        } else if ("2".equals(showType)) {
            bundle.putString("HTTPURL", "");
            bundle.putString("CONTENT", showUrl);

        } else {
            return;
        }
        if (StringHelper.isBlank(adName) || adName.toLowerCase().equals("null")) {
            adName = "甘肃爱城市";
        }
        bundle.putString("appName", adName);
        bundle.putString("shareTitle", adName);
        bundle.putString("isShare", isShare);
        bundle.putString("shareContent", shareDesc);
        bundle.putString("imgUrl", sharePic);
        bundle.putString("shareUrl", shareSet);

        intent.putExtras(bundle);
        startActivity(intent);
        threadPool.execute(new Runnable() {
            public void run() {
                try {
                    sendTaskComplate(1, "620023");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        String adInfoKey = StringHelper.convertToString(map.get("AD_INFO_KEY"));
        if (StringHelper.isNotBlank(adInfoKey)) {
            adViewLog(adInfoKey);
        }
    }

    /**
     * Logs the ad view with the user id, IMEI and IMSI on a new thread.
     */
    public void adViewLog(final String adKey) {
        new Thread() {
            private IcityDataApi api;

            public void run() {
                try {
                    api = new IcityDataApi();
                    api.adViewLog(getUserId_2(), getIMEI(), getIMSI(), adKey);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Meant for a layout onClick attribute, which needs a public method taking a View.
     */
    public void toBack(View view) {
        activity.finish();
    }

    private Dialog confirmDialog;

    /**
     * Shows a fixed-size, non-cancellable confirm dialog. Each button calls the listener first and
     * then dismisses, and a second call replaces the dialog kept in confirmDialog.
     */
    public void showConfirm(final ConfirmInterface listener, String content) {
        confirmDialog = new Dialog(this, R.style.citysSelect);
        confirmDialog.setContentView(R.layout.dialog_tip_confirm_layout);
        confirmDialog.setCancelable(false);

        Window dialogWindow = confirmDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        DisplayMetrics d = getResources().getDisplayMetrics();
        // The width is 72% of the screen and the height 60% of that width; on a 1080-pixel-wide
        // screen that gives 777 by 466 pixels after truncation.
        lp.width = (int) (d.widthPixels * 0.72);
        lp.height = (int) (lp.width * 0.6);
        dialogWindow.setAttributes(lp);

        TextView contentView = (TextView) confirmDialog.findViewById(R.id.dialogContent);
        TextView cancleBt = (TextView) confirmDialog.findViewById(R.id.cancleBt);
        TextView confirmBt = (TextView) confirmDialog.findViewById(R.id.confirmBt);

        contentView.setText(content);

        cancleBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.cancle();
                }
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                    confirmDialog = null;
                }
            }
        });
        confirmBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.confirm();
                }
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                    confirmDialog = null;
                }
            }
        });

        confirmDialog.show();
    }

    /**
     * Callback of a confirm dialog with a third outcome, noVerify.
     */
    public static interface ConfirmVerifyInterface {
        void confirm();

        void cancle();

        void noVerify();
    }

    /**
     * Callback for showConfirm; either method runs before the dialog closes.
     */
    public static interface ConfirmInterface {
        void confirm();

        void cancle();
    }

    /**
     * Buttons of createUpdateDialog; each runs after the dialog has been dismissed.
     */
    public static interface UpdateButtonOptions {
        void update();

        void cancle();
    }

    /**
     * Writes the bitmap as PNG under icity/temp on external storage and returns the full path. For
     * example, "a/b.png" creates the folder icity/temp/a if needed. The bitmap is always recycled,
     * even when writing fails, so callers must not use it afterwards.
     */
    public String saveBitmapToFile(Bitmap bitmap, String filePath) throws IOException {
        BufferedOutputStream os = null;
        String _file = Environment.getExternalStorageDirectory().getPath() + "/icity/temp/" + filePath;
        try {
            File file = new File(_file);
            // The parent folder is cut from the full path at the last separator, so nested names
            // get every missing folder created.
            int end = _file.lastIndexOf(File.separator);
            String _filePath = _file.substring(0, end);
            File filePath1 = new File(_filePath);
            if (!filePath1.exists()) {
                filePath1.mkdirs();
            }
            file.createNewFile();
            os = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("error", e.getMessage());
                }
            }

            bitmap.recycle();
        }

        return _file;
    }

    /**
     * Writes the app icon as a JPEG called pic.jpg, on external storage when it is mounted or in
     * the app's files folder otherwise, and records the path in TEST_IMAGE. An existing file is
     * kept as it is.
     */
    public void initImagePath() {
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    && Environment.getExternalStorageDirectory().exists()) {
                TEST_IMAGE = Environment.getExternalStorageDirectory().getAbsolutePath() + FILE_NAME;
            } else {
                TEST_IMAGE = getApplication().getFilesDir().getAbsolutePath() + FILE_NAME;
            }
            File file = new File(TEST_IMAGE);
            if (!file.exists()) {
                file.createNewFile();
                Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.ic_icity);
                FileOutputStream fos = new FileOutputStream(file);
                pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            }
        } catch (Throwable t) {
            t.printStackTrace();
            TEST_IMAGE = null;
        }
    }

    /**
     * Inflates the layout with no parent, so the root's layout parameters are not applied until
     * the view is added somewhere.
     */
    protected View initPage(int resource, Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(resource, null);
        return view;
    }

    /**
     * Shows the custom share popup; its cancel control only dismisses the popup.
     */
    public void newShares(final BaseActivity context, String imgUrl, String title, final String setUrl, String shareCon, View rootView) {
        final NewDefineSharePopuWin sharePopuWin=new NewDefineSharePopuWin(context,imgUrl,title,setUrl,shareCon,rootView);
        sharePopuWin.showLocation();
        sharePopuWin.setCancleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopuWin.dismiss();
            }
        });
    }

    /**
     * Configures and shows ShareSDK's one-key share dialog, then logs the share event. The share
     * result reaches pfaListener.
     */
    public void shares(final BaseActivity context, final String imgUrl, final String localFilePath, final String title, final String setUrl, final String shareCon, final int resource) {
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        oks.setAddress("");
        if (StringHelper.isNotBlank(title)) {
            oks.setTitle(title);
        } else {
            // A blank title falls back to the app's name.
            oks.setTitle(getResources().getString(R.string.app_name));
        }
        oks.setTitleUrl(setUrl);
        // The link is appended directly to the text, so shareCon should end with its own separator
        // if one is wanted.
        oks.setText(shareCon + setUrl);
        // "0" means that no local image is given; any other value, null included, is passed to
        // equals, so null throws.
        if (!localFilePath.equals("0")) {
            oks.setImagePath(localFilePath);
        }
        oks.setImageUrl(imgUrl);

        oks.setUrl(setUrl);
        // Relies on initImagePath having run, otherwise TEST_IMAGE is null.
        oks.setFilePath(TEST_IMAGE);
        oks.setComment(getResources().getString(R.string.share));
        oks.setSite(getResources().getString(R.string.app_name));
        oks.setSiteUrl(setUrl);

        oks.setVenueName("爱城市");
        oks.setVenueDescription(shareCon);

        // The cached location is narrowed to float for the share venue.
        oks.setLatitude((float) Cache.LOCATION_LATITUDE);
        oks.setLongitude((float) Cache.LOCATION_LONGITUDE);

        oks.setSilent(false);

        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.setDialogMode();

        oks.disableSSOWhenAuthorize();


        oks.setCallback(pfaListener);
        oks.show(context);
        viewClick(context, "Event4_News_Share");
    }

    private Toast toast;

    /**
     * Builds a custom long toast for a reward message. clickType "00A" shows the first layout with
     * the message; any other type picks a layout by length. Both open links cancel the toast and
     * open TaskListActivity.
     */
    public void defineToast(String orangeMsg, String clickType) {
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.define_toast_view, null);
        TextView text = (TextView) layout.findViewById(R.id.tv_tip_content);
        TextView contentSucess = (TextView) layout.findViewById(R.id.tv_content_sucess);
        TextView contentSucessSucess = (TextView) layout.findViewById(R.id.tv_content_sucess_sucess);


        LinearLayout ll_read_no_sucess = (LinearLayout) layout.findViewById(R.id.ll_read_no_sucess);
        LinearLayout ll_read_sucess = (LinearLayout) layout.findViewById(R.id.ll_read_sucess);
        LinearLayout ll_read_sucess_sucess = (LinearLayout) layout.findViewById(R.id.ll_read_sucess_sucess);

        LinearLayout ll_open_orange = (LinearLayout) layout.findViewById(R.id.ll_open_orange);
        LinearLayout ll_open_orange_sucess = (LinearLayout) layout.findViewById(R.id.ll_open_orange_sucess);
        if ("00A".equals(clickType)) {
            ll_read_no_sucess.setVisibility(View.VISIBLE);
            ll_read_sucess.setVisibility(View.GONE);
            ll_read_sucess_sucess.setVisibility(View.GONE);

            text.setText(orangeMsg);

        } else {
            ll_read_no_sucess.setVisibility(View.GONE);
            // Messages longer than 12 characters use the second success layout; for example a
            // 13-character message goes there, a 12-character one to the first.
            if (orangeMsg.length() > 12) {
                ll_read_sucess.setVisibility(View.GONE);
                ll_read_sucess_sucess.setVisibility(View.VISIBLE);
                contentSucessSucess.setText(orangeMsg);
            } else {
                ll_read_sucess_sucess.setVisibility(View.GONE);
                ll_read_sucess.setVisibility(View.VISIBLE);
                contentSucess.setText(orangeMsg);
            }
        }
        ll_open_orange.setClickable(true);
        ll_open_orange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toast != null) {
                    toast.cancel();
                }
                Intent intent = new Intent(BaseActivity.this, TaskListActivity.class);
                startActivity(intent);
            }
        });
        ll_open_orange_sucess.setClickable(true);
        ll_open_orange_sucess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toast != null) {
                    toast.cancel();
                }
                Intent intent = new Intent(BaseActivity.this, TaskListActivity.class);
                startActivity(intent);
            }
        });
        // The toast sits 60 dp above the bottom of the screen.
        toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.BOTTOM, 0, DisplayUtil.dip2px(BaseActivity.this, 60));
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        try {
            // Reads the toast's private TN object and its window parameters by reflection. When
            // the field is missing or access fails, the exception is printed and the toast is
            // shown with its normal flags.
            Object mTN = getField(toast, "mTN");
            if (mTN != null) {
                Object mParams = getField(mTN, "mParams");
                if (mParams != null
                        && mParams instanceof WindowManager.LayoutParams) {
                    WindowManager.LayoutParams params = (WindowManager.LayoutParams) mParams;
                    // The flags are replaced rather than added to, so the toast window no longer
                    // has FLAG_NOT_TOUCHABLE and can receive the taps that the open listeners
                    // above wait for.
                    params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        toast.show();

    }

    /**
     * Asks the server for the result of the share with the current user and type "00A"; only a
     * non-empty orangeMsg in the reply shows the custom toast.
     */
    private void getDataFromNetwork(String shareId) {
        IcityClient.getInstance().getNewsShareCount(shareId, getUserId_2(), "00A", new MapResponseCallBack() {
            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onSuccess(Map resMap) {
                String clickType = StringHelper.convertToString(resMap.get("clickType"));
                String orangeMsg = StringHelper.convertToString(resMap.get("orangeMsg"));
                if (StringHelper.isNotEmpty(orangeMsg)) {
                    defineToast(orangeMsg, clickType);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
            }

            @Override
            public void onFail(String res_msg) {
                super.onFail(res_msg);
            }
        });

    }

    /**
     * Requests a client-credentials token and saves it on success; failures are passed to the
     * default callback handling.
     */
    public void getTokenData() {
        IcityClient.getInstanceTemp().getToken("client_credentials", new MapResponseCallBack() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(Map resMap) {
                saveTokenData(resMap);
            }

            @Override
            public void onFail(String res_msg) {
                super.onFail(res_msg);
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
            }
        });
    }

    /**
     * Stores the token, its type, its lifetime in seconds and the save time in milliseconds, which
     * getToken compares later.
     */
    public void saveTokenData(Map map) {
        Long saveTime = getCurrentLongTime();
        SharedPreferences pres = getSharedPreferences("save_token_data", MODE_PRIVATE);
        SharedPreferences.Editor ed = pres.edit();
        ed.putString("access_token", StringHelper.convertToString(map.get("access_token")));
        ed.putString("token_type", StringHelper.convertToString(map.get("token_type")));
        ed.putLong("expires_in", StringHelper.convertToLong(map.get("expires_in")));
        ed.putLong("saveTime", saveTime);
        ed.commit();
    }

    /**
     * Builds the header value as the token type, a space and the token. When nothing is saved,
     * both parts are the text null.
     */
    public String getToken() {
        SharedPreferences pres = getSharedPreferences("save_token_data", MODE_PRIVATE);
        String access_token = pres.getString("access_token", null);
        String token_type = pres.getString("token_type", null);
        Long expires_in = pres.getLong("expires_in", 0L);
        Long saveTime = pres.getLong("saveTime", 0L);
        String authorization = token_type + " " + access_token;
        // seconds elapsed since the token was saved
        Long computerTime = (getCurrentLongTime() - saveTime) / 1000L;
        // For example, a 7200-second token saved 7300 seconds ago starts a refresh. The refresh is
        // asynchronous, so this call still returns the stored value; with nothing saved, a save
        // time of 0 makes any lifetime count as expired.
        if (expires_in < computerTime) {
            getTokenData();
        }
        return authorization;
    }

    /**
     * Parses the compact yyyyMMddHHmmss time in the default time zone, so the result is a whole
     * number of seconds in milliseconds. A parse failure returns 0.
     */
    private Long getCurrentLongTime() {
        long longTime = 0L;
        String tempTime = TimeHelper.getCurrentCompactTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            Date date = formatter.parse(tempTime);
            longTime = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return longTime;
    }

    /**
     * Looks only at fields declared by the object's own class, not its superclasses;
     * getDeclaredField throws NoSuchFieldException rather than returning null when no field
     * matches.
     */
    private static Object getField(Object object, String fieldName) throws NoSuchFieldException, IllegalAccessException {
        Field field = object.getClass().getDeclaredField(fieldName);
        Object o = null;
        if (field != null) {
            field.setAccessible(true);
            o = field.get(object);
        }
        return o;
    }

    /**
     * Registers the user with MIUI push when that service is in use, then sets the JPush alias and
     * tags: the area code and "icity". The alias set is the account from getUserAccount.
     */
    public void setJpushAliasAndTag(Context context, final String userMobile) {
        if (MiPushClient.shouldUseMIUIPush(this) && StringHelper.isNotBlank(userMobile)) {
            MiPushClient.setUserAccount(this, userMobile, null);
        }

        Set<String> tags = new HashSet<>();
        tags.add(getAreaCode());
        tags.add("icity");
        Map mapparam = getInitParams();
        // A missing alias_mobile becomes the text "null", so a first registration always goes
        // ahead.
        String aliasMobile = "" + mapparam.get("alias_mobile");
        Log.e("setJpushAliasAndTag", "aliasMobile:" + aliasMobile + "userMobile:" + userMobile);

        // When the mobile number already registered matches, no JPush call is made, which avoids
        // setting the same alias on every login.
        if (userMobile.equals(aliasMobile))
            return;

        JPushInterface.setAliasAndTags(context, getUserAccount(), tags, new TagAliasCallback() {
            @Override
            public void gotResult(int responseCode, String alias, Set<String> tags) {
                // Only response code 0 records the mobile number, so a failed registration is
                // tried again on the next call.
                if (responseCode == 0) {
                    Map<String, String> m = new HashMap<>();
                    m.put("alias_mobile", userMobile);
                    savaInitParams(m);
                }
                Log.i(TAG, "Jpush status: " + responseCode);
            }
        });
    }

    /**
     * Receives the service's replies and the delayed JPush retries on the main thread.
     */
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String extraInfo = StringHelper.toString(msg.obj);
                    Map<String, String> data = JSONUtil.readJsonMap(extraInfo);
                    if (data != null) {
                        String type = StringHelper.toString(data.get("type"));
                        if (type.equals("3")) {
                        }

                    }
                    break;
                // A reply to sendTaskComplate: user_inte replaces the stored points and task_inte
                // shows the points earned. An empty or null reply map returns without acting.
                case 1:
                    Map<String,Object> resMap = (Map<String,Object>)msg.obj;
                    if(resMap==null||resMap.isEmpty())return;
                    Map<String, Object> taskMap = (Map<String, Object>) resMap.get("task_info");
                    if (taskMap != null) {
                        if (StringHelper.isNotBlank(StringHelper.toString(taskMap.get("user_inte")))) {
                            setIntegral(StringHelper.toString(taskMap.get("user_inte")));
                        }

                        if(StringHelper.isNotBlank(StringHelper.toString(taskMap.get("task_inte")))) {
                            showGetIntegral(StringHelper.toString(taskMap.get("task_inte")));
                        }
                    }

                    break;
                // These cases repeat a JPush call that timed out, using the alias or tags carried
                // in msg.obj.
                case MSG_SET_ALIAS:
                    Log.d(TAG, "Set alias in handler.");
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;

                case MSG_SET_TAGS:
                    Log.d(TAG, "Set tags in handler.");
                    JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
                    break;

                default:
                    Log.i(TAG, "Unhandled msg - " + msg.what);
            }
        }
    };

    /**
     * The retry codes are chosen so they cannot clash with the 0 and 1 messages of the service
     * replies.
     */
    private final static int MSG_SET_ALIAS = 1001;
    private final static int MSG_SET_TAGS = 1002;

    /**
     * Code 6002 is retried after 60 seconds, that is 1000 * 60 ms, but only when JPushUtil reports
     * a connection; any other failure is only logged.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i(TAG, logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);
                    if (JPushUtil.isConnected(getApplicationContext())) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    } else {
                        Log.i(TAG, "No network");
                    }
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }
        }
    };

    /**
     * Same retry rule as mAliasCallback, but it retries the tags.
     */
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i(TAG, logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);
                    if (JPushUtil.isConnected(getApplicationContext())) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
                    } else {
                        Log.i(TAG, "No network");
                    }
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }
        }
    };

    /**
     * Handles a push payload as a JSON object with a type. 41 loads an ad, 42 opens an app by
     * code, 43, 45 and 46 switch MainActivity tabs, 44 opens a news item, 47 needs a login before
     * the shop, and 60 opens the weather page; other types are ignored and parse errors are
     * printed.
     */
    public void result(final BaseActivity context, final String extra) {
        Log.e("Jpush result:", extra);

        if (StringHelper.isNotBlank(extra)) {
            try {
                ObjectMapper objectMapper = new ObjectMapper();
                Map<String, String> data = objectMapper.readValue(extra, Map.class);

                String type = data.get("type");
                if (StringHelper.isNotBlank(type)) {
                    if (type.equals("41")) {
                        String key = data.get("id");
                        // The two-argument constructor sets the type, which makes GetAdInfoAsync
                        // build the H5 screen itself rather than going through openMsgAdDesc.
                        new GetAdInfoAsync(context, "41").execute(key);
                    } else if (type.equals("42")) {
                        String appCode = data.get("app_code");
                        Log.e("appCode", appCode);
                        // The app is looked up by code in the app_more list that is stored in
                        // settings; when no code matches, nothing opens.
                        IcityAppInfo app = getAppInfo(context, appCode);
                        if (app != null) {
                            openApp(app);
                        } else {
                            Log.e("", "");
                        }
                    } else if (type.equals("43")) {
                        // The tab switches happen only when the payload reaches MainActivity; on
                        // other screens these types do nothing.
                        if (context instanceof MainActivity) {
                            if (context instanceof MainActivity) {
                                ((MainActivity) context).toIndexFragment();
                            }
                        }
                    } else if (type.equals("44")) {
                        // A minimal news item with only type, id and title is enough for
                        // openNewsDescNew, with empty channel name and key.
                        String newsType = data.get("newsType");
                        String id = data.get("id");
                        String title = data.get("app_name");
                        IndexNewsNew news = new IndexNewsNew();
                        news.setNewsType(newsType);
                        news.setId(id);
                        news.setTitle(title);
                        openNewsDescNew(context, news, "", "");
                    } else if (type.equals("45")) {
                        if (context instanceof MainActivity) {
                            ((MainActivity) context).toCityServerFragment();
                        }
                    } else if (type.equals("46")) {
                        if (context instanceof MainActivity) {
                            ((MainActivity) context).toMineFragment();
                        }
                    } else if (type.equals("47")) {
                        if (StringHelper.isBlank(context.getUserId_2())) {
                            context.toLogin(context);
                        } else {
                            context.toOrangeShop(context);
                        }
                    } else if (type.equals("60")) {
                        String url = com.bribetor.basic.icityrequest.utils.Constants.SERVER_WARNING_WEATHER_URL + "common/weather/weatherIndex";
                        String content = "";
                        String title ="天气";
                        Log.e("viewH5Url", "url:" + url);
                        Intent in = new Intent(context, H5ViewActivity.class);
                        Bundle b = new Bundle();
                        b.putString("HTTPURL", url);
                        b.putString("CONTENT", content);
                        b.putString("isShare", "00B");
                        b.putString("appName", title);
                        in.putExtras(b);
                        context.startActivity(in);
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e("Jpush result:", "参数为空");
        }


    }

    /**
     * Searches the app_more JSON list for the first app whose code matches and builds an
     * IcityAppInfo from it; null when the code is blank or no app matches. The break after a match
     * and the check below stop both loops at the first hit.
     */
    public IcityAppInfo getAppInfo(BaseActivity context, String appCode) {
        IcityAppInfo app = null;
        if (!StringHelper.isBlank(appCode)) {
            Map map = context.getInitParams();
            // A missing app_more becomes the text "null", which passes the blank check and is
            // handed to the JSON reader.
            String appStr = "" + map.get("app_more");
            if (StringHelper.isNotBlank(appStr)) {
                List<Map<String, Object>> maps = JSONUtil.readJsonListMapObject(appStr);
                if (maps != null && maps.size() > 0) {
                    for (Map<String, Object> map1 : maps) {
                        List<Map<String, Object>> apps = (List<Map<String, Object>>) map1.get("appList");
                        for (Map<String, Object> appMap : apps) {
                            if (appCode.equals(StringHelper.convertToString(appMap.get("code")))) {
                                app = new IcityAppInfo();
                                app.setAppId(StringHelper.convertToString(appMap.get("id")));
                                app.setAppCode(StringHelper.convertToString(appMap.get("code")));
                                app.setAppName(StringHelper.convertToString(appMap.get("name")));
                                app.setAppImage(StringHelper.convertToString(appMap.get("img")));
                                app.setAppType(StringHelper.convertToString(appMap.get("app_type")));
                                app.setFlag(StringHelper.convertToString(appMap.get("is_selected")));
                                app.setMethod(StringHelper.convertToString(appMap.get("apk_method")));
                                app.setOpenURL(StringHelper.convertToString(appMap.get("open_url")));
                                app.setPackageName(StringHelper.convertToString(appMap.get("apk_package")));
                                app.setSeq(StringHelper.convertToString(appMap.get("seq")));
                                app.setIsShare(StringHelper.convertToString(appMap.get("is_share")));
                                app.setShareContent(StringHelper.convertToString(appMap.get("share_content")));
                                app.setIsScreen(StringHelper.convertToString(appMap.get("is_screen")));
                                app.setShareImgPath(StringHelper.convertToString(appMap.get("share_imgpath")));
                                app.setUseable(StringHelper.convertToString(appMap.get("useable")));
                                app.setIsOrange(StringHelper.convertToString(appMap.get("is_orange")));
                                app.setNeedOrangeCount(StringHelper.convertToString(appMap.get("need_orange")));
                                app.setIsShowAD(StringHelper.convertToString(appMap.get("is_show_ad")));
                                app.setAreaCode(StringHelper.convertToString(appMap.get("areaCode")));
                                app.setMerchantCategoryKey(StringHelper.convertToString(appMap.get("merchants_category_key")));
                                break;
                            }
                        }
                        if (app != null) {
                            break;
                        }
                    }
                }
            }
        }
        return app;
    }

    /**
     * Copies the upper-case server keys of a news row into IndexNews, each converted through
     * StringHelper.
     */
    public IndexNews mapObject2IndexNews(Map<String, Object> news) {
        IndexNews n = new IndexNews();
        n.setImgs(StringHelper.convertToString(news.get("LIST_IMG")));
        n.setTitle(StringHelper.convertToString(news.get("NEWS_TITLE")));
        n.setSubTitle(StringHelper.convertToString(news.get("SUB_TITLE")));
        n.setId(StringHelper.convertToString(news.get("ICITY_NEWS_INFO_ID")));
        n.setCollectId(StringHelper.convertToString(news.get("IC_COLLECT_KEY")));
        n.setTime(StringHelper.convertToString(news.get("CREATE_TIME")));
        n.setListType(StringHelper.convertToString(news.get("LIST_TYPE")));
        n.setNewsType(StringHelper.convertToString(news.get("NEWS_TYPE")));
        n.setCommentNum(StringHelper.convertToString(news.get("COMMENT_COUNT")));
        n.setViewCount(StringHelper.convertToString(news.get("VISIT_COUNT")));
        n.setRecommend(StringHelper.convertToString(news.get("IS_RECOMMEND")));
        n.setMarker(StringHelper.convertToString(news.get("SU_SCRIPT")));
        n.setAdType(StringHelper.convertToString(news.get("AD_TYPE")));
        n.setAdUrl(StringHelper.convertToString(news.get("AD_URL")));
        n.setAdContent(StringHelper.convertToString(news.get("AD_CONTENT")));
        n.setShareUrl(StringHelper.convertToString(news.get("SHORT_URL")));
        n.setIsShare(StringHelper.convertToString(news.get("IS_SHARE")));


        return n;
    }

    /**
     * Same mapping as mapObject2IndexNews plus the jump URL, source, author display flag and
     * author.
     */
    public IndexNewsNew mapObject2IndexNewsNew(Map<String, Object> news) {
        IndexNewsNew n = new IndexNewsNew();
        n.setImgs(StringHelper.convertToString(news.get("LIST_IMG")));
        n.setTitle(StringHelper.convertToString(news.get("NEWS_TITLE")));
        n.setSubTitle(StringHelper.convertToString(news.get("SUB_TITLE")));
        n.setId(StringHelper.convertToString(news.get("ICITY_NEWS_INFO_ID")));
        n.setCollectId(StringHelper.convertToString(news.get("IC_COLLECT_KEY")));
        n.setTime(StringHelper.convertToString(news.get("CREATE_TIME")));
        n.setListType(StringHelper.convertToString(news.get("LIST_TYPE")));
        n.setNewsType(StringHelper.convertToString(news.get("NEWS_TYPE")));
        n.setCommentNum(StringHelper.convertToString(news.get("COMMENT_COUNT")));
        n.setViewCount(StringHelper.convertToString(news.get("VISIT_COUNT")));
        n.setRecommend(StringHelper.convertToString(news.get("IS_RECOMMEND")));
        n.setMarker(StringHelper.convertToString(news.get("SU_SCRIPT")));
        n.setAdType(StringHelper.convertToString(news.get("AD_TYPE")));
        n.setAdUrl(StringHelper.convertToString(news.get("AD_URL")));
        n.setAdContent(StringHelper.convertToString(news.get("AD_CONTENT")));
        n.setShareUrl(StringHelper.convertToString(news.get("SHORT_URL")));
        n.setIsShare(StringHelper.convertToString(news.get("IS_SHARE")));
        n.setJumpUrl(StringHelper.convertToString(news.get("JUMP_URL")));

        n.setNewsSource(StringHelper.convertToString(news.get("NEWS_SOURCE")));
        n.setAuthorShow(StringHelper.convertToString(news.get("AUTHOR_SHOW")));
        n.setNewsAuthor(StringHelper.convertToString(news.get("NEWS_AUTHOR")));

        return n;
    }

    /**
     * Opens the older news screens by type code. 00A sends news_id, while the other types send
     * newsId. 00F logs a visit and opens the ad either as a detail screen or through
     * openNewsListAdDesc.
     */
    public void openNewsDesc(BaseActivity context, IndexNews news) {
        viewClick(context, "Event4_News_Check");
        if ("00A".equals(news.getNewsType())) {
            Intent intent = new Intent();
            intent.putExtra("news_id", news.getId());
            intent.setClass(context, NewsCommentDetailActivity.class);
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.city_in, R.anim.main_out);
        } else if ("00C".equals(news.getNewsType())) {

            Intent intent = new Intent();
            intent.setClass(context, IndexNewsVideoActivity.class);
            intent.putExtra("newsId", news.getId());
            intent.putExtra("newsTitle", news.getTitle());
            intent.putExtra("appName", "视频新闻");
            context.startActivity(intent);

            context.overridePendingTransition(R.anim.city_in, R.anim.main_out);
        } else if ("00B".equals(news.getNewsType())) {
            Intent intent = new Intent();
            intent.setClass(context, NewsPhotosActivity.class);
            intent.putExtra("newsId", news.getId());
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.city_in, R.anim.main_out);
        } else if ("00E".equals(news.getNewsType())) {
            Intent intent = new Intent();
            intent.setClass(context, NewsSubjectActivity.class);
            intent.putExtra("newsId", news.getId());
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.city_in, R.anim.main_out);
        } else if ("00D".equals(news.getNewsType())) {
            Intent intent = new Intent();
            intent.setClass(context, NewsTopicActivity.class);
            intent.putExtra("newsId", news.getId());
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.city_in, R.anim.main_out);
        } else if ("00F".equals(news.getNewsType())) {

            newsVisit(context, news.getId());
            Map<String, Object> ad = new HashMap<String, Object>();
            String jumpType = news.getAdType();
            // Ad type 00A opens the ad detail screen. 00B becomes a URL ad with JUMP_TYPE "2", and
            // any other value becomes a content ad with JUMP_TYPE "1".
            if ("00A".equals(jumpType)) {
                Intent intent = new Intent();
                intent.setClass(context, AdDetailForNewsListActivity.class);
                intent.putExtra("news_id", news.getId());
                context.startActivity(intent);
            } else {
                if ("00B".equals(jumpType)) {
                    ad.put("JUMP_TYPE", "2");
                    ad.put("JUMP_URL", news.getAdUrl());
                    ad.put("AD_NAME", news.getTitle());
                    ad.put("IS_SHARE", news.getIsShare());
                    ad.put("SHARE_SET", news.getShareUrl());
                    context.openNewsListAdDesc(ad);
                } else {
                    ad.put("JUMP_TYPE", "1");
                    ad.put("DETAIL_CONTENT", news.getAdContent());
                    context.openNewsListAdDesc(ad);
                }
            }
        }
    }

    /**
     * Newer version of openNewsDesc: every screen also receives the channel name as from and the
     * channel key. The 00A and 00C screens take news_id, the others newsId. Unknown types do
     * nothing.
     */
    public void openNewsDescNew(BaseActivity context, IndexNewsNew news, String channelName, String channelKey) {
        viewClick(context, "Event4_News_Check");
        if ("00A".equals(news.getNewsType())) {
            Intent intent = new Intent();
            intent.putExtra("news_id", news.getId());
            intent.putExtra("from", channelName);
            intent.putExtra("channelKey", channelKey);
            intent.setClass(context, NewsCommonDetailActivity.class);
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.main_empty, R.anim.main_out);
        } else if ("00C".equals(news.getNewsType())) {
            Intent intent = new Intent();
            intent.setClass(context, NewsVideoDetailActivity.class);
            intent.putExtra("news_id", news.getId());
            intent.putExtra("newsTitle", news.getTitle());
            intent.putExtra("appName", "视频新闻");
            intent.putExtra("from", channelName);
            intent.putExtra("channelKey", channelKey);
            context.startActivity(intent);

            context.overridePendingTransition(R.anim.main_empty, R.anim.main_out);
        } else if ("00B".equals(news.getNewsType())) {
            Intent intent = new Intent();
            intent.setClass(context, NewsPhotosDetailActivity.class);
            intent.putExtra("newsId", news.getId());
            intent.putExtra("from", channelName);
            intent.putExtra("channelKey", channelKey);
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.main_empty, R.anim.main_out);
        } else if ("00E".equals(news.getNewsType())) {
            Intent intent = new Intent();
            intent.setClass(context, NewsSpecialActivity.class);
            intent.putExtra("newsId", news.getId());
            intent.putExtra("from", channelName);
            intent.putExtra("channelKey", channelKey);
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.main_empty, R.anim.main_out);
        } else if ("00D".equals(news.getNewsType())) {
            Intent intent = new Intent();
            intent.setClass(context, NewsTopicActivity.class);
            intent.putExtra("newsId", news.getId());
            intent.putExtra("from", channelName);
            intent.putExtra("channelKey", channelKey);
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.main_empty, R.anim.main_out);
        } else if ("00F".equals(news.getNewsType())) {
            // An ad in the list is reported as its own analytics event here instead of as a news
            // visit.
            viewClick(context, "Event2_AD_News list_Click");

            Map<String, Object> ad = new HashMap<String, Object>();
            String jumpType = news.getAdType();
            if ("00A".equals(jumpType)) {
                Intent intent = new Intent();
                intent.setClass(context, AdDetailForNewsListActivity.class);
                intent.putExtra("news_id", news.getId());
                context.startActivity(intent);
            } else {
                if ("00B".equals(jumpType)) {
                    ad.put("JUMP_TYPE", "2");
                    ad.put("JUMP_URL", news.getAdUrl());
                    ad.put("AD_NAME", news.getTitle());
                    ad.put("IS_SHARE", news.getIsShare());
                    // The new model uses its jump URL as the share URL, where openNewsDesc uses
                    // the short URL.
                    ad.put("SHARE_SET", news.getJumpUrl());
                    context.openNewsListAdDesc(ad);
                } else {
                    ad.put("JUMP_TYPE", "1");
                    ad.put("DETAIL_CONTENT", news.getAdContent());
                    context.openNewsListAdDesc(ad);
                }
            }
            context.overridePendingTransition(R.anim.main_empty, R.anim.main_out);
        } else if ("00J".equals(news.getNewsType())) {
            Map<String, Object> ad = new HashMap<String, Object>();
            ad.put("JUMP_TYPE", "2");
            ad.put("JUMP_URL", news.getJumpUrl());
            ad.put("AD_NAME", news.getTitle());
            ad.put("IS_SHARE", news.getIsShare());
            ad.put("SHARE_SET", news.getJumpUrl());
            context.openNewsListAdDesc(ad);
        }
    }

    /**
     * Finds the app with the given code inside the saved city service lists and opens it through
     * openApp. Nothing happens when the key is empty or no city service data is saved.
     */
    public void dealAppJump(String app_key) {
        if (StringHelper.isNotEmpty(app_key)) {
            Map map = getInitCityServiceParams();
            if (map != null) {
                // Reset on every call, so a code that matches nothing leaves an empty map, and
                // openApp then receives a record built from that empty map.
                appJumpMap = new HashMap<>();
                List<Map<String, Object>> jumpAppList = (List<Map<String, Object>>) map.get("appList");
                if (jumpAppList != null && jumpAppList.size() > 0) {
                    for (int i = 0; i < jumpAppList.size(); i++) {
                        List<Map<String, Object>> list = (List<Map<String, Object>>) jumpAppList.get(i).get("appList");
                        for (Map<String, Object> jumpApp : list) {
                            String appCode = StringHelper.convertToString(jumpApp.get("code"));
                            if (app_key.equals(appCode)) {
                                appJumpMap = jumpApp;
                                break;
                            }
                        }
                        // The empty check stops the outer loop at the first group that held a
                        // match.
                        if (!appJumpMap.isEmpty()) {
                            break;
                        }
                    }
                }
                IcityAppInfo app = new IcityAppInfo();
                app.setAppId(StringHelper.convertToString(appJumpMap.get("id")));
                app.setAppCode(StringHelper.convertToString(appJumpMap.get("code")));
                app.setAppName(StringHelper.convertToString(appJumpMap.get("name")));
                app.setAppImage(StringHelper.convertToString(appJumpMap.get("img")));
                app.setAppType(StringHelper.convertToString(appJumpMap.get("app_type")));
                app.setFlag(StringHelper.convertToString(appJumpMap.get("is_selected")));
                app.setMethod(StringHelper.convertToString(appJumpMap.get("apk_method")));
                app.setOpenURL(StringHelper.convertToString(appJumpMap.get("open_url")));
                app.setPackageName(StringHelper.convertToString(appJumpMap.get("apk_package")));
                app.setSeq(StringHelper.convertToString(appJumpMap.get("seq")));
                app.setIsShare(StringHelper.convertToString(appJumpMap.get("is_share")));
                app.setShareContent(StringHelper.convertToString(appJumpMap.get("share_content")));
                app.setIsScreen(StringHelper.convertToString(appJumpMap.get("is_screen")));
                app.setShareImgPath(StringHelper.convertToString(appJumpMap.get("share_imgpath")));
                app.setUseable(StringHelper.convertToString(appJumpMap.get("useable")));
                app.setIsOrange(StringHelper.convertToString(appJumpMap.get("is_orange")));
                app.setNeedOrangeCount(StringHelper.convertToString(appJumpMap.get("need_orange")));
                app.setIsShowAD(StringHelper.convertToString(appJumpMap.get("is_show_ad")));
                app.setMerchantCategoryKey(StringHelper.convertToString(appJumpMap.get("merchants_category_key")));
                openApp(app);
            }
        }
    }

    /**
     * Share callback: after a completed share it asks for the share result when a share id is
     * stored, and reports tag 620025 through the pool. Errors and cancels are only logged.
     */
    public PlatformActionListener pfaListener = new PlatformActionListener() {
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            Log.e("pfaListener", "onComplete");

            String tempKey = getShareId();
            if (StringHelper.isNotEmpty(tempKey)) {
                getDataFromNetwork(tempKey);
            }

            threadPool.execute(new Runnable() {
                public void run() {
                    try {
                        sendTaskComplate(1, "620025");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        public void onError(Platform platform, int i, Throwable throwable) {
            Log.e("pfaListener", "onError");
            Log.e("pfaListener", throwable.toString());
        }

        public void onCancel(Platform platform, int i) {
            Log.e("pfaListener", "onCancel");
        }
    };

    /**
     * Loads one ad by key off the main thread and opens it when the server answers with res_code
     * "0"; any other code shows res_msg as a toast.
     */
    public class GetAdInfoAsync extends AsyncTask<String, String, Map<String, Object>> {

        private Context context;
        /**
         * Only the value "41" selects the H5 path below; the one-argument constructor leaves it ""
         * and the result goes through openMsgAdDesc.
         */
        private String type = "";

        public GetAdInfoAsync(Context context) {
            this.context = context;
        }

        public GetAdInfoAsync(Context context, String type) {
            this.context = context;
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            IcityDataApi api = new IcityDataApi();
            String key = params[0];
            Map<String, Object> adInfo = null;
            try {
                // params[0] is the ad key; a failed request returns null and onPostExecute then
                // does nothing.
                adInfo = api.getAdInfo(getUserId_2(), key);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return adInfo;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            if (result == null || result.isEmpty()) {
                return;
            }
            String code = StringHelper.convertToString(result.get("res_code"));
            String msg = StringHelper.convertToString(result.get("res_msg"));

            if ("0".equals(code)) {
                Map<String, Object> newsAd = (Map<String, Object>) result.get("data");
                if ("41".equals(type)) {
                    Intent intent = new Intent(context, H5ViewActivity.class);

                    Bundle bundle = new Bundle();
                    String url = StringHelper.convertToString(newsAd.get("JUMP_URL"));
                    if (StringUtils.isNotBlank(url)) {
                        bundle.putString("HTTPURL", url);
                    } else {
                        bundle.putString("HTTPURL", "");
                    }
                    String content = StringHelper.convertToString(newsAd.get("DETAIL_CONTENT"));
                    if (StringUtils.isNotBlank(content)) {
                        bundle.putString("CONTENT", content);
                    } else {
                        bundle.putString("CONTENT", "");
                    }

                    String bannerName = StringHelper.convertToString(newsAd.get("AD_NAME"));
                    if (StringUtils.isNotBlank(bannerName)) {
                        bundle.putString("appName", bannerName);
                    } else {
                        bundle.putString("appName", "");
                    }

                    String imgUrl = Configuration.getShareImg();
                    if (StringUtils.isNotBlank(imgUrl)) {
                        bundle.putString("imgUrl", imgUrl);
                    } else {
                        bundle.putString("imgUrl", "");
                    }

                    // A blank name or any casing of "null" gives the fixed default share title.
                    String shareTitle = bannerName;
                    if (StringUtils.isNotBlank(shareTitle) && (!shareTitle.toLowerCase().equals("null"))) {
                        bundle.putString("shareTitle", shareTitle);
                    } else {
                        bundle.putString("shareTitle", "甘肃爱城市");
                    }

                    String shareContent = StringHelper.convertToString(newsAd.get("SHARE_WORDS"));
                    if (StringUtils.isNotBlank(shareContent)) {
                        bundle.putString("shareContent", shareContent);
                    } else {
                        bundle.putString("shareContent", getResources().getString(R.string.app_name));
                    }

                    String isShare = StringHelper.convertToString(newsAd.get("IS_SHARE"));
                    String bannerKey = StringHelper.convertToString(newsAd.get("AD_INFO_KEY"));
                    bundle.putString("isShare", isShare);
                    // The share URL is the banner share URL with jump_type=00A and the ad's key as
                    // buss_id.
                    bundle.putString("shareUrl", Configuration.getBannerShareUrl() + "?jump_type=00A&buss_id=" + bannerKey);

                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    openMsgAdDesc(newsAd);
                }

            } else {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Shows a small "+points" overlay for 2000 ms through the window manager of Cache.context.
     * When that context is null nothing is shown.
     */
    public void showGetIntegral(String getIntegral) {
        if(Cache.context!=null){
            Log.e("showGetIntegral1", getIntegral);
            final Context context = Cache.context;
            final WindowManager windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            final View view = View.inflate(context, R.layout.view_integral, null);
            TextView tvIntegral = (TextView) view.findViewById(R.id.integralTv);
            tvIntegral.setText("+" + getIntegral);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // The overlay neither takes focus nor blocks touches outside it, so the screen
            // underneath stays usable while it shows.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            ;
            // The overlay is 120 by 70 dp, right-aligned with offsets of -80 and -100 dp and 80%
            // opacity.
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
            params.height = DisplayUtil.dip2px(context, 70);
            params.width = DisplayUtil.dip2px(context, 120);
            params.windowAnimations = android.R.style.Animation_Translucent;
            params.gravity = Gravity.RIGHT;
            params.x = -DisplayUtil.dip2px(context, 80);
            params.y = -DisplayUtil.dip2px(context, 100);
            params.alpha = 0.8f;
            windowManager.addView(view, params);
            // Bound to the calling thread's looper; a failed removeView, for example when the view
            // is already gone, is only printed.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        windowManager.removeView(view);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            handler.sendEmptyMessageDelayed(0, 2000);
        }

    }

    /**
     * Every screen that extends this class reports the same page name, SplashScreen, to Umeng,
     * together with the per-activity resume and pause calls.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SplashScreen");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SplashScreen");
        MobclickAgent.onPause(this);
    }

    /**
     * Only one listener is kept, so a newer permission request replaces the callback of any
     * request still pending.
     */
    PermissionSuccessListener permissionSuccessListener;

    /**
     * Requests storage and camera with code 101. A denied request first shows the library's
     * rationale dialog, and the result arrives through onRequestPermissionsResult.
     */
    public void takePhoto(PermissionSuccessListener listener) {
        this.permissionSuccessListener = listener;
        AndPermission.with(this)
                .requestCode(101)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        AndPermission.rationaleDialog(activity, rationale).show();
                    }
                })
                .send();
    }

    /**
     * Requests storage read and write with code 102.
     */
    public void selectPhoto(PermissionSuccessListener listener) {
        this.permissionSuccessListener = listener;
        AndPermission.with(this)
                .requestCode(102)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        AndPermission.rationaleDialog(activity, rationale).show();
                    }
                })
                .send();
    }

    /**
     * Requests fine and coarse location with code 103.
     */
    public void getLocationPermission(PermissionSuccessListener listener) {
        this.permissionSuccessListener = listener;
        AndPermission.with(this)
                .requestCode(103)
                .permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        AndPermission.rationaleDialog(activity, rationale).show();
                    }
                })
                .send();
    }

    /**
     * Requests camera and storage with code 102, the same code as selectPhoto; permissionListener
     * handles both without using the code.
     */
    public void getTakePhotoAndAlbum(PermissionSuccessListener listener) {
        this.permissionSuccessListener = listener;
        AndPermission.with(this)
                .requestCode(102)
                .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        AndPermission.rationaleDialog(activity, rationale).show();
                    }
                })
                .send();
    }

    /**
     * On success, only the most recently stored PermissionSuccessListener runs. On failure a toast
     * appears, and when any permission is denied for good, a dialog that leads to the app
     * settings.
     */
    private PermissionListener permissionListener = new PermissionListener() {

        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            if (permissionSuccessListener != null) {
                permissionSuccessListener.getPermissionSuccess();
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            Toast.makeText(activity, activity.getResources().getString(R.string.get_permission_fail), Toast.LENGTH_SHORT).show();
            if (AndPermission.hasAlwaysDeniedPermission(activity, deniedPermissions)) {
                AndPermission.defaultSettingDialog(activity, requestCode)
                        .setTitle(activity.getResources().getString(R.string.get_permission_fail_title))
                        .setMessage(activity.getResources().getString(R.string.get_permission_fail_message))
                        .setPositiveButton(activity.getResources().getString(R.string.get_permission_btn_title))
                        .show();
            }
        }
    };

    /**
     * Hands every permission result to AndPermission, which calls permissionListener.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionListener);
    }

    /**
     * Called once all permissions of the latest request have been granted.
     */
    public interface PermissionSuccessListener {
        void getPermissionSuccess();
    }

    /**
     * Returns the Levenshtein distance, the least number of single-character inserts, deletes and
     * replacements that turn source into target. For example, "ab" and "b" give 1, and "kitten"
     * and "sitting" give 3. Null arguments throw.
     */
    public static int EditDistance(String source, String target) {
        char[] sources = source.toCharArray();
        char[] targets = target.toCharArray();
        int sLen = sources.length;
        int tLen = targets.length;

        // D[i][j] holds the distance between the first i characters of source and the first j of
        // target; the first row and column count pure inserts or deletes.
        int[][] D = new int[sLen + 1][tLen + 1];
        int i;
        int j;
        for (i = 0; i <= sLen; i++) {
            D[i][0] = i;
        }
        for (i = 0; i <= tLen; i++) {
            D[0][i] = i;
        }
        for (i = 1; i <= sLen; i++) {
            for (j = 1; j <= tLen; j++) {
                if (sources[i - 1] == targets[j - 1]) {
                    D[i][j] = D[i - 1][j - 1];
                } else {
                    int insert = D[i][j - 1] + 1;
                    int delete = D[i - 1][j] + 1;
                    int replace = D[i - 1][j - 1] + 1;
                    // The nested comparison always yields the smallest of insert, delete and
                    // replace.
                    D[i][j] = (Math.min(insert, delete) > Math.min(delete, replace)) ? Math.min(delete, replace) : Math.min(insert, delete);
                }
            }
        }
        return D[sLen][tLen];
    }


    /** Asks the user before a web page gets the location; the answer goes to the page's callback. */
    public void askGeolocation(final String origin, final GeolocationPermissions.Callback callback) {
        // The third argument false means the answer is not remembered, so the page is asked again
        // on its next request.
        new android.app.AlertDialog.Builder(this).setTitle("提示").setMessage(origin + " 请求获取您的位置信息").setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, true, false);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, false, false);
                    }
                }).show();
    }

    /**
     * The fragment of this class that the manager restored when the screen was recreated, or null.
     * Pager screens point their fields at it, as the pager shows the restored one.
     */
    protected <T extends Fragment> T findRestoredFragment(Class<T> cls) {
        // Returns the first fragment that is an instance of the class, subclasses included; the
        // manager's list may also hold null entries, which isInstance rejects.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment f : fragments) {
                if (cls.isInstance(f)) {
                    return cls.cast(f);
                }
            }
        }
        return null;
    }


    @Override
    protected void onStop() {
        super.onStop();
    }
}
