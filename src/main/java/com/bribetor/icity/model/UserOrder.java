package com.bribetor.icity.model;

/**
 * 用户订单，删除和退款时按订单号提交
 */
public class UserOrder {

	private String orderCode;

	public String getOrderCode() {
		return orderCode;
	}
}
