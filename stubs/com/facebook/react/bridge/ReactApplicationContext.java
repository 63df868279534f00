// Plain stand-in for React Native's ReactApplicationContext: the app's context that the engine hands to its packages.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

public class ReactApplicationContext extends ContextWrapper {

	public ReactApplicationContext(Context context) {
		super(context);
	}
}
