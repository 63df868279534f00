/*
 * Hosts a WebView page and connects it to native screens. onCreate reads the extras and sets up
 * the title bar and the WebView. It then loads either the URL with user and client query
 * parameters appended, or a small html body built from CONTENT. One object is registered under
 * three JavaScript names, so page scripts can call its @JavascriptInterface methods. Methods that
 * open a screen for a result hand the answer back in onActivityResult through callJs. The
 * otherSite flag, set each time a page starts, blocks payment, photo upload and every callJs
 * callback.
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
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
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
import com.bribetor.icity.ui.newsDetailnew.NewsCommonDetailActivity;
import com.bribetor.icity.ui.newsDetailnew.NewsTopMorePopuWin;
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
 * 应用内的网页浏览器：extras "HTTPURL"（网址，为空时显示 "CONTENT" 的 html）、"appName"（标题）、
 * "isShare"（"00A" 显示更多/分享）、"shareTitle"、"shareContent"、"imgUrl"、"shareUrl"、
 * "isFeedBack"（"feedback" 时右上角为“反馈问题”）。
 * 与外部浏览器 H5ViewExternalActivity 不同，网址后带上当前用户和客户端参数；页面通过 JS 对象
 * "icity" 调用登录、选地址、支付、拍照上传、分享等，结果以 javascript 回调交回页面。
 * 打开的登录、地址、资料页面以 from=JUMP_FROM 识别本页并返回结果码。
 */
@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class H5ViewActivity extends BaseActivity {

	// onActivityResult acts only when the result code equals the request code, so the login,
	// address, profile, pay and upload screens must answer with their own request code as the
	// result code.
	public static final String JUMP_FROM = "webapp";
	// 调用支付接口返回
	public static final int PAY_RESULT = 10001;
	// 登录
	public static final int LOGIN_RESULT = 10002;
	// 选择收货地址
	public static final int SELECT_ADDERSS_RESULT = 10003;
	// 设置用户手机号码
	public static final int SET_USER_MOBILE = 10004;
	// 上传照片
	public static final int UPLOAD_PIC = 10005;
	// Request code for the system file picker opened by onShowFileChooser.
	private static final int FILECHOOSER_RESULTCODE = 1;

	// 页面参数，由 readPage 从 extras 读出
	protected String url;
	protected String content;
	protected String appName;
	protected String title;
	protected String shareTitle;
	protected String shareContent;
	// Default used only before readPage runs; readPage overwrites it with the extra, which may be
	// null, and only "00A" shows the more button.
	protected String isShare = "00B";
	protected String imgUrl;
	protected String shareUrl;
	protected String isFeedBack;

	protected BaseActivity context;
	protected WebView webView;
	private FrameLayout webViewRootLayout;
	private ProgressBar loadProgressBar;
	private TextView centerTitle;
	private TextView toIndex;
	private TextView shareButton;
	private TextView moreButton;
	private NewsTopMorePopuWin win;
	// The pending file-chooser callback; WebView expects it to be answered, which
	// onShowFileChooser and onActivityResult do.
	private ValueCallback<Uri[]> mUploadMessage;
	// 当前页面与 url 不是同一主机（onPageStarted 更新）：JS 接口不再支付、上传，也不交回结果
	private volatile boolean otherSite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_h5_view);
		context = this;
		// Cache.context is a shared static; onDestroy sets it back to null.
		Cache.context = this;
		// This fails only when there are no extras at all; a bundle without HTTPURL still opens
		// the page and falls back to the html body.
		if (!readPage(getIntent().getExtras())) {
			Toast.makeText(this, "未接收到要访问的url地址！", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		initView();
		initWebView();
		// A URL given as the text "null" is treated as missing and falls back to the html body.
		if (StringHelper.isNotBlank(url) && !"null".equals(url)) {
			webView.loadUrl(withClientParams(url));
		} else {
			String body;
			if (StringUtils.isNotBlank(content)) {
				body = "<html><body id='out1' style=\"LINE-HEIGHT:25px\">" + content + "</body></html>";
			} else {
				body = "<html><body style=\"LINE-HEIGHT:25px\"><p>暂无活动信息！</P> </body></html>";
			}
			webView.loadDataWithBaseURL(null, body, "text/html", "UTF-8", null);
		}
	}

	/**
	 * 读出页面参数；没有 extras 时返回 false，页面关闭
	 */
	protected boolean readPage(Bundle bundle) {
		if (bundle == null) {
			return false;
		}
		url = bundle.getString("HTTPURL");
		content = bundle.getString("CONTENT");
		appName = bundle.getString("appName");
		title = bundle.getString("title");
		shareTitle = bundle.getString("shareTitle");
		shareContent = bundle.getString("shareContent");
		isShare = bundle.getString("isShare");
		imgUrl = bundle.getString("imgUrl");
		shareUrl = bundle.getString("shareUrl");
		isFeedBack = bundle.getString("isFeedBack");
		return true;
	}

	/**
	 * 在网址后加上查询参数，网址已带参数时用 & 连接
	 */
	protected static String joinUrl(String url, String query) {
		// Example: "a.html" with "x=1" gives "a.html?x=1", and "a.html?p=2" gives
		// "a.html?p=2&x=1". A '?' anywhere in the URL counts as existing parameters.
		return url + (url.contains("?") ? "&" : "?") + query;
	}

	private static String encode(String value) {
		// Null input and encoding failures both give an empty value, so the parameter name is
		// still sent.
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 用户、位置和客户端参数；digest 为 MD5(账号 + "android" + yyyyMMdd)
	 */
	private String withClientParams(String pageUrl) {
		String account = StringHelper.convertToString(getUserAccount());
		// The digest uses the same converted account that is sent as user_account, and it changes
		// each day because the date is part of the hashed text.
		String digest = MD5Util.toMD5(account + "android" + TimeHelper.getCurrentDateFor());
		double lat = Cache.LOCATION_LATITUDE;
		double lng = Cache.LOCATION_LONGITUDE;
		// 未定位时使用兰州坐标
		if (lat == 0.0d || lng == 0.0d) {
			lat = 36.059167;
			lng = 103.826615;
		}
		// Only the user values are URL-encoded; digest, lon and lat are appended as they are.
		return joinUrl(pageUrl, "user_id=" + encode(getUserId_2()) + "&user_account=" + encode(account)
				+ "&mobile=" + encode(getUserMobile()) + "&user_nick=" + encode(getUserNick())
				+ "&userHeadImg=" + encode(getHeadImg()) + "&digest=" + digest + "&area_code="
				+ encode(getAreaCode()) + "&client_type=android&version=" + encode(getClientVersion())
				+ "&lon=" + lng + "&lat=" + lat + "&from=icity-gs");
	}

	private void initView() {
		webViewRootLayout = (FrameLayout) findViewById(R.id.webViewRootLayout);
		webView = (WebView) findViewById(R.id.web_view);
		loadProgressBar = (ProgressBar) findViewById(R.id.load_progress_bar);
		centerTitle = (TextView) findViewById(R.id.centerTitle);
		toIndex = (TextView) findViewById(R.id.toIndex);
		shareButton = (TextView) findViewById(R.id.shareButton);
		moreButton = (TextView) findViewById(R.id.more_button);

		centerTitle.setText(StringHelper.isNotBlank(appName) ? appName : getResources().getString(R.string.app_name));
		// Feedback takes priority: when it is set, the more button stays hidden even if isShare is
		// "00A".
		if ("feedback".equals(isFeedBack)) {
			shareButton.setVisibility(View.VISIBLE);
			shareButton.setText("反馈问题");
			shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewH5Url(context, Configuration.getFeedBackOtherUrl(), "意见反馈");
				}
			});
		} else if ("00A".equals(isShare)) {
			moreButton.setVisibility(View.VISIBLE);
			moreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popMoreWindows();
				}
			});
		}
		// toIndex closes the whole page, while toBack steps back through web history first.
		toIndex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.toBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}

	/**
	 * 更多窗口：分享本页（标题、短链接）
	 */
	private void popMoreWindows() {
		Map<String, Object> newsDetail = new HashMap<String, Object>();
		newsDetail.put("ICITY_NEWS_INFO_ID", "");
		// A blank share title falls back to appName, and a blank share URL falls back to the raw
		// url field, which does not carry the client parameters.
		newsDetail.put("NEWS_TITLE", StringUtils.isBlank(shareTitle) ? appName : shareTitle);
		newsDetail.put("SHORT_URL", StringUtils.isBlank(shareUrl) ? url : shareUrl);
		newsDetail.put("LIST_IMG", imgUrl);
		win = new NewsTopMorePopuWin(context, moreButton, mHandler, 0, "0", false, newsDetail, false, false);
		// The back key on the popup only dismisses the popup, not the page.
		win.setOnBackKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					win.dismiss();
					return true;
				}
				return false;
			}
		});
		win.setCancleListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				win.dismiss();
			}
		});
	}

	private void initWebView() {
		// A private app directory that serves as the geolocation permission store.
		String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		WebSettings webSettings = webView.getSettings();
		// Pages see the default user agent followed by "/icity" and the client version.
		webSettings.setUserAgentString(webSettings.getUserAgentString() + "/icity" + getClientVersion());
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setSupportZoom(false);
		webSettings.setDatabaseEnabled(true);
		// No cache is used, so each load goes to the network.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setGeolocationDatabasePath(dir);
		webSettings.setDomStorageEnabled(true);
		// Mixed-content mode exists only from Lollipop on; earlier versions keep their default
		// behaviour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		webView.requestFocus();
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar hides at 100 and shows again for any later progress below 100.
				if (newProgress == 100) {
					loadProgressBar.setVisibility(View.GONE);
				} else {
					loadProgressBar.setVisibility(View.VISIBLE);
					loadProgressBar.setProgress(newProgress);
				}
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// Alerts become long toasts, and cancel() releases the page script that waits for
				// the JsResult.
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
				result.cancel();
				return true;
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
					final JsPromptResult result) {
				// Prompts get the same OK/Cancel dialog as confirms; no text field is shown.
				confirmDialog(message, result);
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				confirmDialog(message, result);
				return true;
			}

			@Override
			public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
					FileChooserParams fileChooserParams) {
				// A chooser that is still open is answered with null first, so the earlier request
				// is not left waiting.
				if (mUploadMessage != null) {
					mUploadMessage.onReceiveValue(null);
				}
				mUploadMessage = filePathCallback;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				// The chosen file comes back in onActivityResult under FILECHOOSER_RESULTCODE.
				startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
				return true;
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				askGeolocation(origin, callback);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String loadUrl) {
				// Only an exact match with the configured login URL is caught; the same URL with
				// extra parameters loads normally.
				if (Configuration.getLoginUrl().equals(loadUrl)) {
					// 页面要求登录：登录后以 icityLoginResult 通知页面
					view.stopLoading();
					toLogin();
					return true;
				} else if (loadUrl.contains("main!openNews.do?newsId=")) { // 调用新闻
					Intent intent = new Intent(context, NewsCommonDetailActivity.class);
					// The news id is everything after the last '=', so newsId must be the last
					// parameter in the URL.
					intent.putExtra("news_id", loadUrl.substring(loadUrl.lastIndexOf("=") + 1));
					startActivity(intent);
					return true;
				} else if (loadUrl.startsWith("tel:")) { // 拨打电话
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(loadUrl)));
					return true;
				} else if (isVideo(loadUrl)) {
					playVideo(loadUrl);
					return true;
				} else if (openOtherSiteInBrowser(loadUrl, url)) {
					return true;
				}
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
				// Hosts are compared case-insensitively with the start URL's host. String.valueOf
				// turns a null URL into "null", so Uri.parse never receives null.
				otherSite = !StringUtils.equalsIgnoreCase(Uri.parse(String.valueOf(pageUrl)).getHost(), Uri.parse(String.valueOf(url)).getHost());
				super.onPageStarted(view, pageUrl, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The asset script is injected after every page finish. icityJsReady is run even
				// when the asset is blank or missing.
				String jsStr = OpenFiles.getFromAssets(context, "jsInterface.js");
				if (StringHelper.isNotBlank(jsStr)) {
					view.loadUrl("javascript:" + jsStr);
				}
				// 通知页面JS接口已就绪
				view.loadUrl("javascript:icityJsReady();");
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				view.stopLoading();
				Toast.makeText(getApplicationContext(), "网络出错了 -_-|||", Toast.LENGTH_SHORT).show();
				// Replaces the failed page with the bundled error page; from there, goBack closes
				// the activity instead of going back.
				webView.loadUrl("file:///android_asset/error.html");
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				handler.cancel();// 证书校验失败时不继续加载
			}
		});
		// One object is registered under three names, so every public @JavascriptInterface method
		// is reachable as demo, closeDemo or icity.
		webView.addJavascriptInterface(this, "demo");
		webView.addJavascriptInterface(this, "closeDemo");
		webView.addJavascriptInterface(this, "icity");
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				// Downloads of video URLs open the player; anything else goes to an outside viewer
				// through ACTION_VIEW.
				if (isVideo(url)) {
					playVideo(url);
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			}
		});
	}

	// OK confirms, while Cancel or dismissing the dialog cancels, so the page's JsResult is
	// answered however the dialog closes.
	private void confirmDialog(String message, final JsResult result) {
		new AlertDialog.Builder(context).setTitle("来自网页的消息").setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				}).create().show();
	}

	private static boolean isVideo(String url) {
		// Matching is by suffix only, so a URL with a query string after the file name is not seen
		// as video. Example: "A.MP4" is lowercased and matches ".mp4".
		String u = url.toLowerCase();
		String[] ends = { ".m3u8", ".mp4", ".mkv", ".avi", ".3gp", ".mov", ".flv", ".rmvb", ".wmv", ".ts", ".m4v" };
		for (String end : ends) {
			if (u.endsWith(end)) {
				return true;
			}
		}
		return false;
	}

	private void playVideo(String videoUrl) {
		Intent it = new Intent(getApplicationContext(), VideoPlayActivity.class);
		it.putExtra("LiveUrl", videoUrl);
		// A controView=visible parameter anywhere in the URL makes the player show its controls.
		if (videoUrl.contains("controView=visible")) {
			it.putExtra("controView", "VISIBLE");
		}
		startActivity(it);
	}

	/**
	 * 在界面线程里执行页面的 javascript 回调；其他网站的页面不执行
	 */
	protected void callJs(final String js) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// otherSite is read when the runnable runs, so a page that has moved to another
				// host by then gets no callback.
				if (webView != null && !otherSite) {
					webView.loadUrl("javascript:" + js);
				}
			}
		});
	}

	// ---------- 页面调用的 JS 接口 ----------

	@JavascriptInterface
	public void showLargerPic(String urls, String index) {
		showLargeImageView(this, null, urls, index, "");
	}

	@JavascriptInterface
	public void startPhotoView(String url) {
		showLargeImageView(this, null, url, "0", "");
	}

	@JavascriptInterface
	public void startImg(String url) {
		showLargeImageView(this, null, url, "0", "topic");
	}

	@JavascriptInterface
	public void closeCurrentActivity() {
		// JS interface calls arrive on a WebView background thread, so UI work such as finish is
		// posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}

	/**
	 * 页面事件统计
	 */
	@JavascriptInterface
	public void viewClick(String eventCode) {
		viewClick(context, eventCode);
	}

	@JavascriptInterface
	public void toLogin() {
		// Called both from the page and from shouldOverrideUrlLoading; the answer comes back under
		// LOGIN_RESULT and is passed to icityLoginResult.
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("from", JUMP_FROM);
		startActivityForResult(intent, LOGIN_RESULT);
	}

	@JavascriptInterface
	public void selectAddress() {
		// Without a logged-in user, login is opened without a request code, so this call sends no
		// address result to the page.
		if (StringHelper.isBlank(getUserId_2())) {
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			Intent intent = new Intent(this, AddressManageActivity.class);
			intent.putExtra("from", JUMP_FROM);
			startActivityForResult(intent, SELECT_ADDERSS_RESULT);
		}
	}

	/**
	 * 完善资料（设置手机号）
	 */
	@JavascriptInterface
	public void toSetUserMobile() {
		Intent intent = new Intent(this, UserInfoSetActivity.class);
		intent.putExtra("type", "00C");
		intent.putExtra("from", JUMP_FROM);
		startActivityForResult(intent, SET_USER_MOBILE);
	}

	/**
	 * 支付：userId 须是当前登录用户，params 为支付接口的参数
	 */
	@JavascriptInterface
	public void icityPayOrder(String userId, String userAccount, String params) {
		if (StringHelper.isBlank(getUserId_2())) {
			// If no one is logged in, the inherited toLogin(context) is used. A userId that
			// differs from the current user, or a page on another host, does nothing and gets no
			// callback.
			toLogin(context);
		} else if (getUserId_2().equals(userId) && !otherSite) {
			Intent intent = new Intent(this, IcityPayActivity.class);
			intent.putExtra("params", params);
			startActivityForResult(intent, PAY_RESULT);
		}
	}

	/**
	 * 拍照并上传；maxSize 为最多张数，默认6
	 */
	@JavascriptInterface
	public void icityTakePhoto(String url, String params, String maxSize) {
		if (otherSite) {
			return;
		}
		Intent intent = new Intent(this, PicUploadActivity.class);
		// A blank or "undefined" value falls back to "6"; any other text is passed on as given.
		intent.putExtra("maxSize", StringHelper.isBlank(maxSize) || "undefined".equals(maxSize) ? "6" : maxSize);
		intent.putExtra("serverUrl", url);
		intent.putExtra("params", params);
		startActivityForResult(intent, UPLOAD_PIC);
	}

	@JavascriptInterface
	public void icityShare(final String title, final String content, final String url, final String imageUrl) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				newShares(context, imageUrl, title, url, content, webViewRootLayout);
			}
		});
	}

	@JavascriptInterface
	public void taskComplate(final String taskCode) {
		// Sent on the shared thread pool; failures are only logged, and the page is not called
		// back.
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

	@JavascriptInterface
	public void collectBusiness(String userId, String userAccount, String businessId) {
		collect(userId, userAccount, businessId, false, "icityCollectResult");
	}

	@JavascriptInterface
	public void icityIsCollectBussiness(String userId, String userAccount, String businessId) {
		collect(userId, userAccount, businessId, true, "icityIsCollectBussinessResult");
	}

	/**
	 * 商户收藏 / 查询是否已收藏，结果以 callback(resCode, resMsg) 交回页面
	 */
	private void collect(final String userId, final String userAccount, final String businessId, final boolean query,
			final String callback) {
		// The failure code depends on the action: "-1" for the query and "1" for saving.
		final String failCode = query ? "-1" : "1";
		if (StringHelper.isBlank(userId) || StringHelper.isBlank(userAccount) || StringHelper.isBlank(businessId)) {
			callJs(callback + "('" + failCode + "','缺少参数,操作失败!');");
		} else if (!userId.equals(getUserId_2())) {
			callJs(callback + "('" + failCode + "','参数不一致,操作失败!');");
		} else {
			threadPool.execute(new Runnable() {
				@Override
				public void run() {
					// These defaults stay if the request throws, so the page still gets a failure
					// callback.
					String code = failCode;
					String msg = "操作出错,请联系管理员";
					try {
						IcityDataApi api = new IcityDataApi();
						Map<String, Object> map = query ? api.isCollectedBusiness(userId, userAccount, businessId)
								: api.saveCollection(userId, userAccount, businessId, "00B");
						code = StringHelper.convertToString(map.get("res_code"));
						msg = StringHelper.convertToString(map.get("res_msg"));
						// Saving maps every non-zero server code to "1"; the query passes the
						// server code through unchanged.
						if (!query && !"0".equals(code)) {
							code = "1";
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Both values go through jsArg because they are placed inside single-quoted JS
					// strings.
					callJs(callback + "('" + jsArg(code) + "','" + jsArg(msg) + "');");
				}
			});
		}
	}

	@JavascriptInterface
	public void toFeedBackList() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(context, FeedBackActivity.class));
				// The feedback list replaces this page, which closes right after starting it.
				finish();
			}
		});
	}

	@JavascriptInterface
	public void toTaskList() {
		startActivity(new Intent(this, TaskListActivity.class));
	}

	/**
	 * 地图导航
	 */
	@JavascriptInterface
	public void toAMapView(String placeName, String placeAddress, String placeLat, String placeLng) {
		// isEmptyArg also treats the texts "null" and "undefined" as missing.
		if (isEmptyArg(placeName) || isEmptyArg(placeAddress) || isEmptyArg(placeLat) || isEmptyArg(placeLng)) {
			toast("地点位置信息不全,不能提供导航服务!");
			return;
		}
		Intent intent = new Intent(this, AddressAMapViewActivity.class);
		intent.putExtra("placeName", placeName);
		intent.putExtra("placeLng", placeLng);
		intent.putExtra("placeLat", placeLat);
		intent.putExtra("placeAddress", placeAddress);
		startActivity(intent);
	}

	/**
	 * 公交线路详情
	 */
	@JavascriptInterface
	public void toBusInfoView(String lineNo, String isUpDown, String lineName) {
		// isUpDown is not checked and may be blank.
		if (isEmptyArg(lineNo) || isEmptyArg(lineName)) {
			toast("公交线路信息不全,请联系客服人员!");
			return;
		}
		Intent intent = new Intent(this, New2SmartBusLineInfoActivity.class);
		intent.putExtra("lineNo", lineNo);
		intent.putExtra("lineName", lineName);
		intent.putExtra("isUpDown", isUpDown);
		startActivity(intent);
	}

	@JavascriptInterface
	public void dialPhone(String phone) {
		// ACTION_DIAL only fills in the dialer and the user still places the call; tel: links in
		// shouldOverrideUrlLoading use ACTION_VIEW instead.
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}

	// 内部用户规则
	@JavascriptInterface
	public void userRule() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The bundled page loads into this same WebView. When the start URL has a host,
				// the file URL's host differs, so otherSite turns true and callbacks stop while
				// this page is shown.
				webView.loadUrl("file:///android_asset/about/rule.html");
			}
		});
	}

	/**
	 * 按分类打开商户列表
	 */
	@JavascriptInterface
	public void openMerchantApp(String categoryId) {
		openWith(MerchantIndexActivity.class, "category_key", categoryId);
	}

	@JavascriptInterface
	public void openMerchantDetails(String merchantKey) {
		openWith(MerchantDetailActivity.class, "merchantId", merchantKey);
	}

	@JavascriptInterface
	public void openMerchantCard(String cardKey) {
		if (isEmptyArg(cardKey)) {
			toast("参数为空!");
			return;
		}
		Intent intent = new Intent(this, MerchantCardDetailActivity.class);
		intent.putExtra("cardId", cardKey);
		// An empty cardServiceId is always sent from here.
		intent.putExtra("cardServiceId", "");
		startActivity(intent);
	}

	@JavascriptInterface
	public void openMerchantIndexByCards(String cardKey) {
		openWith(CardsMerchantIndexActivity.class, "cards_key", cardKey);
	}

	private void openWith(Class<?> cls, String key, String value) {
		if (isEmptyArg(value)) {
			toast("参数为空!");
			return;
		}
		Intent intent = new Intent(this, cls);
		intent.putExtra(key, value);
		startActivity(intent);
	}

	/**
	 * 转义后放入 javascript 单引号字符串
	 */
	private static String jsArg(Object value) {
		// A null value becomes the text "null".
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '\\' || c == '\'' || c == '"') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c == '%' || c == '<' || c == '>' || c == 0x2028 || c == 0x2029) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static boolean isEmptyArg(String value) {
		// Only "null" is matched case-insensitively; "undefined" must match exactly.
		return StringHelper.isBlank(value) || "null".equalsIgnoreCase(value) || "undefined".equals(value);
	}

	private void toast(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (mUploadMessage != null) {
				// A cancelled pick or missing data answers null, which the WebView treats as no
				// file chosen; the callback is then cleared so it is answered once.
				Uri result = intent != null && resultCode == RESULT_OK ? intent.getData() : null;
				mUploadMessage.onReceiveValue(result == null ? null : new Uri[] { result });
				mUploadMessage = null;
			}
		} else if (requestCode == PAY_RESULT && resultCode == PAY_RESULT) {
			// A matching pay result is read straight from intent, so the pay screen must return
			// data with it.
			String resCode = intent.getStringExtra("resCode");
			String resMsg = intent.getStringExtra("resMsg");
			// Only resCode "10001" also records the Event_20_Pay click; every pay result is passed
			// to the page.
			if ("10001".equals(resCode)) {
				viewClick(context, "Event_20_Pay");
			}
			callJs("icityOrderResult('" + jsArg(resCode) + "','" + jsArg(resMsg) + "');");
		} else if (requestCode == LOGIN_RESULT && resultCode == LOGIN_RESULT) {
			// 通知页面登录结果
			callJs("icityLoginResult('" + jsArg(getUserId_2()) + "','" + jsArg(getUserAccount()) + "','"
					+ jsArg(getUserNick()) + "','" + jsArg(getHeadImg()) + "','" + jsArg(getUserMobile()) + "');");
		} else if (requestCode == SELECT_ADDERSS_RESULT && resultCode == SELECT_ADDERSS_RESULT) {
			UserAddress ua = (UserAddress) intent.getSerializableExtra("userAddress");
			if (ua != null) {
				callJs("icitySelectAddressResult('" + jsArg(ua.getName()) + "','" + jsArg(ua.getMobile()) + "','"
						+ jsArg("" + ua.getCity() + ua.getAddress()) + "','" + jsArg(ua.getPostCode()) + "');");
			}
		} else if (requestCode == UPLOAD_PIC && resultCode == UPLOAD_PIC) { // 图片提交成功
			String params = intent.getStringExtra("params");
			Log.e("UPLOAD_PIC", "" + params);
			callJs("photoUploadSuccess('" + jsArg(params) + "');");
		} else if (requestCode == SET_USER_MOBILE && resultCode == SET_USER_MOBILE) {
			callJs("icityToSetUserMobileResult('" + getUserMobile() + "');");
		}
	}

	/**
	 * 有历史时回到上一页并显示“关闭”，否则关闭；出错页直接关闭
	 */
	private void goBack() {
		// On the error page, back closes at once rather than stepping through history; after a
		// step back, the close button is shown.
		if (!"file:///android_asset/error.html".equals(webView.getUrl()) && webView.canGoBack()) {
			webView.goBack();
			toIndex.setVisibility(View.VISIBLE);
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// webView is null when onCreate closed early because the extras were missing.
		if (webView == null) {
			super.onBackPressed();
		} else {
			goBack();
		}
	}

	@Override
	public void toBack(View view) {
		goBack();
	}

	@Override
	public void finish() {
		// Stops any load in progress; the null check covers the early close in onCreate.
		if (webView != null) {
			webView.stopLoading();
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webViewRootLayout.removeView(webView);
			webView.destroy();
		}
		Cache.context = null;
	}
}
