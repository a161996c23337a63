/*
 * Contract for one animation step: the views to animate, the animation resource and duration, and
 * start and finish callbacks.
 */
package com.draroren.minutocarreira.animation;

import android.view.View;

import com.draroren.minutocarreira.R;

import rx.Observable;

public interface AnimateContent {
    int DEFAULT_ANIMATION = R.anim.pop;
    int DEFAULT_DURATION = 200;

    public View[] getViews();
    public void onAnimationStart();
    public Observable<Boolean> onAnimationFinished();
    public int getAnimation();
    public int getDuration();
}
