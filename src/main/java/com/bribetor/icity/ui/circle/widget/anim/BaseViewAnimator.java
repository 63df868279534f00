package com.bribetor.icity.ui.circle.widget.anim;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;

/**
 * An animation on one view: subclasses put their animators into the agent in prepare(target);
 * AnimHelper sets duration, delay and listener and starts it.
 */
public abstract class BaseViewAnimator {

	private AnimatorSet mAnimatorSet = new AnimatorSet();

	public abstract void prepare(View target);

	public AnimatorSet getAnimatorAgent() {
		return mAnimatorSet;
	}
}
