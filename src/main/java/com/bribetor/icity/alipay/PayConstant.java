/*
 * Holds fixed settings for two payment channels: Alipay partner and RSA key strings, and Bestpay
 * merchant, account, key and password values. It also holds the payment result codes, each paired
 * with a message string.
 */
package com.bribetor.icity.alipay;

public class PayConstant {
	
	
	//支付宝配置数据
	// 合作商户ID
	public static final String PARTNER = "YOUR_PARTNER_ID";
	//商户私钥
	public static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";

	// 公钥
	public static final String RSA_PUBLIC = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAnWkLYKWJ/H5PW0xG4tipHk81B+weWu/KQa3eWmg0W8/00i/xssznNmptHzcQ6LrG+GCCkC4/W2r8e2MbuBMGpZ96T+PZghHirGG6ezxmCdhNtI81pB9DXXZcPULC+1RGPtax2kLVj2xdiC3EOOSIsmDc4tXw/uij3c6++w1K/1sKf+IItUob/wA1NWmlxo6qiG+k6oRhV1fGOZbBvzV6LSNGk1Uyp2Vlec1qy/HAApf81PSRqyu2eq5wopnNGuyuidyPxFu35bsFMjny4Eodzyp8voeo+vgLxyVIipK/1MviOiBPRlBIhks5/i6fA34t3oCQgt3zfZabzt829J085wIDAQAB";
	
	/**
	 * Passed as the sub-merchant number when BestpayTools builds an order.
	 */
	public static final String SUBMERCHANTID = "";
	//翼支付商户ID, 密钥
	public static final String BEST_USER_ACCOUNT = "YOUR_BEST_USER_ACCOUNT";
	/**
	 * Used with MERCHANTPWD to fill the merchant fields of the Bestpay order model.
	 */
	public static final String MERCHANTID = "YOUR_MERCHANT_ID";
	/**
	 * Key that BestpayTools passes to ParamsUtil.getSign to sign the order model before paying.
	 */
	public static final String DATAKEY = "YOUR_DATA_KEY";
	public static final String BEST_USER_PSW = "YOUR_BEST_USER_PASSWORD";
	public static final String MERCHANTPWD = "YOUR_MERCHANT_PASSWORD";

	//支付结果码
	public static final String PAY_RESULT_10001 = "10001" ;
	/**
	 * Each code is followed by its _MSG text. 10001 means the order was paid, 10002 means the user
	 * cancelled partway, and 10003 means the payment failed.
	 */
	public static final String PAY_RESULT_10001_MSG = "订单支付成功" ;
	public static final String PAY_RESULT_10002 = "10002" ;
	public static final String PAY_RESULT_10002_MSG = "用户中途取消" ;
	public static final String PAY_RESULT_10003 = "10003" ;
	public static final String PAY_RESULT_10003_MSG = "订单支付失败" ;
	public static final String PAY_RESULT_10004 = "10004" ;
	/**
	 * 10004 means the result is still being confirmed, so it is neither success nor failure yet.
	 * 10005 marks an illegal request.
	 */
	public static final String PAY_RESULT_10004_MSG = "支付结果确认中" ;
	public static final String PAY_RESULT_10005 = "10005" ;
	public static final String PAY_RESULT_10005_MSG = "非法请求，支付失败" ;
}
