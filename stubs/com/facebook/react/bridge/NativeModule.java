// Plain stand-in for React Native's NativeModule: a native part the script reaches by its name.
package com.facebook.react.bridge;

public interface NativeModule {

	String getName();
}
