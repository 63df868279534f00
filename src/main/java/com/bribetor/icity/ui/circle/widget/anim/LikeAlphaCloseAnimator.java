/*
 * Runs a closing effect in which the view fades out completely while shrinking from full size to
 * zero on both axes, ending invisible.
 */
package com.bribetor.icity.ui.circle.widget.anim;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class LikeAlphaCloseAnimator extends BaseViewAnimator {

    @Override
    public void prepare(View target) {
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "alpha", 1,0),
                ObjectAnimator.ofFloat(target, "scaleX", 1,0),
                ObjectAnimator.ofFloat(target, "scaleY", 1,0)
        );
    }
}
