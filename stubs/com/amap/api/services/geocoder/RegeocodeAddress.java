// Stand-in for AMap's RegeocodeAddress: the address, township and nearby places of a point.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.List;

public class RegeocodeAddress {

	private String formatAddress;
	private String township;
	private List<PoiItem> pois;

	RegeocodeAddress(String formatAddress, String township, List<PoiItem> pois) {
		this.formatAddress = formatAddress;
		this.township = township;
		this.pois = pois;
	}

	public String getFormatAddress() {
		return formatAddress;
	}

	public String getTownship() {
		return township;
	}

	public List<PoiItem> getPois() {
		return pois;
	}
}
