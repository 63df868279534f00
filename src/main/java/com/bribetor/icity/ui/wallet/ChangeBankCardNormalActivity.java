/*
 * Runs a two-step bank card change for a wallet that is already open. In step one the user enters
 * a card number, either typed or filled by OCR from a card photo, and an SMS code. In step two the
 * user enters a payment password in an encrypted guard field. The single next button decides what
 * to do from which panel is visible. Each network step stores values in shared fields: the SMS
 * request sets messageTaskId, the card check sets the bank name and type, and the random request
 * sets random and randJnlNo. The final update call sends all of these together, then opens a
 * success or failure screen and closes this one.
 */
package com.bribetor.icity.ui.wallet;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cmbc.passguard.PassGuardEdit;

import com.bribetor.basic.icityrequest.IcityClient;
import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.basic.icityrequest.youtu.YoutuOcrClient;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.AndroidHelper;
import com.bribetor.icity.util.ImageCompressHelper;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.youtu.YouTuTool;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.OcrCardCameraOpener;

/**
 * 1、已开通的一般钱包换卡
 *
 */
public class ChangeBankCardNormalActivity extends BaseActivity {
    private TextView centerTitle, codeSendTipTv, nextTv;
    private EditText bankCardEt, verCodeEt, auditCodeEt;
    private PassGuardEdit payPswEt;
    private ImageView scanIv;
    private TextView getVerCodeTv, forgetPswTv;
    private LinearLayout firstLl, secondLl, auditCodeLl;
    private BaseActivity context;
    /**
     * Captured in checkBankCard during step one and reused unchanged in the final submission; once
     * the first panel is hidden, later edits cannot reach these values.
     */
    private String bankCardNo, messageCode;
    private String pwdResult;//需要提交的密码盒子加密后的pwd
    /**
     * random becomes the password field's cipher key, and randJnlNo travels with the submission
     * alongside it; both come from getRandom.
     */
    private String random, randJnlNo;
    private String messageTaskId;//短信获取的Id
    private VerCodeTimer verCodeTimer;//验证码计时器
    /**
     * Used only as the target bounds when the card photo is compressed before OCR.
     */
    private int screenWidth, screenHeight;
    /**
     * Filled from the card check response and passed on to the final update request.
     */
    private String bankCardName, bankCardType;

    /**
     * Invoked through the base class once permission is granted; it opens the card camera with
     * request code 10000, which onActivityResult matches.
     */
    private PermissionSuccessListener listener = new PermissionSuccessListener() {
        @Override
        public void getPermissionSuccess() {
            OcrCardCameraOpener.builder().start(context, 10000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_bank_card_normal);
        // Assigned before any helper or listener below, since they all use context.
        context=this;
        screenWidth = AndroidHelper.getScreenWidth(context);
        screenHeight = AndroidHelper.getScreenHeight(context);
        // The listener set here reads firstLl and secondLl, which are assigned by the later init
        // calls; this works because the fields are only read at click time.
        initTopView();
        initFirstView();
        initSecondView();
        initAuditCodeView();
    }

    private void initTopView() {
        centerTitle = (TextView) findViewById(R.id.center_title);
        centerTitle.setText("绑定新银行卡（1/2）");
        codeSendTipTv = (TextView) findViewById(R.id.code_send_tip_tv);
        nextTv = (TextView) findViewById(R.id.next_tv);

        nextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Panel visibility serves as the step state: after init only the first panel
                // shows, and after a successful card check only the second does.
                if (firstLl.getVisibility() == View.VISIBLE) {
                    //验证银行卡信息：判空、没有验证码或验证码为空都是参数错误
                    checkBankCard();
                } else if (secondLl.getVisibility() == View.VISIBLE) {
                    // getOutput1 gives the guard field's encrypted output, and a blank result is
                    // treated as no password entered.
                    pwdResult = payPswEt.getOutput1();
                    if (StringHelper.isBlank(pwdResult)) {
                        Toast.makeText(context, "请输入支付密码", Toast.LENGTH_LONG).show();
                        payPswEt.requestFocus();
                        return;
                    }
                    // The submission combines step-one values with the encrypted password and the
                    // random from step two.
                    zeroChangeBank();
                }
            }
        });


    }

    /**
     * 审核码输入区默认隐藏
     */
    private void initAuditCodeView() {
        auditCodeLl = (LinearLayout) findViewById(R.id.audit_code_ll);
        auditCodeEt = (EditText) findViewById(R.id.audit_code_et);
        auditCodeLl.setVisibility(View.GONE);
    }

    private void initFirstView() {
        bankCardEt = (EditText) findViewById(R.id.bank_card_et);
        firstLl = (LinearLayout) findViewById(R.id.first_ll);
        verCodeEt = (EditText) findViewById(R.id.ver_code_et);
        getVerCodeTv = (TextView) findViewById(R.id.get_ver_code_tv);
        scanIv = (ImageView) findViewById(R.id.scan_iv);
        // The first panel starts visible; initSecondView hides the second one, so the flow opens
        // on step one.
        firstLl.setVisibility(View.VISIBLE);
        //拍照
        scanIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getTakePhotoAndAlbum(listener);
            }
        });

        getVerCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for an SMS code for the current user with an empty second argument and type
                // "P11". On success the returned messageTaskId is stored, and checkBankCard will
                // not proceed without it.
                IcityClient.getInstance().getWalletVerCode(context.getUserId_2(), "", "P11",new MapResponseCallBack() {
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
                        startLoadingDialog(context, "正在发送验证码...");
                    }

                    @Override
                    public void onSuccess(Map map) {
                        Map resMap = (Map) map.get("data");
                        messageTaskId = StringHelper.convertToString(resMap.get("messageTaskId"));
                        // An empty mobile is passed, so the tip shows the generic text about the
                        // bound phone number.
                        startSendVerCode(getVerCodeTv, "");

                    }

                    @Override
                    public void onFail(String failMsg) {
                        Toast.makeText(context, failMsg, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    private void initSecondView() {
        secondLl = (LinearLayout) findViewById(R.id.second_ll);
        payPswEt = (PassGuardEdit) findViewById(R.id.pay_psw_et);
        forgetPswTv = (TextView) findViewById(R.id.forget_psw_tv);
        secondLl.setVisibility(View.GONE);

        // Sets up the guard field as a six-digit number-pad entry with encryption on. The keyboard
        // itself is only built later, in getRandom.
        payPswEt.useNumberPad(true);
        payPswEt.setEncrypt(true);
        payPswEt.setMaxLength(6);
        payPswEt.setShowPassword(true);
        payPswEt.setWatchOutside(true);
        // The public key is fixed here, while the per-session cipher key arrives later from the
        // server in getRandom.
        payPswEt.setPublicKey(0x0, "308187028181009BF03D2FC10218A09FED2D4CFB5121E840DAF4CC0F75B06D5944C45AA0A90DBBBEE5392415F0C2BD4492C7DEF7F23ABDD31777495CF585B97D0904B355041EE440E72A4927EB71711E699635908F3A76C5456C64E0D24B1AF3E0E7311E12C880EB6EA42E2A5A2AE77A2581EBD7C3618B44E97DF9EB555EE3098AD2EC5A889001020103", "94BBFE900BD1E081C28C5A315C66B661B191570AB985EB9B0280DE0C490756AF242769EB671287B429E5C397FEC0DA2A8ED1287B3DA84BF8548EE15365AAD671CBC5CD148433CAC55CDBB4E7A285C43DC926197BA0E7EEBA18482E5F283337D0F080BBF43B583D00219F2450862517548BF7033927961FDD4ABB2A3C6DA39061");

        forgetPswTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击忘记密码
            }
        });

    }

    /**
     * 开始发送验证码
     *
     * @param getBtn
     */
    private void startSendVerCode(final TextView getBtn, String mobile) {
        // The timer is created once and reused. Its listener captures the getBtn of that first
        // call, which is always getVerCodeTv here.
        if (verCodeTimer == null) {
            // Counts down 60 seconds with a tick every second.
            verCodeTimer = new VerCodeTimer(60000, 1000);
            /*监听计时器*/
            verCodeTimer.setListener(new VerCodeTimer.CountDownListener() {
                @Override
                public void onFinish() {
                    getBtn.setClickable(true);
                    getBtn.setBackgroundColor(getResources().getColor(R.color.color_255_92_92));
                    getBtn.setText("免费获取");
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division shows whole seconds, for example 59400 ms becomes "59秒".
                    getBtn.setText(millisUntilFinished / 1000 + "秒");
                    // On the tick whose whole-second value is 55, roughly five seconds in, the tip
                    // slides back from 21dp to 0. This undoes the slide-down started below.
                    if (millisUntilFinished / 1000 == 55) {
                        ObjectAnimator.ofFloat(codeSendTipTv, "translationY", new float[]{AndroidHelper.dp2px(context, 21), 0}).setDuration(1000).start();
                    }
                }
            });
        }

        // Disabled and greyed for the countdown; onFinish restores the clickable state, the red
        // colour and the original label.
        getBtn.setClickable(false);
        getBtn.setBackgroundColor(getResources().getColor(R.color.color_165_165_165));
        verCodeTimer.start();
        if (StringHelper.isBlank(mobile)) {
            codeSendTipTv.setText("验证码已发送至您绑定的手机号码中");
        } else {
            codeSendTipTv.setText("验证码已发送至您" + StringHelper.hideMobileNumber(mobile) + "的手机号中");
        }
        // Slides the tip down 21dp over one second so the "code sent" message shows.
        ObjectAnimator.ofFloat(codeSendTipTv, "translationY", new float[]{0, AndroidHelper.dp2px(context, 21)}).setDuration(1000).start();

    }

    /**
     * 拍照或获取照片后
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //对拍照后返回的结果进行解析
        if (requestCode == 10000 && data != null) {
            // The picker puts the chosen image path in "output_pic", and that path is handed
            // straight to OCR.
            String photoUrl = data.getStringExtra("output_pic");//相机或图库回调
            bankCardOcr(photoUrl);
        }
    }

    /**
     * 获取安全控件过程中所需的随机数
     */
    private void getRandom() {
        // Called only after the card check succeeds, and the password keyboard is not ready until
        // its onSuccess runs.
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
                startLoadingDialog(context, "正在初始化安全控件,请稍候...", true);
            }

            @Override
            public void onSuccess(Map responseMap) {
                Map<String, Object> map = (Map<String, Object>) responseMap.get("data");
                random = StringHelper.convertToString(map.get("random"));
                randJnlNo = StringHelper.convertToString(map.get("randJnlNo"));
                // The cipher key must be set before initPassGuardKeyBoard; both depend on the
                // random just received.
                payPswEt.setCipherKey(random);
                payPswEt.initPassGuardKeyBoard();
            }

            @Override
            public void onFail(String errorMsg) {
                Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 银行卡识别
     *
     * @param photoUrl
     */
    private void bankCardOcr(String photoUrl) {
        try {
            // The compressed copy of the photo is written into the app's external cache directory,
            // which is created if missing.
            File dirFile = context.getExternalCacheDir();
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            //压缩并获取图片的base64数据
            StringBuffer imageData = new StringBuffer("");
            // Derives the object name from the photo path, writes a copy resized to the screen
            // bounds, then reads that copy back as base64 into imageData.
            String fileName = ImageCompressHelper.getOSSObjectName(photoUrl);
            String frontUrl = ImageCompressHelper.newCompressImage(screenWidth, screenHeight, photoUrl, fileName, dirFile);
            YouTuTool.getBase64FromFile(frontUrl, imageData);
            //银行卡识别
            Map<String, Object> requestBody = new HashMap<String, Object>();
            // The StringBuffer itself is placed in the body under "image", with an empty "url"
            // beside it.
            requestBody.put("image", imageData);
            requestBody.put("url", "");
            YoutuOcrClient.getInstance().bankCardOcr(requestBody, new MapResponseCallBack() {
                @Override
                public void onResponse(Map responseMap) {
                    dismissLoadingDialog();
                }

                @Override
                public void onError(Throwable throwable) {
                    throwable.printStackTrace();
                    dismissLoadingDialog();
                }

                @Override
                public void onStart() {
                    startLoadingDialog(context, "正在检测识别，请稍候...");
                }

                @Override
                public void onSuccess(Map map) {
                    // 银行卡结果集
                    int errorCode = StringHelper.convertToInt(map.get("errorcode"));
                    String errormsg = StringHelper.convertToString(map.get("errormsg"));
                    // An errorcode of 0 means recognition succeeded. The items are then scanned
                    // for the first entry labelled "卡号", and its itemstring fills the card field;
                    // if no entry matches, the field is left unchanged with no message.
                    if (errorCode == 0) {
                        List<Map> items = (List) map.get("items");
                        for (Map m : items) {
                            String item = StringHelper.convertToString(m.get("item"));
                            if ("卡号".equals(item)) {
                                String itemstring = StringHelper.convertToString(m.get("itemstring"));
                                bankCardEt.setText(itemstring);
                                return;
                            }
                        }
                    } else {
                        // A non-zero code is turned into a display message by YouTuTool from the
                        // code and the returned message.
                        String errorMsg = YouTuTool.getErrorMsg(errorCode, errormsg);
                        Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFail(String failMsg) {
                    Toast.makeText(context, "识别失败，请手动填写或稍后重试！", Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while compressing or encoding shows the same fallback message as a failed
            // OCR request.
            Toast.makeText(context, "识别失败，请手动填写或稍后重试！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 验证银行卡信息：判空、没有验证码或验证码为空都是参数错误
     */
    private void checkBankCard() {
        // The checks run in order: card number, then whether a code was requested, then code text.
        // Only the first problem found is reported.
        bankCardNo = bankCardEt.getText().toString();
        if (StringHelper.isBlank(bankCardNo)) {
            Toast.makeText(context, "银行卡号不能为空", Toast.LENGTH_LONG).show();
            bankCardEt.requestFocus();
            return;
        } else if (StringHelper.isBlank(messageTaskId)) {
            Toast.makeText(context, "请先获取验证码", Toast.LENGTH_LONG).show();
            verCodeEt.requestFocus();
            return;
        }
        messageCode = verCodeEt.getText().toString();
        if (StringHelper.isBlank(messageCode)) {
            Toast.makeText(context, "验证码不能为空", Toast.LENGTH_LONG).show();
            verCodeEt.requestFocus();
            return;
        }
        // Only the card number is checked here. The SMS code and task id are not sent until the
        // final update.
        IcityClient.getInstance().checkBankCardNo(context.getUserId_2(), bankCardNo, new MapResponseCallBack() {

            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
                dismissLoadingDialog();
            }

            @Override
            public void onResponse(Map responseMap) {
                dismissLoadingDialog();
            }

            @Override
            public void onStart() {
                startLoadingDialog(context, "正在验证银行卡信息，请稍候...");
            }

            @Override
            public void onSuccess(Map resMap) {
                // Bank name and card type are kept for the final submission.
                Map<String, Object> map = (HashMap<String, Object>) resMap.get("data");
                bankCardName = StringHelper.convertToString(map.get("tacBankName"));
                bankCardType = StringHelper.convertToString(map.get("tacCardType"));
                // Switches the title, button label and panels to step two. getRandom then prepares
                // the password keyboard.
                centerTitle.setText("输入支付密码（2/2）");
                nextTv.setText("确认修改");
                firstLl.setVisibility(View.GONE);
                secondLl.setVisibility(View.VISIBLE);
                getRandom();
            }

            @Override
            public void onFail(String failMsg) {
                Toast.makeText(context, failMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void zeroChangeBank() {
        // Sends the user id, the card number and SMS values from step one, the random pair, the
        // encrypted password, and the bank details from the check.
        IcityClient.getInstance().updateBankCardZero(getUserId_2(), bankCardNo, random, randJnlNo,
                pwdResult, messageCode, messageTaskId, bankCardName, bankCardType, new MapResponseCallBack() {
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
                        startLoadingDialog(context, "正在提交换卡申请，请稍后...", false);
                    }

                    @Override
                    public void onSuccess(Map map) {
                        // Both outcomes move to a result screen and close this activity, so Back
                        // does not return to a half-finished change.
                        toSuccess();
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        toFail(errorMsg);
                    }
                });
    }

    private void toSuccess() {
        Intent intent = new Intent();
        intent.setClass(context, OpenWalletSuccessActivity.class);
        // Text for the shared result screen is passed as extras: title, tip message and button
        // label.
        intent.putExtra("title", "换卡成功");
        intent.putExtra("tipMsg", "您的新银行卡已绑定成功！");
        intent.putExtra("nextTxt", "知道了");
        startActivity(intent);
        finish();
    }

    private void toFail(String msg) {
        Intent intent = new Intent();
        intent.setClass(context, OpenWalletFailActivity.class);
        intent.putExtra("title", "换卡失败");
        // The server's failure message is shown as the tip on the failure screen.
        intent.putExtra("tip", msg);
        intent.putExtra("next", "返回");
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is cancelled and dropped so its callbacks stop touching the views of a
        // destroyed activity.
        stopLoadingDialog();
        if (verCodeTimer != null) {
            verCodeTimer.cancel();
            verCodeTimer = null;
        }
    }

}
