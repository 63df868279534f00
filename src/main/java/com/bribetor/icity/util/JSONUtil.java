package com.bribetor.icity.util;

import org.codehaus.jackson.map.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * JSON text to the Map/List forms the screens read, and back, with Jackson. Values keep their JSON
 * types (nested objects become maps, arrays lists). Text that does not parse gives null, a value
 * that does not write gives "".
 */
public class JSONUtil {

	private static final ObjectMapper mapper = new ObjectMapper();

	/**
	 * Read as Map<String, String> by most callers; the value type follows the assignment.
	 */
	@SuppressWarnings("unchecked")
	public static <V> Map<String, V> readJsonMap(String json) {
		try {
			return mapper.readValue(json, Map.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> readJsonMapObject(String json) {
		try {
			return mapper.readValue(json, Map.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public static List<Map<String, String>> readJsonListMap(String json) {
		// nothing stored yet reads as an empty list, which the push receiver adds its first message to
		if (json == null || json.trim().length() == 0) {
			return new ArrayList<Map<String, String>>();
		}
		try {
			return mapper.readValue(json, List.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> readJsonListMapObject(String json) {
		// an order without coupon_commodity reads as an empty list, which the checkout sizes up
		if (json == null || json.trim().length() == 0) {
			return new ArrayList<Map<String, Object>>();
		}
		try {
			return mapper.readValue(json, List.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String writeMapJSON(Map<String, ?> map) {
		return write(map);
	}

	public static String writeMapSJSON(Map<String, String> map) {
		return write(map);
	}

	public static String writeListMapJSON(List<? extends Map<String, ?>> list) {
		return write(list);
	}

	public static String writeListMapJSONObject(List<? extends Map<String, ?>> list) {
		return write(list);
	}

	private static String write(Object value) {
		try {
			return mapper.writeValueAsString(value);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
