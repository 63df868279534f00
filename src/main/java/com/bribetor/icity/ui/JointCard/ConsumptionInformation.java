/*
 * Holds one usage record of a joint card, with every field stored as a String and no logic beyond
 * getters and setters.
 */
package com.bribetor.icity.ui.JointCard;

/**
 * 联名卡消费记录（一次使用记录）
 */
public class ConsumptionInformation {
	private String log_key;//记录ID
	private String card_name;//卡名称
	private String create_time;//消费时间
	private String merchant_name;//商家名称
	private String service_name;//服务项目
	/**
	 * Both prices are whole fen, so showing yuan means dividing by 100: "1250" is 12.50.
	 */
	private String old_price;//原价（分）
	private String price;//实付（分）

	public void setLog_key(String log_key) {
		this.log_key = log_key;
	}

	public void setCard_name(String card_name) {
		this.card_name = card_name;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getMerchant_name() {
		return merchant_name;
	}

	public void setMerchant_name(String merchant_name) {
		this.merchant_name = merchant_name;
	}

	public String getService_name() {
		return service_name;
	}

	public void setService_name(String service_name) {
		this.service_name = service_name;
	}

	public String getOld_price() {
		return old_price;
	}

	public void setOld_price(String old_price) {
		this.old_price = old_price;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
