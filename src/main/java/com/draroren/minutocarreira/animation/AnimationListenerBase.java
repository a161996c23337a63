/*
 * Empty start and repeat callbacks, so subclasses only implement onAnimationEnd.
 */
package com.draroren.minutocarreira.animation;

import android.view.animation.Animation;

public abstract class AnimationListenerBase implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

}
