/*
 * Runs a three-step screen that changes the wallet payment password: confirm an SMS code, enter
 * the old password, then enter the new password twice and submit. All three steps share one
 * button, and the panel that is currently visible decides what a tap on it does. The SMS code
 * request must succeed first, because it stores the task id that step one checks and the
 * submission sends. Each password step fetches a server random through getRandom, which becomes
 * the cipher key of that step's secure fields. The final request sends every value gathered on the
 * way.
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

public class ChangePswRemberActivity extends BaseActivity {
    /**
     * Random/journal-number pairs are filled by getRandom: each random becomes the cipher key of
     * the matching password field(s), and both values are sent again with updatePsw.
     */
    String newRandJnlNo;
    String newRandom;
    String oldRandJnlNo;
    String oldRandom;
    /**
     * Outputs of the secure password fields, read when the user leaves each step; a blank value
     * means nothing was entered.
     */
    String newPwdResult;
    String oldPwdResult;
    String newPwdResultConfirm;
    /**
     * messageTaskId is set only by a successful code request; messageCode is the code typed into
     * verCodeEt at step one.
     */
    String messageTaskId;
    String messageCode;

    private TextView nextTv;
    private TextView centerTitle;
    private LinearLayout firstLl;
    private LinearLayout secondLl;
    private LinearLayout thirdLl;
    /**
     * Same object as this, kept so the anonymous listeners can show toasts and dialogs and build
     * intents.
     */
    private BaseActivity context;
    private EditText verCodeEt;
    private TextView getVerCodeTv;
    private TextView codeSendTipTv;
    /**
     * Created lazily on the first code request and reused on every later one; cancelled in
     * onDestroy.
     */
    private VerCodeTimer verCodeTimer;
    private PassGuardEdit payPswEt;
    private PassGuardEdit newPayPswEt;
    private PassGuardEdit repeatPswEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_psw_rember);
        this.context=this;
        // The top view must be set up first, but its click listener reads the panels and fields
        // assigned by the three init methods that follow.
        initTopView();
        initFirstView();
        initSecondView();
        initThirdView();
    }

    private void initTopView() {
        centerTitle = (TextView) findViewById(R.id.center_title);
        centerTitle.setText("验证手机号（1/3）");
        nextTv = (TextView) findViewById(R.id.next_tv);
        nextTv.setText("下一步");
        nextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visibility is the only step state: exactly one panel is VISIBLE at a time, so
                // the branch chosen is the step being finished.
                if (firstLl.getVisibility()==View.VISIBLE){//手机验证码
                    // Without a task id from a successful code request there is nothing for the
                    // typed code to match, so the user cannot advance.
                    if (StringHelper.isBlank(messageTaskId)){
                        Toast.makeText(context,"请先获取手机验证码",Toast.LENGTH_LONG).show();
                    }else {
                        messageCode = verCodeEt.getText().toString();
                        if (StringHelper.isBlank(messageCode)){
                            verCodeEt.requestFocus();
                            Toast.makeText(context,"请输入手机验证码",Toast.LENGTH_LONG).show();
                        }else {
                            // The old-password random is fetched asynchronously while the panel
                            // switches at once; the keyboard of payPswEt is initialised only when
                            // that random arrives.
                            getRandom("old");
                            centerTitle.setText("输入旧支付密码（2/3）");
                            nextTv.setText("下一步");
                            firstLl.setVisibility(View.GONE);
                            secondLl.setVisibility(View.VISIBLE);
                            thirdLl.setVisibility(View.GONE);
                        }
                    }
                }else if (secondLl.getVisibility()==View.VISIBLE){//旧支付密码
                    oldPwdResult = payPswEt.getOutput1();
                    if (StringHelper.isBlank(oldPwdResult)){
                        payPswEt.requestFocus();
                        Toast.makeText(context,"请输入旧支付密码",Toast.LENGTH_LONG).show();
                    }else {
                        // Same pattern for the new-password fields: their random and keyboards
                        // arrive after step three is already showing.
                        getRandom("new");
                        centerTitle.setText("输入新支付密码（3/3）");
                        nextTv.setText("确认");
                        firstLl.setVisibility(View.GONE);
                        secondLl.setVisibility(View.GONE);
                        thirdLl.setVisibility(View.VISIBLE);
                    }
                }else if (thirdLl.getVisibility()==View.VISIBLE){//新支付密码
                    newPwdResult = newPayPswEt.getOutput1();
                    if (StringHelper.isBlank(newPwdResult)){
                        newPayPswEt.requestFocus();
                        Toast.makeText(context,"请输入新支付密码",Toast.LENGTH_LONG).show();
                    }else {
                        newPwdResultConfirm = repeatPswEt.getOutput1();
                        if (StringHelper.isBlank(newPwdResultConfirm)){
                            repeatPswEt.requestFocus();
                            Toast.makeText(context,"请重复新支付密码",Toast.LENGTH_LONG).show();
                        }else {
                            try {
                                // Compares the two secure fields directly rather than their
                                // outputs; a mismatch keeps the user on step three.
                                if(!newPayPswEt.inputEqualsWith(repeatPswEt)) {
                                    repeatPswEt.requestFocus();
                                    Toast.makeText(context,"两次输入密码不一致",Toast.LENGTH_LONG).show();
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                            // Sends user id, task id and SMS code, the old output with its journal
                            // number and random, the new output with its journal number and
                            // random, and the repeated output; the loading dialog opens in onStart
                            // and closes in onResponse or onError.
                            IcityClient.getInstance().updatePsw(getUserId_2(), messageTaskId, messageCode, oldPwdResult, oldRandJnlNo, oldRandom, newPwdResult, newRandJnlNo, newRandom, newPwdResultConfirm, new MapResponseCallBack() {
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
                                    startLoadingDialog(context, "正在提交更改申请，请稍后...", false);
                                }

                                @Override
                                public void onFail(String msg) {
                                    toFail(msg);
                                }

                                // On success the result screen replaces this one, so Back does not
                                // return to the half-finished steps.
                                @Override
                                public void onSuccess(Map resMap) {
                                    Intent intent = new Intent();
                                    intent.putExtra("title","密码修改成功");
                                    intent.putExtra("tipMsg","您的支付密码修改成功，请妥善保存");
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
     * Opens the failure screen with the server message as its tip and a return label, then
     * finishes this activity.
     */
    private void toFail(String msg) {
        Intent intent = new Intent();
        intent.setClass(context, OpenWalletFailActivity.class);
        intent.putExtra("title","更改失败");
        intent.putExtra("tip",msg);
        intent.putExtra("next","返回");
        startActivity(intent);
        finish();
    }

    private void initFirstView() {
        firstLl = (LinearLayout) findViewById(R.id.first_ll);
        verCodeEt = (EditText) findViewById(R.id.ver_code_et);
        getVerCodeTv = (TextView) findViewById(R.id.get_ver_code_tv);
        codeSendTipTv = (TextView) findViewById(R.id.code_send_tip_tv);

        // The flow starts on step one; the other two panels are hidden by their own init methods.
        firstLl.setVisibility(View.VISIBLE);

        getVerCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap requests a new code; the button is made unclickable only after success,
                // inside startSendVerCode.
                IcityClient.getInstance().getWalletVerCode(context.getUserId_2(), "", "P01", new MapResponseCallBack() {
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
                        // On failure only a toast appears; messageTaskId keeps any earlier value.
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(Map resMap) {
                        // Expects the response's "data" entry to be a map holding messageTaskId.
                        Map<String, Object> map = (Map<String, Object>) resMap.get("data");
                        messageTaskId = StringHelper.convertToString(map.get("messageTaskId"));
                        // Passing an empty mobile makes the tip say the code went to the bound
                        // phone number instead of showing a masked number.
                        startSendVerCode(getVerCodeTv,"");
                    }
                });
            }
        });
    }

    private void initSecondView() {
        secondLl = (LinearLayout) findViewById(R.id.second_ll);
        // Hidden until step one passes.
        secondLl.setVisibility(View.GONE);
        payPswEt = (PassGuardEdit) findViewById(R.id.pay_psw_et);
        payPswEt.useNumberPad(true);
        payPswEt.setEncrypt(true);
        payPswEt.setMaxLength(6);
        payPswEt.setShowPassword(true);
        payPswEt.setWatchOutside(true);
        // The same two key strings are set on all three secure fields; the per-step cipher key is
        // added later by getRandom.
        payPswEt.setPublicKey(0, "308187028181009BF03D2FC10218A09FED2D4CFB5121E840DAF4CC0F75B06D5944C45AA0A90DBBBEE5392415F0C2BD4492C7DEF7F23ABDD31777495CF585B97D0904B355041EE440E72A4927EB71711E699635908F3A76C5456C64E0D24B1AF3E0E7311E12C880EB6EA42E2A5A2AE77A2581EBD7C3618B44E97DF9EB555EE3098AD2EC5A889001020103","94BBFE900BD1E081C28C5A315C66B661B191570AB985EB9B0280DE0C490756AF242769EB671287B429E5C397FEC0DA2A8ED1287B3DA84BF8548EE15365AAD671CBC5CD148433CAC55CDBB4E7A285C43DC926197BA0E7EEBA18482E5F283337D0F080BBF43B583D00219F2450862517548BF7033927961FDD4ABB2A3C6DA39061");

    }

    private void initThirdView() {
        thirdLl = (LinearLayout) findViewById(R.id.third_ll);
        newPayPswEt = (PassGuardEdit) findViewById(R.id.new_pay_psw_et);
        repeatPswEt = (PassGuardEdit) findViewById(R.id.repeat_pay_psw_et);

        // Hidden until step two passes.
        thirdLl.setVisibility(View.GONE);

        newPayPswEt.useNumberPad(true);
        newPayPswEt.setEncrypt(true);
        newPayPswEt.setMaxLength(6);
        newPayPswEt.setShowPassword(true);
        newPayPswEt.setWatchOutside(true);

        newPayPswEt.setPublicKey(0, "308187028181009BF03D2FC10218A09FED2D4CFB5121E840DAF4CC0F75B06D5944C45AA0A90DBBBEE5392415F0C2BD4492C7DEF7F23ABDD31777495CF585B97D0904B355041EE440E72A4927EB71711E699635908F3A76C5456C64E0D24B1AF3E0E7311E12C880EB6EA42E2A5A2AE77A2581EBD7C3618B44E97DF9EB555EE3098AD2EC5A889001020103","94BBFE900BD1E081C28C5A315C66B661B191570AB985EB9B0280DE0C490756AF242769EB671287B429E5C397FEC0DA2A8ED1287B3DA84BF8548EE15365AAD671CBC5CD148433CAC55CDBB4E7A285C43DC926197BA0E7EEBA18482E5F283337D0F080BBF43B583D00219F2450862517548BF7033927961FDD4ABB2A3C6DA39061");
        repeatPswEt.useNumberPad(true);
        repeatPswEt.setEncrypt(true);
        repeatPswEt.setMaxLength(6);
        repeatPswEt.setShowPassword(true);
        repeatPswEt.setWatchOutside(true);

        repeatPswEt.setPublicKey(0, "308187028181009BF03D2FC10218A09FED2D4CFB5121E840DAF4CC0F75B06D5944C45AA0A90DBBBEE5392415F0C2BD4492C7DEF7F23ABDD31777495CF585B97D0904B355041EE440E72A4927EB71711E699635908F3A76C5456C64E0D24B1AF3E0E7311E12C880EB6EA42E2A5A2AE77A2581EBD7C3618B44E97DF9EB555EE3098AD2EC5A889001020103","94BBFE900BD1E081C28C5A315C66B661B191570AB985EB9B0280DE0C490756AF242769EB671287B429E5C397FEC0DA2A8ED1287B3DA84BF8548EE15365AAD671CBC5CD148433CAC55CDBB4E7A285C43DC926197BA0E7EEBA18482E5F283337D0F080BBF43B583D00219F2450862517548BF7033927961FDD4ABB2A3C6DA39061");

    }

    /**
     * Locks the button, starts a 60-second countdown and slides the send tip down by 21 dp; getBtn
     * is captured by the listener on the first call only, which is harmless because every call
     * here passes getVerCodeTv.
     */
    private void startSendVerCode(final TextView getBtn,String mobile){
        // The listener is attached only when the timer is first built, so later calls just restart
        // it.
        if (verCodeTimer == null) {
            // 60 000 ms total with 1 000 ms ticks, shown as whole seconds, e.g. 59 999 ms
            // remaining / 1000 = 59.
            verCodeTimer = new VerCodeTimer(60 * 1000, 1000);
            verCodeTimer.setListener(new VerCodeTimer.CountDownListener() {
                @Override
                public void onFinish() {
                    // When the countdown ends, the button becomes clickable again, gets its
                    // original colour and text back, and can request another code.
                    getBtn.setClickable(true);
                    getBtn.setBackgroundColor(getResources().getColor(R.color.color_255_92_92));
                    getBtn.setText("免费获取");
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    getBtn.setText(millisUntilFinished / 1000 + "秒");
                    // When the whole seconds left first reach 55, about five seconds after
                    // sending, the tip slides back up from 21 dp to 0.
                    if ((millisUntilFinished / 1000)==55){
                        ObjectAnimator.ofFloat(codeSendTipTv, "translationY", AndroidHelper.dp2px(context, 21), 0).setDuration(1000).start();
                    }
                }
            });
        }
        // Disabling the button here stops repeat requests while the countdown runs.
        getBtn.setClickable(false);
        getBtn.setBackgroundColor(getResources().getColor(R.color.color_165_165_165));
        verCodeTimer.start();
        if (StringHelper.isBlank(mobile)){
            codeSendTipTv.setText("验证码已发送至您绑定的手机号码中");
        }else {
            codeSendTipTv.setText("验证码已发送至您" + StringHelper.hideMobileNumber(mobile) + "的手机号中");
        }

        ObjectAnimator.ofFloat(codeSendTipTv, "translationY", 0, AndroidHelper.dp2px(context, 21)).setDuration(1000).start();
    }

    /**
     * type "old" sets the cipher key for the old-password field; any other value sets it for both
     * new-password fields, and each call stores its own random and journal number.
     */
    private void getRandom(final String type){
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
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(Map resMap) {
                // After onDestroy the fields are null, so a late reply is ignored instead of
                // touching destroyed views.
                if (payPswEt == null) {
                    return;
                }
                Map<String, Object> map = (Map<String, Object>) resMap.get("data");

                if (("old").equals(type)){
                    // The random and the journal number must come from the same reply, because
                    // updatePsw sends them together with the output they encrypted.
                    oldRandom = StringHelper.convertToString(map.get("random"));
                    oldRandJnlNo = StringHelper.convertToString(map.get("randJnlNo"));
                    payPswEt.setCipherKey(oldRandom);
                    payPswEt.initPassGuardKeyBoard();
                }else {
                    newRandom = StringHelper.convertToString(map.get("random"));
                    newRandJnlNo = StringHelper.convertToString(map.get("randJnlNo"));
                    // Both new fields get the same random, so inputEqualsWith can compare them and
                    // both outputs go with one journal number.
                    repeatPswEt.setCipherKey(newRandom);
                    newPayPswEt.setCipherKey(newRandom);
                    newPayPswEt.initPassGuardKeyBoard();
                    repeatPswEt.initPassGuardKeyBoard();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each secure field is destroyed and then nulled; getRandom checks payPswEt for null
        // before using the fields.
        payPswEt.destory();
        newPayPswEt.destory();
        repeatPswEt.destory();
        payPswEt = null;
        newPayPswEt = null;
        repeatPswEt = null;
        // Cancelling stops further ticks from updating views after the activity is gone.
        if (verCodeTimer != null) {
            verCodeTimer.cancel();
            verCodeTimer = null;
        }
    }
}
