// Plain stand-in for React Native's ReactPackage (an engine): a package of native parts handed to the instance manager.
package com.facebook.react;

public interface ReactPackage {
}
