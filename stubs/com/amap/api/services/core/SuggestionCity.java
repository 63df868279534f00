// Stand-in for AMap search's SuggestionCity: a city offered when a search finds nothing.
package com.amap.api.services.core;

public class SuggestionCity {

	private String cityName;

	public SuggestionCity(String cityName) {
		this.cityName = cityName;
	}

	public String getCityName() {
		return cityName;
	}
}
