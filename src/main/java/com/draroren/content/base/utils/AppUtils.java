package com.draroren.content.base.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Device, network and color helpers shared by the content modules.
 */
public class AppUtils {

    /**
     * Factor applied to a color's brightness by {@link #getDarkenColor(int)}.
     */
    private static final float DARKEN_FACTOR = 0.8f;

    /**
     * Colors of the parts of a seek bar that the flavor does not color: the mark between the
     * allowed and the blocked range, and the range not reached yet.
     */
    private static final int SEEK_BLOCKED_COLOR = Color.WHITE;
    /**
     * The alpha byte 0x80 is 128 of 255, so this grey is about half opaque.
     */
    private static final int SEEK_END_COLOR = Color.parseColor("#80616161");

    private AppUtils() {
    }

    /**
     * Whether a network connection is available (or being established).
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Connecting counts too, so true does not promise that a request will get through.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Whether the device is a tablet, as the resource qualifiers decide it.
     */
    public static boolean isTablet(Context context) {
        // The isTablet bool resource decides this, and the resource qualifiers pick its value.
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * The same color with its brightness lowered, alpha kept.
     */
    public static int getDarkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Only the value (V) component shrinks, e.g. V 1.0 becomes 0.8. Hue and saturation are
        // kept, and black stays black.
        hsv[2] *= DARKEN_FACTOR;
        // colorToHSV drops alpha, so alpha is taken from the input color.
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /**
     * Available system memory in megabytes.
     */
    public static long getAvailableMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Integer division truncates, e.g. 3,000,000,000 bytes / 1,048,576 gives 2861 MB.
        return memoryInfo.availMem / (1024L * 1024L);
    }

    /**
     * The current screen orientation as one of the ActivityInfo SCREEN_ORIENTATION_PORTRAIT,
     * _LANDSCAPE, _REVERSE_PORTRAIT or _REVERSE_LANDSCAPE constants.
     */
    public static int getOrientation(Context context) {
        // With no display, rotation stays 0, so the result is never reversed.
        int rotation = Surface.ROTATION_0;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null && windowManager.getDefaultDisplay() != null) {
            rotation = windowManager.getDefaultDisplay().getRotation();
        }
        // ORIENTATION_SQUARE and ORIENTATION_UNDEFINED both count as portrait.
        boolean portrait = context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        // Rotation is measured from the device's natural orientation, and 180 and 270 are taken as
        // reversed for either orientation.
        boolean reversed = rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270;
        if (portrait) {
            return reversed ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else {
            return reversed ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
    }

    /**
     * Converts density-independent pixels to pixels.
     */
    public static float pxFromDp(Context context, float dp) {
        // E.g. 16 dp at density 2.0 gives 32 px. The result is a float and is not rounded.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Rounds half up to the given number of decimal places, e.g. round(66.66666, 3) is 66.667.
     */
    public static double round(double value, int decimalPlaces) {
        // BigDecimal cannot hold NaN or infinity (its constructor would throw), so these are
        // returned unchanged.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        // Double.toString keeps the decimal text, so round(1.005, 2) gives 1.01 instead of the 1.0
        // that the binary value 1.00499... would give. Negative places round left of the point:
        // round(1234.5, -2) is 1200.0.
        return new BigDecimal(Double.toString(value)).setScale(decimalPlaces, RoundingMode.HALF_UP).doubleValue();
    }

    //region Seek bar colors
    /**
     * Color of the played range, the flavor's primary color.
     */
    public static int getSeekBaseColor(Context context) {
        // The context is not used here. The color falls back to dark grey when no flavor is set.
        return getPrimaryColor();
    }

    public static int getSeekThumbColor(Context context) {
        return getPrimaryColor();
    }

    public static int getSeekBlockedColor(Context context) {
        return SEEK_BLOCKED_COLOR;
    }

    public static int getSeekEndColor(Context context) {
        return SEEK_END_COLOR;
    }

    private static int getPrimaryColor() {
        ContextInfo contextInfo = ContextInfo.getInstance();
        if (contextInfo != null && contextInfo.getFlavorManager() != null) {
            return contextInfo.getFlavorManager().getPrimaryColor();
        }
        return Color.DKGRAY;
    }
    //endregion

    //region System bars
    /**
     * Colors the status bar.
     */
    public static void setStatusColor(Window window, int color) {
        // Without this flag, and with the translucent flag still set, setStatusBarColor has no
        // visible effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(color);
    }

    /**
     * Colors the navigation bar.
     */
    public static void setNavigationColor(Window window, int color) {
        // This needs the same flag pair as setStatusColor for the color to show.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.setNavigationBarColor(color);
    }

    /**
     * Tints the overflow ("more options") icon of every toolbar in the activity's window.
     */
    public static void setOverflowButtonColor(Activity activity, int color) {
        // Only toolbars already in the view tree at call time are tinted.
        tintOverflowIcons(activity.getWindow().getDecorView(), color);
    }

    private static void tintOverflowIcons(View view, int color) {
        if (view instanceof androidx.appcompat.widget.Toolbar) {
            androidx.appcompat.widget.Toolbar toolbar = (androidx.appcompat.widget.Toolbar) view;
            Drawable icon = toolbar.getOverflowIcon();
            if (icon != null) {
                // mutate keeps the tint from spreading to other icons that share this drawable's
                // state.
                icon = icon.mutate();
                icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                toolbar.setOverflowIcon(icon);
            }
        } else if (view instanceof android.widget.Toolbar) {
            android.widget.Toolbar toolbar = (android.widget.Toolbar) view;
            Drawable icon = toolbar.getOverflowIcon();
            if (icon != null) {
                icon = icon.mutate();
                icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                toolbar.setOverflowIcon(icon);
            }
        }
        // A Toolbar is a ViewGroup too, so the walk continues into its children.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                tintOverflowIcons(group.getChildAt(i), color);
            }
        }
    }

    //endregion
}
