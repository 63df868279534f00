/*
 * Collects a duration (1000 ms by default), a start delay and an optional listener. playOn has the
 * animator build its animators for the target, then applies these settings to the animator's
 * AnimatorSet and starts it.
 */
package com.bribetor.icity.ui.circle.widget.anim;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;

/**
 * Plays a BaseViewAnimator on a view: AnimHelper.with(animator).duration(ms).delay(ms).withListener(l).playOn(view).
 */
public class AnimHelper {

	private BaseViewAnimator animator;
	private long duration = 1000L;
	private long delay = 0L;
	private Animator.AnimatorListener listener;

	private AnimHelper(BaseViewAnimator animator) {
		this.animator = animator;
	}

	public static AnimHelper with(BaseViewAnimator animator) {
		return new AnimHelper(animator);
	}

	public AnimHelper duration(long duration) {
		this.duration = duration;
		return this;
	}

	public AnimHelper delay(long delay) {
		this.delay = delay;
		return this;
	}

	public AnimHelper withListener(Animator.AnimatorListener listener) {
		this.listener = listener;
		return this;
	}

	public void playOn(View target) {
		// prepare must run first: it fills the set that the settings below are applied to.
		animator.prepare(target);
		AnimatorSet set = animator.getAnimatorAgent();
		set.setDuration(duration);
		set.setStartDelay(delay);
		if (listener != null) {
			// addListener adds rather than replaces, so playing the same animator again keeps
			// earlier listeners on its set.
			set.addListener(listener);
		}
		set.start();
	}
}
