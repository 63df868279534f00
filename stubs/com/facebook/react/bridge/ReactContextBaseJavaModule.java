// Plain stand-in for React Native's ReactContextBaseJavaModule: a native module made from the app's React context.
package com.facebook.react.bridge;

public abstract class ReactContextBaseJavaModule implements NativeModule {

	private final ReactApplicationContext reactContext;

	public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
		this.reactContext = reactContext;
	}

	protected final ReactApplicationContext getReactApplicationContext() {
		return reactContext;
	}
}
