// Plain stand-in for React Native's DefaultHardwareBackBtnHandler: back presses the JS app doesn't take.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {

	void invokeDefaultOnBackPressed();
}
