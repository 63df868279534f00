/*
 * Runs a phone-number sign-in screen inside one activity, covering password login, SMS-code quick
 * login, registration, password reset and third-party login through ShareSDK platforms and the
 * CtAuth SDK. The current step is held in nextType. Each toXxx method rewrites the shared views'
 * visibility and labels and sets nextType, and the left, right and resend listeners branch on it,
 * so a step only behaves correctly after its toXxx method has run. Network calls run in AsyncTask
 * subclasses whose onPostExecute either moves to the next step or stores the returned user data on
 * the BaseActivity and finishes. Four 60-second TimeCount timers, one per code-sending flow,
 * decide whether a tap reuses a code already sent or requests a new one. Third-party results reach
 * pfListen, pass through mHandler as Messages, and end in ThirdAsyRecom, which may send an account
 * with no mobile through the improve-mobile and update-mobile steps.
 */
package com.bribetor.icity.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.chinatelecom.account.lib.auth.AuthResultListener;
import cn.com.chinatelecom.account.lib.auth.CtAuth;
import cn.com.chinatelecom.account.lib.model.AuthResultModel;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.app.EventAppActivity;
import com.bribetor.icity.ui.circle.widget.anim.AnimHelper;
import com.bribetor.icity.ui.circle.widget.anim.LoginSwitchAnimator;
import com.bribetor.icity.ui.sys.InviteSpreeConfirmActivity;
import com.bribetor.icity.util.AndroidHelper;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.MD5Util;
import com.bribetor.icity.util.StringHelper;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements OnClickListener{
	/**
	 * The same activity typed as BaseActivity, used by inner tasks and listeners to reach the
	 * shared dialog, session and device helpers.
	 */
	private BaseActivity context;
	
	/**
	 * Values of nextType. Each names the step on screen and selects what leftBtn, rightBtn and
	 * resendTv do; the LOGIN_* keys are also the type tags of the matching TimeCount timers.
	 */
	private static final String LOGIN_INPUT_MOBILE = "login_input_mobile";
	private static final String LOGIN_INPUT_PSW = "login_input_psw";
	private static final String LOGIN_REGISTER = "login_register";
	private static final String LOGIN_FAST_LOGIN = "login_fast_login";
	private static final String LOGIN_FORGET_PSW = "login_forget_psw";
	
	/**
	 * Type codes sent to IcityDataApi.login. AsyVerCode and AsyVerCodeValidation reuse
	 * LOGIN_TYPE_PSW as the registration request type and LOGIN_TYPE_FAST as the quick-login
	 * request type.
	 */
	public static final String LOGIN_TYPE_PSW = "00B";//密码登录
	public static final String LOGIN_TYPE_FAST = "00A";//快捷登录
	
	/**
	 * Broadcast action sent when a third-party login or the mobile update completes.
	 */
	public static final String OTHER_LOGIN_SUCCESS = "other_login_success";
	
	/**
	 * Steps for a third-party account that has no mobile: first enter the number, then confirm it
	 * with an SMS code.
	 */
	private static final String IMPROVE_MOBILE = "improve_mobile";
	private static final String UPDATE_MOBILE = "update_mobile";
	
	private RelativeLayout loginContentRl;
	private RelativeLayout mobileShowRl;
	private RelativeLayout vercodeRl;
	private RelativeLayout pswRl;
	private TextView mobileTv;
	private TextView resendTv;
	private TextView timerTv;
	private EditText mobileEt;
	private EditText vercodeEt;
	private EditText passwordEt;
	private TextView leftBtn, rightBtn;
	private ImageView pswVisibleBt;
	
	/**
	 * Empty until initView ends with toInputMobile; after that it always holds one of the step
	 * keys above.
	 */
	private String nextType="";
	
	/**
	 * Number typed on the input-mobile or improve-mobile step. Every later request and mobileTv
	 * reuse it, so it must be set before any code, login or registration task starts.
	 */
	private String mobile="";
	
	private RelativeLayout loginTipRl;
	private TextView fastLoginTv;
	private TextView forgetPswTv;
	
	private TextView centerTipTv;
	
	private TextView firstLine;
	private TextView secondLine;
	
	
	/**
	 * Mirrors whether passwordEt shows plain text; setPswVisibleOrNo keeps it in sync so the eye
	 * button toggles from the true state.
	 */
	private boolean pswIsShow = false;
	
	/**
	 * 注册验证码计时器
	 */
	private TimeCount registerVercodeTimer;
	/**
	 * Becomes true when the register timer's onFinish runs. A null timer or a true flag means the
	 * old code has expired and a new one must be requested.
	 */
	private boolean registerIsFinish = false;
	
	/**
	 * 快捷登录验证码计时器
	 */
	private TimeCount fastLoginVercodeTimer;
	/**
	 * Same rule as registerIsFinish, for the quick-login code that fastLoginTv checks.
	 */
	private boolean fastLoginIsFinish = false;
	
	/**
	 * 忘记密码计时器
	 */
	private TimeCount forgetPswVercodeTimer;
	/**
	 * Same rule for the reset code that forgetPswTv checks.
	 */
	private boolean forgetPswIsFinish = false;
	
	/**
	 * 验证码计时器
	 */
	private TimeCount inproveVercodeTimer;
	/**
	 * Reset to false each time a 00D code is sent.
	 */
	private boolean inproveIsFinish = false;
	
	/**
	 * 
	 * SSO登录需要的参数
	 * */
	
	private String userGender = "";
	/**
	 * Profile filled from the ShareSDK user info or the CtAuth result and sent by ThirdAsyRecom.
	 * On the CtAuth path userName holds the access token.
	 */
	private String userIcon="";
	private String userId="";
	private String userName="";
	private String accountType="";
	private String userAccount="";
	
		
	/**
	 * 
	 * 第三方登录界面
	 * 
	 * */
	private RelativeLayout loginWeixinLayout;
	private RelativeLayout loginQQLayout;
	private RelativeLayout loginWeiBoLayout;
	private RelativeLayout loginTianyiLayout;
	private RelativeLayout thirdLoginRl;
	private TextView background_tv;
	
	/**
	 * Full login response kept when a third-party account lacks a mobile. SaveUserInfoAsync reads
	 * user_id and user_account from it, then stores it as the session.
	 */
	private Map<String, Object> userInfoMap;
	/**
	 * Caller tag taken from the "from" extra. "webapp" and some merchant values make successful
	 * exits call setResult with 10002.
	 */
	private String from = "";
    /**
     * Passed to each LoginSwitchAnimator that animates the third-party icons.
     */
    int screenWidth ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView, so this call has
		// to come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_new_layout);
		context = this;
		from = getIntent().getStringExtra("from");
		screenWidth = AndroidHelper.getScreenWidth(context);
		initView();
	}
	
	/**
	 * Looks up every view and wires listeners that branch on nextType. It then opens on the
	 * input-mobile step with the content panel scaling in.
	 */
	private void initView() {
		loginContentRl = (RelativeLayout)findViewById(R.id.login_content_rl);
		mobileShowRl = (RelativeLayout)findViewById(R.id.mobile_show_rl);
		vercodeRl = (RelativeLayout)findViewById(R.id.vercode_rl);
		pswRl = (RelativeLayout)findViewById(R.id.psw_rl);
		mobileTv = (TextView)findViewById(R.id.mobile_tv);
		firstLine = (TextView)findViewById(R.id.first_line);
		resendTv = (TextView)findViewById(R.id.resend_tv);
		timerTv = (TextView)findViewById(R.id.timer_tv);
		secondLine = (TextView)findViewById(R.id.second_line);
		
		leftBtn = (TextView)findViewById(R.id.leftBt);
		rightBtn = (TextView)findViewById(R.id.rightBt);
		
		mobileEt = (EditText)findViewById(R.id.mobile_et);
		vercodeEt = (EditText)findViewById(R.id.vercode_et);
		passwordEt = (EditText)findViewById(R.id.password_et);
		
		pswVisibleBt = (ImageView)findViewById(R.id.visible_btn);
		// The closed-eye icon matches the masked state that pswIsShow starts in.
		pswVisibleBt.setBackgroundResource(R.drawable.login_visible);
		
		loginTipRl = (RelativeLayout)findViewById(R.id.login_tip_rl);
		fastLoginTv = (TextView)findViewById(R.id.fast_login_tv);
		forgetPswTv = (TextView)findViewById(R.id.forget_psw_tv);
		
		centerTipTv = (TextView)findViewById(R.id.center_tip_tv);

		/*
		 * 第三方登录方式
		 * */
		
		thirdLoginRl = (RelativeLayout) findViewById(R.id.third_login_rl);
		loginWeixinLayout = (RelativeLayout) findViewById(R.id.login_weixin_layout);
		loginQQLayout = (RelativeLayout) findViewById(R.id.login_qq_layout);
		loginWeiBoLayout = (RelativeLayout) findViewById(R.id.login_weibo_layout);
		loginTianyiLayout = (RelativeLayout) findViewById(R.id.login_tianyi_layout);
		background_tv = (TextView) findViewById(R.id.background_tv);
		
		loginWeixinLayout.setOnClickListener(this);
		loginQQLayout.setOnClickListener(this);
		loginWeiBoLayout.setOnClickListener(this);
		loginTianyiLayout.setOnClickListener(this);
		
		// Tapping the backdrop of the third-party panel brings the phone login panel back.
		background_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoginContextRl();
			}
		});

		pswVisibleBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pswIsShow = !pswIsShow;
				setPswVisibleOrNo(pswIsShow);
			}
		});
		
		mobileEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		// Lights the right button only at 11 or more characters: a 10-character entry stays grey,
		// an 11-character one lights up. The full format check waits for the tap.
		mobileEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() <= 10) {
					setRightBtnLightOrGay(false);
				} else {
					setRightBtnLightOrGay(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		
		// A password needs at least 6 characters to light the button. On the register and reset
		// steps this is the only watcher that counts, because the code watcher ignores input while
		// pswRl is showing.
		passwordEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() < 6) {
					setRightBtnLightOrGay(false);
				} else {
					setRightBtnLightOrGay(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		
		// Acts only while the password row is GONE, which is the case on the quick-login and
		// update-mobile steps. There, 4 or more code characters enable the button.
		vercodeEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				if(pswRl.getVisibility() == View.GONE){
					if (s.length() < 4) {
						setRightBtnLightOrGay(false);
					} else {
						setRightBtnLightOrGay(true);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		
		// Runs the primary action of the current step. A grey button is not clickable, so the text
		// watchers gate input, but each branch still rejects blank fields and moves focus to the
		// empty one.
		rightBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Validates the number, then asks the server whether it is registered.
				// CheckUserIsExit picks the password step or the registration step.
				if(LOGIN_INPUT_MOBILE.equals(nextType)){
					mobile = mobileEt.getText().toString();
					if (StringHelper.isBlank(mobile)) {
						Toast.makeText(context, "请输入手机号码", Toast.LENGTH_LONG).show();
						return;
					}else if(mobile.startsWith("111111111")){
						//输入测试手机号时不进行校验
					}else{
						// Reached only for numbers without the 111111111 prefix, which skip the
						// format check as test numbers.
						boolean isTrusPhoneNumber = StringHelper.isMobileNumber(mobile);
						if (!isTrusPhoneNumber) {
							Toast.makeText(context, "手机号码格式错误", Toast.LENGTH_LONG).show();
							return;
						}
					}
					new CheckUserIsExit().execute(mobile);
					
				}else if(LOGIN_INPUT_PSW.equals(nextType)){
					hideCommentInput();
					String passwordStr = passwordEt.getText().toString();
					if(StringHelper.isBlank(passwordStr)){
						Toast.makeText(context, "请输入密码", Toast.LENGTH_LONG).show();
						passwordEt.requestFocus();
						return;
					}
					
					// LoginAsyncTask reads its params as [type, account, secret]; for
					// LOGIN_TYPE_PSW the secret is the password.
					new LoginAsyncTask().execute(LOGIN_TYPE_PSW,mobile,passwordStr);
				}else if(LOGIN_REGISTER.equals(nextType)){
					hideCommentInput();
					String vercodeStr = vercodeEt.getText().toString();
					String passwordStr = passwordEt.getText().toString();
					if(StringHelper.isBlank(vercodeStr)){
						Toast.makeText(context, "请输入验证码", Toast.LENGTH_LONG).show();
						vercodeEt.requestFocus();
						return;
					}
					if(StringHelper.isBlank(passwordStr)){
						Toast.makeText(context, "请输入密码", Toast.LENGTH_LONG).show();
						passwordEt.requestFocus();
						return;
					}
					
					// Registration first checks the code with type "00B". On success
					// AsyVerCodeValidation starts AsyReg with the same number and password.
					new AsyVerCodeValidation(mobile,passwordStr,vercodeStr,"00B").execute();
					
				}else if(LOGIN_FAST_LOGIN.equals(nextType)){
					hideCommentInput();
					String vercodeStr = vercodeEt.getText().toString();
					if(StringHelper.isBlank(vercodeStr)){
						Toast.makeText(context, "请输入验证码", Toast.LENGTH_LONG).show();
						vercodeEt.requestFocus();
						return;
					}
					// Quick login sends the SMS code in the slot where password login sends the
					// password.
					new LoginAsyncTask().execute(LOGIN_TYPE_FAST,mobile,vercodeStr);
				}else if(LOGIN_FORGET_PSW.equals(nextType)){
					hideCommentInput();
					String vercodeStr = vercodeEt.getText().toString();
					String passwordStr = passwordEt.getText().toString();
					if(StringHelper.isBlank(vercodeStr)){
						Toast.makeText(context, "请输入验证码", Toast.LENGTH_LONG).show();
						vercodeEt.requestFocus();
						return;
					}
					if(StringHelper.isBlank(passwordStr)){
						Toast.makeText(context, "请输入新密码", Toast.LENGTH_LONG).show();
						passwordEt.requestFocus();
						return;
					}
					// Type "00C" makes AsyVerCodeValidation start ChangePswAsy instead of AsyReg.
					new AsyVerCodeValidation(mobile,passwordStr,vercodeStr,"00C").execute();
				}else if(IMPROVE_MOBILE.equals(nextType)){//完善手机号
					mobile = mobileEt.getText().toString();
					if (StringHelper.isBlank(mobile)) {
						Toast.makeText(context, "请输入手机号码", Toast.LENGTH_LONG).show();
						return;
					}
					boolean isTrusPhoneNumber = StringHelper.isMobileNumber(mobile);
					if (!isTrusPhoneNumber) {
						Toast.makeText(context, "手机号码格式错误", Toast.LENGTH_LONG).show();
						return;
					}
					// A successful 00D code request moves the screen to the update-mobile step and
					// starts its timer.
					new AsyVerCode(mobile,"00D").execute();
				}else if(UPDATE_MOBILE.equals(nextType)){//更新用户 手机号
					hideCommentInput();
					String vercodeStr = vercodeEt.getText().toString();
					if(StringHelper.isBlank(vercodeStr)){
						Toast.makeText(context, "请输入验证码", Toast.LENGTH_LONG).show();
						vercodeEt.requestFocus();
						return;
					}
					// Saves the confirmed number for the third-party account kept in userInfoMap,
					// using the code typed here.
					new SaveUserInfoAsync().execute(vercodeStr);
				}
			}
		});
		
		// Goes back one step. On the first step it closes the activity after the scale-out
		// animation; on every other step it redraws the earlier step.
		leftBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(LOGIN_INPUT_MOBILE.equals(nextType)){
					hideCommentInput();
					Animation as = AnimationUtils.loadAnimation(context, R.anim.scale_out);
					as.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							// Hiding the panel, finishing, and passing (0, 0) to
							// overridePendingTransition make the scale-out the only visible
							// transition.
							loginContentRl.setVisibility(View.GONE);
							sendLoginBroadcast();
							finish();
							overridePendingTransition(0, 0);
						}
					});
					loginContentRl.startAnimation(as);
					
				}else if(LOGIN_INPUT_PSW.equals(nextType)){
					toInputMobile();
				}else if(LOGIN_REGISTER.equals(nextType)){
					toInputMobile();
				}else if(LOGIN_FAST_LOGIN.equals(nextType)){
					toInputPsw();
				}else if(LOGIN_FORGET_PSW.equals(nextType)){
					toInputPsw();
				}else if(IMPROVE_MOBILE.equals(nextType)){
					toInputMobile();
				}else if(UPDATE_MOBILE.equals(nextType)){
					toImproveMobile();
				}
			}
		});
		
		
		
		// Reuses a code still inside its 60 seconds by going straight to the quick-login step.
		// Otherwise it requests a new code, and AsyVerCode opens the step and restarts the timer
		// on success.
		fastLoginTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(fastLoginVercodeTimer == null || fastLoginIsFinish){
					//获取验证码
					new AsyVerCode(mobile,"00A").execute();
				}else{
					toFastLogin();
				}
			}
		});
		
		// Same reuse rule as quick login, with code type "00C" and the reset timer.
		forgetPswTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//忘记密码，验证码未过期时直接进入忘记密码界面
				if(forgetPswVercodeTimer == null || forgetPswIsFinish){
					//获取验证码
					new AsyVerCode(mobile,"00C").execute();
				}else{
					toForgetPsw();
				}
			}
		});
		
		// Only the input-mobile step reacts, by switching to the third-party panel. On the other
		// steps this view is either hidden or shows the password rule.
		centerTipTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(LOGIN_INPUT_MOBILE.equals(nextType)){
					hideLogin();
						
				}else if(LOGIN_INPUT_PSW.equals(nextType)){
				}else if(LOGIN_REGISTER.equals(nextType)){
				}
			}
		});
		
		// resendTv only becomes visible once a timer finishes. Each branch requests a new code
		// with its step's type, and success restarts the matching timer.
		resendTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//重新获取验证码，非第一次获取验证码触发
				if(LOGIN_REGISTER.equals(nextType)){//注册重新获取验证码
					//获取验证码
					new AsyVerCode(mobile,"00B").execute();
				}else if(LOGIN_FAST_LOGIN.equals(nextType)){//快捷登录重新获取验证码
					//获取验证码
					new AsyVerCode(mobile,"00A").execute();
				}else if(LOGIN_FORGET_PSW.equals(nextType)){//忘记密码重新获取验证码
					//获取验证码
					new AsyVerCode(mobile,"00C").execute();
				}else if(UPDATE_MOBILE.equals(nextType)){//更新用户手机号时，重新获取验证码
					//获取验证码
					new AsyVerCode(mobile,"00D").execute();
				}
			}
		});
		
		// toInputMobile must run first, so nextType and the views are set before the panel
		// animates in.
		toInputMobile();
		showLoginContextRl();
	}
	
	//第三方登录逻辑
	@Override
	public void onClick(View v) {
		// Each ShareSDK button shows the loading dialog, initialises the SDK and asks the platform
		// for the user's profile. Results come back to pfListen, which forwards them through
		// mHandler.
		switch (v.getId()) {
		case R.id.login_weixin_layout:
			startLoadingDialog(context, getResources().getString(R.string.login_msg));
			// 点击授权前要调用ShareSDK.initSDK方法完成ShareSDK的初始化
			ShareSDK.initSDK(context);
			// 授权微信，在这里要指定一个授权的平台名字
			Platform weChat = ShareSDK.getPlatform(context, Wechat.NAME);
			// 设置监听
			weChat.setPlatformActionListener(pfListen);
			// pfListen counts only Platform.ACTION_USER_INFOR as success, so showUser is used here
			// to reach that action.
			weChat.showUser(null);
			break;
		case R.id.login_qq_layout:
			startLoadingDialog(context, getResources().getString(R.string.login_msg));
			// 点击授权前要调用ShareSDK.initSDK方法完成ShareSDK的初始化
			ShareSDK.initSDK(context);
			// 授权QQ，在这里要指定一个授权的平台名字
			Platform qq = ShareSDK.getPlatform(context, QQ.NAME);
			// 设置监听
			qq.setPlatformActionListener(pfListen);
			qq.showUser(null);
			break;
		case R.id.login_weibo_layout:
			startLoadingDialog(context, getResources().getString(R.string.login_msg));
			// 点击授权前要调用ShareSDK.initSDK方法完成ShareSDK的初始化
			ShareSDK.initSDK(context);
			// 授权新浪微博，在这里要指定一个授权的平台名字
			Platform weibo = ShareSDK.getPlatform(context, SinaWeibo.NAME);
			// 设置监听
			weibo.setPlatformActionListener(pfListen);
			weibo.showUser(null);
			break;
		case R.id.login_tianyi_layout:
			tianyiLogin();
			break;
		}
	}
	//天翼登录
		private void tianyiLogin() {
			// A success callback with result 0 stores openId as the account and the access token
			// in userName, then logs in with account type "tianyi". A null model, or one with
			// another result code, only shows a toast.
			CtAuth.getInstance().openAuthActivity(context, new AuthResultListener() {
				@Override
				public void onSuccess(AuthResultModel model) {
					com.bribetor.icity.util.Log.e("tianyiLogin","onSuccess"+model);
					if (model != null && model.result==0) {
						//登陆成功
						userAccount = model.openId;
						userName = model.accessToken;
						accountType="tianyi";
						startLoadingDialog(context, getResources().getString(R.string.login_msg),false);
						// ThirdAsyRecom ignores its argument and reads the account fields just
						// set.
						new ThirdAsyRecom().execute("");
					} else if(model == null) {
						Toast.makeText(context,"登录失败，请用使用其它登录方式登录",Toast.LENGTH_LONG).show();
					}else {
						//登录失败
						Toast.makeText(context,model.msg,Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void onFail(AuthResultModel model) {
					com.bribetor.icity.util.Log.e("tianyiLogin","onFail"+model);
					//登录失败
					if (model == null) {
						Toast.makeText(context,"登录失败，请用使用其它登录方式登录",Toast.LENGTH_LONG).show();
					}else {
						Toast.makeText(context,model.msg,Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void onCustomDeal() {
					com.bribetor.icity.util.Log.e("tianyiLogin","onCustomDeal");
				}
			});
		}
	
	
	/**
	 * 显示登录内容界面
	 */
	private void showLoginContextRl() {
		// The third-party panel disappears at once. The content panel becomes VISIBLE only when
		// the scale-in animation ends.
		thirdLoginRl.setVisibility(View.GONE);
		Animation as = AnimationUtils.loadAnimation(context, R.anim.scale_in);
		as.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				loginContentRl.setVisibility(View.VISIBLE);
			}
		});
		loginContentRl.startAnimation(as);
	}
	
	/**
	 * 隐藏LoginContextRl
	 */
	private void hideLogin() {
		// Closes the keyboard, scales the content panel out, and shows the third-party panel only
		// after that animation ends.
		hideCommentInput();
		Animation as = AnimationUtils.loadAnimation(context, R.anim.scale_out);
		as.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				toThirdLoginRl();
			}
		});
		loginContentRl.startAnimation(as);
	}
	/**
	 * 第三方登录界面
	 */
	private void toThirdLoginRl() {
		// The icons start INVISIBLE so none appears before its slide animation. Each animation is
		// posted to its view, so it runs after this method has made the panel visible. The outer
		// icons take 600 ms and the inner ones 400 ms.
		loginWeixinLayout.setVisibility(View.INVISIBLE);
		loginQQLayout.setVisibility(View.INVISIBLE);
		loginWeiBoLayout.setVisibility(View.INVISIBLE);
		loginTianyiLayout.setVisibility(View.INVISIBLE);
		loginWeixinLayout.post(new Runnable() {
			@Override
			public void run() {
				AnimHelper.with(new LoginSwitchAnimator(screenWidth)).duration(600L).playOn(loginWeixinLayout);
			}
		});
		loginQQLayout.post(new Runnable() {
			@Override
			public void run() {
				AnimHelper.with(new LoginSwitchAnimator(screenWidth)).duration(400L).playOn(loginQQLayout);
			}
		});
		loginWeiBoLayout.post(new Runnable() {
			@Override
			public void run() {
				AnimHelper.with(new LoginSwitchAnimator(screenWidth)).duration(400L).playOn(loginWeiBoLayout);
			}
		});
		loginTianyiLayout.post(new Runnable() {
			@Override
			public void run() {
				AnimHelper.with(new LoginSwitchAnimator(screenWidth)).duration(600L).playOn(loginTianyiLayout);
			}
		});
		loginContentRl.setVisibility(View.GONE);
		thirdLoginRl.setVisibility(View.VISIBLE);
	}
	
	
	
	/**
	 * 输入手机号码界面
	 */
	private void toInputMobile(){
		// First step: only the number field and the "other login methods" link show, and the left
		// button cancels the whole activity.
		nextType = LOGIN_INPUT_MOBILE;
		
		mobileShowRl.setVisibility(View.GONE);
		
		mobileEt.setVisibility(View.VISIBLE);
		mobileEt.requestFocus();
		
		firstLine.setVisibility(View.VISIBLE);
		
		vercodeRl.setVisibility(View.GONE);
		
		secondLine.setVisibility(View.GONE);
		
		pswRl.setVisibility(View.GONE);
		
		loginTipRl.setVisibility(View.VISIBLE);
		
		fastLoginTv.setVisibility(View.GONE);
		forgetPswTv.setVisibility(View.GONE);
		
		centerTipTv.setVisibility(View.VISIBLE);
		centerTipTv.setText("其它登录方式");
		
		leftBtn.setText("取消");
		rightBtn.setText("下一步");
		
		// Text may remain from an earlier visit, so the button state is recomputed with the same
		// 10-character threshold as the mobile watcher.
		if(mobileEt.getText().length()<=10){
			setRightBtnLightOrGay(false);
		}else{
			setRightBtnLightOrGay(true);
		}
		
	}
	
	/**
	 * 输入密码界面
	 */
	private void toInputPsw(){
		// Step for a registered number. It also offers the quick-login and forgot-password links,
		// whose timers decide whether a new code is sent.
		nextType = LOGIN_INPUT_PSW;
		
		mobileShowRl.setVisibility(View.VISIBLE);
		pswRl.setVisibility(View.VISIBLE);
		mobileTv.setText(mobile);
		
		passwordEt.setText("");
		passwordEt.setHint("请输入登录密码");
		passwordEt.requestFocus();
		
		mobileEt.setVisibility(View.GONE);
		firstLine.setVisibility(View.GONE);
		
		vercodeRl.setVisibility(View.GONE);
		secondLine.setVisibility(View.GONE);
		
		loginTipRl.setVisibility(View.VISIBLE);
		
		fastLoginTv.setVisibility(View.VISIBLE);
		forgetPswTv.setVisibility(View.VISIBLE);
		centerTipTv.setVisibility(View.GONE);
		
		leftBtn.setText("返回");
		rightBtn.setText("登录");
		
		// The field was just cleared, so the button stays grey until the password watcher sees 6
		// characters. The masking is also reset to hidden.
		setRightBtnLightOrGay(false);
		setPswVisibleOrNo(false);
	}
	
	/**
	 * 注册界面
	 */
	private void toRegist(){
		// Entered only after a code request succeeds or while the register timer is still running,
		// so the code field is expected to be usable at once.
		nextType = LOGIN_REGISTER;
		mobileShowRl.setVisibility(View.VISIBLE);
		
		mobileTv.setText(mobile);
		
		pswRl.setVisibility(View.VISIBLE);
		passwordEt.setText("");
		passwordEt.setHint("设置登录密码");
		
		secondLine.setVisibility(View.VISIBLE);
		vercodeRl.setVisibility(View.VISIBLE);
		vercodeEt.setText("");
		vercodeEt.setFocusableInTouchMode(true);
		vercodeEt.requestFocus();
		
		// The resend link stays hidden while the timer label counts down; TimeCount.onFinish swaps
		// the two back.
		resendTv.setVisibility(View.INVISIBLE);
		timerTv.setVisibility(View.VISIBLE);
		
		mobileEt.setVisibility(View.GONE);
		firstLine.setVisibility(View.GONE);
		
		loginTipRl.setVisibility(View.VISIBLE);
		fastLoginTv.setVisibility(View.GONE);
		forgetPswTv.setVisibility(View.GONE);
		centerTipTv.setVisibility(View.VISIBLE);
		centerTipTv.setText("密码为6到20位字符(字母 数字 下划线)");
		leftBtn.setText("返回");
		rightBtn.setText("注册并登录");
		
		setRightBtnLightOrGay(false);
		setPswVisibleOrNo(false);
	}
	
	/**
	 * 快捷登录
	 */
	private void toFastLogin(){
		// Hides the password row, which hands button control to the code watcher's 4-character
		// rule.
		nextType = LOGIN_FAST_LOGIN;
		
		mobileShowRl.setVisibility(View.VISIBLE);
		pswRl.setVisibility(View.GONE);
		
		mobileTv.setText(mobile);
		passwordEt.setText("");
		
		mobileEt.setVisibility(View.GONE);
		firstLine.setVisibility(View.GONE);
		
		secondLine.setVisibility(View.GONE);
		vercodeRl.setVisibility(View.VISIBLE);
		
		vercodeEt.setText("");
		vercodeEt.setFocusableInTouchMode(true);
		vercodeEt.requestFocus();
		
		resendTv.setVisibility(View.INVISIBLE);
		timerTv.setVisibility(View.VISIBLE);
		
		// The tip row goes away because this step offers no links.
		loginTipRl.setVisibility(View.GONE);
		
		leftBtn.setText("返回");
		rightBtn.setText("登录");
		setRightBtnLightOrGay(false);
	}
	
	/**
	 * 完善手机号界面
	 */
	private void toImproveMobile(){
		// Reached from the third-party flow while the content panel is GONE, so it has to scale
		// the panel back in. mobileTv is reused as the step's title.
		nextType = IMPROVE_MOBILE;
		showLoginContextRl();
		mobileShowRl.setVisibility(View.VISIBLE);
		
		mobileTv.setText("完善手机号码");
		
		mobileEt.setVisibility(View.VISIBLE);
		mobileEt.setText("");
		mobileEt.requestFocus();
		
		firstLine.setVisibility(View.GONE);
		
		pswRl.setVisibility(View.GONE);
		vercodeRl.setVisibility(View.GONE);
		secondLine.setVisibility(View.GONE);
		
		// With the tip row gone, centerTipTv cannot switch to the third-party panel from this
		// step.
		loginTipRl.setVisibility(View.GONE);
		
		leftBtn.setText("返回");
		rightBtn.setText("发送验证码");
		setRightBtnLightOrGay(false);
	}
	
	/**
	 * 更新手机号验证码界面
	 */
	private void toUpdateMobile(){
		// Same layout as quick login, but the right button saves the number through
		// SaveUserInfoAsync.
		nextType = UPDATE_MOBILE;
		
		mobileShowRl.setVisibility(View.VISIBLE);
		pswRl.setVisibility(View.GONE);
		
		mobileTv.setText(mobile);
		passwordEt.setText("");
		
		mobileEt.setVisibility(View.GONE);
		firstLine.setVisibility(View.GONE);
		
		secondLine.setVisibility(View.GONE);
		vercodeRl.setVisibility(View.VISIBLE);
		
		vercodeEt.setText("");
		vercodeEt.setFocusableInTouchMode(true);
		vercodeEt.requestFocus();
		
		resendTv.setVisibility(View.INVISIBLE);
		timerTv.setVisibility(View.VISIBLE);
		
		loginTipRl.setVisibility(View.GONE);
		
		leftBtn.setText("返回");
		rightBtn.setText("保存");
		setRightBtnLightOrGay(false);
		
	}
	
	/**
	 * 忘记密码
	 */
	private void toForgetPsw(){
		// Same layout as registration with reset wording. The right button validates the code with
		// type "00C" and then sets the new password.
		nextType = LOGIN_FORGET_PSW;
		mobileShowRl.setVisibility(View.VISIBLE);
		
		mobileTv.setText(mobile);
		
		pswRl.setVisibility(View.VISIBLE);
		passwordEt.setText("");
		passwordEt.setHint("请输入新密码");
		
		secondLine.setVisibility(View.VISIBLE);
		vercodeRl.setVisibility(View.VISIBLE);
		vercodeEt.setText("");
		vercodeEt.setFocusableInTouchMode(true);
		vercodeEt.requestFocus();
		
		resendTv.setVisibility(View.INVISIBLE);
		timerTv.setVisibility(View.VISIBLE);
		
		mobileEt.setVisibility(View.GONE);
		firstLine.setVisibility(View.GONE);
		
		loginTipRl.setVisibility(View.VISIBLE);
		fastLoginTv.setVisibility(View.GONE);
		forgetPswTv.setVisibility(View.GONE);
		centerTipTv.setVisibility(View.VISIBLE);
		centerTipTv.setText("密码为6到20位字符(字母 数字 下划线)");
		leftBtn.setText("返回");
		rightBtn.setText("完成并登录");
		
		setRightBtnLightOrGay(false);
		setPswVisibleOrNo(false);
	}
	
	/**
	 * Grey also disables clicks, so the text watchers act as the input gate for every step's
	 * action.
	 */
	private void setRightBtnLightOrGay(boolean flag) {
		if (flag) {
			rightBtn.setClickable(true);
			rightBtn.setTextColor(getResources().getColor(R.color.color_255_102_0));
		} else {
			rightBtn.setClickable(false);
			rightBtn.setTextColor(getResources().getColor(R.color.color_187_187_187));
		}
	}

	/**
	 * 设置明文密文
	 * 
	 * @param mbDisplayFlg
	 *            true 明文
	 */
	private void setPswVisibleOrNo(boolean mbDisplayFlg) {
		// Writes pswIsShow as well, so resets done by the step methods and toggles from the eye
		// button stay consistent.
		pswIsShow = mbDisplayFlg;
		if (mbDisplayFlg) {
			// 显示为明文
			passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			pswVisibleBt.setBackgroundResource(R.drawable.login_visible_hover);
		} else {
			passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
			pswVisibleBt.setBackgroundResource(R.drawable.login_visible);
		}
	}

	/**
	 * Any exception, for example when no view has focus, is caught and logged so that closing the
	 * keyboard never stops the flow that follows.
	 */
	private void hideCommentInput() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void toBack(View backBtn) {
		// A "webapp" caller gets result code 10002 whether or not the login finished.
		if ("webapp".equals(from)) {
			Intent it = new Intent();
			setResult(10002, it);
		}
		sendLoginBroadcast();
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back on the third-party panel returns to the phone panel. Otherwise it leaves the same
		// way toBack does. The key is always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(thirdLoginRl.getVisibility() == View.VISIBLE){
				showLoginContextRl();
			}else{
				if ("webapp".equals(from)) {
					Intent it = new Intent();
					setResult(10002, it);
				}
				sendLoginBroadcast();
				finish();
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Cancelling the timers stops onTick and onFinish from touching views after the activity
		// is gone.
		stopLoadingDialog();
		
		if(forgetPswVercodeTimer != null ){
			forgetPswVercodeTimer.cancel();
		}
		if(fastLoginVercodeTimer != null ){
			fastLoginVercodeTimer.cancel();
		}
		if(registerVercodeTimer != null ){
			registerVercodeTimer.cancel();
		}
		if(inproveVercodeTimer != null ){
			inproveVercodeTimer.cancel();
		}
	}
	
	/**
	 * Takes [type, account, secret]. For "00B" the secret is the password and for "00A" it is the
	 * SMS code; any other type leaves both empty. These fields shadow the activity's own
	 * userAccount.
	 */
	private class LoginAsyncTask extends AsyncTask<String, Void, Map<String, Object>>{
		String type = "";
		String psw = "";
		String userAccount = "";
		String verCode = "";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			context.startLoadingDialog(context, "正在登录,请稍候...");
			// The loading dialog cannot be dismissed by the user while the request runs.
			context.setLoadingDialogCancelable(false);
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			if(params!=null && params.length>0){
				type = params[0];
				
				if("00B".equals(type)){
					userAccount = params[1];
					psw = params[2];
				}else if("00A".equals(type)){
					userAccount = params[1];
					verCode = params[2];
				}
			}
			Map<String,Object> map = null;
			IcityDataApi api = new IcityDataApi();
			try {
				map = api.login(Build.MODEL, Build.VERSION.RELEASE, userAccount, "",
						"1", context.getClientVersion(),
						psw, verCode, "", getIMEI(), getIMSI(), type,"");
			} catch (Exception e) {
				// A failed call leaves map null, which onPostExecute reports as a network error.
				e.printStackTrace();
			}
			return map;
		}
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			dismissLoadingDialog();
			// A null or empty map is treated as a network failure, and the screen stays on the
			// current step.
			if (result == null || result.isEmpty()) {
				Toast.makeText(context, "请检查网络连接!!", Toast.LENGTH_LONG).show();
				return;
			}

			String resCode = StringHelper.convertToString(result.get("res_code"));
			String resMsg = StringHelper.convertToString(result.get("res_msg"));
			// Any res_code other than "0" shows the server's res_msg and keeps the user on this
			// step.
			if (!"0".equals(resCode)) {
				Toast.makeText(context, resMsg, Toast.LENGTH_LONG).show();
				return;
			}
			// Stores content as the session user, along with the sign-in and admin flags and the
			// my_info parameters, before any broadcast goes out.
			Map<String, Object> resultMap = (Map<String, Object>) result.get("content");
			String isSignin = StringHelper.convertToString(result.get("is_signin"));
			String isAdmin = StringHelper.convertToString(result.get("is_admin"));
			Map<String, Object> myInfo = (Map<String, Object>) result.get("my_info");
			context.setIsAdmin(isAdmin);
			context.setSignin(isSignin);
			context.setUserInfo(resultMap);
			if (myInfo != null) {
				context.savaInitParams(myInfo);
			}
			// 1.发送消息
			context.sendUnReadCommentBroadCast(context);
			
			// A non-empty prize_info opens the prize confirmation screen, passing prize_type,
			// before this activity finishes.
			Map<String,Object> prizeInfo = (Map<String,Object>) result.get("prize_info");
			if(prizeInfo != null && !prizeInfo.isEmpty()){
				Intent intent = new Intent(context, InviteSpreeConfirmActivity.class);
				intent.putExtra("prize_type", StringHelper.convertToString(prizeInfo.get("prize_type")));
				context.startActivity(intent);
			}
			
			if("webapp".equals(from)){
				Intent it=new Intent();
				setResult(10002, it);
			}
			
			// These merchant callers receive the same 10002 result as "webapp".
			if("mechantCardInfo".equals(from)||"mechantcouponsInfo".equals(from)||"mechantDetail".equals(from)){
				Intent it=new Intent();
				setResult(10002, it);	
			}
			
			// Registers the push alias for the account that was just stored, then broadcasts and
			// finishes.
			context.setJpushAliasAndTag(context, getUserAccount());
			sendLoginBroadcast();
			finish();
		}
	}
	
	/**
	 * Needs userInfoMap, which ThirdAsyRecom fills, and takes the SMS code as params[0].
	 */
	private class SaveUserInfoAsync extends AsyncTask<String, Void, Map<String, Object>>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startLoadingDialog(context, "正在保存,请稍候...");
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String,Object> map = null;
			IcityDataApi api = new IcityDataApi();
			try {
				String vercode = params[0];
				
				// If userInfoMap or its content is missing, the exception is caught and map stays
				// null. onPostExecute then returns without a toast.
				Map<String, Object> userInfo = (Map<String, Object>) userInfoMap.get("content");
				String userId = StringHelper.convertToString(userInfo.get("user_id"));
				String userAccount = StringHelper.convertToString(userInfo.get("user_account"));
				map = api.saveUserInfo(userId, userAccount, mobile, "", "", "", vercode);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return map;
		}
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			dismissLoadingDialog();
			if (result == null || result.isEmpty()) {
				return;
			}

			String code = StringHelper.convertToString(result.get("res_code"));
			String msg = StringHelper.convertToString(result.get("res_msg"));
			if (!"0".equals(code)) {
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
				return;
			}
			// Reports the task only when the stored nick, mobile and head image are all non-blank
			// and none is the literal "null". The report runs on threadPool, off the UI thread.
			if(StringHelper.isNotBlank(context.getUserNick()) && !context.getUserNick().toLowerCase().equals("null")
			&& StringHelper.isNotBlank(context.getUserMobile()) && !context.getUserMobile().toLowerCase().equals("null")
			&& StringHelper.isNotBlank(context.getHeadImg()) && !context.getHeadImg().toLowerCase().equals("null")){
				threadPool.execute(new Runnable() {
					@Override
					public void run() {
						try {
							sendTaskComplate(1,"620019");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			if(userInfoMap == null || userInfoMap.isEmpty()){
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
				return;
			}
			Map<String, Object> resultMap = (Map<String, Object>) userInfoMap.get("content");
			// The saved content had no mobile, so the confirmed number is written into it before
			// it becomes the session user.
			resultMap.put("user_mobile",mobile);
			context.setUserInfo(resultMap);
			
			String isSignin = StringHelper.convertToString(userInfoMap.get("is_signin"));
			String isAdmin = StringHelper.convertToString(userInfoMap.get("is_admin"));
			Map<String, Object> myInfo = (Map<String, Object>) userInfoMap.get("my_info");
			context.setSignin(isSignin);
			context.setIsAdmin(isAdmin);
			if (myInfo != null && !myInfo.isEmpty()) {
				context.savaInitParams(myInfo);
			}
			// 1.发送消息
			context.sendUnReadCommentBroadCast(context);
			
			// Tells other components that a third-party login has completed.
			Intent intentSendBroadcast = new Intent(OTHER_LOGIN_SUCCESS);
			context.sendBroadcast(intentSendBroadcast);
			
			if("webapp".equals(from)){
				Log.e("ThirdAsyRecom",from);
				Intent it=new Intent();
				setResult(10002, it);
			}
			
			context.setJpushAliasAndTag(context, getUserAccount());
			sendLoginBroadcast();
			finish();
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * Checks whether the number is registered. The loading dialog is dismissed in finally, so
	 * every path closes it.
	 */
	public class CheckUserIsExit extends AsyncTask<String, Integer, Map<String, String>> {
		@Override
		protected void onPreExecute() {
			startLoadingDialog(context, "正在检测用户状态,请稍候...");
			super.onPreExecute();
		}

		@Override
		protected Map<String, String> doInBackground(String... params) {
			Map<String, String> result = null;
			String mobile = params[0];
			try {
				IcityDataApi api = new IcityDataApi();
				result = api.checkUserIsRegister(mobile,context.getIMSI(),context.getIMEI());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Map<String, String> result) {
			super.onPostExecute(result);
			try {
				// A null result means the request failed, and it is reported as a network error.
				if (result == null) {
					Toast.makeText(context, "请检查网络连接!", Toast.LENGTH_LONG).show();
					return;
				}
				String resCode = StringHelper.convertToString(result.get("res_code"));
				String resMsg = StringHelper.convertToString(result.get("res_msg"));
				// Only res_code "1" shows the server's message; any other non-zero code returns
				// silently.
				if (!"0".equals(resCode)) {
					if ("1".equals(resCode)) {
						Toast.makeText(context, resMsg, Toast.LENGTH_LONG).show();
					}
					return;
				}
				
				// existence "0" leads to the password step. "1" leads to registration, which
				// reuses a code still inside its 60 seconds instead of sending another.
				String isExit = StringHelper.convertToString(result.get("existence"));
				if("0".equals(isExit)){//已注册
					//直接输入密码登录
					toInputPsw();
				}else if("1".equals(isExit)){//未注册
					//判断验证码是否过期，未过期直接前往注册页面
					if(registerVercodeTimer!=null && !registerIsFinish){
						toRegist();
					}else{
						//获取验证码
						new AsyVerCode(mobile,"00B").execute();
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dismissLoadingDialog();
			}
		}
	}
	
	/**
	 * A CountDownTimer tagged with the step key whose code it tracks, and which updates timerTv
	 * and resendTv only while that step is on screen.
	 */
	class TimeCount extends CountDownTimer {
		
		private String type;
		
		public TimeCount(long millisInFuture, long countDownInterval,String type) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
			this.type = type;
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// A timer for a step that is not showing still records that it has finished, but
			// leaves the views alone so it cannot overwrite another step's label.
			if(type.equals(nextType)){
				timerTv.setVisibility(View.GONE);
				resendTv.setVisibility(View.VISIBLE);
			}
			if(LOGIN_REGISTER.equals(type)){
				registerIsFinish = true;
			}else if(LOGIN_FAST_LOGIN.equals(type)){
				fastLoginIsFinish = true;
			}else if(LOGIN_FORGET_PSW.equals(type)){
				forgetPswIsFinish = true;
			}else if(IMPROVE_MOBILE.equals(type)){
				inproveIsFinish = true;
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			if(type.equals(nextType)){
				// Shows the remaining whole seconds; for example, 59999 ms left shows "59秒".
				timerTv.setText(millisUntilFinished / 1000 + "秒");
			}
		}
	}
	
	/**
	 * Requests an SMS code of the given type for the given number. On success it opens the
	 * matching step, clears that flow's finished flag and starts its timer.
	 */
	public class AsyVerCode extends AsyncTask<String, Integer, Map<String, String>> {

		private String mobile;
		private String type;

		public AsyVerCode(String mobile,String type) {
			this.mobile = mobile;
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			startLoadingDialog(context, "验证码获取中,请稍候...");
			super.onPreExecute();
		}

		@Override
		protected Map<String, String> doInBackground(String... params) {
			Map<String, String> result = null;
			try {
				IcityDataApi api = new IcityDataApi();
				result = api.getAuthCode(mobile,type);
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
					// A missing res_code throws here. The catch logs it, and finally still
					// dismisses the dialog.
					if ("0".equals(result.get("res_code").toString())) {
						//获取验证码成功
						if(LOGIN_TYPE_PSW.equals(type)){
							//注册获取的，跳转注册界面
							
							registerIsFinish = false;
							toRegist();
							
							if(registerVercodeTimer == null){
								registerVercodeTimer = new TimeCount(60000, 1000,LOGIN_REGISTER);// 构造CountDownTimer对象
							}
							registerVercodeTimer.start();
						}else if(LOGIN_TYPE_FAST.equals(type)){
							//快捷登录获取的
							
							fastLoginIsFinish = false;
							toFastLogin();
							
							if(fastLoginVercodeTimer == null){
								fastLoginVercodeTimer = new TimeCount(60000, 1000,LOGIN_FAST_LOGIN);// 构造CountDownTimer对象
							}
							fastLoginVercodeTimer.start();
						}else if("00C".equals(type)){
							//忘记密码获取的
							
							forgetPswIsFinish = false;
							toForgetPsw();
							
							if(forgetPswVercodeTimer == null){
								forgetPswVercodeTimer = new TimeCount(60000, 1000,LOGIN_FORGET_PSW);// 构造CountDownTimer对象
							}
							forgetPswVercodeTimer.start();
						}else if("00D".equals(type)){
							//完善手机号获取的
							
							inproveIsFinish = false;
							toUpdateMobile();
							
							if(inproveVercodeTimer == null){
								// nextType was just set to UPDATE_MOBILE by toUpdateMobile, so
								// this timer's ticks show on the update-mobile step.
								inproveVercodeTimer = new TimeCount(60000, 1000,nextType);// 构造CountDownTimer对象
							}
							inproveVercodeTimer.start();
						}
						
						String sendMobiles = "短信验证码已发送至 " + mobile;
						Toast.makeText(context, sendMobiles, Toast.LENGTH_LONG).show();
						
						
						
					}else if("1".equals(""+result.get("res_code"))){
						// res_code "1" shows the server's message; any other non-zero code only
						// closes the dialog.
						Toast.makeText(context, result.get("res_msg").toString(),Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "亲！网络不给力", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dismissLoadingDialog();
			}
		}
	}
	
	/**
	 * 用户注册
	 * 
	 * 
	 */
	public class AsyReg extends AsyncTask<String, Integer, Map<String, Object>> {
		/**
		 * Registers the number with the password hashed by MD5Util, sending the number as both
		 * account and mobile. On success it stores content as the session user and finishes.
		 */
		private String mobile;
		private String psw;

		public AsyReg(String mobile, String psw) {
			this.mobile = mobile;
			this.psw = psw;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startLoadingDialog(context, "正在注册，请稍候...");
			// The user cannot dismiss the dialog while registration runs.
			setLoadingDialogCancelable(false);

		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, Object> userInfo = null;
			try {
				IcityDataApi api = new IcityDataApi();
				userInfo = api.userReg(context.getMobileModel(),getSystemVersion(),mobile, "","", getClientVersion(), MD5Util.toMD5(psw), "",mobile,getIMEI(),getIMSI());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return userInfo;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					if ("0".equals(result.get("res_code").toString())) {
						Map<String, Object> resultMap = (Map<String, Object>) result.get("content");
						setUserInfo(resultMap);
						Toast.makeText(context, result.get("res_msg").toString(),Toast.LENGTH_LONG).show();
						//注册成功
						if("webapp".equals(from)){
							Intent it=new Intent();
							setResult(10002, it);
						}
						context.setJpushAliasAndTag(context, getUserAccount());
						sendLoginBroadcast();
						context.finish();
					} else  if(result != null && "2".equals(result.get("res_code").toString())){
						Toast.makeText(context, result.get("res_msg").toString(),Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(context, result.get("res_msg").toString(),Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(context, "亲!网络不给力", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, including a missing res_code or res_msg, is reported as a network
				// problem, and finally still dismisses the dialog.
				Toast.makeText(context, "亲!网络不给力", Toast.LENGTH_LONG).show();
				return;
			} finally {
				dismissLoadingDialog();
			}
		}
	}
	
	/**
	 * 验证码校验，00B:注册  00C:忘记密码
	 * 
	 * 
	 */
	public class AsyVerCodeValidation extends AsyncTask<String, Integer, Map<String, Object>> {
		/**
		 * Checks the typed code against the server before registering ("00B") or resetting the
		 * password ("00C").
		 */
		private String mobile;
		private String psw;
		private String vercode;
		private String type;

		public AsyVerCodeValidation(String mobile, String psw, String vercode,String type) {
			this.mobile = mobile;
			this.psw = psw;
			this.vercode = vercode;
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			startLoadingDialog(context, "验证码校验中...");
			super.onPreExecute();
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, Object> authCodeCheck = null;
			try {
				IcityDataApi api = new IcityDataApi();
				authCodeCheck = api.getAuthCodeCheck(mobile,type,vercode,getMobileModel(),getSystemVersion(),getClientVersion(),getIMEI(),getIMSI());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return authCodeCheck;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					String resCode = result.get("res_code").toString();
					// On success the dialog is left up, and the chained AsyReg or ChangePswAsy
					// closes it in its own finally.
					if ("0".equals(resCode)) {
						if(LOGIN_TYPE_PSW.equals(type)){
							new AsyReg(mobile, psw).execute();
						}else if("00C".equals(type)){//忘记密码：提交修改用户密码
							new ChangePswAsy(mobile,vercode,psw).execute();
						}
					}else if("1".equals(resCode)){
						//验证失败
						dismissLoadingDialog();
						Toast.makeText(context, result.get("res_msg").toString(),Toast.LENGTH_LONG).show();
					}else if("2".equals(resCode)){
						dismissLoadingDialog();
						context.showConfirm(new ConfirmInterface() {
							@Override
							public void confirm() {
								//直接调用登录 
								Map<String, Object> resultMap = (Map<String, Object>) result.get("content");
								String isSignin = StringHelper.convertToString(result.get("is_signin"));
								context.setSignin(isSignin);
								context.setUserInfo(resultMap);
								Toast.makeText(context, "登录成功!!", Toast.LENGTH_LONG).show();
								if("webapp".equals(from)){
									Intent it=new Intent();
									setResult(10002, it);
								}
								sendLoginBroadcast();
								finish();
							}
							@Override
							public void cancle() {
								toInputMobile();
							}
						}, "该用户已注册爱城市，是否要登录？");
					}
				} else {
					dismissLoadingDialog();
					Toast.makeText(context, "亲！网络不给力", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				// An exception, such as a missing res_code, only closes the dialog; no toast
				// appears.
				dismissLoadingDialog();
				e.printStackTrace();
			} 
		}

	}
	
	/**
	 * 修改密码
	 * 
	 * 
	 */
	public class ChangePswAsy extends
			AsyncTask<String, Integer, Map<String, Object>> {
		/**
		 * Sets a new password using the number and the verified code. On success it stores the
		 * session the same way LoginAsyncTask does, records the "Event_17_Password" click, and
		 * finishes.
		 */
		private String mobile;
		private String vercode;
		private String psw;
		
		public ChangePswAsy(String mobile, String vercode, String psw) {
			this.mobile = mobile;
			this.vercode = vercode;
			this.psw = psw;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startLoadingDialog(context, "正在设置新密码，请稍候...");
			setLoadingDialogCancelable(false);
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, Object> result = null;
			try {
				IcityDataApi api = new IcityDataApi();
				result = api.updateUserPwd("",mobile,vercode,psw,"00D","",context.getClientVersion(),context.getIMEI(),context.getIMSI(),context.getMobileModel(),context.getSystemVersion());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			try {
				// A null result falls to the else branch, where result.get throws. The catch then
				// shows the network toast.
				if (result != null&&"0".equals(result.get("res_code").toString())) {
					context.viewClick(context, "Event_17_Password");
					Map<String, Object> resultMap = (Map<String, Object>) result.get("content");
					
					String isSignin = StringHelper.convertToString(result.get("is_signin"));
					String isAdmin = StringHelper.convertToString(result.get("is_admin"));
					Map<String, Object> myInfo = (Map<String, Object>) result.get("my_info");
					context.setIsAdmin(isAdmin);
					//签到状态
					context.setSignin(isSignin);
					context.setUserInfo(resultMap);
					if(myInfo != null){
						context.savaInitParams(myInfo);
					}
					
					// 1.发送消息
					context.sendUnReadCommentBroadCast(context);
					Map<String,Object> prizeInfo = (Map<String,Object>) result.get("prize_info");
					if(prizeInfo != null && !prizeInfo.isEmpty()){
						Intent intent = new Intent(context, InviteSpreeConfirmActivity.class);
						intent.putExtra("prize_type", StringHelper.convertToString(prizeInfo.get("prize_type")));
						startActivity(intent);
					}
					if("webapp".equals(from)){
						Intent it=new Intent();
						setResult(10002, it);
					}
					context.setJpushAliasAndTag(context, getUserAccount());
					Toast.makeText(context, result.get("res_msg").toString(),Toast.LENGTH_LONG).show();
					sendLoginBroadcast();
					context.finish();
				}else{
					Toast.makeText(context, result.get("res_msg").toString(),Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, "亲!网络不给力", Toast.LENGTH_LONG).show();
				return;
			} finally {
				dismissLoadingDialog();
			}
		}
	}
	
	
	 /**
	  * Converts a ShareSDK Platform action constant into its name for toast text; any other value
	  * gives "UNKNOWN".
	  */
	 public static String actionToString(int action) {  
	        switch (action) {  
	            case Platform.ACTION_AUTHORIZING:  
	                return "ACTION_AUTHORIZING";  
	            case Platform.ACTION_GETTING_FRIEND_LIST:  
	                return "ACTION_GETTING_FRIEND_LIST";  
	            case Platform.ACTION_FOLLOWING_USER:  
	                return "ACTION_FOLLOWING_USER";  
	            case Platform.ACTION_SENDING_DIRECT_MESSAGE:  
	                return "ACTION_SENDING_DIRECT_MESSAGE";  
	            case Platform.ACTION_TIMELINE:  
	                return "ACTION_TIMELINE";  
	            case Platform.ACTION_USER_INFOR:  
	                return "ACTION_USER_INFOR";  
	            case Platform.ACTION_SHARE:  
	                return "ACTION_SHARE";  
	        }  
	        return "UNKNOWN";  
	    }  
	  
	/**
	 * Turns ShareSDK callbacks into Messages for mHandler. arg1 is 1 for success, 2 for error and
	 * 3 for cancel; arg2 holds the action and obj holds the platform.
	 */
	public PlatformActionListener pfListen = new PlatformActionListener() {  
		public void onError(Platform plat, int action, Throwable t) {  
			t.printStackTrace();  
			Message msg = new Message();  
	  
			msg.arg1 = 2;  
			msg.arg2 = action;  
			msg.obj = plat;  
			mHandler.sendMessage(msg);  
		}  
		@Override  
		public void onComplete(Platform plat, int action, HashMap<String, Object> res) {  
			// Only the user-info action counts as success. Profile fields come from PlatformDb,
			// and each platform supplies its avatar URL under its own key in the response map.
			if (action == Platform.ACTION_USER_INFOR) {  
				PlatformDb platDB = plat.getDb();  
				userGender = platDB.getUserGender();
				userId = platDB.getUserId();
				userName = platDB.getUserName();
				userAccount = platDB.getUserId();
				accountType = platDB.getPlatformNname();
				System.out.println("获取到的userAccountType="+accountType);
				
				/** 处理从网络获取的用户信息  */
				if(SinaWeibo.NAME.equals(accountType)){
					//新浪微博
					userIcon = StringHelper.convertToString(res.get("avatar_large"));
				}else if(QQ.NAME.equals(accountType)){
					//qq
					userIcon = StringHelper.convertToString(res.get("figureurl_qq_2"));
				}else if(Wechat.NAME.equals(accountType)){
					//微信
					userIcon = StringHelper.convertToString(res.get("headimgurl"));
					
					// For Wechat, the unionid from the response replaces the platform user id as
					// the login account.
					userAccount = StringHelper.convertToString(res.get("unionid"));
				}
				 
				Message msg = new Message();  
				msg.arg1 = 1;  
				msg.arg2 = action;  
				msg.obj = plat;  
				mHandler.sendMessage(msg); 
			} else {  
				Message msg = new Message();  
				msg.arg1 = 2;  
				msg.arg2 = action;  
				msg.obj = plat;  
				mHandler.sendMessage(msg);  
			}  
		}  
	  
		@Override  
		public void onCancel(Platform plat, int action) {  
			Message msg = new Message();  
			msg.arg1 = 3;  
			msg.arg2 = action;  
			msg.obj = plat;  
			mHandler.sendMessage(msg);  
		}  
	};  
		
		
		/**
		 * Built during field initialisation on the main thread, so handleMessage runs on the UI
		 * thread, where the toasts and ThirdAsyRecom can safely start.
		 */
		@SuppressLint("HandlerLeak") private Handler mHandler = new Handler() {

			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Platform obj = (Platform) msg.obj;
				String text = LoginActivity.actionToString(msg.arg2);
				switch (msg.arg1) {
				case 1: {
					// 成功
					text = "";
					// Success clears the text so no toast appears. ThirdAsyRecom dismisses the
					// loading dialog when it completes.
					new ThirdAsyRecom().execute("");
				}
					break;
				case 2: {
					// 失败
					dismissLoadingDialog();
					text = "登录失败，请重试...";
				}
					break;
				case 3: {
					// 取消
					dismissLoadingDialog();
					text = "取消登录";
				}
					break;
				default:
					dismissLoadingDialog();
					break;
				}
				// Error and cancel show a fixed message; only an unknown arg1 keeps the action
				// name in the text.
				if (StringHelper.isNotBlank(text)) {
					Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
				}
			}
		};

		/**
		 * 第三方账号登录
		 */

		private class ThirdAsyRecom extends AsyncTask<String, Void, Map<String, Object>> {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = null;
				IcityDataApi api = new IcityDataApi();
				try {
					// Logs in with type "00C", sending the platform account, name, account type
					// and icon collected earlier.
					map = api.login(Build.MODEL,Build.VERSION.RELEASE, userAccount, userName, accountType,  
							context.getClientVersion(), "", "", "", getIMEI(), getIMSI(), "00C",userIcon);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return map;
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				dismissLoadingDialog();
				if (result == null || result.isEmpty()) {
					Toast.makeText(context, "请检查网络连接!!", Toast.LENGTH_LONG).show();
				} else {
					String resCode = StringHelper.convertToString(result.get("res_code"));
					String resMsg = StringHelper.convertToString(result.get("res_msg"));
					if ("0".equals(resCode)) {
						Map<String, Object> resultMap = (Map<String, Object>) result.get("content");
						String userMobile = StringHelper.convertToString(resultMap.get("user_mobile"));
						// A blank user_mobile keeps the whole response in userInfoMap and opens
						// the improve-mobile step. Clearing an existing map first stops keys from
						// an earlier attempt from surviving.
						if(StringHelper.isBlank(userMobile)){
							//登录成功，无手机号
							if(userInfoMap == null){
								userInfoMap = new HashMap<String, Object>();
							}else{
								userInfoMap.clear();
							}
							userInfoMap.putAll(result);
							toImproveMobile();
						}else{
							// An account that already has a mobile is stored as the session
							// directly, with the same flags and broadcasts as the save-mobile
							// path.
							context.setUserInfo(resultMap);
							
							String isSignin = StringHelper.convertToString(result.get("is_signin"));
							String isAdmin = StringHelper.convertToString(result.get("is_admin"));
							Map<String, Object> myInfo = (Map<String, Object>) result.get("my_info");
							context.setSignin(isSignin);
							context.setIsAdmin(isAdmin);
							if (myInfo != null && !myInfo.isEmpty()) {
								context.savaInitParams(myInfo);
							}
							// 1.发送消息
							context.sendUnReadCommentBroadCast(context);
							
							Intent intentSendBroadcast = new Intent(OTHER_LOGIN_SUCCESS);
							context.sendBroadcast(intentSendBroadcast);
							
							if("webapp".equals(from)){
								Log.e("ThirdAsyRecom",from);
								Intent it=new Intent();
								setResult(10002, it);
							}
							
							context.setJpushAliasAndTag(context, getUserAccount());
							sendLoginBroadcast();
							finish();
						}
					} else {
						Toast.makeText(context, resMsg, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		
		
		/**
		 * Does nothing unless getUserId_2 returns a non-blank id, so leaving without logging in
		 * sends no refresh. When the "resouse" extra is "eventActivity", it reopens
		 * EventAppActivity with the original extras.
		 */
		private void sendLoginBroadcast(){
			if(StringHelper.isNotBlank(getUserId_2())){
				Intent intent = new Intent("action_login_refreshed");
				context.sendBroadcast(intent);
				if("eventActivity".equals(getIntent().getStringExtra("resouse"))){//登录后重新打开要求登录的活动页
					startActivity(new Intent(context, EventAppActivity.class).putExtras(getIntent()));
				}
			}
		}
}
