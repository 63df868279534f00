/*
 * Runs the splash screen: it sizes a content area and a WebView to the screen, lets the user drag
 * the skip label upward to leave early, and starts background work (emoticon loading, crash-log
 * upload, the reminder service). InitWelAsy then reads the stored init params and either runs a
 * forced-update check or shows a loading ad for a countdown before toMain(dates) leaves. The
 * fields url, body, content and timeCount are shared between the ad setup, the click handlers and
 * the back handlers. The counters total, totalf and index are updated by the WebViewClient and
 * read by toBack and onBackPressed to decide between going back in the WebView and leaving.
 */
package com.bribetor.icity.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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

public class WelcomeActivityBack extends BaseActivity {

	private Activity activity ;
	/**
	 * Replaced as a whole by the background thread started in onCreate, which also puts the same
	 * list into Cache.FACE_LIST.
	 */
	public static List<Expression> expressionList=new ArrayList<Expression>();
	
	private TextView jumpTv;
	private TextView onClickTv;
	private WebView webView;
	private RelativeLayout contentRL;
	/**
	 * Taken from the "extra" intent string and passed to toMain; it stays null when the intent
	 * carries no extras.
	 */
	private String dates;
	/**
	 * Jump URL from the ad data; the back handlers call goBack only when it is non-blank, and
	 * otherwise reload body and reset the counters.
	 */
	private String url;
	private String content;
	private TextView scrollTv;
	private NoTouchScrollView ntsv;
	/**
	 * Only y is used: the last raw y of the current drag.
	 */
	private Point point = new Point();
	private int screenHeight;
	private int screenWidth;
	/**
	 * Screen height minus the pixel value of 80dp; the content area, the WebView and the click
	 * overlay all use it.
	 */
	private int height;
	/**
	 * Sum of vertical drag since ACTION_DOWN; a negative value means the finger moved up.
	 */
	private int offsetsum;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, or the platform rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(this);
		setContentView(R.layout.welcome);
		
		activity=WelcomeActivityBack.this;

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		
		// For example, on a 1920 px screen where 80dp is 240 px, height is 1680.
		height = screenHeight - DisplayUtil.dip2px(this, 80);
		
		ntsv = (NoTouchScrollView) findViewById(R.id.ntsv);
		
		jumpTv = (TextView) findViewById(R.id.jumpTv);
		onClickTv = (TextView) findViewById(R.id.loading_click);
		webView = (WebView) findViewById(R.id.web_view);
		contentRL = (RelativeLayout) findViewById(R.id.contentRL);
		scrollTv = (TextView) findViewById(R.id.scroll_tv);
		
		// The content area, WebView and overlay fill this reduced height, while scrollTv below
		// them gets a full screen height, so the scroll view has room to scroll up by
		// screenHeight.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.width = screenWidth ;
		lp.height = height;
		contentRL.setLayoutParams(lp);
		
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		rlp.width = screenWidth ;
		rlp.height = height;
		webView.setLayoutParams(rlp);
		onClickTv.setLayoutParams(rlp);
		
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		llp.width = screenWidth ;
		llp.height = screenHeight;
		scrollTv.setLayoutParams(llp);
		
		// Returns true for every event, so the label consumes the whole gesture.
		jumpTv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN: // 手指在控件上按下监听
					// A new drag restarts both the reference point and the running sum.
					point.y = (int) event.getRawY();
					offsetsum = 0;
					
					break;
				case MotionEvent.ACTION_UP: // 手指在控件上抬起监听
					// Only upward drags act. For example, moves summing to -350 scroll to
					// screenHeight, cancel the countdown and go to main, while -120 snaps back to
					// 0. A net downward drag leaves the scroll position where it is.
					if (offsetsum < 0) {
						if (offsetsum < -300) {
							ntsv.smoothScrollTo(0, screenHeight);
							if (null != timeCount) {
								timeCount.cancel();
							}
							toMain(dates);
						}else {
							ntsv.smoothScrollTo(0, 0);
						}
					}
					break;
				case MotionEvent.ACTION_MOVE: // 手指在控件上停留时移动执行监听
					int y = (int) event.getRawY();
					// The scroll moves opposite to the finger delta, so the content follows the
					// finger. A move up of 40 px gives offsety -40 and scrollBy(0, 40).
					int offsety = y - point.y;
					offsetsum += offsety;
					point.y = (int) event.getRawY();
					ntsv.scrollBy(0, -offsety);

					break;
				}
				return true;
			}
		});
		bundle = getIntent().getExtras();
		if (bundle != null) {
			dates = bundle.getString("extra");
		}
		System.out.println("=====================接受到的dates为："+dates);

		// Registered here and removed again in onDestroy.
		CompleteQuit.getInstance().addActivity(this);
		
		//初始化表情
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread because loading expressions is not needed to show the
				// splash.
				expressionList=InitExpression.initExpression();
				Cache.FACE_LIST=expressionList;
			}
		}).start();

		// Installs the WebViewClient before init, because InitWelAsy may load content into the
		// WebView.
		initWebView();
		// When offline, only the first run is blocked by a dialog that cannot be cancelled and
		// whose button finishes the activity. Later runs go on to init without a network.
		if (!NetworkHelper.isConnected(this)) {
			if(isFirstRun()){
				AlertDialog.Builder builder=new AlertDialog.Builder(this);
				builder.setMessage("网络异常,请检查网络连接!");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						WelcomeActivityBack.this.finish();
					}
				});
				builder.setCancelable(false);
				builder.create().show() ;
			}else {
				init();
			}
		} else {
			init();
		}
		
		// Started on every path, including the one where the offline dialog will close the screen.
		initService() ;	
	}
	private void initService() {
		Intent intent = new Intent(activity,NewSmartBusRemindService.class);
		activity.startService(intent);
	
	}
	private void init() {
		// InitWelAsy only forwards dates to its main-thread step. The thread below uploads each
		// file in the external icity/crash folder with the user account. Because the loop sits
		// inside the try, the first exception also stops the remaining uploads.
		new InitWelAsy().execute(dates);
		new Thread() {
			IcityDataApi api ;
			@Override
			public void run() {
				try {
					api = new IcityDataApi() ;
					String path = Environment.getExternalStorageDirectory().getPath()+"/icity/crash/" ;  
					File file = new File(path) ;
					// The folder is created when missing; file.list() can still return null, which
					// the check below guards against.
					if(!file.exists()){
						file.mkdirs() ;
					}
					String[] names = file.list() ;
					if(names != null && names.length > 0){
						for (int i = 0; i < names.length; i++) {
							String fileNamePath = path + names[i] ;
							api.uploadFileLog(fileNamePath, getUserAccount()) ;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	
		
		// The countdown is cancelled first so its onFinish cannot call toMain a second time.
		jumpTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (null != timeCount) {
					timeCount.cancel();
				}
				toMain(dates);
			}
		});
	}	
	private void loading(){

	}
	
	/**
	 * 初始化WebView
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(){
		// This private "database" folder ends up only as the geolocation path, because
		// setDatabasePath is called again below with cacheDirPath.
		String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		WebSettings webSettings = webView.getSettings();
		webSettings.setAllowFileAccess(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setSupportZoom(false);
		webSettings.setSavePassword(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setGeolocationEnabled(false);
		webSettings.setGeolocationDatabasePath(dir);
		webSettings.setDatabasePath(dir);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		String cacheDirPath = this.getFilesDir().getAbsolutePath()+"/icity/Cache/";
		webSettings.setDatabasePath(cacheDirPath);
		webSettings.setAppCachePath(cacheDirPath);
		webSettings.setAppCacheEnabled(true);				
		
		
				
		// Every link opens inside this same WebView. onPageStarted and onPageFinished count into
		// total and totalf. An error also bumps total, shows a toast and loads the bundled error
		// page.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				total++;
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
				total++;
				Toast.makeText(getApplicationContext(), "网络出错了 -_-|||", Toast.LENGTH_SHORT).show();
				webView.loadUrl("file:///android_asset/error.html");
			}
		});
	}
	
	private String body ;
	/**
	 * Created only in the ad branch of InitWelAsy, so every use checks it for null.
	 */
	private TimeCount timeCount;
	
	/**
	 * WebView开始加载页面的次数
	 */
	private int total=0;
	/**
	 * WebView加载完成页面的次数
	 */
	private int totalf=0;
	/**
	 * Only decremented or reset to 0 by the back handlers.
	 */
	private int index=0;
	
	/**
	 * 广告页面点击跳过计时器
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			toMain(dates);
			WelcomeActivityBack.this.finish();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			jumpTv.setText((millisUntilFinished / 1000)
					+ "S后进入 上滑跳过");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != timeCount) {
			timeCount.cancel();
		}
		CompleteQuit.getInstance().remove(this);
	}
	
	@Override
	public void toBack(View view) {
		// One page started and finished and no history step taken means only the ad is showing, so
		// the user leaves to main. Otherwise each back step subtracts 2 from both counters; for
		// example, 3 and 3 become 1 and 1, so the next back press leaves. With no history the
		// screen closes without toMain.
		if (total==1&&index==0&&totalf==1) {
			toMain(dates);
			finish();
		}else if (webView.canGoBack()) {
			index--;
			total=total-2;
			totalf=totalf-2;
			if(url!=null&&!url.equals("")){
				webView.goBack();
			}else {
				// Used when there is no jump URL: it reloads the HTML kept in body and zeroes the
				// counters, so the next back press leaves.
				webView.loadDataWithBaseURL(null, body, "text/html", "UTF-8",null);
				total=0;
				index=0;
				totalf=0;
			}
		}else {
			finish();
		}
		// This local url shadows the field. After any branch, landing on the bundled error page
		// closes the screen.
		String url = webView.getUrl();
		if ("file:///android_asset/error.html".equals(url)) {
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		if (total==1&&index==0&&totalf==1) {
			toMain(dates);
			finish();
		}else if (webView.canGoBack()) {
			index--;
			total=total-2;
			totalf=totalf-2;
			if(url!=null&&!url.equals("")){
				webView.goBack();
			}else {
				webView.loadDataWithBaseURL(null, body, "text/html", "UTF-8",null);
				total=0;
				index=0;
				totalf=0;
			}
		}else {
			toMain(dates);
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with JPushInterface.onPause in onPause so the push library follows the activity
		// lifecycle.
		JPushInterface.onResume(activity);
	}

	@Override
	public void onPause() {
		super.onPause();
		JPushInterface.onPause(activity);
	}
	
/**
 * doInBackground only keeps dates in data. All the decisions run in onPostExecute on the main
 * thread, where the views can be touched.
 */
protected class InitWelAsy extends AsyncTask<String, Integer, String> {

	private String data;
	private String isForceUpdate = "0";
	private Map<String, Object> loadingImg ;

	@Override
	protected String doInBackground(String... params) {
		data = params[0];
		return "0";
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		Map map = getInitParams() ;
		// Appending "" turns a missing key into the string "null", so is_force_update must be
		// exactly "1" to take the update path.
		String bgImgSrc = map.get("loading_imgjson") + "";
		Log.e("loading_imgjson", bgImgSrc);
		loadingImg = JSONUtil.readJsonMapObject(bgImgSrc);
		isForceUpdate = map.get("is_force_update")+"";
		if ("1".equals(isForceUpdate)) {
			// 是否强制更新
			try {
				// getIsUpdate runs in the background; an exception leaves the result null, which
				// the branch below handles.
				new AsyncTask<Void, Void, Map<String, Object>>() {
					
					// A copy of the outer flag, so the value from the server response can
					// overwrite it without changing InitWelAsy.
					String isForceUpdate = InitWelAsy.this.isForceUpdate;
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

					@SuppressWarnings({ "unchecked" })
					@Override
					protected void onPostExecute(Map<String, Object> result) {
						super.onPostExecute(result);
						
						if (null == result) {
							// The delay of 0 queues the check behind the current message. The
							// update button calls forceUpdate only when getNetWorkState reports a
							// network, and finishes otherwise.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (!activity.isFinishing()&& "1".equals(isForceUpdate)) {
										createUpdateDialog(new UpdateButtonOptions() {
											@Override
											public void update() {
												if(!getNetWorkState()){
													finish();
												}else{
													forceUpdate();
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
										WelcomeActivityBack.this.finish();
									}
								}
							},0);
						} else {
							try {
								// Renames client_vision to client_version, stores the server's
								// is_force_update and saves the map. The finally block posts the
								// decision even when this parsing throws; a flag other than "1"
								// hides the skip label and goes to main.
								Map<String, String> map = (Map<String, String>) result
										.get("client_info");
								String vision = StringHelper.toString(map
										.get("client_vision"));
								StringHelper.toString(map
										.get("client_down_url"));
								StringHelper.toString(map
										.get("client_ver_desc"));
								isForceUpdate = StringHelper.toString(map
										.get("is_force_update"));
								map.remove("client_vision");
								map.put("client_version", vision);
								map.put("is_force_update", isForceUpdate);
								savaInitParams(map);
							} catch (Exception ex) {
								ex.printStackTrace();
							}finally{
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (!activity.isFinishing()&& "1".equals(isForceUpdate)) {
											createUpdateDialog(new UpdateButtonOptions() {
												@Override
												public void update() {
													if(!getNetWorkState()){
														finish();
													}else{
														forceUpdate();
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
											WelcomeActivityBack.this.finish();
										}
									}
								},0);
							}
						}
					}
				}.execute(); // 开始检查是否更新
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// An empty or unparsable ad map hides the skip label and goes straight to main.
			if(loadingImg !=null && !loadingImg.isEmpty()){
				String adInfoKey = loadingImg.get("AD_INFO_KEY")+"";
				String showContent = StringHelper.convertToString(loadingImg.get("SHOW_CONTENT"));
				String showType = StringHelper.convertToString(loadingImg.get("SHOW_TYPE"));
				String jumpType = StringHelper.convertToString(loadingImg.get("JUMP_TYPE"));
				url = StringHelper.convertToString(loadingImg.get("JUMP_URL"));
				content = StringHelper.convertToString(loadingImg.get("DETAIL_CONTENT"));
				//展示时间
				String timeStr = StringHelper.convertToInt(loadingImg.get("LOADING_TIME")) + "";
				int time;
				if(timeStr.equals("0")){
					timeStr = "5";
				}
				time = Integer.parseInt(timeStr) * 1000;
				
				if (StringUtils.isNotBlank(showContent)) {
					// With show type "2" the content is wrapped as an HTML body with 25px line
					// height; any other type is loaded as a URL.
					if ("2".equals(showType)) {
						
						// This local shadows the body field, so the back handlers never reload
						// this markup.
						String body = null;
						if(StringUtils.isNotBlank(showContent)){
							body = "<html><body id='out1' style=\"LINE-HEIGHT:25px\">" + showContent + "</body></html>";
						}else {
							body = "<html><body style=\"LINE-HEIGHT:25px\"><p>页面信息为空，请联系管理员!</P> </body></html>";
						}
						webView.loadDataWithBaseURL(null,body, "text/html", "UTF-8",null);
						
					} else {
						webView.loadUrl(showContent);
					}
				}else {
					toMain(data);
					WelcomeActivityBack.this.finish();
				}
				// Ticks once per second and calls toMain when it runs out, unless it is cancelled
				// first.
				timeCount = new TimeCount(time, 1000);
				timeCount.start();
				//跳转类型
				if("3".equals(jumpType)){
					
				}else if("2".equals(jumpType)){
					if(StringUtils.isNotBlank(url)){
						onClickTv.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								onClickTv.setVisibility(View.GONE);
								if (null != timeCount) {
									timeCount.cancel();
									jumpTv.setText("上滑进入爱城市");
								}
								
								// The digest is the MD5 of the account, "android" and the current
								// date string. It is sent with the device, location and
								// versionName parameters, joined with '&' when the URL already has
								// '?' and with '?' otherwise.
								String oriDigest = getUserAccount() + "android"+ TimeHelper.getCurrentDateFor();
						        String digest = MD5Util.toMD5(oriDigest);
						        String version = "";
						        PackageManager packageManager = activity.getPackageManager();
						        try {
						          PackageInfo packageInfo = packageManager.getPackageInfo("com.bribetor.icity", 0);
						          version = packageInfo.versionName;
						        }
						        catch (PackageManager.NameNotFoundException e)
						        {
						          e.printStackTrace();
						        }
						        if (url.contains("?")) {
						          webView.loadUrl(url + "&mobile=" + getUserAccount() + "&imsi=" + getIMSI() + "&imei=" + getIMEI() + "&area_code=" + getAreaCode() + "&client_type=" + "android" + "&longitude=" + Cache.LOCATION_LONGITUDE + "&latitude=" + Cache.LOCATION_LATITUDE + "&digest=" + digest + "&version=" + version);
						        }
						        else
						        {
						          webView.loadUrl(url + "?mobile=" + getUserAccount() + "&imsi=" + getIMSI() + "&imei=" + getIMEI() + "&area_code=" + getAreaCode() + "&client_type=" + "android" + "&longitude=" + Cache.LOCATION_LONGITUDE + "&latitude=" + Cache.LOCATION_LATITUDE + "&digest=" + digest + "&version=" + version);
						        }
								
						        // The ad view is logged only after the jump page has been
						        // requested.
						        if(StringHelper.isNotBlank(adInfoKey)){
						        	adViewLog(adInfoKey);
						        }
							}
						});
					}else {
						// Jump type "2" without a URL has nothing to open, so the user leaves to
						// main.
						toMain(data);
						WelcomeActivityBack.this.finish();
					}
				}else if("1".equals(jumpType)){
					if(StringUtils.isNotBlank(content)){
						onClickTv.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								onClickTv.setVisibility(View.GONE);
								if (null != timeCount) {
									timeCount.cancel();
									jumpTv.setText("上滑进入爱城市");
								}
								if(StringUtils.isNotBlank(content)){
									// Stored in the body field, so the back handlers can reload
									// this content when url is blank.
									body = "<html><body id='out1' style=\"LINE-HEIGHT:25px\">" + content + "</body></html>";
								}else {
									body = "<html><body style=\"LINE-HEIGHT:25px\"><p>暂无活动信息！</P> </body></html>";
								}
								webView.loadDataWithBaseURL(null,body, "text/html", "UTF-8",null);
								if(StringHelper.isNotBlank(adInfoKey)){
									adViewLog(adInfoKey);
								}
							}
						});
					}else {
						// Jump type "1" without detail content also leaves to main.
						toMain(data);
						WelcomeActivityBack.this.finish();
					}
				}
			}else {
				jumpTv.setVisibility(View.GONE);
				toMain(data);
				WelcomeActivityBack.this.finish();
			}
		}
	}

}
}
