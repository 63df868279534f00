/*
 * Loads an existing order by id, lets the user pay it through one of several channels, and reports
 * the outcome to the caller as a result Intent. onCreate reads the orderId extra and starts two
 * independent requests: walletInit fills eACStatus and accountMoney and updates the wallet row,
 * while repay fills orderInfo and result and preselects the channel from the order's pay_type. The
 * pay button either runs the wallet password flow, which ends in SaveOrderTask, or hands off to an
 * SDK helper in toRepay. Outcomes come back through mHandler, onActivityResult, SaveOrderTask or
 * the broadcast receiver. The outcome branches set activity result 10001 and put the real status
 * in a resCode extra: 10001 paid, 10002 cancelled, 10003 failed, 10004 pending.
 */
package com.bribetor.icity.ui.sys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bribetor.basic.icityrequest.IcityClient;
import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.icity.R;
import com.bribetor.icity.alipay.AlipayTools;
import com.bribetor.icity.alipay.PayResultV2;
import com.bribetor.icity.alipay.bestpay.BestpayTools;
import com.bribetor.icity.alipay.weichat.WeixinTools;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.wallet.ChangePswFirstActivity;
import com.bribetor.icity.ui.wallet.OpenWalletFirstActivity;
import com.bribetor.icity.ui.wallet.OpenWalletPerfectInformationActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.EditPayPswDialog;
import com.bribetor.icity.widget.OpenWalletConfirmDialog;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class IcityRePayActivity extends BaseActivity {
    /**
     * Values of Message.what that handleMessage in mHandler switches on; mHandler is passed to
     * AlipayTools and BestpayTools, so these values must stay distinct.
     */
    public static final int SDK_PAY_FLAG = 1;
    public static final int SDK_CHECK_FLAG = 2;
    public static final int SDK_BESTPAY_ORDER_FAIL = 3;
    /**
     * The receiver below matches this action, reads its code extra to pick a resCode, and finishes
     * the activity.
     */
    public static final String ACTION_WEIXIN_PAY_SUCCESS = "action_weixin_pay_success";//微信支付成功广播
    /**
     * Codes compared with payType, which is first copied from the order's pay_type; initPayLayout
     * matches the same literal strings rather than these constants, so a change here must be made
     * there too.
     */
    private static final String PAY_TYPE_ALIPAY = "00A";//支付宝支付
    private static final String PAY_TYPE_WEIXINPAY = "00B";//微信支付
    private static final String PAY_TYPE_YIZHIFUPAY = "00C";//翼支付
    private static final String PAY_TYPE_YILIANPAY = "00D";
    private static final String PAY_TYPE_WALLET = "00E";//钱包支付
    /**
     * The activity itself, typed as BaseActivity so inner listeners and callbacks can reach
     * viewClick, setResult and the loading dialog helpers.
     */
    private BaseActivity context;
    private TextView centerTitle;//标题
    private TextView shareButton;//分享按钮
    private RelativeLayout goodsLayout;//商品信息布局
    private ImageView goodsImage;//商品图片
    private TextView goodsNameTv;//商品名称文本框
    private TextView goodsNumTv;//商品数量文本框
    private TextView goodsSumMoneyTv;//商品总额文本框

    private RelativeLayout walletPayLayout;//钱包支付布局
    private ImageView walletCheckbox;//钱包支付选择框
    private TextView walletMoneyNumTv;//钱包金额文本框
    private RelativeLayout alipayLayout;//支付宝支付布局
    private RelativeLayout weixinLayout;//微信支付布局
    private RelativeLayout weixinRl;//微信支付布局
    private RelativeLayout yizhifuLayout;//翼支付支付布局
    private RelativeLayout yizhifuFrame;//翼支付支付布局
    private ImageView alipayCheckbox;//支付宝支付选中框
    private ImageView weixincheckbox;//微信支付选中框
    private ImageView yizhifucheckbox;//翼支付支付选中框

    private TextView toPayBtn;//去支付按钮

    private String orderId;
    /**
     * Stays unset until initValues copies pay_type from the loaded order; the pay button only
     * shows a warning toast while it is blank.
     */
    private String payType;
    /**
     * Starts at zero, so the wallet checks treat a balance that was never loaded as an empty
     * wallet.
     */
    private BigDecimal accountMoney = new BigDecimal("0");//账户余额
    /**
     * Set only in initValues once the order has loaded; the wallet checks compare the balance
     * against it and SaveOrderTask sends it as the amount.
     */
    private BigDecimal goodsTotalMoney;//商品总额
    /**
     * Status from walletInit: null after a failed request, otherwise the code that drives the
     * wallet branches ("00", "02", "04", anything else).
     */
    private String eACStatus = null;//判断钱包是否存在，允许空为null
    /**
     * The order_info sub-map of the repay response; its keys feed the display, the BestpayTools
     * call and SaveOrderTask.
     */
    private Map<String, Object> orderInfo = null;
    /**
     * The whole repay response, kept because toRepay reads aliOrderInfo and weiChat from its top
     * level rather than from orderInfo.
     */
    private Map<String, Object> result = null;
    /**
     * initWalletValues shows the wallet row only when this equals PAY_TYPE_WEIXINPAY.
     */
    private String isPay = "";
    private String idPNo;
    private OpenWalletConfirmDialog confirmDialog;//提示开通钱包确认按钮
    /**
     * Serialized with JSONUtil.writeMapJSON and passed as the tacWalletInfo extra when the user
     * agrees to open a wallet.
     */
    private Map<String, Object> tacWalletInfo = new HashMap<>();
    /**
     * 钱包密码输入框
     */
    private EditPayPswDialog editDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alipay_layout);
        context = this;
        // Shared static context for other code; onDestroy sets it back to null.
        Cache.context = this;
        // The receiver is registered before any payment can start and stays registered until
        // onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_WEIXIN_PAY_SUCCESS);
        // With RECEIVER_NOT_EXPORTED (API 33 onward) broadcasts from other apps are not delivered to this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        orderId = this.getIntent().getExtras().getString("orderId");//工单id
        // A blank order id ends the screen at once with no result Intent, so the caller sees no
        // resCode extra in this case.
        if(StringHelper.isBlank(orderId)){
            Toast.makeText(this.context,"支付参数为空!",Toast.LENGTH_SHORT).show();
            this.finish();
            return;
        }
        initView();
        // The wallet and order requests run independently and may finish in either order, so each
        // callback updates only its own part of the screen.
        getWalletInfo();
        getOrderInfo(orderId);
    }


    /**
     * 获取控件对象，初始操作
     */
    private void initView() {
        centerTitle = (TextView) this.findViewById(R.id.centerTitle);
        shareButton = (TextView) this.findViewById(R.id.shareButton);
        goodsImage = (ImageView) this.findViewById(R.id.goods_image);
        walletCheckbox = (ImageView) this.findViewById(R.id.wallet_checkbox);
        walletPayLayout = (RelativeLayout) this.findViewById(R.id.wallet_pay_layout);
        goodsNameTv = (TextView) this.findViewById(R.id.goods_name_tv);
        goodsNumTv = (TextView) this.findViewById(R.id.goods_num_tv);
        goodsSumMoneyTv = (TextView) this.findViewById(R.id.goods_sum_money);
        goodsLayout = (RelativeLayout) this.findViewById(R.id.goods_layout);
        walletMoneyNumTv = (TextView) this.findViewById(R.id.wallet_money_num_tv);
        alipayLayout = (RelativeLayout) this.findViewById(R.id.alipay_layout);
        weixinLayout = (RelativeLayout) this.findViewById(R.id.weixin_layout);
        weixinRl = (RelativeLayout) this.findViewById(R.id.weixin_rl);
        yizhifuLayout = (RelativeLayout) this.findViewById(R.id.yizhifu_layout);
        yizhifuFrame = (RelativeLayout) this.findViewById(R.id.yizhifu_frame);
        alipayCheckbox = (ImageView) this.findViewById(R.id.alipay_checkbox);
        weixincheckbox = (ImageView) this.findViewById(R.id.weixin_checkbox);
        yizhifucheckbox = (ImageView) this.findViewById(R.id.yizhifu_checkbox);
        // The yizhifu frame is always hidden here, so that channel cannot be picked on this
        // screen.
        yizhifuFrame.setVisibility(View.GONE);
        WeixinTools weixinTools = new WeixinTools(context);
        boolean flag = weixinTools.checkWXPay();//微信版本检测
        if (!flag) {
            weixinRl.setVisibility(View.GONE);
        } else {
            weixinRl.setVisibility(View.VISIBLE);
        }
        weixinRl.setVisibility(View.VISIBLE);
        toPayBtn = (TextView) this.findViewById(R.id.to_pay_btn);
        centerTitle.setText("支付");
        shareButton.setVisibility(View.INVISIBLE);
        goodsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        /**
         * 点击支付按钮
         */
        toPayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order's pay_type is used as the selection; if it was blank the user only
                // gets a warning toast.
                if(StringHelper.isBlank(payType)){
                    Toast.makeText(context, "请选择一种支付方式!", Toast.LENGTH_SHORT).show();
                }else{
                    // Wallet payment is checked here rather than in toRepay; an unopened wallet
                    // leads to OpenWalletPerfectInformationActivity with idPNo and tacWalletInfo,
                    // while the copy in toRepay leads to OpenWalletFirstActivity.
                    if(PAY_TYPE_WALLET.equals(payType)){
                        if (StringHelper.isBlank(eACStatus)) {
                            Toast.makeText(context, "钱包接口异常，请使用其他方式支付", Toast.LENGTH_SHORT).show();
                        } else {
                            if ("00".equals(eACStatus)) {//正常
                                // BigDecimal.compareTo returns -1, 0 or 1, so == 1 means a
                                // strictly positive balance; a balance of 0.00 goes to the
                                // insufficient-balance toast below.
                                if (accountMoney.compareTo(new BigDecimal("0")) == 1) {
                                    // Balance below the total is rejected; equal amounts pass
                                    // because compareTo ignores scale, e.g. a balance of 25.5
                                    // against a total of 25.50 gives 0 and opens the password
                                    // dialog, while 20.00 against 25.50 gives -1.
                                    if (accountMoney.compareTo(goodsTotalMoney) == -1) {
                                        Toast.makeText(context, "钱包余额不足，请用其他方式支付", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // A new dialog and listener are built on each tap, and the
                                        // field keeps only the latest so onDestroy can dismiss it.
                                        editDialog = new EditPayPswDialog(context);
                                        editDialog.setListener(new EditPayPswDialog.ClickListenerInterface() {
                                            @Override
                                            public void cancle() {
                                                editDialog.dismiss();
                                            }
                                            @Override
                                            public void pswEditFinish(String passwd, String randJnlNo, String random) {
                                                if (editDialog != null && editDialog.isShowing()) {
                                                    editDialog.dismiss();
                                                }
                                                new SaveOrderTask().execute(passwd, randJnlNo, random);
                                            }
    
                                            @Override
                                            public void forgetPsw() {
                                                if (editDialog != null && editDialog.isShowing()) {
                                                    editDialog.dismiss();
                                                }
                                                Intent intent = new Intent();
                                                intent.setClass(context, ChangePswFirstActivity.class);
                                                context.startActivity(intent);
                                            }
                                        });
                                        editDialog.show();
                                    }
    
                                } else {
                                    Toast.makeText(context, "钱包余额不足，请用其他方式支付", Toast.LENGTH_SHORT).show();
                                }
                            } else if ("02".equals(eACStatus)) {//审核中
                                Toast.makeText(context, "您的钱包开通审核中，请使用其他方式支付", Toast.LENGTH_SHORT).show();
                            } else if ("04".equals(eACStatus)) {//锁定
                                Toast.makeText(context, "您的钱包被锁定，请前往我的 - 钱包中解锁", Toast.LENGTH_SHORT).show();
                            } else {//未开通
                                // The listener is set after show(); the dialog only reacts when
                                // the user confirms, so the order does not matter here.
                                confirmDialog = new OpenWalletConfirmDialog(context);
                                confirmDialog.show();
                                confirmDialog.setListener(new OpenWalletConfirmDialog.ClickListenerInterface() {
                                    @Override
                                    public void doConfirm() {
                                        confirmDialog.dismiss();
                                        Intent intents = new Intent();
                                        intents.putExtra("idPNo", idPNo);
                                        intents.putExtra("tacWalletInfo", JSONUtil.writeMapJSON(tacWalletInfo));
                                        intents.setClass(context, OpenWalletPerfectInformationActivity.class);
                                        startActivity(intents);
                                    }
                                });
                            }
                        }
                    }else{
                        // Every non-wallet channel goes through toRepay, which uses data from the
                        // repay response, so the order must have loaded first.
                        toRepay();
                    }
                }

            }
        });
    }
    /**
     * Starts the SDK flow for the current payType; the result comes back later through mHandler,
     * the receiver or onActivityResult rather than from this method.
     */
    private void toRepay(){
        if(PAY_TYPE_ALIPAY.equals(payType)){
            // The signed order string comes from the top level of the repay response, not from
            // order_info.
            String aliOrderInfo = StringHelper.convertToString(result.get("aliOrderInfo"));
            // The helper gets mHandler, whose SDK_PAY_FLAG case turns the returned result map into
            // a resCode and finishes.
            AlipayTools alipayTools = new AlipayTools(context, mHandler);
            alipayTools.alipay(aliOrderInfo);
        }else if(PAY_TYPE_WEIXINPAY.equals(payType)){
            // weiChat holds the parameters passed to WeixinTools.pay; a missing or empty map stops
            // the payment with a toast and leaves the screen open.
            Map<String, Object> weiChat = (Map<String, Object>) result.get("weiChat");
            WeixinTools weixinTools = new WeixinTools(context);
            String appid = "";
            String partnerid = "";
            String prepayid = "";
            String weixinPackage = "";
            String noncestr = "";
            String timestamp = "";
            String sign = "";
            if(weiChat!=null&&!weiChat.isEmpty()){
                appid = StringHelper.convertToString(weiChat.get("appid"));
                partnerid = StringHelper.convertToString(weiChat.get("partnerid"));
                prepayid = StringHelper.convertToString(weiChat.get("prepayid"));
                weixinPackage = StringHelper.convertToString(weiChat.get("package"));
                noncestr = StringHelper.convertToString(weiChat.get("noncestr"));
                timestamp = StringHelper.convertToString(weiChat.get("timestamp"));
                sign = StringHelper.convertToString(weiChat.get("sign"));
                // The outcome is not returned here; the receiver handles ACTION_WEIXIN_PAY_SUCCESS
                // and finishes the activity.
                weixinTools.pay(appid, partnerid, prepayid, weixinPackage, noncestr, timestamp, sign);
                context.viewClick(context, "Event4_PayType_Alipay");
            }else{
                Toast.makeText(context, "订单参数为空，请重新提交订单!", Toast.LENGTH_SHORT).show();
            }
        }else if(PAY_TYPE_YIZHIFUPAY.equals(payType)){
            // Unlike the other channels, these values come from order_info, and total_amount is
            // passed as its raw string rather than goodsTotalMoney.
            BestpayTools bestpayTools = new BestpayTools(context, mHandler);
            String out_trade_no = StringHelper.convertToString(orderInfo.get("out_trade_no"));
            bestpayTools.bestpay(StringHelper.convertToString(orderInfo.get("goods_name")), StringHelper.convertToString(orderInfo.get("total_amount")), StringHelper.convertToString(orderInfo.get("goods_des")), out_trade_no);
        }else if(PAY_TYPE_WALLET.equals(payType)){
            // The same status and balance checks as the pay button's wallet branch; only the
            // unopened-wallet case differs, opening OpenWalletFirstActivity with no extras.
            if (StringHelper.isBlank(eACStatus)) {
                Toast.makeText(context, "钱包接口异常，请使用其他方式支付", Toast.LENGTH_SHORT).show();
            } else {
                if ("00".equals(eACStatus)) {//正常
                    if (accountMoney.compareTo(new BigDecimal("0")) == 1) {
                        if (accountMoney.compareTo(goodsTotalMoney) == -1) {
                            Toast.makeText(context, "钱包余额不足，请用其他方式支付", Toast.LENGTH_SHORT).show();
                        } else {
                            editDialog = new EditPayPswDialog(context);
                            editDialog.setListener(new EditPayPswDialog.ClickListenerInterface() {
                                @Override
                                public void cancle() {
                                    editDialog.dismiss();
                                }

                                @Override
                                public void pswEditFinish(String passwd, String randJnlNo, String random) {
                                    if (editDialog != null && editDialog.isShowing()) {
                                        editDialog.dismiss();
                                    }
                                    //去支付
                                    new SaveOrderTask().execute(passwd, randJnlNo, random);
                                }

                                @Override
                                public void forgetPsw() {
                                    if (editDialog != null && editDialog.isShowing()) {
                                        editDialog.dismiss();
                                    }
                                    Intent intent = new Intent();
                                    intent.setClass(context, ChangePswFirstActivity.class);
                                    context.startActivity(intent);
                                }
                            });
                            editDialog.show();
                        }
                    } else {
                        Toast.makeText(context, "钱包余额不足，请用其他方式支付", Toast.LENGTH_SHORT).show();
                    }
                } else if ("02".equals(eACStatus)) {//审核中
                    Toast.makeText(context, "您的钱包开通审核中，请使用其他方式支付", Toast.LENGTH_SHORT).show();
                } else if ("04".equals(eACStatus)) {//锁定
                    Toast.makeText(context, "您的钱包被锁定，请前往我的 - 钱包中解锁", Toast.LENGTH_SHORT).show();
                } else {//未开通
                    // On confirm this opens OpenWalletFirstActivity; cancelling leaves the screen
                    // as it was.
                    confirmDialog = new OpenWalletConfirmDialog(context);
                    confirmDialog.show();
                    confirmDialog.setListener(new OpenWalletConfirmDialog.ClickListenerInterface() {
                        @Override
                        public void doConfirm() {
                            confirmDialog.dismiss();
                            Intent intent = new Intent();
                            intent.setClass(context, OpenWalletFirstActivity.class);
                            startActivity(intent);
                        }
                    });
                }
            }
        }
    }

    /**
     * 初始化数值
     */
    private void initValues() {
        // A blank total_amount becomes zero; a value that is not a decimal number makes new
        // BigDecimal throw NumberFormatException.
        String amount = StringHelper.convertToString(orderInfo.get("total_amount"));
        if (StringHelper.isNotBlank(amount)) {
            goodsTotalMoney = new BigDecimal(amount);
        } else {
            goodsTotalMoney = new BigDecimal("0");
        }


        //显示图标
        Glide.with(context).load(StringHelper.convertToString(orderInfo.get("goods_img"))).placeholder(R.drawable.default_image).error(R.drawable.default_image).crossFade(500).into(goodsImage);
        //名称
        goodsNameTv.setText(StringHelper.convertToString(orderInfo.get("goods_name")));
        //数量
        goodsNumTv.setText("数量：" + StringHelper.convertToString(orderInfo.get("goods_num")));
        //总额
        String totalMoneyStr = "￥" + goodsTotalMoney.toString();
        goodsSumMoneyTv.setText(totalMoneyStr);
        //支付按钮
        toPayBtn.setText("去支付");
        // Preselects the channel the order was created with; this is the only place payType is
        // assigned in this class.
        payType = StringHelper.convertToString(orderInfo.get("pay_type"));
        initPayLayout(payType);
    }

    /**
     * 初始化钱包金额
     */
    private void initWalletValues() {
        // The balance is shown only for the normal status; for other statuses accountMoney may
        // still hold an older value but it is hidden.
        if ("00".equals(eACStatus)) {
            walletMoneyNumTv.setVisibility(View.VISIBLE);
            walletMoneyNumTv.setText("￥" + accountMoney.toString());
        } else {
            walletMoneyNumTv.setVisibility(View.INVISIBLE);
        }
        if (StringHelper.isNotBlank(isPay) && PAY_TYPE_WEIXINPAY.equals(isPay)) {
            walletPayLayout.setVisibility(View.VISIBLE);
        } else {
            walletPayLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The parameter shadows the isPay field. It only sets the checked icon on one box and never
     * clears the others; 00D and unknown codes highlight nothing.
     */
    private void initPayLayout(String isPay) {
        if ("00A".equals(isPay)) {
            alipayCheckbox.setBackgroundResource(R.drawable.wallet_checkbox_checked_icon);
        } else if ("00B".equals(isPay)) {
            weixincheckbox.setBackgroundResource(R.drawable.wallet_checkbox_checked_icon);
        } else if ("00C".equals(isPay)) {
            yizhifucheckbox.setBackgroundResource(R.drawable.wallet_checkbox_checked_icon);
        } else if ("00E".equals(isPay)) {
            walletCheckbox.setBackgroundResource(R.drawable.wallet_checkbox_checked_icon);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("====onActivityResult====", "" + resultCode);
        // With no data Intent nothing happens and the screen stays open.
        if (data != null) {
        Toast.makeText(context, data.getExtras().getString("result"), Toast.LENGTH_LONG).show();
            // Each case sets activity result 10001 and carries the status in resCode; only
            // RESULT_OK also logs the BestPay event.
            if(Activity.RESULT_OK == resultCode){//支付成功
                context.viewClick(context, "Event4_PayType_BestPay");
                Intent it = new Intent();
                it.putExtra("resCode", "10001");
                it.putExtra("resMsg", "订单支付成功");
                this.setResult(10001, it);
                this.finish();
            }else if(resultCode== Activity.RESULT_CANCELED){//用户中途退出
                Intent it = new Intent();
                it.putExtra("resCode", "10002");
                it.putExtra("resMsg", "用户中途取消");
                this.setResult(10001, it);
                this.finish();
            }else if(512 == resultCode){//系统异常，需手动确认
                Intent it = new Intent();
                it.putExtra("resCode", "10004");
                it.putExtra("resMsg", "支付结果确认中");
                this.setResult(10001, it);
                this.finish();
            }else {
                Intent it = new Intent();
                it.putExtra("resCode", "10003");
                it.putExtra("resMsg", "订单支付失败");
                this.setResult(10001, it);
                this.finish();
            }
        }
    }

    /**
     * 获取钱包信息
     */
    private void getWalletInfo() {
        // Called from onCreate and again from every onResume, so the first launch requests the
        // wallet twice and each response overwrites the wallet fields.
        IcityClient.getInstance().walletInit(getUserId_2(), getAreaCode(), new MapResponseCallBack(){
            @Override
            public void onError(Throwable throwable) {
                // On error only the dialog is closed; eACStatus and accountMoney keep whatever the
                // last successful call set.
                super.onError(throwable);
                dismissLoadingDialog();
            }

            @Override
            public void onFail(String msg) {
                dismissLoadingDialog();
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                // A failed call resets the wallet state so the pay button reports a wallet error
                // instead of using stale data.
                eACStatus = null;
                accountMoney = new BigDecimal("0");
                initWalletValues();
            }

            @Override
            public void onStart() {
                startLoadingDialog(context, "正在获取钱包数据...", false);
            }

            @Override
            public void onSuccess(Map resMap) {
                dismissLoadingDialog();
                Map<String, Object> data = (Map<String, Object>) resMap.get("data");
                eACStatus = StringHelper.convertToString(data.get("eACStatus"));
                // accountMoney changes only for status 00 with a non-empty userBalanceInfo;
                // otherwise it keeps its earlier value.
                if ("00".equals(eACStatus)) {
                    Map<String, Object> userBalanceInfo = (Map<String, Object>) data.get("userBalanceInfo");
                    if (userBalanceInfo != null && !userBalanceInfo.isEmpty()) {
                        // totalBalance must be a decimal string, or new BigDecimal throws
                        // NumberFormatException.
                        accountMoney = new BigDecimal(StringHelper.convertToString(userBalanceInfo.get("totalBalance")));
                    }
                }
                initWalletValues();
            }
        });
    }

    /**
     * 获取订单信息
     * @param orderId
     */
    private void getOrderInfo(String orderId) {
        // Failure only shows the message; orderInfo and result stay null and the screen is not
        // filled.
        IcityClient.getInstance().repay(orderId, new MapResponseCallBack(){
            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                dismissLoadingDialog();
            }

            @Override
            public void onFail(String msg) {
                dismissLoadingDialog();
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onStart() {
                startLoadingDialog(context, "正在获取订单信息...", false);
            }

            @Override
            public void onSuccess(Map resMap) {
                dismissLoadingDialog();
                // Both fields are set before initValues, which reads orderInfo, and later toRepay
                // reads result.
                orderInfo = (Map<String, Object>) resMap.get("order_info");
                result = resMap;
                initValues();
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key reports a cancel (10002) instead of the default back behaviour; other keys
        // go to the superclass.
        boolean b = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent it = new Intent();
            it.putExtra("resCode", "10002");
            it.putExtra("resMsg", "用户中途取消");
            this.setResult(10001, it);
            this.finish();
            b = true;
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    /**
     * 返回函数
     *
     * @param view
     */
    @Override
    public void toBack(View view) {
        // Same cancel result as the back key, so both exits report 10002 to the caller.
        Intent it = new Intent();
        it.putExtra("resCode", "10002");
        it.putExtra("resMsg", "用户中途取消");
        this.setResult(10001, it);
        this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the wallet state after returning from the wallet setup or password reset
        // screens.
        getWalletInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
        Cache.context = null;
        mHandler = null;
        if(confirmDialog!=null&&confirmDialog.isShowing()){
            confirmDialog.dismiss();
        }
        confirmDialog = null;
        if(editDialog!=null&&editDialog.isShowing()){
            editDialog.dismiss();
        }
        editDialog = null;
        // Closes any loading dialog still open from a request or task that is still running.
        stopLoadingDialog();
    }


    /**
     * 提交钱包支付订单
     */
    private class SaveOrderTask extends AsyncTask<String, Void, Map<String, Object>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is not cancelable and stays up until onPostExecute dismisses it.
            startLoadingDialog(context, "正在提交订单,请稍候...", false);
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            IcityDataApi icityData = new IcityDataApi();
            Map<String, Object> map = null;
            String password = "";
            String randJnlNo = "";
            String random = "";
            // With fewer than three parameters the password fields stay empty strings and the
            // request is still sent.
            if(params!=null&&params.length>=3){
                password =params[0];
                randJnlNo = params[1];
                random = params[2];
            }
            try {
                // Arguments are positional, so their order must match saveUserOrderInfo; amount is
                // goodsTotalMoney as text, and orderInfo and goodsTotalMoney are read on the
                // background thread.
                map = icityData.saveUserOrderInfo(getUserId_2(), getUserAccount(), "", StringHelper.convertToString(orderInfo.get("merchant_id")), StringHelper.convertToString(orderInfo.get("order_id")),
                        StringHelper.convertToString(orderInfo.get("goods_name")), StringHelper.convertToString(orderInfo.get("goods_des")), "",
                        goodsTotalMoney.toString(), StringHelper.convertToString(orderInfo.get("order_url")), StringHelper.convertToString(orderInfo.get("goods_img")),
                        StringHelper.convertToString(orderInfo.get("goods_type")), StringHelper.convertToString(orderInfo.get("goods_id")), StringHelper.convertToString(orderInfo.get("goods_num")),
                        StringHelper.convertToString(orderInfo.get("goods_price")), "", StringHelper.convertToString(orderInfo.get("notify_url")), "00F", getClientVersion(),
                        StringHelper.convertToString(orderInfo.get("receive_address")), password, randJnlNo, random, StringHelper.convertToString(orderInfo.get("goodsList")),
                        StringHelper.convertToString(orderInfo.get("remark")), StringHelper.convertToString(orderInfo.get("idCard")), StringHelper.convertToString(orderInfo.get("realName")));
            } catch (Exception e) {
                // Any exception leaves map null, which onPostExecute reports as a failed submit
                // while keeping the screen open.
                e.printStackTrace();
            }

            return map;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            dismissLoadingDialog();
            // A null or empty response only shows a toast; no result is set and the user can try
            // again.
            if (result != null && !result.isEmpty()) {
                String res_code = StringHelper.convertToString(result.get("res_code"));
                String res_msg = StringHelper.convertToString(result.get("res_msg"));
                // Success needs res_code 0, a non-blank out_trade_no and non-blank pay_amount,
                // total_amount and balance_amount; the amounts are only checked for presence,
                // never compared.
                if ("0".equals(res_code)) {
                    Map<String, Object> order_info = (Map<String, Object>) result.get("order_info");
                    if (order_info != null && !order_info.isEmpty()) {
                        String out_trade_no = StringHelper.convertToString(order_info.get("out_trade_no"));
                        if (StringHelper.isBlank(out_trade_no)) {
                            Toast.makeText(context, "订单号为空，交易失败，请联系客服!", Toast.LENGTH_SHORT).show();
                            Intent it = new Intent();
                            it.putExtra("resCode", "10003");
                            it.putExtra("resMsg", "订单支付失败");
                            setResult(10001, it);
                            finish();
                        } else {
                            //检查返回的金额信息
                            String pay_amount = StringHelper.convertToString(order_info.get("pay_amount"));
                            String total_amount = StringHelper.convertToString(order_info.get("total_amount"));
                            String balance_amount = StringHelper.convertToString(order_info.get("balance_amount"));
                            if (StringHelper.isBlank(pay_amount) || StringHelper.isBlank(total_amount) || StringHelper.isBlank(balance_amount)) {
                                Toast.makeText(context, "订单参数为空，交易失败，请联系客服!", Toast.LENGTH_SHORT).show();
                                Intent it = new Intent();
                                it.putExtra("resCode", "10003");
                                it.putExtra("resMsg", "订单支付失败");
                                setResult(10001, it);
                                finish();
                            } else {
                                //订单成功
                                Intent it = new Intent();
                                it.putExtra("resCode", "10001");
                                it.putExtra("resMsg", "订单支付成功");
                                setResult(10001, it);
                                finish();
                            }
                        }
                    } else {
                        // An empty order_info under a success code is still reported as a failure
                        // (10003).
                        Toast.makeText(context, "订单参数不一致，交易失败，请联系客服!", Toast.LENGTH_SHORT).show();
                        Intent it = new Intent();
                        it.putExtra("resCode", "10003");
                        it.putExtra("resMsg", "订单支付失败");
                        setResult(10001, it);
                        finish();
                    }
                } else if ("3".equals(res_code)) {
                    //钱包余额不足
                    Toast.makeText(context, "钱包余额不足，请选择其它支付方式", Toast.LENGTH_SHORT).show();
                } else {
                    // Any other code shows the server message and ends with a failure result.
                    Toast.makeText(context, res_msg, Toast.LENGTH_SHORT).show();
                    Intent it = new Intent();
                    it.putExtra("resCode", "10003");
                    it.putExtra("resMsg", "订单支付失败");
                    setResult(10001, it);
                    finish();
                }
            } else {
                Toast.makeText(context, "订单提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * activity, so handleMessage runs on that thread and may touch views and finish.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    Log.e("SDK_PAY_FLAG", msg.obj.toString());
                    // msg.obj must be a Map<String, String>; any other type fails this cast.
                    PayResultV2 payResult = new PayResultV2((Map<String, String>)msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    Log.e("resultInfo", resultInfo);
                    Log.e("resultStatus", resultStatus);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        context.viewClick(context, "Event4_PayType_Alipay");
                        Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                        Intent it = new Intent();
                        it.putExtra("resCode", "10001");
                        it.putExtra("resMsg", "订单支付成功");
                        setResult(10001, it);
                        finish();
                    } else {
                        //判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();
                            Intent it = new Intent();
                            it.putExtra("resCode", "10004");
                            it.putExtra("resMsg", "支付结果确认中");
                            setResult(10001, it);
                            finish();
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                            Intent it = new Intent();
                            it.putExtra("resCode", "10003");
                            it.putExtra("resMsg", "订单支付失败");
                            setResult(10001, it);
                            finish();
                        }
                    }
                    break;
                }
                // Only shows the check result; the screen stays open.
                case SDK_CHECK_FLAG: {
                    Toast.makeText(context, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                // Ends with a failure result (10003) as soon as this message arrives.
                case SDK_BESTPAY_ORDER_FAIL: {
                    Toast.makeText(context, "支付失败!!", Toast.LENGTH_SHORT).show();
                    Intent it = new Intent();
                    it.putExtra("resCode", "10003");
                    it.putExtra("resMsg", "订单支付失败");
                    setResult(10001, it);
                    finish();
                    break;
                }
                default:
                    break;
            }
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action is acted on; other actions are ignored and leave the screen open.
            String action = intent.getAction();
            if (ACTION_WEIXIN_PAY_SUCCESS.equals(action)) {
                String code = intent.getStringExtra("code");
                Log.e("onReceive", "code:" + code);
                if (StringHelper.isNotBlank(code)) {
                    // Code 0 maps to success, -2 to cancel, and any other non-blank code to
                    // failure.
                    if ("0".equals(code)) {
                        Intent it = new Intent();
                        it.putExtra("resCode", "10001");
                        it.putExtra("resMsg", "订单支付成功");
                        // The onReceive parameter shadows the context field, so the outer instance
                        // is used to set the result.
                        IcityRePayActivity.this.context.setResult(10001, it);
                    } else if ("-2".equals(code)) {
                        Intent it = new Intent();
                        it.putExtra("resCode", "10002");
                        it.putExtra("resMsg", "用户中途取消");
                        IcityRePayActivity.this.context.setResult(10001, it);
                    } else {
                        Intent it = new Intent();
                        it.putExtra("resCode", "10003");
                        it.putExtra("resMsg", "订单支付失败");
                        IcityRePayActivity.this.context.setResult(10001, it);
                    }
                } else {
                    // A missing or blank code is reported as a failure rather than ignored.
                    Intent it = new Intent();
                    it.putExtra("resCode", "10003");
                    it.putExtra("resMsg", "订单支付失败");
                    IcityRePayActivity.this.context.setResult(10001, it);
                }
                // Finishing here applies to every code, so a matching broadcast always ends the
                // payment screen.
                IcityRePayActivity.this.finish();
            }
        }
    };
}
