package com.bribetor.icity.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * 高度随当前页内容变化的ViewPager：各页用setObjectForPosition登记自己的View，
 * 翻页后resetHeight按当前页的高度重新测量
 */
public class AutomaticViewViewPager extends ViewPager {

	private Map<Integer, View> mChildrenViews = new HashMap<Integer, View>();

	private int mCurrentPosition;

	public AutomaticViewViewPager(Context context) {
		super(context);
	}

	public AutomaticViewViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		View child = mChildrenViews.get(mCurrentPosition);
		if (child != null) {
			child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 按position页的高度重新布局
	 */
	public void resetHeight(int current) {
		mCurrentPosition = current;
		requestLayout();
	}

	/**
	 * 登记position页的View
	 */
	public void setObjectForPosition(View view, int position) {
		mChildrenViews.put(position, view);
	}
}
