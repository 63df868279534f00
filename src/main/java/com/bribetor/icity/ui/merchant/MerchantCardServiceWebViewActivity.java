/*
 * Shows an HTML fragment passed in the "serviceContent" extra inside a fixed page template in a
 * WebView, under the title from the "title" extra. The page's text size follows the app's news
 * font setting. Link taps never navigate inside the view. Links matching a news-page pattern open
 * a merchant detail screen, and all others open in the in-app web app screen. After each page
 * finishes loading, a JavaScript helper is defined that forwards image taps to the object
 * registered as "icity".
 */
package com.bribetor.icity.ui.merchant;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.model.IcityAppInfo;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.app.WebAppActivity;

import org.apache.commons.lang.StringUtils;

/**
 *商户卡服务内容展示页面
 */
public class MerchantCardServiceWebViewActivity extends BaseActivity {
	private BaseActivity context;
	private TextView centerTitle;
	private String title;
	private String serviceContent;
	private WebSettings webSettings;
	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_card_service_web_view_layout);
		
		context = this;
		title = getIntent().getStringExtra("title");
		serviceContent = getIntent().getStringExtra("serviceContent");
		
		// A missing title extra falls back to a fixed default heading.
		if(title == null){
			title = "富文本展示页面";
		}
		initView();
	}
	
	private void initView(){
		centerTitle = (TextView) findViewById(R.id.centerTitle);
		webView = (WebView) findViewById(R.id.web_view);
		
		centerTitle.setText(title);
		
		initWebView(serviceContent);
	}
	
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initWebView(String content) {
		String tmpHtml;
		// Non-blank content is wrapped in a full page with viewport, meta tags and inline styles.
		// Blank content yields an empty styled body.
		if(StringUtils.isNotBlank(content)){
			tmpHtml="<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" "
					+"\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">"
					+"<html xmlns=\"http://www.w3.org/1999/xhtml\">"
					+"<head>"
					+"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />"
					+"<title>爱城市</title><meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,maximum-scale=1.0,minimum-scale=1.0,user-scalable=no\">"
					+"<meta name=\"format-detection\" content=\"telephone=no\" />"
					+"<meta name=\"apple-mobile-web-app-capable\" content=\"yes\" />"
					+"<meta name=\"apple-mobile-web-app-status-bar-style\" content=\"black\">"
					+"<meta http-equiv=\"pragma\" content=\"no-cache\" />"
					+"<link rel=\"stylesheet\" media=\"screen\" href=\"../res/style/public.css\" />"
					+"<script type=\"text/javascript\" src=\"../res/scripts/initialization.js\"></script>"
					+"<script type=\"text/javascript\"></script><style>"
					+"body{ background: #FFFFFF;}.wrapper{ padding: 0.8rem;}.icity_text h1{ font-size: 1.4rem; color: #050505; text-align: center; margin: 0.8rem 0;}.icity_text h2{ font-size: 1.1rem; color: #050505; margin-top: 0.8rem;}.icity_text p{ font-size: 1.0rem; line-height: 2.0rem; margin: 0.3rem 0; text-indent: 2rem;}"
					+"</style>"
					+"</head>"
					+"<body>"
					+content
					+"</body>"
					+"</html>";
		}else{
			tmpHtml="<html><body style=\"font-size:1rem !important;font-family:hyqihei !important; line-height:1.75rem !important\"></body></html>";
		}
		
		// Settings are applied in order and later calls win. Built-in zoom controls end up
		// enabled, while support for zoom ends up disabled by the later setSupportZoom(false).
		try {
			// 获取WebSettings实例
			webSettings = webView.getSettings();
			// 设置网页是否允许缩放
			webSettings.setBuiltInZoomControls(false);
			// 网页看图模式，设置页面是否支持缩放
			webSettings.setSupportZoom(true);
			
			// 不允许WebView使用File协议，也就是本地的html文件
			webSettings.setAllowFileAccess(false);
			// 设置支持可缩放,显示放大缩小的控件
			webSettings.setBuiltInZoomControls(true);
			// 设置运行JavaScript
			webSettings.setJavaScriptEnabled(true);
			// 支持自动打开新窗口
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			// 设置网页是否自动加载图片
			webSettings.setLoadsImagesAutomatically(true);
			// 设置保存密码
			webSettings.setSavePassword(true);
			
			webSettings.setAppCacheEnabled(true);// 开启缓存功能
			webSettings.setDatabaseEnabled(true);// 开启数据库缓存功能
			// Each load bypasses the cache even though app and database caching are switched on.
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

			// 禁止手势缩放
			webSettings.setSupportZoom(false);
			// 设置白色背景
			webView.setBackgroundColor(Color.WHITE);
			
			// 滚动条显示在内容区域外侧
			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			webView.clearView();
			// 设置文字尺寸
			int fontSize = context.getNewsFontSize();
			// Setting values 2 to 5 map to SMALLER through LARGEST; any other value keeps the
			// WebView's default text size.
			switch (fontSize) {
				case 2:
					webSettings.setTextSize(WebSettings.TextSize.SMALLER);
					break;
				case 3:
					webSettings.setTextSize(WebSettings.TextSize.NORMAL);
					break;
				case 4:
					webSettings.setTextSize(WebSettings.TextSize.LARGER);
					break;
				case 5:
					webSettings.setTextSize(WebSettings.TextSize.LARGEST);
					break;
			}
			
			// Exposes this activity to page scripts as window.icity, which the helper injected in
			// onPageFinished calls.
			webView.addJavascriptInterface(this, "icity");
			
			// With a null base URL the template is loaded as data rather than from a file or site.
			webView.loadDataWithBaseURL(null, tmpHtml, "text/html", "UTF-8", null);
			// Returning true for every URL keeps all navigation out of this WebView and routes it
			// to other screens.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if(url.contains("http://m.news-portal.example/main!openNews.do?newsId=")){
						// The id is whatever follows the last '='. For example, a link ending in
						// "newsId=123" passes "123" as the merchantId extra.
						String newsId=url.substring(url.lastIndexOf("=")+1);
						Intent intent = new Intent();
						intent.putExtra("merchantId", newsId);
						intent.setClass(context, MerchantDetailActivity.class);
						startActivity(intent);
					}else{
						IcityAppInfo app=new IcityAppInfo();
						app.setOpenURL(url);
						app.setAppName("甘肃爱城市");
						Bundle bundle = new Bundle();
						bundle.putSerializable("app", app);
						Intent intent=new Intent(context,WebAppActivity.class);
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// Defines a global function that pages can call with an image URL and index;
					// it forwards both to showLargerPic on window.icity.
					final String jsStr="function icityWebShowLargerPic(PicUrl,index) {"
							+"\n    window.icity.showLargerPic(PicUrl,index);"
							+"\n}";
					view.loadUrl("javascript:" + jsStr);
					super.onPageFinished(view, url);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
