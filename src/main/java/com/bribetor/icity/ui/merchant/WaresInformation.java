/*
 * A plain data holder for one merchant listing. Every scalar value, including distance, average
 * and row number, is kept as a String without parsing or checks. It also holds three lists, for
 * discounts, coupons and card services, which stay null until their setters are called.
 */
package com.bribetor.icity.ui.merchant;

import java.util.ArrayList;

public class WaresInformation {
	
	/**
	 * No field has a default, so each getter returns null until its setter has run.
	 */
	private String address;
	private String avg_num;
	private String category;
	private String category_name;
	private String distance;
	private String merchant_area;
	private String merchant_name;
	private String merchant_pic;
	private String tag_more;
	private String rowno;
	private String tag_moreinformation_open;
	private String merchant_key;
	private String trading_area;
	/**
	 * Getters return these same list references, so a caller that changes a returned list changes
	 * this object's data too.
	 */
	private ArrayList<DiscountsInformaiton> discounts_list;
	private ArrayList<CouponsInformation> coupons_list;
	private ArrayList<CardServiceInformation> card_service_list ;
	
	public String getAvg_num() {
		return avg_num;
	}
	public void setAvg_num(String avg_num) {
		this.avg_num = avg_num;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getCategory_name() {
		return category_name;
	}
	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}
	
	public ArrayList<CouponsInformation> getCoupons_list() {
		return coupons_list;
	}
	/**
	 * Stores the passed reference as-is; passing null clears the list back to unset.
	 */
	public void setCoupons_list(ArrayList<CouponsInformation> coupons_list) {
		this.coupons_list = coupons_list;
	}
	public ArrayList<DiscountsInformaiton> getDiscounts_list() {
		return discounts_list;
	}
	public void setDiscounts_list(ArrayList<DiscountsInformaiton> discounts_list) {
		this.discounts_list = discounts_list;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getMerchant_area() {
		return merchant_area;
	}
	public void setMerchant_area(String merchant_area) {
		this.merchant_area = merchant_area;
	}
	public String getMerchant_name() {
		return merchant_name;
	}
	public void setMerchant_name(String merchant_name) {
		this.merchant_name = merchant_name;
	}
	public String getMerchant_key() {
		return merchant_key;
	}
	public void setMerchant_key(String merchant_key) {
		this.merchant_key = merchant_key;
	}
	public String getMerchant_pic() {
		return merchant_pic;
	}
	public void setMerchant_pic(String merchant_pic) {
		this.merchant_pic = merchant_pic;
	}
	public String getTag_more() {
		return tag_more;
	}
	public void setTag_more(String tag_more) {
		this.tag_more = tag_more;
	}
	public String getRowno() {
		return rowno;
	}
	public void setRowno(String rowno) {
		this.rowno = rowno;
	}
	public String getTag_moreinformation_open() {
		return tag_moreinformation_open;
	}
	public void setTag_moreinformation_open(String tag_moreinformation_open) {
		this.tag_moreinformation_open = tag_moreinformation_open;
	}
	public String getTrading_area() {
		return trading_area;
	}
	public void setTrading_area(String trading_area) {
		this.trading_area = trading_area;
	}
	public ArrayList<CardServiceInformation> getCard_service_list() {
		return card_service_list;
	}
	public void setCard_service_list(
			ArrayList<CardServiceInformation> card_service_list) {
		this.card_service_list = card_service_list;
	}
}
