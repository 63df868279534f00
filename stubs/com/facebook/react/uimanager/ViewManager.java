// Plain stand-in for React Native's ViewManager: a native view a package offers the script.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
