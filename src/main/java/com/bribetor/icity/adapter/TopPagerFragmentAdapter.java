/*
 * Pager base that only passes the FragmentManager to FragmentPagerAdapter; subclasses supply each
 * page and the page count.
 */
package com.bribetor.icity.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * 顶部标签页的Fragment分页适配器，子类给出getItem和getCount
 */
public abstract class TopPagerFragmentAdapter extends FragmentPagerAdapter {

	public TopPagerFragmentAdapter(FragmentManager fm) {
		super(fm);
	}
}
