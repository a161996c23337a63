/*
 * Adapts Glide's target callbacks to three abstract hooks. Start and failure pass the placeholder
 * straight through, and a finished load reaches onLoad only as a Drawable.
 */
package com.draroren.minutocarreira.utils;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public abstract class DrarorenB2cTarget extends SimpleTarget
{
    @Override
    public void onResourceReady(Object resource, Transition transition) {
        // Any other resource type is dropped without calling a hook.
        if (resource instanceof Drawable)
            this.onLoad((Drawable) resource);
    }

    @Override
    public void onLoadStarted(Drawable placeholder)
    {
        onLoadStart(placeholder);
    }

    @Override
    public void onLoadFailed(Drawable placeholder)
    {
        onLoadFail(placeholder);
    }

    protected abstract void onLoadStart(Drawable placeholder);

    protected abstract void onLoad(Drawable resource);

    protected abstract void onLoadFail(Drawable placeholder);
}
