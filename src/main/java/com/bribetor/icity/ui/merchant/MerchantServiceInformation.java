/*
 * Holds one sub-service entry of a merchant's card service: its ids, current and original price,
 * name, support status, sort field and creation time. Each value is kept as a string and exposed
 * through a getter and setter pair, with no validation or conversion.
 */
package com.bribetor.icity.ui.merchant;

public class MerchantServiceInformation {
	private String card_service_id;          //id
	/**
	 * Prices are kept as text, so callers must parse them before doing arithmetic.
	 */
	private String sub_service_price;        //单个商品实际价格
	private String sub_service_old_price;    //单个商品原价
	private String sub_service_name;         //子服务名称
	private String sub_service_key;          //子服务id
	/**
	 * The status is stored as given; this class checks no allowed values.
	 */
	private String status;                   //是否支持
	private String paixu;                    //排序字段
	private String create_time;              //创建时间

	public String getCard_service_id() {
		return card_service_id;
	}

	public void setCard_service_id(String card_service_id) {
		this.card_service_id = card_service_id;
	}

	public String getSub_service_price() {
		return sub_service_price;
	}
	
	public void setSub_service_price(String sub_service_price) {
		this.sub_service_price = sub_service_price;
	}
	
	public String getSub_service_old_price() {
		return sub_service_old_price;
	}
	
	public void setSub_service_old_price(String sub_service_old_price) {
		this.sub_service_old_price = sub_service_old_price;
	}
	
	public String getSub_service_name() {
		return sub_service_name;
	}
	
	public void setSub_service_name(String sub_service_name) {
		this.sub_service_name = sub_service_name;
	}
	
	public String getSub_service_key() {
		return sub_service_key;
	}
	
	public void setSub_service_key(String sub_service_key) {
		this.sub_service_key = sub_service_key;
	}
	
	public String getStatus() {
		return status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public String getPaixu() {
		return paixu;
	}
	
	public void setPaixu(String paixu) {
		this.paixu = paixu;
	}
	
	public String getCreate_time() {
		return create_time;
	}
	
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
}
