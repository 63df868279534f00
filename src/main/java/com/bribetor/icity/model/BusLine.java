/*
 * Read-only holder of a bus line's title and parameter text, with no setters.
 */
package com.bribetor.icity.model;

/**
 * 公交线路列表中的一行：标题和参数说明
 */
public class BusLine {

	private String title;
	private String parame;

	public String getTitle() {
		return title;
	}

	public String getParame() {
		return parame;
	}
}
