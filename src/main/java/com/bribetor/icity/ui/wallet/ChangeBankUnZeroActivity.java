/*
 * Runs a three-step wizard for replacing the bound bank card while the wallet is not empty, all on
 * one screen, by showing one of three panels at a time. A single next button looks at which panel
 * is visible to decide the step. The audit-code step stores the typed code and opens the SMS step.
 * The SMS step checks that a code was requested and typed, then opens the password step and
 * fetches a random value for the password field. The values gathered along the way are kept in
 * fields and sent together in one final request, whose result opens a success or failure screen
 * and closes this one.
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
 * Desc:非零钱包时变更银行卡
 */

public class ChangeBankUnZeroActivity extends BaseActivity{
    /**
     * Holds this activity as a BaseActivity so anonymous listeners can pass it to toasts, dialogs
     * and intents.
     */
    private BaseActivity context;
    private TextView centerTitle;
    private LinearLayout firstLl,auditCodeLl;
    private EditText verCodeEt,auditCodeEt;
    private TextView getVerCodeTv,codeSendTipTv;
    /**
     * Built on the first send, reused by later sends, and cancelled and cleared in onDestroy.
     */
    private VerCodeTimer verCodeTimer;
    private TextView nextTv,forgetPswTv;
    /**
     * messageCode is the typed SMS code, random and randJnlNo come from the random request in step
     * three, and pwdResult is the password field's output. All four are sent in the final request.
     */
    private String messageCode,randJnlNo,random,pwdResult;
    private PassGuardEdit payPswEt;
    private LinearLayout secondLl;
    /**
     * messageTaskId is set only when an SMS send succeeds, so a blank value means no code was
     * requested. requestMessageCode is the audit code typed in step one.
     */
    private String messageTaskId,requestMessageCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_bank_un_zero);
        context = this;
        // The click handler registered here refers to panels that the later init calls assign.
        // This works because no click can arrive before onCreate returns.
        initTopView();
        initFirstView();
        initSecondView();
        initAuditCodeView();
    }

    private void initTopView(){
        centerTitle = (TextView) findViewById(R.id.center_title);
        centerTitle.setText("审核通过验证码（1/3）");
        codeSendTipTv = (TextView) findViewById(R.id.code_send_tip_tv);
        nextTv = (TextView) findViewById(R.id.next_tv);
        nextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visible panel picks the step. Because only one panel is shown at a time,
                // exactly one of these branches runs per click.
                if(auditCodeLl.getVisibility() == View.VISIBLE){
                    requestMessageCode = auditCodeEt.getText().toString();
                    if(StringHelper.isBlank(requestMessageCode)){
                        Toast.makeText(context,"请输入审核通过验证码",Toast.LENGTH_LONG).show();
                        auditCodeEt.requestFocus();
                        return ;
                    }
                    // Moves from step one to step two by hiding the audit and password panels and
                    // showing the SMS panel.
                    centerTitle.setText("输入短信验证码（2/3）");
                    nextTv.setText("下一步");
                    auditCodeLl.setVisibility(View.GONE);
                    secondLl.setVisibility(View.GONE);
                    firstLl.setVisibility(View.VISIBLE);
                }else if(firstLl.getVisibility() == View.VISIBLE){
                    // Step two is checked and advanced inside checkBankCard.
                    checkBankCard();
                }else if(secondLl.getVisibility() == View.VISIBLE){
                    // A blank output from the secure field is treated as no password entered, and
                    // the submit is not sent.
                    pwdResult = payPswEt.getOutput1();
                    if(StringHelper.isBlank(pwdResult)){
                        Toast.makeText(context,"请输入支付密码",Toast.LENGTH_LONG).show();
                        payPswEt.requestFocus();
                        return ;
                    }
                    unZeroChangeBank();
                }
            }
        });
    }

    private void initAuditCodeView(){
        auditCodeLl = (LinearLayout) findViewById(R.id.audit_code_ll);
        auditCodeEt = (EditText) findViewById(R.id.audit_code_et);
        // Only the audit panel is shown at start, because initFirstView and initSecondView hide
        // the other two.
        auditCodeLl.setVisibility(View.VISIBLE);
    }

    private void initFirstView(){
        firstLl = (LinearLayout) findViewById(R.id.first_ll);
        verCodeEt = (EditText) findViewById(R.id.ver_code_et);
        getVerCodeTv = (TextView) findViewById(R.id.get_ver_code_tv);
        firstLl.setVisibility(View.GONE);

        getVerCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the SMS code request with the user id, an empty second argument and the
                // type "P11". The countdown starts only after onSuccess.
                IcityClient.getInstance().getWalletVerCode(context.getUserId_2(), "", "P11", new MapResponseCallBack() {
                    @Override
                    public void onError(Throwable throwable) {
                        dismissLoadingDialog();
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onResponse(Map responseMap) {
                        // Each response path closes the loading dialog opened in onStart, and
                        // onError does the same.
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onStart() {
                        startLoadingDialog(context,"正在发送验证码...",false);
                    }

                    @Override
                    public void onFail(String msg) {
                        Toast.makeText(context,msg,Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(Map resMap) {
                        // The "data" map carries messageTaskId, which checkBankCard later
                        // requires. The empty mobile argument selects the generic
                        // sent-to-your-phone tip.
                        Map<String,Object> map = (Map<String, Object>) resMap.get("data");
                        messageTaskId = StringHelper.convertToString(map.get("messageTaskId"));
                        startSendVerCode(getVerCodeTv,"");
                    }
                });
            }
        });
    }

    private void initSecondView(){
        secondLl = (LinearLayout) findViewById(R.id.second_ll);
        payPswEt = (PassGuardEdit) findViewById(R.id.pay_psw_et);
        forgetPswTv = (TextView) findViewById(R.id.forget_psw_tv);
        secondLl.setVisibility(View.GONE);
        // Sets the password field to a numeric pad, encrypted output and at most six characters.
        payPswEt.useNumberPad(true);//是否显示数字键盘
        payPswEt.setEncrypt(true);//是否加密
        payPswEt.setMaxLength(6);//最大输入长度
        payPswEt.setShowPassword(true);
        payPswEt.setWatchOutside(true);
        // 设置RSA公钥
        payPswEt.setPublicKey(0,
                "308187028181009BF03D2FC10218A09FED2D4CFB5121E840DAF4CC0F75B06D5944C45AA0A90DBBBEE5392415F0C2BD4492C7DEF7F23ABDD31777495CF585B97D0904B355041EE440E72A4927EB71711E699635908F3A76C5456C64E0D24B1AF3E0E7311E12C880EB6EA42E2A5A2AE77A2581EBD7C3618B44E97DF9EB555EE3098AD2EC5A889001020103",
                "94BBFE900BD1E081C28C5A315C66B661B191570AB985EB9B0280DE0C490756AF242769EB671287B429E5C397FEC0DA2A8ED1287B3DA84BF8548EE15365AAD671CBC5CD148433CAC55CDBB4E7A285C43DC926197BA0E7EEBA18482E5F283337D0F080BBF43B583D00219F2450862517548BF7033927961FDD4ABB2A3C6DA39061");

        // Opens the password-change chooser without finishing this screen, so pressing back
        // returns to the wizard.
        forgetPswTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context,ChangePswFirstActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Counts down 60 seconds in 1-second ticks. The timer and its listener are created only once,
     * so later calls restart the same timer, and that timer still updates the button captured on
     * the first call.
     */
    private void startSendVerCode(final TextView getBtn, String mobile) {
        if(verCodeTimer == null){
            verCodeTimer = new VerCodeTimer(60*1000,1000);
            verCodeTimer.setListener(new VerCodeTimer.CountDownListener() {
                @Override
                public void onFinish() {
                    getBtn.setClickable(true);
                    getBtn.setBackgroundColor(getResources().getColor(R.color.color_255_92_92));
                    getBtn.setText("免费获取");
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // Shows whole seconds left. For example, 59400 ms displays as "59秒".
                    getBtn.setText(millisUntilFinished/1000+"秒");
                    // When the display reaches 55 seconds, the tip slides back from 21dp to 0,
                    // undoing the slide-down started below.
                    if (millisUntilFinished/1000 == 55){
                        ObjectAnimator.ofFloat(codeSendTipTv, "translationY", AndroidHelper.dp2px(context,21),0).setDuration(1000).start();
                    }
                }
            });
        }
        // Disables the button and greys it for the whole countdown. onFinish restores the click,
        // the red color and the label.
        getBtn.setClickable(false);
        getBtn.setBackgroundColor(getResources().getColor(R.color.color_165_165_165));
        verCodeTimer.start();
        // A blank mobile gives the generic message. Otherwise the number is passed to
        // hideMobileNumber before it is shown.
        if (StringHelper.isBlank(mobile)){
            codeSendTipTv.setText("验证码已发送至您绑定的手机号码中");
        }else {
            codeSendTipTv.setText("验证码已发送至您"+StringHelper.hideMobileNumber(mobile)+"的手机号中");
        }
        ObjectAnimator.ofFloat(codeSendTipTv, "translationY",0,AndroidHelper.dp2px(context,21)).setDuration(1000).start();
    }

    /**
     * Fetches a random value and its serial number. The random value becomes the password field's
     * cipher key before the keyboard is initialised, and both values are stored for the final
     * request. This dialog passes true as its third argument, while the other requests pass false.
     */
    private void getRandom() {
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
                startLoadingDialog(context,"正在初始化安全控件,请稍候...",true);
            }
            @Override
            public void onFail(String msg) {
                Toast.makeText(context,msg,Toast.LENGTH_LONG).show();
            }
            @Override
            public void onSuccess(Map resMap) {
                Map<String,Object> map = (Map<String, Object>) resMap.get("data");
                random = StringHelper.convertToString(map.get("random"));
                randJnlNo = StringHelper.convertToString(map.get("randJnlNo"));
                payPswEt.setCipherKey(random);
                payPswEt.initPassGuardKeyBoard();
            }
        });
    }

    /**
     * Only checks locally that a code was requested and that the field is not blank. The code
     * itself reaches the server only with the final request in unZeroChangeBank.
     */
    private void checkBankCard(){
        if(StringHelper.isBlank(messageTaskId)){
            Toast.makeText(context,"请先获取验证码",Toast.LENGTH_LONG).show();
            verCodeEt.requestFocus();
            return;
        }
        messageCode = verCodeEt.getText().toString();
        if(StringHelper.isBlank(messageCode)){
            Toast.makeText(context,"验证码不能为空",Toast.LENGTH_LONG).show();
            verCodeEt.requestFocus();
            return;
        }
        centerTitle.setText("输入支付密码（3/3）");
        nextTv.setText("确认修改");
        auditCodeLl.setVisibility(View.GONE);
        firstLl.setVisibility(View.GONE);
        secondLl.setVisibility(View.VISIBLE);
        // A new random value is requested every time step three is entered.
        getRandom();
    }

    /**
     * Sends the user id, SMS task id and code, password output, random serial number, random value
     * and audit code in a single request.
     */
    private void unZeroChangeBank(){
        IcityClient.getInstance().updateBankCardUnZero(getUserId_2(), messageTaskId, messageCode, pwdResult, randJnlNo, random, requestMessageCode, new MapResponseCallBack() {
            @Override
            public void onResponse(Map responseMap) {
                dismissLoadingDialog();
            }
            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                dismissLoadingDialog();
            }
            @Override
            public void onStart() {
                startLoadingDialog(context,"正在提交换卡申请，请稍后...",false);
            }
            @Override
            public void onFail(String msg) {
                // A failure shows the message as a toast and also opens the failure screen with
                // that message, which closes this wizard.
                Toast.makeText(context,msg,Toast.LENGTH_LONG).show();
                toFail(msg);
            }
            @Override
            public void onSuccess(Map resMap) {
                toSuccess();
            }
        });
    }

    /**
     * Sends the title, tip and button text as extras, and finishes so that back does not return to
     * the completed wizard.
     */
    private void toSuccess(){
        Intent intent = new Intent();
        intent.setClass(context,OpenWalletSuccessActivity.class);
        intent.putExtra("title","换卡成功");
        intent.putExtra("tipMsg","您的新银行卡已绑定成功！");
        intent.putExtra("nextTxt","知道了");
        startActivity(intent);
        finish();
    }

    /**
     * Uses the extra keys "tip" and "next", which differ from the success screen's "tipMsg" and
     * "nextTxt".
     */
    private void toFail(String msg){
        Intent intent = new Intent();
        intent.setClass(context,OpenWalletFailActivity.class);
        intent.putExtra("title","换卡失败");
        intent.putExtra("tip",msg);
        intent.putExtra("next","返回");
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so its ticks stop updating views after the activity is destroyed.
        stopLoadingDialog();
        if(verCodeTimer != null){
            verCodeTimer.cancel();
            verCodeTimer = null;
        }
    }
}
