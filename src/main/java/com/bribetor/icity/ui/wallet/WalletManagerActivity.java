/*
 * Wallet management screen with rows for the bound mobile number, bank card and payment password,
 * plus a close-account row. getData runs in onCreate and again in every onResume. It stores a
 * resCode and resMsg for each setting, and setView then shows the message under any row whose code
 * is not "00" and makes the row unclickable for "00B". The mobile and password click handlers
 * navigate based on those same codes, while the bank row asks the server through
 * checkWalletStatus. Closing the account goes through a confirmation dialog and opens
 * WalletLogoutActivity only when the "totalBalance" extra is exactly "0.00"; a 666 result from it
 * finishes this screen too.
 */
package com.bribetor.icity.ui.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.basic.icityrequest.IcityClient;
import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.StringHelper;

import java.util.Map;

public class WalletManagerActivity extends BaseActivity {

	private BaseActivity context;
	private TextView centerTitle;
	private TextView line;
	private RelativeLayout managerMobileRl;
	private RelativeLayout mangerBankRl;
	private RelativeLayout mangerPswRl;
	private RelativeLayout mangerLogout;
	private AlertDialog dialog;
	private TextView mobileTipTv;
	private TextView bankTipTv;
	private TextView pswTipTv;
	/**
	 * Each code starts at "00", which setView treats as no notice and which lets the mobile and
	 * password rows navigate before getData answers.
	 */
	String pwdSetCode = "00";
	String bankSetCode = "00";
	String phoneSetCode = "00";

	/**
	 * Shown under a row only when that row's code is not "00".
	 */
	String phoneSetMsg = "";
	String bankSetMsg = "";
	String pwdSetMsg = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_manager);
		context = this;
		initTopView();
		initView();
		getData();
	}

	private void initTopView() {
		centerTitle = (TextView) findViewById(R.id.center_title);
		line = (TextView) findViewById(R.id.top_line);
		centerTitle.setText("钱包管理");
		line.setVisibility(View.VISIBLE);
	}

	private void initView() {
		managerMobileRl = (RelativeLayout) findViewById(R.id.manager_mobile_rl);
		mangerBankRl = (RelativeLayout) findViewById(R.id.manager_bank_rl);
		mangerPswRl = (RelativeLayout) findViewById(R.id.manager_psw_rl);
		mangerLogout = (RelativeLayout) findViewById(R.id.rl_logout);
		mobileTipTv = (TextView) findViewById(R.id.change_mobile_tv);
		bankTipTv = (TextView) findViewById(R.id.manager_bank_tv);
		pswTipTv = (TextView) findViewById(R.id.manager_psw_tv);
		// The notices stay hidden until setView decides from the server codes.
		mobileTipTv.setVisibility(View.INVISIBLE);
		bankTipTv.setVisibility(View.INVISIBLE);
		pswTipTv.setVisibility(View.INVISIBLE);
		/* 注销钱包 */
		mangerLogout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
		managerMobileRl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only "00" or "00C" opens the mobile change screen; "00A", "00B" or any other
				// code makes the tap do nothing.
				if( "00".equals(phoneSetCode) || "00C".equals(phoneSetCode)){
					Intent intent = new Intent();
					intent.setClass(context, ChangeMobileNormalAcitivity.class);
					startActivity(intent);
				}
			}
		});

		mangerBankRl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bank row ignores bankSetCode here and asks the server for the account state
				// on each tap.
				checkWalletStatus();
			}
		});

		mangerPswRl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// "00A" leads to ChangePswUnRember1Activity, "00" or "00C" to
				// ChangePswFirstActivity, and any other code does nothing.
				if( "00A".equals(pwdSetCode) ){
					Intent intent = new Intent();
					intent.setClass(context, ChangePswUnRember1Activity.class);
					startActivity(intent);
				}else
				if( "00".equals(pwdSetCode) || "00C".equals(pwdSetCode)){
					Intent intent = new Intent();
					intent.setClass(context, ChangePswFirstActivity.class);
					startActivity(intent);
				}
			}
		});

	}

	private void getData() {
		IcityClient.getInstance().walletManager(getUserId_2(),
				new MapResponseCallBack() {
					@Override
					public void onResponse(Map responseMap) {
						dismissLoadingDialog();
					}

					@Override
					public void onError(Throwable throwable) {
						super.onError(throwable);
						dismissLoadingDialog();
					}

					@Override
					public void onStart() {
						startLoadingDialog(context, "正在请求数据，请稍后...", false);
					}

					@Override
					public void onFail(String msg) {
						Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(Map resMap) {
						Map<String, Object> data = (Map<String, Object>) resMap
								.get("data");
						// 设置支付密码
						Map<String, Object> pwdSet = (Map<String, Object>) data
								.get("pwdSet");
						// 设置绑卡
						Map<String, Object> tacNoSet = (Map<String, Object>) data
								.get("tacNoSet");
						// 设置绑定手机号码
						Map<String, Object> phoneSet = (Map<String, Object>) data
								.get("phoneSet");

							// A missing or empty sub-map resets the code to "00" but keeps the old
							// message; since "00" hides the notice, that message is not shown.
							if (phoneSet != null && !phoneSet.isEmpty()) {
								phoneSetMsg = StringHelper.convertToString(phoneSet.get("resMsg"));
								phoneSetCode = StringHelper.convertToString(phoneSet.get("resCode"));
							} else {
								// 默认值
								phoneSetCode = "00";
							}
							
							if (tacNoSet != null && !tacNoSet.isEmpty()) {
								bankSetMsg = StringHelper.convertToString(tacNoSet.get("resMsg"));
								bankSetCode = StringHelper.convertToString(tacNoSet.get("resCode"));
							} else {
								bankSetCode = "00";
							}
							
							if (pwdSet != null && !pwdSet.isEmpty()) {
								pwdSetMsg = StringHelper.convertToString(pwdSet.get("resMsg"));
								pwdSetCode = StringHelper.convertToString(pwdSet.get("resCode"));
							} else {
								pwdSetCode = "00";
							}
						// setView runs only after all three codes are updated, so every row is
						// judged on the same response.
						setView();
					}

				});
	}

	private void setView() {
		// Each row is made clickable first, so a row disabled by an earlier "00B" becomes usable
		// again when its code changes.
		mangerPswRl.setClickable(true);
		if( "00".equals( pwdSetCode ) ){
			pswTipTv.setVisibility(View.INVISIBLE);
		}else{
			pswTipTv.setVisibility(View.VISIBLE);
			pswTipTv.setText(pwdSetMsg);
			// "00B" shows the message and also sets the row unclickable, so taps no longer reach
			// its listener.
			if( "00B".equals(pwdSetCode)){
				mangerPswRl.setClickable(false);
			}
		}

		managerMobileRl.setClickable(true);
		if( "00".equals( phoneSetCode ) ){
			mobileTipTv.setVisibility(View.INVISIBLE);
		}else {
			mobileTipTv.setVisibility(View.VISIBLE);
			mobileTipTv.setText(phoneSetMsg);
			if( "00B".equals(phoneSetCode)){
				managerMobileRl.setClickable(false);
			}
		}
		
		mangerBankRl.setClickable(true);
		if( "00".equals( bankSetCode )){
			bankTipTv.setVisibility(View.INVISIBLE);
		}else{
			bankTipTv.setVisibility(View.VISIBLE);
			bankTipTv.setText(bankSetMsg);
			if("00B".equals(bankSetCode)){
				mangerBankRl.setClickable(false);
			}else
			if("00A".equals(bankSetCode)){
				mangerBankRl.setClickable(true);
			}
		}
	}

	/**
	 * 检测钱包账户状态
	 */
	private void checkWalletStatus() {
		// The response's data map must hold resCode; onSuccess routes on it.
		IcityClient.getInstance().walletCheckZeroAc(getUserId_2(),
				new MapResponseCallBack() {
					@Override
					public void onResponse(Map responseMap) {
						dismissLoadingDialog();
					}

					@Override
					public void onError(Throwable throwable) {
						super.onError(throwable);
					}

					@Override
					public void onStart() {
						startLoadingDialog(context, "正在检测账户状态，请稍后...", false);
					}

					@Override
					public void onFail(String msg) {
						Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(Map resMap) {
						Map<String, Object> data = (Map<String, Object>) resMap
								.get("data");
						String resCode = StringHelper.convertToString(data
								.get("resCode"));
						String resMsg = StringHelper.convertToString(data
								.get("resMsg"));
						// "00A" opens the normal card change, "00B" opens the tip screen and
						// closes this one, "00C" shows a fixed message, and other codes show the
						// server message.
						if ("00A".equals(resCode)) {
							Intent intent = new Intent();
							intent.setClass(context,
									ChangeBankCardNormalActivity.class);
							startActivity(intent);
						} else if ("00B".equals(resCode)) {
							Intent intent = new Intent();
							intent.setClass(context,
									ChangeBankUnZeroTipActivity.class);
							startActivity(intent);
							// Finishing removes this screen from the back stack, so backing out of
							// the tip screen does not return here.
							finish();
						} else if ("00C".equals(resCode)) {
							// 无此用户账户信息
							Toast.makeText(context, "无此用户账户信息", Toast.LENGTH_LONG)
									.show();
						} else {
							Toast.makeText(context, resMsg, Toast.LENGTH_LONG)
									.show();
						}
					}

				});
	}

	/**
	 * 显示自定义的 dialog
	 */
	private void showDefineDialog() {
		// Shown instead of the closure screen when the balance extra is not "0.00"; its only
		// button dismisses it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(context, R.layout.define_dialog_notication_tip, null);
		builder.setView(view);
		TextView tv_dialog_confirm = (TextView) view.findViewById(R.id.tv_dialog_confirm);
		tv_dialog_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// dialog is shared by both dialog methods and always holds the one shown last.
				dialog.dismiss();
			}
		});
		dialog = builder.show();

		WindowManager.LayoutParams layoutParams = dialog.getWindow()
				.getAttributes();
		// These are set after show() so they apply to the window the dialog is actually using.
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(layoutParams);
	}

	/**
	 * 显示自定义的 dialog
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(context, R.layout.define_dialog_logout, null);
		builder.setView(view);
		TextView tv_dialog_cancle = (TextView) view.findViewById(R.id.tv_dialog_cancle);
		TextView tv_dialog_confirm = (TextView) view.findViewById(R.id.tv_dialog_confirm);
		tv_dialog_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// The balance is compared as exact text: "0.00" opens the closure screen, while
				// "0", "0.0" or a missing extra (null) shows the notice dialog.
				String totalBalance=getIntent().getStringExtra("totalBalance");
				if("0.00".equals(totalBalance)){
					Intent intent = new Intent();
					intent.setClass(context, WalletLogoutActivity.class);
					
				      // Request code 666 is what onActivityResult checks below.
				      startActivityForResult(intent, 666);
					
				}else{
					showDefineDialog();
				}

			}
		});

		tv_dialog_cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		dialog = builder.show();

		WindowManager.LayoutParams layoutParams = dialog.getWindow()
				.getAttributes();
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(layoutParams);
	}
	 @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    	// Both codes must be 666: leaving the closure screen any other way does not set 666,
	    	// so this screen stays open.
	    	if(requestCode==666&&resultCode==666){
	    		this.finish();	    		
	    	}
	    }
	@Override
	protected void onResume() {
		super.onResume();
		// The codes are refreshed every time the screen comes back to the front, such as after a
		// change screen closes; on first start this follows the call in onCreate.
		getData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopLoadingDialog();
	}

}
