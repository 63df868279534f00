/*
 * A ViewPager that shares horizontal drags with a zoomable TouchImageView held in mCurrentView.
 * handleMotionEvent stores the first pointer's position on ACTION_DOWN. On a move or up, it
 * returns the offset from that down point. onInterceptTouchEvent and onTouchEvent then hand the
 * event to ViewPager only in these cases: the image says the pager may scroll, the image is at its
 * right edge and the finger moves left, or it is at its left edge and the finger moves right. This
 * keeps panning inside a zoomed image from turning pages. mCurrentView must be assigned before
 * touches arrive, because both handlers read it directly.
 */
package com.bribetor.icity.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bribetor.icity.touchview.TouchImageView;

public class GalleryViewPager extends ViewPager {

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The page whose image state decides paging; both touch handlers read it on every event.
     */
    public TouchImageView mCurrentView;
    /**
     * Down point of the current gesture. It is not updated on move, so each delta is measured from
     * touch-down, not from the previous move.
     */
    PointF last;

    /**
     * Returns {dx, dy}; for example, a down at x=300 then a move to x=250 gives dx=-50. Returns
     * null for ACTION_DOWN and for any action not listed.
     */
    private float[] handleMotionEvent(MotionEvent ev) {
        try {
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    PointF curr = new PointF(ev.getX(0), ev.getY(0));

                    float dx = curr.x - last.x;
                    float dy = curr.y - last.y;

                    float[] vals = {dx, dy};
                    return vals;


                case MotionEvent.ACTION_DOWN:
                    last = new PointF(ev.getX(0), ev.getY(0));
                    break;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        try {
            // On ACTION_UP the pager sees the event first, whatever the branches below decide, so
            // a drag it has already started can end and settle.
            if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                super.onTouchEvent(ev);
            }
            float[] d = handleMotionEvent(ev);


            if (mCurrentView.pagerCanScroll()) {
                handled = super.onTouchEvent(ev);
            } else if (d != null && mCurrentView.onRightSide && d[0] < 0) {
                handled = super.onTouchEvent(ev);
            } else if (d != null && mCurrentView.onLeftSide && d[0] > 0) {
                handled = super.onTouchEvent(ev);
            } else if (d == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
                handled = super.onTouchEvent(ev);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean handled = false;
        // Mirrors onTouchEvent: on ACTION_UP the pager's own intercept logic runs before the edge
        // and direction checks.
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            try {
                super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        float[] d = handleMotionEvent(ev);

        if (mCurrentView.pagerCanScroll()) {
            try {
                handled = super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else if (d != null && mCurrentView.onRightSide && d[0] < 0) {
            try {
                handled = super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else if (d != null && mCurrentView.onLeftSide && d[0] > 0) {
            try {
                handled = super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else if (d == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
            try {
                handled = super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        return handled;
    }

}
