package com.bribetor.icity.model;

/**
 * 手机通讯录中的一个联系人号码
 */
public class UserContact {

	private String contactName;
	private String contactPhone;

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}
}
