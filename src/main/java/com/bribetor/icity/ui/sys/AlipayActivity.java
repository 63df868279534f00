/*
 * Runs a checkout screen that splits an order total between the user's wallet balance and one
 * external payment method (Alipay, WeChat Pay or Bestpay), then reports the outcome to the calling
 * activity. onCreate parses the order from the "params" extra and starts GetWalletInfoAsync. Only
 * when that request succeeds does initValues fill the screen and set goodsTotalMoney. The click
 * handlers keep payType, isUseWallet, payWalletMoney and payOtherMoney in step. The pay button
 * starts SaveOrderTask, which submits the order, checks the server's amounts against those fields
 * and then either finishes or hands off to a payment SDK. Outcomes arrive through mHandler,
 * onActivityResult or the broadcast receiver, which set result code 10001 with resCode and resMsg
 * extras and finish.
 */
package com.bribetor.icity.ui.sys;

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
import com.bribetor.icity.R;
import com.bribetor.icity.alipay.AlipayTools;
import com.bribetor.icity.alipay.bestpay.BestpayTools;
import com.bribetor.icity.alipay.PayResult;
import com.bribetor.icity.alipay.weichat.WeixinTools;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.EditPayPswDialog;
import com.bribetor.icity.widget.OpenWalletConfirmDialog;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * 支付宝支付界面
 */
public class AlipayActivity extends BaseActivity {

    /**
     * Broadcast action the receiver at the bottom of this class filters on; under this one action
     * it maps success, cancel and failure codes alike.
     */
    public static final String ACTION_WEIXIN_PAY_SUCCESS = "action_weixin_pay_success";


    // 支付类型
    private static final String PAY_TYPE_ALIPAY = "00A";
    /**
     * payType holds one of the first three codes, or is blank when no external method is ticked;
     * SaveOrderTask sends it with the order and branches on it to pick the SDK.
     */
    private static final String PAY_TYPE_WEIXINPAY = "00B";
    private static final String PAY_TYPE_YIZHIFUPAY = "00C";
    private static final String PAY_TYPE_YILIANPAY = "00D";

    // 支付结果消息类型
    public static final int SDK_PAY_FLAG = 1;
    /**
     * Message.what values that mHandler switches on; mHandler is handed to AlipayTools and
     * BestpayTools when a payment starts.
     */
    public static final int SDK_CHECK_FLAG = 2;
    public static final int SDK_BESTPAY_ORDER_FAIL = 3;

    /**
     * Set only in initValues, which runs only after a successful wallet lookup, so it stays null
     * until then; the wallet toggle and SaveOrderTask both read it.
     */
    private BigDecimal goodsTotalMoney;

    /**
     * Order fields parsed from the JSON in the "params" extra; SaveOrderTask forwards most entries
     * to the server as strings and reuses none of them for the amount checks except through
     * goodsTotalMoney.
     */
    private Map<String, Object> goodsMap = new HashMap<String, Object>();

    /**
     * While true, the wallet pays payWalletMoney and the external method pays payOtherMoney;
     * initValues and the wallet toggle keep payWalletMoney + payOtherMoney equal to
     * goodsTotalMoney.
     */
    private boolean isUseWallet = false;//是否使用钱包支付
    /**
     * Balance from GetWalletInfoAsync after dividing the server value by 100; it stays zero if the
     * lookup fails, and a zero balance blocks choosing the wallet.
     */
    private BigDecimal accountMoney = new BigDecimal("0");
    private BigDecimal payWalletMoney = new BigDecimal("0");
    private BigDecimal payOtherMoney = new BigDecimal("0");

    private RelativeLayout walletPayLayout;
    private RelativeLayout goodsLayout;
    private RelativeLayout alipayLayout;
    private RelativeLayout weixinLayout;
    private RelativeLayout yizhifuLayout;
    private RelativeLayout weixinRl;//微信支付布局
    private RelativeLayout yizhifuFrame;
    private ImageView walletCheckbox;
    private ImageView alipayCheckbox;
    private ImageView weixincheckbox;
    private ImageView yizhifucheckbox;
    private TextView goodsNameTv;
    private TextView goodsNumTv;
    private TextView goodsSumMoneyTv;
    private TextView walletMoneyNumTv;
    private TextView toPayBtn;

    private String payType; // 支付类型
    /**
     * Same object as this, kept so the anonymous listeners, tasks and handler can pass the
     * activity as a Context and call BaseActivity methods such as isPayPsw and viewClick.
     */
    private BaseActivity context; // 上下文
    private OpenWalletConfirmDialog confirmDialog;
    /**
     * Kept in a field so SaveOrderTask can clear and reshow it after a wrong password and so
     * onDestroy can dismiss it.
     */
    private EditPayPswDialog editDialog;
    private TextView centerTitle;
    private TextView shareButton;
    private ImageView goodsImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alipay_layout);
        context = this;
        // Static shared reference to this activity; onDestroy sets it back to null.
        Cache.context = this;

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_WEIXIN_PAY_SUCCESS);
        // From Android 13 a runtime receiver can be given an export flag; RECEIVER_NOT_EXPORTED
        // limits delivery to broadcasts from this app. onDestroy unregisters the receiver in
        // either case.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }

        Bundle bundle = getIntent().getExtras();
        String params = bundle.getString("params");
        // A blank params value shows a toast and calls finish, but finish does not end onCreate,
        // so initView and the wallet lookup still run with the initial empty goodsMap.
        if (StringHelper.isBlank(params)) {
            Toast.makeText(context, "支付参数为空!", Toast.LENGTH_SHORT).show();
            this.finish();
        } else {
            goodsMap = JSONUtil.readJsonMapObject(params);
        }

        initView();

        // The task's onPostExecute calls initValues, so prices and the pay-button text appear only
        // after this request succeeds.
        GetWalletInfoAsync walletInfoAsync = new GetWalletInfoAsync();
        walletInfoAsync.execute();
    }

    private void initView() {
        centerTitle = (TextView) findViewById(R.id.centerTitle);
        shareButton = (TextView) findViewById(R.id.shareButton);
        goodsImage = (ImageView) findViewById(R.id.goods_image);
        walletCheckbox = (ImageView) findViewById(R.id.wallet_checkbox);
        walletPayLayout = (RelativeLayout) findViewById(R.id.wallet_pay_layout);
        goodsNameTv = (TextView) findViewById(R.id.goods_name_tv);
        goodsNumTv = (TextView) findViewById(R.id.goods_num_tv);
        goodsSumMoneyTv = (TextView) findViewById(R.id.goods_sum_money);
        goodsLayout = (RelativeLayout) findViewById(R.id.goods_layout);
        walletMoneyNumTv = (TextView) findViewById(R.id.wallet_money_num_tv);
        alipayLayout = (RelativeLayout) findViewById(R.id.alipay_layout);
        weixinLayout = (RelativeLayout) findViewById(R.id.weixin_layout);
        //微信布局
        weixinRl = (RelativeLayout) findViewById(R.id.weixin_rl);
        yizhifuLayout = (RelativeLayout) findViewById(R.id.yizhifu_layout);
        yizhifuFrame = (RelativeLayout) findViewById(R.id.yizhifu_frame);
        alipayCheckbox = (ImageView) findViewById(R.id.alipay_checkbox);
        weixincheckbox = (ImageView) findViewById(R.id.weixin_checkbox);
        yizhifucheckbox = (ImageView) findViewById(R.id.yizhifu_checkbox);

        // 检查是否安装了微信客户端，没有则不显示微信支付
        WeixinTools weixinTools = new WeixinTools(context);
        if (!weixinTools.checkWXPay()) {
            weixinRl.setVisibility(View.GONE);
        } else {
            weixinRl.setVisibility(View.VISIBLE);
        }
        weixinRl.setVisibility(View.VISIBLE);   //始终显示微信支付
        toPayBtn = (TextView) findViewById(R.id.to_pay_btn);

        centerTitle.setText("支付");
        shareButton.setVisibility(View.INVISIBLE);
        goodsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goodsMap != null) {
                    String url = StringHelper.convertToString(goodsMap.get("order_url"));
                    if (StringHelper.isNotBlank(url)) {
                    }
                }
            }
        });
        walletPayLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggle off: nothing comes from the wallet and the external method owes the whole
                // total again. Toggle on: the wallet covers as much as it can, e.g. total 50.00
                // with balance 30.00 gives wallet 30.00 and other 20.00; balance 80.00 gives
                // wallet 50.00 and other 0.
                if (isUseWallet) {
                    walletCheckbox.setBackgroundResource(R.drawable.checkbox_un_checked_icon);
                    isUseWallet = false;
                    payWalletMoney = new BigDecimal("0");
                    payOtherMoney = goodsTotalMoney;
                    toPayBtn.setText("还需支付" + String.valueOf(payOtherMoney) + "元,去支付");
                } else {
                    // BigDecimal.compareTo returns -1, 0 or 1, so "!= 1" rejects a zero or
                    // negative balance.
                    if (accountMoney.compareTo(new BigDecimal("0")) != 1) {
                        Toast.makeText(context, "钱包余额不足，不能选择余额支付", Toast.LENGTH_SHORT).show();
                    } else {
                        walletCheckbox.setBackgroundResource(R.drawable.checkbox_checked_icon);
                        isUseWallet = true;
                        // Balance equal to or above the total means nothing is left for an
                        // external method, so the button drops the "还需支付" amount.
                        if (accountMoney.compareTo(goodsTotalMoney) == 0
                                || accountMoney.compareTo(goodsTotalMoney) == 1) {
                            payWalletMoney = goodsTotalMoney;
                            payOtherMoney = new BigDecimal("0");
                            toPayBtn.setText("去支付");
                        } else if (accountMoney.compareTo(goodsTotalMoney) == -1) {//小于
                            payWalletMoney = accountMoney;
                            payOtherMoney = goodsTotalMoney.subtract(payWalletMoney);
                            toPayBtn.setText("还需支付" + String.valueOf(payOtherMoney) + "元,去支付");
                        }
                    }
                }
            }
        });

        alipayLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Selecting a row first unticks whatever is selected; clicking the row already
                // selected clears payType so no method is chosen, otherwise the clicked row is
                // ticked. At most one method is selected at a time.
                if (StringHelper.isNotBlank(payType)) {
                    initPayLayout(payType);
                    if (PAY_TYPE_ALIPAY.equals(payType)) {
                        payType = "";
                        return;
                    }
                }
                alipayCheckbox.setBackgroundResource(R.drawable.checkbox_checked_icon);
                payType = PAY_TYPE_ALIPAY;
            }
        });
        weixinLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same toggle rule as the Alipay row, for the WeChat code.
                if (StringHelper.isNotBlank(payType)) {
                    initPayLayout(payType);
                    if (PAY_TYPE_WEIXINPAY.equals(payType)) {
                        payType = "";
                        return;
                    }
                }
                weixincheckbox.setBackgroundResource(R.drawable.checkbox_checked_icon);
                payType = PAY_TYPE_WEIXINPAY;
            }
        });

        yizhifuLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same toggle rule as the Alipay row, for the Bestpay code.
                if (StringHelper.isNotBlank(payType)) {
                    initPayLayout(payType);
                    if (PAY_TYPE_YIZHIFUPAY.equals(payType)) {
                        payType = "";
                        return;
                    }
                }
                yizhifucheckbox.setBackgroundResource(R.drawable.checkbox_checked_icon);
                payType = PAY_TYPE_YIZHIFUPAY;
            }
        });

        toPayBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The order is refused with no method and no wallet, and also with no method while
                // the wallet leaves payOtherMoney above zero; with no method and the wallet
                // covering everything the checks pass through to the wallet branch.
                if (StringHelper.isBlank(payType) && !isUseWallet) {
                    Toast.makeText(context, "请选择一种支付方式!", Toast.LENGTH_SHORT).show();
                    return;
                } else if (StringHelper.isBlank(payType) && payOtherMoney.compareTo(new BigDecimal("0")) != 0) {
                    Toast.makeText(context, "请选择一种支付方式!", Toast.LENGTH_SHORT).show();
                    return;
                } else if (isUseWallet) {//使用钱包支付
                    // Without a payment password nothing is submitted; the confirm dialog only
                    // opens OpenWalletActivity, and the user must press pay again afterwards.
                    if (!context.isPayPsw()) {//判断是都开通支付密码。
                        confirmDialog = new OpenWalletConfirmDialog(context);
                        confirmDialog.show();
                        confirmDialog.setListener(new OpenWalletConfirmDialog.ClickListenerInterface() {

                            @Override
                            public void doConfirm() {
                                confirmDialog.dismiss();
                                Intent intent = new Intent(context, OpenWalletActivity.class);
                                startActivity(intent);
                            }

                        });
                    } else {
                        editDialog = new EditPayPswDialog(context);
                        editDialog.setListener(new com.bribetor.icity.widget.EditPayPswDialog.ClickListenerInterface() {

                            @Override
                            public void cancle() {
                                editDialog.dismiss();
                            }

                            @Override
                            public void pswEditFinish(String inputPayPsw) {
                                // The typed password becomes the task parameter; the dialog stays
                                // open until SaveOrderTask's response closes, clears or keeps it.
                                SaveOrderTask saveOrderTask = new SaveOrderTask();
                                saveOrderTask.execute(inputPayPsw);
                            }
                        });
                        editDialog.show();
                    }
                } else {
                    // No wallet share means no password, so an empty string is sent.
                    SaveOrderTask saveOrderTask = new SaveOrderTask();
                    saveOrderTask.execute("");
                }
            }
        });

    }

    /**
     * 初始化界面显示值
     */
    private void initValues() {
        // A blank total becomes 0; a non-numeric string would make the BigDecimal constructor
        // throw.
        String amount = StringHelper.convertToString(goodsMap.get("total_amount"));
        if (StringHelper.isNotBlank(amount)) {
            goodsTotalMoney = new BigDecimal(amount);
        } else {
            goodsTotalMoney = new BigDecimal("0");
        }
        Glide.with(context).load(StringHelper.convertToString(goodsMap.get("goods_img")))
                .placeholder(R.drawable.banner_default).error(R.drawable.banner_default).crossFade(500).into(goodsImage);
        goodsNameTv.setText(StringHelper.convertToString(goodsMap.get("goods_name")));
        goodsNumTv.setText("数量：" + StringHelper.convertToString(goodsMap.get("goods_num")));

        String totalMoneyStr = "￥" + goodsTotalMoney.toString();
        goodsSumMoneyTv.setText(totalMoneyStr);
        walletMoneyNumTv.setText("￥" + accountMoney.toString());
        toPayBtn.setText("还需支付" + goodsTotalMoney.toString() + "元,去支付");
        // The wallet starts unticked, so the external method owes the whole total until the wallet
        // row is clicked.
        payOtherMoney = goodsTotalMoney;
    }

    /**
     * 初始化支付方式布局
     */
    private void initPayLayout(String tag) {
        // Only unticks the given method's checkbox; callers tick the new one themselves. An
        // unknown or blank tag changes nothing.
        if (PAY_TYPE_ALIPAY.equals(tag)) {//支付宝
            alipayCheckbox.setBackgroundResource(R.drawable.checkbox_un_checked_icon);
        } else if (PAY_TYPE_WEIXINPAY.equals(tag)) {//微信
            weixincheckbox.setBackgroundResource(R.drawable.checkbox_un_checked_icon);
        } else if (PAY_TYPE_YIZHIFUPAY.equals(tag)) {//翼支付
            yizhifucheckbox.setBackgroundResource(R.drawable.checkbox_un_checked_icon);
        }
    }

    /**
     * 保存订单接口
     * 使用AsyncTsak访问网络接口
     */
    private class SaveOrderTask extends AsyncTask<String, Void, Map<String, Object>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startLoadingDialog(context, "正在提交订单,请稍候...");
            // The loading dialog cannot be cancelled, so the user stays on this step until the
            // server answers.
            setLoadingDialogCancelable(false);
        }

        @Override
        protected Map<String, Object> doInBackground(String... pay_psw) {
            IcityDataApi dataApi = new IcityDataApi();
            String payPsw = "";
            // execute is always called with one string here, empty when the wallet is not used.
            if (pay_psw != null && pay_psw.length > 0) {
                payPsw = pay_psw[0];
            }
            Map<String, Object> resultMap = null;
            try {
                // Amounts go out as BigDecimal.toString values such as "20.00"; payType may be
                // blank for a wallet-only order.
                resultMap = dataApi.saveUserOrderInfo(getUserId_2(), getUserAccount(), payPsw,
                        StringHelper.convertToString(goodsMap.get("merchant_id")),
                        StringHelper.convertToString(goodsMap.get("order_id")),
                        StringHelper.convertToString(goodsMap.get("goods_name")),
                        StringHelper.convertToString(goodsMap.get("goods_des")), payOtherMoney.toString(),
                        goodsTotalMoney.toString(), StringHelper.convertToString(goodsMap.get("order_url")),
                        StringHelper.convertToString(goodsMap.get("goods_img")),
                        StringHelper.convertToString(goodsMap.get("goods_type")),
                        StringHelper.convertToString(goodsMap.get("goods_id")),
                        StringHelper.convertToString(goodsMap.get("goods_num")),
                        StringHelper.convertToString(goodsMap.get("goods_price")), payWalletMoney.toString(),
                        StringHelper.convertToString(goodsMap.get("notify_url")), payType, getClientVersion(),
                        StringHelper.convertToString(goodsMap.get("receive_address"))
                );
            } catch (Exception e) {
                // Any failure returns null, which onPostExecute treats as no answer: the loading
                // dialog closes and the screen stays open.
                e.printStackTrace();
                return resultMap;
            }
            return resultMap;
        }

        @Override
        protected void onPostExecute(Map<String, Object> resultMap) {
            dismissLoadingDialog();
            // No answer leaves the screen and any password dialog as they are, so the user can
            // press pay again.
            if (resultMap == null || resultMap.isEmpty()) {
                return;
            }
            String resCode = StringHelper.convertToString(resultMap.get("res_code"));
            String resMsg = StringHelper.convertToString(resultMap.get("res_msg"));
            // Code "0" means the order was saved; the order_info block must then carry an order
            // number and three amounts, otherwise the activity finishes with resCode 10003.
            if ("0".equals(resCode)) {
                if (editDialog != null && editDialog.isShowing()) {
                    editDialog.dismiss();
                }
                Map<String, Object> orderInfo = (Map<String, Object>) resultMap.get("order_info");
                if (orderInfo == null || orderInfo.isEmpty()) {
                    Toast.makeText(context, "订单参数不一致，交易失败，请联系客服!", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.putExtra("resCode", "10003");
                    intent.putExtra("resMsg", "订单支付失败");
                    setResult(10001, intent);
                    finish();
                    return;
                }
                String out_trade_no = StringHelper.convertToString(orderInfo.get("out_trade_no"));
                if (StringHelper.isBlank(out_trade_no)) {
                    Toast.makeText(context, "订单号为空，交易失败，请联系客服!", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.putExtra("resCode", "10003");
                    intent.putExtra("resMsg", "订单支付失败");
                    setResult(10001, intent);
                    finish();
                    return;
                }
                String payAmount = StringHelper.convertToString(orderInfo.get("pay_amount"));
                String totalAmount = StringHelper.convertToString(orderInfo.get("total_amount"));
                String balanceAmount = StringHelper.convertToString(orderInfo.get("balance_amount"));
                if (StringHelper.isBlank(payAmount) || StringHelper.isBlank(totalAmount)
                        || StringHelper.isBlank(balanceAmount)) {
                    Toast.makeText(context, "订单参数为空，交易失败，请联系客服!", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.putExtra("resCode", "10003");
                    intent.putExtra("resMsg", "订单支付失败");
                    setResult(10001, intent);
                    finish();
                    return;
                }
                BigDecimal payAmountDecimal = new BigDecimal(payAmount);
                BigDecimal totalAmountDecimal = new BigDecimal(totalAmount);
                BigDecimal balanceAmountDecimal = new BigDecimal(balanceAmount);
                // compareTo ignores scale, so a server "20.0" matches a local 20.00; any
                // difference in total, external share or wallet share finishes with resCode 10003
                // before any SDK is started.
                if (totalAmountDecimal.compareTo(goodsTotalMoney) != 0
                        || payAmountDecimal.compareTo(payOtherMoney) != 0
                        || balanceAmountDecimal.compareTo(payWalletMoney) != 0) {
                    Toast.makeText(context, "订单参数不一致，交易失败，请联系客服!", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.putExtra("resCode", "10003");
                    intent.putExtra("resMsg", "订单支付失败");
                    setResult(10001, intent);
                    finish();
                    return;
                }
                // Wallet-only orders end here with success and no SDK call, e.g. balance 80.00
                // against total 50.00 with Alipay still ticked gives payOtherMoney 0 and lands in
                // this branch.
                if (StringHelper.isBlank(payType) || payOtherMoney.compareTo(new BigDecimal("0")) == 0) {
                    //仅使用钱包支付
                    Toast.makeText(context, "支付成功!", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.putExtra("resCode", "10001");
                    intent.putExtra("resMsg", "订单支付成功");
                    setResult(10001, intent);
                    finish();
                } else {
                    // Each SDK branch also requires payOtherMoney above zero; Alipay gets the
                    // server's aliOrderInfo string and mHandler.
                    if (PAY_TYPE_ALIPAY.equals(payType) && payOtherMoney.compareTo(new BigDecimal("0")) == 1) {//支付宝支付
                        String aliOrderInfo = StringHelper.convertToString(resultMap.get("aliOrderInfo"));
                        AlipayTools alipayTools = new AlipayTools(context, mHandler);
                        alipayTools.alipay(aliOrderInfo);
                    } else if (PAY_TYPE_WEIXINPAY.equals(payType) && payOtherMoney.compareTo(new BigDecimal("0")) == 1) {//微信支付
                        // WeChat needs the server's "weiChat" map; when it is missing the screen
                        // stays open so the order can be resubmitted, and the outcome for this
                        // branch is handled by the receiver below.
                        Map<String, Object> weChatMap = (Map<String, Object>) resultMap.get("weiChat");
                        WeixinTools weixinTools = new WeixinTools(context);
                        if (weChatMap == null || weChatMap.isEmpty()) {
                            Toast.makeText(context, "订单参数为空，请重新提交订单!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        weixinTools.pay(StringHelper.convertToString(weChatMap.get("appid")),
                                StringHelper.convertToString(weChatMap.get("partnerid")),
                                StringHelper.convertToString(weChatMap.get("prepayid")),
                                StringHelper.convertToString(weChatMap.get("package")),
                                StringHelper.convertToString(weChatMap.get("noncestr")),
                                StringHelper.convertToString(weChatMap.get("timestamp")),
                                StringHelper.convertToString(weChatMap.get("sign")));
                        viewClick(context, "Event4_PayType_Alipay");
                    } else if (PAY_TYPE_YIZHIFUPAY.equals(payType) && payOtherMoney.compareTo(new BigDecimal("0")) == 1) {//翼支付支付
                        // Bestpay is given the server's pay_amount string and out_trade_no rather
                        // than the local values, which the checks above have already matched.
                        BestpayTools bestpayTools = new BestpayTools(context, mHandler);
                        bestpayTools.bestpay(StringHelper.convertToString(orderInfo.get("goods_name")), payAmount,
                                StringHelper.convertToString(orderInfo.get("goods_des")), out_trade_no);
                    }
                }
            } else if ("2".equals(resCode)) {
                // Code "2" keeps the user on the password step: an open dialog is cleared and its
                // input reopened; otherwise a new dialog is built whose listener submits another
                // SaveOrderTask.
                Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
                if (editDialog != null && editDialog.isShowing()) {
                    editDialog.clearPsw();
                    editDialog.showInput();
                } else {
                    editDialog = new EditPayPswDialog(context);
                    editDialog.setListener(new com.bribetor.icity.widget.EditPayPswDialog.ClickListenerInterface() {
                        @Override
                        public void cancle() {
                            editDialog.dismiss();
                        }

                        @Override
                        public void pswEditFinish(String inputPayPsw) {
                            SaveOrderTask saveOrderTask = new SaveOrderTask();
                            saveOrderTask.execute(inputPayPsw);
                        }
                    });
                    editDialog.show();
                }
            } else {
                // Any other code closes the password dialog, shows the server message and finishes
                // with resCode 10003.
                if (editDialog != null && editDialog.isShowing()) {
                    editDialog.dismiss();
                }
                Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.putExtra("resCode", "10003");
                intent.putExtra("resMsg", "订单支付失败");
                setResult(10001, intent);
                finish();
            }
        }
    }


    /**
     * 获取钱包信息
     * 使用AsyncTsak访问网络接口
     */
    private class GetWalletInfoAsync extends AsyncTask<Void, Void, Map<String, Object>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startLoadingDialog(context, null);
        }

        @Override
        protected Map<String, Object> doInBackground(Void... arg0) {
            IcityDataApi dataApi = new IcityDataApi();
            Map<String, Object> resultMap = null;
            try {
                resultMap = dataApi.getUserWalletInfo(getUserId_2(), getUserAccount(), getClientVersion());
            } catch (Exception e) {
                e.printStackTrace();
                return resultMap;
            }
            return resultMap;
        }

        @Override
        protected void onPostExecute(Map<String, Object> resultMap) {
            dismissLoadingDialog();
            if (resultMap == null || resultMap.isEmpty()) {
                return;
            }
            String resCode = StringHelper.convertToString(resultMap.get("res_code"));
            String resMsg = StringHelper.convertToString(resultMap.get("res_msg"));
            if ("0".equals(resCode)) {
                // A missing balance counts as zero, which later blocks choosing the wallet.
                String account_balance = StringHelper.convertToString(resultMap.get("account_balance"));
                if (StringHelper.isBlank(account_balance)) {
                    account_balance = "0";
                }
                BigDecimal hundredBigDecimal = new BigDecimal("100");
                // The server value is divided by 100 and kept to two decimals with half-even
                // rounding, e.g. 12345 becomes 123.45 and 1.005 gives 0.01005, rounded to 0.01.
                accountMoney = new BigDecimal(account_balance).divide(hundredBigDecimal, 2, BigDecimal.ROUND_HALF_EVEN);
                initValues();
            } else {
                // On failure initValues is not called, so the totals stay unset and only the
                // server message is shown.
                Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 处理支付结果回调
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Payment results posted to this handler end the activity with a result, except
            // SDK_CHECK_FLAG and unknown codes, which leave the screen open.
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    Log.e("SDK_PAY_FLAG", msg.toString());
                    // msg.obj must be the String that PayResult parses into a result text and a
                    // status.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    Log.e("resultInfo", resultInfo);
                    Log.e("resultStatus", resultStatus);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        context.viewClick(context, "Event4_PayType_Alipay");
                        Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                        Intent it = new Intent();
                        it.putExtra("resCode", "10001");
                        it.putExtra("resMsg", "订单支付成功");
                        setResult(10001, it);
                        finish();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // Status 8000 is reported neither as success nor failure but as resCode
                        // 10004 with "支付结果确认中".
                        Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        Intent it = new Intent();
                        it.putExtra("resCode", "10004");
                        it.putExtra("resMsg", "支付结果确认中");
                        setResult(10001, it);
                        finish();
                    } else {
                        // Any other status, including null, is reported as a failed payment with
                        // resCode 10003.
                        Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();

                        Intent it = new Intent();
                        it.putExtra("resCode", "10003");
                        it.putExtra("resMsg", "订单支付失败");
                        setResult(10001, it);
                        finish();
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    // Only shows the check result; no result is set and the screen stays open.
                    Toast.makeText(context, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                case SDK_BESTPAY_ORDER_FAIL: {
                    // bestpay订单失败
                    Toast.makeText(context, "支付失败!!", Toast.LENGTH_SHORT).show();
                    // A failed Bestpay order ends the screen the same way as any other failed
                    // payment.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("========", resultCode + "");

        // Results without data are ignored, so the screen stays open.
        if (data != null) {
            Toast.makeText(context, data.getExtras().getString("result"), Toast.LENGTH_LONG).show();
            // -1 and 0 are Activity.RESULT_OK and RESULT_CANCELED; they map to success 10001 and
            // cancel 10002.
            if (-1 == resultCode) {
                // 成功-1
                context.viewClick(context, "Event4_PayType_BestPay");
                Intent it = new Intent();
                it.putExtra("resCode", "10001");
                it.putExtra("resMsg", "订单支付成功");
                setResult(10001, it);
                finish();
            } else if (resultCode == 0) {
                Intent it = new Intent();
                it.putExtra("resCode", "10002");
                it.putExtra("resMsg", "用户中途取消");
                setResult(10001, it);
                finish();
            } else if (512 == resultCode) {// 商户交易中
                Intent it = new Intent();
                it.putExtra("resCode", "10004");
                it.putExtra("resMsg", "支付结果确认中");
                setResult(10001, it);
                finish();
            } else {
                Intent it = new Intent();
                it.putExtra("resCode", "10003");
                it.putExtra("resMsg", "订单支付失败");
                setResult(10001, it);
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key reports a cancel with resCode 10002 exactly as toBack does, and returns
        // true so the default back handling does not run as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent it = new Intent();
            it.putExtra("resCode", "10002");
            it.putExtra("resMsg", "用户中途取消");
            setResult(10001, it);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void toBack(View view) {
        Intent it = new Intent();
        it.putExtra("resCode", "10002");
        it.putExtra("resMsg", "用户中途取消");
        setResult(10001, it);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the dialogs are dismissed because their window
        // goes away with the activity.
        unregisterReceiver(receiver);
        Cache.context = null;
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        if (editDialog != null && editDialog.isShowing()) {
            editDialog.dismiss();
        }
        stopLoadingDialog();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            // Inside this action, code "0" means success 10001, "-2" means cancel 10002, and
            // anything else, including a blank code, means failure 10003; the activity finishes in
            // every case.
            String action = intent.getAction();
            if (ACTION_WEIXIN_PAY_SUCCESS.equals(action)) {
                String code = intent.getStringExtra("code");
                Log.e("onReceive", "code:" + code);
                if (StringHelper.isNotBlank(code)) {
                    if ("0".equals(code)) {
                        Intent it = new Intent();
                        it.putExtra("resCode", "10001");
                        it.putExtra("resMsg", "订单支付成功");
                        // context is this activity, so this sets the same result that finish below
                        // returns to the caller.
                        context.setResult(10001, it);
                    } else if ("-2".equals(code)) {
                        Intent it = new Intent();
                        it.putExtra("resCode", "10002");
                        it.putExtra("resMsg", "用户中途取消");
                        context.setResult(10001, it);
                    } else {
                        Intent it = new Intent();
                        it.putExtra("resCode", "10003");
                        it.putExtra("resMsg", "订单支付失败");
                        context.setResult(10001, it);
                    }
                } else {
                    Intent it = new Intent();
                    it.putExtra("resCode", "10003");
                    it.putExtra("resMsg", "订单支付失败");
                    context.setResult(10001, it);
                }
                finish();
            }
        }

    };

}
