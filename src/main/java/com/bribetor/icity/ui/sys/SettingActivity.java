/*
 * Settings screen that shows password, profile, about and notification rows and wires each row to
 * its action. onCreate binds the views in initView, which also reads the stored notification flag
 * and applies it through controlPush. initData sets the password row titles and runs again on
 * every onResume, so the titles can change after returning from the password screens. The
 * notification switch flips isClose, calls controlPush and stores the flag with setIsClose. The
 * logout button blanks the saved user fields, clears caches, drops third-party logins and sends a
 * broadcast before finishing, and Cache.context points at this activity from onCreate until
 * onDestroy.
 */
package com.bribetor.icity.ui.sys;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.app.H5ViewActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.StringHelper;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity {

	private RelativeLayout loginPswLayout;
	private RelativeLayout alipayLayout;
	private RelativeLayout personCenterLayout;
	private RelativeLayout aboutLayout;
	private TextView alipayPswTitle;
	private TextView loginPswTitle;
	private ImageView noticationSwitch;
	private TextView shareButton;
	private TextView centerTitle;
	private TextView outLoginLayout;
	/**
	 * Mirrors the stored notification setting, where true means push is off; read in initView and
	 * flipped by the switch.
	 */
	private boolean isClose = false;
	/**
	 * Same object as this, kept so the anonymous listeners can call BaseActivity helpers.
	 */
	private BaseActivity context;
	/**
	 * Passed to MiPushClient.registerPush when push is enabled on a device treated as Xiaomi.
	 */
	private static final String miPushAppId = "YOUR_MIPUSH_APP_ID";
	private static final String miPushAppKey = "YOUR_MIPUSH_APP_KEY";
	/**
	 * Application context used for most push SDK calls in controlPush.
	 */
	private Context application;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_layout);
		context = this;
		// Must be set before initView, because initView calls controlPush, which uses this
		// context.
		application = this.getApplicationContext();
		// Cleared again in onDestroy.
		Cache.context = this;
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the password row titles follow the current stored
		// flags.
		initData();
	}
	private void initView() {
		loginPswLayout = (RelativeLayout) findViewById(R.id.change_login_psw_layout);
		alipayLayout = (RelativeLayout) findViewById(R.id.alipay_psw_layout);
		aboutLayout = (RelativeLayout) findViewById(R.id.about_layout);
		personCenterLayout = (RelativeLayout) findViewById(R.id.person_center_layout);
		alipayPswTitle = (TextView) findViewById(R.id.alipay_psw_title);
		loginPswTitle = (TextView) findViewById(R.id.login_psw_title);
		centerTitle = (TextView)findViewById(R.id.centerTitle);
		shareButton = (TextView)findViewById(R.id.shareButton);
		outLoginLayout = (TextView)findViewById(R.id.out_login_btn);
		noticationSwitch = (ImageView)findViewById(R.id.notication_switch);
		shareButton.setVisibility(View.GONE);
		centerTitle.setText("设置");
		//隐藏我的钱包
		alipayLayout.setVisibility(View.GONE);

		// The saved flag drives both the icon and the push SDK state at each creation, so push is
		// re-applied every time the screen opens.
		isClose = getIsClose();
		if(isClose){
			noticationSwitch.setImageResource(R.drawable.icon_guan);
			controlPush(false);
		}else{
			noticationSwitch.setImageResource(R.drawable.icon_kai);
			controlPush(true);
		}

		noticationSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isClose true means notifications are currently off, so this tap turns them on;
				// the icon, field, SDK state and stored flag are updated together.
				if(isClose){
					context.viewClick(context, "Event4_MY_Open_the_notice_Click");
					noticationSwitch.setImageResource(R.drawable.icon_kai);
					isClose = false;
					//打开推送
					controlPush(true);
					setIsClose(isClose);
				}else{
					context.viewClick(context, "Event4_MY_Closing_notifications_Click");
					context.viewClick(context, "");
					noticationSwitch.setImageResource(R.drawable.icon_guan);
					isClose=true;
					//关闭推送
					controlPush(false);
					setIsClose(isClose);
				}
			}
		});

		aboutLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, H5ViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("appName","关于爱城市");
				// The client version is appended as a ver query parameter, giving the about URL
				// followed by ?ver= and the version string.
				bundle.putString("HTTPURL", Configuration.getAboutUsUrl()+"?ver="+getClientVersion());
				intent.putExtras(bundle);
				startActivity(intent);
				context.viewClick(context, "Event_36_About_Check");
			}
		});
		alipayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a payment password the row opens the change screen, titled with the row's
				// current text; otherwise it opens OpenWalletActivity.
				if(context.isPayPsw()){
					Intent intent = new Intent();
					intent.putExtra("app_title", alipayPswTitle.getText().toString());
					intent.setClass(context, UpdateAlipayPswActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent(context, OpenWalletActivity.class);
					startActivity(intent);
				}
			}
		});
		//登录密码修改
		loginPswLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("type", "00A"); 
				intent.setClass(context, UpdatePswActivity.class);
				startActivity(intent);
			}
		});
		//退出
		outLoginLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs first, while the user fields have not yet been blanked by savaInitParams.
				if(MiPushClient.shouldUseMIUIPush(context)){
					//清空掉之前的信息
					MiPushClient.unsetUserAccount(context, context.getUserAccount(), null);
				}
				// Each saved user field is overwritten with an empty string and passed to
				// savaInitParams, which clears the local login state.
				Map<String,String> params = new HashMap<String, String>();
				params.put("current_calls", "");
				params.put("user_id", "");
				params.put("sex", "");
				params.put("is_signin", "");
				params.put("is_admin", "");
				params.put("balance_calls", "");
				params.put("is_pay_pwd", "");
				params.put("allow_balance", "");
				params.put("is_cdma", "");
				params.put("integral", "");
				params.put("user_account", "");
				params.put("invite_code", "");
				params.put("head_img", "");
				params.put("balance_flow", "");
				params.put("user_id", "");
				params.put("is_pwd", "");
				params.put("user_nick", "");
				params.put("current_flow", "");
				params.put("account_balance", "");
				params.put("user_mobile", "");
				savaInitParams(params);
				clearItvCache();
				// Runs after savaInitParams, so it receives whatever getUserAccount returns once
				// the user fields are blank.
				context.setJpushAliasAndTag(context, context.getUserAccount());
				//退出登录时将授权信息取消掉
				ShareSDK.initSDK(context);
				Platform qzone = ShareSDK.getPlatform(context, QQ.NAME);
                if(qzone!=null&&qzone.isValid()){   //判断指定平台对应的用户信息对象是否存在
                    qzone.removeAccount(true);
                }
                Platform sinaWB = ShareSDK.getPlatform(context,SinaWeibo.NAME);
                if(sinaWB!=null&&sinaWB.isValid()){   //判断指定平台对应的用户信息对象是否存在
                    sinaWB.removeAccount(true);
                }
                Platform wechat = ShareSDK.getPlatform(context,Wechat.NAME);
                if(wechat!=null&&wechat.isValid()){
                   wechat.removeAccount(true);
                }
         		//退出清除评论未读标志
        		Intent intent = new Intent("action_user_comment_read_info");
        		context.sendBroadcast(intent);
				finish();
			}
		});
		//个人信息修改
		personCenterLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A blank user id sends the user to login instead of the profile screen.
				if(StringHelper.isBlank(context.getUserId_2())){
					context.toLogin(context);
				}else{
					Intent intent = new Intent();
					intent.setClass(context, UserInfoActivity.class);
					startActivity(intent);
					context.viewClick(context, "Event4_MY_Personal_Center_Click");
				}
			}
		});
	}

	/**
	 * 打开或关闭推送（小米机型用小米推送，其余用极光推送）
	 * @param state true 打开，false 关闭
	 */
	private void controlPush(boolean state){
		// Decides the device type from Build values, then enables or disables one push channel and
		// stops the other. Any exception is printed and swallowed, so a failure leaves the push
		// state as it was.
		try {
			boolean isXiaoMi = false;
			String model = "";
			String manufacturer = "";
			try {
				model = Build.MODEL.toLowerCase();
				manufacturer = Build.MANUFACTURER;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A device counts as Xiaomi if the manufacturer is exactly Xiaomi or the lowercased
			// model contains mi, hm, 2014 or 2013; for example a model of "HM NOTE" becomes "hm
			// note" and matches.
			if("Xiaomi".equals(manufacturer)
					|| model.contains("mi")
					|| model.contains("hm")
					|| model.contains("2014")
					|| model.contains("2013")){
				isXiaoMi = true;
			}
			if(isXiaoMi){
				//小米推送操作
				if(state){
					//注册小米推送
					if(shouldInit()){
						MiPushClient.registerPush(application, miPushAppId, miPushAppKey);
					}
				}else{
					if(MiPushClient.shouldUseMIUIPush(application)){
						MiPushClient.unregisterPush(application);
					}
				}
				//极光推送操作
				if(!JPushInterface.isPushStopped(this)){
					JPushInterface.stopPush(this);
				}
			}else{
				//极光推送操作
				if(state){
					if(JPushInterface.isPushStopped(application)){
						JPushInterface.resumePush(application);
					}
				}else{
					if(!JPushInterface.isPushStopped(application)){
						JPushInterface.stopPush(application);
					}
				}
				//小米推送操作
				if(MiPushClient.shouldUseMIUIPush(this)){
					MiPushClient.unregisterPush(this);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void initData() {
		// Chooses change or set wording for each password row from the stored flags.
		if (context.isPayPsw()) {
			alipayPswTitle.setText("修改支付密码");
		} else {
			alipayPswTitle.setText("设置支付密码");
		}
		if (isPwd()) {
			loginPswTitle.setText("修改登录密码");
		} else {
			loginPswTitle.setText("设置登录密码");
		}
	}
	/** 当前是否运行在主进程中 */
	private boolean shouldInit() {
	    // Looks for a running process with this pid whose name equals the package name, which is
	    // the main process's name; with no match it returns false and Xiaomi registration is
	    // skipped.
	    ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
	    List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
	    String mainProcessName = getPackageName();
	    int myPid = android.os.Process.myPid();
	    for (ActivityManager.RunningAppProcessInfo info : processInfos) {
	        if (info.pid == myPid && mainProcessName.equals(info.processName)) {
	            return true;
	        }
	    }
	    return false;
	}
	 @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        // Drops the reference set in onCreate.
	        Cache.context = null;
	    }
}
