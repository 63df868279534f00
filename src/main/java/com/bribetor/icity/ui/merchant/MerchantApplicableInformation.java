/*
 * Holds one merchant row of the card's merchant list; the activity's page task fills it field by
 * field from a server map, and callers read it through the getters. Every scalar is stored as the
 * string StringHelper.convertToString produced, so values such as DISTANCE and AVG_NUM stay text
 * and callers must parse them.
 */
package com.bribetor.icity.ui.merchant;

import java.util.ArrayList;

/**
 * The setters do no validation or copying; the service list passed in is stored by reference.
 */
public class MerchantApplicableInformation {
    //商家地址
    private String ADDRESS;
    private String AVG_NUM;
    //商家类别key
    private String CATEGORY;
    //商家类别
    private String CATEGORY_NAME;
    private String DISTANCE;
    //商圈key
    private String MERCHANT_AREA;
    //商家key
    private String MERCHANT_KEY;
    //商家名称
    private String MERCHANT_NAME;
    //商家图片
    private String MERCHANT_PIC;
    //行号
    private String ROWNO;
    //商圈名称
    private String TRADING_AREA;
    //商家对应的服务列表
    private ArrayList<MerchantServiceInformation> sub_service_list;
	public String getADDRESS() {
		return ADDRESS;
	}
	public void setADDRESS(String aDDRESS) {
		ADDRESS = aDDRESS;
	}
	public String getAVG_NUM() {
		return AVG_NUM;
	}
	public void setAVG_NUM(String aVG_NUM) {
		AVG_NUM = aVG_NUM;
	}
	public String getCATEGORY() {
		return CATEGORY;
	}
	public void setCATEGORY(String cATEGORY) {
		CATEGORY = cATEGORY;
	}
	public String getCATEGORY_NAME() {
		return CATEGORY_NAME;
	}
	public void setCATEGORY_NAME(String cATEGORY_NAME) {
		CATEGORY_NAME = cATEGORY_NAME;
	}
	public String getDISTANCE() {
		return DISTANCE;
	}
	public void setDISTANCE(String dISTANCE) {
		DISTANCE = dISTANCE;
	}
	public String getMERCHANT_AREA() {
		return MERCHANT_AREA;
	}
	public void setMERCHANT_AREA(String mERCHANT_AREA) {
		MERCHANT_AREA = mERCHANT_AREA;
	}
	public String getMERCHANT_KEY() {
		return MERCHANT_KEY;
	}
	public void setMERCHANT_KEY(String mERCHANT_KEY) {
		MERCHANT_KEY = mERCHANT_KEY;
	}
	public String getMERCHANT_NAME() {
		return MERCHANT_NAME;
	}
	public void setMERCHANT_NAME(String mERCHANT_NAME) {
		MERCHANT_NAME = mERCHANT_NAME;
	}
	public String getMERCHANT_PIC() {
		return MERCHANT_PIC;
	}
	public void setMERCHANT_PIC(String mERCHANT_PIC) {
		MERCHANT_PIC = mERCHANT_PIC;
	}
	public String getROWNO() {
		return ROWNO;
	}
	public void setROWNO(String rOWNO) {
		ROWNO = rOWNO;
	}
	/**
	 * Stays null when the response item had no sub_service_list, so callers must check it before
	 * iterating.
	 */
	public ArrayList<MerchantServiceInformation> getSub_service_list() {
		return sub_service_list;
	}
	public void setSub_service_list(
			ArrayList<MerchantServiceInformation> sub_service_list) {
		this.sub_service_list = sub_service_list;
	}
	public String getTRADING_AREA() {
		return TRADING_AREA;
	}
	public void setTRADING_AREA(String tRADING_AREA) {
		TRADING_AREA = tRADING_AREA;
	}
    
}
