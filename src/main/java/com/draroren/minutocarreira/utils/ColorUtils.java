/*
 * Chooses theme colors by login state: when a user is logged in, each color getter returns the
 * flavor manager's color, and otherwise it returns the matching app color resource. It also turns
 * image views grayscale and judges whether a color is dark from its weighted brightness.
 */
package com.draroren.minutocarreira.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.draroren.content.base.ContextInfo;
import com.draroren.minutocarreira.R;

public class ColorUtils {

    public static int getPrimaryColor(Context context) {
        if (ContextInfo.getInstance().getUserManager().isUserLoggedIn()) {
            return ContextInfo.getInstance().getFlavorManager().getPrimaryColor();
        } else {
            return ContextCompat.getColor(context, R.color.colorPrimary);
        }
    }

    public static int getSecondaryColor(Context context) {
        if (ContextInfo.getInstance().getUserManager().isUserLoggedIn()) {
            return ContextInfo.getInstance().getFlavorManager().getSecondaryColor();
        } else {
            return ContextCompat.getColor(context, R.color.colorSecondary);
        }
    }

    public static int getTertiaryColor(Context context) {
        if (ContextInfo.getInstance().getUserManager().isUserLoggedIn()) {
            return ContextInfo.getInstance().getFlavorManager().getTertiaryColor();
        } else {
            return ContextCompat.getColor(context, R.color.colorTertiary);
        }
    }

    public static int getNavBgColor(Context context) {
        if (ContextInfo.getInstance().getUserManager().isUserLoggedIn()) {
            return ContextInfo.getInstance().getFlavorManager().getNavBgColor();
        } else {
            return ContextCompat.getColor(context, R.color.colorNavBg);
        }
    }

    /**
     * A saturation of 0 gives a grayscale matrix, and the filter stays on the view until
     * clearColorFilter is called.
     */
    public static void applyBlackAndWhiteFilter(ImageView imageView) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        imageView.setColorFilter(filter);
    }

    /**
     * Darkness is 1 minus the weighted brightness (0.299 red, 0.587 green, 0.114 blue) divided by
     * 255. Pure red gives 1 − 0.299 = 0.701, which is dark. Gray 128 gives about 0.498, which is
     * not dark. White gives 0.
     */
    public boolean isColorDark(int color) {
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return darkness >= 0.5;
    }
}
