/*
 * Lets a user unlock their wallet with a six-digit payment password, typed twice into
 * PassGuardEdit secure inputs, plus an SMS verification code, all submitted through
 * IcityClient.walletUnLock. On creation, getRandom fetches a random value and its serial number
 * from the server. The random value becomes the cipher key of both inputs, and both values are
 * sent with the unlock request. Tapping the code button stores the returned messageTaskId and
 * starts a 180-second countdown that blocks re-sending. Submission waits until the passwords match
 * and the task ID and code are present; the server result leads to toSuccess or toFail, and each
 * of these finishes this screen.
 */
package com.bribetor.icity.ui.wallet;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 解锁钱包页面
 */
public class WalletUnLockActivity extends BaseActivity {

    private static final String TAG = "WalletUnLockActivity";

    private TextView centerTitle; // 标题

    private PassGuardEdit payPswEt; // 支付密码输入框

    private PassGuardEdit repeatPayPswEt; // 再次确认支付密码输入框

    private TextView nextTv; // 下一步

    private TextView getVerCodeTv; //获取验证码按钮

    private TextView codeSendTipTv; //验证码发送提示信息

    private EditText verCodeEt; //验证码输入框

    /**
     * Holds this activity so the anonymous callbacks can use it for toasts and loading dialogs and
     * read the user ID through getUserId_2.
     */
    private BaseActivity context;

    private VerCodeTimer verCodeTimer; //验证码倒计时定时器

    /**
     * Null until a code request succeeds; the next-step handler refuses to submit while it is
     * blank.
     */
    private String messageTaskId; //短信验证码任务ID

    /**
     * Filled by getRandom, this value is the cipher key of both inputs and is also sent with the
     * unlock request.
     */
    private String random; //密码键盘随机数
    /**
     * Filled by getRandom alongside random and passed to walletUnLock with it.
     */
    private String randJnlNo; //密码键盘随机数流水号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock_wallet);

        context = this;

        initTopView(); // 设置头部样式

        initView(); // 设置控件样式

        // Runs after initView because its success callback configures the two PassGuardEdit fields
        // that initView assigns.
        getRandom(); //初始化密码键盘
    }

    /**
     * 设置头部样式
     */
    private void initTopView() {
        centerTitle = (TextView) findViewById(R.id.center_title);
        centerTitle.setText("解锁账户");
    }

    /**
     * 设置控件样式
     */
    private void initView() {

        payPswEt = (PassGuardEdit) findViewById(R.id.pay_psw_et);
        repeatPayPswEt = (PassGuardEdit) findViewById(R.id.repeat_pay_psw_et);
        nextTv = (TextView) findViewById(R.id.next_tv);

        verCodeEt = (EditText) findViewById(R.id.ver_code_et);
        getVerCodeTv = (TextView) findViewById(R.id.get_ver_code_tv);
        codeSendTipTv = (TextView) findViewById(R.id.code_send_tip_tv);

        // 设置PassGuard控件参数
        payPswEt.useNumberPad(true);
        // Both inputs get the same configuration, including a maximum length of 6 that the length
        // check in the next-step handler relies on.
        payPswEt.setEncrypt(true);
        payPswEt.setMaxLength(6);
        payPswEt.setShowPassword(true);
        payPswEt.setWatchOutside(true);
        // Keep these key arguments identical to the ones given to repeatPayPswEt below, since the
        // two inputs are compared with inputEqualsWith before submission.
        payPswEt.setPublicKey(0,
                "308187028181009BF03D2FC10218A09FED2D4CFB5121E840DAF4CC0F75B06D5944C45AA0A90DBBBEE5392415F0C2BD4492C7DEF7F23ABDD31777495CF585B97D0904B355041EE440E72A4927EB71711E699635908F3A76C5456C64E0D24B1AF3E0E7311E12C880EB6EA42E2A5A2AE77A2581EBD7C3618B44E97DF9EB555EE3098AD2EC5A889001020103",
                "94BBFE900BD1E081C28C5A315C66B661B191570AB985EB9B0280DE0C490756AF242769EB671287B429E5C397FEC0DA2A8ED1287B3DA84BF8548EE15365AAD671CBC5CD148433CAC55CDBB4E7A285C43DC926197BA0E7EEBA18482E5F283337D0F080BBF43B583D00219F2450862517548BF7033927961FDD4ABB2A3C6DA39061");

        // 设置PassGuard控件参数
        repeatPayPswEt.useNumberPad(true);
        repeatPayPswEt.setEncrypt(true);
        repeatPayPswEt.setMaxLength(6);
        repeatPayPswEt.setShowPassword(true);
        repeatPayPswEt.setWatchOutside(true);
        repeatPayPswEt.setPublicKey(0,
                "308187028181009BF03D2FC10218A09FED2D4CFB5121E840DAF4CC0F75B06D5944C45AA0A90DBBBEE5392415F0C2BD4492C7DEF7F23ABDD31777495CF585B97D0904B355041EE440E72A4927EB71711E699635908F3A76C5456C64E0D24B1AF3E0E7311E12C880EB6EA42E2A5A2AE77A2581EBD7C3618B44E97DF9EB555EE3098AD2EC5A889001020103",
                "94BBFE900BD1E081C28C5A315C66B661B191570AB985EB9B0280DE0C490756AF242769EB671287B429E5C397FEC0DA2A8ED1287B3DA84BF8548EE15365AAD671CBC5CD148433CAC55CDBB4E7A285C43DC926197BA0E7EEBA18482E5F283337D0F080BBF43B583D00219F2450862517548BF7033927961FDD4ABB2A3C6DA39061");

        // 获取验证码
        getVerCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 发送验证码
                IcityClient.getInstance().getWalletVerCode(WalletUnLockActivity.this.context.getUserId_2(), "", "C05",
                        new MapResponseCallBack() {
                            @Override
                            public void onError(Throwable th) {
                                // Network errors only close the dialog and print the trace; the
                                // button stays clickable because the countdown has not started.
                                dismissLoadingDialog();
                                th.printStackTrace();
                            }

                            @Override
                            public void onStart() {
                                startLoadingDialog(context, "正在发送验证码...", false);
                            }

                            @Override
                            public void onFail(String responseString) {
                                dismissLoadingDialog();
                                Toast.makeText(context, responseString, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onSuccess(Map resMap) {
                                dismissLoadingDialog();
                                // The task ID comes from the response's data map and identifies
                                // this SMS code when it is later submitted with walletUnLock.
                                Map<String, Object> data = (Map) resMap.get("data");
                                messageTaskId = StringHelper.convertToString(data.get("messageTaskId"));
                                // The countdown starts only after the server confirms sending, so
                                // a failed request leaves the button usable.
                                startSendVerCode(); // 短信发送成功，倒计时
                            }
                        });
            }
        });

        // 点击下一步 解锁钱包
        nextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getOutput1 is the encrypted form of the entry, and this is the value later
                // passed to walletUnLock.
                String paypsw = payPswEt.getOutput1(); //新支付密码
                if (StringHelper.isBlank(paypsw)) {
                    Toast.makeText(context, "请输入支付密码", Toast.LENGTH_LONG).show();
                    return;
                }
                // getOutput3 is used as the entered length; with the maximum set to 6, only a full
                // six-digit entry passes.
                int pswLength = payPswEt.getOutput3();
                if (pswLength < 6) { //长度小于6位，提示
                    Toast.makeText(context, "请输入6位支付密码", Toast.LENGTH_LONG).show();
                    return;
                }

                String repeatPaypsw = repeatPayPswEt.getOutput1(); //重复支付密码
                if (StringHelper.isBlank(repeatPaypsw)) {
                    Toast.makeText(context, "请再次输入支付密码", Toast.LENGTH_LONG).show();
                    return;
                }

                // Any exception thrown in this block, whether from the comparison, the encoding or
                // the request call, is only printed, and no message reaches the user.
                try {
                    if (!payPswEt.inputEqualsWith(repeatPayPswEt)) { //再次输入的密码不一致
                        Toast.makeText(context, "两次输入的密码不一致", Toast.LENGTH_LONG).show();
                        return;
                    }

                    URLEncoder.encode(paypsw, "UTF-8");

                    // Checked after the password checks, so a user who never requested a code is
                    // told to do so only once the passwords are valid.
                    if (StringHelper.isBlank(messageTaskId)) {
                        Toast.makeText(context, "请获取短信验证码", Toast.LENGTH_LONG).show();
                        return;
                    }

                    String vervode = verCodeEt.getText().toString();
                    if (StringHelper.isBlank(vervode)) {
                        Toast.makeText(context, "请输入短信验证码", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // random and randJnlNo are still null here if getRandom has not succeeded yet.
                    IcityClient.getInstance().walletUnLock(
                            context.getUserId_2(), messageTaskId, vervode, paypsw,randJnlNo,random,
                            new MapResponseCallBack() {

                                @Override
                                public void onError(Throwable th) {
                                    super.onError(th);
                                    dismissLoadingDialog();
                                    Toast.makeText(context, "网络错误，请稍后重试", Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onStart() {
                                    startLoadingDialog(context, "正在请求解锁，请稍后...", false);
                                }

                                @Override
                                public void onFail(String responseString) {
                                    dismissLoadingDialog();
                                    // The dialog is closed before toFail, because toFail finishes
                                    // this activity.
                                    toFail(responseString);
                                }

                                @Override
                                public void onSuccess(Map resMap) {
                                    dismissLoadingDialog();
                                    Map<String, Object> data = (Map) resMap.get("data");
                                    HashMap<String, Object> adMap = null;
                                    // adMap stays null when the response has no data or an empty
                                    // data map, and toSuccess still wraps it and passes it on.
                                    if (data != null && !data.isEmpty()) {
                                        adMap = (HashMap<String, Object>) data.get("adInfo");
                                    }
                                    toSuccess(adMap);
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 开始发送验证码，倒计时
     */
    private void startSendVerCode() {
        codeSendTipTv.setText("验证码已发送至您绑定的手机号码中");
        if (verCodeTimer == null) {
            // Counts down 180 000 ms in 1 000 ms ticks. The timer is created once and reused by
            // later sends, so its listener is set only once.
            verCodeTimer = new VerCodeTimer(1000 * 180, 1000);
            verCodeTimer.setListener(new VerCodeTimer.CountDownListener() {
                @Override
                public void onFinish() {
                    // When the countdown ends, the button is enabled again in its red colour so a
                    // new code can be requested.
                    getVerCodeTv.setClickable(true);
                    getVerCodeTv.setBackgroundColor(getResources().getColor(R.color.color_255_92_92));
                    getVerCodeTv.setText("免费获取");
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division shows whole seconds; for example, 179 400 ms remaining is
                    // shown as 179秒.
                    getVerCodeTv.setText((millisUntilFinished / 1000) + "秒");
                    // With 180 s total, this fires about five seconds after sending and slides the
                    // tip from 21dp back to its resting position.
                    if (millisUntilFinished / 1000 == 175) { //剩余175秒时，弹回提示
                        ObjectAnimator tranAnim = ObjectAnimator.ofFloat(codeSendTipTv, "translationY",
                                AndroidHelper.dp2px(context, 21), 0);
                        tranAnim.setDuration(1000);
                        tranAnim.start();
                    }
                }
            });
        }
        // Disabled and greyed before the timer starts, so repeated taps cannot send a second
        // request during the countdown.
        getVerCodeTv.setClickable(false);
        getVerCodeTv.setBackgroundColor(getResources().getColor(R.color.color_165_165_165));
        verCodeTimer.start();

        // 移出提示
        ObjectAnimator upGoneAnim = ObjectAnimator.ofFloat(codeSendTipTv, "translationY",
                0, AndroidHelper.dp2px(context, 21));
        upGoneAnim.setDuration(1000);
        upGoneAnim.start();
    }

    /**
     * 操作成功，跳转到下一页面
     */
    private void toSuccess(HashMap<String, Object> adMap) {
        //关闭之前的所有页面
        if (Constants.activityList != null && Constants.activityList.size() > 0) {
            // Finishes each listed activity that is not already finishing, then clears the list so
            // the finished activities are not kept.
            for (Activity activity : Constants.activityList) {
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
            Constants.activityList.clear(); // 清空该list
        }

        Intent intentTwo = new Intent();
        intentTwo.setClass(context, OpenWalletSuccessActivity.class);
        intentTwo.putExtra("title", "解锁成功");
        intentTwo.putExtra("tipMsg", "您的账户已解锁，快去赚钱吧！");
        intentTwo.putExtra("toWallet", "走起，马上获取收益");
        intentTwo.putExtra("nextTxt", "去钱包");
        // The ad map is wrapped and placed in a nested bundle, so the receiving page must read the
        // "bund" bundle first and then its "adMap" entry.
        SerializableHashMap sMap = new SerializableHashMap();
        sMap.setMap(adMap);
        Bundle bundle = new Bundle();
        bundle.putSerializable("adMap", sMap);
        intentTwo.putExtra("bund", bundle);
        startActivity(intentTwo);
        // Finishing here removes this screen, so back navigation from the success page does not
        // return to the unlock form.
        finish();
    }

    /**
     * 操作失败，跳转到下一页面
     *
     * @param msg 失败提示信息
     */
    private void toFail(String msg) {
        Intent intentTwo = new Intent();
        // The fail page receives the server's message as "tip", and this screen is finished so the
        // user cannot resubmit from it.
        intentTwo.setClass(context, OpenWalletFailActivity.class);
        intentTwo.putExtra("title", "解锁失败");
        intentTwo.putExtra("tip", msg);
        intentTwo.putExtra("next", "返回");
        startActivity(intentTwo);
        finish();
    }

    /**
     * 初始化接口，返回密码键盘随机数
     */
    private void getRandom() {

        IcityClient.getInstance().getPayPswRandom(getUserId_2(),
                new MapResponseCallBack() {

                    @Override
                    public void onStart() {
                        // The loading dialog stays until onSuccess, onError or onResponse
                        // dismisses it, which blocks input until the keyboards are ready.
                        startLoadingDialog(context, "正在初始化安全输入控件，请稍后...");
                    }

                    @Override
                    public void onFail(String responseString) {
                        Toast.makeText(context, responseString, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(Throwable th) {
                        super.onError(th);
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onSuccess(Map responseMap) {
                        dismissLoadingDialog();
                        Map<String, Object> data = (Map) responseMap.get("data");
                        random = StringHelper.convertToString(data.get("random"));
                        randJnlNo = StringHelper.convertToString(data.get("randJnlNo"));
                        // Both inputs get the same random cipher key before their keyboards are
                        // initialised; the same random is then sent in the unlock request.
                        repeatPayPswEt.setCipherKey(random);
                        repeatPayPswEt.initPassGuardKeyBoard(); // 初始化密码键盘

                        payPswEt.setCipherKey(random);
                        payPswEt.initPassGuardKeyBoard(); // 初始化密码键盘
                    }

                    @Override
                    public void onResponse(Map responseMap) {
                        dismissLoadingDialog();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling and clearing the timer stops its listener from updating views after the
        // activity is destroyed.
        if (verCodeTimer != null) {
            verCodeTimer.cancel();
            verCodeTimer = null;
        }

        // Both secure inputs are released here, along with any loading dialog that is still
        // showing.
        payPswEt.destory();
        repeatPayPswEt.destory();

        stopLoadingDialog();
    }
}
