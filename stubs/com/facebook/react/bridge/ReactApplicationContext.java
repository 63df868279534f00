// Plain stand-in for React Native's ReactApplicationContext: the app's context that the engine hands to its packages.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

public class ReactApplicationContext extends ContextWrapper {

	public ReactApplicationContext(Context context) {
		super(context);
	}

	/** A JS module's calls: with no JavaScript running, each call is logged. */
	@SuppressWarnings("unchecked")
	public <T> T getJSModule(final Class<T> jsInterface) {
		return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[] {jsInterface}, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) {
				Log.d("ReactNative", jsInterface.getSimpleName() + "." + method.getName() + " " + Arrays.toString(args));
				return null;
			}
		});
	}
}
