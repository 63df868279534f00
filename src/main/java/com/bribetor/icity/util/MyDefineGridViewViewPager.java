/*
 * A ViewPager whose height is chosen from shared static fields on Cache and whose touch handling
 * keeps horizontal swipes away from its parent. onMeasure either applies a height already stored
 * in Cache or measures the children and writes heights and a position back to Cache. resetHeight
 * later applies those stored heights through layout params. dispatchTouchEvent records the down
 * point and, on each move, lets the parent intercept only when vertical travel wins.
 */
package com.bribetor.icity.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class MyDefineGridViewViewPager extends ViewPager  {
    // 手指按下点为(mPointX, mPointY)
    private float mPointX;
    private float mPointY;
    public MyDefineGridViewViewPager(Context context,
            AttributeSet attrs) {
        super(context, attrs);
    }

    public MyDefineGridViewViewPager(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int  height = 0,m1 = 0,m2 = 0;
            // Cache.state 6 forces the stored minimum height and 8 forces the stored maximum. A
            // state of 10 leaves the incoming spec unchanged, and any other value measures the
            // children.
            if(Cache.state == 6){
            	heightMeasureSpec = MeasureSpec.makeMeasureSpec(Cache.minHeight,
                    MeasureSpec.EXACTLY);
            }else if(Cache.state == 8){
            	heightMeasureSpec = MeasureSpec.makeMeasureSpec(Cache.maxHeight,
                        MeasureSpec.EXACTLY);
            }else if(!(Cache.state == 10)){
            	// Each child is measured with unbounded height to get its natural size. m1 is
            	// child 0, m2 ends as the last child after it, and height becomes the tallest of
            	// all.
            	for(int i = 0; i < getChildCount(); i++) {
	                View child = getChildAt(i);
	                child.measure(widthMeasureSpec,
	                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	                int h = child.getMeasuredHeight();
	                if(i==0){
	                	m1 = h;
	                }else{
	                	m2 = h;
	                }
	                if(h > height)
	                	height = h;
	            }
	            // Equal heights change neither minHeight nor position, so earlier values carry
	            // over. With a single child, m2 stays 0, so a child 200 tall gives minHeight 0 and
	            // position 1.
	            if(m1 < m2 ){
	            	Cache.minHeight = m1;
	            	Log.e("height","m1----------------"+m1);
	            	Cache.position = 0;
	            }
	            if(m2 < m1 ){
	            	Cache.minHeight = m2;
	            	Log.e("height","m2----------------"+m2);
	            	Cache.position = 1;
	            }
	            // Cache.type picks which position gets the tallest height. With children of 300
	            // and 180, position becomes 1, so type 0 applies 180 and any other type applies
	            // 300.
	            if(Cache.type == 0){
	            	if(Cache.position == 0)
	                	heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
	                            MeasureSpec.EXACTLY);
	                if(Cache.position == 1)
	                	heightMeasureSpec = MeasureSpec.makeMeasureSpec(Cache.minHeight,
	                            MeasureSpec.EXACTLY);
	            }else{
	            	if(Cache.position == 0)
	                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(Cache.minHeight,
	                            MeasureSpec.EXACTLY);
	                if(Cache.position == 1)
	                	heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
	                            MeasureSpec.EXACTLY);
	            }
	            Cache.maxHeight = height;
	            Log.e("height","maxHeight "+Cache.maxHeight);
	            Log.e("height","minHeight "+Cache.minHeight);
			}
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    /**
	 * 根据显示状态重置ViewPager高度
	 * <p>参数 ： true  高度等于最小高度
	 * 		false  高度等于最大高度
	 * @param sign
	 */
	public void resetHeight(Boolean sign){
		// The cast assumes the params are LinearLayout params. If none are set yet, new full-width
		// params are made. A null sign throws on unboxing.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)this.getLayoutParams();
		if(sign){
			if(lp == null)
				lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Cache.minHeight);
			else
				lp.height =  Cache.minHeight;
		}else{
			if(lp == null)
				lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Cache.maxHeight);
			else
				lp.height = Cache.maxHeight;
		}
		setLayoutParams(lp);
	}
	
	/*
	 * 对子控件点击事件和滑动事件的拦截
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// 获取手指按下的X 和Y 坐标
			mPointX = ev.getX();
			mPointY = ev.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		case MotionEvent.ACTION_MOVE:
			// 由于在viewpager中既有左右滑动，又有上下滑动，所以让其父控件去处理滑动
			// 如X的偏移量大于y的偏移量，那么表示 现在左右滑动则不传递到父类
			if (Math.abs(ev.getX() - mPointX) > Math.abs(ev.getY() - mPointY)) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// 否则就是 上下滑动 传递到父类
			else {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
