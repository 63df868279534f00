/*
 * One blacklisted user. pKey is the only readable field; head image, nickname, creation time and
 * sex can be set but not read back.
 */
package com.bribetor.icity.model;

/**
 * 黑名单中的一位用户，pKey 为删除时提交的黑名单编号
 */
public class BlackList {

	private String pKey;
	private String userHead;
	private String userNikeName;
	private String createTime;
	private String sex;

	public String getpKey() {
		return pKey;
	}

	public void setpKey(String pKey) {
		this.pKey = pKey;
	}

	public void setUserHead(String userHead) {
		this.userHead = userHead;
	}

	public void setUserNikeName(String userNikeName) {
		this.userNikeName = userNikeName;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}
}
