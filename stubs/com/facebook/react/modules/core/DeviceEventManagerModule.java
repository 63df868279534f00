// Plain stand-in for React Native's DeviceEventManagerModule: its emitter is the JS module that
// native code sends events through (ReactApplicationContext.getJSModule).
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {

	public interface RCTDeviceEventEmitter {
		void emit(String eventName, Object data);
	}
}
