/*
 * Walks the user through opening a wallet across four step pages that are switched by visibility:
 * phone number, SMS code, real name with ID card number, then a six-digit payment password. If
 * getUserMobile() is non-blank, the flow starts on the third page and skips phone verification.
 * Each network step runs in an AsyncTask whose onPostExecute moves to the next page: AsyVerCode
 * requests a code, AsyVerCodeValidation checks it, and OpenWalletAsyn submits the collected
 * fields. The phone number is shared through the static Cache.MOBILE, which the first page's
 * button sets before any request; resend and validation read it from there.
 */
package com.bribetor.icity.ui.sys;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.NetworkHelper;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.Utility;
import com.jungly.gridpasswordview.GridPasswordView;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 开通钱包：验证手机号、填写实名信息并设置支付密码
 */
public class OpenWalletActivity extends BaseActivity {
    /**
     * Step containers; the flow moves forward by hiding some of these and showing one other.
     */
    private LinearLayout firstPage;
    private LinearLayout secondPage;
    private LinearLayout thirdPage;
    private LinearLayout fourPage;
    private EditText mobile;
    private TextView buttonNext;
    private TextView sendMobile;
    private EditText verCode;
    private TextView buttonVerCode;
    private TextView buttonNextSec;
    private TextView centerTitle;
    /**
     * Set to true in OpenWalletAsyn.onPreExecute and reset in its finally block.
     */
    private Boolean locked = false;
    /**
     * Current resend countdown. Each resend and each successful code request replaces it, and
     * onDestroy cancels it.
     */
    private TimeCount timeCount;
    private TextView buttonFinish;
    // 真实姓名输入框
    private EditText userNameInput;
    // 身份证号输入框
    private EditText userIdCardInput;
    // 六位密码框
    private GridPasswordView alipayPswFistInput;
    // 完成按钮
    private TextView alipayPswFinish;

    /**
     * Screen size from onCreate. width is the screen width minus 50dp and sizes the password grid.
     */
    private int screenHeight;
    private int screenWidth;
    private int width;
    private TextView shareButton;
    /**
     * mobiles holds the last text read from the phone field, and code the last verification code
     * submitted.
     */
    private String mobiles = "";
    private String code = "";
    // 用户输入信息
    private String userName = "";
    private String userCardID = "";
    /**
     * These three are filled on the UI thread by the two finish handlers, only after their checks
     * pass, and are read by OpenWalletAsyn on its background thread.
     */
    private String alipayPsw = "";
    /**
     * Same object as activity, typed as BaseActivity to call setNetConnection and setPayPsw.
     */
    private BaseActivity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is added, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_wallet_layout);
        // activity is inherited. The tasks below use it for Toasts and dialogs.
        activity = this;
        context = this;
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenHeight = metric.heightPixels;
        screenWidth = metric.widthPixels;
        // For example, a 1080px-wide screen where dip2px(50) gives 150 yields width = 930.
        width = screenWidth - DisplayUtil.dip2px(OpenWalletActivity.this, 50);
        // findViewById must run first because initView attaches listeners to the fields it
        // assigns.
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
        userNameInput = (EditText) findViewById(R.id.input_user_name);
        userIdCardInput = (EditText) findViewById(R.id.input_user_id_card);
        buttonFinish = (TextView) findViewById(R.id.login_finish);
        firstPage = (LinearLayout) findViewById(R.id.first_page);
        secondPage = (LinearLayout) findViewById(R.id.second_page);
        thirdPage = (LinearLayout) findViewById(R.id.third_page);
        fourPage = (LinearLayout) findViewById(R.id.four_page);
        // A known mobile number skips the phone and code pages and opens directly on the name and
        // ID card page.
        if (StringHelper.isNotBlank(getUserMobile())) {
            firstPage.setVisibility(View.GONE);
            thirdPage.setVisibility(View.VISIBLE);
        } else {
            firstPage.setVisibility(View.VISIBLE);
            thirdPage.setVisibility(View.GONE);
        }
        secondPage.setVisibility(View.GONE);
        fourPage.setVisibility(View.GONE);
        alipayPswFistInput = (GridPasswordView) findViewById(R.id.alipay_psw_first);
        alipayPswFinish = (TextView) findViewById(R.id.alipay_psw_finish);
        // 设置完成按钮样式
        setFinishBg(false);
        centerTitle = (TextView) findViewById(R.id.centerTitle);
        centerTitle.setText("开通钱包");
        shareButton = (TextView) findViewById(R.id.shareButton);
        shareButton.setVisibility(View.GONE);
        // 设置密码框的宽度、高度
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        llp.width = width;
        // Six cells share the width, so each cell is about as tall as it is wide. With width 930
        // and 7dp = 21px, the height is (930 - 21) / 6 = 151, using integer division.
        llp.height = (width - DisplayUtil.dip2px(OpenWalletActivity.this, 7)) / 6;
        alipayPswFistInput.setLayoutParams(llp);
    }

    /**
     * Attaches one listener per step. Together they drive the page sequence and the enabled state
     * of the two gated buttons.
     */
    protected void initView() {
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Concatenating with "" turns the Editable into a String, so an empty field gives
                // "".
                mobiles = "" + mobile.getText();
                // isNumber shows its own error on the phone field when it rejects the input.
                if (isNumber(mobiles)) {
                    if (getNetWorkState()) {
                        try {
                            // Stored before the request because the resend button and
                            // AsyVerCodeValidation later read Cache.MOBILE rather than this field.
                            // The task itself uses its constructor argument and ignores execute
                            // parameters.
                            Cache.MOBILE = mobiles;
                            new AsyVerCode(Cache.MOBILE).execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // With no connection, no request is sent and setNetConnection is called
                        // instead.
                        context.setNetConnection(context);
                    }
                }
            }
        });
        verCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The next button is enabled from four characters on. For example, "123" keeps it
                // disabled and "1234" enables it.
                if (s.length() <= 3) {
                    setLoginButtonBg(false);
                } else {
                    setLoginButtonBg(true);
                }
            }
        });
        buttonNextSec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No length check here. The button is made non-clickable by setLoginButtonBg while
                // fewer than four characters are entered.
                code = "" + verCode.getText();
                new AsyVerCodeValidation().execute(code);
            }
        });
        // Must run after setOnClickListener, because attaching a click listener makes the view
        // clickable again.
        setLoginButtonBg(false);
        buttonVerCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkHelper.isConnected(context)) {
                    context.setNetConnection(context);
                } else {
                    // Clearing the field also disables the next button through the watcher. The
                    // new countdown makes this button non-clickable on every tick until onFinish.
                    verCode.setText("");
                    timeCount = new TimeCount(60000, 1000);
                    timeCount.start();
                    try {
                        // The "" argument is ignored. The number comes from Cache.MOBILE, which
                        // the first step set.
                        new AsyVerCode(Cache.MOBILE).execute("");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // 完成按钮
        buttonFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 校验用户输入信息-真实姓名
                userName = userNameInput.getText().toString();
                // The name is checked first, and the ID card is read only after the name passes,
                // so at most one field error is shown per click.
                if (StringHelper.isBlank(userName)) {
                    userNameInput.setError(Html.fromHtml("<font color=#808183>请输入您的真实姓名</font>"));
                } else if (!StringHelper.checkChineseCharacters(userName)) {
                    userNameInput.setError(Html.fromHtml("<font color=#808183>请输入中文</font>"));
                } else {
                    // 校验用户输入信息-身份证号码
                    userCardID = userIdCardInput.getText().toString();
                    if (StringHelper.isBlank(userCardID)) {
                        userIdCardInput.setError(Html.fromHtml("<font color=#808183>请输入您的身份证号</font>"));
                    } else if (!Utility.checkIdcard(userCardID)) {
                        userIdCardInput.setError(Html.fromHtml("<font color=#808183>身份证号码格式错误</font>"));
                    } else {
                        // Both fields are accepted: move to the password page, focus the grid and
                        // ask it to show input.
                        firstPage.setVisibility(View.GONE);
                        secondPage.setVisibility(View.GONE);
                        thirdPage.setVisibility(View.GONE);
                        fourPage.setVisibility(View.VISIBLE);
                        alipayPswFistInput.requestFocus();
                        alipayPswFistInput.showInput();
                    }
                }
            }
        });
        // 监听输入支付宝支付密码
        alipayPswFistInput.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onChanged(String psw) {
                // onChanged disables the button whenever fewer than six digits remain, and
                // onMaxLength enables it once all six are filled. Deleting a digit after
                // completion disables it again.
                if (psw == null || psw.length() < 6) {
                    setFinishBg(false);
                }
            }

            @Override
            public void onMaxLength(String psw) {
                setFinishBg(true);
            }
        });
        // 完成按钮
        alipayPswFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String alipayPsw1 = alipayPswFistInput.getPassWord();
                // The password is checked again at click time: blank or shorter than six shows the
                // grid's error tip instead of submitting.
                if (StringHelper.isBlank(alipayPsw1) || alipayPsw1.length() < 6) {
                    alipayPswFistInput.setErrorTip(Html.fromHtml("<font color=#808183>请输入六位支付密码</font>"));
                } else {
                    // Copied into the field before execute because doInBackground reads alipayPsw,
                    // not the view.
                    alipayPsw = alipayPsw1;
                    // 提交用户输入信息
                    new OpenWalletAsyn().execute();
                }
            }
        });
    }

    /**
     * 校验手机号码长度是否为11位，是否以1开头
     *
     * @param mobile1 输入的手机号
     * @return 格式正确返回true
     */
    private boolean isNumber(String mobile1) {
        // Accepts only non-blank input that is 11 characters long and starts with "1". For
        // example, "13800000000" passes, "23800000000" fails on the first character, "1380000"
        // fails on length, and "" asks for a number. Each failure sets an error on the phone
        // field.
        if (StringUtils.isNotBlank(mobile1)) {
            if (mobile1.length() == 11) {
                String number = mobile1.substring(0, 1);
                if (!number.equals("1")) {
                    mobile.setError(Html.fromHtml("<font color=#808183>手机号码格式不对</font>"));
                    return false;
                }
            } else {
                mobile.setError(Html.fromHtml("<font color=#808183>手机号码格式不对</font>"));
                return false;
            }
        } else {
            mobile.setError(Html.fromHtml("<font color=#808183>请输入手机号码</font>"));
            return false;
        }
        return true;
    }

    /**
     * 根据验证码是否输入设置下一步按钮的状态
     *
     * @param isEnable 是否可用
     */
    private void setLoginButtonBg(boolean isEnable) {
        // Toggles clickability together with the drawable and text colour, so the look always
        // matches whether clicks are accepted.
        if (isEnable) {
            buttonNextSec.setClickable(true);
            buttonNextSec.setBackgroundResource(R.drawable.login_button_shape);
            buttonNextSec.setTextColor(getResources().getColor(R.color.nav_selected_color));
        } else {
            buttonNextSec.setClickable(false);
            buttonNextSec.setBackgroundResource(R.drawable.login_button_gay_shape);
            buttonNextSec.setTextColor(getResources().getColor(R.color.server_title_color));
        }
    }

    /**
     * 设置完成按钮样式
     *
     * @param isEnable 是否可用
     */
    private void setFinishBg(boolean isEnable) {
        // Same toggle as setLoginButtonBg, applied to the password page's finish button.
        if (isEnable) {
            alipayPswFinish.setClickable(true);
            alipayPswFinish.setBackgroundResource(R.drawable.login_button_shape);
            alipayPswFinish.setTextColor(getResources().getColor(R.color.nav_selected_color));
        } else {
            alipayPswFinish.setClickable(false);
            alipayPswFinish.setBackgroundResource(R.drawable.login_button_gay_shape);
            alipayPswFinish.setTextColor(getResources().getColor(R.color.server_title_color));
        }
    }

    @SuppressLint("ResourceAsColor")
    class TimeCount extends CountDownTimer {
        /**
         * Used as TimeCount(60000, 1000): a 60-second countdown that ticks once per second.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Makes the resend button clickable again and restores its label and colour once the
            // countdown ends.
            buttonVerCode.setText("重发验证码");
            buttonVerCode.setClickable(true);
            buttonVerCode.setTextColor(getResources().getColor(R.color.vote_title_color));
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            buttonVerCode.setClickable(false);
            // Integer division truncates. For example, 59,999 ms remaining shows as 59.
            buttonVerCode.setText("重发验证码(" + millisUntilFinished / 1000 + ")");
            buttonVerCode.setTextColor(getResources().getColor(R.color.new_info_color));
        }
    }

    /**
     * 获取验证码异步操作
     */
    public class AsyVerCode extends AsyncTask<String, Integer, Map<String, String>> {
        /**
         * Number captured at construction. doInBackground uses it and ignores the execute
         * parameters.
         */
        private String mobile;

        public AsyVerCode(String mobile) {
            this.mobile = mobile;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is dismissed in onPostExecute's finally, so it closes on every outcome
            // that reaches onPostExecute.
            startLoadingDialog(context, "验证码获取中,请稍候...");
            super.onPreExecute();
        }

        @Override
        protected Map<String, String> doInBackground(String... params) {
            Map<String, String> result = null;
            try {
                IcityDataApi icityDataApi = new IcityDataApi();
                // Any exception is caught here and leaves result null, which onPostExecute reports
                // as a network failure.
                result = icityDataApi.getAuthCode(mobile, "00D");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Map<String, String> result) {
            super.onPostExecute(result);
            try {
                if (result != null) {
                    // "0" means the code was sent and moves to the code page. "1" shows the
                    // server's res_msg. Any other code only closes the dialog. A missing res_code
                    // throws, which the catch absorbs.
                    if ("0".equals(result.get("res_code").toString())) {
                        String sendMobiles = "短信验证码已发送至 " + Cache.MOBILE;
                        sendMobile.setText(sendMobiles);
                        firstPage.setVisibility(View.GONE);
                        secondPage.setVisibility(View.VISIBLE);
                        thirdPage.setVisibility(View.GONE);
                        verCode.setFocusable(true);
                        verCode.setFocusableInTouchMode(true);
                        verCode.requestFocus();
                        // 创建验证码60秒倒计时
                        if (timeCount != null) {
                            timeCount.cancel();
                        }
                        timeCount = new TimeCount(60000, 1000);
                        timeCount.start();
                    } else if ("1".equals("" + result.get("res_code"))) {
                        Toast.makeText(activity, result.get("res_msg").toString(), Toast.LENGTH_SHORT).show();
                        // Cache.TEMP_MOBILE is cleared on both server rejection and a null result.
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
     * 验证码验证异步操作
     */
    public class AsyVerCodeValidation extends AsyncTask<String, Integer, Map<String, Object>> {
        private String mobile;

        @Override
        protected void onPreExecute() {
            startLoadingDialog(context, "验证码校验中,请稍候...");
            super.onPreExecute();
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            // Reads the number stored in Cache.MOBILE by the first step, not the value typed on
            // the code page.
            mobile = Cache.MOBILE;
            // The code passed to execute from the next-step button.
            String vercode = params[0];
            Map<String, Object> result = null;
            try {
                IcityDataApi icityDataApi = new IcityDataApi();
                // Besides the number and code, sends the device model, system version, client
                // version, IMEI and IMSI obtained from the inherited getters.
                result =
                    icityDataApi.getAuthCodeCheck(mobile, "00D", vercode, getMobileModel(), getSystemVersion(),
                        getClientVersion(), getIMEI(), getIMSI());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            try {
                if (result != null) {
                    String resCode = result.get("res_code").toString();
                    // A valid code moves to the name and ID card page. "1" shows the server
                    // message and leaves the user on the code page.
                    if ("0".equals(resCode)) {
                        firstPage.setVisibility(View.GONE);
                        secondPage.setVisibility(View.GONE);
                        thirdPage.setVisibility(View.VISIBLE);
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
                dismissLoadingDialog();
            }
        }
    }

    /**
     * Submits the payment password with the real name and ID card number, then finishes the
     * activity on success.
     */
    public class OpenWalletAsyn extends AsyncTask<String, Integer, Map<String, Object>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            locked = true;
            // progressDialog is inherited. It is indeterminate and is dismissed in onPostExecute's
            // finally.
            progressDialog = ProgressDialog.show(activity, "", "正在开通，请稍候...", true);
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            Map<String, Object> resultMap = null;
            try {
                IcityDataApi icityDataApi = new IcityDataApi();
                // Uses userName, userCardID and alipayPsw as set on the UI thread before execute,
                // together with the inherited user id and account.
                resultMap =
                    icityDataApi.updateUserAlipayPwd(getUserId_2(), getUserAccount(), alipayPsw, userName, "00A",
                        userCardID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultMap;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            try {
                // On success: show the server message, record through setPayPsw that a payment
                // password exists, finish the activity, then report task completion on threadPool
                // so the network call stays off the UI thread.
                if (result != null && "0".equals(result.get("res_code").toString())) {
                    Toast.makeText(activity, result.get("res_msg").toString(), Toast.LENGTH_SHORT).show();
                    context.setPayPsw();// 记录用户已经设置过支付密码了
                    activity.finish();
                    // 提交任务完成接口
                    threadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                sendTaskComplate(1, "620028");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } else {
                    // Any non-zero res_code shows the server's message. A null result throws here
                    // and falls through to the catch, which shows the network toast.
                    Toast.makeText(activity, result.get("res_msg").toString(), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(activity, "亲!网络不给力", Toast.LENGTH_SHORT).show();
            } finally {
                // Runs on every path, so locked is cleared and the progress dialog closed even
                // after an exception.
                locked = false;
                progressDialog.dismiss();
            }
        }
    }

    /**
     * 页面销毁时，关闭加载框
     */
    @Override
    protected void onDestroy() {
        // Cancelling the timer stops onTick and onFinish from touching the resend button after the
        // activity is destroyed.
        super.onDestroy();
        if (timeCount != null) {
            timeCount.cancel();
        }
        // 停止dialog框
        stopLoadingDialog();
    }
}
