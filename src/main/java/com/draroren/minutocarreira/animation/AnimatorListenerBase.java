package com.draroren.minutocarreira.animation;

import android.animation.Animator;

/**
 * Empty onAnimationStart, onAnimationCancel and onAnimationRepeat, so subclasses only have to
 * implement onAnimationEnd. Counterpart of {@link AnimationListenerBase} for property animators.
 */
public abstract class AnimatorListenerBase implements Animator.AnimatorListener {

    /**
     * Start, cancel and repeat do nothing here; a subclass overrides one only when it needs that
     * event.
     */
    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

}
