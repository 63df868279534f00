/*
 * Holds a success flag, a message and a data map, with typed getters and setters that delegate to
 * a MapConverter built over that same map. setData swaps the map in both the converter and the
 * field, so the two stay pointed at one map.
 */
package com.bribetor.icity.http;

import com.bribetor.icity.util.MapConverter;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ResponseObject implements Serializable {

	private static final long serialVersionUID = -2408588712560584163L;
	/**
	 * Declared before converter on purpose: field initializers run in order, so converter receives
	 * this map rather than null.
	 */
	private Map<String, Object> data = new LinkedHashMap<String, Object>();
	private MapConverter<Object> converter = new MapConverter<Object>(data);

	private String success;
	private String msg;
	

	public ResponseObject() {

	}

	public ResponseObject(String success, String msg) {
		this.success = success;
		this.msg = msg;
	}

	public ResponseObject(String success, String msg, Map<String, Object> data) {
		this(success, msg);
		// With null data, the object keeps the empty LinkedHashMap created at construction.
		if (data != null)
			setData(data);
	}

	public String getSuccess() {
		return success;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Map<String, Object> getData() {
		return data;
	}

	public void setData(Map<String, Object> data) {
		// The converter is updated first, so reads through getParameter and getData see the same
		// new map.
		converter.setData(data);
		this.data = data;
	}
	
	public void setParameter(String key, Object value) {
		converter.setParameter(key, value);
	}
	
	public void setParameters(Map<String, Object> parameters) {
		converter.setParameters(parameters);
	}

	public Object getParameter(String key) {
		return converter.getParameter(key);
	}

	public Object getParameter(String key, Object defaultValue) {
		return converter.getParameter(key, defaultValue);
	}

	public Integer getInteger(String key) {
		return converter.getInteger(key);
	}

	public Long getLong(String key) {
		return converter.getLong(key);
	}

	public Float getFloat(String key) {
		return converter.getFloat(key);
	}

	public Double getDouble(String key) {
		return converter.getDouble(key);
	}

	public Byte getByte(String key) {
		return converter.getByte(key);
	}

	public String getString(String key) {
		return converter.getString(key);
	}

	public Map<String, String> getMap(String key) {
		return converter.getMap(key);
	}

	public List<Map<String, String>> getList(String key) {
		return converter.getList(key);
	}
	
}
