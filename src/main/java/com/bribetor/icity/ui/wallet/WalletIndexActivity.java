/*
 * Shows the wallet home screen, switching between an opened-account panel with balance and
 * earnings and an unopened panel whose button leads to opening, continuing or unlocking the
 * account. onCreate binds views and listeners, then getIndexData asks IcityClient for the home
 * data. Its success callback copies bank-card, customer, status and identity values into fields,
 * then calls initAd, initApp and initOpenStatus to redraw the layout. Those fields are shared
 * state that click handlers read later: the transfer-in and transfer-out rows call getBankInfo,
 * which fetches the bound card and forwards it with the stored fields to the next screen. Every
 * resume after the first fetches the data again, so coming back from another screen refreshes the
 * figures.
 */
package com.bribetor.icity.ui.wallet;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import com.bribetor.basic.icityrequest.IcityClient;
import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.icity.R;
import com.bribetor.icity.model.IcityAppInfo;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.app.WebAppActivity;
import com.bribetor.icity.ui.cityService.AppAdapter;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.banner.ScreenParamUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 钱包首页（活钱宝首页）
 */
public class WalletIndexActivity extends BaseActivity {

    private static final String TAG = "WalletIndexActivity";

    /**
     * Holds this activity typed as BaseActivity, so the anonymous listeners and network callbacks
     * can reach helpers such as getUserId_2, toLogin, viewClick, openAdDesc and the wallet-money
     * visibility flag.
     */
    private BaseActivity context;
    //右上角
    private TextView centerTitle,managerTv;
    //钱包未开通
    private LinearLayout unOpenLl, unOpenEquityLl;
    private TextView openBtnTv,unOpenTipTv;
    //钱包已开通
    private LinearLayout openedLl;
    /**
     * Text views of the opened panel; initOpenStatus fills them only when the status is "00", so
     * on other statuses they keep whatever the layout or an earlier refresh left.
     */
    private TextView walletDetailsTv,earningTv,totalMoneyTv,totalEarningTv,shouyilvTv,shouyiTv;
    private RelativeLayout totalRl,profitRl;
    private ImageView hideIv;
    private LinearLayout inLl,outLl,feedBackLl;
    //活动广告
    private RelativeLayout adRl;
    private WebView adWebView;
    private TextView adClickTv;
    //钱包应用
    private LinearLayout appLl;
    private RecyclerView appRv;
    /**
     * Single list instance shared with appAdapter; initApp clears and refills it in place rather
     * than replacing it, so the adapter always sees the current apps.
     */
    private List<Map<String, Object>> appList = new ArrayList<>();
    private AppAdapter appAdapter;

    /**
     * Raw ad map from the last home response; initAd also captures it in the click listener, so
     * each refresh installs a listener bound to the newest map.
     */
    private Map<String, Object> adInfoMap;
    private Map<String, Object> userBalanceInfo;
    /**
     * Status code from the home response that drives both initOpenStatus and the open button; by
     * the code's own comments "00" is opened, "01" in progress, "02" under review, "04" awaiting
     * unlock and "05" or "06" closed.
     */
    private String eACStatus;
    private String eACMessage;
    /**
     * Rule page address from the home response; both the rights row and the tip text open it, and
     * they do nothing while it is blank, for example before the first response arrives.
     */
    private String ruleUrl;
    private Map<String, Object> tacWalletInfo;
    /**
     * Identity values copied out of tacWalletInfo; only idPNo is forwarded, in the open-button
     * intent.
     */
    private String idPNo,realName,idCardNo;
    private Map<String, Object> userWalletSubInfo;
    private Map<String, Object> userWalletCustomInfo;
    /**
     * Customer profile fields; getBankInfo checks districtCode, street, occupation and company to
     * choose between the transfer-in screen and the profile-completion screen.
     */
    private String districtCode,street,occupation,occupationRemark,company;
    /**
     * totalBalance is set only in initOpenStatus for status "00"; until then it stays null, and
     * that value is what the manage button and the transfer-out intent would pass on.
     */
    private String totalBalance,wallet_sub_key,cmbank_clearbank_id,cmbank_clearbank_name,cmbank_province_name,cmbank_province_code;
    private String cmbank_city_name,cmbank_city_code,cmbank_bank_name,cmbank_bank_code;

    /**
     * Lets onResume skip the refetch on the resume that directly follows onCreate, which has
     * already started one.
     */
    private Boolean first = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_index);
        context = this;
        // Reset here so a recreated activity also skips its first resume fetch instead of
        // requesting the data twice.
        first = true;
        initTopView();    //初始化顶部视图
        initView();       //初始化视图控件
        // Runs after the views are bound, because the response callback writes straight into them
        // and into appAdapter.
        getIndexData();   //获取钱包首页数据
    }

    /**
     * =============================================
     * 功能：初始化顶部视图
     * =============================================
     */
    private void initTopView() {
        centerTitle = (TextView)findViewById(R.id.center_title);
        managerTv = (TextView)findViewById(R.id.right_btn);
        // Hidden until initOpenStatus reveals it for an opened account, so the manage screen can
        // only be reached once a balance is known.
        managerTv.setVisibility(View.GONE);
        centerTitle.setText("我的钱包");
        managerTv.setText("管理");

        managerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击--管理
                Intent intent = new Intent();
                intent.setClass(context, WalletManagerActivity.class);
                // Read at click time, so the manage screen receives the balance from the most
                // recent refresh.
                intent.putExtra("totalBalance", totalBalance);
                startActivity(intent);
            }
        });
    }


    /**
     * =============================================
     * 功能：初始化控件
     * =============================================
     */
    private void initView() {
        initUnOpenView();
        initOpenedView();

        adRl = (RelativeLayout)findViewById(R.id.city_server_ad_rl);
        adWebView = (WebView)findViewById(R.id.city_server_ad_wv);
        adClickTv = (TextView)findViewById(R.id.al_click_tv);

        // Must run before any response is handled, since initApp calls appAdapter, which is only
        // created here.
        initAppView();
    }

    /**
     * =============================================
     * 功能：初始化未开通视图
     * =============================================
     */
    private void initUnOpenView() {
        unOpenLl = (LinearLayout)findViewById(R.id.un_open_ll);
        openBtnTv = (TextView)findViewById(R.id.open_tv);
        unOpenTipTv = (TextView)findViewById(R.id.un_open_title_tv); //未开通提示消息
        unOpenEquityLl = (LinearLayout)findViewById(R.id.un_open_equity_ll); //钱包权益点击
        // The rights row and the tip text share the same behaviour: open ruleUrl in an H5 page
        // titled with the wallet label, or ignore the tap when no URL has been loaded.
        unOpenEquityLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击--钱包权益
                if(StringHelper.isNotBlank(ruleUrl)){
                    viewH5Url(context, ruleUrl, "钱包");
                }
            }
        });

        unOpenTipTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击--钱包权益
                if(StringHelper.isNotBlank(ruleUrl)){
                    viewH5Url(context, ruleUrl, "钱包");
                }
            }
        });

        openBtnTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logged-out users are sent to login first and the status is not consulted at all.
                if(StringHelper.isBlank(context.getUserId_2())){
                    context.toLogin(context);
                    return;
                }
                // Status "04" opens the unlock screen and "05" or "06" do nothing. Every other
                // status, including "01" and "03" and a still-null status, goes to the information
                // screen that opens the account.
                if("04".equals(eACStatus)){
                    //待解锁账户
                    Intent intent = new Intent();
                    intent.setClass(context, WalletUnLockActivity.class);
                    startActivity(intent);
                }else if("05".equals(eACStatus) || "06".equals(eACStatus)){
                    //办理状态：已销户
                }else {
                    //立即开通/继续开通
                    context.viewClick(context, "Event3_ACSQB_Open_up_Click");
                    Intent intents =  new Intent();
                    intents.putExtra("idPNo", idPNo);
                    // The account-info map is serialized with JSONUtil so it can travel as a
                    // single string extra alongside idPNo.
                    intents.putExtra("tacWalletInfo", JSONUtil.writeMapJSON(tacWalletInfo));//钱包用户信息
                    intents.setClass(context, OpenWalletPerfectInformationActivity.class);
                    startActivity(intents);
                }
            }
        });
    }

    /**
     * =============================================
     * 功能：初始化已开通视图
     * =============================================
     */
    private void initOpenedView() {
        openedLl = (LinearLayout)findViewById(R.id.opened_ll);
        walletDetailsTv = (TextView)findViewById(R.id.wallet_details_tv);
        earningTv = (TextView)findViewById(R.id.earning_tv); //昨日赚钱
        totalMoneyTv = (TextView)findViewById(R.id.total_money_tv); //账户余额
        hideIv = (ImageView) findViewById(R.id.hide_iv);
        totalEarningTv = (TextView)findViewById(R.id.total_earning_tv); //总收益
        shouyilvTv = (TextView)findViewById(R.id.shouyilv_tv); //七日年化收益率
        shouyiTv = (TextView)findViewById(R.id.shouyi_tv); //万份收益
        inLl = (LinearLayout)findViewById(R.id.wallet_in_ll);
        outLl = (LinearLayout)findViewById(R.id.wallet_out_ll);
        feedBackLl = (LinearLayout)findViewById(R.id.feed_back_ll);
        totalRl = (RelativeLayout)findViewById(R.id.total_rl);
        profitRl = (RelativeLayout)findViewById(R.id.profit_rl);

        //活钱宝详情
        walletDetailsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,WalletDetailsTimeActivity.class);
                startActivity(intent);
            }
        });

        //活钱宝收益详情
        profitRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,WalletProfitDetailsTimeActivity.class);
                startActivity(intent);
            }
        });

        //活钱宝所有金额是否隐藏（s）
        String isVisible = getWalletMoneyIsVisible();
        if(!StringHelper.isBlank(isVisible) && !"00A".equals(isVisible)){
            hideIv.setBackgroundResource(R.drawable.wallet_eye_close);
            totalMoneyTv.setText("****");
        }else{
            hideIv.setBackgroundResource(R.drawable.wallet_eye_open);
            totalMoneyTv.setText("");
        }

        //余额点击事件
        totalRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击--余额
                String isVisible = getWalletMoneyIsVisible();
                if(!StringHelper.isBlank(isVisible) && !"00A".equals(isVisible)){
                    context.setWalletMoneyIsVisible("00A");
                    hideIv.setBackgroundResource(R.drawable.wallet_eye_open);
                    totalMoneyTv.setText(totalBalance);
                }else{
                    context.setWalletMoneyIsVisible("00B");
                    hideIv.setBackgroundResource(R.drawable.wallet_eye_close);
                    totalMoneyTv.setText("****");
                }
            }
        });

        inLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击--转入
                getBankInfo("in");
            }
        });

        outLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击--转出
                getBankInfo("out");
            }
        });

        feedBackLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击--问题反馈
                IcityAppInfo app = new IcityAppInfo();
                app.setAppName("问题反馈");
                app.setIsScreen("0");
                app.setIsShare("0");
                app.setOpenURL("http://portal.example/icityCont/feedback/feedWallet");
                Bundle bundle = new Bundle();
                bundle.putSerializable("app", app);
                Intent intent = new Intent(context, WebAppActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * =============================================
     * 功能：初始化应用视图
     * =============================================
     */
    private void initAppView() {
        appLl = (LinearLayout)findViewById(R.id.app_ll);
        appRv = (RecyclerView)findViewById(R.id.app_rv);
        // Lays the wallet apps out in a five-column grid.
        GridLayoutManager mgrTheme = new GridLayoutManager(context,5);
        appRv.setLayoutManager(mgrTheme);

        // The adapter is created once and bound to appList; later refreshes only change the list
        // contents and notify.
        if (appAdapter == null) {
            appAdapter = new AppAdapter(context,appList);
            appRv.setAdapter(appAdapter);
        }
    }

    /**
     * =============================================
     * 功能：获取钱包首页数据
     * =============================================
     */
    private void getIndexData() {
        // Requests the home data for the current user and area. onStart shows a loading dialog,
        // and each outcome dismisses it: onError after the base handling, onFail with a long toast
        // of the server message, and onSuccess before it parses anything.
        IcityClient.getInstance().walletInit(getUserId_2(), getAreaCode(), new MapResponseCallBack() {
            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                dismissLoadingDialog();
            }

            @Override
            public void onStart() {
                startLoadingDialog(context, "正在获取钱包数据...", false);
            }

            @Override
            public void onFail(String msg) {
                dismissLoadingDialog();
                Toast.makeText(context, msg,Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(final Map resMap) {
                dismissLoadingDialog();
                // Everything below reads from this "data" map of the response.
                Map<String, Object> data = (Map<String, Object>) resMap.get("data");

                //银行卡字段信息
                userWalletSubInfo = (Map<String, Object>) data.get("userWalletSubInfo");
                if(userWalletSubInfo!= null){
                    wallet_sub_key = StringHelper.convertToString(userWalletSubInfo.get("WALLET_SUB_KEY"));
                    cmbank_clearbank_id = StringHelper.convertToString(userWalletSubInfo.get("CMBANK_CLEARBANK_ID"));
                    cmbank_clearbank_name = StringHelper.convertToString(userWalletSubInfo.get("CMBANK_CLEARBANK_NAME"));
                    cmbank_province_name = StringHelper.convertToString(userWalletSubInfo.get("CMBANK_PROVINCE_NAME"));
                    cmbank_province_code = StringHelper.convertToString(userWalletSubInfo.get("CMBANK_PROVINCE_CODE"));
                    cmbank_city_name = StringHelper.convertToString(userWalletSubInfo.get("CMBANK_CITY_NAME"));
                    cmbank_city_code = StringHelper.convertToString(userWalletSubInfo.get("CMBANK_CITY_CODE"));
                    cmbank_bank_name = StringHelper.convertToString(userWalletSubInfo.get("CMBANK_BANK_NAME"));
                    cmbank_bank_code = StringHelper.convertToString(userWalletSubInfo.get("CMBANK_BANK_CODE"));
                }else{
                    wallet_sub_key ="";
                    cmbank_clearbank_id ="";
                    cmbank_clearbank_name ="";
                    cmbank_province_name ="";
                    cmbank_province_code ="";
                    cmbank_city_name ="";
                    cmbank_city_code ="";
                    cmbank_bank_name ="";
                    cmbank_bank_code ="";
                }

                //客户信息
                userWalletCustomInfo = (Map<String, Object>) data.get("userWalletCustomInfo");
                if(userWalletCustomInfo != null){
                    districtCode = StringHelper.convertToString(userWalletCustomInfo.get("districtCode"));
                    street = StringHelper.convertToString(userWalletCustomInfo.get("street"));
                    occupation = StringHelper.convertToString(userWalletCustomInfo.get("occupation"));
                    occupationRemark = StringHelper.convertToString(userWalletCustomInfo.get("occupationRemark"));
                    company = StringHelper.convertToString(userWalletCustomInfo.get("company"));
                }else{
                    districtCode = "";
                    street = "";
                    occupation = "";
                    occupationRemark = "";
                    company = "";
                }

                //钱包首页--广告信息
                adInfoMap = (Map<String, Object>) data.get("adInfo");
                // initAd receives the map even when it is null or empty and hides the ad area in
                // that case.
                initAd(adInfoMap);
                //钱包首页--应用
                List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("appList");
                // A missing or empty app list hides the app section.
                initApp(list);
                //钱包状态
                eACStatus = StringHelper.convertToString(data.get("eACStatus"));
                eACMessage = StringHelper.convertToString(data.get("eACMessage"));
                ruleUrl = StringHelper.convertToString(data.get("ruleUrl"));
                //已开通：相关资金信息
                userBalanceInfo = (Map<String, Object>) data.get("userBalanceInfo");
                //钱包开户信息（身份证、姓名）
                tacWalletInfo = (Map<String, Object>) data.get("tacWalletInfo");
                // These values are cast directly to String, so the response must carry them as
                // strings.
                idPNo = (String) tacWalletInfo.get("idPNo");
                realName = (String) tacWalletInfo.get("realName");
                idCardNo = (String) tacWalletInfo.get("idCardNo");

                //初始化开通状态视图
                initOpenStatus();
            }
        });
    }

    /**
     * =============================================
     * 功能：初始化开通状态视图
     * =============================================
     */
    private void initOpenStatus() {
        // Status "00" shows the opened panel and the manage button. Any other value shows the
        // unopened panel with the server message as the tip.
        if("00".equals(eACStatus)){
            //已开通
            openedLl.setVisibility(View.VISIBLE);
            managerTv.setVisibility(View.VISIBLE);
            unOpenLl.setVisibility(View.GONE);
            //总收益、昨日赚钱、账户余额数据
            totalBalance = StringHelper.convertToString(userBalanceInfo.get("totalBalance"));
            String yesProdPayedProfit = StringHelper.convertToString(userBalanceInfo.get("yesProdPayedProfit"));
            String prodPayedProfit = StringHelper.convertToString(userBalanceInfo.get("prodPayedProfit"));
            String annualReturnBy7 = StringHelper.convertToString(userBalanceInfo.get("annualReturnBy7"));
            String profitPerAcc = StringHelper.convertToString(userBalanceInfo.get("profitPerAcc"));

            String isVisible = getWalletMoneyIsVisible();
            // When the balance is masked, the empty branch leaves "****" in place; the fetched
            // value only appears on the next unmask tap.
            if(!StringHelper.isBlank(isVisible) && !"00A".equals(isVisible)){
            }else{
                totalMoneyTv.setText(totalBalance);
            }
            totalEarningTv.setText(prodPayedProfit);
            earningTv.setText(yesProdPayedProfit);

            //七日年化收益率
            if(StringHelper.isNotBlank(annualReturnBy7)){
                // The server value is treated as a fraction and scaled by 100 with BigDecimal. For
                // example, "0.0345" times 100 gives 3.4500 (scale 4 plus 0), which is shown as
                // "3.4500%".
                BigDecimal annualReturn = new BigDecimal(annualReturnBy7).multiply(new BigDecimal(100));
                shouyilvTv.setText(annualReturn + "%");
            }else{
                shouyilvTv.setText("暂无");
            }

            //万份收益
            if(StringHelper.isNotBlank(profitPerAcc)){
                shouyiTv.setText(profitPerAcc);
            }else{
                shouyiTv.setText("暂无");
            }
        }else{
            //未开通
            openedLl.setVisibility(View.GONE);
            unOpenLl.setVisibility(View.VISIBLE);
            managerTv.setVisibility(View.GONE);

            //未开通提示消息
            unOpenTipTv.setText(eACMessage);
            // Re-enabled on every refresh because the under-review branch disables it; without
            // this reset the button would stay dead after the status moves on.
            openBtnTv.setClickable(true);

            // Each known status sets the button text and a yellow or gray background and decides
            // whether the tip is tappable. Only "03" keeps the tip clickable, and a code outside
            // "01" to "06" leaves the previous text and background.
            if("01".equals(eACStatus)){
                //开通中
                unOpenTipTv.setClickable(false);
                openBtnTv.setText("继续开通");
                openBtnTv.setBackgroundResource(R.drawable.wallet_open_yellow_shape);
            }else if("02".equals(eACStatus)){
                //审核中
                unOpenTipTv.setClickable(false);
                openBtnTv.setText("审核中");
                openBtnTv.setBackgroundResource(R.drawable.wallet_open_gray_shape);
                openBtnTv.setClickable(false);
            }else if("03".equals(eACStatus)){
                unOpenTipTv.setClickable(true);
                openBtnTv.setText("立即开通");
                openBtnTv.setBackgroundResource(R.drawable.wallet_open_yellow_shape);
            }else if("04".equals(eACStatus)){
                //待解锁
                unOpenTipTv.setClickable(false);
                openBtnTv.setText("解锁账户");
                openBtnTv.setBackgroundResource(R.drawable.wallet_open_yellow_shape);
            }else if("05".equals(eACStatus)){
                //已销户
                unOpenTipTv.setClickable(false);
                openBtnTv.setText("已销户");
                openBtnTv.setBackgroundResource(R.drawable.wallet_open_gray_shape);
            }else if("06".equals(eACStatus)){
                //已销户
                unOpenTipTv.setClickable(false);
                openBtnTv.setText("已销户");
                openBtnTv.setBackgroundResource(R.drawable.wallet_open_gray_shape);
            }
        }
    }

    /**
     * =============================================
     * 功能：初始化应用
     * =============================================
     */
    private void initApp(List<Map<String, Object>> list) {
        // Cleared first so that a refresh returning no apps leaves no stale entries behind the
        // hidden section.
        appList.clear();
        if(list != null && list.size()>0){
            appLl.setVisibility(View.VISIBLE);
            appList.addAll(list);
            // Hands the same shared list back to the adapter before notifying it of the change.
            appAdapter.setAppList(appList);
            appAdapter.notifyDataSetChanged();
        }else{
            appLl.setVisibility(View.GONE);
        }
    }

    /**
     * =============================================
     * 功能：初始化广告
     * =============================================
     */
    private void initAd(final Map<String, Object> adMap) {
        //广告展示
        if (adMap != null && !adMap.isEmpty()) {
            adRl.setVisibility(View.VISIBLE);

            // Sizes the ad box to the screen width and a fixed 125:339 ratio of that width minus
            // 36dp. For example, at 1080px wide, if 36dp converts to 108px, the height is (1080 -
            // 108) * 125 / 339 = 121500 / 339, which integer division makes 358px.
            int screenWidth = ScreenParamUtil.GetScreenWidthPx(context);
            ViewGroup.LayoutParams rlp = adRl.getLayoutParams();
            rlp.width = screenWidth;
            rlp.height = (screenWidth - DisplayUtil.dip2px(context, 36.0F)) * 125 / 339;
            adRl.setLayoutParams(rlp);
            initAdWebView(adWebView, adMap);
        } else {
            adRl.setVisibility(View.GONE);
        }

        //广告点击跳转
        adClickTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adMap != null && !adMap.isEmpty()) {
                    context.openAdDesc(adMap);
                }
            }
        });
    }

    /**
     * =============================================
     * 功能：初始化广告Webview视图
     * =============================================
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initAdWebView(final WebView webView, Map<String, Object> adMap) {
        // JavaScript is on so ad pages can run scripts, while file access, zoom controls,
        // geolocation, saved passwords and database storage are turned off.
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

        // Links tapped inside the ad are loaded in the same WebView, and returning true stops the
        // system from handing them to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webView.loadUrl(url);
                return true;
            }
        });

        // SHOW_TYPE "2" marks SHOW_CONTENT as a text fragment, which is wrapped in a body with
        // 25px line height; any other type treats the content as a URL to load.
        String showContent = StringHelper.convertToString(adMap.get("SHOW_CONTENT"));
        String showType = StringHelper.convertToString(adMap.get("SHOW_TYPE"));

        if (StringUtils.isNotBlank(showContent)) {
            if ("2".equals(showType)) {
                //文本
                String body = "<html><body id='out1' style=\"LINE-HEIGHT:25px\">" + showContent + "</body></html>";
                // With a null base URL and a null history URL, the page has no origin to resolve
                // relative links against.
                adWebView.loadDataWithBaseURL(null, body, "text/html", "UTF-8",
                        null);
            } else {
                //URL链接
                adWebView.loadUrl(showContent);
            }
            // This decides visibility again, so an ad map whose content is blank ends hidden even
            // though initAd had made it visible.
            adRl.setVisibility(View.VISIBLE);
        } else {
            adRl.setVisibility(View.GONE);
        }
    }

    /**
     * =============================================
     * 功能：获取用户绑定银行卡信息
     * =============================================
     */
    private void getBankInfo(final String type) {
        // Fetches the user's bound card each time a transfer row is tapped, so the next screen
        // always gets current card data rather than data from the home request.
        IcityClient.getInstance().walletBankInfo(getUserId_2(), new MapResponseCallBack() {
            @Override
            public void onResponse(Map responseMap) {
                // The loading dialog is closed here whenever a response arrives; unlike in
                // getIndexData, onSuccess and onFail here do not dismiss it themselves.
                dismissLoadingDialog();
            }
            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                dismissLoadingDialog();
            }

            @Override
            public void onStart() {
                startLoadingDialog(context, "正在检测绑定卡状态，请稍后...", false);
            }

            @Override
            public void onFail(String msg) {
                Toast.makeText(context, msg,Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(Map resMap) {
                Map<String, Object> data = (Map<String, Object>) resMap.get("data");
                // Card name, image, number, holder, account number, cash-support flag and prompt
                // are all taken from the "bankInfo" sub-map of the response.
                Map<String, Object> bankInfo = (Map<String, Object>) data.get("bankInfo");
                String fhInfo = StringHelper.convertToString(data.get("fhInfo"));
                String bankName = StringHelper.convertToString(bankInfo.get("TAC_BANK_NAME"));
                String bankImg = StringHelper.convertToString(bankInfo.get("BANK_IMG"));
                String bankNo = StringHelper.convertToString(bankInfo.get("TAC_NO"));
                String bankOwner = StringHelper.convertToString(bankInfo.get("CIF_NAME"));
                String eacNo = StringHelper.convertToString(bankInfo.get("EAC_NO"));
                String isSupportCash = StringHelper.convertToString(bankInfo.get("IS_SUPPORT_CASH"));
                String promptMessage = StringHelper.convertToString(bankInfo.get("PROMPT_MESSAGE"));

                Intent intent = new Intent();
                if("in".equals(type)){
                    // Transfer-in goes straight to WalletInActivity only when district, street,
                    // occupation and company are all non-empty; occupationRemark is not checked.
                    // Otherwise it goes to the completion screen, and both receive the same card
                    // extras.
                    if (StringHelper.isNotEmpty(districtCode) && StringHelper.isNotEmpty(street) && StringHelper.isNotEmpty(occupation)
                            && StringHelper.isNotEmpty(company)){
                        intent.setClass(context, WalletInActivity.class);
                    }else{
                        intent.setClass(context, WalletInPerfectInformationActivity.class);
                    }
                    intent.putExtra("bankName", bankName);
                    intent.putExtra("bankImg", bankImg);
                    intent.putExtra("bankNo", bankNo);
                    intent.putExtra("bankOwner", bankOwner);
                    intent.putExtra("eacNo", eacNo);
                    intent.putExtra("isSupportCash", isSupportCash);
                    intent.putExtra("promptMessage", promptMessage);
                }else if("out".equals(type)){
                    // Transfer-out additionally carries fhInfo, the stored balance and the
                    // clearing-bank, province, city and bank fields saved from the last home
                    // response.
                    intent.setClass(context, WalletOutActivity.class);
                    intent.putExtra("fhInfo", fhInfo);
                    intent.putExtra("bankName", bankName);
                    intent.putExtra("bankImg", bankImg);
                    intent.putExtra("bankNo", bankNo);
                    intent.putExtra("bankOwner", bankOwner);
                    intent.putExtra("totalBalance", totalBalance);
                    intent.putExtra("wallet_sub_key", wallet_sub_key);
                    intent.putExtra("cmbank_clearbank_id", cmbank_clearbank_id);
                    intent.putExtra("cmbank_clearbank_name", cmbank_clearbank_name);
                    intent.putExtra("cmbank_province_code", cmbank_province_code);
                    intent.putExtra("cmbank_province_name", cmbank_province_name);
                    intent.putExtra("cmbank_city_code", cmbank_city_code);
                    intent.putExtra("cmbank_city_name", cmbank_city_name);
                    intent.putExtra("cmbank_bank_code", cmbank_bank_code);
                    intent.putExtra("cmbank_bank_name", cmbank_bank_name);
                }
                // Only "in" and "out" are passed by the shown callers, so the intent always has a
                // target class set above.
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume only clears the flag; each later resume, for example after returning
        // from a transfer, reloads the home data.
        if(first){
            first = false;
        }else{
           getIndexData();   //获取钱包首页数据
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any loading dialog still open from an unfinished request when the activity is
        // destroyed.
        stopLoadingDialog();
    }
}
