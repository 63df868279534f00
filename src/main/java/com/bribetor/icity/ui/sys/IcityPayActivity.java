/*
 * Checkout screen that takes an order passed as JSON in the "params" extra and checks its
 * signature unless "isEncryption" is "0". It shows the goods and any discount for each payment
 * channel, fetches the wallet state, and lets the user select one channel. SaveOrderTask then
 * submits the order and either hands off to the Alipay, WeChat or Bestpay tools or finishes
 * directly. The click handlers, the wallet callback and SaveOrderTask all read and write the same
 * fields (payType, isUseWallet, goodsTotalMoney, payOtherMoney, payWalletMoney). Every outcome is
 * returned to the caller through setResult(10001) with "resCode" and "resMsg" extras.
 */
package com.bribetor.icity.ui.sys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bribetor.basic.icityrequest.IcityClient;
import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.basic.icityrequest.utils.encrypt.AES;
import com.bribetor.icity.R;
import com.bribetor.icity.alipay.AlipayTools;
import com.bribetor.icity.alipay.PayResultV2;
import com.bribetor.icity.alipay.bestpay.BestpayTools;
import com.bribetor.icity.alipay.weichat.WeixinTools;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.wallet.ChangePswFirstActivity;
import com.bribetor.icity.ui.wallet.OpenWalletPerfectInformationActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.EditPayPswDialog;
import com.bribetor.icity.widget.OpenWalletConfirmDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IcityPayActivity extends BaseActivity {
	/**
	 * Broadcast action this screen's receiver listens for; its "code" extra carries the WeChat pay
	 * result.
	 */
	public static final String ACTION_WEIXIN_PAY_SUCCESS = "action_weixin_pay_success";
	private TextView centerTitle, shareButton;
	private BaseActivity context;
	private ImageView walletCheckbox, alipayCheckbox, weixincheckbox, yizhifucheckbox;
	private ImageView goodsImage;
	private TextView goodsNameTv, goodsNumTv, walletMoneyNumTv, goodsSumMoneyTv, toPayBtn;
	private RelativeLayout walletPayLayout, goodsLayout, alipayLayout, weixinLayout, yizhifuFrame, weixinRl, yizhifuLayout;
	private TextView tv_wallet_down, tv_weixin_down, tv_alipay_down, tv_yizhifu_down;
	private Map<String, Object> tacWalletInfo = new HashMap<String, Object>();
	/**
	 * Full parsed order, including the signing fields that dealEncryption needs; SaveOrderTask
	 * reads the order fields from it.
	 */
	private Map<String, Object> goodsMap = new HashMap<>();
	private String eACStatus = null;// 电子钱包状态  00：已开通；02：审核中；04：锁定
	private String newTotalAmount = "";
	/**
	 * goodsTotalMoney is the amount for the current selection and orderTotalMoney is the raw
	 * total_amount. newGoodsTotalMoney holds the amount initValues settled on, which the wallet
	 * paths reuse. The per-channel totals stay null unless a matching coupon was found.
	 */
	private BigDecimal goodsTotalMoney, orderTotalMoney, newGoodsTotalMoney, goodsTotalAlipayMoney, goodsTotalWeixinMoney, goodsTotalYizhifuMoney;
	private String payType;//支付类型
	private static final String PAY_TYPE_ALIPAY = "00A", PAY_TYPE_WEIXINPAY = "00B", PAY_TYPE_YIZHIFUPAY = "00C", PAY_TYPE_YILIANPAY = "00D", PAY_TYPE_WALLET = "00E";//支付宝、微信、翼支付、银联、电子钱包
	private String idPNo;
	/**
	 * True only while the wallet row is selected; it makes the pay button ask for the pay password
	 * first.
	 */
	private boolean isUseWallet = false;
	private BigDecimal accountMoney = new BigDecimal("0");
	private String totalMoneyStr;
	/**
	 * Reset to zero on every selection path shown here; it is sent as the balance amount and must
	 * equal the server's balance_amount.
	 */
	private BigDecimal payWalletMoney = new BigDecimal("0");
	/**
	 * Sent as the actual amount to pay; it must equal the server's pay_amount, and a zero value
	 * means no third-party SDK is started.
	 */
	private BigDecimal payOtherMoney = new BigDecimal("0");
	private EditPayPswDialog editDialog;
	private OpenWalletConfirmDialog confirmDialog;
	private String isEncryption;//是否加密
	/**
	 * Filled from the wallet response; the wallet row is shown only when it equals
	 * PAY_TYPE_WEIXINPAY.
	 */
	private String isPay = "";
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	/**
	 * Coupon prices as strings for each channel; an empty value means that channel has no coupon.
	 */
	private String wallet_price = "", alipay_price = "", weixin_price = "", yizhifu_price = "";
	/**
	 * Set in onCreate and cleared by the first wallet response; while true, onResume skips the
	 * refetch and dealChange keeps the total from initValues.
	 */
	private boolean first = false;
	private Map<String, Object> tempMap = new HashMap<String, Object>();
	/**
	 * After onCreate this is the same object as tempMap: the order without the five signing
	 * fields, used to build the signed string.
	 */
	private Map<String, Object> requestParamsMap = new HashMap<String, Object>();
	/**
	 * Message codes handled by mHandler; AlipayTools and BestpayTools are given mHandler so they
	 * can post these.
	 */
	public static final int SDK_PAY_FLAG = 1;
	public static final int SDK_CHECK_FLAG = 2;
	public static final int SDK_BESTPAY_ORDER_FAIL = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alipay_layout);
		context = this;
		// Static reference to this screen, cleared again in onDestroy.
		Cache.context = context;
		first = true;
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_WEIXIN_PAY_SUCCESS);
		// With RECEIVER_NOT_EXPORTED (API 33 onward) broadcasts from other apps are not delivered to this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
		Bundle bundle = getIntent().getExtras();
		String params = bundle.getString("params");
		isEncryption = bundle.getString("isEncryption");
		if (StringHelper.isBlank(params)) {
			Toast.makeText(context, "支付参数为空!", Toast.LENGTH_SHORT).show();
			finish();
			return;
		} else {
			// Parsed twice so that tempMap can drop the signing fields while goodsMap keeps them
			// for dealEncryption.
			goodsMap = JSONUtil.readJsonMapObject(params);
			tempMap = JSONUtil.readJsonMapObject(params);
			String data = StringHelper.convertToString(goodsMap.get(
					"coupon_commodity"));
			dataList = JSONUtil.readJsonListMapObject(data);
			// The signing fields are not part of the sorted key:value string, so they are removed
			// here.
			tempMap.remove("timestamp");
			tempMap.remove("salt");
			tempMap.remove("sign");
			tempMap.remove("clientVersion");
			tempMap.remove("clientType");
			requestParamsMap = tempMap;
		}
		// Must run after requestParamsMap is set, because the signature is computed from it.
		if (!dealEncryption()) {
			Toast.makeText(context, "非法请求", Toast.LENGTH_SHORT).show();
			Intent it = new Intent();
			it.putExtra("resCode", "10005");
			it.putExtra("resMsg", "非法请求，支付失败");
			// The result code is 10001 for every outcome; resCode tells them apart: 10001 success,
			// 10002 cancelled, 10003 failed, 10004 pending, 10005 rejected request.
			setResult(10001, it);
			finish();
			return;
		}
		// Views must exist before the wallet callbacks run. dealChange, reached from the wallet
		// response, reads goodsTotalMoney and newGoodsTotalMoney, which initValues sets.
		initView();
		getWalletInfo();


		initValues();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		centerTitle = (TextView) findViewById(R.id.centerTitle);
		shareButton = (TextView) findViewById(R.id.shareButton);
		goodsImage = (ImageView) findViewById(R.id.goods_image);
		walletCheckbox = (ImageView) findViewById(R.id.wallet_checkbox);
		walletPayLayout = (RelativeLayout) findViewById(R.id.wallet_pay_layout);
		goodsNameTv = (TextView) findViewById(R.id.goods_name_tv);
		goodsNumTv = (TextView) findViewById(R.id.goods_num_tv);
		goodsSumMoneyTv = (TextView) findViewById(R.id.goods_sum_money);
		goodsLayout = (RelativeLayout) findViewById(R.id.goods_layout);
		walletMoneyNumTv = (TextView) findViewById(R.id.wallet_money_num_tv);
		alipayLayout = (RelativeLayout) findViewById(R.id.alipay_layout);
		weixinLayout = (RelativeLayout) findViewById(R.id.weixin_layout);
		weixinRl = (RelativeLayout) findViewById(R.id.weixin_rl);
		yizhifuLayout = (RelativeLayout) findViewById(R.id.yizhifu_layout);
		yizhifuFrame = (RelativeLayout) findViewById(R.id.yizhifu_frame);
		alipayCheckbox = (ImageView) findViewById(R.id.alipay_checkbox);
		weixincheckbox = (ImageView) findViewById(R.id.weixin_checkbox);
		yizhifucheckbox = (ImageView) findViewById(R.id.yizhifu_checkbox);
		tv_wallet_down = (TextView) findViewById(R.id.tv_wallet_down);
		tv_weixin_down = (TextView) findViewById(R.id.tv_weixin_down);
		tv_alipay_down = (TextView) findViewById(R.id.tv_alipay_down);
		tv_yizhifu_down = (TextView) findViewById(R.id.tv_yizhifu_down);
		//weixin不支持的情况下，微信支付隐藏
		WeixinTools weixinTools = new WeixinTools(context);
		if (!weixinTools.checkWXPay()) {
			weixinRl.setVisibility(View.GONE);
		} else {
			weixinRl.setVisibility(View.VISIBLE);
		}
		weixinRl.setVisibility(View.VISIBLE);
		toPayBtn = (TextView) findViewById(R.id.to_pay_btn);
		centerTitle.setText("支付");
		shareButton.setVisibility(View.INVISIBLE);
		goodsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != goodsMap) {
					String url = StringHelper.convertToString(goodsMap.get("order_url"));
					if (StringHelper.isNotBlank(url)) {
					}
				}
			}
		});
		// Toggles wallet payment. A blank status reports a wallet error and a zero balance is
		// refused. A balance below newGoodsTotalMoney is refused and the old total is restored.
		// For example, a balance of 50 against 80 shows "余额不足" and keeps the previous amount.
		walletPayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StringHelper.isBlank(eACStatus)) {
					Toast.makeText(context, "钱包接口异常，请使用其他方式支付", Toast.LENGTH_SHORT).show();
				} else if ("00".equals(eACStatus)) {//已开通
					// compareTo != 1 means the balance is zero or negative.
					if (accountMoney.compareTo(new BigDecimal("0")) != 1) {
						Toast.makeText(context, "钱包余额为零，请用其他方式支付", Toast.LENGTH_SHORT).show();
					} else {
						// Keeps the current total so it can be put back if the balance turns out
						// too low, because the next line overwrites it with the wallet amount.
						BigDecimal tempGoodsTotalMoney = goodsTotalMoney;
						goodsTotalMoney = newGoodsTotalMoney;
						if (accountMoney.compareTo(goodsTotalMoney) == -1) {
							Toast.makeText(context, "钱包余额不足，请用其他方式支付", Toast.LENGTH_SHORT).show();
							goodsTotalMoney = tempGoodsTotalMoney;
						} else {
							// Selecting the already-chosen row unchecks it through initPayLayout
							// and clears payType, leaving nothing selected.
							if (StringHelper.isNotBlank(payType)) {
								initPayLayout(payType);
								if (PAY_TYPE_WALLET.equals(payType)) {
									payType = "";
									return;
								}
							}

							isUseWallet = true;
							walletCheckbox.setBackgroundResource(R.drawable.wallet_checkbox_checked_icon);
							payType = PAY_TYPE_WALLET;
							// The full amount goes into payOtherMoney and zero into the wallet
							// amount, and these must match the server's pay_amount and
							// balance_amount.
							payWalletMoney = new BigDecimal("0");
							payOtherMoney = goodsTotalMoney;
							//更新界面
							toPayBtn.setText("需支付¥" + goodsTotalMoney.toString() + "，去支付");
						}
					}
				} else if ("02".equals(eACStatus)) {
					Toast.makeText(context, "您的钱包开通审核中，请使用其他方式支付", Toast.LENGTH_SHORT).show();
				} else if ("04".equals(eACStatus)) {
					Toast.makeText(context, "您的钱包被锁定，请前往我的 - 钱包中解锁", Toast.LENGTH_SHORT).show();
				} else {
					// Any status other than blank, 00, 02 or 04 leads to the open-wallet prompt.
					confirmDialog = new OpenWalletConfirmDialog(context);
					confirmDialog.show();
					confirmDialog.setListener(new OpenWalletConfirmDialog.ClickListenerInterface() {
						@Override
						public void doConfirm() {
							confirmDialog.dismiss();
							Intent intents = new Intent();
							intents.putExtra("idPNo", idPNo);
							intents.putExtra("tacWalletInfo", JSONUtil.writeMapJSON(tacWalletInfo));
							intents.setClass(context, OpenWalletPerfectInformationActivity.class);
							startActivity(intents);
						}
					});
				}
			}
		});
		// Same toggle pattern as the wallet row. With an Alipay coupon the discounted total is
		// used, otherwise the order total. For example, an order of 100 with an Alipay price of 95
		// shows "需支付¥95".
		alipayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StringHelper.isNotBlank(payType)) {
					initPayLayout(payType);
					if (PAY_TYPE_ALIPAY.equals(payType)) {
						payType = "";
						return;
					}
				}

				// A non-empty alipay_price means initValues also set goodsTotalAlipayMoney, since
				// both are assigned together.
				if (StringHelper.isNotEmpty(alipay_price)) {
					//更新界面
					toPayBtn.setText("需支付¥" + goodsTotalAlipayMoney.toString() + "，去支付");
					payOtherMoney = goodsTotalAlipayMoney;
					goodsTotalMoney = goodsTotalAlipayMoney;
				} else {
					//更新界面
					toPayBtn.setText("需支付¥" + orderTotalMoney.toString() + "，去支付");
					payOtherMoney = orderTotalMoney;
					goodsTotalMoney = orderTotalMoney;
				}
				alipayCheckbox.setBackgroundResource(R.drawable.wallet_checkbox_checked_icon);
				payType = PAY_TYPE_ALIPAY;
			}
		});
		// WeChat selection; same toggle and coupon-or-order-total rule as the Alipay row.
		weixinLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StringHelper.isNotBlank(payType)) {
					initPayLayout(payType);
					if (PAY_TYPE_WEIXINPAY.equals(payType)) {
						payType = "";
						return;
					}
				}
				if (StringHelper.isNotEmpty(weixin_price)) {
					//更新界面
					toPayBtn.setText("需支付¥" + goodsTotalWeixinMoney.toString() + "，去支付");
					payOtherMoney = goodsTotalWeixinMoney;
					goodsTotalMoney = goodsTotalWeixinMoney;
				} else {
					toPayBtn.setText("需支付¥" + orderTotalMoney.toString() + "，去支付");
					payOtherMoney = orderTotalMoney;
					goodsTotalMoney = orderTotalMoney;
				}
				weixincheckbox.setBackgroundResource(R.drawable.wallet_checkbox_checked_icon);
				payType = PAY_TYPE_WEIXINPAY;
			}
		});
		// Bestpay selection; same toggle and coupon-or-order-total rule as the other channels.
		yizhifuLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StringHelper.isNotBlank(payType)) {
					initPayLayout(payType);
					if (PAY_TYPE_YIZHIFUPAY.equals(payType)) {
						payType = "";
						return;
					}
				}
				if (StringHelper.isNotEmpty(yizhifu_price)) {
					//更新界面
					toPayBtn.setText("需支付¥" + goodsTotalYizhifuMoney.toString() + "，去支付");
					payOtherMoney = goodsTotalYizhifuMoney;
					goodsTotalMoney = goodsTotalYizhifuMoney;
				} else {
					//更新界面
					toPayBtn.setText("需支付¥" + orderTotalMoney.toString() + "，去支付");
					payOtherMoney = orderTotalMoney;
					goodsTotalMoney = orderTotalMoney;
				}

				yizhifucheckbox.setBackgroundResource(R.drawable.wallet_checkbox_checked_icon);
				payType = PAY_TYPE_YIZHIFUPAY;
			}
		});
		// With the wallet selected, the pay password is asked for first and the dialog's three
		// values are passed on. Otherwise the order is submitted with a single empty argument,
		// which doInBackground treats as "no password" because there are fewer than three
		// parameters.
		toPayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StringHelper.isBlank(payType) && !isUseWallet) {
					Toast.makeText(context, "请选择一种支付方式!", Toast.LENGTH_SHORT).show();
				} else if (StringHelper.isBlank(payType) && (payOtherMoney.compareTo(new BigDecimal("0")) != 0)) {
					Toast.makeText(context, "请选择一种支付方式!", Toast.LENGTH_SHORT).show();
				} else {

					if (isUseWallet) { //钱包
						editDialog = new EditPayPswDialog(context);
						editDialog.setListener(new EditPayPswDialog.ClickListenerInterface() {
							@Override
							public void cancle() {
								editDialog.dismiss();
							}

							@Override
							public void pswEditFinish(String pwdResult, String randJnlNo, String random) {
								if (editDialog != null && editDialog.isShowing()) {
									editDialog.dismiss();
								}
								// The task reads the selection fields on a background thread, so
								// they should not change while it runs.
								new SaveOrderTask().execute(pwdResult, randJnlNo, random);
							}

							@Override
							public void forgetPsw() {
								if (editDialog != null && editDialog.isShowing()) {
									editDialog.dismiss();
								}
								Intent intent = new Intent();
								intent.setClass(context, ChangePswFirstActivity.class);
								context.startActivity(intent);
							}
						});
						editDialog.show();
					} else {
						new SaveOrderTask().execute("");
					}
				}
			}
		});
	}

	/**
	 * Pre-selects the wallet when it is open, has a positive balance, and the balance covers the
	 * amount. With coupons, each wallet-category coupon sets the amount and a shortfall returns
	 * early. For example, a balance of 30 and a coupon price of 25 selects the wallet and shows
	 * "需支付¥25".
	 */
	private void dealChange() {
		if ("00".equals(eACStatus) && accountMoney.compareTo(new BigDecimal("0")) == 1) {//已开通
			if (dataList.size() > 0) {
				for (Map<String, Object> map : dataList) {
					String coupon_category = StringHelper.convertToString(map.get(
							"coupon_category"));
					String coupon_price = StringHelper.convertToString(map.get(
							"coupon_price"));
					if (PAY_TYPE_YILIANPAY.equals(coupon_category)) {
						wallet_price = coupon_price;
						if (StringHelper.isNotBlank(wallet_price)) {
							goodsTotalMoney = new BigDecimal(wallet_price);
						} else {
							goodsTotalMoney = new BigDecimal("0");
						}
						if (accountMoney.compareTo(goodsTotalMoney) == -1) {
							return;
						}
					} else {
						continue;
					}
				}
			} else {
				// On the first call the value from initValues is kept; later calls restore the
				// snapshot in newGoodsTotalMoney.
				if (!first) {
					goodsTotalMoney = newGoodsTotalMoney;
				}
				if (accountMoney.compareTo(goodsTotalMoney) == -1) {
					return;
				}
			}
			if (StringHelper.isNotBlank(payType)) {
				initPayLayout(payType);
				if (PAY_TYPE_ALIPAY.equals(payType)) {
					payType = "";
					return;
				}
			}
			isUseWallet = true;
			toPayBtn.setText("需支付¥" + goodsTotalMoney.toString() + "，去支付");
			walletCheckbox.setBackgroundResource(R.drawable.wallet_checkbox_checked_icon);
			payType = PAY_TYPE_WALLET;
			payWalletMoney = new BigDecimal("0");
			payOtherMoney = goodsTotalMoney;
		}
	}

	/**
	 * Reads the coupons into labels and prices for each channel, then sets goodsTotalMoney to the
	 * wallet coupon price or to total_amount. orderTotalMoney is always total_amount. For example,
	 * total_amount "100" with a wallet coupon of "90" gives goodsTotalMoney 90, orderTotalMoney
	 * 100 and the button "需支付¥90".
	 */
	private void initValues() {
		BigDecimal totalMoney;
		if (dataList.size() > 0) {
			for (Map<String, Object> map : dataList) {
				String coupon_category = StringHelper.convertToString(map.get(
						"coupon_category"));
				String coupon_name = StringHelper.convertToString(map.get(
						"coupon_name"));
				String coupon_price = StringHelper.convertToString(map.get(
						"coupon_price"));
				// A coupon whose category equals PAY_TYPE_YILIANPAY feeds the wallet label,
				// PAY_TYPE_WALLET feeds Alipay, "00F" feeds WeChat and "00H" feeds Bestpay; any
				// other category is skipped.
				if (PAY_TYPE_YILIANPAY.equals(coupon_category)) {
					tv_wallet_down.setVisibility(View.VISIBLE);
					tv_wallet_down.setText(coupon_name);
					wallet_price = coupon_price;
					continue;
				} else if (PAY_TYPE_WALLET.equals(coupon_category)) {
					tv_alipay_down.setVisibility(View.VISIBLE);
					tv_alipay_down.setText(coupon_name);
					alipay_price = coupon_price;
					if (StringHelper.isNotBlank(alipay_price)) {
						totalMoney = new BigDecimal(alipay_price);
					} else {
						totalMoney = new BigDecimal("0");
					}
					goodsTotalAlipayMoney = totalMoney;
					continue;
				} else if ("00F".equals(coupon_category)) {
					tv_weixin_down.setVisibility(View.VISIBLE);
					tv_weixin_down.setText(coupon_name);
					weixin_price = coupon_price;
					if (StringHelper.isNotBlank(weixin_price)) {
						totalMoney = new BigDecimal(weixin_price);
					} else {
						totalMoney = new BigDecimal("0");
					}
					goodsTotalWeixinMoney = totalMoney;
					continue;
				} else if ("00H".equals(coupon_category)) {
					tv_yizhifu_down.setVisibility(View.VISIBLE);
					tv_yizhifu_down.setText(coupon_name);
					yizhifu_price = coupon_price;
					if (StringHelper.isNotBlank(yizhifu_price)) {
						totalMoney = new BigDecimal(yizhifu_price);
					} else {
						totalMoney = new BigDecimal("0");
					}
					goodsTotalYizhifuMoney = totalMoney;
					continue;
				} else if ("00I".equals(coupon_category)) {

					continue;
				} else {
					continue;
				}
			}
		} else {
			tv_wallet_down.setVisibility(View.GONE);
			tv_alipay_down.setVisibility(View.GONE);
			tv_weixin_down.setVisibility(View.GONE);
			tv_yizhifu_down.setVisibility(View.GONE);
		}
		String amount;
		if (StringHelper.isNotEmpty(wallet_price)) {
			amount = wallet_price;
		} else {
			amount = StringHelper.convertToString(goodsMap.get("total_amount"));
		}
		if (StringHelper.isNotBlank(amount)) {
			// new BigDecimal throws NumberFormatException if the amount is not numeric; only a
			// blank amount falls back to zero.
			goodsTotalMoney = new BigDecimal(amount);
		} else {
			goodsTotalMoney = new BigDecimal("0");
		}
		String orderMoney = StringHelper.convertToString(goodsMap.get("total_amount"));
		if (StringHelper.isNotBlank(orderMoney)) {
			orderTotalMoney = new BigDecimal(orderMoney);
		} else {
			orderTotalMoney = new BigDecimal("0");
		}
		Glide.with(context).load(StringHelper.convertToString(goodsMap.get("goods_img"))).placeholder(R.drawable.default_image).error(R.drawable.default_image).crossFade(500).into(goodsImage);
		goodsNameTv.setText(StringHelper.convertToString(goodsMap.get("goods_name")));
		goodsNumTv.setText("数量：" + StringHelper.convertToString(goodsMap.get("goods_num")));
		totalMoneyStr = "订单金额：￥" + orderTotalMoney.toString();
		goodsSumMoneyTv.setText(totalMoneyStr);
		if (isUseWallet && StringHelper.isNotEmpty(wallet_price)) {
			toPayBtn.setText("需支付¥" + wallet_price + "，去支付");
		} else {
			toPayBtn.setText("需支付¥" + goodsTotalMoney.toString() + "，去支付");
		}
		payOtherMoney = goodsTotalMoney;
		// Snapshot that the wallet click and dealChange later restore, and that SaveOrderTask
		// submits as the total for a wallet payment with a coupon.
		newGoodsTotalMoney = goodsTotalMoney;
	}

	/**
	 * Shows the balance only for an open wallet ("00") and shows the wallet row only when isPay
	 * matches the constant checked below.
	 */
	private void initWalletValues() {
		if ("00".equals(eACStatus)) {//已开通
			walletMoneyNumTv.setVisibility(View.VISIBLE);
			walletMoneyNumTv.setText("￥" + accountMoney.toString());
		} else {
			walletMoneyNumTv.setVisibility(View.INVISIBLE);
		}
		//是否需要钱包支付
		if (StringHelper.isNotBlank(isPay) && PAY_TYPE_WEIXINPAY.equals(isPay)) {
			walletPayLayout.setVisibility(View.VISIBLE);
		} else {
			walletPayLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 重置支付选择checkbox
	 *
	 * @param type
	 */
	private void initPayLayout(String type) {
		// Unchecks only the row for the given type and clears the wallet flag and amount; callers
		// set payType themselves.
		isUseWallet = false;
		payWalletMoney = new BigDecimal("0");
		if (PAY_TYPE_ALIPAY.equals(type)) {
			alipayCheckbox.setBackgroundResource(R.drawable.checkbox_un_checked_icon);
		} else if (PAY_TYPE_WEIXINPAY.equals(type)) {
			weixincheckbox.setBackgroundResource(R.drawable.checkbox_un_checked_icon);
		} else if (PAY_TYPE_YIZHIFUPAY.equals(type)) {
			yizhifucheckbox.setBackgroundResource(R.drawable.checkbox_un_checked_icon);
		} else if (PAY_TYPE_WALLET.equals(type)) {
			walletCheckbox.setBackgroundResource(R.drawable.checkbox_un_checked_icon);
		}

	}

	/**
	 * 翼支付结果
	 *
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Does nothing when data is null, so the screen stays open; every other branch finishes
		// with result code 10001.
		Log.e("========", "" + resultCode);
		// -1支付成功,0取消,512确认中,其他失败
		if (data != null) {
			Toast.makeText(context, data.getExtras().getString("result"), Toast.LENGTH_LONG).show();
			if (-1 == resultCode) {//成功
				context.viewClick(context, "Event4_PayType_BestPay");
				Intent it = new Intent();
				it.putExtra("resCode", "10001");
				it.putExtra("resMsg", "订单支付成功");
				setResult(10001, it);
				finish();
			} else if (0 == resultCode) {//取消
				Intent it = new Intent();
				it.putExtra("resCode", "10002");
				it.putExtra("resMsg", "用户中途取消");
				setResult(10001, it);
				finish();
			} else if (512 == resultCode) {//支付结果确认中
				Intent it = new Intent();
				it.putExtra("resCode", "10004");
				it.putExtra("resMsg", "支付结果确认中");
				setResult(10001, it);
				finish();
			} else { //其他为交易失败
				Intent it = new Intent();
				it.putExtra("resCode", "10003");
				it.putExtra("resMsg", "订单支付失败");
				setResult(10001, it);
				finish();
			}
		}
	}

	/**
	 * 获取钱包状态
	 */
	private void getWalletInfo() {
		// onStart shows a loading dialog. On failure the status becomes null and the balance zero,
		// so the wallet row later reports an interface error.
		IcityClient.getInstance().walletInit(getUserId_2(), getAreaCode(), new MapResponseCallBack() {
			@Override
			public void onError(Throwable throwable) {
				super.onError(throwable);
				dismissLoadingDialog();
			}

			@Override
			public void onStart() {
				startLoadingDialog(context, "正在获取钱包数据...", false);
			}

			@Override
			public void onFail(String msg) {
				dismissLoadingDialog();
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
				eACStatus = null;
				accountMoney = new BigDecimal("0");
				initWalletValues();
			}

			@Override
			public void onSuccess(Map resMap) {
				dismissLoadingDialog();
				Map<String, Object> data = (Map<String, Object>) resMap.get("data");
				eACStatus = StringHelper.convertToString(data.get("eACStatus"));
				isPay = StringHelper.convertToString(data.get("isPay"));
				if ("00".equals(eACStatus)) {
                    /*钱包余额信息*/
					Map<String, Object> userBalanceInfo = (Map<String, Object>) data.get("userBalanceInfo");
					// The balance is updated only for an open wallet with a non-empty balance map;
					// otherwise the previous accountMoney is kept.
					if (userBalanceInfo != null && !userBalanceInfo.isEmpty()) {
						accountMoney = new BigDecimal(StringHelper.convertToString(userBalanceInfo.get("totalBalance")));
					}
				}
				initWalletValues();

				// The first response always runs dealChange. Later refreshes from onResume, such
				// as after returning from the wallet or password screens, re-check only when the
				// wallet is the current choice.
				if (first) {//第一次需要特殊处理
					dealChange();
					first = false;
				} else {
					if (PAY_TYPE_WALLET.equals(payType)) {
						dealChange();
					}
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key reports a user cancel (10002) instead of closing without a result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent it = new Intent();
			it.putExtra("resCode", "10002");
			it.putExtra("resMsg", "用户中途取消");
			setResult(10001, it);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void toBack(View view) {
		Intent it = new Intent();
		it.putExtra("resCode", "10002");
		it.putExtra("resMsg", "用户中途取消");
		setResult(10001, it);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skipped until the first wallet response has cleared first, which keeps onCreate's fetch
		// from being repeated.
		if (!first) {
			getWalletInfo();
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		Cache.context = null;
		mHandler = null;
		if (confirmDialog != null && confirmDialog.isShowing()) {
			confirmDialog.dismiss();
		}
		confirmDialog = null;
		if (editDialog != null && editDialog.isShowing()) {
			editDialog.dismiss();
		}
		editDialog = null;
		stopLoadingDialog();
	}


	/**
	 * Receives the WeChat outcome: "0" means success, "-2" means cancel, and a blank or any other
	 * code means failure. The screen finishes whenever this action arrives.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context appContext, Intent intent) {
			String action = intent.getAction();
			if (ACTION_WEIXIN_PAY_SUCCESS.equals(action)) {
				String code = intent.getStringExtra("code");
				Log.e("onReceive", "code:" + code);
				/**
				 * 0      支付成功
				 * -2     取消支付
				 * 其他   支付失败
				 * */
				if (StringHelper.isNotBlank(code)) {
					if ("0".equals(code)) {
						Intent it = new Intent();
						it.putExtra("resCode", "10001");
						it.putExtra("resMsg", "订单支付成功");
						context.setResult(10001, it);
					} else if ("-2".equals(code)) {//取消
						Intent it = new Intent();
						it.putExtra("resCode", "10002");
						it.putExtra("resMsg", "用户中途取消");
						context.setResult(10001, it);
					} else {
						Intent it = new Intent();
						it.putExtra("resCode", "10003");
						it.putExtra("resMsg", "订单支付失败");
						context.setResult(10001, it);
					}
				} else {
					Intent it = new Intent();
					it.putExtra("resCode", "10003");
					it.putExtra("resMsg", "订单支付失败");
					context.setResult(10001, it);
				}
				finish();

			}
		}
	};

	/**
	 * Runs the Alipay and Bestpay outcomes on the main thread. SDK_PAY_FLAG carries a
	 * Map<String,String>: status "9000" means success, "8000" means pending, and anything else
	 * means failure, each ending the screen.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SDK_PAY_FLAG: {//支付宝支付结果
					Log.e("SDK_PAY_FLAG", msg.obj.toString());
					@SuppressWarnings("unchecked")
					PayResultV2 payResult = new PayResultV2((Map<String, String>) msg.obj);
					/**
					 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
					 */
					String resultInfo = payResult.getResult();// 同步返回需要验证的信息
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为9000则代表支付成功
					Log.e("resultInfo", resultInfo);
					Log.e("resultStatus", resultStatus);
					if (TextUtils.equals(resultStatus, "9000")) {
						context.viewClick(context, "Event4_PayType_Alipay");
						// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
						Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
						Intent it = new Intent();
						it.putExtra("resCode", "10001");
						it.putExtra("resMsg", "订单支付成功");
						setResult(10001, it);
						finish();
					} else if (TextUtils.equals(resultStatus, "8000")) {
						// 判断resultStatus 为处理中，则代表支付结果需要商户后台确认。
						Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();
						Intent it = new Intent();
						it.putExtra("resCode", "10004");
						it.putExtra("resMsg", "支付结果确认中");
						setResult(10001, it);
						finish();
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的其他错误
						Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
						Intent it = new Intent();
						it.putExtra("resCode", "10003");
						it.putExtra("resMsg", "订单支付失败");
						setResult(10001, it);
						finish();
					}
					break;
				}
				case SDK_CHECK_FLAG: {//支付宝检查结果
					// Only shows the check result; the screen stays open.
					Toast.makeText(context, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
					break;
				}
				case SDK_BESTPAY_ORDER_FAIL://翼支付下单失败
				{
					Toast.makeText(context, "支付失败!!", Toast.LENGTH_SHORT).show();
					Intent it = new Intent();
					it.putExtra("resCode", "10003");
					it.putExtra("resMsg", "订单支付失败");
					setResult(10001, it);
					finish();
					break;
				}
				default:
					break;
			}
		}
	};

	/**
	 * Submits the order in the background, then checks the server's echoed amounts against the
	 * local ones before any SDK is started.
	 */
	private class SaveOrderTask extends AsyncTask<String, Void, Map<String, Object>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startLoadingDialog(context, "正在提交订单,请稍候...");
			setLoadingDialogCancelable(false);
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			String total_amount = goodsTotalMoney.toString();
			IcityDataApi api = new IcityDataApi();
			String pwdResult = "";
			String randJnlNo = "";
			String random = "";
			if (params != null && params.length >= 3) {
				pwdResult = params[0];
				randJnlNo = params[1];
				random = params[2];
			}
			//有优惠时按所选支付方式的优惠金额提交
			if (dataList.size() > 0) {
				if (PAY_TYPE_WALLET.equals(payType) && StringHelper.isNotEmpty(wallet_price)) {
					total_amount = newGoodsTotalMoney.toString();
				} else if (PAY_TYPE_WEIXINPAY.equals(payType) && StringHelper.isNotEmpty(weixin_price)) {
					total_amount = goodsTotalWeixinMoney.toString();
				} else if (PAY_TYPE_ALIPAY.equals(payType) && StringHelper.isNotEmpty(alipay_price)) {
					total_amount = goodsTotalAlipayMoney.toString();
				} else if (PAY_TYPE_YIZHIFUPAY.equals(payType) && StringHelper.isNotEmpty(yizhifu_price)) {
					total_amount = goodsTotalYizhifuMoney.toString();
				}
			} else {
				total_amount = goodsTotalMoney.toString();
			}
			Map<String, Object> map;
			// Any exception from the call gives a null result, which onPostExecute reports as a
			// failed submission.
			try {
				map = api.saveUserOrderInfo(getUserId_2(), getUserAccount(),
						"",//token
						StringHelper.convertToString(goodsMap.get("merchant_id")),//商户码
						StringHelper.convertToString(goodsMap.get("order_id")),//商户订单号
						StringHelper.convertToString(goodsMap.get("goods_name")),//商品名称(paymentName)
						StringHelper.convertToString(goodsMap.get("goods_des")),//商品描述(detail)
						payOtherMoney.toString(),//实际支付金额
						total_amount,//支付总金额
						StringHelper.convertToString(goodsMap.get("order_url")),//订单页面URL
						StringHelper.convertToString(goodsMap.get("goods_img")),//商品缩略图url
						StringHelper.convertToString(goodsMap.get("goods_type")),//商品类型(paymentType)
						StringHelper.convertToString(goodsMap.get("goods_id")),//商品标识
						StringHelper.convertToString(goodsMap.get("goods_num")),//商品数量
						StringHelper.convertToString(goodsMap.get("goods_price")),//商品单价
						payWalletMoney.toString(),//余额支付金额
						StringHelper.convertToString(goodsMap.get("notify_url")),//回调接口地址
						payType,//支付种类
						getClientVersion(),//版本信息
						StringHelper.convertToString(goodsMap.get("receive_address")),//物流信息
						pwdResult,
						randJnlNo,
						random,
						StringHelper.convertToString(goodsMap.get("goodsList")),
						StringHelper.convertToString(goodsMap.get("remark")),
						StringHelper.convertToString(goodsMap.get("idCard")),
						StringHelper.convertToString(goodsMap.get("realName"))
				);
			} catch (Exception e) {
				e.printStackTrace();
				map = null;
			}
			return map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			dismissLoadingDialog();
			// res_code "0" means the order was created. "3" means the balance is too low and
			// leaves the screen open so another channel can be chosen. Any other code finishes
			// with failure and shows res_msg.
			if(result!=null && !result.isEmpty()){
				String code = StringHelper.convertToString(result.get("res_code"));
				String msg = StringHelper.convertToString(result.get("res_msg"));
				if ("0".equals(code)) {//res_code
					Map<String, Object> map = (Map<String, Object>) result.get("order_info");
					if (map != null && !map.isEmpty()) {
						String out_trade_no = StringHelper.convertToString(map.get("out_trade_no"));
						// An order number is required because the Bestpay path passes it on.
						if (StringHelper.isBlank(out_trade_no)) {
							Toast.makeText(context, "订单号为空，交易失败，请联系客服!", Toast.LENGTH_SHORT).show();
							Intent it = new Intent();
							it.putExtra("resCode", "10003");
							it.putExtra("resMsg", "订单支付失败");
							setResult(10001, it);
							finish();
							return;
						}
						String pay_amount = StringHelper.convertToString(map.get("pay_amount"));
						String total_amount = StringHelper.convertToString(map.get("total_amount"));
						String balance_amount = StringHelper.convertToString(map.get("balance_amount"));

						if (!StringHelper.isBlank(pay_amount) && !StringHelper.isBlank(total_amount) && !StringHelper.isBlank(balance_amount)) {
							BigDecimal payDecimal = new BigDecimal(pay_amount);
							BigDecimal totalDecimal = new BigDecimal(total_amount);
							BigDecimal balanceDecimal = new BigDecimal(balance_amount);

							// compareTo ignores scale, so "95.00" from the server matches a local
							// 95. A mismatch on any of the three amounts aborts with failure.
							if (totalDecimal.compareTo(goodsTotalMoney) == 0 && payDecimal.compareTo(payOtherMoney) == 0 && balanceDecimal.compareTo(payWalletMoney) == 0) {
								//订单参数一致
								if (StringHelper.isBlank(payType) || (payOtherMoney.compareTo(new BigDecimal("0")) == 0)) {
									Toast.makeText(context, "支付成功!", Toast.LENGTH_SHORT).show();//无第三方支付
									Intent it = new Intent();
									it.putExtra("resCode", "10001");
									it.putExtra("resMsg", "订单支付成功");
									setResult(10001, it);
									finish();
								} else {//需要第三方支付
									// Each channel branch requires a positive third-party amount.
									// Alipay reports back through mHandler, WeChat through the
									// broadcast, and Bestpay through onActivityResult or
									// SDK_BESTPAY_ORDER_FAIL.
									if (PAY_TYPE_ALIPAY.equals(payType) && (payOtherMoney.compareTo(new BigDecimal("0")) == 1)) {//支付宝支付
										String aliOrderInfo = StringHelper.convertToString(result.get("aliOrderInfo"));
										AlipayTools alipayTools = new AlipayTools(IcityPayActivity.this, mHandler);
										alipayTools.alipay(aliOrderInfo);
									} else if (PAY_TYPE_WEIXINPAY.equals(payType) && (payOtherMoney.compareTo(new BigDecimal("0")) == 1)) {//微信支付
										Map<String, Object> weiChat = (Map<String, Object>) result.get("weiChat");
										WeixinTools weixinTools = new WeixinTools(context);
										if (weiChat != null && !weiChat.isEmpty()) {
											weixinTools.pay(
													StringHelper.convertToString(weiChat.get("appid")),
													StringHelper.convertToString(weiChat.get("partnerid")),
													StringHelper.convertToString(weiChat.get("prepayid")),
													StringHelper.convertToString(weiChat.get("package")),
													StringHelper.convertToString(weiChat.get("noncestr")),
													StringHelper.convertToString(weiChat.get("timestamp")),
													StringHelper.convertToString(weiChat.get("sign")));
											context.viewClick(context, "Event4_PayType_Alipay");
										} else {
											Toast.makeText(context, "订单参数为空，请重新提交订单!", Toast.LENGTH_SHORT).show();
										}
									} else if (PAY_TYPE_YIZHIFUPAY.equals(payType) && (payOtherMoney.compareTo(new BigDecimal("0")) == 1)) {//翼支付
										BestpayTools bestpayTools = new BestpayTools(IcityPayActivity.this, mHandler);
										// Uses the server's pay_amount and order number, and the
										// goods name and description from order_info.
										bestpayTools.bestpay(StringHelper.convertToString(map.get("goods_name")), pay_amount, StringHelper.convertToString(map.get("goods_des")), out_trade_no);
									} else if (PAY_TYPE_WALLET.equals(payType) && (payOtherMoney.compareTo(new BigDecimal("0")) == 1)) {//钱包支付
										Toast.makeText(context, "支付成功!", Toast.LENGTH_SHORT).show();
										Intent it = new Intent();
										it.putExtra("resCode", "10001");
										it.putExtra("resMsg", "订单支付成功");
										setResult(10001, it);
										finish();
									}
								}
							} else {
								//订单参数不一致，交易失败
								Toast.makeText(context, "订单参数不一致，交易失败，请联系客服!", Toast.LENGTH_SHORT).show();
								Intent it = new Intent();
								it.putExtra("resCode", "10003");
								it.putExtra("resMsg", "订单支付失败");
								setResult(10001, it);
								finish();
							}

						} else {
							Toast.makeText(context, "订单参数为空，交易失败，请联系客服!", Toast.LENGTH_SHORT).show();
							Intent it = new Intent();
							it.putExtra("resCode", "10003");
							it.putExtra("resMsg", "订单支付失败");
							setResult(10001, it);
							finish();
						}
					} else {
						Toast.makeText(context, "订单参数不一致，交易失败，请联系客服!", Toast.LENGTH_SHORT).show();
						Intent it = new Intent();
						it.putExtra("resCode", "10003");
						it.putExtra("resMsg", "订单支付失败");
						setResult(10001, it);
						finish();
					}
				} else if ("3".equals(code)) {	//钱包余额不足
					Toast.makeText(context, "钱包余额不足，请选择其它支付方式", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					Intent it = new Intent();
					it.putExtra("resCode", "10003");
					it.putExtra("resMsg", "订单支付失败");
					setResult(10001, it);
					finish();
				}
			} else {
				Toast.makeText(context, "订单提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
				Intent it = new Intent();
				it.putExtra("resCode", "10003");
				it.putExtra("resMsg", "订单支付失败");
				setResult(10001, it);
				finish();
			}

		}
	}

	/**
	 * Accepts without checks when isEncryption is "0", including when it is missing. Otherwise all
	 * five signing fields must be non-empty. The signed string is clientType + clientVersion + the
	 * sorted key:value pairs + timestamp + salt, encrypted with AESKey + salt and Base64-encoded,
	 * and the result must equal sign exactly.
	 */
	private Boolean dealEncryption() {
		Boolean isEncryption = true;
		if ("0".equals(this.isEncryption)) {
			isEncryption = true;
		} else {
			// 需加密
			String clientVersion = StringHelper.convertToString(goodsMap.get("clientVersion"));
			String clientType = StringHelper.convertToString(goodsMap.get("clientType"));
			String timestamp = StringHelper.convertToString(goodsMap.get("timestamp"));
			String salt = StringHelper.convertToString(goodsMap.get("salt"));
			String sign = StringHelper.convertToString(goodsMap.get("sign"));
			// 判断各参数值
			if (StringHelper.isEmpty(clientVersion) || StringHelper.isEmpty(clientType) || StringHelper.isEmpty(timestamp) || StringHelper.isEmpty(salt)
					|| StringHelper.isEmpty(sign)) {
				isEncryption = false;
			} else {
				String signStr = clientType + clientVersion;
				// 按照参数名排序（忽略大小写）
				ArrayList<String> list = new ArrayList<String>();
				Iterator<Map.Entry<String, Object>> iterator = requestParamsMap.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, Object> entry = iterator.next();
					list.add(entry.getKey() + ":" + entry.getValue());
				}
				String[] my = list.toArray(new String[list.size()]);
				// Sorting is case-insensitive, so "amount:5" comes before "Body:x". The pairs are
				// then joined with no separator, for example "amount:5Body:x".
				Arrays.sort(my, String.CASE_INSENSITIVE_ORDER);
				StringBuilder temp = new StringBuilder();
				for (int i = 0; i < list.size(); i++) {
					temp.append(my[i]);
				}
				signStr += temp.toString();
				signStr += timestamp + salt;
				String signComputed = AES.encryptToBase64(signStr, AESKey + salt);// 用 AESKey + salt 加密后与sign比对
				if (sign.equals(signComputed)) {
					isEncryption = true;
				} else {
					isEncryption = false;
				}
			}
		}
		return isEncryption;
	}

	/**
	 * Joined with each request's salt to form the encryption key, so the side that produced sign
	 * must use the same value.
	 */
	private static final String AESKey = "YOUR_AES_KEY";
}
