/*
 * Final step of a wallet-opening flow. It collects a six-digit payment password twice in secure
 * input fields, a phone number and an SMS code, then submits them along with the personal details
 * passed in from earlier screens. On create it requests a random value from the server. That value
 * becomes the cipher key for both password fields and is sent with the open request. Requesting a
 * code stores a message task id and starts a 60-second countdown, and submitting needs that id.
 * Either outcome finishes the activities listed in Constants.activityList and opens a result
 * screen.
 */
package com.bribetor.icity.ui.wallet;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.cmbc.passguard.PassGuardEdit;

import com.bribetor.basic.icityrequest.IcityClient;
import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.AndroidHelper;
import com.bribetor.icity.util.SerializableHashMap;
import com.bribetor.icity.util.StringHelper;

import java.util.HashMap;
import java.util.Map;

public class OpenWalletThirdActivity extends BaseActivity {

    private static final String TAG = "OpenWalletThirdActivity";
    private TextView centerTitle;
    private TextView nextTv;
    private PassGuardEdit payPswEt;
    private PassGuardEdit repeatPayPswEt;
    private TextView xieyiTv;
    private ImageView xieyiCheckIv;
    private EditText phoneEt;
    private EditText verCodeEt;
    private TextView getVerCodeTv;
    /**
     * Created on the first code request and reused by later ones. onDestroy cancels it and clears
     * it.
     */
    private VerCodeTimer verCodeTimer;
    /**
     * Set only when a code request succeeds. Submitting is refused while it is blank, so the user
     * must request a code before opening the wallet.
     */
    private String messageTaskId;
    /**
     * These six values come from the launching intent's extras and are passed unchanged to
     * walletOpen. They stay null when no extras were given.
     */
    private String districtCode;
    private String street;
    private String occupation;
    private String company;
    private String occupationRemark;
    private String perInfoAnswer;
    private TextView codeSendTipTv;
    /**
     * Holds the launching extras. Name, ID card, bank card, bank name, card type and idPNo are
     * read from it only at submit time.
     */
    private Bundle data;

    /**
     * random and randJnlNo are filled by getRandom's success callback. random is the cipher key
     * for both password fields, and both values go into the open request.
     */
    private String random;
    private String randJnlNo;

    /**
     * Agreement page addresses from the same response. While one is blank, tapping its link does
     * nothing.
     */
    private String accountUrl;
    private String serviceUrl;
    private String bussinessUrl;
    /**
     * Kept so the anonymous callbacks can reach the activity's helpers, such as the loading
     * dialog, user id and toasts.
     */
    private BaseActivity context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_wallet_third);
        context = this;
        data = getIntent().getExtras();
        // Without extras an empty bundle is used instead, so the later data.getString calls return
        // null rather than throwing.
        if (data != null) {
            districtCode = data.getString("districtCode");
            street = data.getString("street");
            occupation = data.getString("occupation");
            company = data.getString("company");
            occupationRemark = data.getString("occupationRemark");
            perInfoAnswer = data.getString("perInfoAnswer");
        } else {
            data = new Bundle();
        }

        initTopView();
        initView();

        // Started after the views exist because its success callback calls setCipherKey and
        // initPassGuardKeyBoard on both password fields.
        getRandom();

    }

    private void initTopView() {
        centerTitle = (TextView) findViewById(R.id.center_title);
        centerTitle.setText("开通钱包（3/3）");
    }

    private void initView() {
        payPswEt = (PassGuardEdit) findViewById(R.id.pay_psw_et);
        repeatPayPswEt = (PassGuardEdit) findViewById(R.id.repeat_pay_psw_et);
        xieyiCheckIv = (ImageView) findViewById(R.id.wallet_xieyi_check_iv);
        xieyiTv = (TextView) findViewById(R.id.wallet_xieyi_tv);
        nextTv = (TextView) findViewById(R.id.next_tv);
        phoneEt = (EditText) findViewById(R.id.phone_et);
        verCodeEt = (EditText) findViewById(R.id.ver_code_et);
        getVerCodeTv = (TextView) findViewById(R.id.get_ver_code_tv);
        codeSendTipTv = (TextView) findViewById(R.id.code_send_tip_tv);

        // Both fields get identical settings: numeric pad, encryption, at most six characters and
        // the same public key. The two inputs can only be compared with inputEqualsWith if they
        // are set up the same way.
        payPswEt.useNumberPad(true); // 是否使用数字键盘
        payPswEt.setEncrypt(true);  // 是否进行加密
        payPswEt.setMaxLength(6); // 设置编辑框中允许输入的密码最大长度
        payPswEt.setShowPassword(true); // 设置编辑框是否允许显示明文
        payPswEt.setWatchOutside(true);
        payPswEt.setPublicKey(0,
                "308187028181009BF03D2FC10218A09FED2D4CFB5121E840DAF4CC0F75B06D5944C45AA0A90DBBBEE5392415F0C2BD4492C7DEF7F23ABDD31777495CF585B97D0904B355041EE440E72A4927EB71711E699635908F3A76C5456C64E0D24B1AF3E0E7311E12C880EB6EA42E2A5A2AE77A2581EBD7C3618B44E97DF9EB555EE3098AD2EC5A889001020103",
                "94BBFE900BD1E081C28C5A315C66B661B191570AB985EB9B0280DE0C490756AF242769EB671287B429E5C397FEC0DA2A8ED1287B3DA84BF8548EE15365AAD671CBC5CD148433CAC55CDBB4E7A285C43DC926197BA0E7EEBA18482E5F283337D0F080BBF43B583D00219F2450862517548BF7033927961FDD4ABB2A3C6DA39061");

        repeatPayPswEt.useNumberPad(true);
        repeatPayPswEt.setEncrypt(true);
        repeatPayPswEt.setMaxLength(6);
        repeatPayPswEt.setShowPassword(true);
        repeatPayPswEt.setWatchOutside(true);
        repeatPayPswEt.setPublicKey(0,
                "308187028181009BF03D2FC10218A09FED2D4CFB5121E840DAF4CC0F75B06D5944C45AA0A90DBBBEE5392415F0C2BD4492C7DEF7F23ABDD31777495CF585B97D0904B355041EE440E72A4927EB71711E699635908F3A76C5456C64E0D24B1AF3E0E7311E12C880EB6EA42E2A5A2AE77A2581EBD7C3618B44E97DF9EB555EE3098AD2EC5A889001020103",
                "94BBFE900BD1E081C28C5A315C66B661B191570AB985EB9B0280DE0C490756AF242769EB671287B429E5C397FEC0DA2A8ED1287B3DA84BF8548EE15365AAD671CBC5CD148433CAC55CDBB4E7A285C43DC926197BA0E7EEBA18482E5F283337D0F080BBF43B583D00219F2450862517548BF7033927961FDD4ABB2A3C6DA39061");

        // Makes the three agreement titles in the consent text clickable.
        setXieyi();

        xieyiCheckIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        getVerCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone is checked here and checked again on submit, since the user may change
                // it after the code is sent.
                final String phone = phoneEt.getText().toString();
                if (StringHelper.isBlank(phone)) {
                    phoneEt.requestFocus();
                    Toast.makeText(context, "请输入手机号码！", Toast.LENGTH_LONG).show();
                } else {
                    // Sends the typed phone number with the user id and a fixed "C01" argument.
                    // The loading dialog opens in onStart and is dismissed on every outcome.
                    IcityClient.getInstance().getWalletVerCode(context.getUserId_2(), phone, "C01", new MapResponseCallBack() {

                        @Override
                        public void onError(Throwable throwable) {
                            dismissLoadingDialog();
                            throwable.printStackTrace();
                        }

                        @Override
                        public void onStart() {
                            startLoadingDialog(context, "正在发送验证码...");
                        }

                        @Override
                        public void onFail(String msg) {
                            dismissLoadingDialog();
                            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onSuccess(Map resMap) {
                            dismissLoadingDialog();
                            // messageTaskId is read from the response's "data" map. It is needed
                            // later to pair the entered code with this send.
                            Map<String, Object> map = (Map) resMap.get("data");
                            messageTaskId = StringHelper.convertToString(map.get("messageTaskId"));
                            // The countdown starts only after the server has accepted the request.
                            startSendVerCode(phone);
                        }
                    });
                }
            }
        });

        nextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the click event before validation, so failed attempts are counted too.
                context.viewClick(context, "Event3_ACSQB_wckt_Click");
                // Checks run in a fixed order and stop at the first problem, which gets focus and
                // a toast. The order is: first password missing, entered length under six, repeat
                // missing, passwords unequal, phone missing, no code requested, code missing. For
                // example, a five-digit password is rejected before the repeat field is even read.
                final String psw = payPswEt.getOutput1();
                if (StringHelper.isBlank(psw)) {
                    payPswEt.requestFocus();
                    Toast.makeText(context, "请输入支付密码！", Toast.LENGTH_LONG).show();
                } else if (payPswEt.getOutput3() < 6) {
                    payPswEt.requestFocus();
                    Toast.makeText(context, "请输入6位支付密码！", Toast.LENGTH_LONG).show();
                } else {
                    String pswRepeat = repeatPayPswEt.getOutput1();
                    if (StringHelper.isBlank(pswRepeat)) {
                        repeatPayPswEt.requestFocus();
                        Toast.makeText(context, "请再次输入支付密码！", Toast.LENGTH_LONG).show();
                    } else {
                        // Any exception thrown during comparison or building the request is only
                        // printed, so the screen stays as it was with no message.
                        try {
                            if (payPswEt.inputEqualsWith(repeatPayPswEt)) {
                                final String phone = phoneEt.getText().toString();
                                if (StringHelper.isBlank(phone)) {
                                    phoneEt.requestFocus();
                                    Toast.makeText(context, "请输入手机号码！", Toast.LENGTH_LONG).show();
                                } else {
                                    if (StringHelper.isBlank(messageTaskId)) {
                                        Toast.makeText(context, "请获取短信验证码", Toast.LENGTH_LONG).show();
                                    } else {
                                        String verCode = verCodeEt.getText().toString();
                                        if (StringHelper.isBlank(verCode)) {
                                            verCodeEt.requestFocus();
                                            Toast.makeText(context, "请输入短信验证码！", Toast.LENGTH_LONG).show();
                                        } else {
                                            // The password is sent in both its first and repeated
                                            // forms, together with the code's task id and the
                                            // random value and journal number from getRandom.
                                            IcityClient.getInstance().walletOpen(context.getUserId_2(), data.getString("name"),
                                                    data.getString("idCard"), phone, data.getString("bankCardNum"), data.getString("bankName"),
                                                    data.getString("cardType"), psw, pswRepeat,
                                                    verCode, messageTaskId, random, randJnlNo, data.getString("idPNo"),
                                                    districtCode, street, occupation, occupationRemark,
                                                    company, perInfoAnswer,
                                                    new MapResponseCallBack() {
                                                        @Override
                                                        public void onError(Throwable throwable) {
                                                            super.onError(throwable);
                                                            dismissLoadingDialog();
                                                        }

                                                        @Override
                                                        public void onStart() {
                                                            // The extra false argument is used only for this
                                                            // submit dialog.
                                                            startLoadingDialog(context, "正在请求开通，请稍后...", false);
                                                        }

                                                        @Override
                                                        public void onFail(String msg) {
                                                            dismissLoadingDialog();
                                                            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                                                            // After the toast, the flow leaves this screen for
                                                            // the failure page with the server message.
                                                            toFail(msg);
                                                        }

                                                        @Override
                                                        public void onSuccess(Map resMap) {
                                                            dismissLoadingDialog();
                                                            // This local data hides the extras field. It is the
                                                            // response's "data" map.
                                                            Map<String, Object> data = (Map<String, Object>) resMap.get("data");
                                                            HashMap<String, Object> adInfo = null;
                                                            // adInfo stays null when the response has no data or
                                                            // an empty data map. toSuccess then wraps a null
                                                            // map.
                                                            if (null != data && !data.isEmpty()) {
                                                                adInfo = (HashMap<String, Object>) data.get("adInfo");
                                                            }
                                                            toSuccess(adInfo);
                                                        }
                                                    });
                                        }
                                    }
                                }
                            } else {
                                repeatPayPswEt.requestFocus();
                                Toast.makeText(context, "两次输入的密码不一致！", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

            }
        });

    }

    /**
     * 开始验证码倒计时
     *
     * @param mobile
     */
    private void startSendVerCode(String mobile) {
        // Shows the masked number that the code went to. The tip line then slides down 21dp below.
        codeSendTipTv.setText("验证码已发送至您" + StringHelper.hideMobileNumber(mobile) + "的手机号中");

        if (null == verCodeTimer) {
            // 60 seconds with one-second ticks. The same timer instance is restarted on every
            // later request.
            verCodeTimer = new VerCodeTimer(60 * 1000L, 1000L);

            verCodeTimer.setListener(new VerCodeTimer.CountDownListener() {
                @Override
                public void onFinish() {
                    // When the countdown ends, the button becomes clickable again, turns red and
                    // shows its label again.
                    getVerCodeTv.setClickable(true);
                    getVerCodeTv.setBackgroundColor(getResources().getColor(R.color.color_255_92_92));
                    getVerCodeTv.setText("免费获取");
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // The remaining time shows in whole seconds, rounded down. For example, 59 400
                    // ms displays 59.
                    getVerCodeTv.setText(millisUntilFinished / 1000L + "秒");

                    // Once the whole-second value reaches 55, the tip slides back from 21dp to its
                    // place. Integer division maps 55 000 to 55 999 ms onto 55.
                    if (millisUntilFinished / 1000L == 55) {
                        ObjectAnimator.ofFloat(codeSendTipTv, "translationY", AndroidHelper.dp2px(context, 21), 0).setDuration(1000).start();
                    }
                }
            });
        }

        // The button is disabled and greyed before the timer starts, so it cannot be tapped again
        // during the countdown.
        getVerCodeTv.setClickable(false);
        getVerCodeTv.setBackgroundColor(getResources().getColor(R.color.color_165_165_165));
        verCodeTimer.start();
        ObjectAnimator.ofFloat(codeSendTipTv, "translationY", 0, AndroidHelper.dp2px(context, 21)).setDuration(1000).start();
    }

    private void toFail(String msg) {
        // Closes the activities recorded for this flow that are not already finishing, then
        // empties the list so they are not finished twice. The same step runs in toSuccess.
        if (Constants.activityList != null && Constants.activityList.size() > 0) {
            for (Activity a : Constants.activityList) {
                if (a != null && !a.isFinishing()) {
                    a.finish();
                }
            }
            Constants.activityList.clear();
        }
        // The failure screen receives a title, the server message as "tip" and a retry label as
        // "next".
        Intent intent = new Intent();
        intent.setClass(context, OpenWalletFailActivity.class);
        intent.putExtra("title", "开通失败");
        intent.putExtra("tip", msg);
        intent.putExtra("next", "重新开通");
        startActivity(intent);
        finish();
    }

    /**
     * adMap may be null. It is wrapped in a SerializableHashMap and placed in a nested bundle
     * under "bund" as "adMap", and the success screen must read it from there.
     */
    private void toSuccess(HashMap<String, Object> adMap) {
        if (Constants.activityList != null && Constants.activityList.size() > 0) {
            for (Activity a : Constants.activityList) {
                if (a != null && !a.isFinishing()) {
                    a.finish();
                }
            }
            Constants.activityList.clear();
        }
        Intent intent = new Intent();
        intent.setClass(context, OpenWalletSuccessActivity.class);
        intent.putExtra("title", "开通成功");
        intent.putExtra("tipMsg", "您的钱包功能开通了，快去赚钱吧！");
        intent.putExtra("toWallet", "走起，马上获取收益");
        intent.putExtra("nextTxt", "去钱包");
        SerializableHashMap sMap = new SerializableHashMap();
        sMap.setMap(adMap);
        Bundle bundle = new Bundle();
        bundle.putSerializable("adMap", sMap);
        intent.putExtra("bund", bundle);
        startActivity(intent);
        finish();
    }

    private void setXieyi() {
        xieyiTv.setMovementMethod(LinkMovementMethod.getInstance());
        xieyiTv.setHighlightColor(getResources().getColor(android.R.color.transparent)); //设置点击后的颜色为透明

        String content = "我已阅读并同意《中国民生银行“跨行通”业务协议》、《中国民生银行电子账户服务协议》和《中国民生银行个人人民币银行结算账户管理协议》";
        // Three spans cover the three titles in the consent text, each running from an opening 《
        // to its closing 》. One is added because span ends are exclusive: with 《 at index 7 and 》
        // at 20, the span covers 7 to 21.
        SpannableString ss = new SpannableString(content);
        ss.setSpan(new TextSpanClick("cmbc1"), content.indexOf("《"), (content.indexOf("》") + 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The second title's 《 is the first one after the first 》. Its end is the first 》 after
        // that position.
        int pos = content.indexOf("《", content.indexOf("》"));
        ss.setSpan(new TextSpanClick("cmbc2"), pos, (content.indexOf("》", pos) + 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The third span uses the last 《 and the last 》, so this only works while the text holds
        // exactly three titles.
        ss.setSpan(new TextSpanClick("cmbc3"), content.lastIndexOf("《"), (content.lastIndexOf("》") + 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        xieyiTv.setText(ss);
    }

    private void getRandom() {
        // Opens a loading dialog while fetching the random value and the agreement addresses.
        IcityClient.getInstance().getPayPswRandom(getUserId_2(), new MapResponseCallBack() {

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                dismissLoadingDialog();
            }

            // The dialog is closed here too, along with the error and success paths.
            @Override
            public void onResponse(Map responseMap) {
                dismissLoadingDialog();
            }

            @Override
            public void onStart() {
                startLoadingDialog(context, "正在初始化安全输入控件，请稍后...");
            }

            @Override
            public void onFail(String msg) {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(Map resMap) {
                dismissLoadingDialog();
                // All five values are read from the response's "data" map.
                final Map<String, Object> map = (Map) resMap.get("data");
                random = StringHelper.convertToString(map.get("random"));
                randJnlNo = StringHelper.convertToString(map.get("randJnlNo"));
                accountUrl = StringHelper.convertToString(map.get("accountUrl"));
                serviceUrl = StringHelper.convertToString(map.get("serviceUrl"));
                bussinessUrl = StringHelper.convertToString(map.get("bussinessUrl"));
                // Each field gets its cipher key before its keyboard is initialised, and the two
                // are set up the same way.
                repeatPayPswEt.setCipherKey(random);
                repeatPayPswEt.initPassGuardKeyBoard();
                payPswEt.setCipherKey(random);
                payPswEt.initPassGuardKeyBoard();

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is cancelled so its callbacks do not touch views after the screen is gone.
        if (verCodeTimer != null) {
            verCodeTimer.cancel();
            verCodeTimer = null;
        }

        // Both secure fields are released, and any open loading dialog is stopped.
        payPswEt.destory();
        repeatPayPswEt.destory();
        stopLoadingDialog();
    }

    /**
     * Click handler for one agreement title. The type string chosen in setXieyi decides which
     * address it opens.
     */
    class TextSpanClick extends ClickableSpan {
        private String type;

        public TextSpanClick(String type) {
            super();
            this.type = type;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Links are drawn in the same red as the enabled code button, without underline.
            ds.setUnderlineText(false);
            ds.setColor(context.getResources().getColor(R.color.color_255_92_92));
        }

        @Override
        public void onClick(View v) {
            // Opens the matching agreement page with its title. If getRandom has not yet filled
            // that address, the click is ignored.
            if ("cmbc1".equals(type) && StringHelper.isNotBlank(bussinessUrl)) {
                viewH5Url(context, bussinessUrl, "中国民生银行“跨行通”业务协议");
            } else if ("cmbc2".equals(type) && StringHelper.isNotBlank(serviceUrl)) {
                viewH5Url(context, serviceUrl, "中国民生银行电子账户服务协议");
            } else if ("cmbc3".equals(type) && StringHelper.isNotBlank(accountUrl)) {
                viewH5Url(context, accountUrl, "中国民生银行个人人民币银行结算账户管理协议");
            }

        }
    }
}
