/*
 * Runs a three-step phone registration: the user enters a mobile number, receives and submits an
 * SMS code, then sets a password. Each step is a LinearLayout page, and only one page is shown at
 * a time; the AsyncTask results switch pages when the server answers with success. The number
 * accepted on the first page is stored in Cache.MOBILE, and the code-check and registration tasks
 * read it from there, so that field must be set before either of them runs. Text watchers enable
 * each step's button once its input is long enough, and a 60-second CountDownTimer gates
 * re-sending the code.
 */
package com.bribetor.icity.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.app.H5ViewActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.MD5Util;
import com.bribetor.icity.util.NetworkHelper;
import com.bribetor.icity.util.StringHelper;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Registration screen; onCreate must wire the views before initView, because every listener set up
 * there reads the view fields.
 */
public class RegisterActivity extends BaseActivity {

    /**
     * Intent extra "from"; when it equals "webapp", the back key, toBack, a confirmed login and a
     * successful registration all set result 10002 before finishing.
     */
    private String from;
    private EditText mobile;
    private TextView buttonNext;
    private TextView buttonVerCode, buttonNextSec;
    private TextView sendMobile;
    private EditText inputPassword;
    private TextView buttonFinish;
    private EditText verCode;
    private BaseActivity context;
    /**
     * False while the password is masked; each tap on visibleTip flips it and swaps the
     * transformation and icon.
     */
    boolean mbDisplayFlg = false;
    /**
     * True from AsyReg.onPreExecute until the finally block of its onPostExecute.
     */
    private Boolean locked = false;
    private LinearLayout firstPage, secondPage, thirdPage, visibleTip;
    private ImageView visible_btn;
    private TextView agreement;
    /**
     * Trimmed password captured on the finish click; AsyReg hashes this field in the background,
     * so it must be assigned before the task executes.
     */
    private String inputPasswords = "";
    /**
     * Raw number text taken on the Next click, validated by isNumber, then copied into
     * Cache.MOBILE.
     */
    private String mobiles = "";
    /**
     * Lengths recorded by each watcher's onTextChanged and read in its afterTextChanged, which
     * runs afterwards for the same edit.
     */
    private int mobileSize = 0, verCodeSize = 0, inputPasswordSize = 0;
    private TextView shareButton, centerTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before setContentView, so this call comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        activity = this;
        context = this;
        // May be null; every check is written as "webapp".equals(from), so a missing extra simply
        // means no result is set.
        from = getIntent().getStringExtra("from");
        findViewById();
        initView();
    }

    protected void findViewById() {
        mobile = (EditText) findViewById(R.id.input_mobile);
        buttonNext = (TextView) findViewById(R.id.login_next_step);
        sendMobile = (TextView) findViewById(R.id.send_mobile);
        verCode = (EditText) findViewById(R.id.vercode_tip);
        buttonVerCode = (TextView) findViewById(R.id.send_again);
        buttonNextSec = (TextView) findViewById(R.id.login_next_step_sec);
        inputPassword = (EditText) findViewById(R.id.input_password);
        // Starts masked, matching mbDisplayFlg being false and the plain visible icon set below.
        inputPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        visibleTip = (LinearLayout) findViewById(R.id.visible_tip);
        buttonFinish = (TextView) findViewById(R.id.login_finish);
        firstPage = (LinearLayout) findViewById(R.id.first_page);
        secondPage = (LinearLayout) findViewById(R.id.second_page);
        thirdPage = (LinearLayout) findViewById(R.id.third_page);
        agreement = (TextView) findViewById(R.id.agreement);
        visible_btn = (ImageView) findViewById(R.id.visible_btn);
        visible_btn.setBackgroundResource(R.drawable.login_visible);
        centerTitle = (TextView) findViewById(R.id.centerTitle);
        centerTitle.setText("注册");
        shareButton = (TextView) findViewById(R.id.shareButton);
        shareButton.setVisibility(View.GONE);
    }

    /**
     * Returns to the number page when the user declines to log in with an already-registered
     * number; clearing both inputs and Cache.MOBILE keeps the old number from leaking into a later
     * step.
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
        secondPage.setVisibility(View.GONE);
        thirdPage.setVisibility(View.GONE);
        this.mobile.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mobileSize = s.length();
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void afterTextChanged(Editable s) {
                // Ten characters or fewer keep Next disabled, so for example an 11-digit entry
                // enables it; the full format check only happens in isNumber on click.
                if(mobileSize <= 10){
                    buttonNext.setClickable(false);
                    buttonNext.setTextColor(getResources().getColor(R.color.server_title_color));
                    buttonNext.setBackgroundResource(R.drawable.login_button_gay_shape);
                }else {
                    buttonNext.setClickable(true);
                    buttonNext.setTextColor(getResources().getColor(R.color.nav_selected_color));
                    buttonNext.setBackgroundResource(R.drawable.login_button_shape);
                }
            }
        });
        buttonNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Appending "" turns the Editable into a String.
                mobiles = mobile.getText() + "";
                if (!isNumber(mobiles)) {
                    return;
                }
                if (getNetWorkState()) {
                    try {
                        // Stored before the task starts; AsyVerCode receives it through its
                        // constructor, while the later validation and registration tasks read
                        // Cache.MOBILE directly.
                        Cache.MOBILE = mobiles;
                        AsyVerCode asyVerCode = new AsyVerCode(Cache.MOBILE);
                        asyVerCode.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Offline: no request is sent and the user is pointed to the network settings.
                    context.setNetConnection(context);
                    return;
                }
            }
        });
        // The watcher only reacts to edits, so the disabled state for the empty field has to be
        // set explicitly here.
        buttonNext.setClickable(false);
        agreement.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                agreement.setInputType(InputType.TYPE_NULL);
                // Opens the agreement page in H5ViewActivity, passing the URL and title under the
                // "HTTPURL" and "appName" keys.
                String url = Configuration.getRuleUrl();
                String appName = "用户注册协议";
                Intent intent = new Intent(RegisterActivity.this, H5ViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("HTTPURL", url);
                bundle.putString("appName", appName);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        verCode.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                verCodeSize = s.length();
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void afterTextChanged(Editable s) {
                // A code of four or more characters enables the button; three or fewer disable it.
                if(verCodeSize <= 3){
                    buttonNextSec.setClickable(false);
                    buttonNextSec.setTextColor(getResources().getColor(R.color.server_title_color));
                    buttonNextSec.setBackgroundResource(R.drawable.login_button_gay_shape);
                }else {
                    buttonNextSec.setClickable(true);
                    buttonNextSec.setTextColor(getResources().getColor(R.color.nav_selected_color));
                    buttonNextSec.setBackgroundResource(R.drawable.login_button_shape);
                }
            }
        });
        buttonNextSec.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String verCode1 = verCode.getText() + "";
                // The typed code goes in as params[0]; the number is taken from Cache.MOBILE
                // inside the task.
                AsyVerCodeValidation asyVerCodeValidation = new AsyVerCodeValidation();
                asyVerCodeValidation.execute(verCode1);
            }
        });
        buttonNextSec.setClickable(false);
        buttonVerCode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // When offline, neither the countdown nor the request starts.
                if (!NetworkHelper.isConnected(context)) {
                    context.setNetConnection(context);
                } else {
                    verCode.setText("");
                    // The countdown starts immediately, so the resend button is locked while the
                    // request is in flight; on success AsyVerCode cancels the current timer and
                    // starts a fresh 60-second one.
                    timeCount = new TimeCount(60000, 1000);//构造CountDownTimer对象
                    timeCount.start();
                    try {
                        // The empty-string argument is never read; the task sends the number given
                        // to its constructor.
                        AsyVerCode asyVerCode = new AsyVerCode(Cache.MOBILE);
                        asyVerCode.execute("");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        this.inputPassword.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                inputPasswordSize = s.length();
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void afterTextChanged(Editable s) {
                // The threshold counts untrimmed text while the click handler checks the trimmed
                // length, so "abc12 " (six characters) enables the button, trims to five and is
                // then rejected by the under-six branch.
                if(inputPasswordSize < 6){
                    buttonFinish.setClickable(false);
                    buttonFinish.setTextColor(getResources().getColor(R.color.server_title_color));
                    buttonFinish.setBackgroundResource(R.drawable.login_button_gay_shape);
                }else {
                    buttonFinish.setClickable(true);
                    buttonFinish.setTextColor(getResources().getColor(R.color.nav_selected_color));
                    buttonFinish.setBackgroundResource(R.drawable.login_button_shape);
                }
            }
        });
        buttonFinish.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                inputPasswords = inputPassword.getText() + "";
                // Trimming first means surrounding spaces count toward no limit and are not part
                // of the hashed password.
                inputPasswords=inputPasswords.trim();
                // Checks run in order: empty, shorter than 6, longer than 20, then network; only a
                // trimmed length of 6 to 20 with a connection starts AsyReg. The too-short and
                // too-long branches clear the field, which makes the watcher disable the button
                // again.
                if (inputPasswords.length() == 0) {
                    if (inputPasswords.length() == 0) {
                        inputPassword.requestFocus();
                        inputPassword.setError(Html.fromHtml("<font color=#808183>密码不能为空</font>"));
                    }
                }  else if (inputPasswords.length() < 6) {
                    inputPassword.setText("");
                    inputPassword.setError(Html.fromHtml("<font color=#808183>密码不能小于6位</font>"));
                } else if (inputPasswords.length() > 20) {
                    inputPassword.setText("");
                    inputPassword.setError(Html.fromHtml("<font color=#808183>密码不能大于20位</font>"));
                } else if (getNetWorkState()) {
                    try {
                        AsyReg asyReg = new AsyReg();
                        asyReg.execute("");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    setNetConnection(context);
                }
                buttonFinish.setInputType(InputType.TYPE_NULL);
            }
        });
        buttonFinish.setClickable(false);
        visibleTip.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // HideReturnsTransformationMethod shows the text in plain form; the else branch
                // restores masking.
                if (!mbDisplayFlg) {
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
     * Returns true only for non-blank text of exactly 11 characters whose first character is "1";
     * the remaining characters are not checked. Blank input gets the enter-number error, and any
     * other length or first character gets the format error, e.g. a 10-character entry fails on
     * length.
     */
    private boolean isNumber(String mobileNumber) {
        boolean result = true;
        if (StringUtils.isNotBlank(mobileNumber)) {
            if (mobileNumber.length() == 11) {
                if (!mobileNumber.substring(0, 1).equals("1")) {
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and never reaches super; it does the same as toBack.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if ("webapp".equals(from)) {
                Intent it = new Intent();
                setResult(10002, it);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void toBack(View view) {
        if ("webapp".equals(from)) {
            Intent it = new Intent();
            setResult(10002, it);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from updating the resend button after the activity
        // is gone.
        if (timeCount != null) {
            timeCount.cancel();
        }
        this.stopLoadingDialog();
    }

    // 定义计时器
    TimeCount timeCount;
    /**
     * Locks the resend button for the countdown; onTick shows the remaining whole seconds through
     * integer division, e.g. 45300 ms displays 45, and onFinish unlocks it with the plain label.
     */
    @SuppressLint("ResourceAsColor")
    class TimeCount extends CountDownTimer {//从59s开始显示变化
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        public void onFinish() {//计时完毕时触发
            buttonVerCode.setText("重发验证码");
            buttonVerCode.setClickable(true);
            buttonVerCode.setTextColor(getResources().getColor(R.color.vote_title_color));
        }
        public void onTick(long millisUntilFinished) {//计时过程显示
            buttonVerCode.setClickable(false);
            buttonVerCode.setText("重发验证码(" + millisUntilFinished / 1000 + ")");

            buttonVerCode.setTextColor(getResources().getColor(R.color.new_info_color));
        }
    }

    /**
     * Checks the submitted SMS code for the number in Cache.MOBILE; the response map is read
     * through the keys res_code, res_msg, content and is_signin.
     */
    public class AsyVerCodeValidation extends AsyncTask<String, Integer, Map<String, Object>> {
        private String mobile;
        @Override
        protected void onPreExecute() {
            RegisterActivity.this.startLoadingDialog(RegisterActivity.this.context,
                    "验证码校验中,请稍候...");
            super.onPreExecute();
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            // The number is read when the task runs rather than passed in, so it reflects whatever
            // the first page stored.
            mobile = Cache.MOBILE;
            String vercode = params[0];
            Map<String, Object> res = null;
            try {
                IcityDataApi api = new IcityDataApi();
                // Any exception leaves res null, which onPostExecute treats as a network failure.
                res = api.getAuthCodeCheck(mobile, "00B", vercode, getMobileModel(),
                        getSystemVersion(), getClientVersion(), getIMEI(), getIMSI());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(final Map<String, Object> result) {
            super.onPostExecute(result);
            try {
                if (result != null) {
                    // Codes other than "0", "1" and "2" change nothing on screen; the dialog is
                    // still dismissed in finally.
                    String resCode = result.get("res_code")
                            .toString();
                    // "0" means the code was accepted: show the password page and focus its field.
                    if ("0".equals(resCode)) {
                        firstPage.setVisibility(View.GONE);
                        secondPage.setVisibility(View.GONE);
                        thirdPage.setVisibility(View.VISIBLE);
                        inputPassword.requestFocus();
                    } else if ("1".equals(resCode)) {
                        Toast.makeText(activity, result.get("res_msg")
                                .toString(), Toast.LENGTH_SHORT).show();
                        Cache.TEMP_MOBILE = "";
                    } else if ("2".equals(resCode)) {
                        context.showConfirm(new ConfirmInterface() {
                            @Override
                            public void confirm() {
                                // Confirming stores the user info and sign-in flag from this
                                // response and finishes, so no separate login request is made.
                                Map<String, Object> resultMap = (Map<String, Object>) result
                                        .get("content");
                                String isSignin = StringHelper.convertToString(result.get("is_signin"));
                                context.setSignin(isSignin);
                                context.setUserInfo(resultMap);
                                Toast.makeText(context, "登录成功!!", Toast.LENGTH_SHORT)
                                        .show();
                                if ("webapp".equals(from)) {
                                    Intent it = new Intent();
                                    setResult(10002, it);
                                }
                                finish();
                            }

                            @Override
                            public void cancle() {
                                // Declining goes back to an emptied first page.
                                initFirstPage();
                            }
                        }, "该用户已注册爱城市，是否要登录？");
                    }
                } else {
                    // A null result, including one caused by an exception in the background, shows
                    // the network message.
                    Toast.makeText(activity,
                            "亲！网络不给力", Toast.LENGTH_SHORT).show();
                    Cache.TEMP_MOBILE = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block dismisses the dialog even when a missing key makes toString
                // throw.
                RegisterActivity.this.dismissLoadingDialog();
            }
        }
    }

    /**
     * Requests an SMS code for the number passed to its constructor; both the Next and the resend
     * buttons start it.
     */
    public class AsyVerCode extends AsyncTask<String, Integer, Map<String, String>> {
        private String mobile;
        public AsyVerCode(String mobile) {
            this.mobile = mobile;
        }

        @Override
        protected void onPreExecute() {
            RegisterActivity.this.startLoadingDialog(RegisterActivity.this.context,
                    "验证码获取中,请稍候...");
            super.onPreExecute();
        }

        @Override
        protected Map<String, String> doInBackground(String... params) {
            Map<String, String> res = null;
            try {
                IcityDataApi api = new IcityDataApi();
                res = api.getAuthCode(mobile, "00B");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(final Map<String, String> result) {
            super.onPostExecute(result);
            try {
                if (result != null) {
                    String resCode = result.get("res_code").toString();
                    // Success shows the target number, moves to the code page and restarts the
                    // countdown.
                    if ("0".equals(resCode)) {
                        String sendMobiles = "短信验证码已发送至 " + Cache.MOBILE;
                        sendMobile.setText(sendMobiles);
                        firstPage.setVisibility(View.GONE);
                        secondPage.setVisibility(View.VISIBLE);
                        thirdPage.setVisibility(View.GONE);
                        // The field is made focusable before requestFocus so it can actually take
                        // focus.
                        verCode.setFocusable(true);
                        verCode.setFocusableInTouchMode(true);
                        verCode.requestFocus();
                        // Cancelling the previous timer first leaves exactly one timer driving the
                        // resend button.
                        if (timeCount != null) {
                            timeCount.cancel();
                        }
                        timeCount = new RegisterActivity.TimeCount(60000, 1000);// 构造CountDownTimer对象
                        timeCount.start();
                    } else if ("1".equals(resCode + "")) {
                        Toast.makeText(activity, result.get("res_msg").toString(), Toast.LENGTH_SHORT).show();
                        Cache.TEMP_MOBILE = "";
                    }
                } else {
                    Toast.makeText(activity,
                            "亲！网络不给力", Toast.LENGTH_SHORT).show();
                    Cache.TEMP_MOBILE = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                RegisterActivity.this.dismissLoadingDialog();
            }
        }
    }

    /**
     * Submits the registration using the MD5 hash of the trimmed password and Cache.MOBILE, which
     * is passed in two argument positions.
     */
    public class AsyReg extends AsyncTask<String, Integer, Map<String, Object>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set before the dialog appears and cleared in onPostExecute's finally.
            locked = true;
            RegisterActivity.this.startLoadingDialog(RegisterActivity.this.context, "正在注册，请稍候...");
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            Map<String, Object> res = null;
            try {
                IcityDataApi api = new IcityDataApi();
                res = api.userReg(context.getMobileModel(), getSystemVersion(), Cache.MOBILE, "", "",
                        getClientVersion(), MD5Util.toMD5(inputPasswords), "", Cache.MOBILE, getIMEI(), getIMSI());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(final Map<String, Object> result) {
            super.onPostExecute(result);
            try {
                // Success saves the returned account content, shows the server message, sets the
                // webapp result, registers the push alias and tag for the new account and closes
                // the screen.
                if (result != null && "0".equals(result.get("res_code").toString())) {
                    Map<String, Object> resultMap = (Map<String, Object>) result.get("content");
                    setUserInfo(resultMap);
                    Toast.makeText(activity, result.get("res_msg").toString(), Toast.LENGTH_SHORT).show();
                    if ("webapp".equals(from)) {
                        Intent it = new Intent();
                        setResult(10002, it);
                    }
                    context.setJpushAliasAndTag(context, getUserAccount());
                    activity.finish();
                } else if (result == null || !"2".equals(result.get("res_code").toString())) {
                    Toast.makeText(activity, result.get("res_msg").toString(), Toast.LENGTH_SHORT)
                            .show();
                }
            } catch (Exception e) {
                // Any failure while reading the response is reported as a network problem.
                e.printStackTrace();
                Toast.makeText(activity, "亲!网络不给力", Toast.LENGTH_SHORT).show();
            } finally {
                // Runs in every outcome, so the lock is always released and the dialog always
                // dismissed.
                locked = false;
                RegisterActivity.this.dismissLoadingDialog();
            }

        }
    }
}
