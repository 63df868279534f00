/*
 * Hands the React Native engine a new RCTCommonTools on each createNativeModules call and no view
 * managers.
 */
package com.bribetor.icity.ui.yygh.common;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 向 rn 注册本应用的原生模块 RCTCommonTools：引擎建立 js 环境时调用 createNativeModules。
 */
public class RCTCommonToolsPackage implements ReactPackage {

	@Override
	public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
		List<NativeModule> modules = new ArrayList<NativeModule>();
		// Constructing the module is what resets RCTCommonTools.instance.
		modules.add(new RCTCommonTools(reactContext));
		return modules;
	}

	/** 没有原生界面组件 */
	@Override
	public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
		return new ArrayList<ViewManager>();
	}
}
