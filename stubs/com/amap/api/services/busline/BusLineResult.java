// Stand-in for AMap's BusLineResult: one page of lines found by the stand-in's BusLineSearch.
package com.amap.api.services.busline;

import java.util.List;

public class BusLineResult {

	private BusLineQuery query;
	private List<BusLineItem> busLines;
	private int pageCount;

	BusLineResult(BusLineQuery query, List<BusLineItem> busLines, int pageCount) {
		this.query = query;
		this.busLines = busLines;
		this.pageCount = pageCount;
	}

	public BusLineQuery getQuery() {
		return query;
	}

	public List<BusLineItem> getBusLines() {
		return busLines;
	}

	public int getPageCount() {
		return pageCount;
	}
}
