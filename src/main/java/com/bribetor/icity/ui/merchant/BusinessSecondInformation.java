/*
 * Holds one business district. The county, key, city, name and city code are each set through its
 * own setter, and only the name can be read back.
 */
package com.bribetor.icity.ui.merchant;

/**
 * 商圈（二级菜单项），属于 BusinessMainInformation 的某个区县。
 */
public class BusinessSecondInformation {
	private String COUNTY;
	private String BC_KEY;
	private String CITY;
	private String NAME;
	private String CITY_CODE;

	public void setCOUNTY(String COUNTY) {
		this.COUNTY = COUNTY;
	}

	public void setBC_KEY(String BC_KEY) {
		this.BC_KEY = BC_KEY;
	}

	public void setCITY(String CITY) {
		this.CITY = CITY;
	}

	public String getNAME() {
		return NAME;
	}

	public void setNAME(String NAME) {
		this.NAME = NAME;
	}

	public void setCITY_CODE(String CITY_CODE) {
		this.CITY_CODE = CITY_CODE;
	}
}
