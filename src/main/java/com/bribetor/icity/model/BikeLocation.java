/*
 * Bike rental point with coordinates, address and bike counts. Every value is kept as a string, so
 * callers parse the numbers themselves.
 */
package com.bribetor.icity.model;

/**
 * 自行车租赁点：坐标、名称、可借车数、可还车位数与总车数
 */
public class BikeLocation {

	private String latitude;
	private String longitude;
	private String address;
	/**
	 * pKey has a setter but no getter.
	 */
	private String pKey;
	/**
	 * bikeNum, bikePointNum and allBikeNum stay strings.
	 */
	private String bikeNum;
	private String bikePointNum;
	private String allBikeNum;

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setpKey(String pKey) {
		this.pKey = pKey;
	}

	public String getBikeNum() {
		return bikeNum;
	}

	public void setBikeNum(String bikeNum) {
		this.bikeNum = bikeNum;
	}

	public String getBikePointNum() {
		return bikePointNum;
	}

	public void setBikePointNum(String bikePointNum) {
		this.bikePointNum = bikePointNum;
	}

	public String getAllBikeNum() {
		return allBikeNum;
	}

	public void setAllBikeNum(String allBikeNum) {
		this.allBikeNum = allBikeNum;
	}
}
