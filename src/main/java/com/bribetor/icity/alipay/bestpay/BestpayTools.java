/*
 * Starts a Bestpay payment. bestpay fills a Model with merchant constants and the order details,
 * and may first register the order on a background thread. gotoPay then signs the model with the
 * data key and passes the built parameters to the SDK's PaymentTask. A rejected or missing order
 * response is reported by sending message 3 to the caller's Handler.
 */
package com.bribetor.icity.alipay.bestpay;

import android.os.Handler;

import com.bestpay.app.PaymentTask;
import com.bribetor.icity.alipay.PayConstant;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.JSONUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BestpayTools {
	private static final String TAG = "BestpayTools";
			
	private BaseActivity context;
	private Handler mHandler;
	
	/**
	 * Shared by bestpay, the worker thread and gotoPay. A second bestpay call replaces it, even
	 * while an earlier order request is still running.
	 */
	private Model mModel;
	private PaymentTask task;
	/**
	 * When true, the order is placed through BestpayUtil.bestpayOrder before paying. When false,
	 * payment starts at once.
	 */
	private boolean mNeedOrder = true;
	
	public BestpayTools(BaseActivity context,Handler mHandler) {
		this.context = context;
		this.mHandler = mHandler;
		// Created once per instance and reused for every payment.
		task = new PaymentTask(context);
	}
	
	public void bestpay(String goodName, String totalMoney,String goodsDesc,String tradeNo) {
		mModel = new Model();
		mModel.setMERCHANTID(PayConstant.MERCHANTID);// 商户号
		mModel.setMERCHANTPWD(PayConstant.MERCHANTPWD);// 商户密码
		mModel.setSUBMERCHANTID(PayConstant.SUBMERCHANTID);// 二级商户号
		mModel.setORDERAMOUNT(totalMoney);// 订单总金额
		mModel.setACCOUNTID("");// 账号ID
		mModel.setBUSITYPE("04");// 支付产品编码
		mModel.setORDERSEQ(tradeNo);// 商户订单号
		// Order time as a 14-digit year-to-second stamp in the yyyyMMddHHmmss pattern.
		mModel.setORDERTIME(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(
				System.currentTimeMillis())));// 订单请求时间
		// Validity is now plus 1*24*1000*60*60 = 86,400,000 ms, which is 24 hours. The product
		// fits within int range.
		mModel.setORDERVALIDITYTIME(new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date(System.currentTimeMillis() + (1 * 24 * 1000 * 60 * 60))));// 订单失效时间
		mModel.setCUSTOMERID(PayConstant.BEST_USER_ACCOUNT);// 客户号
		mModel.setPRODUCTAMOUNT(totalMoney);// 商品总金额
		mModel.setPRODUCTDESC(goodsDesc);// 商品描述
		mModel.setATTACHAMOUNT("0.00");// 附加总金额
		mModel.setCURTYPE("RMB");// 交易币种
		mModel.setBACKMERCHANTURL(Configuration.getBasepayUrl());// 商户返回Url
		mModel.setPRODUCTID("04");// 商品编码
		mModel.setUSERIP("");// 客户IP
		mModel.setDIVDETAILS("");// 分帐明细
		mModel.setORDERREQTRANSEQ(tradeNo);// 商户请求流水号
		mModel.setSERVICE("mobile.security.pay");// 服务
		mModel.setSIGNTYPE("MD5");// 签名类型
		mModel.setSUBJECT(goodName);// 订单名称
		mModel.setSWTICHACC("true");// 是否是进入手机账户
		mModel.setOTHERFLOW("01");// 是否可使用其它翼支付账户
		
		// Serialized to JSON and sent with the order request. Only one item per order is declared.
		Map<String, Object> riskControllInfo = new HashMap<String, Object>();
		riskControllInfo.put("service_identify","10000001");
		riskControllInfo.put("subject", goodName);
		riskControllInfo.put("product_type", "3");
		riskControllInfo.put("goods_count", 1);
		riskControllInfo.put("boby", "");
		riskControllInfo.put("service_cardno","");
		
		if (mNeedOrder) {
			// The network call runs off the calling thread. On success gotoPay also runs on this
			// worker thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					String rsp = BestpayUtil.bestpayOrder(mModel,
							JSONUtil.writeMapJSON(riskControllInfo));
					// The response is split on '&', and a first field of "00" means the order was
					// accepted. For example, "00&…" proceeds to payment, while null or "01&…"
					// sends message 3.
					if (rsp != null && "00".equals(rsp.split("&")[0])) {
						gotoPay();
					} else {
						mHandler.sendEmptyMessage(3);
					}
				}
			}).start();
		} else {
			gotoPay();
		}
	}
	
	private void gotoPay(){
		// The signature is computed from the model as it stands, so it is set only after every
		// other field has been filled.
		mModel.setSIGN(ParamsUtil.getSign(mModel, PayConstant.DATAKEY));// 签名信息
		task.pay(ParamsUtil.buildPayParams(mModel));
	}
}
