// Plain stand-in for Aliyun VOD upload's VodInfo: what the app says about a video.
package com.alibaba.sdk.android.vod.upload.model;

public class VodInfo {

	private String title;
	private String desc;
	private Integer cateId;
	private Boolean isProcess;
	private Boolean isShowWaterMark;
	private Integer priority;
	private String coverUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setCateId(Integer cateId) {
		this.cateId = cateId;
	}

	public void setIsProcess(Boolean isProcess) {
		this.isProcess = isProcess;
	}

	public void setIsShowWaterMark(Boolean isShowWaterMark) {
		this.isShowWaterMark = isShowWaterMark;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	/** No cover is made here, so this stays null. */
	public String getCoverUrl() {
		return coverUrl;
	}
}
