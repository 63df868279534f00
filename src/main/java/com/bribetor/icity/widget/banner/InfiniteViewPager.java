/*
 * ViewPager for an InfinitePagerAdapter that treats setCurrentItem as an offset from
 * realCount*100000, a start far from both ends. setAdapter moves to that start, and any other
 * adapter gets plain ViewPager behaviour.
 */
package com.bribetor.icity.widget.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 配合InfinitePagerAdapter的ViewPager：从真实页数*100000处开始，
 * setCurrentItem传入的是相对这个起点的页码
 */
public class InfiniteViewPager extends ViewPager {

	public InfiniteViewPager(Context context) {
		super(context);
	}

	public InfiniteViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		setCurrentItem(0);
	}

	@Override
	public void setCurrentItem(int item) {
		PagerAdapter adapter = getAdapter();
		if (adapter instanceof InfinitePagerAdapter && ((InfinitePagerAdapter) adapter).getRealCount() > 0) {
			int realCount = ((InfinitePagerAdapter) adapter).getRealCount();
			// With 4 real pages, item 0 maps to 400000 and item 2 maps to 400002. realCount must
			// stay below 21475 for the product to fit in an int.
			int target = realCount * 100000 + item;
			// 相邻的页滑动过去，其余直接跳
			super.setCurrentItem(target, Math.abs(target - getCurrentItem()) == 1);
		} else {
			super.setCurrentItem(item);
		}
	}
}
