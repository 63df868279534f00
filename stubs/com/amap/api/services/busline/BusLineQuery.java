// Stand-in for AMap's BusLineQuery: a line name or id, the kind of search, a city and a page.
package com.amap.api.services.busline;

public class BusLineQuery {

	public enum SearchType {
		BY_LINE_ID, BY_LINE_NAME
	}

	String queryString;
	SearchType category;
	String city;
	int pageSize = 20;
	int pageNumber;

	public BusLineQuery(String queryString, SearchType category, String city) {
		this.queryString = queryString;
		this.category = category;
		this.city = city;
	}

	public SearchType getCategory() {
		return category;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}
}
