// Plain stand-in for China Telecom account sign-in's AuthResultModel.
package cn.com.chinatelecom.account.lib.model;

public class AuthResultModel {

	/** 0 when the user signed in. */
	public int result;
	public String msg;
	public String openId;
	public String accessToken;

	@Override
	public String toString() {
		return "AuthResultModel{result=" + result + ", msg=" + msg + ", openId=" + openId + "}";
	}
}
