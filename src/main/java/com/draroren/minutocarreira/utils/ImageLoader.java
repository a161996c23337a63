/*
 * Starts Glide image loads into a DrarorenB2cTarget, with variants for a fixed size, rounded
 * corners, or a drawable named by a string, and also offers a blocking bitmap fetch. Each async
 * method posts its work through runRunnable to the context's main looper and returns at once.
 * Exceptions thrown while the request is built are caught and passed to target.onLoadFailed with
 * the error drawable. Failures after the load starts are left to Glide's error(errorImage).
 */
package com.draroren.minutocarreira.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

public class ImageLoader {

        public static void loadImageAsync(Context context, String url, int width, int height, int loadingImage, int errorImage, DrarorenB2cTarget target) {
            // Posting means the load starts on a later pass of the main loop even when called from
            // the main thread, so the method returns before the placeholder is set.
            runRunnable(context, () -> {
                try {
                    GlideApp.with(context).load(url).placeholder(loadingImage)
                            .error(errorImage).override(width, height).centerCrop().into(target);
                } catch (Exception e) {
                    e.printStackTrace();
                    target.onLoadFailed(ContextCompat.getDrawable(context, errorImage));
                }
            });
        }

        public static void loadImageAsync(Context context, String url, int loadingImage, int errorImage, DrarorenB2cTarget target) {
            runRunnable(context, () -> {
                try {
                    GlideApp.with(context)
                            .load(url)
                            .placeholder(loadingImage)
                            .error(errorImage)
                            .into(target);
                } catch (Exception e) {
                    e.printStackTrace();
                    target.onLoadFailed(ContextCompat.getDrawable(context, errorImage));
                }

            });
        }

        public static void loadImageAsync(Context context, String url, int loadingImage, int errorImage, int radius, DrarorenB2cTarget target) {
            runRunnable(context, () -> {
                try {
                    // CenterCrop runs before RoundedCorners, so the corners are rounded on the
                    // cropped image; the radius is in pixels.
                    RequestOptions option = new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(radius));
                    GlideApp.with(context)
                            .load(url)
                            .apply(option)
                            .placeholder(loadingImage)
                            .error(errorImage)
                            .into(target);
                } catch (Exception e) {
                    e.printStackTrace();
                    target.onLoadFailed(ContextCompat.getDrawable(context, errorImage));
                }

            });
        }

        public static void loadDrawableAsync(Context context, String imageUrl, int width, int height, int loadingImage, int errorImage, int radius, DrarorenB2cTarget target) {
            runRunnable(context, () -> {
                try {
                    RequestOptions option = new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(radius));
                    GlideApp.with(context)
                            .load(context.getResources().getIdentifier(imageUrl, "drawable", context.getPackageName()))
                            .apply(option)
                            .placeholder(loadingImage).error(errorImage)
                            .override(width, height)
                            .into(target);
                } catch (Exception e) {
                    e.printStackTrace();
                    target.onLoadFailed(ContextCompat.getDrawable(context, errorImage));
                }
            });
        }

        /**
         * Blocks the caller until the bitmap is ready or the request fails, and get() reports a
         * failure as an exception; the fetch times out after 20 * 1000 ms.
         */
        public static Bitmap get(final Context context, final String url) throws Exception {
            return GlideApp.with(context)
                    .asBitmap()
                    .timeout(20 * 1000)
                    .load(url)
                    .submit()
                    .get();
        }

        private static void runRunnable(final Context context, final Runnable runnable) {
            new Handler(context.getMainLooper()).post(runnable);
        }
}
