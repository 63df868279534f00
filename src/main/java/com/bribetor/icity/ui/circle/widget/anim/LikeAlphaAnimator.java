/*
 * Runs an entrance effect in which the view fades from half to full opacity while growing from
 * half size to full size on both axes.
 */
package com.bribetor.icity.ui.circle.widget.anim;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class LikeAlphaAnimator extends BaseViewAnimator {

    @Override
    public void prepare(View target) {
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "alpha", .5f,1),
                ObjectAnimator.ofFloat(target, "scaleX", .5f,1),
                ObjectAnimator.ofFloat(target, "scaleY", .5f,1)
        );
    }
}
