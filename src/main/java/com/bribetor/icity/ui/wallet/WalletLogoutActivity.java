/*
 * Runs the wallet closure screen. On creation it fetches a server random value that sets the
 * cipher key of the PassGuardEdit password field. The user then requests an SMS code, types it
 * with the payment password, and confirms. getRandom stores random and randJnlNo, getAutoCode
 * stores messageTaskId, and getWalletPreClose sends all of them with the code and the field's
 * output, so a closure request uses whatever those calls last stored. On success the second page
 * gives way to the third, whose back button returns result 666 to the caller. A TimeCount
 * countdown locks the send button for 60 seconds and is cancelled in onDestroy.
 */
package com.bribetor.icity.ui.wallet;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cmbc.passguard.PassGuardEdit;

import com.bribetor.basic.icityrequest.IcityClient;
import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.basic.icityrequest.wallet.WalletClient;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.NetworkHelper;
import com.bribetor.icity.util.StringHelper;

import java.util.Map;

public class WalletLogoutActivity extends BaseActivity {

	private BaseActivity context;
	private ImageView visible_btn;
	private TextView send_mobile;
	private TextView send_btn;
	private TextView tv_confirm;
	private EditText send_code_content;
	private TextView centerTitle;
	private LinearLayout second_page,three_page,ll_top,visibleTip;
	/**
	 * The countdown currently driving send_btn. A new one is made on each send click and again on
	 * a successful send, and onDestroy cancels it.
	 */
	private TimeCount timeCount;
	private String mobile;
	/**
	 * Filled by getRandom's success: random becomes the password field's cipher key, and both
	 * values are sent with the closure request.
	 */
	private String random, randJnlNo;
	/**
	 * Set from the send-code response and sent back with the typed code, so the server can match
	 * the code to that send.
	 */
	private String messageTaskId;
	private String messageCode;
	private String pwdResult;
	private AlertDialog dialog;
	private TextView tv_btn_back_main;
	private PassGuardEdit payPswEt;
	boolean mbDisplayFlg = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, or Android throws, so it sits at
		// the top of onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_wallet_logout_layout);
		context = this;
		initView();
		// The random is requested at start-up because the password keyboard is only initialised
		// once the random arrives.
		getRandom();
	}

	private void initView() {
		send_mobile = (TextView) findViewById(R.id.send_mobile);
		send_btn = (TextView) findViewById(R.id.send_btn);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		centerTitle = (TextView) findViewById(R.id.center_title);
		tv_btn_back_main= (TextView) findViewById(R.id.tv_btn_back_main);
		send_code_content= (EditText) findViewById(R.id.send_code_content);
		visible_btn= (ImageView) findViewById(R.id.visible_btn);
		payPswEt= (PassGuardEdit) findViewById(R.id.pay_psw_et);
		second_page= (LinearLayout) findViewById(R.id.second_page);
		three_page= (LinearLayout) findViewById(R.id.three_page);
		ll_top= (LinearLayout) findViewById(R.id.ll_top);
		// Numeric pad, encryption on and a 6-character limit; getOutput1 is read from this field
		// in the confirm handler.
		payPswEt.useNumberPad(true); // 设置是否使用自定义数字键盘
		payPswEt.setEncrypt(true);
		payPswEt.setMaxLength(6);
		payPswEt.setShowPassword(true);
		payPswEt.setWatchOutside(true);
		payPswEt
				.setPublicKey(
						0,
						"308187028181009BF03D2FC10218A09FED2D4CFB5121E840DAF4CC0F75B06D5944C45AA0A90DBBBEE5392415F0C2BD4492C7DEF7F23ABDD31777495CF585B97D0904B355041EE440E72A4927EB71711E699635908F3A76C5456C64E0D24B1AF3E0E7311E12C880EB6EA42E2A5A2AE77A2581EBD7C3618B44E97DF9EB555EE3098AD2EC5A889001020103",
						"94BBFE900BD1E081C28C5A315C66B661B191570AB985EB9B0280DE0C490756AF242769EB671287B429E5C397FEC0DA2A8ED1287B3DA84BF8548EE15365AAD671CBC5CD148433CAC55CDBB4E7A285C43DC926197BA0E7EEBA18482E5F283337D0F080BBF43B583D00219F2450862517548BF7033927961FDD4ABB2A3C6DA39061");


		centerTitle.setText("钱包账户注销");
		// 发送验证码
		send_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 查询网络是否连接
				if (!NetworkHelper.isConnected(context)) {
					// Without a connection the click stops here, so no countdown starts and no
					// code is requested.
					context.setNetConnection(context);
					return;
				}

				// 清空验证码
				send_code_content.setText("");
				// 验证码倒计时
				timeCount = new TimeCount(60000, 1000);
				timeCount.start();

				// Exceptions thrown while issuing the request are only printed, and the countdown
				// already started keeps running.
				try {
					getAutoCode();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		tv_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				dealSoftInput(view);
				// 验证码
				messageCode = send_code_content.getText().toString();
				// An empty output means no password was entered, which the check below rejects.
				pwdResult=payPswEt.getOutput1();
					// The code is checked before the password; the first missing field gets focus
					// and no request is sent.
					if (StringHelper.isEmpty(messageCode)) {
						Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT)
								.show();
						send_code_content.requestFocus();
						return;
					}
					if (StringHelper.isEmpty(pwdResult)) {
						Toast.makeText(context, "请输入支付密码", Toast.LENGTH_SHORT)
								.show();
						payPswEt.requestFocus();
						return;
					}				
					getWalletPreClose();
			}
		});

		tv_btn_back_main.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent=new Intent();
				// Result code 666 is the value WalletManagerActivity.onActivityResult checks
				// before finishing itself as well.
				setResult(666, intent);
				WalletLogoutActivity.this.finish();
			}
		});
	}

	/**
	 * 获取验证码
	 */
	private void getAutoCode() {
		// Passes the user id, an empty second argument and "C04" as given; the response's data map
		// must hold messageTaskId.
		IcityClient.getInstance().getWalletVerCode(
				context.getUserId_2(),
				"",
				"C04", new MapResponseCallBack() {
					@Override
					public void onError(Throwable throwable) {
						dismissLoadingDialog();
						throwable.printStackTrace();
					}

					@Override
					public void onResponse(Map responseMap) {
						dismissLoadingDialog();
					}

					@Override
					public void onStart() {
						startLoadingDialog(context, "正在发送验证码...", false);
					}

					@Override
					public void onFail(String msg) {
						Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(Map resMap) {
						dismissLoadingDialog();
						Map<String, Object> map = (Map<String, Object>) resMap
								.get("data");
						messageTaskId = StringHelper.convertToString(map
								.get("messageTaskId"));
						// The top row and the focusable code field appear only once a code has
						// actually been sent.
						ll_top.setVisibility(View.VISIBLE);
						mobile = context.getAccountType();
						send_mobile.setText("验证码已发送至您绑定的手机号码中");
						send_code_content.setFocusable(true);
						send_code_content.setFocusableInTouchMode(true);
						send_code_content.requestFocus();

						// Cancelling the timer started by the click keeps a single timer updating
						// send_btn before the 60-second count restarts.
						if (timeCount != null) {
							timeCount.cancel();
						}
						timeCount = new TimeCount(60000, 1000);
						timeCount.start();
					}
				});
	}
	/**
	 * 获取支付密码随机数
	 */
	private void getRandom() {
		IcityClient.getInstance().getPayPswRandom(getUserId_2(),
				new MapResponseCallBack() {
					@Override
					public void onError(Throwable throwable) {
						super.onError(throwable);
						dismissLoadingDialog();

					}

					@Override
					public void onResponse(Map responseMap) {
						dismissLoadingDialog();
					}

					@Override
					public void onStart() {
						startLoadingDialog(context, "正在初始化安全控件,请稍候...",
								false);
					}

					@Override
					public void onFail(String msg) {
						Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
					}
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(Map resMap) {
						Map<String, Object> map = (Map<String, Object>) resMap
								.get("data");
						random = StringHelper.convertToString(map
								.get("random"));
						randJnlNo = StringHelper.convertToString(map
								.get("randJnlNo"));

						// The cipher key is set from the server random before the keyboard is
						// initialised, so the field is never initialised without one.
						payPswEt.setCipherKey(random);
						payPswEt.initPassGuardKeyBoard();
					}

				});
	}
	private void getWalletPreClose() {
		// Sends the SMS task id, typed code, password output, random serial, random and user id in
		// one request.
		WalletClient.getInstance().getWalletPreClose(messageTaskId, messageCode, pwdResult, randJnlNo, random, getUserId_2(), new MapResponseCallBack() {
			@Override
			public void onStart() {
				startLoadingDialog(context, "正在销户,请稍候...", false);
			}
			@Override
			public void onSuccess(Map resMap) {
				dismissLoadingDialog();
				// Success swaps the input page for the result page; nothing else is stored.
				second_page.setVisibility(View.GONE);
				three_page.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFail(String msg) {
				super.onFail(msg);
				dismissLoadingDialog();
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onError(Throwable throwable) {
				super.onError(throwable);
				dismissLoadingDialog();
				// A fixed failure text is shown here instead of the throwable's message.
				Toast.makeText(context, "销户失败", Toast.LENGTH_LONG).show();
			}

		});
	}
	private void dealSoftInput(View view) {
		// 判断软键盘是否打开，若打开则隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
		// When the input method is active, the keyboard is hidden using the window token of the
		// tapped view.
		boolean isOpen = imm.isActive();
		if (isOpen) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onTick and onFinish from touching send_btn after the activity is gone.
		if (timeCount != null) {
			timeCount.cancel();
		}
	}

	@SuppressLint("ResourceAsColor")
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			send_btn.setText("重发验证码");
			send_btn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			send_btn.setClickable(false);
			// Integer division drops the remainder: 42300 ms left gives 42300 / 1000 = 42, shown
			// as "重发验证码(42)".
			send_btn.setText("重发验证码(" + millisUntilFinished / 1000 + ")");
		}
	}

}
