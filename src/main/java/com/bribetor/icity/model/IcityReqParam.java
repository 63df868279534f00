package com.bribetor.icity.model;

import java.util.List;

/**
 * 应用数据接口的请求参数，整体转为 JSON 作为 req 提交（属性名即 JSON 键名）
 */
public class IcityReqParam {

	private String app_code;
	private String app_id;
	private String area_code;
	private String sub_fun;
	private String page_num;
	private String page_size;
	private List<IcityNameValuePair> param_list;

	public String getApp_code() {
		return app_code;
	}

	public void setApp_code(String app_code) {
		this.app_code = app_code;
	}

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getArea_code() {
		return area_code;
	}

	public void setArea_code(String area_code) {
		this.area_code = area_code;
	}

	public String getSub_fun() {
		return sub_fun;
	}

	public void setSub_fun(String sub_fun) {
		this.sub_fun = sub_fun;
	}

	public String getPage_num() {
		return page_num;
	}

	public void setPage_num(String page_num) {
		this.page_num = page_num;
	}

	public String getPage_size() {
		return page_size;
	}

	public void setPage_size(String page_size) {
		this.page_size = page_size;
	}

	public List<IcityNameValuePair> getParam_list() {
		return param_list;
	}

	public void setParam_list(List<IcityNameValuePair> param_list) {
		this.param_list = param_list;
	}
}
