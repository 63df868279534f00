/*
 * Serializable data holder for a selectable tag, with an integer id, a title, background, left and
 * right drawable resource ids, and a checked flag, all reached through plain getters and setters.
 */
package com.bribetor.icity.ui.carservice.carmanage;

import java.io.Serializable;

public class Tag implements Serializable
{
	
	public int getBackgroundResId() {
		return backgroundResId;
	}
	public void setBackgroundResId(int backgroundResId) {
		this.backgroundResId = backgroundResId;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getLeftDrawableResId() {
		return leftDrawableResId;
	}
	public void setLeftDrawableResId(int leftDrawableResId) {
		this.leftDrawableResId = leftDrawableResId;
	}
	public int getRightDrawableResId() {
		return rightDrawableResId;
	}
	public void setRightDrawableResId(int rightDrawableResId) {
		this.rightDrawableResId = rightDrawableResId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	private int id;  
	private String title;
	private int backgroundResId;    //背景图
	private int leftDrawableResId;  //左图标
	private int rightDrawableResId; //右图标
	public Tag(){
		
	}

	private boolean isChecked;
	/**
	 * A fixed value keeps Tag instances serialized with this value readable instead of depending
	 * on a computed default.
	 */
	private static final long serialVersionUID = 2684657309332033242L;  

	/**
	 * Sets only id and title, so the resource ids stay 0 and isChecked stays false until they are
	 * set.
	 */
	public Tag(int id, String title) {

		this.id = id;
		this.title = title;
	}  

}
