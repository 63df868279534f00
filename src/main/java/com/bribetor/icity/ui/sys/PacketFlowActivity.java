/*
 * Opens a flow package page inside H5ViewActivity, adding the config number to the page address as
 * config_id.
 */
package com.bribetor.icity.ui.sys;

import android.os.Bundle;

import com.bribetor.icity.ui.app.H5ViewActivity;
import com.bribetor.icity.util.StringHelper;

/**
 * 流量超市里一个流量包的办理页：extras "HTTPURL"（流量包页面）、"APPNAME"（标题）、
 * "CONFIGID"（流量包配置编号，以 config_id 参数带给页面）。页面在应用内打开，
 * 用户参数和 JS 接口（登录、支付等）同 H5ViewActivity。
 */
public class PacketFlowActivity extends H5ViewActivity {

	@Override
	protected boolean readPage(Bundle bundle) {
		// Returning false rejects a missing bundle or a blank HTTPURL before any field is set.
		if (bundle == null || StringHelper.isBlank(bundle.getString("HTTPURL"))) {
			return false;
		}
		appName = bundle.getString("APPNAME");
		url = joinUrl(bundle.getString("HTTPURL"), "config_id=" + StringHelper.convertToString(bundle.getString("CONFIGID")));
		isShare = "00B";
		return true;
	}
}
