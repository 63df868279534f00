// Stand-in for AMap's AMapLocation: a fix with its address parts and an error code (0 for success).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	String country;
	String province;
	String city;
	String cityCode;
	String adCode;
	String district;
	String street;
	String streetNum;
	String address;
	int errorCode;
	String errorInfo;

	/**
	 * Only the location client here builds a fix, with provider "lbs"; AMap's class has public
	 * constructors.
	 */
	AMapLocation() {
		super("lbs");
	}

	public String getCountry() {
		return country;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getAdCode() {
		return adCode;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getStreetNum() {
		return streetNum;
	}

	public String getAddress() {
		return address;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}
}
