// Plain stand-in for React Native's Arguments: makes maps to send to JS.
package com.facebook.react.bridge;

import java.util.LinkedHashMap;

public class Arguments {

	private Arguments() {
	}

	public static WritableMap createMap() {
		return new MapArgument();
	}

	private static class MapArgument extends LinkedHashMap<String, Object> implements WritableMap {
		private static final long serialVersionUID = 1L;

		@Override
		public void putString(String key, String value) {
			put(key, value);
		}
	}
}
