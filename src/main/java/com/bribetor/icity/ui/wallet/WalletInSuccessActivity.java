/*
 * Shows the top-up result page opened by WalletInActivity. onCreate unpacks the "bund" Bundle to
 * get the amount, two times and an optional ad map. The amount is placed into a string resource,
 * and the times are shown as given. The ad map decides whether a banner WebView, sized to the
 * screen width, is shown and what it loads. Tapping the ad overlay passes the map to the base
 * Activity's openAdDesc, and the next button closes the page.
 */
package com.bribetor.icity.ui.wallet;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.SerializableHashMap;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.banner.ScreenParamUtil;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * @描述 <p>钱包转入成功页</p>
 */
public class WalletInSuccessActivity extends BaseActivity {

    private BaseActivity context;
    private TextView inMoneyTipTv, startTimeTv, intoTimeTv, nextTv;
    private TextView centerTitle, line;
    /**
     * Read from the "bund" extra; its keys match the ones WalletInActivity writes.
     */
    private Bundle bundle;
    private String inMoney, startTime, intoTime;
    private WebView adWebView;
    private RelativeLayout adRl;
    private TextView adClickTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_in_success);
        context = this;
        // getBundleExtra returns null when "bund" is absent, so this page must be started with
        // that extra.
        bundle = getIntent().getBundleExtra("bund");
        inMoney = bundle.getString("inMoney");
        startTime = bundle.getString("startTime");
        intoTime = bundle.getString("intoTime");

        initTopView();
        initView();
        // initAdView must run before initAd, which uses the views it finds.
        initAdView();
        SerializableHashMap adMap = (SerializableHashMap) bundle
                .getSerializable("adMap");
        // This null check covers only the serializable wrapper. Its inner map can still be null,
        // and initAd handles that by hiding the ad area.
        if (adMap != null) {
            initAd(adMap.getMap());
        }
    }

    private void initTopView() {
        centerTitle = (TextView) findViewById(R.id.center_title);
        line = (TextView) findViewById(R.id.top_line);
        centerTitle.setText("转入成功");
        line.setVisibility(View.VISIBLE);
    }

    private void initView() {
        inMoneyTipTv = (TextView) findViewById(R.id.in_money_tip_tv);
        startTimeTv = (TextView) findViewById(R.id.start_time_tv);
        intoTimeTv = (TextView) findViewById(R.id.into_time_tv);
        nextTv = (TextView) findViewById(R.id.next_tv);

        inMoneyTipTv.setText(getResources().getString(
                R.string.wallet_in_monty_success_txt, inMoney));
        startTimeTv.setText(startTime);
        intoTimeTv.setText(intoTime);

        nextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initAdView() {
        adRl = (RelativeLayout) findViewById(R.id.city_server_ad_rl);
        adWebView = (WebView) findViewById(R.id.city_server_ad_wv);
        adClickTv = (TextView) findViewById(R.id.al_click_tv);
    }

    private void initAd(final Map<String, Object> adMap) {
        if (adMap != null && !adMap.isEmpty()) {
            // The ad height keeps a 125:339 ratio to the screen width minus a 36dp margin. For
            // example, if the screen is 1080px and dip2px returns 108, the height is (1080 - 108)
            // * 125 / 339 = 358 after integer division.
            int screenWidth = ScreenParamUtil.GetScreenWidthPx(context);
            ViewGroup.LayoutParams rlp = adRl.getLayoutParams();
            rlp.width = screenWidth;
            rlp.height = (screenWidth - DisplayUtil.dip2px(context, 36.0f)) * 125
                    / 339;
            adRl.setLayoutParams(rlp);
            initAdWebView(adWebView, adMap);
        } else {
            adRl.setVisibility(View.GONE);
        }
        // The listener is attached in both branches but acts only when the map is non-empty.
        adClickTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (adMap != null && !adMap.isEmpty()) {
                    context.openAdDesc(adMap);
                }
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initAdWebView(final WebView webView,
                               final Map<String, Object> adMap) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportZoom(false);
        webSettings.setSavePassword(false);
        // 设置是否支持缓存
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(false);
        webView.setBackgroundColor(context.getResources().getColor(
                R.color.white));
        // Each link clicked in the ad is loaded through loadUrl on the same WebView, and returning
        // true marks that navigation as handled here.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webView.loadUrl(url);
                return true;
            }
        });
        // When SHOW_TYPE is "2", SHOW_CONTENT is an HTML fragment wrapped in a body with a 25px
        // line height; any other type treats it as a URL. Blank content hides the ad area.
        String showContent = StringHelper.convertToString(adMap
                .get("SHOW_CONTENT"));
        String showType = StringHelper.convertToString(adMap.get("SHOW_TYPE"));
        if (StringUtils.isNotBlank(showContent)) {
            if ("2".equals(showType)) {
                String body = "<html><body id='out1' style=\"LINE-HEIGHT:25px\">"
                        + showContent + "</body></html>";
                // adWebView is the same view that initAd passed in as webView.
                adWebView.loadDataWithBaseURL(null, body, "text/html",
                        "UTF-8", null);
            } else {
                adWebView.loadUrl(showContent);
            }
            adRl.setVisibility(View.VISIBLE);
        } else {
            adRl.setVisibility(View.GONE);
        }
    }
}
