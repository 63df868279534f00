/*
 * Runs a three-step password flow on one screen, used both to change the signed-in user's password
 * (type "00A") and to recover a forgotten one (any other type). The first page takes an
 * 11-character mobile number, and AsyVerCode requests an SMS code for it; on success the second
 * page appears and TimeCount throttles resending for 60 seconds. AsyVerCodeValidation checks the
 * entered code, then the third page takes a new 6 to 20 character password that ChangePswAsy
 * submits along with the verified code. The number passes between steps through the static
 * Cache.MOBILE and the mobiles field, and the code through the code field, so each step depends on
 * the one before it.
 */
package com.bribetor.icity.ui.sys;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.NetworkHelper;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 修改密码 找回密码
 *
 */
public class UpdatePswActivity extends BaseActivity {
    private EditText mobile, verCode, inputPassword;
    private TextView buttonNext, sendMobile, buttonVerCode, buttonNextSec, buttonFinish, centerTitle, shareButton;
    private LinearLayout firstPage, secondPage, thirdPage, visibleTip;
    private BaseActivity context;
    private ImageView visible_btn;
    /**
     * True while the password is shown as plain text; each tap on visibleTip flips it.
     */
    boolean mbDisplayFlg = false;
    /**
     * Raised while ChangePswAsy is running and lowered when it finishes, whatever the outcome.
     */
    private Boolean locked = false;
    /**
     * Trimmed password and mobile number, captured when the matching button is tapped.
     */
    private String inputPasswords = "", mobiles = "";
    /**
     * Lengths recorded by each text watcher's onTextChanged and read in its afterTextChanged to
     * decide whether the matching button stays clickable.
     */
    private int mobileSize = 0, verCodeSize = 0, inputPasswordSize = 0;
    /**
     * SMS code typed on the second page; ChangePswAsy sends it again together with the new
     * password.
     */
    private String code = "";
    /**
     * Current resend countdown; it is replaced on each send and cancelled in onDestroy.
     */
    private TimeCount timeCount;

    /**
     * type- 00A/00D
     */
    private String type = "00D";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before the content view is set, because Android rejects window features
        // requested after that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pws_layout);
        activity = this;
        context = this;
        // Overwrites the default; getStringExtra returns null when the extra is absent, and null
        // takes the recovery branch below because only the exact string "00A" selects change mode.
        type = this.getIntent().getStringExtra("type");
        findViewById();
        initView();
    }

    protected void findViewById() {
        mobile = (EditText) findViewById(R.id.input_mobile);
        buttonNext = (TextView) findViewById(R.id.login_next_step);//下一步
        sendMobile = (TextView) findViewById(R.id.send_mobile);//下一页面,账号显示
        verCode = (EditText) findViewById(R.id.vercode_tip);//下一页面
        buttonVerCode = (TextView) findViewById(R.id.send_again);//重新发送
        buttonNextSec = (TextView) findViewById(R.id.login_next_step_sec);//下一步
        inputPassword = (EditText) findViewById(R.id.input_password);//密码输入
        // Starts masked, so mbDisplayFlg=false matches what the user sees.
        inputPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        visibleTip = (LinearLayout) findViewById(R.id.visible_tip);
        buttonFinish = (TextView) findViewById(R.id.login_finish);//完成 修改
        firstPage = (LinearLayout) findViewById(R.id.first_page);
        secondPage = (LinearLayout) findViewById(R.id.second_page);
        thirdPage = (LinearLayout) findViewById(R.id.third_page);
        visible_btn = (ImageView) findViewById(R.id.visible_btn);
        visible_btn.setBackgroundResource(R.drawable.login_visible);
        centerTitle = (TextView) findViewById(R.id.centerTitle);
        //修改密码(00A) OR 找回密码
        if ("00A".equals(type)) {
            centerTitle.setText("修改密码");
            // In change mode the number is prefilled from the signed-in account and locked, unless
            // getCdma() returns "4", in which case the field stays editable.
            if (!"4".equals(getCdma())) {
                mobile.setText(context.getUserAccount());//手机号 不可编辑
                mobile.setEnabled(false);
            }
        } else {
            centerTitle.setText("找回密码");
            mobile.setText("");
            mobile.setEnabled(true);
        }
        shareButton = (TextView) findViewById(R.id.shareButton);
        shareButton.setVisibility(View.GONE);

    }

    /**
     * Returns to the mobile-number page and wipes both inputs and the shared Cache.MOBILE, so a
     * later step cannot reuse the previous number.
     */
    private void initFirstPage() {
        firstPage.setVisibility(View.VISIBLE);
        secondPage.setVisibility(View.GONE);
        thirdPage.setVisibility(View.GONE);
        mobile.setText("");
        verCode.setText("");
        mobiles = "";
        Cache.MOBILE = "";
    }

    protected void initView() {
        // Only the first page is visible at start; the async tasks' onPostExecute methods move the
        // user forward.
        secondPage.setVisibility(View.GONE);
        thirdPage.setVisibility(View.GONE);
        //---------获取手机号--------------
        mobile.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mobileSize = s.length();
            }

            // Android calls beforeTextChanged, onTextChanged and afterTextChanged in that order,
            // so each edit first enables the button and then disables it again if the new length
            // is 10 or less. Example: typing the 11th digit leaves mobileSize at 11 and the button
            // enabled; deleting back to 10 disables it.
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                buttonNext.setClickable(true);
                buttonNext.setTextColor(getResources().getColor(R.color.nav_selected_color));
            }

            public void afterTextChanged(Editable s) {
                if (mobileSize <= 10) {
                    buttonNext.setClickable(false);
                    buttonNext.setTextColor(getResources().getColor(R.color.server_title_color));
                }
            }
        });
        buttonNext.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                mobiles = "" + mobile.getText();
                // isNumber sets an error on the field itself when it fails, so no other feedback
                // is needed here.
                if (isNumber(mobiles)) {
                    if (getNetWorkState()) {
                        try {
                            // Stored in the static cache because the resend button and
                            // AsyVerCodeValidation read the number from there rather than from the
                            // field.
                            Cache.MOBILE = mobiles;
                            new AsyVerCode(Cache.MOBILE).execute();//验证码获取
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        context.setNetConnection(context);
                    }

                }
            }
        });

        /********************下一页面********验证码输入**************/
        verCode.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                verCodeSize = s.length();
            }

            // Same enable-then-disable pattern as the mobile watcher, with a lower threshold:
            // three or fewer characters keep the next button off.
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                buttonNextSec.setClickable(true);
                buttonNextSec.setTextColor(getResources().getColor(R.color.nav_selected_color));
            }

            public void afterTextChanged(Editable s) {
                if (verCodeSize <= 3) {
                    buttonNextSec.setClickable(false);
                    buttonNextSec.setTextColor(getResources().getColor(R.color.server_title_color));
                }
            }
        });
        buttonNextSec.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Kept in the field so that ChangePswAsy can send the same code with the new
                // password after the page changes.
                code = "" + verCode.getText();
                AsyVerCodeValidation asyvercodevali = new AsyVerCodeValidation();
                asyvercodevali.execute(code);
            }
        });
        // Stays disabled until the watcher sees at least four characters.
        buttonNextSec.setClickable(false);


        // 重新发送
        buttonVerCode.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                if (!NetworkHelper.isConnected(context)) {
                    context.setNetConnection(context);
                } else {
                    verCode.setText("");//清空验证码
                    // Starts a countdown immediately; if the request succeeds, AsyVerCode cancels
                    // this timer and starts a fresh 60-second one.
                    timeCount = new TimeCount(60000, 1000); //重新计时
                    timeCount.start();
                    try {
                        AsyVerCode asyvercode = new AsyVerCode(Cache.MOBILE);
                        // The argument is ignored; the task sends the number given to its
                        // constructor.
                        asyvercode.execute("");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        //---------密码输入--------------
        inputPassword.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                inputPasswordSize = s.length();
            }

            // Here only an empty field disables the finish button; the length limits are enforced
            // on click instead.
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                buttonFinish.setClickable(true);
                buttonFinish.setTextColor(getResources().getColor(R.color.nav_selected_color));
            }

            public void afterTextChanged(Editable s) {
                if (inputPasswordSize == 0) {
                    buttonFinish.setClickable(false);
                    buttonFinish.setTextColor(getResources().getColor(R.color.server_title_color));
                }
            }
        });

        buttonFinish.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                inputPasswords = "" + inputPassword.getText();
                // Length rules apply to the trimmed text: "  abc12  " trims to five characters and
                // is rejected as shorter than six, while 6 to 20 characters go on to ChangePswAsy.
                inputPasswords = inputPasswords.trim();
                if (inputPasswords.length() == 0) {
                    inputPassword.requestFocus();
                    inputPassword.setError(Html.fromHtml("<font color=#808183>密码不能为空</font>"));
                } else if (inputPasswords.length() < 6) {
                    // Too-short and too-long entries are cleared, while an empty one only gets
                    // focus and an error.
                    inputPassword.setText("");
                    inputPassword.setError(Html.fromHtml("<font color=#808183>密码不能小于6位</font>"));
                } else if (inputPasswords.length() > 20) {
                    inputPassword.setText("");
                    inputPassword.setError(Html.fromHtml("<font color=#808183>密码不能大于20位</font>"));
                } else {
                    if (getNetWorkState()) {
                        try {
                            ChangePswAsy changepsw = new ChangePswAsy();
                            changepsw.execute(inputPasswords);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        UpdatePswActivity.this.setNetConnection(context);
                    }

                }
                buttonFinish.setInputType(InputType.TYPE_NULL);
            }
        });
        buttonFinish.setClickable(false);

        visibleTip.setOnClickListener(new LinearLayout.OnClickListener() {
            public void onClick(View v) {
                // Each tap swaps between plain and masked display and updates the eye icon to
                // match, then flips the flag.
                if (mbDisplayFlg == false) {
                    inputPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    visible_btn.setBackgroundResource(R.drawable.login_visible_hover);
                } else {
                    inputPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    visible_btn.setBackgroundResource(R.drawable.login_visible);
                }
                mbDisplayFlg = !mbDisplayFlg;
            }
        });


    }

    /**
     * 手机号判断
     */
    private boolean isNumber(String str) {
        // Only three things are tested: the text is not blank, its length is 11 and it starts with
        // "1". Each failure sets its own error text on the mobile field and returns false.
        boolean result = true;
        if (StringUtils.isNotBlank(str)) {
            if (str.length() == 11) {
                String head = str.substring(0, 1);
                if (!head.equals("1")) {
                    mobile.setError(Html.fromHtml("<font color=#808183>手机号码格式不对</font>"));
                    result = false;
                }
            } else {
                mobile.setError(Html.fromHtml("<font color=#808183>手机号码格式不对</font>"));
                result = false;
            }
        } else {
            mobile.setError(Html.fromHtml("<font color=#808183>请输入手机号码</font>"));
            result = false;
        }
        return result;
    }


    /**
     * Drives the resend button: onTick keeps it unclickable and shows the whole seconds left, and
     * onFinish re-enables it. Example: with 60000 ms and 1000 ms ticks, 59400 ms remaining shows
     * (59) by integer division.
     */
    @SuppressLint("ResourceAsColor")
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            buttonVerCode.setText("重发验证码");
            buttonVerCode.setClickable(true);
            buttonVerCode.setTextColor(getResources().getColor(R.color.vote_title_color));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            buttonVerCode.setClickable(false);
            buttonVerCode.setText("重发验证码(" + millisUntilFinished / 1000 + ")");
            buttonVerCode.setTextColor(getResources().getColor(R.color.new_info_color));
        }
    }


    /**
     * 修改密码
     */
    public class ChangePswAsy extends AsyncTask<String, Integer, Map<String, Object>> {

        protected void onPreExecute() {
            super.onPreExecute();
            locked = true;
            // Shown with no cancel option and dismissed in onPostExecute's finally block.
            progressDialog = ProgressDialog.show(UpdatePswActivity.this.activity, "", "正在提交，请稍候...", true);
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            // params[0] is the trimmed password passed from the finish button.
            String psw = params[0];
            Map<String, Object> map = null;
            try {
                IcityDataApi dataApi = new IcityDataApi();
                // Recovery mode uses the number entered on the first page; change mode replaces it
                // with the signed-in account.
                String userAccount = UpdatePswActivity.this.mobiles;
                if ("00A".equals(type)) {
                    userAccount = getUserAccount();
                }
                map = dataApi.updateUserPwd(getUserId_2(), userAccount
                        , code, psw, "00D", "", context.getClientVersion()
                        , context.getIMEI(), context.getIMSI(), context.getMobileModel()
                        , context.getSystemVersion());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stays null when the API call throws, and onPostExecute reports that as a network
            // failure.
            return map;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            try {
                if (null != result) {
                    // A result without res_code throws here and falls to the catch, which shows
                    // the same network toast as a null result.
                    String code = result.get("res_code").toString();
                    // Only res_code "0" counts as success: it logs the event, shows the server
                    // message and closes the screen. Any other code only shows the message.
                    if ("0".equals(code)) {
                        context.viewClick(context, "Event_17_Password");
                        Toast.makeText(UpdatePswActivity.this.activity, result
                                .get("res_msg").toString(), Toast.LENGTH_SHORT)
                                .show();
                        activity.finish();
                    } else {
                        Toast.makeText(UpdatePswActivity.this.activity, result
                                .get("res_msg").toString(), Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    Toast.makeText(UpdatePswActivity.this.activity, "亲!网络不给力",
                            Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(UpdatePswActivity.this.activity, "亲!网络不给力",
                        Toast.LENGTH_SHORT).show();
            } finally {
                // Runs on every outcome, so the dialog never stays on screen.
                locked = false;
                progressDialog.dismiss(); //关闭ProgressDialog
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so that no further ticks change the resend button after the activity
        // is destroyed.
        if (timeCount != null) {
            timeCount.cancel();
        }
        stopLoadingDialog();
    }


    /**
     * 验证码获取
     */
    public class AsyVerCode extends
            AsyncTask<String, Integer, Map<String, String>> {
        private String mobile;

        /**
         * The number is captured at construction, so later edits to the field do not change what
         * is sent.
         */
        public AsyVerCode(String mobile) {
            super();
            this.mobile = mobile;
        }

        @Override
        protected void onPreExecute() {
            startLoadingDialog(context, "验证码获取中,请稍候...");
            super.onPreExecute();
        }

        @Override
        protected Map<String, String> doInBackground(String... arg0) {
            IcityDataApi dataApi = null;
            Map<String, String> map = null;
            try {
                dataApi = new IcityDataApi();
                // "00C" is passed as the code type both here and when the code is checked.
                map = dataApi.getAuthCode(mobile, "00C");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return map;
        }

        @Override
        protected void onPostExecute(Map<String, String> result) {
            super.onPostExecute(result);
            try {
                if (null != result) {
                    String resCode = result.get("res_code").toString();
                    if ("0".equals(resCode)) {
                        // On success the second page shows the target number and focuses the code
                        // field.
                        String sendMobiles = "短信验证码已发送至 " + Cache.MOBILE;
                        sendMobile.setText(sendMobiles);//手机号
                        firstPage.setVisibility(View.GONE);//第一页消失
                        secondPage.setVisibility(View.VISIBLE);//第二页出现
                        thirdPage.setVisibility(View.GONE);
                        verCode.setFocusable(true);
                        verCode.setFocusableInTouchMode(true);
                        verCode.requestFocus();//验证码获取焦点，弹起输入法
                        // Cancels any timer already running, including one started by the resend
                        // button, so that only one countdown drives the button.
                        if (timeCount != null) {
                            timeCount.cancel();
                        }
                        timeCount = new TimeCount(60000, 1000); //计时
                        timeCount.start();
                    } else if ("1".equals("" + result.get("res_code"))) {
                        Toast.makeText(activity, result.get("res_msg").toString(), Toast.LENGTH_SHORT).show();
                        Cache.TEMP_MOBILE = "";
                    }
                } else {
                    Toast.makeText(activity, "亲！网络不给力", Toast.LENGTH_SHORT).show();
                    Cache.TEMP_MOBILE = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dismissLoadingDialog();
            }
        }
    }


    /**
     * 验证码校验
     */
    public class AsyVerCodeValidation extends AsyncTask<String, Integer, Map<String, Object>> {
        private String mobile;

        protected void onPreExecute() {
            startLoadingDialog(context, "验证码校验中,请稍候...");
            super.onPreExecute();
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            Map<String, Object> map = null;
            // Reads the number from the shared cache at run time, so it is the last number for
            // which a code was requested.
            mobile = Cache.MOBILE;
            String vercode = params[0];
            try {
                IcityDataApi dataApi = new IcityDataApi();
                map = dataApi.getAuthCodeCheck(mobile, "00C", vercode
                        , getMobileModel(), getSystemVersion(), getClientVersion()
                        , getIMEI(), getIMSI());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return map;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            try {
                if (null != result) {
                    String resCode = result.get("res_code").toString();
                    // Success moves straight to the password page; code "1" shows the server
                    // message and keeps the user on the second page.
                    if ("0".equals(resCode)) {
                        firstPage.setVisibility(View.GONE);//第一页消失
                        secondPage.setVisibility(View.GONE);//第二页消失
                        thirdPage.setVisibility(View.VISIBLE);//第三页出现
                        inputPassword.requestFocus();
                    } else if ("1".equals(resCode)) {
                        Toast.makeText(activity, result.get("res_msg").toString(), Toast.LENGTH_SHORT).show();
                        Cache.TEMP_MOBILE = "";
                    }
                } else {
                    Toast.makeText(activity, "亲！网络不给力", Toast.LENGTH_SHORT).show();
                    Cache.TEMP_MOBILE = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Dismissed on every path, including exceptions from a malformed result.
                dismissLoadingDialog();
            }
        }
    }


}
