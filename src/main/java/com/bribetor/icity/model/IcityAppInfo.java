package com.bribetor.icity.model;

import java.io.Serializable;

/**
 * 城市服务应用：打开方式、地址、分享与橙币设置，经 Intent 传给应用页面
 */
public class IcityAppInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String appId;
	private String appCode;
	private String appName;
	private String appImage;
	private String appType;
	private String flag;
	private String method;
	private String openURL;
	private String packageName;
	private String seq;
	private String isShare;
	private String shareContent;
	private String isScreen;
	private String shareImgPath;
	private String useable;
	private String isOrange;
	private String needOrangeCount;
	private String isShowAD;
	private String areaCode;
	private String merchantCategoryKey;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppCode() {
		return appCode;
	}

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppImage() {
		return appImage;
	}

	public void setAppImage(String appImage) {
		this.appImage = appImage;
	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getOpenURL() {
		return openURL;
	}

	public void setOpenURL(String openURL) {
		this.openURL = openURL;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setSeq(String seq) {
		this.seq = seq;
	}

	public String getIsShare() {
		return isShare;
	}

	public void setIsShare(String isShare) {
		this.isShare = isShare;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public String getIsScreen() {
		return isScreen;
	}

	public void setIsScreen(String isScreen) {
		this.isScreen = isScreen;
	}

	public String getShareImgPath() {
		return shareImgPath;
	}

	public void setShareImgPath(String shareImgPath) {
		this.shareImgPath = shareImgPath;
	}

	public String getUseable() {
		return useable;
	}

	public void setUseable(String useable) {
		this.useable = useable;
	}

	public String getIsOrange() {
		return isOrange;
	}

	public void setIsOrange(String isOrange) {
		this.isOrange = isOrange;
	}

	public String getNeedOrangeCount() {
		return needOrangeCount;
	}

	public void setNeedOrangeCount(String needOrangeCount) {
		this.needOrangeCount = needOrangeCount;
	}

	public void setIsShowAD(String isShowAD) {
		this.isShowAD = isShowAD;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getMerchantCategoryKey() {
		return merchantCategoryKey;
	}

	public void setMerchantCategoryKey(String merchantCategoryKey) {
		this.merchantCategoryKey = merchantCategoryKey;
	}
}
