package com.bribetor.icity.model;

import java.io.Serializable;

/**
 * 应用数据接口 param_list 中的一个参数，转为 JSON 时为 {"name":..,"value":..}
 */
public class IcityNameValuePair implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String value;

	public IcityNameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
