/*
 * Shows a web page, or HTML passed in the launching intent, inside a WebView, with a comment bar,
 * a share button and an expression panel underneath. onCreate reads the intent extras and calls
 * initLayout and then initWebView, in that order. Only after both have run does it load either
 * inline HTML or the URL with device, location and digest query parameters added. The WebView
 * clients update the counters index, total and totalf, and onBackPressed and toBack read them to
 * decide between going back and closing. Pages in the WebView reach this activity through the
 * methods marked @JavascriptInterface, and onResume builds the expression pages once.
 */
package com.bribetor.icity.ui.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.adapter.ExpressionImageAdapter;
import com.bribetor.icity.adapter.MyPagerAdapter;
import com.bribetor.icity.model.Expression;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.receiver.MyOnPageChangeListener;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.ImageViewClickActivity;
import com.bribetor.icity.ui.LoginActivity;
import com.bribetor.icity.ui.newsinfo.NewsCommentDetailActivity;
import com.bribetor.icity.util.AppFileDownUtils;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.CompleteQuit;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.EncodeUtils;
import com.bribetor.icity.util.InitExpression;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.MD5Util;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class EventAppActivity extends BaseActivity {
	private WebView webView;
	private TextView shareLayout;
	private String url;
	private String content;
	private String appName = "";
	private String title = "";
	private String subTitle = "";
	private String activityId = "";
	private String body;
	private RelativeLayout toindex;
	private BaseActivity context;
	private ProgressDialog progressDialog;
	/**
	 * Set in initLayout from isBanner: "00A" for banner, "00B" for spread and "00C" for CHB. It is
	 * sent with each posted comment and passed on to the comment list screen.
	 */
	private String operateType;
	private boolean comment;
	private RelativeLayout commentClick;
	private RelativeLayout commentContainer;
	private RelativeLayout visitRl;
	private EditText commentContent;
	private TextView commentTv;
	private View commentLine;
	private TextView btn_send;
	private ProgressDialog sendDialog;
	private String digest;
	private LinearLayout commentLL;
	private RelativeLayout faceContainer;
	private ViewPager vpId;
	/**
	 * Request code for the file chooser. onActivityResult tells it apart from request code 0,
	 * which the comment list screen uses.
	 */
	private static final int FILECHOOSER_RESULTCODE = 1;
	/**
	 * Holds the WebView's pending upload callback while the chooser is open. While it is non-null,
	 * openFileChooser ignores new requests, and onActivityResult sets it back to null.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Static, so every instance shares it. initLayout replaces it with Cache.FACE_LIST, and
	 * initGridViewData splits it into pages.
	 */
	public static List<Expression> expressionList = new ArrayList<Expression>();
	private MyPagerAdapter myPagerAdapter;
	private ArrayList<GridView> grids;
	private List<List<Expression>> lists;
	private ButtonClickListener buttonClickListener;
	private RelativeLayout faceButton;
	private ImageView faceButtonImg;
	/**
	 * First holds the launching intent's extras. shouldOverrideUrlLoading and getUrl later
	 * overwrite it with a new Bundle for LoginActivity.
	 */
	private Bundle bundle;// 传递的参数
	private RelativeLayout topRl;//顶部
	private String downUrl = "";
	private final String APP_FOLDER = "icity";
	private final String APK_FOLDER = "apps";
	/**
	 * index counts URL loads routed through shouldOverrideUrlLoading. total counts page starts
	 * plus load errors, and totalf counts page finishes. A first page that loaded once with no
	 * link followed leaves them at total 1, index 0, totalf 1, and the back handlers close the
	 * activity on that pattern.
	 */
	private int index = 0;
	private int totalf = 0;
	private int total = 0;
	private Handler mHandler = new Handler();
	String eventShareCon = "";
	private String imgUrl = "";
	private String shareTitle = "";
	private String shareContent = "";
	private String isBanner = "";
	/**
	 * The three values fit together: 8 columns times 3 rows gives 24 cells, which holds 23
	 * expressions plus the backspace item that initGridViewData appends to every page.
	 */
	int columns = 8; // 每行显示图标数量
	int rows = 3; // 每页显示图标行数
	int pageExpressionCount = 23; // 每页显示图标数量
	/**
	 * "0" means the expression panel is hidden and the keyboard is the active input; "1" means the
	 * panel is showing.
	 */
	private String faceFlag = "0";
	private String commentNum = "";
	private String editText = "";
	/**
	 * Overwritten from the extras in initLayout. Only the value "00A" makes the comment entry
	 * visible for banner, spread and CHB pages.
	 */
	private String showComment = "00B";
	private String screen = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView adds any content, or the
		// framework throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_web);
		// Registers the activity with CompleteQuit; onDestroy removes it again.
		CompleteQuit.getInstance().addActivity(this);
		activity = this;
		context = this;
		bundle = this.getIntent().getExtras();
		// Without extras the activity closes at once, and initLayout and initWebView never run.
		// For that reason finish() checks webView for null before using it.
		if (bundle == null) {
			Toast.makeText(this, "未接收到要访问的url地址！", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			url = (String) bundle.get("HTTPURL");
			content = (String) bundle.get("CONTENT");
			screen = bundle.getString("screen");
			// 初始化布局
			initLayout();
			// 初始化webview
			initWebView();
			// The literal string "null" counts as no URL, the same as null or empty. In that case
			// the page is built from CONTENT, or from a placeholder message when CONTENT is blank.
			if (url == null || url.equals("") || url.equals("null")) {
				if (StringUtils.isNotBlank(content)) {
					body = "<html><body id='out1' style=\"LINE-HEIGHT:25px\">" + content
							+ "</body></html>";
				} else {
					body = "<html><body style=\"LINE-HEIGHT:25px\"><p>"
							+ "暂无活动信息！" + "</P> </body></html>";
				}
				// The null base URL means relative links in the inline HTML do not resolve against
				// any site. onBackPressed reloads this same body string.
				webView.loadDataWithBaseURL(null, body, "text/html", "UTF-8",
						null);
			} else {
				// The digest is the MD5 of the user account, the word "android" and the current
				// date string from TimeHelper. It changes when that date string changes.
				String oriDigest = getUserAccount() + "android"
						+ TimeHelper.getCurrentDateFor();
				digest = MD5Util.toMD5(oriDigest);
				// 传客户端版本号
				String version = "";
				// If the package lookup fails, version stays "" and the request is still sent with
				// an empty version parameter.
				PackageManager packageManager = getPackageManager();
				PackageInfo packageInfo;
				try {
					packageInfo = packageManager.getPackageInfo(
							"com.bribetor.icity", 0);
					version = packageInfo.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				String userAccount = getUserAccount();
				// userAccount is kept only if it is a mobile number, and only the phone parameter
				// uses it. The mobile parameter sends getUserAccount() unfiltered.
				if (userAccount != null && StringHelper.isMobileNumber(userAccount)) {
					//不做处理
				} else {
					userAccount = "";
				}
				// 添加地址参数
				if (url.contains("?")) {
					// The separator depends on the URL: a URL that already has a query, such as
					// "page?x=1", gets "&mobile=..." appended, and any other URL gets
					// "?mobile=...". Longitude and latitude are sent twice, under two parameter
					// names each.
					webView.loadUrl(url + "&mobile=" + getUserAccount()
							+ "&imsi=" + getIMSI() + "&imei=" + getIMEI()
							+ "&area_code=" + getAreaCode()
							+ "&client_type=android&longitude="
							+ Cache.LOCATION_LONGITUDE + "&latitude="
							+ Cache.LOCATION_LATITUDE + "&digest=" + digest
							+ "&version=" + version + "&lng="
							+ Cache.LOCATION_LONGITUDE + "&lat="
							+ Cache.LOCATION_LATITUDE + "&phone=" + userAccount + "&userId=" + getUserId_2());
				} else {
					webView.loadUrl(url + "?mobile=" + getUserAccount()
							+ "&imsi=" + getIMSI() + "&imei=" + getIMEI()
							+ "&area_code=" + getAreaCode()
							+ "&client_type=android&longitude="
							+ Cache.LOCATION_LONGITUDE + "&latitude="
							+ Cache.LOCATION_LATITUDE + "&digest=" + digest
							+ "&version=" + version + "&lng="
							+ Cache.LOCATION_LONGITUDE + "&lat="
							+ Cache.LOCATION_LATITUDE + "&phone=" + userAccount + "&userId=" + getUserId_2());
				}
			}
		}

	}

	/**
	 * 初始化布局
	 */
	private void initLayout() {
		// initLayout reads the bundle field, so onCreate has to assign bundle before calling it.
		// It looks up the comment views and connects their listeners. It also uses the extras to
		// pick share text, share URL, operateType and whether the share and comment controls are
		// visible.
		visitRl = (RelativeLayout) findViewById(R.id.noVisitRl);
		commentTv = (TextView) findViewById(R.id.commentContentTv);
		commentClick = (RelativeLayout) findViewById(R.id.commentClick);
		commentLine = findViewById(R.id.commentLine);
		commentContainer = (RelativeLayout) findViewById(R.id.commentContainer);
		commentContent = (EditText) findViewById(R.id.commentContent);
		// Returning false lets the EditText handle the touch as well, so the cursor still moves
		// while the input area opens.
		commentContent.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showCommentInput();
				return false;
			}
		});
		// The three callbacks depend on each other through the textSize field. beforeTextChanged
		// enables the send button on any edit, onTextChanged stores the new length, and
		// afterTextChanged disables the button again when that length is 0.
		commentContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				textSize = s.length();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				btn_send.setClickable(true);
				btn_send.setTextColor(-1028076);
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (textSize == 0) {
					btn_send.setClickable(false);
					btn_send.setTextColor(-5723992);
				}
			}
		});
		// Opened with request code 0, so onActivityResult can read back the updated commentNum
		// when that screen returns RESULT_OK.
		commentClick.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(EventAppActivity.this, EventCommentListActivity.class);
				intent.putExtra("operate_key", EventAppActivity.this.activityId);
				intent.putExtra("operate_type", EventAppActivity.this.operateType);
				intent.putExtra("commentNum", commentNum);
				startActivityForResult(intent, 0);
			}
		});
		// visitRl is the overlay shown behind the open input. Tapping it closes the input and
		// keeps the typed text as a draft, shown in the collapsed bar with a draft label.
		visitRl.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				editText = commentContent.getText().toString();
				hideCommentInput();
				commentContainer.setVisibility(View.GONE);
				if (StringUtils.isNotBlank(editText)) {
					commentTv.setText(initCaogao(editText));
				}
				commentClick.setVisibility(View.VISIBLE);
				commentLine.setVisibility(View.VISIBLE);
			}
		});
		btn_send = (TextView) findViewById(R.id.btn_send);
		faceButtonImg = (ImageView) findViewById(R.id.faceButtonImg);
		faceButton  = (RelativeLayout) findViewById(R.id.faceButton);
		faceContainer = (RelativeLayout) findViewById(R.id.faceContainer);
		// The loading dialog is created once here and shown or dismissed by onPageStarted,
		// onPageFinished and the back handlers.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(true);
		progressDialog.setMessage("数据加载中,请稍候...");
		// 获取标题
		appName = (String) bundle.get("APPNAME");
		// 获取原点详情界面需要显示的轮播条图片标题和主要内容
		title = (String) bundle.get("TITLE");
		// These extras may be absent, in which case the fields become null. The StringUtils checks
		// below treat null and blank the same.
		subTitle = (String) bundle.get("SUB_TITLE");

		activityId = (String) bundle.get("bussId");
		imgUrl = (String) bundle.get("imgUrl");
		shareTitle = (String) bundle.get("shareTitle");
		shareContent = (String) bundle.get("shareContent");
		// 控制分享按钮显示的标记
		isBanner = (String) bundle.get("isBanner");
		commentNum = (String) bundle.get("commentNum");
		showComment = (String) bundle.get("showComment");
		topRl = (RelativeLayout) findViewById(R.id.topRl);
		topRl.setVisibility(View.GONE);
		// 右上角回退首页图标
		toindex = (RelativeLayout) findViewById(R.id.toIndex);
		toindex.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 设置当前界面的标题
		((TextView) findViewById(R.id.centerTitle)).setText(appName);
		// 显示分享内容
		if (StringUtils.isBlank(title) && StringUtils.isBlank(subTitle)) {
			// When there is neither a title nor a subtitle, the default share text commenShareCon
			// from BaseActivity is used.
			eventShareCon = commenShareCon;
		} else {
			eventShareCon = "【甘肃爱城市-" + appName + "】"
					+ title + "," + subTitle + ",@甘肃爱城市 点击立刻体验：";
		}
		// 分享的url地址
		if (StringUtils.isBlank(activityId)) {
			// SET_URL belongs to BaseActivity and is what shares() sends. The branches below may
			// replace it again, depending on isBanner.
			SET_URL = Configuration.getShareUrl();
		} else {
			SET_URL = Configuration.getMsgShareUrl()
					+ "activity-info!getBannerInfo.do?bussId="
					+ activityId;
		}

		// 分享的icon
		if (StringUtils.isBlank(imgUrl)) {
			imgUrl = Configuration.getShareImg();
		}
		shareLayout = (TextView) findViewById(R.id.shareButton);
		// Only "banner", "spread" and "CHB" show the share button. A blank or unknown isBanner
		// hides both share and comment, so the click handler below only runs when isBanner is one
		// of those three values.
		if (StringUtils.isNotBlank(isBanner)) {
			if (isBanner.equals("banner") || isBanner.equals("spread")) {
				shareLayout.setVisibility(View.VISIBLE);
				operateType = "00A";
				if (isBanner.equals("spread")) {
					SET_URL = Configuration.getMsgShareUrl()
							+ "activity-info!getSpreadInfo.do?spreadId="
							+ activityId;
					operateType = "00B";
				}
				if ("00A".equals(showComment)) {
					commentClick.setVisibility(View.VISIBLE);
				} else {
					commentClick.setVisibility(View.GONE);
				}
			} else if (isBanner.equals("CHB")) {
				shareLayout.setVisibility(View.VISIBLE);
				SET_URL = Configuration.getMsgShareUrl()
						+ "main!openIcFood.do?foodId=" + activityId;
				operateType = "00C";
				if ("00A".equals(showComment)) {
					commentClick.setVisibility(View.VISIBLE);
				} else {
					commentClick.setVisibility(View.GONE);
				}
			} else {
				shareLayout.setVisibility(View.GONE);
				commentClick.setVisibility(View.GONE);
			}
		} else {
			shareLayout.setVisibility(View.GONE);
			commentClick.setVisibility(View.GONE);
		}
		shareLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 活动分享
				if (isBanner.equals("banner")) {
					// Only banner shares are counted as an analytics event. For sharing, the title
					// falls back to appName when no share title was passed, and the text then
					// falls back to appName too.
					MobclickAgent.onEvent(EventAppActivity.this, "Event_43_Share_Banner");
				}
				if (StringUtils.isBlank(shareTitle)) {
					shares(context, imgUrl, "0", appName, 
							SET_URL, appName, R.layout.app_web);
				} else {
					shares(context, imgUrl, "0", shareTitle,
							SET_URL, shareContent, R.layout.app_web);
				}

			}
		});

		// The expression list is built once and cached in Cache.FACE_LIST. If the cached list is
		// empty it is built again locally, so the grid pages are not left empty.
		if (Cache.FACE_LIST == null) {
			// 初始化表情数据
			Cache.FACE_LIST = InitExpression.initExpression();
		}
		expressionList = Cache.FACE_LIST;
		if (expressionList == null || expressionList.size() == 0) {
			expressionList = InitExpression.initExpression();
		}
		vpId = (ViewPager) findViewById(R.id.vp_id);
		vpId.setOnPageChangeListener(new MyOnPageChangeListener());

		// 给表情按钮设置监听事件
		buttonClickListener = new ButtonClickListener();
		faceButton.setOnClickListener(buttonClickListener);
		btn_send.setOnClickListener(new OnClickListener() {
			// Each tap creates a new progress dialog. Without a user id the user is sent to log
			// in, and a blank comment only produces a toast.
			public void onClick(View v) {
				sendDialog = new ProgressDialog(context);
				sendDialog.setMessage("正在发布...请稍候...");
				sendDialog.setCancelable(true);
				String userId = getUserId_2();
				if (userId == null || "".equals(userId)) {
					Intent intent = new Intent(
							EventAppActivity.this,
							LoginActivity.class);
					startActivity(intent);
				} else {
					String c = commentContent.getText().toString();
					if (StringUtils.isBlank(c)) {
						Toast.makeText(getApplicationContext(), "不能发布空评论", Toast.LENGTH_SHORT)
								.show();
					} else {
						// Disabling the button until onPostExecute runs stops a second tap from
						// posting the same comment twice.
						btn_send.setClickable(false);
						sendDialog.show();
						new AsyncTask<Void, Void, String>() {
							private Map<String, Object> map = null;

							@Override
							protected String doInBackground(Void... params) {
								// The server result code becomes the task result. Any exception is
								// mapped to "1", which onPostExecute reports as a failed post.
								IcityDataApi api = new IcityDataApi();
								// 先存一下要提交的评论
								String content = String.valueOf(commentContent
										.getText());
								String s;
								try {
									map = api.bannerComment(
											getUserId_2(),
											getUserAccount(),
											content, activityId,
											operateType, getUserNick(),
											getHeadImg(), "");
									s = StringHelper.toString(map
											.get("res_code"));
								} catch (Exception e) {
									e.printStackTrace();
									s = "1";
								}
								return s;
							}

							// "0" means the comment was posted: the input closes, the placeholder
							// text comes back and the field is cleared. "2" means the user is
							// muted, and any other value, including an exception, shows the
							// failure toast.
							protected void onPostExecute(String result) {
								btn_send.setClickable(true);
								if (sendDialog != null)
									sendDialog.dismiss();
								// 清空输入内容
								if (result != null && "0".equals(result)) {
									hideCommentInput();
									commentContainer
											.setVisibility(View.GONE);
									commentClick
											.setVisibility(View.VISIBLE);
									commentLine
											.setVisibility(View.VISIBLE);
									commentTv.setText("我有话说...");
									commentContent.setText("");
								} else if (result != null && "2".equals(result)) {
									Toast.makeText(
											getApplicationContext(),
											"你已被禁言!!!",
											Toast.LENGTH_SHORT)
											.show();
									if (sendDialog != null) {
										sendDialog.dismiss();
									}
								} else {
									Toast.makeText(getApplicationContext(),
											"发布失败",
											Toast.LENGTH_SHORT).show();
									if (sendDialog != null) {
										sendDialog.dismiss();
									}
								}
								// Whatever the outcome, the expression panel is closed and the
								// face button shows the smile icon again. faceFlag is not changed
								// here.
								faceButtonImg.setImageResource(R.drawable.smile);
								faceContainer.setVisibility(View.GONE);
							}

						}.execute();

					}
				}
			}
		});
		commentContent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showCommentInput();
			}
		});
	}

	/**
	 * 处理评论草稿
	 * */
	private Spanned initCaogao(String draft) {
		// The draft text goes into the font markup unchanged, and Html.fromHtml turns the label
		// and the draft into two differently colored spans.
		String str = "<font color='#F05014'>[草稿]</font><font color='#cacaca'>"
				+ draft + "</font>";
		return Html.fromHtml(str);
	}

	/**
	 * Shared by the TextWatcher callbacks: onTextChanged writes it and afterTextChanged reads it.
	 */
	int textSize;

	/***
	 * 显示评论输入框
	 */
	private void showCommentInput() {
		try {
			// Showing the overlay lets taps outside the input close it again. The face panel is
			// reset so the keyboard and the panel are never open together.
			visitRl.setVisibility(View.VISIBLE);
			commentClick.setVisibility(View.GONE);
			commentLine.setVisibility(View.GONE);
			commentContainer.setVisibility(View.VISIBLE);
			commentContent.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) commentContent
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(commentContent, 0);
			faceButtonImg.setImageResource(R.drawable.smile);
			faceContainer.setVisibility(View.GONE);
			faceFlag = "0";
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***
	 * 隐藏评论输入框
	 */
	private void hideCommentInput() {
		try {
			// getCurrentFocus() can return null when no view has focus. The NullPointerException
			// that follows is caught below, after the overlay has already been hidden.
			visitRl.setVisibility(View.GONE);
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化WebView
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		// This private app directory holds both the geolocation database and the WebView database.
		String dir = getApplicationContext().getDir("database",
				Context.MODE_PRIVATE).getPath();
		webView = (WebView) findViewById(R.id.web_view);

		// 获取webSetting设置
		WebSettings webSettings = webView.getSettings();
		// 可以访问文件
		webSettings.setAllowFileAccess(true);
		// 不显示内置缩放控件
		webSettings.setBuiltInZoomControls(false);
		// 支持js
		webSettings.setJavaScriptEnabled(true);
		// 设置允许JS弹窗
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 自动加载图片
		webSettings.setLoadsImagesAutomatically(true);
		// 设置可以缩放
		webSettings.setSupportZoom(true);
		// 设置是否保存密码
		webSettings.setSavePassword(true);
				
		// Database and DOM storage are switched on, but LOAD_NO_CACHE makes every page load come
		// from the network and not from the HTTP cache.
		webSettings.setAppCacheEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		webSettings.setPluginState(WebSettings.PluginState.ON);
		// 启用地理定位
		webSettings.setGeolocationEnabled(true);

		webSettings.setGeolocationDatabasePath(dir);
		webSettings.setDatabasePath(dir);	
		
		webSettings.setDomStorageEnabled(true);
		// 使页面获取焦点
		webView.requestFocus();
		
		// Only the extra value "full" (any letter case) switches on overview mode and
		// single-column layout.
		if (StringUtils.isNotBlank(screen) && "full".equalsIgnoreCase(screen)) {
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		}

		/*
		 * 设置WebChromeClient类
		 */
		webView.setWebChromeClient(new WebChromeClient() {
			// WebView progress runs from 0 to 100, while the window progress scale runs to 10000.
			// Multiplying by 100 maps one onto the other, so 50 becomes 5000.
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Activity的进度
				EventAppActivity.this.setProgress(progress * 100);
			}			
			
			// These openFileChooser overloads have no @Override, because older WebView versions
			// find and call them by name. The one-argument and three-argument forms both pass
			// through to this two-argument form.
			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType) {
				if (mUploadMessage == null) {
					mUploadMessage = uploadMsg;
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("*/*");
					EventAppActivity.this.startActivityForResult(
							Intent.createChooser(i, "File Chooser"),
							FILECHOOSER_RESULTCODE);
				}
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				openFileChooser(uploadMsg, "");
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
				openFileChooser(uploadMsg, acceptType);
			}

			// Each time the quota runs out, it is raised to twice the size the page asked for. An
			// estimate of 1 MB, for example, grants 2 MB.
			@Override
			public void onExceededDatabaseQuota(String url,
					String databaseIdentifier, long currentQuota,
					long estimatedSize, long totalUsedQuota,
					WebStorage.QuotaUpdater quotaUpdater) {
				
				quotaUpdater.updateQuota(estimatedSize * 2);

			}

			@Override
			public void onReachedMaxAppCacheSize(long spaceNeeded,
					long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
				super.onReachedMaxAppCacheSize(spaceNeeded, totalUsedQuota,
						quotaUpdater);
			}

			// askGeolocation in BaseActivity handles the prompt first, then the default handling
			// runs.
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback) {
				askGeolocation(origin, callback);
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}

			/**
			 * 处理JavaScript弹出框
			 */
			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, final JsPromptResult result) {
				// The page's message is shown in a dialog that cannot be cancelled. OK confirms
				// without returning any text, and Cancel cancels. Returning true tells the WebView
				// that the prompt has been handled.
				new AlertDialog.Builder(activity)
						.setTitle("来自网页的消息")
						.setMessage(message)
						.setCancelable(false)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										result.confirm();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										result.cancel();
									}
								}).create().show();

				return true;
			}

			/**
			 * 处理JavaScript弹出框
			 */
			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, final JsResult result) {
				// The same two-button dialog answers JavaScript confirm() calls; the page's script
				// waits until one of the buttons is chosen.
				new AlertDialog.Builder(activity)
						.setTitle("来自网页的消息")
						.setMessage(message)
						.setCancelable(false)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										result.confirm();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										result.cancel();
									}
								}).create().show();

				return true;
			}
		});
		/*
		 * 设置WebViewClient类
		 */
		webView.setWebViewClient(new WebViewClient() {

			// Each URL the page tries to load is checked in turn. The login URL hands all current
			// extras, plus a "resouse" marker, to LoginActivity and closes this screen. A news
			// link opens the native news detail screen. Links that openOtherSiteInBrowser handles
			// are not loaded here.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String loginurl) {

				index++;
				if (loginurl.contains(Configuration.getLoginUrl())) {
					Intent intent = new Intent(activity,
							LoginActivity.class);
					bundle = new Bundle();
					bundle.putString("HTTPURL", url);
					bundle.putString(
							"CONTENT", content);
					bundle.putString("APPNAME",
							appName);
					bundle.putString("TITLE", title);
					bundle.putString("SUB_TITLE",
							subTitle);
					bundle.putString("bussId", activityId);
					bundle.putString("imgUrl", imgUrl);
					bundle.putString("shareTitle", shareTitle);
					bundle.putString("shareContent", shareContent);
					bundle.putString("isBanner", isBanner);
					bundle.putString("resouse", "eventActivity");
					intent.putExtras(bundle);
					startActivity(intent);

					view.stopLoading();
					finish();
				} else if (loginurl.contains("http://m.icity.example/main!openNews.do?newsId=")) {
					// The news id is everything after the last '='. A link ending in "newsId=123"
					// gives "123".
					String newsId = loginurl.substring(loginurl.lastIndexOf("=")+1);
					Intent intent = new Intent();
					intent.putExtra("news_id", newsId);
					intent.setClass(context, NewsCommentDetailActivity.class);
					startActivity(intent);
					return true;
				} else if (openOtherSiteInBrowser(loginurl, url)) {
					return true;
				}
				return super.shouldOverrideUrlLoading(view, loginurl);
			}

			/**
			 * 开始加载网页时
			 */
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// total is increased before the dialog is shown. show() can throw if the window is
				// already gone, which is why it is wrapped in try.
				total++;
				if (progressDialog != null && !progressDialog.isShowing()) {
					try {
						progressDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				hideTitleBar(false);
				super.onPageStarted(view, url, favicon);
			}

			/**
			 * 页面加载完时
			 */
			@Override
			public void onPageFinished(WebView view, String url) {
				// The dialog is dismissed without a null check, because initLayout creates it
				// before the WebView gets any client.
				hideTitleBar(true);
				totalf++;
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				super.onPageFinished(view, url);
			}

			/**
			 * 出现网络连接错误时
			 */
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// A load error also increases total and replaces the page with the bundled error
				// page. onKeyDown and toBack both close the activity when that page is showing.
				total++;
				Toast.makeText(getApplicationContext(), "网络出错了 -_-|||",
						Toast.LENGTH_SHORT).show();
				// 页面加载出错跳转到错误页面
				webView.loadUrl("file:///android_asset/error.html");
			}

		});
		// 通过addJavascriptInterface()将Java对象映射到JS对象
		// 参数1：Java对象
		// 参数2：Javascript对象名
		// 设置JS接口类
		webView.addJavascriptInterface(this, "demo");
		// The same object is exposed under three JavaScript names, so a call such as
		// dial.dialPhone or icity.dialPhone reaches the same methods.
		webView.addJavascriptInterface(this, "dial");
		webView.addJavascriptInterface(this, "icity");
		webView.setDownloadListener(new DownloadListener() {
			// URLs that look like video open VideoPlayActivity; anything else asks whether to
			// download. The URL is kept in downUrl because the OK button reads it later, when the
			// dialog is answered.
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				downUrl = url;
				//如果是视频，直接跳转播放
				String path = String.valueOf(Uri.parse(url).getPath()).toLowerCase();
				// The video check looks for the extension anywhere in the lowercased URL. The one
				// exception is ".ts", which has to end the URL path, since the short text ".ts"
				// could also appear in other words.
				if (!url.toLowerCase().contains(".m3u8") && !url.toLowerCase().contains(".mp4") && !url.toLowerCase().contains(".mkv") && !url.toLowerCase().contains(".avi") && !url.toLowerCase().contains(".3gp") && !url.toLowerCase().contains(".mov") && !url.toLowerCase().contains(".flv") && !url.toLowerCase().contains(".rmvb") && !url.toLowerCase().contains(".wmv") && !path.endsWith(".ts") && !url.toLowerCase().contains(".mkv") && !url.toLowerCase().contains(".m4v")) {
					File sdcardDir = Environment.getExternalStorageDirectory();
					String folder = sdcardDir + File.separator
							+ APP_FOLDER + File.separator
							+ APK_FOLDER + File.separator;
					new AlertDialog.Builder(activity)
							.setTitle("提示")
							.setMessage(
									"确定要下载该文件吗?\n文件存放目录："
											+ folder)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											setResult(RESULT_OK);
											// 用户点击"确定"按钮后，实现下载逻辑
											String fileName = EncodeUtils.urlDecode(downUrl.substring(downUrl.lastIndexOf("/") + 1), "GBK");
											AppFileDownUtils apfileDowntHread = new AppFileDownUtils(getApplicationContext(), handler, downUrl, fileName);
											apfileDowntHread.start();
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).show();
				} else {
					// LiveUrl carries the stream. The player's controls are requested only when
					// the URL contains "controView=visible".
					Intent it = new Intent();
					it.putExtra("LiveUrl", url);
					if (url.contains("controView=visible")) {
						it.putExtra("controView", "VISIBLE");
					}
					it.setClass(getApplication(), VideoPlayActivity.class);
					startActivity(it);
				}
			}
		});
	}

	/*
	 * 功能描述：打电话
	 */
	@JavascriptInterface
	public void dialPhone(String phone) {
		// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
		MobclickAgent.onEvent(activity, "Event_37_Bus_Phone_Call");
		Intent phoneIntent = new Intent("android.intent.action.DIAL",
				Uri.parse("tel:" + phone));
		startActivity(phoneIntent);
	}

	/*
	 * 功能描述：跳转用户协议
	 */
	@JavascriptInterface
	public void userRule() {
		// Methods called from JavaScript run on a WebView background thread. The WebView itself
		// may only be used on the UI thread, so the page is loaded through runOnUiThread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl("file:///android_asset/about/rule.html");
			}
		});
	}

	/*
	 * 功能描述：向后台提交订单信息
	 */
	@JavascriptInterface
	public void alipay(String mobile, String orderCode, String amount,
			String name, String url) {
		// The parameters reach CommitOrderTask in a different order: mobile, name, amount,
		// orderCode, url.
		Log.e("进入alipay了>>>>>>>", "参数：" + mobile + orderCode + amount + name + url);
		new CommitOrderTask(mobile, name, amount, orderCode, url).execute();
	}

	/**
	 * 点击任何图片以后在ImageViewClickActivity类中显示
	 * 
	 * @param url
	 */

	@JavascriptInterface
	public void startImg(String url) {
		// The viewer gets a one-item list and opens at position "0".
		ArrayList<String> urlList = new ArrayList<String>();
		urlList.add(url);
		Intent intent = new Intent(this, ImageViewClickActivity.class);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("resultList", urlList);
		bundle.putString("currentPosition", "0");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 
	 * 功能描述：跳转登录
	 *
	 * @param order
	 */
	@JavascriptInterface
	public void getUrl(String order) {
		// An empty order string and an order whose first item is not the login URL lead to the
		// same login prompt.
		if (order == null || order.equals("")) {
			// 登陆并返回
			new AlertDialog.Builder(activity)
					.setTitle("提示")
					.setMessage("先到个人中心登陆一下吧！")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									setResult(RESULT_OK);
									Intent intent = new Intent(
											activity,
											LoginActivity.class);
									startActivity(intent);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
			return;
		}
		// order is a comma-separated list: item 0 is matched against the login URL, and item 1, if
		// present, becomes the page LoginActivity should return to. Without item 1, the current
		// url is used.
		String[] urls = order.split(",");

		if (urls[0].contains(Configuration.getLoginUrl())) {

			Intent intent = new Intent(activity,
					LoginActivity.class);
			bundle = new Bundle();
			bundle.putString("HTTPURL", urls.length > 1 ? urls[1] : url);
			bundle.putString("CONTENT", content);
			bundle.putString("APPNAME", appName);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			// 登陆并返回
			new AlertDialog.Builder(activity)
					.setTitle("提示")
					.setMessage("先到个人中心登陆一下吧！")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									setResult(RESULT_OK);
									Intent intent = new Intent(
											activity,
											LoginActivity.class);
									startActivity(intent);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
		}
	}

	/**
	 * backbutton back to before webpage
	 */

	@Override
	public void onBackPressed() {
		// dismiss dialog
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Only the first page was loaded and no link was followed, so there is nothing to go back
		// to and the screen closes.
		if (total == 1 && index == 0 && totalf == 1) {
			finish();
		} else {
			// Each back step takes one from index and two from total and totalf. Inline HTML
			// cannot be stepped back through, so the body is loaded again and the counters start
			// over at zero.
			if (webView.canGoBack()) {
				toindex.setVisibility(View.VISIBLE);
				index--;
				total -= 2;
				totalf -= 2;
				if (this.url == null || this.url.equals("")) {
					webView.loadDataWithBaseURL(null, body, "text/html",
							"UTF-8", null);
					total = 0;
					index = 0;
					totalf = 0;
				} else {
					webView.goBack();
				}
			} else {
				finish();
			}
		}
		// 隐藏表情面板
		if (faceContainer.getVisibility() == View.VISIBLE) {
			// The expression panel is hidden even when the activity is already finishing.
			faceContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * back to before webpage
	 */
	@Override
	public void toBack(View view) {
		// dismiss dialog
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		// Same back logic as onBackPressed. After that, the error page also closes the screen,
		// even if a back step was just started.
		if (total == 1 && index == 0 && totalf == 1) {
			finish();
		} else if (webView.canGoBack()) {
			toindex.setVisibility(View.VISIBLE);
			index--;
			total -= 2;
			totalf -= 2;
			if (this.url == null || this.url.equals("")) {
				webView.loadDataWithBaseURL(null, body, "text/html", "UTF-8",
						null);
				total = 0;
				index = 0;
				totalf = 0;
			} else {
				webView.goBack();
			}
		} else {
			finish();
		}
		String url = webView.getUrl();
		if ("file:///android_asset/error.html".equals(url)) {
			finish();
		}

	}

	private void hideTitleBar(boolean hide) {
	}

	/**
	 * 文件选择及评论页返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// A cancelled chooser, or one that returns no data, sends null to the WebView. Clearing
		// mUploadMessage afterwards lets the next openFileChooser call open a chooser again.
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage)
				return;
			Uri result = intent == null || resultCode != RESULT_OK ? null
					: intent.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
		// Request code 0 belongs to the comment list screen, which returns the updated comment
		// count.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				if (intent != null) {
					commentNum = intent.getStringExtra("commentNum");
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CompleteQuit.getInstance().remove(this);
	}

	/**
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on the error page closes the screen and consumes the key. Any other back press goes
		// through super, which leads to onBackPressed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// dismiss dialog
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// 访问网络错误时关闭页面
			String url = webView.getUrl();
			if ("file:///android_asset/error.html".equals(url)) {
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		// Loading is stopped before the activity closes. webView is null when onCreate finished
		// early because there were no extras.
		if (webView != null) {
			webView.stopLoading();
		}
		super.finish();
		overridePendingTransition(R.anim.main_in, R.anim.weather_out);
	}
	/**
	 * Splits expressionList into pages of 23 and adds a backspace item to the end of each page.
	 * For example, 50 expressions give three pages of 24, 24 and 5 items. An empty list gives no
	 * pages.
	 */
	private List<List<Expression>> initGridViewData() {
		List<List<Expression>> lists = new ArrayList<List<Expression>>();
		List<Expression> list = null;
		for (int i = 0; i < expressionList.size(); i++) {
			if (i % pageExpressionCount == 0) {
				if (list != null) {
					list.add(new Expression(-1, "backSpace"));
					lists.add(list);
				}
				list = new ArrayList<Expression>();
			}
			list.add(expressionList.get(i));
			if (i >= expressionList.size() - 1) {
				list.add(new Expression(-1, "backSpace"));
				lists.add(list);
			}
		}
		return lists;
	}

	/**
	 * Switches between the keyboard and the expression panel. faceFlag records which one is
	 * active, and the face button's icon shows the other one.
	 */
	private class ButtonClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

			if(faceFlag.equals("0")){
				imm.hideSoftInputFromWindow(commentContent.getWindowToken(), 0); // 强制隐藏键盘 
				faceButtonImg.setImageResource(R.drawable.keyboard);
				// The panel appears 200 ms later, so the keyboard has time to close first and the
				// two never overlap on screen.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						faceContainer.setVisibility(View.VISIBLE);
					}
				}, 200);
				faceFlag = "1";
			}else{
				commentContent.requestFocus();
				imm.showSoftInput(commentContent, 0); //强制显示键盘
				faceButtonImg.setImageResource(R.drawable.smile);
				faceContainer.setVisibility(View.GONE);
				faceFlag = "0";
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs every time the activity returns to the foreground. The null check makes
		// sure the pages and their adapter are built only once.
		if (myPagerAdapter == null) {
			lists = initGridViewData();
			grids = new ArrayList<GridView>();
			int gv_padding_lr = (int)getResources().getDimension(R.dimen.chat_gv_padding_lr);
			int gv_padding_bt = (int)getResources().getDimension(R.dimen.chat_gv_padding_bt);
			int gv_spacing = (int)getResources().getDimension(R.dimen.chat_gv_spacing);
			for (int i = 0; i < lists.size(); i++) {
				List<Expression> l = lists.get(i);
				if (l != null) {
					// One GridView per page with 8 columns, each backed by an adapter over that
					// page's expressions.
					final GridView gv = new GridView(getApplicationContext());
					gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					gv.setNumColumns(columns);
					gv.setGravity(Gravity.CENTER);
					gv.setPadding(gv_padding_lr, gv_padding_bt, gv_padding_lr, 0);
					gv.setHorizontalSpacing(gv_spacing);
					gv.setVerticalSpacing(gv_spacing);
					ExpressionImageAdapter expressionImageAdapter = new ExpressionImageAdapter(
							getApplicationContext(), l); //发送框的表情
					gv.setAdapter(expressionImageAdapter);
					gv.setOnItemClickListener(new OnItemClickListener() {
						/**
						 * 获取每一个表情点击事件
						 * @param parent
						 * @param view
						 * @param position
						 * @param id
						 */
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The selection start is the cursor position, and content_forward is
							// the text before the cursor. Both deleting and inserting work
							// relative to that position.
							Expression e = (Expression) gv
									.getItemAtPosition(position);
							Log.v("_____________", "点击表情_" + e.code);
							int index = commentContent.getSelectionStart();
							Editable edit = commentContent
									.getEditableText();
							String content_all = edit.toString();
							String content_forward = content_all
									.substring(0, index);
							Log.v("_____________", "content_all = "
									+ content_all + "|content_forward = "
									+ content_forward +"|");

							// Matches expression codes such as "[#3]" or "[#12]": numbers 1 to 99
							// in brackets, 4 or 5 characters long.
							String reg = "\\[#[1-9][0-9]?\\]";// 只有达到4位后才进行删除动作,长度需要加一位

							// The backspace item is made with drawable id -1, which is how it is
							// told apart from real expressions.
							if (e.getDrableId() < 0) {
								/**
								 * 判断删除表情时如何删除
								 */
								if(index > 0){
									boolean delExpression = false;
									Pattern p = Pattern.compile(reg);
									Matcher m = p.matcher(content_forward);
									// The search starts 4 or 5 characters before the cursor, and
									// the match must end exactly at the cursor. For "hi[#12]" the
									// whole 5-character code is deleted. If "[#3]" sits just
									// before the cursor, 4 characters are deleted. Anything else
									// removes only one character.
									if(content_forward.length() >= 4) {
										boolean find = false;
										if(4 == content_forward.length()){
											find = m.find(content_forward.length()-4);
										}else{
											find = m.find(content_forward.length()-5);
										}
										if (find) {
											String group = m.group();
											String substring = content_forward.substring(content_forward.length()-group.length(), content_forward.length());
											if(substring.equals(group)){//找到了表情
												delExpression = true;
												edit.delete(index-group.length(), index);
											}
										}
									}

									if(!delExpression){
										edit.delete(index-1, index);
									}
								}


							} else {

								// The image is scaled to 50 by 50 pixels.
								Bitmap bitmap = BitmapFactory
										.decodeResource(context
												.getResources(),
												e.drableId);
								bitmap = Bitmap.createScaledBitmap(bitmap,50,50, true);
								ImageSpan imageSpan = new ImageSpan(
										context, bitmap);
								// 注意此处和QQ不同的是：QQ中是一个图片一个特殊的字符,
								// 而我此处是一个图片显示的是真个图片代表的字符串而占用了整个字符串的长度。
								SpannableString spannableString = new SpannableString(
										e.code);
								// The image span covers the whole code string, so the text sent
								// with the comment still holds the code, such as "[#12]", in place
								// of the picture.
								spannableString.setSpan(imageSpan, 0,
										e.code.length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // SPAN_EXCLUSIVE_EXCLUSIVE 前后都不包括
								// 在光标所在处插入表情
								Log.v("_____________", "spannableString="
										+ spannableString.toString()
										+ "__index=" + index);

								// When the cursor is at the end of the text, or there is no
								// cursor, the expression is appended; otherwise it is inserted at
								// the cursor.
								if(index < 0 || index >= edit.length()){
									edit.append(spannableString);
								}else{
									edit.insert(index,
											spannableString);
								}

							}

						}
					});
					grids.add(gv);
				}
			}

			myPagerAdapter = new MyPagerAdapter(grids);
			vpId.setAdapter(myPagerAdapter);
		}
	}

	/**
	 * 提交订单信息
	 * 
	 */
	private class CommitOrderTask extends
			AsyncTask<Void, Void, Map<String, Object>> {

		/**
		 * The fields keep the values passed from JavaScript until doInBackground sends them.
		 */
		private String mobile = null;// 登录手机号码
		private String name = null; // 发票抬头
		private String amount = null; // 金额
		private String orderCode = null; // 订单号
		private String url = null; // 回调地址

		public CommitOrderTask(String mobile, String name, String amount,
				String orderCode, String url) {
			this.mobile = mobile;
			this.name = name;
			this.amount = amount;
			this.orderCode = orderCode;
			this.url = url;
		}

		@Override
		protected Map<String, Object> doInBackground(Void... params) {

			// An exception leaves the result null, and onPostExecute shows that as a failed order.
			IcityDataApi api = new IcityDataApi();
			Map<String, Object> commit = null;
			try {
				commit = api.thirdOrderCommit(orderCode, name, mobile, amount,
						url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return commit;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			// A result code of "0" shows nothing. Any other code shows the server's res_msg in a
			// toast, and a null result shows a generic failure toast.
			if (result != null) {
				String res_code = StringHelper.toString(result.get("res_code"));
				if (!"0".equals(res_code)) {
					String res_msg = StringHelper.toString(result.get("res_msg"));
					Toast.makeText(getApplicationContext(), res_msg,
							Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(EventAppActivity.this, "下单失败 -_-|||",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
