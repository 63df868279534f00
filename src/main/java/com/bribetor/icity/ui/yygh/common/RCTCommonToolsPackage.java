package com.bribetor.icity.ui.yygh.common;

import android.content.Context;

import com.facebook.react.ReactPackage;

import java.util.ArrayList;
import java.util.List;

/**
 * 向 rn 注册本应用的原生模块 RCTCommonTools：引擎建立 js 环境时调用 createNativeModules。
 */
public class RCTCommonToolsPackage implements ReactPackage {

	public List<RCTCommonTools> createNativeModules(Context reactContext) {
		List<RCTCommonTools> modules = new ArrayList<RCTCommonTools>();
		modules.add(new RCTCommonTools());
		return modules;
	}
}
