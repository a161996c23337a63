/*
 * Plays a queue of AnimateContent items one after another and signals on a PublishSubject when the
 * queue is used up. For the head item, every view gets its own copy of the animation. When the
 * first view's animation ends, the manager waits for the item's onAnimationFinished, removes the
 * item from the list and recurses on what is left. An item whose animation id is 0 or less skips
 * the animation and goes straight to that wait. A null or empty list emits true and completes the
 * subject.
 */
package com.draroren.minutocarreira.animation;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

public class AnimationManager {

    private final Context context;

    public AnimationManager(Context context){
        this.context = context;
    }

    public Observable<Boolean> startAnimation(List<AnimateContent> list) {
        PublishSubject<Boolean> publishSubject = PublishSubject.create();
        startAnimation(list, publishSubject);
        return publishSubject;
    }

    public Observable<Boolean> startAnimation(AnimateContent list) {
        // Wraps the single item in a mutable ArrayList because the queue removes items as they
        // finish.
        List<AnimateContent> animateContents = new ArrayList<>();
        animateContents.add(list);
        return startAnimation(animateContents);
    }

    /**
     * The list is consumed in place, so it must support remove, and the caller's list ends up
     * empty.
     */
    public void startAnimation(
            final List<AnimateContent> animationList,
            PublishSubject<Boolean> publishSubject) {
        if (animationList != null && !animationList.isEmpty()){
            if(animationList.get(0).getAnimation() > 0){
                Animation animation = AnimationUtils.loadAnimation(context, animationList.get(0).getAnimation());
                animation.setDuration(animationList.get(0).getDuration());
                animation.setFillAfter(true);
                // Only the first view's animation carries the listener; the other views use the
                // same resource and duration, so they end along with it.
                animation.setAnimationListener(new AnimationListenerBase() {

                    @Override
                    public void onAnimationStart(Animation aAnimation) {
                        animationList.get(0).onAnimationStart();

                    }
                    @Override
                    public void onAnimationEnd(Animation aAnimation) {
                        animationList.get(0).onAnimationFinished().subscribe((result) -> {
                                    animationList.remove(animationList.get(0));
                                    startAnimation(animationList, publishSubject);
                        });
                    }
                });
                // Each item needs at least one view, since index 0 is used without a check.
                animationList.get(0).getViews()[0].startAnimation(animation);
                if(animationList.get(0).getViews().length > 1) {
                    for (int i = 1; i < animationList.get(0).getViews().length; i++) {
                        Animation viewAnimation = AnimationUtils.loadAnimation(context, animationList.get(0).getAnimation());
                        viewAnimation.setFillAfter(true);
                        viewAnimation.setDuration(animationList.get(0).getDuration());
                        animationList.get(0).getViews()[i].startAnimation(viewAnimation);
                    }
                }
            }else{
                animationList.get(0).onAnimationFinished().subscribe((result) -> {
                    animationList.remove(animationList.get(0));
                    startAnimation(animationList, publishSubject);
                });
            }
        }else {
            publishSubject.onNext(true);
            publishSubject.onCompleted();
        }
    }

}
