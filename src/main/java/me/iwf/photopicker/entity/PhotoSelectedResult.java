/*
 * Wraps the one path that is passed along for a picked picture. The constructor sets it and
 * setFilterPath swaps it.
 */
package me.iwf.photopicker.entity;

import java.io.Serializable;

/**
 * 选中的一张图片。filterPath 是要使用的文件：起初为原图，编辑后为编辑结果。
 * Serializable，列表经 Intent 在选图、编辑与发布页之间传递。
 */
public class PhotoSelectedResult implements Serializable {
	private String filterPath;

	public PhotoSelectedResult(String path) {
		this.filterPath = path;
	}

	public String getFilterPath() {
		return filterPath;
	}

	public void setFilterPath(String filterPath) {
		this.filterPath = filterPath;
	}
}
