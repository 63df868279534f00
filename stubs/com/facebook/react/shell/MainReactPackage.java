// Plain stand-in for React Native's MainReactPackage: the engine's own parts.
package com.facebook.react.shell;

import com.facebook.react.ReactPackage;

public class MainReactPackage implements ReactPackage {
}
