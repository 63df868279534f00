package com.cyvotix.ui.system;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.cyvotix.R;
import com.cyvotix.client.FunctionClient;
import com.cyvotix.ui.BaseActivity;
import com.cyvotix.ui.MainActivity;
import com.cyvotix.utils.Cache;
import com.cyvotix.utils.JSONUtil;
import com.cyvotix.utils.StringHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 启动页: the TV module's start, opened from the city app's app list. The city user (phone, nick,
 * area code from the app's settings) is registered once as a TV user, then logged in, which brings
 * the user type and the home lists; the home function keys are fetched last, then the module's
 * MainActivity opens.
 */
public class SplashActivity extends BaseActivity {

	private Map<String, Object> resFunction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.itv_activity_splash);
		loadCache();
		// 手机号为空时用账号
		final String userPhone = StringHelper.isBlank(getIcityUserMobile()) ? getIcityUserAccount() : getIcityUserMobile();
		if (StringHelper.isBlank(Cache.USER_ID)) {
			// 首次进入: 先注册电视用户
			new UserRegisterAys() {
				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					login(userPhone);
				}
			}.execute(userPhone);
		} else {
			login(userPhone);
		}
	}

	private void login(String userPhone) {
		new userLoginAsy() {
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				new AsyGetFunctionList().execute("");
			}
		}.execute(userPhone, getIcityUserNick(), getIcityAreaCode());
	}

	/**
	 * The home screen needs the lists of a login, this time or an earlier one (saved settings).
	 */
	private void toMain() {
		if (Cache.INDEX_SEARCH_LIST == null || Cache.INDEX_SEARCH_LIST.isEmpty() || Cache.USER_TYPE == null) {
			Toast.makeText(this, "服务器请求失败,请稍候重试!", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
		}
		finish();
	}

	/*
	 * 首页功能键
	 */
	private class AsyGetFunctionList extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				FunctionClient functionClient = new FunctionClient();
				resFunction = functionClient.getFunctionList(Cache.USER_ID);
			} catch (Exception e) {
				e.printStackTrace();
				return "0001";
			}
			return "0000";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (result.equals("0000") && "0000".equals(resFunction.get("resCode"))) {
					Cache.INDEX_FUNCTION_LIST = (List<Map<String, Object>>) resFunction.get("functionList");
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("INDEX_FUNCTION_LIST", JSONUtil.writeListMapJSONObject(Cache.INDEX_FUNCTION_LIST));
					savaInitParams(params);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			toMain();
		}
	}
}
