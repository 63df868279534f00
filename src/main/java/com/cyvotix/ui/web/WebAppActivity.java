/*
 * Sets up a WebView with JavaScript and DOM storage on, keeps every link inside it, and shows a
 * progress bar until loading reaches 100. onCreate ends by calling load, which subclasses override
 * to choose the page, so webView and titleText must exist before it runs. Both back paths go
 * through leave, so a subclass can change how the screen closes in one place.
 */
package com.cyvotix.ui.web;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvotix.R;
import com.cyvotix.ui.BaseActivity;

/**
 * 网页: loads the page of the extra url in the module, under the extra title. The back key goes
 * back in the page's history first; the title bar's back closes the screen. The activity and
 * payment pages extend it.
 */
public class WebAppActivity extends BaseActivity {

	protected WebView webView;
	protected TextView titleText;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.itv_activity_web);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(getIntent().getStringExtra("title"));
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leave();
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.web_progress);
		webView = (WebView) findViewById(R.id.web_view);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// 链接在本页打开
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the url here keeps the page in this WebView rather
				// than handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// Hidden at 100 and shown again for any lower value, so every new page load brings
				// the bar back.
				progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}
		});
		// The last step of onCreate, so the view and both clients are ready before any page loads.
		load();
	}

	protected void load() {
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	protected void leave() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				leave();
			}
			// The back key is always consumed, so the system never closes the screen on its own.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before super.onDestroy runs.
		webView.destroy();
		super.onDestroy();
	}
}
