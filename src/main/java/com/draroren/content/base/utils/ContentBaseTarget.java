/*
 * Adapts Picasso's three Target callbacks to three abstract hooks, so subclasses implement
 * onLoadStart, onLoadFail and onLoad instead of the Picasso method names. Each Picasso callback
 * forwards straight to one hook. The Picasso-specific extras, the exception and the LoadedFrom
 * source, are dropped.
 */
package com.draroren.content.base.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public abstract class ContentBaseTarget implements Target {

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        onLoad(bitmap);
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        // Only the error drawable reaches the subclass; the exception is discarded, and
        // ImageLoader's own catch blocks pass null for it anyway.
        onLoadFail(errorDrawable);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        onLoadStart(placeHolderDrawable);
    }

    protected abstract void onLoadStart(Drawable placeHolderDrawable);
    protected abstract void onLoadFail(Drawable errorDrawable);
    protected abstract void onLoad(Bitmap bitmap);
}
