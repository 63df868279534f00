/*
 * Shows the result screen after a wallet is opened, using title, tip, and button texts from Intent
 * extras with defaults for the title and the back button. An optional advertisement, passed as a
 * SerializableHashMap under "adMap" inside the "bund" Bundle, is shown in a WebView sized to the
 * screen width, with a transparent overlay that opens the ad's details. The optional deposit
 * button asks the server for the bound card and opens WalletInActivity with its fields. The back
 * button finishes this screen and opens WalletIndexActivity.
 */
package com.bribetor.icity.ui.wallet;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.basic.icityrequest.IcityClient;
import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.SerializableHashMap;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.banner.ScreenParamUtil;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 开通钱包成功
 */
public class OpenWalletSuccessActivity extends BaseActivity {
    private BaseActivity context;

    private TextView centerTitle;//标题
    private TextView tipTv;
    private TextView toWalletTv;
    private TextView nextTv;
    private RelativeLayout adRl;
    private WebView adWebView;
    private TextView adClickTv;

    /**
     * Texts read from the Intent in onCreate; title falls back to "我的钱包" and nextTxt falls back to
     * "返回" when blank.
     */
    private String tipMsg;
    private String title;
    private String toWallet;
    private String nextTxt;

    /**
     * Optional Bundle that may carry the ad under "adMap".
     */
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_wallet_success);
        context = this;

        title = getIntent().getStringExtra("title");
        tipMsg = getIntent().getStringExtra("tipMsg");
        toWallet = getIntent().getStringExtra("toWallet");
        nextTxt = getIntent().getStringExtra("nextTxt");

        bundle = getIntent().getBundleExtra("bund");

        if (StringHelper.isBlank(title)) {
            title = "我的钱包";
        }

        // The two init calls must come before initAd, because initAd uses adRl, adWebView and
        // adClickTv, which are found in initView.
        initTopView();

        initView();

        // initAd runs only when both the Bundle and the ad map are present; otherwise adRl keeps
        // whatever visibility the layout gives it.
        if (bundle != null) {
            SerializableHashMap serializableHashMap = (SerializableHashMap) bundle.getSerializable("adMap");
            if (serializableHashMap != null) {
                final Map<String, Object> adMap = serializableHashMap.getMap();
                initAd(adMap);
            }
        }
    }

    /**
     * 初始化头部控件
     */
    private void initTopView() {
        centerTitle = (TextView) findViewById(R.id.center_title);
        centerTitle.setText(title);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        tipTv = (TextView) findViewById(R.id.success_tip_tv);
        toWalletTv = (TextView) findViewById(R.id.to_wallet_in_tv);
        nextTv = (TextView) findViewById(R.id.to_wallet_tv);

        adRl = (RelativeLayout) findViewById(R.id.city_server_ad_rl);
        adWebView = (WebView) findViewById(R.id.city_server_ad_wv);
        adClickTv = (TextView) findViewById(R.id.al_click_tv);//广告覆盖层，用户点击处

        // The deposit button appears only when a toWallet label is passed, and tapping it looks up
        // the bound card with type "in".
        if (StringHelper.isNotBlank(toWallet)) {
            toWalletTv.setVisibility(View.VISIBLE);
            toWalletTv.setText(toWallet);
            toWalletTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getBankInfo("in");
                }
            });
        } else {
            toWalletTv.setVisibility(View.GONE);
        }

        if (StringHelper.isBlank(nextTxt)) {
            nextTv.setText("返回");
        } else {
            nextTv.setText(nextTxt);
        }

        tipTv.setText(tipMsg);

        // Finishing before starting the wallet index removes this screen, so pressing back from
        // the index does not return to it.
        nextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent intent = new Intent(OpenWalletSuccessActivity.this, WalletIndexActivity.class);
                startActivity(intent);
            }
        });
    }

    //初始化头部广告
    private void initAd(final Map<String, Object> adMap) {
        if ((adMap != null) && (!adMap.isEmpty())) {
            adRl.setVisibility(View.VISIBLE);

            int width = ScreenParamUtil.GetScreenWidthPx(context);
            ViewGroup.LayoutParams lp = adRl.getLayoutParams();
            lp.width = width;
            // Width minus 36dp, times 125/339, with the multiplication done before the division so
            // integer math keeps precision; for example, 1080 px at density 3 gives (1080 − 108) ×
            // 125 / 339 = 358 px.
            lp.height = (width - DisplayUtil.dip2px(context, 36.0F)) * 125 / 339;
            adRl.setLayoutParams(lp);

            initAdWebView(adWebView, adMap);
        } else {
            adRl.setVisibility(View.GONE);
        }

        //广告覆盖层，用户点击处
        adClickTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(adMap != null) || adMap.isEmpty()) {
                    return;
                }
                context.openAdDesc(adMap);
            }
        });
    }

    //查询绑定卡信息
    private void getBankInfo(final String type) {
        // Fetches the bound card and wallet details for the current user; onStart shows the
        // loading dialog and onFail shows the server message.
        IcityClient.getInstance().walletBankInfo(getUserId_2(), new MapResponseCallBack() {
            @Override
            public void onResponse(Map map) {
                dismissLoadingDialog();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                dismissLoadingDialog();
            }

            @Override
            public void onStart() {
                startLoadingDialog(context, "正在检测绑定卡状态，请稍后...", false);
            }

            @Override
            public void onFail(String s) {
                Toast.makeText(context, s, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(Map map) {
                // The card fields sit in a nested "bankInfo" map under "data", while fhInfo sits
                // directly under "data" and is forwarded only for "out".
                Map<String, Object> dataMap = (Map<String, Object>) map.get("data");
                Map<String, Object> bankInfo = (Map<String, Object>) dataMap.get("bankInfo");
                String fhInfo = StringHelper.convertToString(dataMap.get("fhInfo"));

                String tacBankName = StringHelper.convertToString(bankInfo.get("TAC_BANK_NAME"));//银行名称
                String bankImgName = StringHelper.convertToString(bankInfo.get("BANK_IMG"));//银行图标
                String tacNo = StringHelper.convertToString(bankInfo.get("TAC_NO"));//银行卡号
                String cifName = StringHelper.convertToString(bankInfo.get("CIF_NAME"));//持卡人
                String eacNo = StringHelper.convertToString(bankInfo.get("EAC_NO"));//钱包账号
                String isSupportCash = StringHelper.convertToString(bankInfo.get("IS_SUPPORT_CASH"));//是否可提现
                String promptMessage = StringHelper.convertToString(bankInfo.get("PROMPT_MESSAGE"));//温馨提示

                Intent intent = new Intent();
                // "in" opens WalletInActivity with seven card and wallet extras, and "out" opens
                // WalletOutActivity with fhInfo and four card fields; this screen itself only ever
                // passes "in".
                if ("in".equals(type)) {
                    intent.setClass(context, WalletInActivity.class);
                    intent.putExtra("bankName", tacBankName);
                    intent.putExtra("bankImg", bankImgName);
                    intent.putExtra("bankNo", tacNo);
                    intent.putExtra("bankOwner", cifName);
                    intent.putExtra("eacNo", eacNo);
                    intent.putExtra("isSupportCash", isSupportCash);
                    intent.putExtra("promptMessage", promptMessage);
                } else if ("out".equals(type)) {
                    intent.setClass(context, WalletOutActivity.class);
                    intent.putExtra("fhInfo", fhInfo);
                    intent.putExtra("bankName", tacBankName);
                    intent.putExtra("bankImg", bankImgName);
                    intent.putExtra("bankNo", tacNo);
                    intent.putExtra("bankOwner", cifName);
                }
                startActivity(intent);

            }
        });
    }

    /**
     * JavaScript is enabled for the ad, while file access, the database, geolocation, password
     * saving and zooming are turned off.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initAdWebView(WebView webView, final Map<String, Object> adMap) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportZoom(false);
        webSettings.setSavePassword(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(false);
        webView.setBackgroundColor(context.getResources().getColor(R.color.white));
        // Returning true after loading the URL into the same view keeps link taps inside the ad
        // WebView instead of handing them to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webView.loadUrl(url);
                return true;
            }
        });

        String showContent = StringHelper.convertToString(adMap.get("SHOW_CONTENT"));
        String showType = StringHelper.convertToString(adMap.get("SHOW_TYPE"));
        //显示内容
        if (StringUtils.isNotBlank(showContent)) {
            //2：显示文本内容
            if ("2".equals(showType)) {
                String alText = "<html><body id='out1' style=\"LINE-HEIGHT:25px\">" + showContent + "</body></html>";
                // Passing a null base URL loads the wrapped HTML without resolving it against any
                // site.
                adWebView.loadDataWithBaseURL(null, alText, "text/html", "UTF-8", null);
            } else {
                adWebView.loadUrl(showContent);
            }
            // The visibility is decided again here, so blank content hides the area even though
            // initAd has just made it visible.
            adRl.setVisibility(View.VISIBLE);
        } else {
            //隐藏广告位
            adRl.setVisibility(View.GONE);
        }
    }

}
