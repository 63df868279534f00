/*
 * Implements ViewPager's page-change callbacks as empty methods, so registering it reacts to no
 * scroll, selection or state change.
 */
package com.bribetor.icity.receiver;

import android.support.v4.view.ViewPager;

/**
 * 表情面板的翻页监听：表情页没有页码指示，翻页不需要处理
 */
public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
