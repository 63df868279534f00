/*
 * Wraps one shared Jackson ObjectMapper to turn JSON text into untyped lists and maps, and to turn
 * them back into text. Each read method prints the stack trace and returns null when the text does
 * not parse. The write method returns "" instead.
 */
package com.cyvotix.utils;

import org.codehaus.jackson.map.ObjectMapper;

import java.util.List;
import java.util.Map;

/**
 * The TV module's JSON helpers (Jackson): text that does not parse gives null, a value that does
 * not write gives "".
 */
public class JSONUtil {

	private static final ObjectMapper mapper = new ObjectMapper();

	@SuppressWarnings("unchecked")
	public static List<String> readJsonList(String json) {
		try {
			// Jackson builds the list from whatever the JSON holds. The String element type is
			// only a cast and is not checked.
			return mapper.readValue(json, List.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public static List<Map<String, String>> readJsonListMap(String json) {
		try {
			// JSON objects come back as maps whose values keep their JSON types (numbers,
			// booleans, nested lists). The String value type is not enforced.
			return mapper.readValue(json, List.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> readJsonListMapObject(String json) {
		try {
			return mapper.readValue(json, List.class);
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

	public static String writeListMapJSONObject(List<? extends Map<String, ?>> list) {
		try {
			return mapper.writeValueAsString(list);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
