/*
 * Shows three third-party login choices (WeChat, QQ, Sina Weibo) that fade in one after another,
 * and asks ShareSDK for the user profile of whichever one is tapped. The ShareSDK callbacks in
 * pfListen do not touch the UI themselves: they copy the profile into the user fields and post a
 * Message to mHandler, with arg1 1 for success, 2 for failure and 3 for cancel, arg2 the action
 * and obj the platform. On success mHandler starts ThirdAsyRecom, which sends those fields to the
 * app's login API, stores the returned session data through BaseActivity, broadcasts and finishes.
 * When the "from" extra is "webapp", the back key, toBack and a successful login set result code
 * 10002 before finishing.
 */
package com.bribetor.icity.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;

import java.util.HashMap;
import java.util.Map;

public class OtherLoginNewAcitivity extends BaseActivity implements OnClickListener{
	
	private final static String LOGIN_TYPE_QQ = "QQ";
	
	private final static String LOGIN_TYPE_WECHAT = "Wechat";
	
	private final static String LOGIN_TYPE_SINAWEIBO = "SinaWeibo";
	
	/**
	 * The same object as this, typed as BaseActivity so the async task can reach its session and
	 * broadcast helpers.
	 */
	private BaseActivity context;
	
	/**
	 * These user fields start empty, are written by pfListen.onComplete and are read later by
	 * ThirdAsyRecom.doInBackground.
	 */
	private String userGender = "";
	
	private String userIcon = "";
	
	private String userId = "";
	
	private String userName = "";
	
	private String accountType = "";
	
	/**
	 * Starts as the platform user id; for WeChat onComplete replaces it with the unionid from the
	 * response.
	 */
	private String userAccount = "";
	
	private RelativeLayout loginWeixinLayout;
	
	private RelativeLayout loginQQLayout;
	
	private RelativeLayout loginWeiBoLayout;
	
	private TextView background_tv;
	/**
	 * Intent extra; only the value "webapp" changes behaviour, making the exit paths set result
	 * code 10002.
	 */
	private String from;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, which comes two lines later.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_login_new_layout);
		 context = this;
		 from = getIntent().getStringExtra("from");
		initView();
	}

	private void initView() {
		loginWeixinLayout = (RelativeLayout) findViewById(R.id.login_weixin_layout);
		loginQQLayout = (RelativeLayout) findViewById(R.id.login_qq_layout);
		loginWeiBoLayout = (RelativeLayout) findViewById(R.id.login_weibo_layout);
		background_tv = (TextView) findViewById(R.id.background_tv);
		
		loginWeixinLayout.setOnClickListener(this);
		loginQQLayout.setOnClickListener(this);
		loginWeiBoLayout.setOnClickListener(this);
		// Tapping the background closes the screen without setting any result, even when started
		// from "webapp".
		background_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Each button gets its own Animation instance because each carries its own listener. When
		// WeChat's fade ends it starts QQ's, and QQ's end starts Weibo's. Each listener also sets
		// its layout VISIBLE so the layout stays shown once its fade is over.
		final Animation fadeInWeixin = AnimationUtils.loadAnimation(context, R.anim.alpha_in);
		final Animation fadeInQq = AnimationUtils.loadAnimation(context, R.anim.alpha_in);
		final Animation fadeInWeibo = AnimationUtils.loadAnimation(context, R.anim.alpha_in);

		fadeInWeixin.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				loginWeixinLayout.setVisibility(View.VISIBLE);
				loginQQLayout.startAnimation(fadeInQq);
			}
		});

		fadeInQq.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				loginQQLayout.setVisibility(View.VISIBLE);
				loginWeiBoLayout.startAnimation(fadeInWeibo);
			}
		});

		fadeInWeibo.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				loginWeiBoLayout.setVisibility(View.VISIBLE);
			}
		});

		// Starts the chain 500 ms after initView. posting a Runnable runs it directly and never
		// reaches handleMessage.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				loginWeixinLayout.startAnimation(fadeInWeixin);	
			}
		}, 500);
	}
	/**
	 * The three cases differ only in platform name. Each opens the loading dialog, which stays up
	 * until mHandler reports failure or cancel, or until ThirdAsyRecom finishes. showUser(null)
	 * requests the profile, and the outcome arrives through pfListen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_weixin_layout: {
			startLoadingDialog(context, getResources().getString(R.string.login_msg));
			ShareSDK.initSDK(context);
			Platform plat = ShareSDK.getPlatform(context, Wechat.NAME);
			plat.setPlatformActionListener(pfListen);
			plat.showUser(null);
		}
			break;

		case R.id.login_qq_layout: {
			startLoadingDialog(context, getResources().getString(R.string.login_msg));
			ShareSDK.initSDK(context);
			Platform plat = ShareSDK.getPlatform(context, QQ.NAME);
			plat.setPlatformActionListener(pfListen);
			plat.showUser(null);
		}
			break;

		case R.id.login_weibo_layout: {
			startLoadingDialog(context, getResources().getString(R.string.login_msg));
			ShareSDK.initSDK(context);
			Platform plat = ShareSDK.getPlatform(context, SinaWeibo.NAME);
			plat.setPlatformActionListener(pfListen);
			plat.showUser(null);
		}
			break;
		default:
			break;
		}

	}

	/**
	 * Turns a Platform action constant into its name; any other value gives "UNKNOWN". mHandler
	 * uses it as the default toast text.
	 */
	public static String actionToString(int action) {
		String name;
		switch (action) {
		case Platform.ACTION_USER_INFOR: {
			name = "ACTION_USER_INFOR";
		}
			break;
		case Platform.ACTION_AUTHORIZING: {
			name = "ACTION_AUTHORIZING";
		}
			break;
		case Platform.ACTION_GETTING_FRIEND_LIST: {
			name = "ACTION_GETTING_FRIEND_LIST";
		}
			break;
		case Platform.ACTION_FOLLOWING_USER: {
			name = "ACTION_FOLLOWING_USER";
		}
			break;
		case Platform.ACTION_SENDING_DIRECT_MESSAGE: {
			name = "ACTION_SENDING_DIRECT_MESSAGE";
		}
			break;
		case Platform.ACTION_TIMELINE: {
			name = "ACTION_TIMELINE";
		}
			break;
		case Platform.ACTION_SHARE: {
			name = "ACTION_SHARE";
		}
			break;
		default: {
			name = "UNKNOWN";
		}
			break;
		}
		return name;
	}

	/**
	 * Shared by all three platforms. Every callback ends by sending one Message to mHandler, which
	 * does the UI work.
	 */
	public PlatformActionListener pfListen = new PlatformActionListener() {

		@Override
		public void onError(Platform plat, int action, Throwable t) {
			// A platform error is reported the same way as a failed login, arg1 2.
			t.printStackTrace();
			Message msg = new Message();
			msg.arg1 = 2;
			msg.arg2 = action;
			msg.obj = plat;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onComplete(Platform plat, int action,
				HashMap<String, Object> res) {
			// Only a completed ACTION_USER_INFOR counts as success; completion of any other action
			// is sent as a failure.
			if (action == Platform.ACTION_USER_INFOR) {	
				PlatformDb platDB = plat.getDb();//获取数平台数据DB
				
				userGender = platDB.getUserGender();
				
				userId = platDB.getUserId();
				
				userName = platDB.getUserName();
				
				userAccount = platDB.getUserId();
				
				accountType = platDB.getPlatformNname();
				
				System.out.println("获取到的userAccountType=" + accountType);
				// The avatar key depends on the platform name, for example "headimgurl" for
				// WeChat. If the name matches none of the three, userIcon keeps its earlier value,
				// "" on first use.
				if (LOGIN_TYPE_SINAWEIBO.equals(accountType)) {
					userIcon = StringHelper.convertToString(res.get("avatar_large"));
				} else if (QQ.NAME.equals(accountType)) {
					userIcon = StringHelper.convertToString(res.get("figureurl_qq_2"));
				} else if (Wechat.NAME.equals(accountType)) {
					userIcon = StringHelper.convertToString(res.get("headimgurl"));
					userAccount = StringHelper.convertToString(res.get("unionid"));
				}
				
				System.out.println(res);
				System.out.println("获取到的用户资料为：userGender:" + userGender + " userIcon:" + userIcon + " userId:" +userId + " userName:" + userName + " userAccount:" + userAccount);
				Message msg = new Message();
				msg.arg1 = 1;
				msg.arg2 = action;
				msg.obj = plat;
				mHandler.sendMessage(msg);
			}else {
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

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Platform plat = (Platform) msg.obj;
			
			// Default text is the action name. It survives only for an arg1 outside 1–3, in which
			// case that name is what the toast shows.
			String text = actionToString(msg.arg2);
			switch (msg.arg1) {
			case 1: {
				// 成功
				new ThirdAsyRecom().execute("");
				// On success the dialog stays open and there is no toast; ThirdAsyRecom closes the
				// dialog when it finishes.
				text = "";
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
			default: {
				dismissLoadingDialog();
			}
				break;
			}

			// Empty text, the success case, skips the toast.
			if (StringHelper.isNotBlank(text)) {
				Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
			}
		};
	};

	/**
	 * Runs the server login off the main thread, using the fields that onComplete filled in before
	 * mHandler started this task.
	 */
	private class ThirdAsyRecom extends
			AsyncTask<String, Void, Map<String, Object>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Map<String, Object> doInBackground(String... arg0) {
			IcityDataApi api = new IcityDataApi();
			// Stays null if login throws; onPostExecute then shows the network message.
			Map<String, Object> map = null;
			try {
				// Sends device model, OS release, account, name, platform type, client version,
				// IMEI, IMSI and avatar URL, plus fixed arguments passed exactly as written.
				map = api.login(android.os.Build.MODEL,
						android.os.Build.VERSION.RELEASE, userAccount, userName,
						accountType, context.getClientVersion(), "", "",
						"", getIMEI(), getIMSI(), "00C", userIcon);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return map;
		}

		protected void onPostExecute(Map<String, Object> result) {
			dismissLoadingDialog();
			// A null or empty map shows the network toast and leaves the screen open so the user
			// can retry.
			if (result != null && !result.isEmpty()) {
				String resCode = StringHelper.convertToString(result
						.get("res_code"));
				String resMsg = StringHelper.convertToString(result
						.get("res_msg"));
				// A res_code of "0" means success; any other code shows res_msg as a toast and
				// keeps the screen open.
				if ("0".equals(resCode)) {
					@SuppressWarnings("unchecked")
					Map<String, Object> resultMap = (Map<String, Object>) result
							.get("content");
					context.setUserInfo(resultMap);
					/**--***----****---*******is_signin*******---*******----****---***/
					String isSignin = StringHelper.convertToString(result
							.get("is_signin"));//是否签到
					/**--***----****---*******is_admin*********-------****---***/
					String isAdmin = StringHelper.convertToString(result
							.get("is_admin"));
					/**--***----****---*******my_info**********-----****---***/
					Map<String, Object> myInfo =  (Map<String, Object>) result
							.get("my_info");//存储个人的用户信息
					context.setSignin(isSignin);
					context.setIsAdmin(isAdmin);
					// my_info is saved only when it is present. The cast above throws if the value
					// is not a map.
					if(myInfo != null){
						context.savaInitParams(myInfo);
					}						
					context.sendUnReadCommentBroadCast(context);
					// Sent after the session data has been stored, so receivers can read the new
					// login state.
					context.sendBroadcast(new Intent("other_login_success"));//保存完个人信息发登陆成功广播
					
					// Sets result 10002 for the "webapp" caller before the finish below.
					if("webapp".equals(from)){
						Log.e("ThirdAsyRecom", from);
						Intent intent = new Intent();
						setResult(10002, intent);
					}
					context.setJpushAliasAndTag(context, getUserAccount());
					finish();
				} else {
					Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, "请检查网络连接!!", Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, returning true so the superclass never sees it. It follows the
		// same "webapp" result rule as toBack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if("webapp".equals(from)){
				Intent intent = new Intent();
				setResult(10002, intent);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void toBack(View view) {
		if("webapp".equals(from)){
			Intent intent = new Intent();
			setResult(10002, intent);
		}
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the loading dialog if the activity is destroyed while a login is still pending.
		stopLoadingDialog();
	}
}
