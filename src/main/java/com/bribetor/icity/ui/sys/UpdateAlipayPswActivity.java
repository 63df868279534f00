/*
 * A two-step form that sets a payment password after an ID card check. The first page takes an ID
 * card number in the input_mobile field. Utility.checkIdcard checks it on the device, and
 * AsyVerCodeValidation then sends it to the server under code "00B". A res_code of "0" swaps in
 * the third page, where ChangePswAsy submits a 6-digit password together with the idcard field
 * saved in step one, under code "00C". The activity finishes on success. Each button's clickable
 * state and text colour are kept in step with the input length through TextWatcher callbacks.
 */
package com.bribetor.icity.ui.sys;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.Utility;

import java.util.Map;

public class UpdateAlipayPswActivity extends BaseActivity {

    /**
     * Tracks whether the password is shown in plain text; false matches the masked mode set in
     * findViewById.
     */
    boolean mbDisplayFlg = false;
    private Boolean  locked = false;
    private TextView centerTitle;
    private TextView shareButton;

    private BaseActivity context;
    private TextView buttonNext;
    private TextView buttonFinish;
    private EditText mobile;
    private EditText inputPassword;
    /**
     * Trimmed password captured on the finish click and passed to ChangePswAsy.
     */
    private String   inputPasswords = "";
    private  String   mobiles = "";
    /**
     * Updated on every edit of the ID field, and read by afterTextChanged to decide whether the
     * next button stays enabled.
     */
    private int mobileSize = 0;
    private int inputPasswordSize = 0;

    private LinearLayout firstPage;
    private LinearLayout thirdPage;
    private LinearLayout visibleTip;
    private ImageView visible_btn;
    /**
     * Set only just before the verification task starts, so the password request carries the
     * number that was sent for checking.
     */
    private String idcard="";
    private  String title="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, or Android throws at runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_alipay_pws_layout);
        this.activity = this;
        this.context = this;
        title = getIntent().getStringExtra("app_title");
        // View lookup has to run before initView, because initView attaches listeners to these
        // fields.
        findViewById();
        initView();
    }
    protected void findViewById() {
        mobile=(EditText) findViewById(R.id.input_mobile);
        buttonNext=(TextView) findViewById(R.id.login_next_step);
        inputPassword=(EditText) findViewById(R.id.input_password);
        inputPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        visibleTip=(LinearLayout) findViewById(R.id.visible_tip);
        buttonFinish=(TextView) findViewById(R.id.login_finish);
        firstPage = (LinearLayout) findViewById(R.id.first_page);
        thirdPage = (LinearLayout) findViewById(R.id.third_page);
        visible_btn = (ImageView)findViewById(R.id.visible_btn);
        visible_btn.setBackgroundResource(R.drawable.login_visible);
        centerTitle = (TextView) findViewById(R.id.centerTitle);
        centerTitle.setText(title);
        shareButton = (TextView)findViewById(R.id.shareButton);
        shareButton.setVisibility(View.GONE);
    }

    // 初始化页面显示和各控件的监听事件
    protected void initView() {
        // Starts on the ID card page; the password page stays hidden until the server accepts the
        // ID.
        firstPage.setVisibility(View.VISIBLE);
        thirdPage.setVisibility(View.GONE);
        //给身份证号输入框设置监听事件
        mobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
                mobileSize = s.length();
            }
            @Override
            public void beforeTextChanged(CharSequence arg0,int start, int count, int after) {
                // Each edit first enables the button; afterTextChanged then takes it back when the
                // length is too short.
                buttonNext.setClickable(true);
                buttonNext.setTextColor(getResources().getColor(R.color.nav_selected_color));
            }
            @Override
            public void afterTextChanged(Editable arg0) {
                // An ID of 10 characters or fewer leaves the button greyed out, while 11 keeps it
                // enabled. TextWatcher fires before, on and then after each edit, so mobileSize
                // already holds the new length here.
                if(mobileSize <= 10){
                    buttonNext.setClickable(false);
                    buttonNext.setTextColor(getResources().getColor(R.color.server_title_color));
                }
            }
        });
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobiles=mobile.getText()+"";
                if (StringHelper.isBlank(mobiles)){
                    mobile.setError(Html.fromHtml("<font color=#808183>请输入身份证号码</font>"));
                }else if(Utility.checkIdcard(mobiles)){
                    if(getNetWorkState()){
                        try {
                            // Saved before the task runs so ChangePswAsy can send it later.
                            idcard = mobiles;
                            new AsyVerCodeValidation().execute(mobiles);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        // With no network the request is skipped, and the base activity's
                        // connection handler is called instead.
                        context.setNetConnection(context);
                    }
                }else{
                    mobile.setError(Html.fromHtml("<font color=#808183>请输入正确的身份证号码</font>"));
                }
            }
        });
        //给密码设置监听事件
        inputPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
                inputPasswordSize = s.length();
            }
            @Override
            public void beforeTextChanged(CharSequence arg0,int start, int count, int after) {
                buttonFinish.setClickable(true);
                buttonFinish.setTextColor(getResources().getColor(R.color.nav_selected_color));
            }
            @Override
            public void afterTextChanged(Editable arg0) {
                // Only an empty field disables the finish button; length rules are enforced on
                // click.
                if(inputPasswordSize ==0){
                    buttonFinish.setClickable(false);
                    buttonFinish.setTextColor(getResources().getColor(R.color.server_title_color));
                }
            }
        });
        buttonFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputPasswords = (inputPassword.getText()+"").trim();
                // Blank input keeps its text and just takes focus. A wrong length, such as 5 or 7
                // characters, clears the field so the user re-enters all six.
                if (inputPasswords.length() == 0) {// 新密码为空
                    inputPassword.requestFocus();
                    inputPassword.setError(Html.fromHtml("<font color=#808183>支付密码不能为空</font>"));
                } else if (inputPasswords.length() != 6) {// 密码不是6位
                    inputPassword.setText("");
                    inputPassword.setError(Html.fromHtml("<font color=#808183>请输入6位支付密码</font>"));
                    } else {
                        if (getNetWorkState()) {
                            try {
                                new ChangePswAsy().execute(inputPasswords);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            setNetConnection(context);
                        }
                    }
                // Runs after every click, whichever branch above was taken.
                buttonFinish.setInputType(InputType.TYPE_NULL);
            }
        });
        // This must follow setOnClickListener, because registering a click listener makes a view
        // clickable again; it leaves the finish button off until the user types.
        buttonFinish.setClickable(false);
        visibleTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between plain and masked text, and swaps the eye icon to match the new
                // mode.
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
     * Sends the ID card number to the server on a background thread and decides whether the user
     * may move on to the password page.
     */
    public class AsyVerCodeValidation extends AsyncTask<String, Integer,Map<String, Object>> {
        @Override
        protected void onPreExecute() {
            // 显示进度条
            startLoadingDialog(context, "身份证验证中,请稍候...");
            super.onPreExecute();
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            String vercode = params[0];
            Map<String, Object> map = null;
            try {
                IcityDataApi api = new IcityDataApi();
                // The ID number is passed in the vercode position with action code "00B", and both
                // password arguments are empty strings.
                map = api.updateUserPwd(getUserId_2(), getUserAccount(), "", "", "00B", vercode, context.getClientVersion(),context.getIMEI(),context.getIMSI(),context.getMobileModel(),context.getSystemVersion());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stays null when the API call throws, which onPostExecute reports as a network
            // problem.
            return map;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            try {
                if(result != null){
                    String resCode = result.get("res_code").toString();
                    // "0" moves to the password page and "1" shows the server's message; any other
                    // code closes the dialog with no feedback.
                    if("0".equals(resCode)){
                        firstPage.setVisibility(View.GONE);
                        thirdPage.setVisibility(View.VISIBLE);
                        inputPassword.requestFocus();
                    }else if ("1".equals(resCode)){
                        Toast.makeText(activity,result.get("res_msg").toString(),Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(activity, "亲！网络不给力", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                // Closes the loading dialog on every path, including exceptions while reading the
                // map.
                dismissLoadingDialog();
            }
        }
    }
    /**
     * Submits the new password with the verified ID card number and closes the activity when the
     * server accepts it.
     */
    public class ChangePswAsy extends AsyncTask<String, Integer, Map<String, Object>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Raised for the length of the request and cleared in onPostExecute's finally block.
            locked = true;
            // An indeterminate ProgressDialog from the base activity's field, separate from the
            // loading dialog used in step one.
            progressDialog = ProgressDialog.show(activity, "", "正在提交，请稍候...",true);
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            String psw = params[0];
            Map<String, Object> map = null;
            try {
                IcityDataApi api = new IcityDataApi();
                // Uses idcard from step one rather than re-reading the input field, with action
                // code "00C".
                map = api.updateUserAlipayPwd(getUserId_2(),getUserAccount(), psw, "","00C", idcard);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return map;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            try {
                // Success needs both a non-null map and res_code "0"; only then is the click event
                // logged and the screen closed.
                if(result != null && "0".equals(result.get("res_code").toString())){
                    context.viewClick(context,"Event4_Pay_Password");
                    Toast.makeText(activity, result.get("res_msg").toString(), Toast.LENGTH_SHORT).show();
                    activity.finish();
                }else{
                    Toast.makeText(activity, result.get("res_msg").toString(), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                 // Any exception while reading the result, such as a missing key, ends up here.
                 Toast.makeText(activity, "亲!网络不给力", Toast.LENGTH_SHORT).show();
            }finally{
                locked = false;
                // Runs on every path so the dialog opened in onPreExecute never stays on screen.
                progressDialog.dismiss();
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Gives the base activity a chance to close its loading dialog when the activity goes
        // away.
        stopLoadingDialog();
    }
}
