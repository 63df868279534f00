/*
 * Plain holder for one month of a loan repayment schedule, with every value, amounts and times
 * included, kept as a string. Each field defaults to an empty string, so getters return "" until
 * set, and no parsing or validation happens here.
 */
package com.bribetor.icity.ui.carservice.carmanage;

public class LoanMonth {
	
	private String pay_time="";  // 还款时间
	private String remind_time="";  // 提醒时间
	private String money="";
	private String money_total="";
	private String pay_month="";
	private String note="";
	
	public String getMoney_total() {
		return money_total;
	}
	public void setMoney_total(String money_total) {
		this.money_total = money_total;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getPay_month() {
		return pay_month;
	}
	public void setPay_month(String pay_month) {
		this.pay_month = pay_month;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public String getPay_time() {
		return pay_time;
	}
	public void setPay_time(String pay_time) {
		this.pay_time = pay_time;
	}
	public String getRemind_time() {
		return remind_time;
	}
	public void setRemind_time(String remind_time) {
		this.remind_time = remind_time;
	}

	
}
