/*
 * Holds a top-level category. The name and the list of subcategories can be read and written; pid
 * and category_id can only be set. son_list stays null until setSon_list is called.
 */
package com.bribetor.icity.ui.merchant;

import java.util.ArrayList;

/**
 * 商家一级分类，son_list 为其二级分类。
 */
public class CategoryFather {
	private String name;
	private String pid;
	private String category_id;
	private ArrayList<CategorySon> son_list;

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

	public ArrayList<CategorySon> getSon_list() {
		return son_list;
	}

	public void setSon_list(ArrayList<CategorySon> son_list) {
		this.son_list = son_list;
	}
}
