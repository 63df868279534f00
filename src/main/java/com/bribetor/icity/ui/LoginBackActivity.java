/*
 * Login screen that switches one layout between password login and SMS-code login, then sends the
 * form to IcityDataApi on background tasks. pswLogin and fastLogin set loginType and the visible
 * fields; onClick, login and LoginAsyncTask all branch on that type. AsyVerCode requests a code
 * and, when it succeeds, unlocks the code field, enables the login button and starts the TimeCount
 * resend countdown. A successful login stores the returned user data through BaseActivity helpers,
 * may open the prize confirmation screen, and finishes. When from is "webapp", each exit sets
 * result 10002 or forwards the result of the screen it opens.
 */
package com.bribetor.icity.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.sys.InviteSpreeConfirmActivity;
import com.bribetor.icity.ui.sys.UpdatePswActivity;
import com.bribetor.icity.util.NetworkHelper;
import com.bribetor.icity.util.StringHelper;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class LoginBackActivity extends BaseActivity implements View.OnClickListener {


    /**
     * The same object as this, typed as BaseActivity for its helper methods; assigned in onCreate.
     */
    private BaseActivity context;
    private EditText loginAccount, loginPsw, loginVar;
    private TextView sendVarTv, registerButton, loginButton, fastLoginButton, forgetPsw;
    private LinearLayout loginItemLayout;

    private TextView centerTitle, shareButton;
    private RelativeLayout backButton;

    /**
     * Type codes sent to the server. The verification-code types reuse the same strings, so "00A"
     * means both fast login and login code, and "00B" means both password login and registration
     * code.
     */
    public static final String LOGIN_TYPE_PSW = "00B";
    public static final String LOGIN_TYPE_FAST = "00A";
    public static final String LOGIN_TYPE_OTHER = "00C";

    public static final String GET_VERCODE_TYPE_LOGIN = "00A";
    public static final String GET_VERCODE_TYPE_REGIST = "00B";
    public static final String GET_VERCODE_TYPE_CHANGE_PSW = "00C";
    public static final String GET_VERCODE_TYPE_UPDATE_MOBILE = "00D";

    /**
     * GET_VERCODE_TYPE_REGIST has the same value as LOGIN_TYPE_PSW, so this starts in password
     * mode; pswLogin assigns it again.
     */
    private String loginType = GET_VERCODE_TYPE_REGIST;
    /**
     * Sent with each code request; its initial value equals GET_VERCODE_TYPE_LOGIN, which
     * fastLogin also sets.
     */
    private String getVerCodeType = LOGIN_TYPE_FAST;

    /**
     * 判断是从什么地方跳转过来的，为webapp时需要向webapp页面返回结果
     */
    private String from = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_layout);
        // Null when the extra is absent; every check is written "webapp".equals(from), so null is
        // treated as a normal caller.
        this.from = getIntent().getStringExtra("from");
        context = this;
        initView();
        // Password mode is the default layout each time the screen is created.
        pswLogin();
    }

    private void initView() {
        centerTitle = (TextView) findViewById(R.id.centerTitle);
        shareButton = (TextView) findViewById(R.id.shareButton);

        loginAccount = (EditText) findViewById(R.id.login_account_et);
        loginPsw = (EditText) findViewById(R.id.login_psw_et);
        loginButton = (TextView) findViewById(R.id.login_button);
        registerButton = (TextView) findViewById(R.id.register_button);
        forgetPsw = (TextView) findViewById(R.id.forget_psw_button);
        fastLoginButton = (TextView) findViewById(R.id.fast_login_button);
        sendVarTv = (TextView) findViewById(R.id.send_var_tv);
        loginItemLayout = (LinearLayout) findViewById(R.id.login_item_layout);
        loginVar = (EditText) findViewById(R.id.login_var_et);
        backButton = (RelativeLayout) findViewById(R.id.toBack);

        centerTitle.setText("登录");
        shareButton.setText("其它方式");

        shareButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        forgetPsw.setOnClickListener(this);
        fastLoginButton.setOnClickListener(this);
        sendVarTv.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Also toggles clickability, so a greyed button ignores taps instead of calling login.
     */
    private void setLoginButtonBg(boolean isEnable) {
        if (isEnable) {
            loginButton.setClickable(true);
            loginButton.setBackgroundResource(R.drawable.login_button_shape);
            loginButton.setTextColor(getResources().getColor(R.color.nav_selected_color));
        } else {
            loginButton.setClickable(false);
            loginButton.setBackgroundResource(R.drawable.login_button_gay_shape);
            loginButton.setTextColor(getResources().getColor(R.color.server_title_color));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toBack:
                // In fast-login mode the back button returns to password mode; it closes the
                // screen only from password mode.
                if (LOGIN_TYPE_FAST.equals(loginType)) {
                    pswLogin();
                } else {
                    toBack(backButton);
                }

                break;
            case R.id.shareButton:
                Intent intent = new Intent();
                intent.setClass(context, OtherLoginAcitivity.class);
                // 10002 is the result code this screen sets for a webapp caller; the opened
                // screen's result is forwarded to that caller.
                if ("webapp".equals(from)) {
                    intent.putExtra("from", "webapp");
                    intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    startActivity(intent);
                } else {
                    startActivity(intent);
                }
                // This screen closes after starting the other screen, so going back from that
                // screen skips it.
                finish();
                break;
            case R.id.send_var_tv:
                sendVarify();
                break;
            case R.id.login_button:
                login();
                break;
            case R.id.register_button:
                gotoRegister();
                break;
            case R.id.forget_psw_button:
                forgetPsw();
                break;
            case R.id.fast_login_button:
                fastLogin();
                break;
        }
    }

    private void forgetPsw() {
        Intent intent = new Intent();
        intent.putExtra("type", GET_VERCODE_TYPE_REGIST);
        intent.setClass(context, UpdatePswActivity.class);
        startActivity(intent);
    }

    private void gotoRegister() {
        // When offline, setNetConnection is called and this screen stays open.
        if (!NetworkHelper.isConnected(context)) {
            context.setNetConnection(context);
        } else {
            Intent intent = new Intent(activity, RegisterActivity.class);
            if ("webapp".equals(from)) {
                intent.putExtra("from", "webapp");
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
            } else {
                startActivity(intent);
            }
            finish();
        }
    }

    private void sendVarify() {
        String userAccount = loginAccount.getText().toString();
        // isNumber sets its own error on the account field, so a failed check here only moves
        // focus there.
        if (isNumber(userAccount)) {
            // 发送验证码,判断是否有网络
            if (!NetworkHelper.isConnected(context)) {
                context.setNetConnection(context);
            } else {
                // The phone number and getVerCodeType arrive as key[0] and key[1] in
                // AsyVerCode.doInBackground.
                new AsyVerCode().execute(userAccount, getVerCodeType);
            }
        } else {
            loginAccount.requestFocus();
        }
    }

    /**
     * Clears the password, hides the code field and resend link, and re-enables the login button
     * that fastLogin disabled.
     */
    private void pswLogin() {
        loginType = GET_VERCODE_TYPE_REGIST;

        loginItemLayout.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        loginPsw.setVisibility(View.VISIBLE);
        loginPsw.setText("");
        sendVarTv.setVisibility(View.GONE);
        loginVar.setVisibility(View.GONE);
        setLoginButtonBg(true);
    }

    /**
     * The code field cannot take touch focus, and login stays disabled, until AsyVerCode reports
     * that a code was sent.
     */
    private void fastLogin() {
        loginType = LOGIN_TYPE_FAST;
        getVerCodeType = GET_VERCODE_TYPE_LOGIN;

        loginItemLayout.setVisibility(View.INVISIBLE);
        shareButton.setVisibility(View.INVISIBLE);
        loginPsw.setVisibility(View.GONE);
        sendVarTv.setVisibility(View.VISIBLE);
        loginVar.setVisibility(View.VISIBLE);
        loginVar.setText("");
        loginVar.setFocusableInTouchMode(false);
        setLoginButtonBg(false);
    }

    /**
     * Checks the number, then the password or code for the current mode, and passes [loginType,
     * account, secret] to LoginAsyncTask, which reads them in that order. A loginType matching
     * neither constant sends an empty secret.
     */
    private void login() {
        String userAccount = loginAccount.getText().toString();
        if (!isNumber(userAccount)) {
            loginAccount.requestFocus();
            return;
        }
        String psw = "";
        if (LOGIN_TYPE_PSW.equals(loginType)) {
            psw = loginPsw.getText().toString();
            if (StringHelper.isBlank(psw)) {
                loginPsw.setError(Html.fromHtml("<font color=#808183>请输入密码</font>"));
                loginPsw.requestFocus();
                return;
            }
        } else if (LOGIN_TYPE_FAST.equals(loginType)) {
            psw = loginVar.getText().toString();
            if (StringHelper.isBlank(psw)) {
                loginVar.setError(Html.fromHtml("<font color=#808183>请输入验证码</font>"));
                loginVar.requestFocus();
                return;
            }
        }
        hideCommentInput();
        new LoginAsyncTask().execute(loginType, userAccount, psw);
    }

    /**
     * Accepts only non-blank strings of exactly 11 characters whose first character is '1'; the
     * other characters are not checked. For example, "13800000000" passes and "2380000000" fails
     * on length. Every rejection also sets an error hint on loginAccount.
     */
    private boolean isNumber(String mobile) {
        boolean isCorrent = true;
        if (StringUtils.isNotBlank(mobile)) {
            // 是否是11位
            if (mobile.length() == 11) {
                // 判断第一位是不是1
                if (!mobile.substring(0, 1).equals("1")) {
                    isCorrent = false;
                    loginAccount.setError(Html.fromHtml("<font color=#808183>手机号码格式不对</font>"));
                }
            } else {
                isCorrent = false;
                loginAccount.setError(Html.fromHtml("<font color=#808183>手机号码格式不对</font>"));
            }
        } else {
            isCorrent = false;
            loginAccount.setError(Html.fromHtml("<font color=#808183>请输入手机号码</font>"));
        }
        return isCorrent;
    }

    /**
     * 从webapp进入时，按返回键需设置结果返回到webapp页面
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK is consumed here and returns true, so the default handling never runs; other keys
        // go to the superclass.
        boolean bRtn = false;
        // 点了back键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 关闭这页，回到webapp页
            if ("webapp".equals(from)) {
                Intent it = new Intent();
                // The same 10002 code is set by toBack and by the successful login path, so the
                // web caller gets one result code for every close started here.
                setResult(10002, it);
            }

            finish();
            bRtn = true;
        } else {
            bRtn = super.onKeyDown(keyCode, event);
        }
        return bRtn;
    }

    public void toBack(View view) {
        if ("webapp".equals(from)) {
            //关闭这页，回到webapp页
            Intent it = new Intent();
            setResult(10002, it);
        }
        finish();

    }

    /**
     * If no view has focus, getCurrentFocus is null; the exception is caught and the keyboard is
     * left as it is.
     */
    private void hideCommentInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            imm.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 关闭加载框，避免Dialog导致窗口泄露
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog and stops the countdown so neither outlives the activity; timeCount
        // stays null unless a code was requested successfully.
        stopLoadingDialog();
        if (timeCount != null) {
            timeCount.cancel();
        }
    }

    /**
     * Requests a verification code off the UI thread; its params are the phone number, then the
     * code type.
     */
    public class AsyVerCode extends AsyncTask<String, Integer, Map<String, String>> {
        String userAccount;
        String verType;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Map<String, String> doInBackground(String... key) {
            // Stays null if the request throws; onPostExecute reports that as a network problem.
            Map<String, String> authMap = null;
            userAccount = key[0];
            verType = key[1];
            try {
                IcityDataApi api = new IcityDataApi();
                authMap = api.getAuthCode(userAccount, verType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return authMap;
        }

        @Override
        protected void onPostExecute(Map<String, String> result) {
            super.onPostExecute(result);
            try {
                if (result != null) {
                    // res_code "0" means the code was sent. A missing res_code or res_msg throws,
                    // and the catch below swallows it without a toast.
                    if ("0".equals(result.get("res_code").toString())) {
                        Toast.makeText(activity, "验证码获取成功", Toast.LENGTH_SHORT).show();
                        loginVar.setFocusableInTouchMode(true);
                        loginVar.requestFocus();
                        // 60000 ms in total with 1000 ms ticks gives a one-minute resend lockout;
                        // each success creates a new timer.
                        timeCount = new TimeCount(60000, 1000);
                        timeCount.start();
                        setLoginButtonBg(true);
                    } else {
                        Toast.makeText(activity, result.get("res_msg")
                                .toString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, "亲！网络不给力", Toast.LENGTH_SHORT)
                            .show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Logs in on a background thread with params [type, account, secret]. The secret goes to psw
     * for type "00B" and to verCode for type "00A", and the other field stays empty.
     */
    private class LoginAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {

        String type = "";
        String psw = "";
        String userAccount = "";
        String verCode = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            context.startLoadingDialog(context, "正在登录,请稍候...");
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            // For any other type, account and secret stay empty and the request is sent without
            // them.
            if (params != null && params.length > 0) {
                type = params[0];
                if (GET_VERCODE_TYPE_REGIST.equals(type)) {
                    userAccount = params[1];
                    psw = params[2];
                } else if (GET_VERCODE_TYPE_LOGIN.equals(type)) {
                    userAccount = params[1];
                    verCode = params[2];
                }
            }
            IcityDataApi api = new IcityDataApi();
            Map<String, Object> result = null;
            try {
                // Device model and OS release come from Build; getIMEI and getIMSI are called
                // here, on the background thread.
                result = api.login(Build.MODEL, Build.VERSION.RELEASE,
                        userAccount, "", "1", context.getClientVersion(),
                        psw, verCode, "", getIMEI(), getIMSI(), type, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            // A null or empty result, including one from a request that threw, gets the generic
            // connection toast.
            dismissLoadingDialog();
            if (result != null && !result.isEmpty()) {
                String res_code = StringHelper.convertToString(result
                        .get("res_code"));
                String res_msg = StringHelper.convertToString(result
                        .get("res_msg"));
                if ("0".equals(res_code)) {
                    // User data comes from "content", while is_signin, is_admin, my_info and
                    // prize_info are read from the top level of the response.
                    @SuppressWarnings("unchecked")
                    Map<String, Object> resultMap = (Map<String, Object>) result
                            .get("content");
                    String is_signin = StringHelper.convertToString(result
                            .get("is_signin"));
                    String is_admin = StringHelper.convertToString(result
                            .get("is_admin"));

                    @SuppressWarnings("unchecked")
                    Map<String, Object> my_info = (Map<String, Object>) result
                            .get("my_info");
                    context.setIsAdmin(is_admin);
                    context.setSignin(is_signin);
                    context.setUserInfo(resultMap);
                    // my_info is optional; the stored settings are replaced only when the server
                    // sends it.
                    if (my_info != null) {
                        context.savaInitParams(my_info);
                    }

                    context.sendUnReadCommentBroadCast(context);

                    // 有奖励信息时弹出领奖确认页
                    Map<String, Object> prize_info = (Map<String, Object>) result
                            .get("prize_info");
                    // The prize screen starts before finish, so it is shown once this screen
                    // closes.
                    if (prize_info != null && !prize_info.isEmpty()) {
                        Intent intent = new Intent(context,
                                InviteSpreeConfirmActivity.class);
                        intent.putExtra("prize_type", StringHelper.convertToString(prize_info
                                .get("prize_type")));
                        startActivity(intent);
                    }

                    if ("webapp".equals(from)) {
                        //关闭这页，回到webapp页
                        Intent it = new Intent();
                        setResult(10002, it);
                    }

                    //绑定极光
                    context.setJpushAliasAndTag(context, getUserAccount());
                    // The screen closes only on success; after a failure toast the form stays open
                    // for another attempt.
                    finish();
                } else {
                    Toast.makeText(context, res_msg,
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "请检查网络连接!!", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * 验证码倒计时
     */
    private TimeCount timeCount;

    /**
     * Drives the resend link: during ticks it is unclickable and shows a seconds countdown, and
     * when time runs out it is enabled again.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Only onFinish makes the link clickable again; cancelling the timer in onDestroy
            // means this never runs.
            sendVarTv.setText("重发验证码");
            sendVarTv.setClickable(true);
            sendVarTv.setTextColor(getResources().getColor(
                    R.color.vote_title_color));
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            sendVarTv.setClickable(false);
            // Integer division truncates, e.g. 59600 ms remaining shows 59.
            sendVarTv.setText("重发验证码" + millisUntilFinished / 1000 + "秒");
            sendVarTv.setTextColor(getResources()
                    .getColor(R.color.new_info_color));
        }
    }


}
