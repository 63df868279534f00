/*
 * Runs an entrance effect in which the view grows from zero size to full size on both axes while
 * its opacity rises from half to full.
 */
package com.bribetor.icity.ui.circle.widget.anim;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 登录缩放动画
 *
 */
public class LoginScaleAnimator extends BaseViewAnimator {
    @Override
    public void prepare(View target) {
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "alpha", .5f,1),
                ObjectAnimator.ofFloat(target, "scaleX", .0f, 1),
                ObjectAnimator.ofFloat(target, "scaleY", .0f, 1)
        );
    }
}
