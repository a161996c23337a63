/*
 * Base for detail screens opened through a shared-element transition. onCreate reads the
 * transition name and FeaturedItem from the intent, postpones the enter transition and schedules
 * changeFragment. The background image load in loadBg, or its failure, resumes the transition. On
 * Lollipop and later the fragment swap then waits for the shared-element transition to end. The
 * flags isAnimationStarted and isFragmentChanged let the resume and the swap run once each,
 * whichever of the timed, loaded or failed paths arrives first. Subclasses supply the transition,
 * mask and image views, the content fragment and the placeholder.
 */
package com.draroren.minutocarreira.authenticated.sections.listing;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.transition.Transition;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import br.com.melrario.contextfeatured.model.FeaturedItem;

import com.draroren.content.base.interfaces.OnFragmentShowListener;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.baseui.BaseActivity;
import com.draroren.minutocarreira.utils.ImageLoader;
import com.draroren.minutocarreira.utils.DrarorenB2cTarget;

public abstract class AbstractDetailsActivity extends BaseActivity implements OnFragmentShowListener {
    public final static String TARGET_TRANSITION_NAME = "transitionName";
    public final static String TARGET_FEATURED_ITEM = "featuredItem";
    protected Fragment mFragment = null;
    protected String transitionName;
    protected FeaturedItem item;

    private boolean isAnimationStarted;
    private boolean isFragmentChanged;

    /**
     * Both a loaded and a failed image resume the postponed transition, so the screen does not
     * stay postponed either way.
     */
    DrarorenB2cTarget target = new DrarorenB2cTarget() {
        @Override
        protected void onLoadStart(Drawable placeHolderDrawable) {

        }

        @Override
        protected void onLoad(Drawable drawable) {
            getImageView().setImageDrawable(drawable);
            supportStartPostponedEnterTransition();
        }

        @Override
        protected void onLoadFail(Drawable drawable) {
            supportStartPostponedEnterTransition();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before the base onCreate, so transitionName and item are already set
        // while it runs.
        injectExtras();
        super.onCreate(savedInstanceState);
        if(isStartPostponedEnterTransition()) {
            supportPostponeEnterTransition();
            // After 500 ms the fragment is swapped even if the transition has not ended; the
            // isFragmentChanged flag stops a later second swap.
            getHandler().postDelayed(() -> changeFragment(), 500);
        }else{
            changeFragment();
        }
    }

    protected void injectExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing key leaves transitionName or item null.
            if (extras.containsKey(TARGET_TRANSITION_NAME)) {
                transitionName = extras.getString(TARGET_TRANSITION_NAME);
            }
            if (extras.containsKey(TARGET_FEATURED_ITEM)) {
                item = extras.getParcelable(TARGET_FEATURED_ITEM);
            }
        }
    }

    @Override
    public void initCompleted() {
        if (!isFinishing()) {
            final View decor = getWindow().getDecorView();
            // Waits for the next pre-draw so the subclass views are laid out; the listener removes
            // itself, so the work runs once.
            decor.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    decor.getViewTreeObserver().removeOnPreDrawListener(this);
                    if (transitionName != null && getTransitionView() !=null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        getTransitionView().setTransitionName(transitionName);
                    // The mask view gets the transition name with "mask" in front, for example
                    // "card3" becomes "maskcard3", so it can pair with a view named the same way.
                    if (transitionName != null && getMaskView() !=null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        getMaskView().setTransitionName("mask" + transitionName);
                    loadFragment();

                    // Returning true lets the pending frame draw.
                    return true;
                }
            });
        }
    }

    protected abstract View getTransitionView();

    protected abstract ImageView getMaskView();

    protected abstract void loadFragment();


    @Override
    public synchronized void supportStartPostponedEnterTransition() {
        // Later callers, such as a second image callback or an empty URI after a load, return
        // here, so the transition resumes at most once.
        if(isAnimationStarted){
            return;
        }
        isAnimationStarted = true;
        super.supportStartPostponedEnterTransition();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The swap is tied to the end of the shared-element enter transition; before Lollipop
            // it happens right away below.
            getWindow().getSharedElementEnterTransition().addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {
                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    changeFragment();
                }

                @Override
                public void onTransitionCancel(Transition transition) {
                }

                @Override
                public void onTransitionPause(Transition transition) {
                }

                @Override
                public void onTransitionResume(Transition transition) {
                }
            });
        } else {
            changeFragment();
        }
    }


    /**
     * Returning false in a subclass makes onCreate swap the fragment at once, without postponing
     * the transition.
     */
    public boolean isStartPostponedEnterTransition() {
        return true;
    }

    private synchronized void changeFragment(){
        // The timed fallback, the transition end and the pre-Lollipop path can all call this; only
        // the first call does anything.
        if(isFragmentChanged){
            return;
        }
        isFragmentChanged=true;
        if (!isFinishing()) {
            mFragment = null;
            FragmentManager fragmentManager = getSupportFragmentManager();
            // If getContentFragment returns null, nothing is added, but the flag stays set, so no
            // later call adds one.
            if ((mFragment = getContentFragment()) != null) {
                // commitAllowingStateLoss does not throw when the commit comes after the activity
                // saved its state, for example after a 500 ms delay.
                fragmentManager.beginTransaction().replace(R.id.container, mFragment).setCustomAnimations(0, 0, 0, 0).commitAllowingStateLoss();
                // The 100 ms delay gives the container time to be laid out so it has a size. For
                // example, with left 0, right 400, top 0 and bottom 600, the reveal starts at
                // (200, 300) and grows to a radius of 600.
                getHandler().postDelayed(() -> {
                    View myView = findViewById(R.id.container);
                    if (myView != null) {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                            try {
                                int cx = (myView.getLeft() + myView.getRight()) / 2;
                                int cy = (myView.getTop() + myView.getBottom()) / 2;
                                Animator a = ViewAnimationUtils.createCircularReveal(myView, cx, cy, 0, Math.max(myView.getWidth(), myView.getHeight()));
                                a.start();
                            }catch (Exception ex){}
                        }
                        // The container is made visible on every API level, with or without the
                        // reveal.
                        myView.setVisibility(View.VISIBLE);
                    }
                }, 100);
            }
        }
    }


    protected abstract Fragment getContentFragment();

    protected abstract ImageView getImageView();


    public abstract void refreshActivity();
    protected abstract int getPlaceHolder();

    /**
     * Runs on the UI thread. A null or empty URI skips loading and resumes the transition
     * directly. The placeholder is used both while loading and on error.
     */
    protected void loadBg(String uri, int width, int height) {
        runOnUiThread(() -> {
            if (uri != null && !uri.isEmpty()) {
                ImageLoader.loadImageAsync(this, uri, width, height
                        , getPlaceHolder()
                        , getPlaceHolder()
                        , getTarget());
            }else {
                supportStartPostponedEnterTransition();
            }
        });
    }
    /**
     * Always the same target instance, so all loads report to the same callbacks.
     */
    public DrarorenB2cTarget getTarget(){
        return target;
    }

    /**
     * Returns the activity itself for the OnFragmentShowListener contract.
     */
    @Override
    public Activity getActivity() {
        return this;
    }
}
