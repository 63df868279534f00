/*
 * Builds a fixed-order NAME=value string from a Bestpay Model and signs it. getSign appends
 * "&KEY=" plus the key to that source and returns its upper-cased MD5. buildPayParams appends the
 * unsigned extra fields and the stored SIGN. Call getSign, store its result with setSIGN, and only
 * then build the pay parameters.
 */
package com.bribetor.icity.alipay.bestpay;

import com.bribetor.icity.util.MD5Util;

/**
 * 翼支付下单参数的签名和拼接
 */
public class ParamsUtil {

	/**
	 * 参与签名的参数（依次拼成 NAME=value&...&KEY=商户密钥，取 MD5 大写）
	 */
	private static String signSource(Model m) {
		// Parameter order is fixed; reordering changes the MD5 and thus the signature. Null fields
		// become empty values, so each "NAME=" stays present.
		return "SERVICE=" + v(m.getSERVICE()) + "&MERCHANTID=" + v(m.getMERCHANTID()) + "&MERCHANTPWD=" + v(m.getMERCHANTPWD())
				+ "&SUBMERCHANTID=" + v(m.getSUBMERCHANTID()) + "&BACKMERCHANTURL=" + v(m.getBACKMERCHANTURL())
				+ "&ORDERSEQ=" + v(m.getORDERSEQ()) + "&ORDERREQTRANSEQ=" + v(m.getORDERREQTRANSEQ())
				+ "&ORDERTIME=" + v(m.getORDERTIME()) + "&ORDERVALIDITYTIME=" + v(m.getORDERVALIDITYTIME())
				+ "&CURTYPE=" + v(m.getCURTYPE()) + "&ORDERAMOUNT=" + v(m.getORDERAMOUNT()) + "&SUBJECT=" + v(m.getSUBJECT())
				+ "&PRODUCTID=" + v(m.getPRODUCTID()) + "&PRODUCTDESC=" + v(m.getPRODUCTDESC())
				+ "&CUSTOMERID=" + v(m.getCUSTOMERID()) + "&SWTICHACC=" + v(m.getSWTICHACC());
	}

	public static String getSign(Model m, String key) {
		// Example: source "SERVICE=a&...&SWTICHACC=b" becomes "SERVICE=a&...&SWTICHACC=b&KEY=k"
		// before hashing; the hex digest is then upper-cased.
		return MD5Util.toMD5(signSource(m) + "&KEY=" + key).toUpperCase();
	}

	/**
	 * 支付参数串：签名参数之外再加金额明细、账户、IP、分帐、签名类型和签名
	 */
	public static String buildPayParams(Model m) {
		// Starts with the same signed source and then adds the unsigned fields; SIGN is read from
		// the model, not computed here.
		return signSource(m) + "&PRODUCTAMOUNT=" + v(m.getPRODUCTAMOUNT()) + "&ATTACHAMOUNT=" + v(m.getATTACHAMOUNT())
				+ "&ACCOUNTID=" + v(m.getACCOUNTID()) + "&BUSITYPE=" + v(m.getBUSITYPE()) + "&USERIP=" + v(m.getUSERIP())
				+ "&DIVDETAILS=" + v(m.getDIVDETAILS()) + "&OTHERFLOW=" + v(m.getOTHERFLOW())
				+ "&SIGNTYPE=" + v(m.getSIGNTYPE()) + "&SIGN=" + v(m.getSIGN());
	}

	/**
	 * Maps null to "" so concatenation never writes the text "null".
	 */
	private static String v(String value) {
		return value == null ? "" : value;
	}
}
