/*
 * Puts a map in a Serializable holder so it can travel as an Intent extra. Serializing succeeds
 * only if the map and its values are themselves serializable.
 */
package com.cyvotix.utils;

import java.io.Serializable;
import java.util.Map;

/**
 * Carries a map in an Intent.
 */
public class SerializableHashMap implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<String, Object> map;

	public Map<String, Object> getMap() {
		return map;
	}

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}
}
