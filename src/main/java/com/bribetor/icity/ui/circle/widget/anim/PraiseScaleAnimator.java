/*
 * Runs a pulse on the view: it swells to three times its size and back while its opacity dips to
 * half and recovers, so it ends exactly as it started.
 */
package com.bribetor.icity.ui.circle.widget.anim;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 点赞的动画
 *
 */
public class PraiseScaleAnimator extends BaseViewAnimator {
    @Override
    public void prepare(View target) {
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "alpha", 1f,.5f,1),
                ObjectAnimator.ofFloat(target, "scaleX", 1f, 3, 1),
                ObjectAnimator.ofFloat(target, "scaleY", 1f, 3, 1)
        );
    }
}
