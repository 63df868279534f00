package com.bribetor.icity.ui.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.sys.InviteActivity;
import com.bribetor.icity.ui.sys.OpenWalletActivity;
import com.bribetor.icity.ui.sys.UserInfoActivity;
import com.bribetor.icity.util.OpenFiles;
import com.bribetor.icity.util.StringHelper;

/**
 * 任务详情(icity任务)
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public class TaskInfoActivity extends BaseActivity {
	private WebView webView;
    private TextView centerTitle;
	private TextView shareButton;
	private RelativeLayout toBack, toIndex;
	private String url, appName;
	private FrameLayout webViewRootLayout;
	private ProgressBar loadProgressBar;
	private BaseActivity context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_packet_flow_view_activity);
		bundle = getIntent().getExtras();
		this.context = this;
		if (bundle == null) {
			Toast.makeText(this, "未接收到要访问的url地址！", Toast.LENGTH_SHORT)
					.show();
			finish();
		} else {
			// Both extras are cast to String; a missing title is replaced below by a default,
			// while url is loaded as given.
			url = (String) bundle.get("httpurl");
			appName = (String) bundle.get("title");
			initView();
		}
	}

	private void initView() {
		webViewRootLayout = (FrameLayout) findViewById(R.id.webViewRootLayout);
		loadProgressBar = (ProgressBar) findViewById(R.id.load_progress_bar);
		centerTitle = (TextView) findViewById(R.id.centerTitle);
		toIndex = (RelativeLayout) findViewById(R.id.toIndex);
		shareButton = (TextView) findViewById(R.id.shareButton);
		toBack = (RelativeLayout) findViewById(R.id.toBack);
		shareButton.setVisibility(View.GONE);
		if (StringHelper.isBlank(appName)) {
			appName = "任务详情";
		}
		centerTitle.setText(appName);
		// The home button and the back bar both just close this screen.
		toIndex.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
		toBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toBack();
			}
		});

		webView = (WebView) findViewById(R.id.web_view);
		WebSettings webSettings = webView.getSettings();
		webSettings.setAllowFileAccess(true); // 设置可以访问文件
		webSettings.setBuiltInZoomControls(false); // 关闭内置缩放控件
		webSettings.setJavaScriptEnabled(true);// javascript 可用
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过JS打开新窗口
		webSettings.setLoadsImagesAutomatically(true);// 支持自动加载图片
		webSettings.setSupportZoom(true);
		webSettings.setSavePassword(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDatabaseEnabled(true);
		// Pages are always fetched from the network rather than the HTTP cache, even though app
		// cache, database and DOM storage are enabled.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setPluginState(PluginState.ON);
		webSettings.setDefaultZoom(ZoomDensity.FAR);
		webSettings.setGeolocationEnabled(true); // 启用HTML5地理定位
		webSettings.setDomStorageEnabled(true); // 启用HTML5数据持久存储

		webView.requestFocus();// 触摸焦点
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// At 100 the bar is hidden; any lower value shows it again if it was hidden, so a
				// later navigation shows the bar again from its new progress.
				if (progress == 100) {
					loadProgressBar.setVisibility(View.GONE);
				} else {
					if (loadProgressBar.getVisibility() == View.GONE) {
						loadProgressBar.setVisibility(View.VISIBLE);
					}
					loadProgressBar.setProgress(progress);
				}
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, final JsPromptResult result) {
				// The dialog cannot be cancelled, so the page's script waits until one of the two
				// buttons confirms or cancels the result; returning true tells the WebView that
				// the app handles the prompt.
				new AlertDialog.Builder(context)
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

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, final JsResult result) {
				// This is the same blocking dialog as the prompt above, with the two buttons
				// giving the page's confirm call its true or false answer.
				new AlertDialog.Builder(context)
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
		webView.addJavascriptInterface(this, "demo");
		webView.addJavascriptInterface(this, "dial");
		webView.addJavascriptInterface(this, "icity");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// The asset script is run again after every finished page, including the bundled
				// error page, because each new page starts without it.
				String jsStr = OpenFiles.getFromAssets(context,
						"jsInterface.js");
				view.loadUrl("javascript:" + jsStr);
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// When openOtherSiteInBrowser returns true for this link, judged against the
				// starting url, the WebView does not navigate; otherwise the default handling
				// applies.
				if (openOtherSiteInBrowser(url, TaskInfoActivity.this.url)) {
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Any load error shows a toast and replaces the page with the bundled error page.
				Toast.makeText(context, "网络出错了 -_-|||", Toast.LENGTH_SHORT)
						.show();
				webView.loadUrl("file:///android_asset/error.html");
			}
		});
		webView.loadUrl(this.url);

	}

	/**
	 * Called from page script; codes other than the three listed do nothing. Editing the profile
	 * needs a logged-in user, so a blank user id sends the user to login instead, while the wallet
	 * and invite screens open directly.
	 */
	@JavascriptInterface
	public void toDoTask(final String code) {
		// 620019 编辑个人信息
		// 620028 开通钱包
		// 620021 邀请好友
		if ("620019".equals(code)) {
			if (StringHelper.isBlank(context.getUserId_2())) {
				context.toLogin(context);
			} else {
				Intent intent = new Intent();
				intent.setClass(context, UserInfoActivity.class);
				startActivity(intent);
			}

		} else if ("620028".equals(code)) {
			Intent intent = new Intent(context, OpenWalletActivity.class);
			startActivity(intent);
		} else if ("620021".equals(code)) {
			Intent intent = new Intent(context, InviteActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * The back key closes the screen instead of going back through the WebView history.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	// 返回
	public void toBack() {
			finish();
	}

	// 外链页面回退调用整个页面关闭
	@Override
	public void finish() {
		// 停止加载网页
		if (webView != null) {
			webView.stopLoading();
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			// The WebView is detached from its parent before it is destroyed, since the platform
			// expects a WebView to be out of the view tree before destroy is called.
			webViewRootLayout.removeView(webView);
			webView.destroy();
		}
	}
}
