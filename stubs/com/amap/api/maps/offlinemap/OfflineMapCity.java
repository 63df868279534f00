// Stand-in for AMap's OfflineMapCity: a city of the offline map list, its state and progress.
package com.amap.api.maps.offlinemap;

public class OfflineMapCity {

	private String city;
	private int state;
	private int completeCode;

	OfflineMapCity(String city) {
		this.city = city;
	}

	public String getCity() {
		return city;
	}

	/** Bytes; the plain map has no offline data, so nothing is fetched. */
	public long getSize() {
		return 0;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getcompleteCode() {
		return completeCode;
	}

	public void setCompleteCode(int completeCode) {
		this.completeCode = completeCode;
	}
}
