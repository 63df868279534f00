/*
 * Offers WeChat, QQ or Sina Weibo sign-in through ShareSDK and turns the fetched profile into an
 * app login. A tap on one of the three layouts shows a loading dialog and asks that platform for
 * the user's profile. The shared listener copies the profile into the activity's fields and posts
 * a Message whose arg1 is 1 for success, 2 for failure or 3 for cancel. On success the handler
 * starts ThirdAsyRecom, which sends those fields to the app server; a "0" result code stores the
 * session and closes the screen.
 */
package com.bribetor.icity.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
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
import com.bribetor.icity.util.StringHelper;

import java.util.HashMap;
import java.util.Map;

public class OtherLoginAcitivity extends BaseActivity implements View.OnClickListener {
	private static final String LOGIN_TYPE_QQ = "QQ";
	/**
	 * Compared with the platform name from PlatformDb in onComplete to pick the Weibo avatar key.
	 */
	private static final String LOGIN_TYPE_SINAWEIBO = "SinaWeibo";
	private static final String LOGIN_TYPE_WECHAT = "Wechat";
	private BaseActivity context;
	private RelativeLayout loginWeixinLayout;
	private RelativeLayout loginQQLayout;
	private RelativeLayout loginWeiBoLayout;
	/**
	 * Caller tag from the launching intent; "webapp" makes the back key, toBack and a successful
	 * login set result 10002 before finishing.
	 */
	private String from;
	private TextView centerTitle;
	private TextView shareButton;
	private String userGender = "";// 获取用户性别
	private String userIcon = "";// 获取用户头像
	private String userId = "";// 获取用户ID
	private String userName = "";// 获取用户昵称
	private String accountType = "";// 账号类型（平台名称）
	/**
	 * Account key sent to the server: the platform user ID, replaced by the unionid for WeChat;
	 * like the fields above, it is written by pfListen and read later by ThirdAsyRecom.
	 */
	private String userAccount = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_login_layout);
		context = this;
		// May be null when the extra is absent; every check calls "webapp".equals(from), so null
		// simply means no result is set.
		from = getIntent().getStringExtra("from");
		initView();
	}

	private void initView() {
		centerTitle = (TextView)findViewById(R.id.centerTitle);
		shareButton = (TextView)findViewById(R.id.shareButton);
		loginWeixinLayout = (RelativeLayout)findViewById(R.id.login_weixin_layout);
		loginQQLayout = (RelativeLayout)findViewById(R.id.login_qq_layout);
		loginWeiBoLayout = (RelativeLayout)findViewById(R.id.login_weibo_layout);
		centerTitle.setText("其它登录方式");
		shareButton.setVisibility(View.GONE);
		loginWeixinLayout.setOnClickListener(this);
		loginQQLayout.setOnClickListener(this);
		loginWeiBoLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_weixin_layout:
			startLoadingDialog(this.context, getResources().getString(R.string.login_msg));
			// The SDK is initialised on each tap, before a platform is fetched.
			ShareSDK.initSDK(context);
			
			Platform wechat = ShareSDK.getPlatform(context, Wechat.NAME);
			wechat.setPlatformActionListener(pfListen);
			// Passing null asks for the authorising user's own profile; the outcome arrives later
			// in pfListen, not here.
			wechat.showUser(null);
			
			break;
		case R.id.login_qq_layout:
			startLoadingDialog(this.context, getResources().getString(R.string.login_msg));
			ShareSDK.initSDK(context);
			Platform qq = ShareSDK.getPlatform(context, QQ.NAME);
			qq.setPlatformActionListener(pfListen);
			qq.showUser(null);
			break;
		case R.id.login_weibo_layout:
			startLoadingDialog(this.context, getResources().getString(R.string.login_msg));
			ShareSDK.initSDK(context);
			
			Platform weibo = ShareSDK.getPlatform(context, SinaWeibo.NAME);
			weibo.setPlatformActionListener(pfListen);
			weibo.showUser(null);
			break;
		}
	}
	
	/**
	 * Each callback only records data and hands a Message to mHandler, so dialog and toast work
	 * happens in handleMessage.
	 */
	public PlatformActionListener pfListen = new PlatformActionListener() {
		
		@Override
		public void onError(Platform plat, int action, Throwable t) {
			t.printStackTrace();
			// 操作失败
			Message msg = new Message();
			// arg1 2 marks failure; arg2 carries the action code and obj the platform.
			msg.arg1 = 2;
			msg.arg2 = action;
			msg.obj = plat;
			mHandler.sendMessage(msg);
		}
		
		@Override
		public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
			// Only a completed user-info request counts as success; any other completed action is
			// reported as a failure.
			if (action == Platform.ACTION_USER_INFOR) {
				PlatformDb platDB = plat.getDb();// 获取数平台数据DB
				// 获取各种信息
				
				userGender = platDB.getUserGender();// 获取用户性别
				userId = platDB.getUserId();// 获取用户ID
				userName = platDB.getUserName();// 获取用户昵称
				// Defaults to the platform user ID; the WeChat branch below overwrites it.
				userAccount = platDB.getUserId();
				accountType = platDB.getPlatformNname();	
				System.out.println("获取到的userAccountType="+accountType);
				if(LOGIN_TYPE_SINAWEIBO.equals(accountType)){
					// The avatar key differs per platform; for an unmatched platform name userIcon
					// keeps its previous value, initially empty.
					userIcon = StringHelper.convertToString(res.get("avatar_large"));
				}else if(QQ.NAME.equals(accountType)){
					userIcon = StringHelper.convertToString(res.get("figureurl_qq_2"));
				}else if(Wechat.NAME.equals(accountType)){
					userIcon = StringHelper.convertToString(res.get("headimgurl"));
					userAccount = StringHelper.convertToString(res.get("unionid"));
				}
				System.out.println(res);
				System.out.println("获取到的用户资料为：userGender:"+userGender +" userIcon:"+ userIcon  +" userId:"+ userId + " userName:"+userName+" userAccount:"+userAccount);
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
			// arg1 3 marks a cancelled login.
			msg.arg1 = 3;
			msg.arg2 = action;
			msg.obj = plat;
			mHandler.sendMessage(msg);
		}
		
	};
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Platform plat = (Platform) msg.obj;
			// Cases 1 to 3 overwrite this text; for any other arg1 the action name (at least
			// "UNKNOWN") stays and is shown as a toast.
			String text = actionToString(msg.arg2);
			switch (msg.arg1) {
			case 1: {
				// 成功
				new ThirdAsyRecom().execute("");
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
			default:
				dismissLoadingDialog();
				break;
			}
			if(StringHelper.isNotBlank(text)){
				Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
			}
		};
	};
	
	/**
	 * Maps a Platform action constant to its name, e.g. ACTION_SHARE gives "ACTION_SHARE"; any
	 * unlisted code gives "UNKNOWN".
	 */
	public static String actionToString(int action) {
		String text = "UNKNOWN";
		switch (action) {
		case Platform.ACTION_AUTHORIZING:
			text = "ACTION_AUTHORIZING";
			break;
		case Platform.ACTION_GETTING_FRIEND_LIST:
			text = "ACTION_GETTING_FRIEND_LIST";
			break;
		case Platform.ACTION_FOLLOWING_USER:
			text = "ACTION_FOLLOWING_USER";
			break;
		case Platform.ACTION_SENDING_DIRECT_MESSAGE:
			text = "ACTION_SENDING_DIRECT_MESSAGE";
			break;
		case Platform.ACTION_TIMELINE:
			text = "ACTION_TIMELINE";
			break;
		case Platform.ACTION_SHARE:
			text = "ACTION_SHARE";
			break;
		case Platform.ACTION_USER_INFOR:
			text = "ACTION_USER_INFOR";
			break;
		
		}
		return text;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ("webapp".equals(from)) {
				Intent it = new Intent();
				// The empty Intent carries no data; only the result code 10002 tells the caller.
				setResult(10002, it);
			}
			finish();
			// Returning true consumes the back key so the default handling does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Same exit as the back key, triggered from a view.
	 */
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
		// Stops the loading dialog so it does not outlive the activity window.
		this.stopLoadingDialog();
	}

	private class ThirdAsyRecom extends AsyncTask<String, Void, Map<String, Object>> {
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Map<String, Object> doInBackground(String... params) {
			// Runs off the main thread and reads the profile fields pfListen stored before the
			// handler started this task.
			IcityDataApi api = new IcityDataApi();
			Map<String, Object> loginMap = null;
			try {
				// Sends device model and OS release, then account, nickname and platform name,
				// client version, device identifiers and the avatar URL; any exception leaves
				// loginMap null.
				loginMap = api.login(android.os.Build.MODEL, android.os.Build.VERSION.RELEASE,
						userAccount, userName, accountType, context.getClientVersion(), 
						"", "", "", getIMEI(), getIMSI(), "00C", userIcon);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return loginMap;
		}
		
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			dismissLoadingDialog();
			// A null map (request threw) and an empty map both end in the network-check toast.
			if (result != null && !result.isEmpty()) {
				String resCode = StringHelper.convertToString(result.get("res_code"));
				String resMsg = StringHelper.convertToString(result.get("res_msg"));
				// Only res_code "0" is success; any other code shows the server's res_msg and
				// keeps the screen open.
				if ("0".equals(resCode)) {
					Map<String, Object> resultMap = (Map<String, Object>) result.get("content");
					context.setUserInfo(resultMap);
					String isSignin = StringHelper.convertToString(result.get("is_signin"));
					String isAdmin = StringHelper.convertToString(result.get("is_admin"));
					Map<String, Object> myInfo = (Map<String, Object>) result.get("my_info");
					context.setSignin(isSignin);
					context.setIsAdmin(isAdmin);
					// my_info is optional; init params are saved only when the server sends it.
					if(myInfo != null){
						context.savaInitParams(myInfo);
					}
					
					context.sendUnReadCommentBroadCast(context);
					if ("webapp".equals(from)) {
						Intent it = new Intent();
						setResult(10002, it);
					}
					
					// 设置别名和标签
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
}
