// Plain stand-in for React Native's ReactRootView: a plain view where the JS app would draw;
// starting the app has the instance manager make the native modules.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {

	private ReactInstanceManager manager;
	private String moduleName;
	private Bundle initialProperties;

	public ReactRootView(Context context) {
		super(context);
	}

	public ReactRootView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startReactApplication(ReactInstanceManager manager, String moduleName, Bundle initialProperties) {
		this.manager = manager;
		this.moduleName = moduleName;
		this.initialProperties = initialProperties;
		manager.createReactContextInBackground();
	}
}
