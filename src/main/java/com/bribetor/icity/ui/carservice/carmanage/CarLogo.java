/*
 * Holds one car brand's fields and orders brands by comparing, ignoring case, the strings that
 * PingYinUtil.getPingYin returns for their brand_name values. Sorting a list of these with this
 * order is what gives CarLogoAdapter its contiguous sections.
 */
package com.bribetor.icity.ui.carservice.carmanage;

import com.bribetor.icity.util.PingYinUtil;

public class CarLogo implements Comparable<CarLogo>{
	private String brand_desc;
	private String brand_father;
	private String brand_img;
	private String brand_key;
	private String brand_name;
	public String getBrand_desc() {
		return brand_desc;
	}
	public void setBrand_desc(String brand_desc) {
		this.brand_desc = brand_desc;
	}
	public String getBrand_father() {
		return brand_father;
	}
	public void setBrand_father(String brand_father) {
		this.brand_father = brand_father;
	}
	public String getBrand_img() {
		return brand_img;
	}
	public void setBrand_img(String brand_img) {
		this.brand_img = brand_img;
	}
	public String getBrand_key() {
		return brand_key;
	}
	public void setBrand_key(String brand_key) {
		this.brand_key = brand_key;
	}
	public String getBrand_name() {
		return brand_name;
	}
	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}
	@Override
	public int compareTo(CarLogo another) {
		// Both names are converted on every comparison, so sorting n brands makes about n log n
		// pairs of conversions. For example, converted strings "abc" and "ABD" compare as "abc"
		// against "abd" and give a negative result.
		return PingYinUtil.getPingYin(this.brand_name).compareToIgnoreCase(PingYinUtil.getPingYin(another.brand_name));
	}
}
