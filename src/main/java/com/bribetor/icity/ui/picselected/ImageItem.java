/*
 * Describes one picture by id, thumbnail path and full image path, plus a selection flag; it is
 * Serializable so a list of these can be put into an Intent.
 */
package com.bribetor.icity.ui.picselected;

import java.io.Serializable;

/**
 * 功能: 底层数据结构
 *
 */
public class ImageItem implements Serializable {
	public boolean isSelected = false;
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	
}
