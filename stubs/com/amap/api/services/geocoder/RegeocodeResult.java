// Stand-in for AMap's RegeocodeResult: the query and the address found for it.
package com.amap.api.services.geocoder;

public class RegeocodeResult {

	private RegeocodeQuery query;
	private RegeocodeAddress address;

	RegeocodeResult(RegeocodeQuery query, RegeocodeAddress address) {
		this.query = query;
		this.address = address;
	}

	public RegeocodeQuery getRegeocodeQuery() {
		return query;
	}

	public RegeocodeAddress getRegeocodeAddress() {
		return address;
	}
}
