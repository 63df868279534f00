/*
 * Banner entry with image, name, type, content, link and share settings, all held as strings.
 * bussID and sharePic have setters but no getters, so nothing outside this class can read them
 * back.
 */
package com.bribetor.icity.model;

/**
 * 轮播图：图片、名称、类型、内容、链接与分享信息
 */
public class BannerInfo {

	/**
	 * bannerKey, appKey, name, type, content, image and URL each have a getter and setter.
	 */
	private String bannerKey;
	private String bussID;
	private String appKey;
	private String bannerName;
	private String bannerType;
	private String bannerContent;
	private String bannerImage;
	private String bannerURL;
	/**
	 * isShare is a string flag, and this class does not interpret its value.
	 */
	private String isShare;
	/**
	 * shareTitle and shareContent are readable; sharePic is write-only.
	 */
	private String shareTitle;
	private String shareContent;
	private String sharePic;

	public String getBannerKey() {
		return bannerKey;
	}

	public void setBannerKey(String bannerKey) {
		this.bannerKey = bannerKey;
	}

	public void setBussID(String bussID) {
		this.bussID = bussID;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getBannerName() {
		return bannerName;
	}

	public void setBannerName(String bannerName) {
		this.bannerName = bannerName;
	}

	public String getBannerType() {
		return bannerType;
	}

	public void setBannerType(String bannerType) {
		this.bannerType = bannerType;
	}

	public String getBannerContent() {
		return bannerContent;
	}

	public void setBannerContent(String bannerContent) {
		this.bannerContent = bannerContent;
	}

	public String getBannerImage() {
		return bannerImage;
	}

	public void setBannerImage(String bannerImage) {
		this.bannerImage = bannerImage;
	}

	public String getBannerURL() {
		return bannerURL;
	}

	public void setBannerURL(String bannerURL) {
		this.bannerURL = bannerURL;
	}

	public String getIsShare() {
		return isShare;
	}

	public void setIsShare(String isShare) {
		this.isShare = isShare;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setSharePic(String sharePic) {
		this.sharePic = sharePic;
	}
}
