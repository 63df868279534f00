package com.bribetor.icity.model;

import java.io.Serializable;

/**
 * 收货地址，经 Intent 在地址管理、编辑和确认订单页面间传递
 */
public class UserAddress implements Serializable {

	private static final long serialVersionUID = 1L;

	private String pKey;
	private String name;
	private String mobile;
	private String city;
	private String address;
	private String postCode;
	private boolean isDefault;

	public String getpKey() {
		return pKey;
	}

	public void setpKey(String pKey) {
		this.pKey = pKey;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPostCode() {
		return postCode;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
}
