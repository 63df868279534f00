/*
 * Runs an entrance effect that makes the view visible, then slides it into its laid-out position
 * from above and from the horizontal screen centre while it fades up to full opacity.
 */
package com.bribetor.icity.ui.circle.widget.anim;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 登录切换动画
 *
 */
public class LoginSwitchAnimator extends BaseViewAnimator {

    /**
     * Width in pixels used to work out where the horizontal slide starts.
     */
    int screenWidth;
    public LoginSwitchAnimator(int width) {
        this.screenWidth=width;
    }
    @Override
    public void prepare(View target) {
        target.setVisibility(View.VISIBLE);
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "alpha", .5f,1),
                ObjectAnimator.ofFloat(target, "translationY", -target.getHeight(), 0),
                ObjectAnimator.ofFloat(target, "translationX", screenWidth/2-target.getX() , 0)
        );
    }
}
