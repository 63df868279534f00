package com.bribetor.icity.model;

/**
 * 一次下载的进度：文件总长度与已下载字节数
 */
public class LoadInfo {

	private int fileSize;
	private int complete;

	public LoadInfo(int fileSize, int complete) {
		this.fileSize = fileSize;
		this.complete = complete;
	}

	public int getFileSize() {
		return fileSize;
	}

	public int getComplete() {
		return complete;
	}
}
