/*
 * Fills the set with two animators that run together on the target: alpha from 1 to 0, and
 * translationY from 0 up by 30 dp (60 px at density 2).
 */
package com.bribetor.icity.ui.circle.widget.anim;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 点赞+1的动画: the "+1" rises by 30dp and fades out.
 */
public class PraiseAddOneAnimator extends BaseViewAnimator {
	@Override
	public void prepare(View target) {
		float rise = 30 * target.getResources().getDisplayMetrics().density;
		getAnimatorAgent().playTogether(
				ObjectAnimator.ofFloat(target, "alpha", 1, 0),
				ObjectAnimator.ofFloat(target, "translationY", 0, -rise)
		);
	}
}
