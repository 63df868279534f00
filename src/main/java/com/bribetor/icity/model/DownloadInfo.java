package com.bribetor.icity.model;

/**
 * 应用下载中一个线程负责的区段（download_info 表的一行）及所属应用的信息。
 * state：0 下载中，3 已暂停
 */
public class DownloadInfo {

	private int threadId;
	private int startPos;
	private int endPos;
	private int compeleteSize;
	private String url;
	private String appId;
	private String appImg;
	private String appName;
	private String appPakg;
	private int fileSize;
	private int state;

	public DownloadInfo(int threadId, int startPos, int endPos, int compeleteSize, String url, String appId,
			String appImg, String appName, String appPakg, int fileSize, int state) {
		this.threadId = threadId;
		this.startPos = startPos;
		this.endPos = endPos;
		this.compeleteSize = compeleteSize;
		this.url = url;
		this.appId = appId;
		this.appImg = appImg;
		this.appName = appName;
		this.appPakg = appPakg;
		this.fileSize = fileSize;
		this.state = state;
	}

	public int getThreadId() {
		return threadId;
	}

	public int getStartPos() {
		return startPos;
	}

	public int getEndPos() {
		return endPos;
	}

	public int getCompeleteSize() {
		return compeleteSize;
	}

	public String getUrl() {
		return url;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppImg() {
		return appImg;
	}

	public String getAppName() {
		return appName;
	}

	public String getAppPakg() {
		return appPakg;
	}

	public int getFileSize() {
		return fileSize;
	}

	public int getState() {
		return state;
	}
}
