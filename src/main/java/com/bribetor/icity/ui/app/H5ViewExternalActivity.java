/*
 * Shows a web page inside the app and connects it to native screens. It loads a remote URL with
 * the device location and client parameters added to the query string, or, if no URL is given, an
 * HTML body built from the passed content. The activity itself is registered as the page's script
 * bridge. Page calls open native screens for payment, login, address choice, photo upload and
 * mobile setup, and onActivityResult passes their results back by calling named JavaScript
 * functions with escaped arguments. onPageStarted keeps the otherSite flag current, and the
 * payment, photo upload and result-delivery paths check it.
 */
package com.bribetor.icity.ui.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.model.UserAddress;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.LoginActivity;
import com.bribetor.icity.ui.amap.AddressAMapViewActivity;
import com.bribetor.icity.ui.merchant.CardsMerchantIndexActivity;
import com.bribetor.icity.ui.merchant.MerchantCardDetailActivity;
import com.bribetor.icity.ui.merchant.MerchantDetailActivity;
import com.bribetor.icity.ui.merchant.MerchantIndexActivity;
import com.bribetor.icity.ui.newsDetailnew.NewsTopMorePopuWin;
import com.bribetor.icity.ui.newsinfo.NewsCommentDetailActivity;
import com.bribetor.icity.ui.newsmartbus.New2SmartBusLineInfoActivity;
import com.bribetor.icity.ui.sys.AddressManageActivity;
import com.bribetor.icity.ui.sys.FeedBackActivity;
import com.bribetor.icity.ui.sys.IcityPayActivity;
import com.bribetor.icity.ui.sys.TaskListActivity;
import com.bribetor.icity.ui.sys.UserInfoSetActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.MD5Util;
import com.bribetor.icity.util.OpenFiles;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 外部webview浏览器
 */
@SuppressLint("ShowToast")
public class H5ViewExternalActivity extends BaseActivity{

	/**
	 * Passed as the "from" extra when page scripts open the login, address-management and
	 * user-info screens.
	 */
	public static final String JUMP_FROM = "webapp";
	// 调用支付接口返回
	public static final int PAY_RESULT = 10001;
	// 登录
	public static final int LOGIN_RESULT = 10002;
	//选择收货地址
	public static final int SELECT_ADDERSS_RESULT = 10003;
	//设置用户手机号码
	public static final int SET_USER_MOBILE = 10004;
	//上传照片
	public static final int UPLOAD_PIC = 10005;
	// 应用菜单名称
	private String appName;
	// 应用新闻内容
	private String content;
	// 应用网址
	private String url;
	//标题
	private String title;
	// 新闻内容
	private String body;
	/**
	 * Package-private and assigned only at the end of initView, so initView must run before
	 * initWebView or any load.
	 */
	WebView webView;
	private TextView centerTitle;
	private ImageView more_button;//更多
	private ImageView chou_img; //上传
	private TextView shareButton; // 分享
	private TextView toIndex; //回到首页
	private RelativeLayout toBack;
	/**
	 * Refers to this same activity, typed as BaseActivity so its helpers such as viewClick and
	 * newShares can be called on it.
	 */
	private BaseActivity context;
	/**
	 * A new popup is built on each popMoreWindows call, and its key and cancel listeners dismiss
	 * whichever popup this field holds at that moment.
	 */
	private NewsTopMorePopuWin win;

	// 程序存储文件夹
	private final String APP_FOLDER = "icity";
	// APK存储文件夹
	private final String APK_FOLDER = "apps";

	/**
	 * Holds the last URL passed to the download listener and is overwritten on every download.
	 */
	private String downUrl = "";

	// 分享内容
	private String shareContent;
	// 分享标题
	private String shareTitle;
	// 分享图片
	private String imgUrl;
	//是否有反馈
	private String isFeedBack = "";
	// 是否可以分享
	private String isShare = "00B";
	
	/**
	 * Pending callback for the older single-file chooser path. While it is non-null, new requests
	 * on that path are ignored until onActivityResult delivers a value and clears it.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Pending callback from onShowFileChooser. A new request first answers the old callback with
	 * null, then replaces it.
	 */
	private ValueCallback<Uri[]> mFilePathCallback;
	/**
	 * Request code shared by both chooser paths. onActivityResult serves mFilePathCallback first
	 * and falls back to mUploadMessage.
	 */
	private final static int FILECHOOSER_RESULTCODE = 1;
	// 当前页面与 url 不是同一主机（onPageStarted 更新）：JS 接口不再支付、上传，也不交回结果
	private volatile boolean otherSite;
	/**
	 * MD5 of the user account, the text "android" and the value returned by
	 * TimeHelper.getCurrentDateFor(), computed in onCreate when a URL is present.
	 */
	private String digest;

	// 分享网址
	private String set_url = "";
	/**
	 * Parent layout of webView. onDestroy detaches the WebView from it before destroying it.
	 */
	private FrameLayout webViewRootLayout;
	
	/**
	 * A second inflation of the activity layout that is never set as the content view. icityShare
	 * passes it to newShares.
	 */
	private View rootView;
	/**
	 * Reads the launch extras and picks what to load. A usable HTTPURL gets location and device
	 * parameters appended; otherwise CONTENT is wrapped in an HTML page. With no extras at all,
	 * the activity shows a toast and finishes.
	 */
	@SuppressLint("JavascriptInterface")
	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before content is set, so this line comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		setContentView(R.layout.activity_h5_view_external_activity);
		// bundle and activity are inherited fields. The login redirect in shouldOverrideUrlLoading
		// later replaces bundle with a new one.
		bundle = this.getIntent().getExtras();
		context = this;
		activity=this;
		// Static reference to this activity, cleared again in onDestroy.
		Cache.context=this;
		rootView=View.inflate(context, R.layout.activity_h5_view_external_activity, null);
		// finish() is overridden to stop the WebView. At this point initView has not run and
		// webView is still null, which is why that override checks for null.
		if (bundle == null) {
			Toast.makeText(this, "未接收到要访问的url地址！", Toast.LENGTH_SHORT).show();
			this.finish();
		} else {
			// Keys missing from the bundle come back as null. For example, a missing isShare fails
			// the "00A" test in initView, so the more button stays hidden.
			url = (String) bundle.get("HTTPURL");
			content = (String) bundle.get("CONTENT");
			appName = (String) bundle.get("appName");
			title = (String) bundle.get("title");
			shareTitle = (String) bundle.get("shareTitle");
			shareContent = (String) bundle.get("shareContent");
			isShare = (String) bundle.get("isShare");
			imgUrl = (String) bundle.get("imgUrl");
			set_url = (String)bundle.get("shareUrl");
			isFeedBack = (String)bundle.get("isFeedBack");
			// Order matters: initView assigns webView, and initWebView configures it.
			initView();
			initWebView();
			// The literal text "null" is treated the same as a missing URL and leads to the
			// content branch.
			if (url != null && !url.equals("") && !url.equals("null")) {
				String oriDigest = this.getUserAccount() + "android" + TimeHelper.getCurrentDateFor();
				digest = MD5Util.toMD5(oriDigest);
				String userAccount = this.getUserAccount();
				String userNick = this.getUserNick();
				// Runs only when a user id is present, meaning the user is logged in. Accounts
				// that are not mobile numbers trigger getUserMobile(), and the nickname is
				// URL-encoded.
				if(StringHelper.isNotBlank(getUserId_2())){//为了不报空指针异常 条件是已经登录的前提下 
					if(StringHelper.isNotBlank(userAccount) 
							&& !StringHelper.isMobileNumber(userAccount)){//不是手机登录时，去获取手机号	
						getUserMobile();
					}
					 // Any exception from encoding is printed and leaves userNick as it was.
					 try {
						userNick = URLEncoder.encode(userNick, "UTF-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Start empty, so a failure reading Build fields still leaves usable strings for
				// the URL.
				String manufacturer="";
				String fingerprint="";
				try {
					String model = Build.MODEL.toLowerCase(); //手机型号
					manufacturer = Build.MANUFACTURER;  //设备制造商
					 fingerprint = Build.FINGERPRINT;
				} catch (Exception e3) {
					e3.printStackTrace();
				}
				
				// Cached values are used only when latitude and longitude are both non-zero. If
				// either is exactly 0.0, both coordinates fall back to the fixed pair below, and
				// province, city, county and address keep their field initializers. Those
				// initializers run before onCreate even though they are declared below it.
				if(Cache.LOCATION_LATITUDE!= 0.0d && Cache.LOCATION_LONGITUDE !=0.0d){
					 lat = Cache.LOCATION_LATITUDE;
					 lng = Cache.LOCATION_LONGITUDE;
					 
					 province = Cache.LOCATION_PROVINCE_NAME;
					 city = Cache.LOCATION_CITY_NAME;
					 county = Cache.LOCATION_COUNTY_NAME;
					 address = Cache.LOCATION_ADDRESS;
				}else{// 未定位时使用兰州坐标经纬度  36.059167	103.826615
					lat = 36.059167;
					lng = 103.826615;
				}
				// Only the address is URL-encoded. If encoding throws, the raw address is used.
				// Province, city and county go into the URL unencoded.
				String encAddress = address;
				try {
					encAddress = URLEncoder.encode(address, "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 根据url是否已带参数拼接位置和客户端参数
				if(url.contains("?")){
					// mobile and user_nick are always sent empty. The longitude is sent as lon
					// before lat, and the header image comes from getHeadImg().
					webView.loadUrl(url+"&province="+province+"&city="+city+"&county="+county+"&address="+encAddress+"&lon="+lng+""+"&lat="+lat+""+"&mobile=&client_type=android&user_nick=&manufacturer="
					+manufacturer+"&from=icity-gs&userHeadImg="+getHeadImg());     
				}else{
					webView.loadUrl(url+"?province="+province+"&city="+city+"&county="+county+"&address="+encAddress+"&lon="+lng+""+"&lat="+lat+""+"&mobile=&client_type=android&user_nick=&manufacturer="
					+manufacturer+"&from=icity-gs&userHeadImg="+getHeadImg());     
				}
				
			} else {
				// With blank content, a fixed placeholder page is shown instead of the passed
				// body.
				if (StringUtils.isNotBlank(content))
					body = "<html><body id='out1' style=\"LINE-HEIGHT:25px\">"
							+ content + "</body></html>";
				else
					body = "<html><body style=\"LINE-HEIGHT:25px\"><p>暂无活动信息！</P> </body></html>";
				// A null base URL loads the HTML with no page origin of its own.
				webView.loadDataWithBaseURL(null, body, "text/html", "UTF-8", null);
			}
		}
	}
	/**
	 * Boxed Doubles that are concatenated into the query string. For example, 36.059167 appears as
	 * "36.059167".
	 */
	Double lat = 0d;
	Double lng = 0d;
	String province="甘肃省";
	String city = "兰州市";
	String county = "城关区";
	String address = "甘肃省兰州市城关区示例路100号";
	private ProgressBar loadProgressBar;
	/**
	 * Binds the header views and sets up the right-hand buttons from the launch flags. In feedback
	 * mode shareButton becomes a "report problem" entry and the more button is hidden. Otherwise
	 * the more button shows only when isShare is "00A". The title falls back to the app_name
	 * string when appName is blank.
	 */
	private void initView() {
		webViewRootLayout = (FrameLayout) findViewById(R.id.webViewRootLayout);
		centerTitle = (TextView) findViewById(R.id.centerTitle);
		toIndex = (TextView) findViewById(R.id.toIndex);
		shareButton = (TextView) findViewById(R.id.shareButton);
		more_button = (ImageView) findViewById(R.id.more_button);
		chou_img = (ImageView) findViewById(R.id.chou_img);
		toBack = (RelativeLayout) findViewById(R.id.toBack);
		loadProgressBar = (ProgressBar) findViewById(R.id.load_progress_bar);
		//隐藏拍照上传按钮
		chou_img.setVisibility(View.GONE);
		if(StringHelper.isNotBlank(isFeedBack) && "feedback".equals(isFeedBack)){
			shareButton.setVisibility(View.VISIBLE);
			shareButton.setText("反馈问题");
			more_button.setVisibility(View.GONE);
		}else if("00A".equals(isShare)){
			more_button.setVisibility(View.VISIBLE);
		}else{
			more_button.setVisibility(View.GONE);
		}
		
		if (StringHelper.isNotBlank(appName)) {
			centerTitle.setText(appName);
		} else {
			centerTitle.setText(getResources().getString(R.string.app_name));
		}
		// The click does something only in feedback mode, where it opens the feedback page through
		// the inherited viewH5Url. In any other mode the click has no effect.
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StringHelper.isNotBlank(isFeedBack) && "feedback".equals(isFeedBack))
					viewH5Url(context,Configuration.getFeedBackOtherUrl(), "意见反馈");
				
			}
		});
		more_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popMoreWindows();
			}
		});
		// Closes the whole activity. It becomes visible only after a history back step in
		// onBackPressed or toBack.
		toIndex.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				H5ViewExternalActivity.this.finish();
			}
		});
		toBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toBack();
			}
		});
		// webView is assigned last, so nothing earlier in initView can use it.
		webView = (WebView) findViewById(R.id.web_view);
	}
	// 新闻详情更多
	private Map<String, Object> newsDetail = new HashMap<String, Object>(); // 新闻详情
	/**
	 * Fills the shared newsDetail map, which is reused across calls with keys overwritten: an
	 * empty news id, shareTitle as the title (or appName when shareTitle is blank) and set_url as
	 * the short URL. It then builds a new popup with the inherited mHandler.
	 */
	private void popMoreWindows() {
		newsDetail.put("ICITY_NEWS_INFO_ID", "");
		if(StringUtils.isBlank(shareTitle)){
			 newsDetail.put("NEWS_TITLE", appName);
		}else{
			 newsDetail.put("NEWS_TITLE", shareTitle);
		}
		  newsDetail.put("SHORT_URL",set_url);
		win = new NewsTopMorePopuWin(context, more_button, mHandler, 0, "0", false, newsDetail,false, false);
		// The back key dismisses the popup and is consumed. Any other key returns false and passes
		// on.
		win.setOnBackKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean toReturn = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					win.dismiss();
					toReturn = true;
				}
				return toReturn;
			}
		});
		win.setCancleListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				win.dismiss();
			}
		});
	}
	
	/**
	 * Sets up WebView settings, the chrome client (progress, JS dialogs, file choosers, storage
	 * quota, geolocation), the view client (URL routing, host tracking, script injection, errors),
	 * the three bridge names and the download listener. It relies on webView having been assigned
	 * by initView.
	 */
	@SuppressLint("JavascriptInterface")
	private void initWebView() {
		// One app-private "database" directory serves as both the geolocation database path and
		// the web database path.
		final String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		WebSettings webSettings = webView.getSettings();  
		String uaString =  webSettings.getUserAgentString();
		// Appends "/icity" plus getClientVersion() to the stock user agent, giving for example
		// "<stock UA>/icity<version>".
		webSettings.setUserAgentString(uaString+"/icity"+getClientVersion());  
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(false);
		// 启用javascript
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setSupportZoom(false);
		webSettings.setSavePassword(true);

		webSettings.setAppCacheEnabled(true);  
		webSettings.setDatabaseEnabled(true);   
		// Always fetches from the network, even though the app cache and database are enabled.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);  
        webSettings.setLoadWithOverviewMode(true);   
        webSettings.setUseWideViewPort(true); 
        webSettings.setGeolocationEnabled(true);  //启用地理定位 
        webSettings.setGeolocationDatabasePath(dir); //设置定位的数据库路径 
        webSettings.setDatabasePath(dir);  
        webSettings.setDomStorageEnabled(true);

		// These two calls are made only on Lollipop and later. The mode 0 is the WebSettings
		// MIXED_CONTENT_ALWAYS_ALLOW constant.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			webSettings.setMixedContentMode(0);
		}
		webView.requestFocus();
		//更新进度
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar hides. Any lower value shows it again if it was hidden, so each
				// new load brings the bar back.
				if (newProgress == 100){
					//加载完页面，进度条消失
					loadProgressBar.setVisibility(View.GONE);
				}else{
					if (loadProgressBar.getVisibility() == View.GONE) {
						loadProgressBar.setVisibility(View.VISIBLE);
					}
					//更新进度
					loadProgressBar.setProgress(newProgress);
				}
			}
			/**
			 *处理alert弹出框
			 */
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// The alert becomes a long toast. cancel() releases the page's blocked alert call,
				// and returning true tells the WebView the dialog was handled here.
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
				result.cancel();
				return true;
			}

			/**
			 * 处理prompt弹出框
			 */
			@Override
			public boolean onJsPrompt(WebView view, String url, final String message,
					String defaultValue, final JsPromptResult result) {
				// The dialog has no text field. setCancelable(false) forces a tap on one of the
				// two buttons, so the page's prompt call is always answered with either confirm or
				// cancel.
				new AlertDialog.Builder(context).setTitle("来自网页的消息").setMessage(message)
						.setCancelable(false)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								result.confirm();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								result.cancel();
							}
						}).create()
						.show();
				return true;
			};
			/**
			 * 处理confirm弹出框
			 */
			@Override
			public boolean onJsConfirm(WebView view, String url, String message,
					final JsResult result) {
				// Same non-cancelable dialog as the prompt: "确定" confirms and "取消" cancels the
				// page's confirm() call.
				new AlertDialog.Builder(context).setTitle("来自网页的消息").setMessage(message)
						.setCancelable(false)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								result.confirm();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								result.cancel();
							}
						}).create()
						.show();
				return true;
			};
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				super.onShowCustomView(view, callback);
			}
			//For Android 3.0+
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				// The single-argument and three-argument variants both route to the two-argument
				// version, which does the actual work.
				openFileChooser(uploadMsg, "");
			}

			// For Android 3.0+
			public void openFileChooser(ValueCallback<Uri> uploadMsg,String acceptType) {
				// While an earlier callback is still pending, the new request returns without
				// opening a chooser.
				if(mUploadMessage != null){
					return;
				}
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                // Any file type is offered; acceptType is not used.
                i.setType("*/*");
                startActivityForResult( Intent.createChooser( i, "File Chooser" ), FILECHOOSER_RESULTCODE );
			}

			// For Android 4.1
			public void openFileChooser(ValueCallback<Uri> uploadMsg,String acceptType, String capture) {
				openFileChooser(uploadMsg, acceptType);
			}

			// For Android 5.0+
			@Override
			public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
				// Answers the pending callback with null before replacing it, so the earlier page
				// request is completed rather than left waiting.
				if (mFilePathCallback != null) {
					mFilePathCallback.onReceiveValue(null);
				}
				mFilePathCallback = filePathCallback;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				startActivityForResult( Intent.createChooser( i, "File Chooser" ), FILECHOOSER_RESULTCODE );
				// Returning true means the app has taken the request and must call
				// filePathCallback exactly once, which onActivityResult does.
				return true;
			}
			@Override  
		    public void onExceededDatabaseQuota(  
		            String url, String databaseIdentifier, long currentQuota,  
		            long estimatedSize, long totalUsedQuota,  
		            WebStorage.QuotaUpdater quotaUpdater) {  
		        // Grants twice the estimated size. For example, an estimate of 5 MB results in a
		        // quota of 10 MB.
		        quotaUpdater.updateQuota(2* estimatedSize);  
		    }  
			@Override
			public void onReachedMaxAppCacheSize(long spaceNeeded,
					long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
				  super.onReachedMaxAppCacheSize(spaceNeeded, totalUsedQuota, quotaUpdater);  
			}

			@Override 
			  public  void  onGeolocationPermissionsShowPrompt(String origin,  GeolocationPermissions.Callback callback)  {
				askGeolocation(origin, callback);
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String loginurl) {
				boolean result = true;
				// An exact match opens LoginActivity with the current page state in a new bundle
				// and finishes this activity. The returned value then comes from super.
				if (Configuration.getLoginUrl().equals(loginurl)) {
					view.stopLoading();
					Intent intent = new Intent(activity, LoginActivity.class);
					bundle = new Bundle();
					bundle.putString("HTTPURL", H5ViewExternalActivity.this.url);
					bundle.putString("CONTENT", H5ViewExternalActivity.this.content);
					bundle.putString("appname", H5ViewExternalActivity.this.appName);
					bundle.putString("title", H5ViewExternalActivity.this.title);
					bundle.putString("imgUrl", H5ViewExternalActivity.this.imgUrl);
					bundle.putString("shareTitle", H5ViewExternalActivity.this.shareTitle);
					bundle.putString("shareContent", H5ViewExternalActivity.this.shareContent);
					bundle.putString("resouse", "eventActivity");
					intent.putExtras(bundle);
					H5ViewExternalActivity.this.startActivity(intent);
					H5ViewExternalActivity.this.activity.finish();
					result = super.shouldOverrideUrlLoading(view, loginurl);
				} else if(loginurl.contains("http://m.news.example/main!openNews.do?newsId=")){ //调用新闻
					// The news id is everything after the last '='. For example, "…newsId=42"
					// gives "42".
					String newsId = loginurl.substring(loginurl.lastIndexOf("=")+1);
					Intent intent = new Intent();
					intent.putExtra("news_id",newsId);
					intent.setClass(context,NewsCommentDetailActivity.class);
					H5ViewExternalActivity.this.startActivity(intent);
					return result;
				}else if(loginurl.startsWith("tel:")){ //拨打电话
					// tel: links are handed to ACTION_VIEW instead of being loaded in the WebView.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(loginurl));
					H5ViewExternalActivity.this.startActivity(intent);
					return result;
				} else if(loginurl.toLowerCase().endsWith(".m3u8")||
						loginurl.toLowerCase().endsWith(".mp4")||
						loginurl.toLowerCase().endsWith(".mkv")||
						loginurl.toLowerCase().endsWith(".avi")||
						loginurl.toLowerCase().endsWith(".3gp")||
						loginurl.toLowerCase().endsWith(".mov")||
						loginurl.toLowerCase().endsWith(".flv")||
						loginurl.toLowerCase().endsWith(".rmvb")||
						loginurl.toLowerCase().endsWith(".wmv")||
						loginurl.toLowerCase().endsWith(".ts")||
						loginurl.toLowerCase().endsWith(".mkv")||
					loginurl.toLowerCase().endsWith(".m4v")){
					// Matches only when the lowercased URL ends with one of the listed extensions,
					// so "a.mp4?x=1" does not match. "controView=visible" anywhere in the URL adds
					// a visible-controls extra for the player.
					Intent it = new Intent();
					it.putExtra("LiveUrl",loginurl);
					if(loginurl.contains("controView=visible")){
						it.putExtra("controView","VISIBLE");
					}
					it.setClass(H5ViewExternalActivity.this.getApplicationContext(), VideoPlayActivity.class);
					H5ViewExternalActivity.this.startActivity(it);
					return result;
				}else if(openOtherSiteInBrowser(loginurl, H5ViewExternalActivity.this.url)){
					return result;
				}else{
					result = super.shouldOverrideUrlLoading(view, loginurl);
				}
				return result;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Compares hosts case-insensitively, so "Shop" and "shop" count as the same site.
				// String.valueOf turns a null URL into "null", which has no host, and StringUtils
				// treats two null hosts as equal. The field is volatile because bridge methods
				// read it on a different thread.
				otherSite = !StringUtils.equalsIgnoreCase(Uri.parse(String.valueOf(url)).getHost(), Uri.parse(String.valueOf(H5ViewExternalActivity.this.url)).getHost());
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs after every finished load, including the error page. It evaluates the
				// jsInterface.js asset through a javascript: URL first and only then calls
				// icityJsReady().
				String jsStr = OpenFiles.getFromAssets(context, "jsInterface.js");
				view.loadUrl("javascript:"+jsStr);
				//通知页面JS接口已就绪
				webView.loadUrl(String.format("javascript:icityJsReady();"));
				super.onPageFinished(view, url);
			}

			// 加载错误的时候回调
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Stops the failing load and shows the bundled error page. onKeyDown and toBack
				// check for that exact URL and exit instead of going back.
				view.stopLoading();
				Toast.makeText(getApplicationContext(), "网络出错了 -_-|||", Toast.LENGTH_SHORT).show();
				webView.loadUrl("file:///android_asset/error.html");
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				// cancel() ends the load for every SSL error.
				handler.cancel();// 证书校验失败时不继续加载
			}
		});

		// The same activity is registered under three names, so each @JavascriptInterface method
		// is reachable under any of them. These calls arrive off the UI thread, which is why UI
		// work below goes through runOnUiThread.
		webView.addJavascriptInterface(this, "demo");
		webView.addJavascriptInterface(this, "closeDemo");
		webView.addJavascriptInterface(this, "icity"); //设置JS调用权限管理,集中处理JS回调Java
		
		// Downloads with video extensions open the in-app player, following the same rules as in
		// shouldOverrideUrlLoading. Any other download goes to an external ACTION_VIEW handler.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				downUrl = url;
				if (url.toLowerCase().endsWith(".m3u8")||
						url.toLowerCase().endsWith(".mp4")||
						url.toLowerCase().endsWith(".mkv")||
						url.toLowerCase().endsWith(".avi")||
						url.toLowerCase().endsWith(".3gp")||
						url.toLowerCase().endsWith(".mov")||
						url.toLowerCase().endsWith(".flv")||
						url.toLowerCase().endsWith(".rmvb")||
						url.toLowerCase().endsWith(".wmv")||
						url.toLowerCase().endsWith(".ts")||
						url.toLowerCase().endsWith(".mkv")||
						url.toLowerCase().endsWith(".m4v")){
					Intent it = new Intent();
					it.putExtra("LiveUrl",url);
					if(url.contains("controView=visible")){
						it.putExtra("controView","VISIBLE");
					} 
					it.setClass(H5ViewExternalActivity.this.getApplicationContext(), VideoPlayActivity.class);
					H5ViewExternalActivity.this.startActivity(it);
				}else{
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					H5ViewExternalActivity.this.startActivity(intent);
				}
			}
		});
	}
	
    /**
     * For a long press on an image or image link, opens the image URL from the hit test in the
     * large-image viewer. A null hit result or a blank URL does nothing.
     */
    private void responseWebLongClick(View v){
		if(v instanceof WebView){
             WebView.HitTestResult result = ((WebView) v).getHitTestResult();
             if (null == result)
                 return;
             int type = result.getType();
             //This refers to long press the picture
             if (type == WebView.HitTestResult.IMAGE_TYPE || 
                    type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
              // imagePath is the address of the picture
              String longClickUrl = result.getExtra();
              if(StringHelper.isNotBlank(longClickUrl)){
            	  startPhotoView(longClickUrl);
              }
             }
		}
	}
	/**
	 * JS交互回调
	 */
	@JavascriptInterface
	public void showLargerPic(String urls, String index) { 
		// Passes the page's urls and index strings through unchanged to the inherited viewer.
		showLargeImageView(this, webView, urls, index, "");
	}
	// 处理JS与Android端的交互
		@JavascriptInterface
		public void startPhotoView(String url) {
			Log.e("startPhotoView", "url:"+url);
			// Opens a single image, always starting at index "0".
			showLargeImageView(context, webView, url, "0", "");
		}
		@JavascriptInterface
		public void closeCurrentActivity() {
			Log.e("closeCurrentActivity", "------closeCurrentActivity");
			// Called on the bridge thread, so finish is posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					H5ViewExternalActivity.this.finish();
				}
			});
		}
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent intent) { 
			if(requestCode==FILECHOOSER_RESULTCODE) {
				if (mFilePathCallback != null) {
					Uri[] results = null;
					// A result is produced only when the activity returned RESULT_OK with data.
					// Otherwise null is delivered, which the page receives as a cancelled pick.
					if (intent != null && resultCode == RESULT_OK && intent.getData() != null) {
						results = new Uri[]{intent.getData()};
					}
					mFilePathCallback.onReceiveValue(results);
					mFilePathCallback = null;
					return;
				}
	           if (null == mUploadMessage)  
	        	   return;  
	           Uri result = null;
	           if(intent!= null && resultCode == RESULT_OK){
	        	   result = intent.getData();  
	           }
	          
	           mUploadMessage.onReceiveValue(result);  
	           mUploadMessage = null;  
	         }   
		  // The chooser branch has already returned when it had a pending callback, so only the
		  // payment, login, address, photo and mobile results below are withheld from pages on
		  // other hosts.
		  if (otherSite) { // 其他网站的页面不接收支付、登录、地址等结果
			  return;
		  }
		  if (requestCode == PAY_RESULT && resultCode == PAY_RESULT) {
			   String resCode = intent.getStringExtra("resCode");
			   String resMsg = intent.getStringExtra("resMsg");
			   // A resCode of "10001" also records the "Event_20_Pay" statistic before the page is
			   // told.
			   if("10001".equals(resCode)){
				  context.viewClick(context, "Event_20_Pay");
			   }
				Log.e("onActivityResult", resMsg);
				// jsEscape turns each '%' into \x25 before the string reaches String.format, so
				// values cannot act as format specifiers. For example, "50%" is sent as "50\x25".
				webView.loadUrl(String.format("javascript:icityOrderResult('"+jsEscape(resCode)+"','"+jsEscape(resMsg)+"');"));
			}else if (requestCode == LOGIN_RESULT && resultCode == LOGIN_RESULT) {
				Log.e("login_result", this.getUserAccount());
				// 通知页面登录结果
				webView.loadUrl(String.format("javascript:icityLoginResult('"+jsEscape(this.getUserId_2())+"','"+jsEscape(this.getUserAccount())+"','"+jsEscape(this.getUserNick())+"','"+jsEscape(this.getHeadImg())+"','"+jsEscape(this.getUserMobile())+"');"));
			}else if (requestCode == SELECT_ADDERSS_RESULT && resultCode == SELECT_ADDERSS_RESULT) { //选择收货地址返回
				Log.e("SELECT_ADDERSS_RESULT", this.getUserAccount());
				UserAddress ua = (UserAddress) intent.getSerializableExtra("userAddress");
				// The third argument concatenates city and street address before escaping.
				webView.loadUrl(String.format("javascript:icitySelectAddressResult('"+jsEscape(ua.getName())+"','"+jsEscape(ua.getMobile())+"','"+jsEscape(ua.getCity()+ua.getAddress())+"','"+jsEscape(ua.getPostCode())+"');"));
			}else if (requestCode == UPLOAD_PIC && resultCode == UPLOAD_PIC) { // 图片提交成功
				String params = intent.getStringExtra("params");
				Log.e("UPLOAD_PIC", params);
				webView.loadUrl(String.format("javascript:photoUploadSuccess('"+jsEscape(params)+"');"));
			}else if (requestCode == SET_USER_MOBILE && resultCode == SET_USER_MOBILE) { //设置手机号
				String userMobile = this.getUserMobile();
				Log.e("SET_USER_MOBILE", userMobile);
				// The mobile number read after the settings screen returns is passed to
				// icityToSetUserMobileResult.
				webView.loadUrl(String.format("javascript:icityToSetUserMobileResult('"+userMobile+"');"));
			}
		};
		/**
		 * 页面事件 统计
		 * @param eventCode 统计编码
		 */
		@JavascriptInterface
		public void viewClick(String eventCode){
			// Forwards the statistic code to BaseActivity.viewClick and prints any exception
			// rather than letting it reach the page.
			Log.e("viewClick", "eventCode:"+eventCode);
			try {
				context.viewClick(context, eventCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@JavascriptInterface
		public void selectAddress(){
			Log.e("selectAddress", this.getUserAccount());
			// A user who is not logged in gets a plain login screen with no result expected. A
			// logged-in user gets the address manager, which must return SELECT_ADDERSS_RESULT as
			// its result code.
			if(StringHelper.isBlank(this.getUserId_2())){
				Intent intent = new Intent(activity, LoginActivity.class);
				startActivity(intent);
			}else{
				Intent intent = new Intent();
				intent.setClass(context, AddressManageActivity.class);
				intent.putExtra("from", JUMP_FROM);
				startActivityForResult(intent, SELECT_ADDERSS_RESULT);
			}
		}
		@JavascriptInterface
		public void collectBusiness(String userId,String userAccount,String businessId){
			 Log.e("collectBusiness", "----"+businessId);
			if(StringHelper.isNotBlank(userId) && StringHelper.isNotBlank(userAccount) && StringHelper.isNotBlank(businessId)
					){ //商户收藏是要系统传递参数的
				if(userId.equals(this.getUserId_2())){
					new AsyncTask<Void, Void, String>() {
						String resCode; // 1 操作失败   0 操作成功
						String resMsg;
						private Map<String, Object> map1 = null;
						@Override
						protected String doInBackground(Void... params) {
							IcityDataApi api = new IcityDataApi();
							String code;
							try {
								// The save request runs on the AsyncTask background thread. Any
								// exception maps to code "1".
								map1 = api.saveCollection(userId, userAccount, businessId, "00B");
								code = StringHelper.toString(map1.get("res_code"));
							} catch (Exception e) {
								e.printStackTrace();
								code = "1";
							}
							return code;
						}

						protected void onPostExecute(String result) {
							// "0" counts as success only when the call returned a map. A null map
							// forces code "1" and a generic error message.
							if ("0".equals(result)) {
								resCode = "0";
							}else{
								resCode = "1";
							}
							if(map1!=null){
								 resMsg = StringHelper.convertToString(map1.get("res_msg"));
							}else{
								 resMsg = "操作出错,请联系管理员";
								 resCode = "1";
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									webView.loadUrl(String.format("javascript:icityCollectResult('"+jsEscape(resCode)+"','"+jsEscape(resMsg)+"');"));
								}
							});
						};
					}.execute();
				}else{
					 // A userId that differs from the logged-in user is rejected without a network
					 // call.
					 String resCode = "1";
					 String resMsg = "参数不一致,操作失败!";
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							webView.loadUrl(String.format("javascript:icityCollectResult('"+resCode+"','"+resMsg+"');"));
						}
					});
				}
			}else{
				 // Any blank argument is rejected without a network call.
				 String resCode = "1";
				 String resMsg = "缺少参数,操作失败!";
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl(String.format("javascript:icityCollectResult('"+resCode+"','"+resMsg+"');"));
					}
				});
			}
		}
		/**
		 * 跳转到意见反馈
		 */
		@JavascriptInterface
		public void toFeedBackList(){
			Log.e("toFeedBackList", "-------------");
			// Opens the feedback list and then finishes this activity on the UI thread.
			Intent intent = new Intent(context,FeedBackActivity.class);
			startActivity(intent);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.finish();
				}
			});
		}
		@JavascriptInterface
		public void toTaskList(){
			// Opens the task list screen without expecting a result.
			Intent intent = new Intent(context,TaskListActivity.class);
			startActivity(intent);
		}
		/**
		 * 支付接口
		 * @param userId 用户id
		 * @param userAccount 用户账号
		 * @param params  传递的其它参数
		 */
		@JavascriptInterface
		public void icityPayOrder (String userId,String userAccount,String params){
			// A user who is not logged in is sent to login. Payment starts only when the page's
			// userId equals the logged-in id and the current page is on the launch host. Any other
			// combination does nothing.
			Log.e("icityPayOrder", "userId:"+userId+"params:"+params);
			if(StringHelper.isBlank(this.getUserId_2())){
				toLogin(context);
			}else if(StringHelper.isNotBlank(getUserId_2()) && this.getUserId_2().equals(userId) && !otherSite){
					Intent intent = new Intent();
					intent.putExtra("params",params);//支付接口用到的参数
					intent.setClass(context,IcityPayActivity.class);
					startActivityForResult(intent, PAY_RESULT);
			}
		};
		/**
		 * 跳转到地图导航选址
		 * @param placeName:名称
		 * @param placeAddress:地址
		 * @param placeLat:纬度
		 * @param placeLng:经度
		 */
		@JavascriptInterface
		public void toAMapView(String placeName,String placeAddress,String placeLat,String placeLng){
			// Rejects the call if any of the four values is blank or equals "null" ignoring case,
			// so a placeLat of "NULL" shows the toast. Otherwise all four values are passed as
			// strings to the map screen.
			Log.e("toMapView", "placeName:"+placeName+"placeAddress:"+placeAddress+"placeLat:"+placeLat+"placeLng:"+placeLng);
			if((StringHelper.isBlank(placeName) || placeName.toLowerCase().equals("null")) 
					|| (StringHelper.isBlank(placeAddress) || placeAddress.toLowerCase().equals("null"))
					|| (StringHelper.isBlank(placeLat) || placeLat.toLowerCase().equals("null"))
					|| (StringHelper.isBlank(placeLng) || placeLng.toLowerCase().equals("null"))
					 ){
				toast("地点位置信息不全,不能提供导航服务!");
			}else{
				Intent intent = new Intent(context,AddressAMapViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("placeName", placeName);  //收货地址名称
				bundle.putString("placeLng", placeLng); //经度
				bundle.putString("placeLat", placeLat); //纬度
				bundle.putString("placeAddress", placeAddress); //具体的地理位置
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
		/**
		 * 跳转到公交详情
		 * @param lineNo:公交线路编码
		 * @param isUpDown:上或下行
		 * @param lineName:公交线路名称
		 */
		@JavascriptInterface
		public void toBusInfoView(String lineNo,String isUpDown,String lineName ){
			// Both lineNo and lineName are required. isUpDown is forwarded as given, even when
			// null.
			if((lineNo == null || StringHelper.isBlank(lineNo)) || (lineName==null || StringHelper.isBlank(lineName))){
				toast("公交线路信息不全,请联系客服人员!");
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("lineNo",lineNo);
			intent.putExtra("lineName",lineName);
			intent.putExtra("isUpDown",isUpDown);
			intent.setClass(context, New2SmartBusLineInfoActivity.class);
			startActivity(intent);
		};
		/*
		 * 跳转到登录
		 */
		@JavascriptInterface
		public void toLogin(){
			Log.e("toLogin", "------");
			// The login screen must return LOGIN_RESULT as its result code for onActivityResult to
			// notify the page.
			Intent intent = new Intent(activity, LoginActivity.class);
			intent.putExtra("from", JUMP_FROM);
			startActivityForResult(intent, LOGIN_RESULT);
		} 
		/**
		 * 完善资料
		 */
		@JavascriptInterface
		public void toSetUserMobile(){
			Log.e("toSetUserMobile", "------"+context.getUserNick());
				// The screen must return SET_USER_MOBILE for the new number to reach the page.
				Intent intent = new Intent();
				intent.putExtra("type", "00C");
				intent.setClass(context, UserInfoSetActivity.class);
				intent.putExtra("from", JUMP_FROM);
				startActivityForResult(intent, SET_USER_MOBILE);
		} 
		/**
		 * 任务完成
		 * @param taskCode
		 */
		@JavascriptInterface
		public void taskComplate(String taskCode){
			// Runs sendTaskComplate(1, taskCode) on the inherited threadPool, off the bridge
			// thread. Failures are only printed.
			threadPool.execute(new Runnable() {
				@Override
				public void run() {
					try {
						sendTaskComplate(1, taskCode);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		/**
		 * 拍照并上传
		 * @param url :服务地址
		 * @param params :参数
		 * @param maxSize :最大张数,默认6
		 */
		@JavascriptInterface
		public void icityTakePhoto(String url,String params,String maxSize){
			Log.e("icityTakePhoto", url+"------"+params+"-----:"+maxSize);
			// Pages on other hosts cannot start a photo upload, and the call returns silently.
			if (otherSite) {
				return;
			}
				Intent intent = new Intent();
				// A blank or "undefined" maxSize becomes "6". Any other value is passed through as
				// it is.
				intent.putExtra("maxSize",StringHelper.isBlank(maxSize) || "undefined".equals(maxSize)  ? "6" : maxSize);
				intent.putExtra("serverUrl", url);
				intent.putExtra("params", params);
				intent.setClass(context, PicUploadActivity.class);
				startActivityForResult(intent, UPLOAD_PIC);
		} 
		/**
		 * 分享
		 * @param title
		 * @param content
		 * @param url
		 * @param imageUrl
		 */
		@JavascriptInterface
		public void icityShare(final String title,final String content,final String url,final String imageUrl){
			// The share panel is opened on the UI thread with rootView as its view argument.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					context.newShares(context, imageUrl, title, url, content, rootView);
				}
			});
		}
		/**
		 * 查询是否收藏
		 * @param userId
		 * @param userAccount
		 * @param businessId
		 */
		@JavascriptInterface
		public void icityIsCollectBussiness(String userId,String userAccount,String businessId){
			 // Checks whether a merchant is a favourite, using the same argument rules as
			 // collectBusiness. Unlike that method, the server's res_code is passed through as is,
			 // and errors use "-1". The result goes to icityIsCollectBussinessResult.
			 Log.e("icityIsCollectBussiness", "userId:"+userId+"userAccount:"+userAccount+"businessId:"+businessId);
			if(StringHelper.isNotBlank(userId) && StringHelper.isNotBlank(userAccount) && StringHelper.isNotBlank(businessId)
					){ //商户收藏是要系统传递参数的
				if(userId.equals(this.getUserId_2())){
					new AsyncTask<Void, Void, String>() {
						String resCode;
						String resMsg;
						private Map<String, Object> map1 =null;
						@Override
						protected String doInBackground(Void... params) {
							IcityDataApi api = new IcityDataApi();
							String code = "";
							try {
								 map1 = api.isCollectedBusiness(userId, userAccount, businessId);
								 code = StringHelper.toString(map1.get("res_code"));
							} catch (Exception e) {
								e.printStackTrace();
								code = "-1";
							}
							return code;
						}

						protected void onPostExecute(String result) {
							if(map1!= null){
								 resMsg = StringHelper.convertToString(map1.get("res_msg"));
								 resCode = StringHelper.convertToString(map1.get("res_code"));
							}else{
								 resMsg = "操作出错,请联系管理员";
								 resCode = "-1";
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									webView.loadUrl(String.format("javascript:icityIsCollectBussinessResult('"+jsEscape(resCode)+"','"+jsEscape(resMsg)+"');"));
								}
							});
						};
					}.execute();
				}else{
					 String resCode = "-1";
					 String resMsg = "参数不一致,操作失败!";
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							webView.loadUrl(String.format("javascript:icityIsCollectBussinessResult('"+resCode+"','"+resMsg+"');"));
						}
					});
				}
			}else{
				 String resCode = "-1";
				 String resMsg = "缺少参数,操作失败!";
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl(String.format("javascript:icityIsCollectBussinessResult('"+resCode+"','"+resMsg+"');"));
					}
				});
			}
		}
		//拨打电话
		@JavascriptInterface
		public void dialPhone(String phone){
			// ACTION_DIAL only opens the dialer with the number filled in; it does not place the
			// call.
			Intent phoneIntent = new Intent("android.intent.action.DIAL",
			Uri.parse("tel:" + phone));
			startActivity(phoneIntent);
		}
	
		//跳转到内部用户规则
		@JavascriptInterface
	    public void userRule(){
			// Loads the bundled rules page into this same WebView on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("file:///android_asset/about/rule.html");
				}
			});
		}
		//跳转到image 
		@JavascriptInterface
		public void startImg(String url) {
			// Unlike startPhotoView, this uses centerTitle as the anchor view and passes the
			// "topic" type.
			showLargeImageView(context, centerTitle, url, "0", "topic");
		}
		/**
		 * 商户分类
		 * @param categoryId:商户分类ID
		 */
		@JavascriptInterface
		public void openMerchantApp(String categoryId){
			Log.e("openMerchantApp", "----"+categoryId);
			// A blank categoryId shows a toast instead of opening the merchant index.
			if(StringHelper.isNotBlank(categoryId)){
				Intent intent = new Intent();
				intent.putExtra("category_key", categoryId);
				intent.setClass(context, MerchantIndexActivity.class);
				startActivity(intent);
			}else{
				toast("参数为空!");
			}
		};
		/**
		 * 商户详情
		 * @param merchantKey:商户ID
		 */
		@JavascriptInterface
		public void openMerchantDetails(String merchantKey){
			Log.e("openMerchantDetails", "-----"+merchantKey);
			// Opens merchant details for a non-blank key; otherwise shows a toast.
			if(StringHelper.isNotBlank(merchantKey)){
				Intent intent = new Intent();
				intent.putExtra("merchantId", merchantKey);
				intent.setClass(context, MerchantDetailActivity.class);
				context.startActivity(intent);
			}else{
				toast("参数为空!");
			}
		};
		/**
		 * 卡券详情
		 * @param cardKey:卡券ID
		 */
		@JavascriptInterface
		public void openMerchantCard(String cardKey){
			Log.e("openMerchantDetails", "-----"+cardKey);
			// Opens the card detail screen with an empty cardServiceId.
			if(StringHelper.isNotBlank(cardKey)){
				Intent intent = new Intent();
				intent.putExtra("cardId", cardKey);
				intent.putExtra("cardServiceId", "");
				intent.setClass(context, MerchantCardDetailActivity.class);
				context.startActivity(intent);
			}else{
				toast("参数为空!");
			}
		};
		/**
		 * 根据卡券分类打开商户分类
		 * @param cardKey:卡券分类ID
		 */
		@JavascriptInterface
		public void openMerchantIndexByCards(String cardKey){
			Log.e("openMerchantIndexByCards", "-----"+cardKey);
			// Opens the merchant index filtered by card category for a non-blank key.
			if(StringHelper.isNotBlank(cardKey)){
				Intent intent = new Intent();
				intent.putExtra("cards_key", cardKey);
				intent.setClass(context, CardsMerchantIndexActivity.class);
				context.startActivity(intent);
			}else{
				toast("参数为空!");
			}
		};
		//js调用android
		@JavascriptInterface
		public void getUrl(String order) { 
			// Splits the argument on commas. If the first part contains the login URL, login opens
			// with the second part as HTTPURL, or the current url if there is no second part. For
			// example, "<login>,page2" gives HTTPURL "page2". Any other value, including an empty
			// one, shows a dialog asking the user to log in.
			if (order != null && !order.equals("")) {
					String[] urls = order.split(",");
				if (urls[0].contains(Configuration.getLoginUrl())) {
					Intent intent = new Intent(activity, LoginActivity.class);
					bundle = new Bundle();
					bundle.putString("HTTPURL", urls.length > 1 ? urls[1] : url);
					bundle.putString("CONTENT", content);
					bundle.putString("APPNAME", appName);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
					new AlertDialog.Builder(context)
							.setTitle("提示")
							.setMessage("先到个人中心登陆一下吧！")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// Sets RESULT_OK on this activity before opening the
											// login screen. "取消" only closes the dialog.
											setResult(RESULT_OK);
											Intent intent = new Intent(context,LoginActivity.class);
											startActivity(intent);
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).show();
						}
					});
				}
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
				new AlertDialog.Builder(context)
						.setTitle("提示")
						.setMessage("先到个人中心登陆一下吧！")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										setResult(RESULT_OK);
										Intent intent = new Intent(context,
												LoginActivity.class);
										startActivity(intent);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
									}
								}).show();
					}
				});
			}
		}

	// 在界面线程里提示：JS 接口在 JavaBridge 线程里调用
	private void toast(final String msg) {
		// Posting to the UI thread lets bridge methods show toasts from their own thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 转义JS字符串参数
	private static String jsEscape(Object o) {
		// String.valueOf turns null into "null". Backslashes are replaced first so the backslashes
		// added by later replacements are not doubled. For example, it's becomes it\'s, and a line
		// break becomes \n.
		return String.valueOf(o).replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r").replace("%", "\\x25");
	}

	@Override
	public void onBackPressed() {
		// Steps back one history entry and shows the home button. With no history left, the
		// activity closes.
		if(webView.canGoBack()){
			webView.goBackOrForward(-1);
			toIndex.setVisibility(View.VISIBLE);
		}else{
			this.finish();
		}
	}
	/**
	 * 添加返回键监听,返回历史记录
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		//如果访问出错，规则处理返回事件
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// On the bundled error page, the back key closes the activity instead of going through
			// the history.
			String url = webView.getUrl();
			 // 处理点击事件
		     if("file:///android_asset/error.html".equals(url)){
		    	 this.finish();
		    	 return true;
		     }
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Same rules as the back key, for the header back control: the error page exits, otherwise the
	 * history steps back while possible, and then the activity closes.
	 */
	public void toBack() {
		String url = webView.getUrl();
		 // 处理点击事件
	     if("file:///android_asset/error.html".equals(url)){
	    	 this.finish();
	     }else if(webView.canGoBack()){
				webView.goBackOrForward(-1);
				toIndex.setVisibility(View.VISIBLE);
		}else{
			this.finish();
		}
	}
	@Override
	public void toBack(View view) {
		// Routes the view-based BaseActivity back handler to the same logic.
		toBack();
	}
	
	@Override
	public void finish() {
		// Checks for null because finish can run from onCreate before initView has assigned the
		// WebView.
		if (webView != null) {
			webView.stopLoading();
		}
		super.finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is detached from its parent before destroy, and the static Cache.context
		// reference set in onCreate is cleared.
		if (webView != null) {
			webViewRootLayout.removeView(webView);
			webView.destroy();
		}
		Cache.context=null;
	}
}
