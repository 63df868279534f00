/*
 * Forwards calls from the JavaScript side to whichever YyghReactActivity is current, and sends
 * events back through the event emitter of the context this module was built with. Each bridge
 * method checks the activity's static instance first, so a call made while no such activity exists
 * is dropped with no error.
 */
package com.bribetor.icity.ui.yygh.common;

import com.bribetor.icity.ui.yygh.YyghReactActivity;
import com.bribetor.icity.util.Log;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * 提供给 rn 应用（Yygh）的原生方法：登录、地图、公交、纠错反馈、点击统计，
 * 都交给当前的 YyghReactActivity；并向 js 发送事件（如登录后的 loginCache）。
 * 由 RCTCommonToolsPackage 创建，最近创建的一个为 instance。
 */
public class RCTCommonTools extends ReactContextBaseJavaModule {
	private static final String TAG = "RCTCommonTools";

	/**
	 * Overwritten by every constructor call, so it points at the newest module, and sendEvent
	 * through it reaches only that module's JS context.
	 */
	public static RCTCommonTools instance;

	public RCTCommonTools(ReactApplicationContext reactContext) {
		super(reactContext);
		instance = this;
	}

	/** js 中以 NativeModules.RCTCommonTools 调用 */
	@Override
	public String getName() {
		return "RCTCommonTools";
	}

	/** 未登录时打开登录页，登录后以手机号回调 */
	@ReactMethod
	public void toLogin(Callback callback) {
		// The callback is only handed on, so with no activity open it is never invoked and the JS
		// side gets no answer.
		if (YyghReactActivity.instance != null) {
			YyghReactActivity.instance.toLogin(callback);
		}
	}

	@ReactMethod
	public void goMap(String placeName, String placeAddress, String placeLng, String placeLat) {
		if (YyghReactActivity.instance != null) {
			YyghReactActivity.instance.goMap(placeName, placeAddress, placeLng, placeLat);
		}
	}

	@ReactMethod
	public void goBus(String lineNo, String isUpDown, String lineName) {
		if (YyghReactActivity.instance != null) {
			YyghReactActivity.instance.goBus(lineNo, isUpDown, lineName);
		}
	}

	@ReactMethod
	public void goFeed(String feedUrl) {
		if (YyghReactActivity.instance != null) {
			YyghReactActivity.instance.goFeed(feedUrl);
		}
	}

	@ReactMethod
	public void viewClick(String bCode) {
		if (YyghReactActivity.instance != null) {
			// The activity is also passed as its own context argument.
			YyghReactActivity.instance.viewClick(YyghReactActivity.instance, bCode);
		}
	}

	/** 向 js 发送事件 */
	public void sendEvent(String eventName, WritableMap params) {
		Log.d(TAG, "sendEvent " + eventName + ": " + params);
		// Emits on the JS context this module belongs to; the log line above prints params through
		// its toString.
		getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
	}
}
