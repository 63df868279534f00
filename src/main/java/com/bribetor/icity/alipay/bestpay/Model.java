/*
 * Holds Bestpay order parameters as strings, named after the parameters they are sent as.
 * ParamsUtil reads them to build the signed source and the full parameter string;
 * BestpayUtil.bestpayOrder checks a few of them.
 */
package com.bribetor.icity.alipay.bestpay;

/**
 * 翼支付订单参数（字段名与翼支付接口参数名相同）
 */
public class Model {

	/**
	 * Must be non-blank for bestpayOrder to accept the order; part of the signed source.
	 */
	private String MERCHANTID;
	/**
	 * Included both in the signed source and in the pay parameter string.
	 */
	private String MERCHANTPWD;
	private String SUBMERCHANTID;
	/**
	 * Must be non-blank for bestpayOrder; signed.
	 */
	private String ORDERSEQ;
	/**
	 * Echoed back after "00&" when bestpayOrder accepts the order; signed.
	 */
	private String ORDERREQTRANSEQ;
	private String ORDERTIME;
	private String ORDERVALIDITYTIME;
	/**
	 * Must be non-blank for bestpayOrder; kept as text, and its format is not checked anywhere
	 * here.
	 */
	private String ORDERAMOUNT;
	/**
	 * PRODUCTAMOUNT and ATTACHAMOUNT are appended after the signed part, so they are not covered
	 * by SIGN.
	 */
	private String PRODUCTAMOUNT;
	private String ATTACHAMOUNT;
	private String CURTYPE;
	private String ACCOUNTID;
	private String BUSITYPE;
	private String CUSTOMERID;
	private String PRODUCTID;
	private String PRODUCTDESC;
	private String SUBJECT;
	private String USERIP;
	private String DIVDETAILS;
	private String BACKMERCHANTURL;
	private String SERVICE;
	private String SIGNTYPE;
	/**
	 * ParamsUtil writes the parameter name "SWTICHACC" literally, so renaming this field does not
	 * change what is sent.
	 */
	private String SWTICHACC;
	private String OTHERFLOW;
	/**
	 * Set from ParamsUtil.getSign before buildPayParams is called; if it is still null, "SIGN="
	 * goes out empty.
	 */
	private String SIGN;

	public String getMERCHANTID() {
		return MERCHANTID;
	}

	public void setMERCHANTID(String MERCHANTID) {
		this.MERCHANTID = MERCHANTID;
	}

	public String getMERCHANTPWD() {
		return MERCHANTPWD;
	}

	public void setMERCHANTPWD(String MERCHANTPWD) {
		this.MERCHANTPWD = MERCHANTPWD;
	}

	public String getSUBMERCHANTID() {
		return SUBMERCHANTID;
	}

	public void setSUBMERCHANTID(String SUBMERCHANTID) {
		this.SUBMERCHANTID = SUBMERCHANTID;
	}

	public String getORDERSEQ() {
		return ORDERSEQ;
	}

	public void setORDERSEQ(String ORDERSEQ) {
		this.ORDERSEQ = ORDERSEQ;
	}

	public String getORDERREQTRANSEQ() {
		return ORDERREQTRANSEQ;
	}

	public void setORDERREQTRANSEQ(String ORDERREQTRANSEQ) {
		this.ORDERREQTRANSEQ = ORDERREQTRANSEQ;
	}

	public String getORDERTIME() {
		return ORDERTIME;
	}

	public void setORDERTIME(String ORDERTIME) {
		this.ORDERTIME = ORDERTIME;
	}

	public String getORDERVALIDITYTIME() {
		return ORDERVALIDITYTIME;
	}

	public void setORDERVALIDITYTIME(String ORDERVALIDITYTIME) {
		this.ORDERVALIDITYTIME = ORDERVALIDITYTIME;
	}

	public String getORDERAMOUNT() {
		return ORDERAMOUNT;
	}

	public void setORDERAMOUNT(String ORDERAMOUNT) {
		this.ORDERAMOUNT = ORDERAMOUNT;
	}

	public String getPRODUCTAMOUNT() {
		return PRODUCTAMOUNT;
	}

	public void setPRODUCTAMOUNT(String PRODUCTAMOUNT) {
		this.PRODUCTAMOUNT = PRODUCTAMOUNT;
	}

	public String getATTACHAMOUNT() {
		return ATTACHAMOUNT;
	}

	public void setATTACHAMOUNT(String ATTACHAMOUNT) {
		this.ATTACHAMOUNT = ATTACHAMOUNT;
	}

	public String getCURTYPE() {
		return CURTYPE;
	}

	public void setCURTYPE(String CURTYPE) {
		this.CURTYPE = CURTYPE;
	}

	public String getACCOUNTID() {
		return ACCOUNTID;
	}

	public void setACCOUNTID(String ACCOUNTID) {
		this.ACCOUNTID = ACCOUNTID;
	}

	public String getBUSITYPE() {
		return BUSITYPE;
	}

	public void setBUSITYPE(String BUSITYPE) {
		this.BUSITYPE = BUSITYPE;
	}

	public String getCUSTOMERID() {
		return CUSTOMERID;
	}

	public void setCUSTOMERID(String CUSTOMERID) {
		this.CUSTOMERID = CUSTOMERID;
	}

	public String getPRODUCTID() {
		return PRODUCTID;
	}

	public void setPRODUCTID(String PRODUCTID) {
		this.PRODUCTID = PRODUCTID;
	}

	public String getPRODUCTDESC() {
		return PRODUCTDESC;
	}

	public void setPRODUCTDESC(String PRODUCTDESC) {
		this.PRODUCTDESC = PRODUCTDESC;
	}

	public String getSUBJECT() {
		return SUBJECT;
	}

	public void setSUBJECT(String SUBJECT) {
		this.SUBJECT = SUBJECT;
	}

	public String getUSERIP() {
		return USERIP;
	}

	public void setUSERIP(String USERIP) {
		this.USERIP = USERIP;
	}

	public String getDIVDETAILS() {
		return DIVDETAILS;
	}

	public void setDIVDETAILS(String DIVDETAILS) {
		this.DIVDETAILS = DIVDETAILS;
	}

	public String getBACKMERCHANTURL() {
		return BACKMERCHANTURL;
	}

	public void setBACKMERCHANTURL(String BACKMERCHANTURL) {
		this.BACKMERCHANTURL = BACKMERCHANTURL;
	}

	public String getSERVICE() {
		return SERVICE;
	}

	public void setSERVICE(String SERVICE) {
		this.SERVICE = SERVICE;
	}

	public String getSIGNTYPE() {
		return SIGNTYPE;
	}

	public void setSIGNTYPE(String SIGNTYPE) {
		this.SIGNTYPE = SIGNTYPE;
	}

	public String getSWTICHACC() {
		return SWTICHACC;
	}

	public void setSWTICHACC(String SWTICHACC) {
		this.SWTICHACC = SWTICHACC;
	}

	public String getOTHERFLOW() {
		return OTHERFLOW;
	}

	public void setOTHERFLOW(String OTHERFLOW) {
		this.OTHERFLOW = OTHERFLOW;
	}

	public String getSIGN() {
		return SIGN;
	}

	public void setSIGN(String SIGN) {
		this.SIGN = SIGN;
	}
}
