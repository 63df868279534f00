// Plain stand-in for China Telecom account sign-in's AuthResultListener.
package cn.com.chinatelecom.account.lib.auth;

import cn.com.chinatelecom.account.lib.model.AuthResultModel;

public interface AuthResultListener {

	void onSuccess(AuthResultModel model);

	void onFail(AuthResultModel model);

	void onCustomDeal();
}
