// Plain stand-in for React Native's WritableMap: values native code sends to JS.
package com.facebook.react.bridge;

public interface WritableMap {

	void putString(String key, String value);
}
