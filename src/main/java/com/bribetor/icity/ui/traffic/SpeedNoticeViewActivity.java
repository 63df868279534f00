/*
 * Shows a highway notice passed in through Intent extras: the title and publish time as text and
 * the HTML body in a WebView. initView binds the views, formats the time through a string resource
 * and hands the content to initWebView. That method wraps the fragment in an HTML page with fixed
 * styling, configures the WebView and loads it from a string.
 */
package com.bribetor.icity.ui.traffic;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;

import org.apache.commons.lang.StringUtils;

/**
 * 智慧高速-公告详情
 */
public class SpeedNoticeViewActivity extends BaseActivity {
	private TextView centerTitleTv,shareButton,noticeTitleTv,noticeTimeTv,noiceControlTv;
	private BaseActivity context;
	private LinearLayout noiceContrilLL;
	private WebView webView;
	/**
	 * Read once from the "content", "title" and "time" extras in onCreate; content is an HTML
	 * fragment.
	 */
	private String content,title,time;
	private ImageView noiceControlIv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_speed_notice_view);
		context = this;
		content = getIntent().getStringExtra("content");
		title = getIntent().getStringExtra("title");
		time = getIntent().getStringExtra("time");
		initView();
	}
	
	private void initView(){
		noticeTitleTv = (TextView) findViewById(R.id.notice_title_tv);
		noticeTimeTv = (TextView) findViewById(R.id.notice_time_tv);
		centerTitleTv = (TextView) findViewById(R.id.centerTitle);
		shareButton = (TextView) findViewById(R.id.shareButton);
		shareButton.setVisibility(View.GONE);
		centerTitleTv.setText("智慧高速公告详情");
		noiceContrilLL = (LinearLayout) findViewById(R.id.noice_control_ll);
		noiceControlTv = (TextView) findViewById(R.id.noice_control_tv);
		noiceControlIv = (ImageView) findViewById(R.id.noice_control_iv);
		noiceContrilLL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		noticeTitleTv.setText(title);
		// The publish time is inserted into the speed_notice_publish_time format string.
		noticeTimeTv.setText(getResources().getString(R.string.speed_notice_publish_time, time));
		webView = (WebView) findViewById(R.id.web_view);
		initWebView(content);
	}
	
	/**
	 * 初始化WebView视图
	 */
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initWebView(String content){
		// Blank content still yields a complete page with an empty styled body, so the WebView
		// shows the background colour rather than nothing.
		String finalcontent = StringUtils.isNotBlank(content)?("<html><style>p {font-size:16px;}</style><body style=\"LINE-HEIGHT:25px;font-size:10sp;\">"+content+"</body></html>"):"<html><body style=\"LINE-HEIGHT:25px;font-size:10sp;\"></body></html>";
		try {
			WebSettings webSettings = webView.getSettings();   
			webSettings.setAllowFileAccess(true);   
			webSettings.setBuiltInZoomControls(false);
			webSettings.setLoadsImagesAutomatically(true);   
			webSettings.setSupportZoom(true);   
			webSettings.setSavePassword(true);
			webSettings.setAppCacheEnabled(true);//是否使用缓存   
			webSettings.setDatabaseEnabled(true);   //开启 database storage API 功能
			webSettings.setGeolocationEnabled(false);//是否使用地理数据
			webView.setBackgroundColor(context.getResources().getColor(R.color.color_248_248_248));
			// The page is loaded from the string with a null base URL, so it has no origin of its
			// own.
			webView.loadDataWithBaseURL(null, finalcontent, "text/html","UTF-8", null);//网页载入    
			
			// The default shouldOverrideUrlLoading returns false, so links tapped in the notice
			// load inside this WebView instead of opening another app.
			webView.setWebViewClient(new WebViewClient(){
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return super.shouldOverrideUrlLoading(view, url);
				}
			});
		} catch (Exception e) {
			// A failure during setup is only printed, leaving the WebView in whatever state it
			// reached.
			e.printStackTrace();
		}

	}
}
