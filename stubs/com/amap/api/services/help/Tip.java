// Stand-in for AMap's input tip: the name of a place that fits the typed text.
package com.amap.api.services.help;

public class Tip {

	private String name;

	Tip(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
