/*
 * Turns a stream of vertical scroll deltas into onHide and onShow calls. It counts only movement
 * in the direction that would change the current visibility, and it resets the count after each
 * switch.
 */
package com.bribetor.icity.widget;

/**
 * 滑动监听
 * 上下滑动控制
 */
public abstract class HidingScrollListener {

    //总共滑动的距离
    private int scrolledDistance = 0;

    //控制是否显示View
    private boolean controlsVisible = true;

    private static final int HIDE_THRESHOLD = 20;

    public HidingScrollListener() {
    }

    /**
     * The threshold test runs before dy is added. With controls visible, deltas of 15 then 10
     * reach 25, but onHide fires only on the following call.
     */
    public void onScrolled(int dy) {
        if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {
            onHide();
            controlsVisible = false;
            scrolledDistance = 0;
        } else if (scrolledDistance < -HIDE_THRESHOLD && !controlsVisible) {
            onShow();
            controlsVisible = true;
            scrolledDistance = 0;
        }

        if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
            scrolledDistance += dy;
        }
    }

    public abstract void onHide();

    public abstract void onShow();
}
