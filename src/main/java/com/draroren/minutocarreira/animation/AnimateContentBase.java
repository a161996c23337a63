/*
 * Default AnimateContent that plays R.anim.pop for 200 ms on the given views, does nothing on
 * start, and reports completion on the next pass of the thread's message loop.
 */
package com.draroren.minutocarreira.animation;

import android.os.Handler;
import android.view.View;

import com.draroren.minutocarreira.R;

import rx.Observable;
import rx.subjects.PublishSubject;

public class AnimateContentBase implements AnimateContent {

    private final View[] views;

    public AnimateContentBase(View ...views){
        this.views = views;

    }

    @Override
    public View[] getViews() {
        return views;
    }

    @Override
    public void onAnimationStart() {

    }

    @Override
    public Observable<Boolean> onAnimationFinished() {
        // The emission is posted to the current thread's Handler, so a caller that subscribes
        // right away, as AnimationManager does, receives it; a PublishSubject drops values sent
        // before subscription. The thread needs a Looper.
        PublishSubject<Boolean> publishSubject = PublishSubject.create();
        new Handler().post(() -> {
            publishSubject.onNext(true);
            publishSubject.onCompleted();
        });
        return publishSubject;
    }

    @Override
    public int getAnimation() {
        return R.anim.pop;
    }

    @Override
    public int getDuration() {
        return 200;
    }
}
