/*
 * Edits one profile field of the signed-in user, chosen by the "type" extra: nickname for "00A",
 * sex for "00B", mobile number for "00C". initView shows only that field's layout and wires its
 * listeners. Each save listener fills the shared fields userMobile, sex, userNick and voercode,
 * blanking the ones it does not use, then starts SaveUserInfoAsync, which sends all four. A mobile
 * change takes two steps: AsyVerCode requests a code and, on success, switches to the code-entry
 * page and starts the TimeCount resend countdown; the same button then submits the 4-character
 * code. On a successful save the stored value is updated and the screen finishes.
 */
package com.bribetor.icity.ui.sys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.NetworkHelper;
import com.bribetor.icity.util.StringHelper;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class UserInfoSetActivity extends BaseActivity {
    /**
     * This activity itself, kept so that listeners and inner tasks can pass it to the base-class
     * helpers.
     */
    private BaseActivity context;
    private TextView buttonVerCode;
    private LinearLayout secondPage;
    private TextView sendMobile;
    private EditText verCode;
    /**
     * Picks the branch in initView; a value other than the three codes wires no save path.
     */
    String type = "";
    private TextView centerTitle;
    private TextView shareButton;
    private LinearLayout sexLayout;
    private RelativeLayout userNameLayout;
    private RelativeLayout userMobileLayout;
    private RelativeLayout sexManLayout;
    private RelativeLayout sexWomanLayout;
    private ImageView sexMan;
    private ImageView sexWoman;
    private EditText userNameEt;
    private EditText userMobileEt;
    private ImageView userNameDel;
    private ImageView userMobileDel;
    /**
     * These four fields are read by SaveUserInfoAsync on its background thread, so each listener
     * sets all of them before starting it.
     */
    private String userMobile;
    private String sex;
    private String userNick;
    private String voercode;
    // 验证码倒计时
    private TimeCount timeCount;
    private ImageView user_name_delete;
    /**
     * When this is "webapp", a successful save sets result code 10004 before finishing.
     */
    String from = "";
    /**
     * Nickname save clicks do nothing while this is false; the text watcher sets it.
     */
    private boolean isuserNickChange = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_set_layout);
        context = this;
        // Both extras are null when absent; every later check puts the literal first, so null just
        // matches no branch.
        type = getIntent().getStringExtra("type");
        from = getIntent().getStringExtra("from");
        initView();
    }

    private void initView() {
        centerTitle = (TextView) findViewById(R.id.centerTitle);
        shareButton = (TextView) findViewById(R.id.shareButton);
        sexLayout = (LinearLayout) findViewById(R.id.sex_layout);
        userNameLayout = (RelativeLayout) findViewById(R.id.user_name_layout);
        userMobileLayout = (RelativeLayout) findViewById(R.id.user_mobile_layout);
        sexManLayout = (RelativeLayout) findViewById(R.id.sex_man_layout);
        sexWomanLayout = (RelativeLayout) findViewById(R.id.sex_woman_layout);
        sexMan = (ImageView) findViewById(R.id.sex_man);
        sexWoman = (ImageView) findViewById(R.id.sex_woman);
        userNameEt = (EditText) findViewById(R.id.user_name);
        userMobileEt = (EditText) findViewById(R.id.user_mobile);
        userNameDel = (ImageView) findViewById(R.id.user_name_delete);
        userMobileDel = (ImageView) findViewById(R.id.user_mobile_delete);
        sendMobile = (TextView) findViewById(R.id.send_mobile);
        verCode = (EditText) findViewById(R.id.vercode_tip);
        buttonVerCode = (TextView) findViewById(R.id.send_again);
        secondPage = (LinearLayout) findViewById(R.id.second_page);
        userNameDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userNameEt.setText("");
            }
        });
        userMobileDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userMobileEt.setText("");
            }
        });

        // Resend button: it starts a new 60-second countdown and requests a code for userMobile,
        // the number stored when step one was submitted.
        buttonVerCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no connection, no countdown starts and no code is requested.
                if (!NetworkHelper.isConnected(context)) {
                    context.setNetConnection(context);// 网络有问题
                } else {
                    verCode.setText("");
                    timeCount = new TimeCount(60000, 1000);
                    timeCount.start();
                    // 重新发送请求
                    try {
                        // The "" argument is ignored; doInBackground uses the number given to the
                        // constructor.
                        new AsyVerCode(userMobile).execute("");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // In the nickname branch, the save label starts light grey (187) and turns darker (102)
        // only while the text differs from the stored nickname.
        if ("00A".equals(type)) {
        	isuserNickChange=false;
            centerTitle.setText("设置昵称");
            shareButton.setText("保存");
            shareButton.setTextColor(Color.rgb(187, 187, 187));
            shareButton.setClickable(false);
            shareButton.setVisibility(View.VISIBLE);
            sexLayout.setVisibility(View.GONE);
            userMobileLayout.setVisibility(View.GONE);
            userNameLayout.setVisibility(View.VISIBLE);
            if (StringHelper.isNotBlank(getUserNick())) {
                userNameEt.setText(getUserNick());
            }
            userNameEt.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The watcher detaches itself while it runs and reattaches at the end,
                    // restoring the cursor to the position it read first.
                    userNameEt.removeTextChangedListener(this);
                    int index = userNameEt.getSelectionStart();
                    // The untrimmed text is compared. With stored nickname "abc", typing "abcd"
                    // enables saving, and deleting back to "abc" disables it again. A trailing
                    // space also counts as a change, though the save trims it.
                    if (!userNameEt.getText().toString().equals(getUserNick())) {
                        shareButton.setTextColor(Color.rgb(102, 102, 102));
                        isuserNickChange = true;
                    } else {
                        shareButton.setTextColor(Color.rgb(187, 187, 187));
                        isuserNickChange = false;
                    }
                    userNameEt.setSelection(index);
                    userNameEt.addTextChangedListener(this);
                }
            });
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	
                    // Only the nickname is sent; the other request fields go as empty strings.
                    userMobile = "";
                    sex = "";
                    voercode = "";
                    userNick = userNameEt.getText().toString().trim();
                    if (isuserNickChange) {
                        userNick = userNameEt.getText().toString().trim();
                        // A nickname that is blank after trimming shows an error on the field, and
                        // no request is made.
                        if (StringHelper.isBlank(userNick)) {
                            userNameEt.setError(Html.fromHtml("<font color=#808183>" + "用户昵称不能为空!" + "</font>"));
                        } else {
                            new SaveUserInfoAsync().execute();
                        }
                    }
                }
            });
        } else if ("00B".equals(type)) {
            centerTitle.setText("设置性别");
            shareButton.setVisibility(View.GONE);
            sexLayout.setVisibility(View.VISIBLE);
            userMobileLayout.setVisibility(View.GONE);
            userNameLayout.setVisibility(View.GONE);
            // The stored sex sets the initial check mark. For a value other than "男" or "女", both
            // icons keep their layout defaults and sex stays unchanged.
            String mSex = getUserSex();
            if (StringHelper.isNotBlank(mSex)) {
                if ("男".equals(getUserSex())) {
                    sexMan.setVisibility(View.VISIBLE);
                    sexWoman.setVisibility(View.INVISIBLE);
                    sex = "男";
                } else if ("女".equals(getUserSex())) {
                    sexMan.setVisibility(View.INVISIBLE);
                    sexWoman.setVisibility(View.VISIBLE);
                    sex = "女";
                }
            }
            // There is no save button here: each tap saves at once, even when it repeats the
            // stored value.
            sexManLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userMobile = "";
                    sex = "男";
                    voercode = "";
                    userNick = "";
                    sexMan.setVisibility(View.VISIBLE);
                    sexWoman.setVisibility(View.INVISIBLE);
                    new SaveUserInfoAsync().execute();
                }
            });
            sexWomanLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userMobile = "";
                    sex = "女";
                    voercode = "";
                    userNick = "";
                    sexMan.setVisibility(View.INVISIBLE);
                    sexWoman.setVisibility(View.VISIBLE);
                    new SaveUserInfoAsync().execute();
                }
            });
        } else if ("00C".equals(type)) {
            // The stored number is prefilled, and its presence chooses between the "修改" and "完善"
            // titles.
            if(StringHelper.isNotBlank(getUserMobile())) {
            	userMobileEt.setText(getUserMobile());
            	centerTitle.setText("修改联系方式");
            } else {
            	centerTitle.setText("完善联系方式");
            }
            shareButton.setText("下一步");
            shareButton.setVisibility(View.VISIBLE);
            sexLayout.setVisibility(View.GONE);
            userMobileLayout.setVisibility(View.VISIBLE);
            userNameLayout.setVisibility(View.GONE);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The step is read from the layout: the mobile entry visible means step one
                    // (request a code); AsyVerCode hides it on success, which makes the next click
                    // step two.
                    if (userMobileLayout.getVisibility() == View.VISIBLE) {
                        userMobile = userMobileEt.getText().toString();
                        sex = "";
                        voercode = "";
                        userNick = "";
                        // Only a number that passes isNumber triggers a code request; otherwise
                        // the field shows an error.
                        if (isNumber(userMobile)) {
                            new AsyVerCode(userMobile).execute();
                        }
                    } else {
                        voercode = "" + verCode.getText();
                        // The code must be exactly 4 characters. "123" or "12345" shows the error;
                        // "1234" saves with the userMobile kept from step one.
                        if (!StringHelper.isBlank(voercode)&&voercode.length()==4) {
                            new SaveUserInfoAsync().execute();
                        } else {
                            verCode.setError("请输入4位验证码");
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns true only for a non-blank, 11-character string starting with "1", and sets an error
     * on the field for each failing case. For example, "13800000000" passes, while "23800000000"
     * and "1380000" fail. The other ten characters are not checked.
     */
    private boolean isNumber(String mobile) {
        boolean valid = true;
        if (StringUtils.isNotBlank(mobile)) {
            if (mobile.length() == 11) {
                if (!mobile.substring(0, 1).equals("1")) {
                    userMobileEt.setError(Html.fromHtml("手机号码格式不对>"));
                    valid = false;
                }
            } else {
                userMobileEt.setError(Html.fromHtml("手机号码格式不对"));
                valid = false;
            }
        } else {
            userMobileEt.setError(Html.fromHtml("请输入手机号码"));
            valid = false;
        }
        return valid;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is cancelled so that its callbacks stop updating the resend button after the
        // activity is gone.
        if (timeCount != null) {
            timeCount.cancel();
        }
        stopLoadingDialog();
    }

    /**
     * Drives the resend button: it is disabled and shows the seconds left on each tick, then
     * becomes clickable again when the count finishes.
     */
    @SuppressLint("ResourceAsColor")
	class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            buttonVerCode.setText("重发验证码");
            buttonVerCode.setClickable(true);
            buttonVerCode.setTextColor(getResources().getColor(R.color.vote_title_color));
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            buttonVerCode.setClickable(false);
            // Integer division drops the remainder, so 42700 ms left shows as "重发验证码(42)".
            buttonVerCode.setText("重发验证码(" + millisUntilFinished / 1000 + ")");
            buttonVerCode.setTextColor(getResources().getColor(R.color.new_info_color));
        }
    }

    /**
     * Shows a loading dialog, sends the user id, account and the four shared fields (with "" as
     * the fourth argument), then applies the reply on the UI thread.
     */
    private class SaveUserInfoAsync extends AsyncTask<String, Void, Map<String, Object>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startLoadingDialog(context, "正在保存,请稍候...");
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            IcityDataApi api = new IcityDataApi();
            Map<String, Object> map = null;
            try {
                // Any exception leaves map null, so onPostExecute shows a network error toast and
                // the screen stays open.
                map = api.saveUserInfo(getUserId_2(), getUserAccount(), userMobile,
                    "", sex, userNick, voercode);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return map;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            dismissLoadingDialog();
            // When the result is null or empty, a network error toast is shown.
            if (result != null && !result.isEmpty()) {
                String code = StringHelper.convertToString(result.get("res_code"));
                String msg = StringHelper.convertToString(result.get("res_msg"));
                // A res_code of "0" means success; any other code only shows res_msg and leaves
                // the screen open.
                if ("0".equals(code)) {
                    // Only the field matching this screen's type is written back to the stored
                    // profile.
                    if ("00A".equals(type)) {
                        context.setUserNick(userNick);
                    } else if ("00B".equals(type)) {
                        context.setUserSex(sex);
                    } else if ("00C".equals(type)) {
                        context.setUserMobile(userMobile);
                    }
                    // 任务完成标记
                    if (StringHelper.isNotBlank(context.getUserNick())
                            && !context.getUserNick().toLowerCase().equals("null")
                            && StringHelper.isNotBlank(context.getUserMobile())
                            && !context.getUserMobile().toLowerCase().equals("null")
                            && StringHelper.isNotBlank(context.getHeadImg())
                            && !context.getHeadImg().toLowerCase().equals("null")) {
                        // Runs only when nickname, mobile and head image are all non-blank and not
                        // the text "null"; sendTaskComplate(1, "620019") runs on threadPool, and
                        // its failures are only printed.
                        threadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    sendTaskComplate(1, "620019");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    if("webapp".equals(from)) {
                    	Intent it = new Intent();
                    	UserInfoSetActivity.this.setResult(10004, it);
                    }
                    finish();
                }
                // The server's res_msg is shown on success and on failure; calling finish() first
                // does not stop the toast.
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "亲！网络不给力", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 获取验证码异步调用类
     */
    public class AsyVerCode extends AsyncTask<String, Integer, Map<String, String>> {
        /**
         * The number is fixed at construction, so edits to the field after the task starts do not
         * change the request.
         */
        private String mobile;

        public AsyVerCode(String mobile) {
            this.mobile = mobile;
        }

        @Override
        protected void onPreExecute() {
            startLoadingDialog(context, "验证码获取中,请稍候...");
            super.onPreExecute();
        }

        @Override
        protected Map<String, String> doInBackground(String... params) {
            Map<String, String> authCode = null;
            try {
                IcityDataApi api = new IcityDataApi();
                // An exception leaves authCode null, which leads to the network toast in
                // onPostExecute.
                authCode = api.getAuthCode(mobile, "00D");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return authCode;
        }

        @Override
        protected void onPostExecute(Map<String, String> result) {
            super.onPostExecute(result);
            try {
                if (result != null) {
                    // If res_code is missing, toString() throws; the catch prints it, and finally
                    // still dismisses the dialog.
                    if ("0".equals(result.get("res_code").toString())) {
                        String sendMobiles = "短信验证码已发送至 " + mobile;
                        sendMobile.setText(sendMobiles);
                        // Switches to the code page and renames the button to "保存"; hiding the
                        // mobile layout is what moves the shareButton listener to step two.
                        userMobileLayout.setVisibility(View.GONE);
                        secondPage.setVisibility(View.VISIBLE);
                        shareButton.setText("保存");
                        verCode.setFocusable(true);
                        verCode.setFocusableInTouchMode(true);
                        verCode.requestFocus();
                        //点击获取验证码后倒计时
                        if (timeCount != null) {
                            timeCount.cancel();
                        }
                        timeCount = new TimeCount(60000, 1000);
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
                // Runs on every path, including a thrown parse, so the loading dialog never stays
                // up.
                dismissLoadingDialog();
            }
        }
    }
}
