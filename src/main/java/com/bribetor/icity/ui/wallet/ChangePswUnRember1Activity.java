/*
 * Runs a three-step payment-password reset on one screen: an audit approval code, then an SMS code
 * fetched from the server, then a six-digit new password typed twice into two PassGuardEdit
 * fields. A single next button works out the current step from which of three panels is visible,
 * checks that step's input, then hides that panel and shows the next. The audit code, SMS task id
 * and code, and the random value with its journal number are kept in fields and passed together to
 * IcityClient.resetPsw at the last step. Success opens OpenWalletSuccessActivity, a server failure
 * opens OpenWalletFailActivity, and either way this activity finishes.
 */
package com.bribetor.icity.ui.wallet;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cmbc.passguard.PassGuardEdit;

import com.bribetor.basic.icityrequest.IcityClient;
import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.AndroidHelper;
import com.bribetor.icity.util.StringHelper;

import java.util.Map;

/**
 * 修改支付密码（审核通过验证码、手机验证码、新支付密码三步）
 */
public class ChangePswUnRember1Activity extends BaseActivity {

    /**
     * Holds this activity so the anonymous listeners and callbacks can pass it to Toast, Intent
     * and loading-dialog calls.
     */
    private BaseActivity context;
    private TextView centerTitle;
    private TextView nextTv;
    private LinearLayout auditCodeLl;
    private LinearLayout firstLl;
    private LinearLayout thirdLl;
    private EditText auditCodeEt;
    private EditText verCodeEt;
    private TextView getVerCodeTv;
    private TextView codeSendTipTv;
    private PassGuardEdit newPayPswEt;
    private PassGuardEdit repeatPswEt;
    /**
     * Created on the first successful code request and reused for later ones; onDestroy cancels it
     * and clears the reference.
     */
    private VerCodeTimer verCodeTimer;
    //审核通过验证码
    String requestMessageCode;
    //message验证码
    String messageTaskId;
    /**
     * messageTaskId stays blank until getWalletVerCode succeeds, and step 2 will not read
     * messageCode while it is blank, so a code must be requested before it is typed.
     */
    String messageCode;
    //新密码
    String newPwdResult;
    //新密码确认
    String newPwdResultConfirm;
    /**
     * Both are filled by getRandom's success callback and sent with resetPsw; newRandom also
     * becomes the cipher key of both password fields.
     */
    String newRandJnlNo;
    String newRandom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_un_psw_rember1);
        context = this;
        // The next-button listener reads auditCodeLl, firstLl and thirdLl, which are only assigned
        // by the init calls below; this works because clicks are delivered only after onCreate
        // returns.
        initTopView();
        initAuditCodeView();
        initFirstView();
        // After these calls only the audit panel is visible, so the first tap on next is handled
        // as step 1.
        initThirdView();
    }

    private void initTopView() {
        centerTitle = (TextView) findViewById(R.id.center_title);
        centerTitle.setText("审核通过验证码（1/3）");
        nextTv = (TextView) findViewById(R.id.next_tv);
        nextTv.setText("下一步");
        nextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each transition sets all three panels, so exactly one is visible and the checks
                // run in step order: audit, phone, password.
                if (auditCodeLl.getVisibility() == View.VISIBLE) {
                    requestMessageCode = auditCodeEt.getText().toString();
                    // A blank audit code keeps step 1 showing with a toast; otherwise the code is
                    // kept for the final request.
                    if (StringHelper.isBlank(requestMessageCode)) {
                        Toast.makeText(context, "请输入审核通过验证码", Toast.LENGTH_LONG).show();
                    } else {
                        centerTitle.setText("验证手机号（2/3）");
                        nextTv.setText("下一步");
                        auditCodeLl.setVisibility(View.GONE);
                        thirdLl.setVisibility(View.GONE);
                        firstLl.setVisibility(View.VISIBLE);
                    }
                } else if (firstLl.getVisibility() == View.VISIBLE) {
                    // Guards against typing a code before one was requested, since messageTaskId
                    // is only set by a successful getWalletVerCode response.
                    if (StringHelper.isBlank(messageTaskId)) {
                        Toast.makeText(context, "请先获取手机验证码", Toast.LENGTH_LONG).show();
                    } else {
                        messageCode = verCodeEt.getText().toString();
                        if (StringHelper.isBlank(messageCode)) {
                            verCodeEt.requestFocus();
                            Toast.makeText(context, "请输入手机验证码", Toast.LENGTH_LONG).show();
                        } else {
                            //获取随机数；
                            getRandom();
                            // getRandom runs asynchronously, so the panel switches right away and
                            // the password fields get their cipher key when its success callback
                            // arrives.
                            centerTitle.setText("输入新支付密码（3/3）");
                            nextTv.setText("确认");
                            auditCodeLl.setVisibility(View.GONE);
                            firstLl.setVisibility(View.GONE);
                            thirdLl.setVisibility(View.VISIBLE);
                        }

                    }
                } else if (thirdLl.getVisibility() == View.VISIBLE) {
                    // Each field's getOutput1 value is what resetPsw receives as the password and
                    // its confirmation; a blank value keeps step 3 showing.
                    newPwdResult = newPayPswEt.getOutput1();
                    if (StringHelper.isBlank(newPwdResult)) {
                        newPayPswEt.requestFocus();
                        Toast.makeText(context, "请输入新支付密码", Toast.LENGTH_LONG).show();
                    } else {

                        newPwdResultConfirm = repeatPswEt.getOutput1();
                        if (StringHelper.isBlank(newPwdResultConfirm)) {
                            repeatPswEt.requestFocus();
                            Toast.makeText(context, "请重复新支付密码", Toast.LENGTH_LONG).show();
                        } else {
                            try {
                                // Compares the two fields through inputEqualsWith rather than
                                // their output strings; if it throws, the trace is printed and
                                // nothing is submitted.
                                if (!newPayPswEt.inputEqualsWith(repeatPswEt)) {
                                    repeatPswEt.requestFocus();
                                    Toast.makeText(context, "两次输入密码不一致", Toast.LENGTH_LONG).show();
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                            //接口请求
                            IcityClient.getInstance().resetPsw(getUserId_2(), messageTaskId, messageCode,
                                    newPwdResult, newRandJnlNo, newRandom, newPwdResultConfirm,
                                    requestMessageCode, new MapResponseCallBack() {
                                        @Override
                                        public void onError(Throwable throwable) {
                                            super.onError(throwable);
                                            dismissLoadingDialog();
                                        }

                                        @Override
                                        public void onResponse(Map responseMap) {
                                            dismissLoadingDialog();
                                        }

                                        @Override
                                        public void onStart() {
                                            // The dialog is not cancelable; onResponse and onError
                                            // dismiss it.
                                            startLoadingDialog(context, "正在提交更改申请，请稍后...", false);
                                        }

                                        @Override
                                        public void onFail(String msg) {
                                            // The server's message is carried to the failure
                                            // screen as its tip text.
                                            toFail(msg);
                                        }

                                        @Override
                                        public void onSuccess(Map resMap) {
                                            // The title and tipMsg extras set the text on
                                            // OpenWalletSuccessActivity; finish removes this
                                            // screen so back does not return to step 3.
                                            Intent intent = new Intent();
                                            intent.putExtra("title", "密码修改成功");
                                            intent.putExtra("tipMsg", "您的支付密码修改成功，请妥善保存");
                                            intent.setClass(context, OpenWalletSuccessActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                        }
                    }

                }
            }
        });
    }

    /**
     * Opens the failure screen with extras title, tip and next (the button label) and finishes
     * this activity, so the reset must start again from step 1.
     */
    private void toFail(String msg) {
        //跳转失败页面；
        Intent intent = new Intent();
        intent.setClass(context, OpenWalletFailActivity.class);
        intent.putExtra("title", "更改失败");
        intent.putExtra("tip", msg);
        intent.putExtra("next", "返回");
        startActivity(intent);
        finish();
    }

    private void initAuditCodeView() {
        auditCodeLl = (LinearLayout) findViewById(R.id.audit_code_ll);
        auditCodeEt = (EditText) findViewById(R.id.audit_code_et);
        // Step 1's panel is the only one shown at launch.
        auditCodeLl.setVisibility(View.VISIBLE);
    }


    private void initFirstView() {
        firstLl = (LinearLayout) findViewById(R.id.first_ll);
        verCodeEt = (EditText) findViewById(R.id.ver_code_et);
        getVerCodeTv = (TextView) findViewById(R.id.get_ver_code_tv);
        codeSendTipTv = (TextView) findViewById(R.id.code_send_tip_tv);
        firstLl.setVisibility(View.GONE);

        getVerCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests an SMS code for the current user; the countdown starts only on success.
                IcityClient.getInstance().getWalletVerCode(getUserId_2(), "", "P04", new MapResponseCallBack() {
                    @Override
                    public void onError(Throwable throwable) {
                        dismissLoadingDialog();
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onResponse(Map responseMap) {
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onStart() {
                        startLoadingDialog(context, "正在发送验证码...", false);
                    }

                    @Override
                    public void onFail(String msg) {
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(Map resMap) {
                        Map<String, Object> map = (Map<String, Object>) resMap.get("data");
                        // The task id from the response's data map is what unlocks step 2.
                        messageTaskId = StringHelper.convertToString(map.get("messageTaskId"));
                        // An empty mobile selects the generic bound-phone tip text.
                        startSendVerCode(getVerCodeTv, "");

                    }
                });
            }
        });

    }


    private void initThirdView() {
        thirdLl = (LinearLayout) findViewById(R.id.third_ll);
        newPayPswEt = (PassGuardEdit) findViewById(R.id.new_pay_psw_et);
        repeatPswEt = (PassGuardEdit) findViewById(R.id.repeat_pay_psw_et);
        thirdLl.setVisibility(View.GONE);

        // Both fields get identical settings: number pad, encryption, at most 6 characters, and
        // the same public key, so both outputs are produced under the same key.
        newPayPswEt.useNumberPad(true);
        newPayPswEt.setEncrypt(true);
        newPayPswEt.setMaxLength(6);
        newPayPswEt.setShowPassword(true);
        newPayPswEt.setWatchOutside(true);
        newPayPswEt.setPublicKey(0,
                "308187028181009BF03D2FC10218A09FED2D4CFB5121E840DAF4CC0F75B06D5944C45AA0A90DBBBEE5392415F0C2BD4492C7DEF7F23ABDD31777495CF585B97D0904B355041EE440E72A4927EB71711E699635908F3A76C5456C64E0D24B1AF3E0E7311E12C880EB6EA42E2A5A2AE77A2581EBD7C3618B44E97DF9EB555EE3098AD2EC5A889001020103",
                "94BBFE900BD1E081C28C5A315C66B661B191570AB985EB9B0280DE0C490756AF242769EB671287B429E5C397FEC0DA2A8ED1287B3DA84BF8548EE15365AAD671CBC5CD148433CAC55CDBB4E7A285C43DC926197BA0E7EEBA18482E5F283337D0F080BBF43B583D00219F2450862517548BF7033927961FDD4ABB2A3C6DA39061");

        repeatPswEt.useNumberPad(true);
        repeatPswEt.setEncrypt(true);
        repeatPswEt.setMaxLength(6);
        repeatPswEt.setShowPassword(true);
        repeatPswEt.setWatchOutside(true);
        repeatPswEt.setPublicKey(0,
                "308187028181009BF03D2FC10218A09FED2D4CFB5121E840DAF4CC0F75B06D5944C45AA0A90DBBBEE5392415F0C2BD4492C7DEF7F23ABDD31777495CF585B97D0904B355041EE440E72A4927EB71711E699635908F3A76C5456C64E0D24B1AF3E0E7311E12C880EB6EA42E2A5A2AE77A2581EBD7C3618B44E97DF9EB555EE3098AD2EC5A889001020103",
                "94BBFE900BD1E081C28C5A315C66B661B191570AB985EB9B0280DE0C490756AF242769EB671287B429E5C397FEC0DA2A8ED1287B3DA84BF8548EE15365AAD671CBC5CD148433CAC55CDBB4E7A285C43DC926197BA0E7EEBA18482E5F283337D0F080BBF43B583D00219F2450862517548BF7033927961FDD4ABB2A3C6DA39061");
    }


    /**
     * Disables getBtn for a 60-second countdown with 1-second ticks, shows seconds left on it, and
     * slides the sent-tip text 21dp down, moving it back once the count reaches 55.
     */
    private void startSendVerCode(final TextView getBtn, String mobile) {
        // The timer and listener are built once, capturing getBtn from the first call; later calls
        // restart the same timer.
        if (verCodeTimer == null) {
            int delayTime = 60 * 1000;
            verCodeTimer = new VerCodeTimer(delayTime, 1000);
            verCodeTimer.setListener(new VerCodeTimer.CountDownListener() {
                @Override
                public void onFinish() {
                    // When the countdown ends the button becomes clickable again, turns back to
                    // its request color and shows its original text.
                    getBtn.setClickable(true);
                    getBtn.setBackgroundColor(getResources().getColor(R.color.color_255_92_92));
                    getBtn.setText("免费获取");
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    getBtn.setText(millisUntilFinished / 1000 + "秒");
                    // Integer division: both 55999 ms and 55000 ms give 55, so the tip moves back
                    // about five seconds after the send.
                    if (millisUntilFinished / 1000 == 55) {
                        ObjectAnimator
                                .ofFloat(codeSendTipTv, "translationY", AndroidHelper.dp2px(context, 21f), 0)
                                .setDuration(1000)
                                .start();
                    }
                }
            });

        }
        // The button stays unclickable for the whole countdown, so another code cannot be
        // requested until onFinish runs.
        getBtn.setClickable(false);
        getBtn.setBackgroundColor(getResources().getColor(R.color.color_165_165_165));
        verCodeTimer.start();

        // A blank mobile gives the generic message; otherwise the number is masked by
        // hideMobileNumber.
        if (StringHelper.isBlank(mobile)) {
            codeSendTipTv.setText("验证码已发送至您绑定的手机号码中");
        } else {
            codeSendTipTv.setText("验证码已发送至您" + StringHelper.hideMobileNumber(mobile) + "的手机号中");
        }
        // Slides the tip down 21dp over one second; onTick at 55 seconds plays the reverse
        // animation.
        ObjectAnimator
                .ofFloat(codeSendTipTv, "translationY", 0, AndroidHelper.dp2px(context, 21f))
                .setDuration(1000)
                .start();
    }

    /**
     * 获取随机数，初始化安全控件；
     */

    private void getRandom() {
        // Fetches the random value and its journal number for the password fields; on success both
        // are stored, then the cipher keys are set before each keyboard is initialised.
        IcityClient.getInstance().getPayPswRandom(getUserId_2(), new MapResponseCallBack() {
            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                dismissLoadingDialog();
            }

            @Override
            public void onResponse(Map responseMap) {
                dismissLoadingDialog();
            }

            @Override
            public void onStart() {
                startLoadingDialog(context, "正在初始化安全控件,请稍候...", false);
            }

            @Override
            public void onFail(String msg) {
                // On failure only a toast is shown; step 3 stays visible and newRandom and
                // newRandJnlNo keep their earlier values.
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(Map resMap) {
                Map<String, Object> map = (Map<String, Object>) resMap.get("data");
                newRandom = StringHelper.convertToString(map.get("random"));
                newRandJnlNo = StringHelper.convertToString(map.get("randJnlNo"));
                repeatPswEt.setCipherKey(newRandom);
                newPayPswEt.setCipherKey(newRandom);
                newPayPswEt.initPassGuardKeyBoard();
                repeatPswEt.initPassGuardKeyBoard();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases both PassGuardEdit fields, then cancels the countdown so its ticks do not
        // update views after destroy, and closes any open loading dialog.
        newPayPswEt.destory();
        repeatPswEt.destory();
        newPayPswEt = null;
        repeatPswEt = null;
        if (verCodeTimer != null) {
            verCodeTimer.cancel();
            verCodeTimer = null;
        }
        stopLoadingDialog();
    }
}
