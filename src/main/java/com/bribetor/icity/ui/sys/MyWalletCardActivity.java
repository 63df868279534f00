/*
 * Runs the withdrawal screen. On creation it loads the balances and the bound bank card through
 * RefreshDataAsync with "get", and initData fills the UI from them. The user can switch to another
 * card or add one in other activities, and their results replace bankInfo. The confirm button
 * checks the amount and phone, then opens a pay-password dialog whose finish callback runs the
 * same task with "set". The click handlers, the task and initData share the fields allowBalance,
 * minBalance, withDrawal, bankInfo and editDialog. Submitting is blocked until a successful "get"
 * has set allowBalance.
 */
package com.bribetor.icity.ui.sys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.wallet.ChangePswFirstActivity;
import com.bribetor.icity.util.CompleteQuit;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.EditPayPswDialog;

import java.math.BigDecimal;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MyWalletCardActivity extends BaseActivity {
	/**
	 * The same value serves as request code and expected result code, so the card list must finish
	 * with result code 100 for onActivityResult to accept it; ADD_CARDS works the same way with
	 * 101.
	 */
	public static final int SELECT_CARDS = 100;// 选择银行卡
	public static final int ADD_CARDS = 101;//添加银行卡

	private BaseActivity context;
	private TextView shareButton,centerTitle;// 右上角管理银行卡按钮
	
	private RelativeLayout noCardLayout,cardLayout;
	private ImageView cardImg;
	private TextView bankName,cardNumber;
	private EditText moneyEdit,phoneEdit;
	private TextView moneyOutTip1;// 可提现金额提示
	private TextView moneyOutTip2;// 提现说明提示
	private TextView sureButton;

	private BigDecimal accountBalance;//账户余额（元）
	private BigDecimal allowBalance;//可提现余额（元）
	private BigDecimal minBalance;//提现最小余额（元）
	/**
	 * Instruction text from the "get" response's withDrawal key, shown as-is in moneyOutTip2.
	 */
	private String withDrawal;

	/**
	 * Null means no card is bound or selected. When present it is read for bank_id, bank_img,
	 * bank_name and card_num.
	 */
	private Map<String,Object> bankInfo = null;
	/**
	 * Kept as a field so onPostExecute can dismiss it after success or reset it after a wrong
	 * password.
	 */
	private EditPayPswDialog editDialog;

	/**
	 * 创建时初始化
	 */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before content is set, so this comes
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		CompleteQuit.getInstance().addActivity(this);
		context = this;
		setContentView(R.layout.activity_money_pay_out);
		initView();
		// Initial load. Until it succeeds, allowBalance stays null and the confirm button only
		// shows a "loading" toast.
		new RefreshDataAsync().execute("get");
	}
	/**
	 * 初始化界面元素
	 */
	private void initView() {
		shareButton = (TextView) this.findViewById(R.id.shareButton);
		shareButton.setText("管理银行卡");
		// Hidden, so the card list is reached through cardLayout instead.
		shareButton.setVisibility(View.GONE);

		centerTitle = (TextView) findViewById(R.id.centerTitle);
		centerTitle.setText("提现");

		noCardLayout = (RelativeLayout) findViewById(R.id.no_card_layout);
		cardLayout = (RelativeLayout) findViewById(R.id.cardRl);

        bankName = (TextView) findViewById(R.id.bankName);
		cardNumber = (TextView) findViewById(R.id.cardNum);

		moneyEdit = (EditText) findViewById(R.id.money_edit);
		phoneEdit = (EditText) findViewById(R.id.phone_edit);

		cardImg = (ImageView) findViewById(R.id.cardImg);
		moneyOutTip1 = (TextView) findViewById(R.id.money_out_tip1);// 金额提示
		moneyOutTip2 = (TextView) findViewById(R.id.money_out_tip2);// 金额提示
		sureButton = (TextView) findViewById(R.id.sureBut);
		
		// Prefills the phone field with the logged-in user's mobile when one is known.
		String userMobile = getUserMobile();
		if(StringHelper.isNotBlank(userMobile)) {
			phoneEdit.setText(userMobile);
		}
		
		
		noCardLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Tells the edit screen to open in add mode. Its result comes back under
				// ADD_CARDS.
				intent.putExtra("type", "00A");//添加银行卡
				intent.setClass(context, MyWalletCardEditActivity.class);
				startActivityForResult(intent, ADD_CARDS);
			}
		});
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("type", "select");//选择银行卡
				intent.setClass(context, MyBankCardsActivity.class);
				startActivityForResult(intent, SELECT_CARDS);
			}
		});
		cardLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("type", "select");//选择银行卡
				intent.setClass(context, MyBankCardsActivity.class);
				startActivityForResult(intent, SELECT_CARDS);
			}
		});
		sureButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stays an empty string when no card is selected, and is still sent to the server
				// in that case.
				String bankId = "";
				if(bankInfo!=null) {
					bankId = StringHelper.convertToString(bankInfo.get("bank_id"));
				}
				final String applyMoney = moneyEdit.getText().toString();
				final String phoneNumber = phoneEdit.getText().toString();
				if (StringHelper.isBlank(applyMoney)) {// 金额为空
					moneyEdit.requestFocus();
					moneyEdit.setError(Html.fromHtml("<font color=#808183>请输入提现金额</font>"));
				} else {
					// Null only before a successful "get". initData and the comparisons below
					// depend on it.
					if(allowBalance==null) {
						Toast.makeText(context, "数据加载中，请稍后再试", Toast.LENGTH_SHORT).show();
						return;
					}
					final BigDecimal applyMoneyD;
					try {
						// Accepts plain decimals such as "12.5". Text like "abc" or "1.2.3" throws
						// NumberFormatException and shows the format error.
						applyMoneyD = new BigDecimal(applyMoney);
					} catch (NumberFormatException e) {
						moneyEdit.requestFocus();
						moneyEdit.setError(Html.fromHtml("<font color=#808183>请输入正确的提现金额</font>"));
						return;
					}
					// compareTo ignores scale, so an input of "50" against an allowance of 50.00
					// gives 0 and passes. Only strictly larger amounts are rejected.
					if(applyMoneyD.compareTo(allowBalance)==1) {
						moneyEdit.requestFocus();
						moneyEdit.setError(Html.fromHtml("<font color=#808183>提现金额大于可提现金额</font>"));
					}else if(minBalance!=null && applyMoneyD.compareTo(minBalance)==-1) {
						moneyEdit.requestFocus();
						moneyEdit.setError(Html.fromHtml("<font color=#808183>提现金额小于提现最小额度</font>"));
					}else if(!isNumber(phoneNumber)) {
						phoneEdit.requestFocus();
					}else {
						editDialog = new EditPayPswDialog(context);
						// Final copy so the anonymous listener can capture the card id.
						final String s = bankId;
						editDialog.setListener(new EditPayPswDialog.ClickListenerInterface() {
                            @Override
							public void cancle() {
								editDialog.dismiss();
							}
							@Override
							public void pswEditFinish(String pwdResult,String randJnlNo,String random) {
								// Each completed password entry starts a new task. The argument
								// order matches the params indices 1–4 read in doInBackground.
								new RefreshDataAsync().execute("set", s, applyMoneyD.toString(), phoneNumber, pwdResult);
							}

							@Override
							public void forgetPsw() {
								//跳转修改密码
								if(editDialog!=null && editDialog.isShowing()) { editDialog.dismiss();}
								// The dialog is dismissed first so it does not remain over the
								// password-change screen.
								Intent intent = new Intent();
								intent.setClass(context, ChangePswFirstActivity.class);
								context.startActivity(intent);
							}
						});
						editDialog.show();
					}
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// data is dereferenced directly, so the child activity must return an Intent carrying
		// bank_info as a JSON string.
		if(requestCode==SELECT_CARDS && resultCode==SELECT_CARDS){//选择银行卡返回
			String bankInfoStr = data.getStringExtra("bank_info");
			bankInfo = JSONUtil.readJsonMapObject(bankInfoStr);
			// initData reads allowBalance.toString(), so the initial "get" must have succeeded
			// before a card result arrives.
			initData();
		}else if(requestCode==ADD_CARDS && resultCode==ADD_CARDS){//添加银行卡返回
			String bankInfoStr = data.getStringExtra("bank_info");
			bankInfo = JSONUtil.readJsonMapObject(bankInfoStr);
			initData();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * 可提现金额及银行卡信息UI更新
	 */
	private void initData() {
		//填充数据
		moneyOutTip1.setText("您的可提现金额为"+allowBalance.toString()+"元"+(minBalance==null?"":"，提现最小额度"+minBalance.toString()+"元"));
		moneyOutTip2.setText(withDrawal);
		// Exactly one of the two card layouts is visible, depending on whether bankInfo is set.
		if(bankInfo==null) {
			noCardLayout.setVisibility(View.VISIBLE);
			cardLayout.setVisibility(View.GONE);
		}else {
			noCardLayout.setVisibility(View.GONE);
			cardLayout.setVisibility(View.VISIBLE);
			// Loads the bank logo from its URL, using the default banner both while loading and on
			// error.
			Glide.with(context).load(StringHelper.convertToString(bankInfo.get("bank_img"))).placeholder(R.drawable.banner_default).error(R.drawable.banner_default).crossFade(500).into(cardImg);
			bankName.setText(StringHelper.convertToString(bankInfo.get("bank_name")));
			String cardNum = StringHelper.convertToString(bankInfo.get("card_num"));
			// The full card number is never shown; hideBankCardNumber masks it.
			cardNumber.setText(StringHelper.hideBankCardNumber(cardNum));
		}
	}
	
	/**
	 * 检查输入的手机号码是否为以1开头的11位号码，不合格时在输入框显示错误提示
	 *
	 * @param mobile
	 * @return
	 */
	private boolean isNumber(String mobile) {
	    // Starts true. Each failing branch sets false and writes its own error onto phoneEdit.
	    boolean result=true;

	    if (StringUtils.isNotBlank(mobile)) {
	        // Only the length and the leading "1" are checked. For example, "13800138000" passes
	        // and "2380013800" fails on length.
	        if (mobile.length() == 11) {
	            if (!mobile.substring(0, 1).equals("1")) {
	            	result = false;
	            	phoneEdit.setError(Html.fromHtml("<font color=#808183>手机号码格式不对</font>"));
	            }
	        } else {
	        	result = false;
	        	phoneEdit.setError(Html.fromHtml("<font color=#808183>手机号码格式不对</font>"));
	        }
	    } else {
	    	result = false;
	    	phoneEdit.setError(Html.fromHtml("<font color=#808183>请输入手机号码</font>"));
	    }

	    return result;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the loading dialog in case the activity ends while a request is running.
		stopLoadingDialog();
	}
	
	private class RefreshDataAsync extends AsyncTask<String, Void, Map<String,Object>> {
		/**
		 * Records which request ran so onPostExecute can branch. AsyncTask makes the value set in
		 * doInBackground visible in onPostExecute.
		 */
		String method = "get";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The same dialog and message are shown for both "get" and "set".
			startLoadingDialog(context, "正在提交申请,请稍候...");
		}

		@Override
		protected Map<String,Object> doInBackground(String... params) {
			IcityDataApi api = new IcityDataApi();
			String bankId = "";
			String applyMoney = "";
			String userMobeil = "";
			String psw = "";
			method = params[0];
			// "get" sends empty strings for the card, amount, mobile and password.
			if("get".equals(method)) {
			}else if("set".equals(method)) {
				bankId = params[1];
				applyMoney = params[2];
				userMobeil = params[3];
				psw = params[4];
			}
			Map<String, Object> map = null;
			try {
				// Any failure leaves map null, which onPostExecute ignores apart from closing the
				// loading dialog.
				map = api.walletApplyInfo(context.getClientVersion(),getUserAccount(), getUserId_2(), bankId, applyMoney, userMobeil,method,psw);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return map;
		}

		@Override
		protected void onPostExecute(Map<String,Object> result) {
			dismissLoadingDialog();
			// No response means no message and no UI change.
			if (result == null || result.isEmpty()) {//没有返回数据
			}else{
				String code = StringHelper.convertToString(result.get("res_code"));
				String msg = StringHelper.convertToString(result.get("res_msg"));
				// Code "0" is success, and "2" on "set" means a wrong password. Any other code
				// only shows res_msg.
				if("0".equals(code)) {
					if("get".equals(method)) {
						String minBalance1 = StringHelper.convertToString(result.get("min_balance"));
						withDrawal = StringHelper.convertToString(result.get("withDrawal"));
						String allowBalance1 = StringHelper.convertToString(result.get("allow_balance"));
						String accountBalance1 = StringHelper.convertToString(result.get("account_balance"));
						
						// Blank balances become "0" so the divisions below always run for them. A
						// blank min_balance leaves minBalance as it was.
						if(StringHelper.isBlank(allowBalance1)) {allowBalance1="0";}
						if(StringHelper.isBlank(accountBalance1)) {accountBalance1="0";}
						// 接口返回金额单位为分，换算为元
						BigDecimal b = new BigDecimal("100");
						if(StringHelper.isNotBlank(minBalance1)) {
							minBalance = new BigDecimal(minBalance1);
							// The server sends cents, so dividing by 100 at scale 2 gives yuan.
							// For example, "12345" becomes 123.45 and "5" becomes 0.05.
							minBalance = minBalance.divide(b, 2, BigDecimal.ROUND_HALF_EVEN);
						}
						if(StringHelper.isNotBlank(allowBalance1)) {
							allowBalance = new BigDecimal(allowBalance1);
							allowBalance = allowBalance.divide(b, 2, BigDecimal.ROUND_HALF_EVEN);
						}
						if(StringHelper.isNotBlank(accountBalance1)) {
							accountBalance = new BigDecimal(accountBalance1);
							accountBalance = accountBalance.divide(b, 2, BigDecimal.ROUND_HALF_EVEN);
						}
						Object obj = result.get("bank_info");
						@SuppressWarnings("unchecked")
						Map<String, Object> map = (Map<String, Object>)obj;
						// An empty bank_info map is treated as no card.
						if(map==null||map.isEmpty()) {
							bankInfo = null;
        				}else {
        					bankInfo = map;
        				}
						// Runs only after allowBalance has been set above, which initData
						// requires.
						initData();//数据填充UI
					}else if("set".equals(method)) {
						if(editDialog!=null && editDialog.isShowing()) { editDialog.dismiss();}
						// These are passed back exactly as returned, not converted to yuan, under
						// the same keys with result code 1001.
						String allowBalance1 = StringHelper.convertToString(result.get("allow_balance"));
						String accountBalance1 = StringHelper.convertToString(result.get("account_balance"));
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						intent.putExtra("allow_balance", allowBalance1);
						intent.putExtra("account_balance", accountBalance1);
						setResult(1001, intent);
						finish();
					}
				}else if("2".equals(code)) {
					// The dialog stays open with its input cleared so the user can retry without
					// re-entering the form.
					if("set".equals(method)) {//支付密码错误处理
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						
						if(editDialog!=null && editDialog.isShowing()) {
							editDialog.clearPsw();
							editDialog.showInput();
						}
					}
				}else {
					// A failed "get" lands here too, leaving allowBalance null so submission stays
					// blocked.
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
}
