/*
 * Holds one loan payment record as four text values (pay time, reminder time, pay amount and a
 * note), each read and written through a plain getter and setter.
 */
package com.bribetor.icity.ui.carservice.carmanage;

public class LoanYear {
	
	private String pay_time;
	private String remind_time;
	private String pay_money;
	private String note;
	
	/**
	 * Starts every field as an empty string rather than null, so each getter returns a non-null
	 * value until a setter stores null.
	 */
	public LoanYear(){
		pay_time="";
		remind_time="";
		pay_money="";
		note="";
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public String getPay_money() {
		return pay_money;
	}
	public void setPay_money(String pay_money) {
		this.pay_money = pay_money;
	}
	public String getRemind_time() {
		return remind_time;
	}
	public void setRemind_time(String remind_time) {
		this.remind_time = remind_time;
	}
	public String getPay_time() {
		return pay_time;
	}
	public void setPay_time(String pay_time) {
		this.pay_time = pay_time;
	}
	
}
