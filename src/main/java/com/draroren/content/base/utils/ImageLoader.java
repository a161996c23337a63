/*
 * Wraps Picasso image loading in one place. Each variant checks AppUtils.isNetworkConnected and,
 * when offline, adds NetworkPolicy.OFFLINE so only already cached images can load. Every
 * loadImageAsync overload, both File loadImage overloads and fetchImage post their Picasso call to
 * the main looper through runRunnable. The two Target loadImage overloads, invalidateCache and
 * loadImageFromCache run on the caller's thread instead. Errors thrown while the request is set up
 * are printed. The overloads that take placeholder and error IDs plus a Target also report such
 * errors to the Target with the error drawable.
 */
package com.draroren.content.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;

public class ImageLoader {

    /**
     * Picasso treats a height of 0 as "keep aspect ratio", so an 800×600 image requested at 400
     * wide arrives as 400×300 before RoundedTransformation is applied.
     */
    public static void loadImageAsync(Context context, String imageUrl, int requestWidth, int requestHeight, Target target, int cornerRadius) {
        runRunnable(context, new Runnable() {
            @Override
            public void run() {
                // This catch covers only building and starting the request; a download or decode
                // failure arrives later through the Target's own onBitmapFailed.
                try {
                    // When offline, NetworkPolicy.OFFLINE makes Picasso use only its cache, so an
                    // image never loaded before fails instead of waiting on the network.
                    if(!AppUtils.isNetworkConnected(context))
                        Picasso.get().load(imageUrl).resize(requestWidth, 0).networkPolicy(NetworkPolicy.OFFLINE)
                                .transform(new RoundedTransformation(cornerRadius,0))
                                .into(target);
                    else
                        Picasso.get().load(imageUrl).resize(requestWidth, 0)
                                .transform(new RoundedTransformation(cornerRadius,0))
                                .into(target);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void loadImageAsync(Context context, String imageUrl, ImageView appCompatImageView, int placeHolder, int error) {
        runRunnable(context, new Runnable() {
            @Override
            public void run() {
                try {
                    if(!AppUtils.isNetworkConnected(context))
                        Picasso.get().load(imageUrl).placeholder(placeHolder).error(error).networkPolicy(NetworkPolicy.OFFLINE).into(appCompatImageView);
                    else
                        Picasso.get().load(imageUrl).placeholder(placeHolder).error(error).into(appCompatImageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * With both dimensions given and no crop option, Picasso scales the image to exactly
     * requestWidth × requestHeight.
     */
    public static void loadImageAsync(Context context, String imageUrl, ImageView imageView, int requestWidth, int requestHeight, int placeHolder, int error) {
        runRunnable(context, new Runnable() {
            @Override
            public void run() {
                try {
                    if(!AppUtils.isNetworkConnected(context))
                        Picasso.get().load(imageUrl).placeholder(placeHolder).error(error).networkPolicy(NetworkPolicy.OFFLINE).resize(requestWidth, requestHeight).into(imageView);
                    else
                        Picasso.get().load(imageUrl).placeholder(placeHolder).error(error).resize(requestWidth, requestHeight).into(imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void loadImageAsync(Context context, String imageUrl, ImageView appCompatImageView) {
        runRunnable(context, new Runnable() {
            @Override
            public void run() {
                try {
                    if(!AppUtils.isNetworkConnected(context))
                        Picasso.get().load(imageUrl).networkPolicy(NetworkPolicy.OFFLINE).into(appCompatImageView);
                    else
                        Picasso.get().load(imageUrl).into(appCompatImageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    public static void loadImageAsync(Context context, String imageUrl, Target target) {
        runRunnable(context, new Runnable() {
            @Override
            public void run() {
                try {
                    if(!AppUtils.isNetworkConnected(context))
                        Picasso.get().load(imageUrl).networkPolicy(NetworkPolicy.OFFLINE).into(target);
                    else
                        Picasso.get().load(imageUrl).into(target);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Unlike the plain Target overloads above, setup errors here are also passed to
     * target.onBitmapFailed, so the Target still gets a failure callback.
     */
    public static void loadImageAsync(Context context, String imageUrl, int requestWidth, int requestHeight, int placeHolder, int error, Target target) {
        runRunnable(context, new Runnable() {
            @Override
            public void run() {
                try {
                    if(!AppUtils.isNetworkConnected(context))
                        Picasso.get().load(imageUrl).placeholder(placeHolder).error(error).networkPolicy(NetworkPolicy.OFFLINE).resize(requestWidth, requestHeight).into(target);
                    else
                        Picasso.get().load(imageUrl).placeholder(placeHolder).error(error).resize(requestWidth, requestHeight).into(target);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Runs inside the posted runnable, so the Target receives this failure on the
                    // main thread with the error resource as its drawable.
                    target.onBitmapFailed(null, ContextCompat.getDrawable(context, error));
                }
            }
        });
    }

    /**
     * Runs synchronously on the calling thread. Picasso's into() requires the main thread, so a
     * call from elsewhere throws; the catch below reports that as a failure to the Target.
     */
    public static void loadImage(Context context, String imageUrl, int requestWidth, int requestHeight, int placeHolder, int error,  Target target) {
        try {
            if(!AppUtils.isNetworkConnected(context))
                Picasso.get().load(imageUrl).placeholder(placeHolder).error(error).networkPolicy(NetworkPolicy.OFFLINE).resize(requestWidth, requestHeight).into(target);
            else
                Picasso.get().load(imageUrl).placeholder(placeHolder).error(error).resize(requestWidth, requestHeight).into(target);
        } catch (Exception e) {
            e.printStackTrace();
            target.onBitmapFailed(null, ContextCompat.getDrawable(context, error));
        }
    }

    public static void loadImage(Context context, String imageUrl, int placeHolder, int error, Target target){
        try {
            if(!AppUtils.isNetworkConnected(context))
                Picasso.get().load(imageUrl).placeholder(placeHolder).error(error).networkPolicy(NetworkPolicy.OFFLINE).into(target);
            else
                Picasso.get().load(imageUrl).placeholder(placeHolder).error(error).into(target);
        } catch (Exception e) {
            e.printStackTrace();
            target.onBitmapFailed(null, ContextCompat.getDrawable(context, error));
        }

    }

    /**
     * Loads from a local File, but still applies the same connectivity check and offline policy as
     * the URL variants.
     */
    public static void loadImage(Context context, File imageUrl, ImageView imageView, int requestWidth, int requestHeight, int placeHolder, int error){
        runRunnable(context, new Runnable() {
            @Override
            public void run() {
                try {
                    if(!AppUtils.isNetworkConnected(context))
                        Picasso.get().load(imageUrl).placeholder(placeHolder).error(error).networkPolicy(NetworkPolicy.OFFLINE).resize(requestWidth,requestHeight).into(imageView);
                    else
                        Picasso.get().load(imageUrl).placeholder(placeHolder).error(error).resize(requestWidth,requestHeight).into(imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void loadImage(Context context, File imageUrl, ImageView appCompatImageView, int placeHolder, int error){
        runRunnable(context, new Runnable() {
            @Override
            public void run() {
                try {
                    if(!AppUtils.isNetworkConnected(context))
                        Picasso.get().load(imageUrl).placeholder(placeHolder).error(error).networkPolicy(NetworkPolicy.OFFLINE).into(appCompatImageView);
                    else
                        Picasso.get().load(imageUrl).placeholder(placeHolder).error(error).into(appCompatImageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * fetch downloads and caches the image without any target; the EmptyCallback ignores both
     * success and failure.
     */
    public static void fetchImage(Context context, File imageUrl) {
        runRunnable(context, new Runnable() {
            @Override
            public void run() {
                try {
                    if(!AppUtils.isNetworkConnected(context))
                        Picasso.get().load(imageUrl).networkPolicy(NetworkPolicy.OFFLINE).fetch(new Callback.EmptyCallback());
                    else
                        Picasso.get().load(imageUrl).fetch(new Callback.EmptyCallback());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void loadImageAsync(Context context, String imageUrl, int placeHolder, int error, Target target) {
        runRunnable(context, new Runnable() {
            @Override
            public void run() {
                try {
                    if(!AppUtils.isNetworkConnected(context))
                        Picasso.get().load(imageUrl).placeholder(placeHolder).error(error).networkPolicy(NetworkPolicy.OFFLINE).into(target);
                    else
                        Picasso.get().load(imageUrl).placeholder(placeHolder).error(error).into(target);
                } catch (Exception e) {
                    e.printStackTrace();
                    target.onBitmapFailed(null, ContextCompat.getDrawable(context, error));
                }
            }
        });
    }

    /**
     * Removes the URL's entry from Picasso's memory cache, so the next load decodes it again; the
     * context argument is not used.
     */
    public static void invalidateCache(Context context, String imageUrl) {
        Picasso.get().invalidate(imageUrl);
    }

    /**
     * RequestCreator.get() blocks and must not be called on the main thread. A call there, a cache
     * miss or any other exception all end in null.
     */
    public static Bitmap loadImageFromCache(Context context, String imageUrl) {
        try {
            return Picasso.get().load(imageUrl).networkPolicy(NetworkPolicy.OFFLINE).get();
        }  catch (Exception e) {
        }
        return null;
    }

    /**
     * A new Handler is bound to the main looper on every call. The runnable always runs later,
     * even when the caller is already on the main thread, so the load starts only after the
     * current code returns.
     */
    private static void runRunnable(Context context, Runnable runnable) {
        new Handler(context.getMainLooper()).post(runnable);
    }
}
