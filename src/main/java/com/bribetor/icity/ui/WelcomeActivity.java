/*
 * Runs the splash screen: it sizes the layout from the screen metrics, reads an optional push
 * value from the "extra" intent extra, loads the expression lists on a worker thread and
 * configures the WebView before deciding whether to start. When offline on first run it only shows
 * a blocking dialog; otherwise init() sends old crash logs and starts InitWelAsy, which reads the
 * stored init parameters. A force-update flag leads to a server version check and possibly an
 * update dialog; otherwise a stored loading-ad config decides what the WebView shows, how long the
 * countdown runs and what a tap opens. Most paths end in toMain(...) followed by finish(), and the
 * back handlers use the page counters total, totalf and index to decide between WebView history
 * and leaving.
 */
package com.bribetor.icity.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.bribetor.icity.R;
import com.bribetor.icity.model.Expression;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.service.NewSmartBusRemindService;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.CompleteQuit;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.InitExpression;
import com.bribetor.icity.util.InitNewExpression;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.MD5Util;
import com.bribetor.icity.util.NetworkHelper;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;
import com.bribetor.icity.widget.NoTouchScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class WelcomeActivity extends BaseActivity {

	/**
	 * Static, so other screens can read them; they hold empty lists until the worker thread
	 * started in onCreate replaces them, and the same lists are also copied into Cache.
	 */
	public static List<Expression> expressionList = new ArrayList<Expression>();//初始化完成表情数据
	public static List<Expression> expressionNewList = new ArrayList<Expression>();

	private Activity activity;
	private String dates;
	private BaseActivity context;
	private TimeCount timeCount;
	private TextView jumpTv;//跳转页面
	private TextView onClickTv;
	private TextView scrollTv;
	private String url;
	private String body;
	private String content;
	private WebView webView;
	/**
	 * Page counters: total grows on each page start and each load error, totalf on each page
	 * finish, and index is only ever decremented by the back handlers, which compare all three.
	 */
	private int index = 0;
	private int total = 0;
	private int totalf = 0;
	private NoTouchScrollView ntsv;
	private int height;
	private int screenHeight;
	private int screenWidth;
	private RelativeLayout footer;
	private ImageView foot_img;
	private RelativeLayout contentRL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setBackgroundDrawable(null);
		super.onCreate(savedInstanceState);

		ShareSDK.initSDK(this);//初始化SDK
		setContentView(R.layout.welcome);
		context = this;
		activity = this;

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		// Content height is the screen height minus DisplayUtil.dip2px(this, 80), leaving room for
		// the footer; it is used for contentRL, the WebView and the tap overlay.
		height=screenHeight - DisplayUtil.dip2px(WelcomeActivity.this, 80);
		foot_img=(ImageView) findViewById(R.id.foot_img);
		footer=(RelativeLayout) findViewById(R.id.footer);
		ViewGroup.LayoutParams params1 = foot_img.getLayoutParams();
		params1.width = dm.widthPixels;
		// Footer image keeps the 180/1334 ratio of screen height; multiplying first keeps integer
		// division from yielding 0, e.g. 1920 * 180 / 1334 = 259 px.
		params1.height = screenHeight * 180 / 1334;
		foot_img.setLayoutParams(params1);
		ntsv=(NoTouchScrollView) findViewById(R.id.ntsv);
		jumpTv = (TextView) findViewById(R.id.jumpTv);
		onClickTv = (TextView) findViewById(R.id.loading_click);
		webView = (WebView)findViewById(R.id.web_view);
		contentRL=(RelativeLayout)findViewById(R.id.contentRL);
		scrollTv=(TextView)findViewById(R.id.scroll_tv);
		android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.width=screenWidth;lp.height=height;
		contentRL.setLayoutParams(lp);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		rlp.width=screenWidth;
		rlp.height=height;
		webView.setLayoutParams(rlp);
		// The WebView and the tap overlay share one params object, so the overlay covers the
		// WebView exactly and catches the first tap on the ad.
		onClickTv.setLayoutParams(rlp);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		llp.width=screenWidth;
		llp.height=screenHeight;
		scrollTv.setLayoutParams(llp);
		/****接受推送传来的数值*****/
		bundle =this.getIntent().getExtras();
		// Without extras dates stays null; it is still passed to InitWelAsy and toMain.
		if(bundle!=null){
			dates=bundle.getString("extra");
		}
		Log.v("WelcomeActivity","=====================接受到的dates为："+dates);

		CompleteQuit.getInstance().addActivity(this);
		// Expression parsing runs off the UI thread; until it finishes, readers see the previous
		// (initially empty) lists.
		new Thread(new Runnable() {
			@Override
			public void run() {
				expressionList = InitExpression.initExpression();
				expressionNewList = InitNewExpression.initNewExpression();
				Cache.FACE_LIST = expressionList;
				Cache.FACE_NEW_LIST = expressionNewList;
			}
		}).start();

		initWebView();

		// Offline on first run shows a non-cancelable dialog whose only button finishes the
		// activity; offline on later runs still calls init() as if online.
		if (!NetworkHelper.isConnected(this)) { // 网络异常
			if (isFirstRun()) {
				// 第一次运行,如果没有网络连接,就退出
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("网络异常,请检查网络连接!");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish(); // 退出
							}
						}
				);
				builder.setCancelable(false);
				builder.create().show();
			} else {
				init();
			}
		} else { // 网络连接正常
			init();
		}
		// The service starts on every path, including the first-run offline dialog.
		initService();
	}

	/**
	 * 初始化service
	 */
	private void initService() {
		Intent intent = new Intent(activity, NewSmartBusRemindService.class);
		activity.startService(intent);
	}

	/*启动初始化*/
	private void init(){

		// The token request and InitWelAsy start before the crash-log thread; the skip button is
		// wired last, so it only works once init() has run.
		getTokenData();
		new InitWelAsy().execute(dates);

		// 将之前遗漏的错误日志发送到服务器
		new Thread(){
			private IcityDataApi api;
			@Override
			public void run() {
				try {
					this.api = new IcityDataApi();
					// 判断目录是否存在，不存在先创建
					String path = Environment.getExternalStorageDirectory().getPath() + "/icity/crash/";
					File dir = new File(path);
					if(!dir.exists()){ // 不存在，先创建
						dir.mkdirs();
					}
					// 取到该目录下的所有文件名
					String[] fileNames = dir.list();
					// Each file is uploaded with the user account; any exception ends the loop, so
					// files after a failing one are not sent on this run.
					if(null != fileNames && fileNames.length > 0){
						String fileNamePath;
						for(int i=0;i<fileNames.length;i++){
							fileNamePath = path + fileNames[i];
							this.api.uploadFileLog(fileNamePath, getUserAccount());
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}.start();

		jumpTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling the countdown stops its onFinish from calling toMain a second time
				// after the user skips.
				if (timeCount != null) {
					timeCount.cancel();
				}
				toMain(dates);
				finish();
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(){
		// The private "database" directory becomes the geolocation database path; the database
		// path set from it here is replaced by cacheDirPath a few lines later, since the later
		// setDatabasePath call wins.
		String dir = getApplicationContext().getDir("database",MODE_PRIVATE).getPath();
		WebSettings webSettings = webView.getSettings();
		webSettings.setAllowFileAccess(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setSupportZoom(false);
		webSettings.setSavePassword(true); // 注意安全问题
		webSettings.setAppCacheEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setJavaScriptEnabled(true); // 支持JS
		webSettings.setGeolocationEnabled(false); // 禁用地理定位
		webSettings.setGeolocationDatabasePath(dir);
		webSettings.setDatabasePath(dir);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		String cacheDirPath = getFilesDir().getAbsolutePath() + "/icity/Cache/";
		webSettings.setDatabasePath(cacheDirPath);
		webSettings.setAppCachePath(cacheDirPath);
		webSettings.setAppCacheEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		// From Lollipop on, mixed content is allowed in compatibility mode and single-column
		// layout is used; older versions use narrow columns.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			// android 5.0以上默认不支持Mixed Content
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		} else {
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		}
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links open inside this WebView instead of an external browser.
				view.loadUrl(url); // 页面连接
				return true;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Counts every page start, including pages opened from links, for the
				// back-navigation checks.
				total++ ;
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				totalf++;
				super.onPageFinished(view, url);
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// An error counts as a start but not a finish, and the local error page is loaded
				// in its place; toBack finishes when it sees that page.
				total++;
				Toast.makeText(getApplicationContext(), "网络出错了 -_-|||", Toast.LENGTH_SHORT).show();
				webView.loadUrl("file:///android_asset/error.html");
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timeCount != null) {
			timeCount.cancel();
		}
		// The WebView is detached from its parent before destroy(); onDestroy also cancels the
		// countdown, so a timer started just before a finish() never reaches onFinish.
		contentRL.removeView(webView);
		webView.removeAllViews(); 
		webView.destroy();
		CompleteQuit.getInstance().remove(this);
	}

	/**
	 * Countdown for the loading ad: onTick rewrites the skip label every interval and onFinish
	 * goes to the main screen.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 回调间隔
		}
		@Override
		public void onFinish() {// 计时完毕后的回调
			toMain(dates);
			finish();
		}
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程
			// Integer division truncates, e.g. 4600 ms remaining shows "跳过4S".
			jumpTv.setText("跳过" + millisUntilFinished / 1000 + "S");
		}
	}

	/**
	 * The background step only copies the push value into data and returns "0"; all decisions run
	 * in onPostExecute on the UI thread.
	 */
	protected class InitWelAsy extends AsyncTask<String, Integer, String> {
		private String data;
		private String isForceUpdate = "0";//是否为硬更新，默认为0
		private Map<String,Object> loadingImg;

		@Override
		protected String doInBackground(String... params) {
			data=params[0];
			return "0";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Map map=getInitParams();//获取全局变量
			// Concatenating with "" turns a missing value into the text "null", which is what gets
			// logged and parsed.
			String bgImgSrc=""+map.get("loading_imgjson");
			Log.e("loading_imgjson",bgImgSrc);
			loadingImg= JSONUtil.readJsonMapObject(bgImgSrc);
			// A missing flag becomes "null", which is not "1", so the ad path is taken.
			isForceUpdate=""+map.get("is_force_update");
			if("1".equals(isForceUpdate)){//硬更新
				try {
					// Force-update path: asks the server for update info using the client version,
					// then decides between the update dialog and the main screen.
					new AsyncTask<Void, Void, Map<String,Object>>() {
						// Starts from the stored flag, so a failed request still shows the update
						// dialog; a reply replaces it.
						String isForceUpdate = InitWelAsy.this.isForceUpdate;
						@Override
						protected Map<String, Object> doInBackground(Void... params) {
							IcityDataApi api = new IcityDataApi();
							Map<String,Object> isUpdate = null;
							try {
								isUpdate = api.getIsUpdate(getClientVersion());
							} catch (Exception e) {
								e.printStackTrace();
							}
							return isUpdate;
						}

						@Override
						protected void onPostExecute(final Map<String, Object> result) {
							super.onPostExecute(result);
							// A null reply means the request failed or returned nothing; the
							// decision is then posted with the stored flag, which is "1" on this
							// path, so the update dialog appears.
							if(result==null){
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (!activity.isFinishing() && "1".equals(isForceUpdate)) {
											createUpdateDialog(new UpdateButtonOptions(){
												@Override
												public void update() {
													// Without a network the update button just closes
													// the screen; otherwise it starts the forced update.
													if (!getNetWorkState()) { // 无网络连接，退出
														finish();
													} else {
														WelcomeActivity.this.forceUpdate();
													}
												}
												@Override
												public void cancle() {
													finish();
												}
											});
										} else if (!activity.isFinishing()) {
											jumpTv.setVisibility(View.GONE);
											toMain(data);
											finish();
										}
									}
								}, 0);return;
							}
							try{
								// The reply's client_info map is saved back as init parameters,
								// with client_vision renamed to client_version and the new
								// is_force_update flag stored.
								Map<String, String> paramsmap = (Map<String, String>)result.get("client_info");
								String vision = StringHelper.toString(paramsmap.get("client_vision"));
							 	StringHelper.toString(paramsmap.get("client_down_url"));// 升级下载地址
								StringHelper.toString(paramsmap.get("client_ver_desc")); // 新版本特性描述
								isForceUpdate = StringHelper.toString(paramsmap.get("is_force_update"));
								paramsmap.remove("client_vision");
								paramsmap.put("client_version", vision);
								paramsmap.put("is_force_update", isForceUpdate);
								savaInitParams(paramsmap);//存入数据
								// The finally block runs after both returns, so the dialog-or-main
								// decision is posted on success and on failure alike. A failure
								// before the next field is read leaves the stored flag.
								return;
							}catch(Exception ex){

								ex.printStackTrace();
								return;
							}finally{
								// Posted with no delay, this runs after the reply was saved and
								// uses whichever isForceUpdate value the try block reached.
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										// 弹出升级框
										if (!activity.isFinishing() && "1".equals(isForceUpdate)) {
											createUpdateDialog(new UpdateButtonOptions(){
												@Override
												public void update() {
													if (!getNetWorkState()) { // 无网络连接，退出
														finish();
													} else {
														WelcomeActivity.this.forceUpdate();
													}
												}

												@Override
												public void cancle() {
													finish();
												}
											});
										} else if (!activity.isFinishing()) {
											// Hides the skip label before leaving so it is not
											// left showing while the screen closes.
											jumpTv.setVisibility(View.GONE);
											toMain(data);
											finish();
										}
									}
								}, 0);}
						}
					}.execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				// No ad config means no splash ad: go straight to the main screen.
				if(loadingImg==null || loadingImg.isEmpty() ){
					jumpTv.setVisibility(View.GONE);
					toMain(data);
					finish();
					return;
				}
				String adInfoKey = "" + loadingImg.get("AD_INFO_KEY");
				String showContent = StringHelper.convertToString(loadingImg.get("SHOW_CONTENT"));
				String showType = StringHelper.convertToString(loadingImg.get("SHOW_TYPE"));
				String jumpType = StringHelper.convertToString(loadingImg.get("JUMP_TYPE"));
				url = StringHelper.convertToString(loadingImg.get("JUMP_URL"));
				content = StringHelper.convertToString(loadingImg.get("DETAIL_CONTENT"));
				// LOADING_TIME is in seconds; 0 (missing or unparsable) falls back to 5, giving a
				// 5000 ms countdown.
				int timeStr =StringHelper.convertToInt(loadingImg.get("LOADING_TIME"));
				if(timeStr==0){
					timeStr=5;
				}
				int time=timeStr*1000;//时间单位毫秒
				// SHOW_TYPE "2" means SHOW_CONTENT is HTML wrapped in a page; any other type
				// treats it as a URL; blank content skips the ad.
				if(StringUtils.isNotBlank(showContent)){
					if ("2".equals(showType)){
						String body;
						if (StringUtils.isNotBlank(showContent)) {
							body = "<html><body id='out1' style=\"width:100%;height:100%\">"
									+ showContent + "</body></html>";
						} else{
							body = "<html><body><p>页面信息为空，请联系管理员!</P> </body></html>";
						}
						webView.loadDataWithBaseURL(null, body, "text/html", "UTF-8", null);
					}else {
						viewClick(context, "Event2_AD_Loding_Click");
						webView.loadUrl(showContent);
					}
				}else {
					toMain(data);
					finish();
					return;
				}
				// The countdown starts only when ad content was loaded, ticking once per second.
				timeCount = new TimeCount(time, 1000);
				timeCount.start();// 开始计时
				// JUMP_TYPE "3" sets no tap action, so the ad just runs out; "2" opens JUMP_URL
				// and "1" shows DETAIL_CONTENT when tapped.
				if ("3".equals(jumpType)) {

				} else if ("2".equals(jumpType)) {//跳转url地址
					if(StringUtils.isNotBlank(url)){
						onClickTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The first tap hides the overlay, stops the countdown and changes
								// the skip label to an enter prompt, so the user stays until
								// choosing to leave.
								onClickTv.setVisibility(View.GONE);
								if(timeCount!=null){
									timeCount.cancel();
									jumpTv.setText("点击进入爱城市");
								}
								String oriDigest = getUserAccount()
										+ "android"
										+ TimeHelper.getCurrentDateFor();
								String digest = MD5Util.toMD5(oriDigest);
								// VersionName
								String versionName = "";
								PackageManager packageManager = activity.getPackageManager();
								try {
									PackageInfo packageInfo = packageManager.getPackageInfo("com.bribetor.icity", 0);
									versionName = packageInfo.versionName;
								} catch (PackageManager.NameNotFoundException e) {
									e.printStackTrace();
								}
								viewClick(context, "Event2_AD_Loding_Click");
								webView.loadUrl(url);
								if(StringHelper.isNotBlank(adInfoKey)){
									adViewLog(adInfoKey);
								}
							}
						});
					}else{
						// A URL jump with no URL leaves at once, even though the ad was already
						// loaded.
						toMain(data);
						finish();
					}
				} else if ("1".equals(jumpType)) {//跳转文章详情
					if(StringUtils.isNotBlank(content)){
						onClickTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {									
								onClickTv.setVisibility(View.GONE);
								if(timeCount!=null){
									timeCount.cancel();
									jumpTv.setText("点击进入爱城市");
								}
								if(StringUtils.isNotBlank(content)){
									// Stored in the body field so the back handlers can reload
									// this article when no URL is set.
									body = "<html><body id='out1' style='width:100%;height:100%;'>"
										+ content + "</body></html>";
								}
								else{
									body = "<html><body><p>暂无活动信息！</P> </body></html>";
								}
								webView.loadDataWithBaseURL(null,body, "text/html", "UTF-8", null);
								if(StringHelper.isNotBlank(adInfoKey)){
									adViewLog(adInfoKey);
								}
							}
						});
					}else{
						toMain(data);
						finish();
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Exactly one page started and finished with no back steps means only the ad is showing,
		// so back goes to the main screen.
		if (total == 1 && index == 0 && totalf==1) {
			toMain(dates);
			finish();
		}
		else if (webView.canGoBack()) {
			// Going back subtracts two from each page counter; with no URL the stored article body
			// is reloaded and all counters reset to zero instead of using history.
			index -- ;
			total = total - 2;
			totalf = totalf-2;
			if (url == null || url.equals("")) {
				webView.loadDataWithBaseURL(null, body, "text/html", "UTF-8", null);
				total = 0;
				index = 0;
				totalf = 0;
			} else {
				webView.goBack();
			}
		} else {
			// Nothing to go back to in the WebView, so leave for the main screen.
			toMain(dates);
			finish();
		}
	}
	
	@Override
	public void toBack(View v) {
		if (total == 1 && index == 0 && totalf==1) {
			toMain(dates);
			finish();
		}
		else if (webView.canGoBack()) {
			index -- ;
			total = total - 2;
			totalf = totalf-2;
			if (url == null || url.equals("")) {
				webView.loadDataWithBaseURL(null, body, "text/html", "UTF-8", null);
				total = 0;
				index = 0;
				totalf = 0;
			} else {
				webView.goBack();
			}
		} else {
			finish();
		}
		// Whatever branch ran, landing on the local error page closes the screen.
		String url = webView.getUrl();
		if("file:///android_asset/error.html".equals(url)){
			finish();
		}
	}

	@Override
    protected void onResume() {
		super.onResume();
		// JPush is told of resume and pause in pairs with the activity lifecycle.
		JPushInterface.onResume(activity);
	}

	@Override
    public void onPause() {
		super.onPause();
		JPushInterface.onPause(activity);
    }
}
