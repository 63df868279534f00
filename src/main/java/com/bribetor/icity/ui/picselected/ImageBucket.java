/*
 * Holds one photo album as plain public fields: its name, its list of image items and a count that
 * starts at zero.
 */
package com.bribetor.icity.ui.picselected;

import java.util.List;

/**
 * 功能: 相册数据（名称、图片列表、数量）
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
