/*
 * Plain holder for one sorted list entry: its display name, the sort letter compared by
 * PinyinComparator, and the original data map.
 */
package com.bribetor.icity.widget.sortlistview;

import java.util.Map;

/**
 * 按拼音首字母排序的列表项：显示名、首字母和原数据
 */
public class SortModel {

	private String name;
	/**
	 * "#" is the value PinyinComparator sorts after all letters.
	 */
	private String sortLetters;
	private Map<String, Object> map;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public Map<String, Object> getMap() {
		return map;
	}

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}
}
