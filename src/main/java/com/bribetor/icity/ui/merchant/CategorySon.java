/*
 * Holds a subcategory's name, pid and category_id. Only the name has a getter.
 */
package com.bribetor.icity.ui.merchant;

/**
 * 商家二级分类，pid 为所属一级分类。
 */
public class CategorySon {
	private String name;
	private String pid;
	private String category_id;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}
}
