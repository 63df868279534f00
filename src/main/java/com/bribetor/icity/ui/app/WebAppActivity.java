package com.bribetor.icity.ui.app;

import android.os.Bundle;

import com.bribetor.icity.model.IcityAppInfo;

/**
 * 城市服务里的网页应用（openApp 类型 1，及订单、橙币商城、协议等页面）：extra "app" 为 IcityAppInfo，
 * 打开它的 openURL，标题为应用名；isShare 为 "1" 时可分享（分享文字 shareContent、图片 shareImgPath）。
 * 网页、用户参数和 JS 接口同 H5ViewActivity。
 */
public class WebAppActivity extends H5ViewActivity {

	@Override
	protected boolean readPage(Bundle bundle) {
		IcityAppInfo app = bundle == null ? null : (IcityAppInfo) bundle.getSerializable("app");
		if (app == null) {
			return false;
		}
		url = app.getOpenURL();
		appName = app.getAppName();
		title = app.getAppName();
		shareTitle = app.getAppName();
		shareContent = app.getShareContent();
		imgUrl = app.getShareImgPath();
		shareUrl = app.getOpenURL();
		isShare = "1".equals(app.getIsShare()) ? "00A" : "00B";
		return true;
	}
}
