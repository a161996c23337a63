/*
 * Builds the styled app title text and supplies related appearance values. Both title builders
 * start from the app name constant and load the bold font asset named by getFontNameBold on every
 * call. They apply that font across the whole text. The standard title splits its colors in two,
 * while the light title is entirely white.
 */
package com.draroren.minutocarreira.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.draroren.content.base.ContextInfo;
import com.draroren.minutocarreira.R;

public class TitleUtils {

    private static String APP_NAME = "Minuto Carreira";

    public static SpannableStringBuilder getSpannableTitle(Context context) {

        SpannableStringBuilder text = new SpannableStringBuilder(APP_NAME);

        Typeface boldFont = Typeface.createFromAsset(context.getAssets(), getFontNameBold());

        int color = ContextInfo.getInstance().getFlavorManager().getPrimaryColor();
        // The first four characters take a fixed hex color and the rest take the flavor's primary
        // color. INCLUSIVE_INCLUSIVE lets text inserted at either edge inherit the color.
        text.setSpan(new ForegroundColorSpan(Color.parseColor("#2f3d48")), 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        text.setSpan(new ForegroundColorSpan(color), 4, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        text.setSpan(new BoldTypefaceSpan("", boldFont), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return text;
    }

    public static SpannableStringBuilder getSpannableTitleLight(Context context) {

        SpannableStringBuilder text = new SpannableStringBuilder(APP_NAME);

        Typeface boldFont = Typeface.createFromAsset(context.getAssets(), getFontNameBold());

        int color = Color.WHITE;
        text.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        text.setSpan(new BoldTypefaceSpan("", boldFont), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return text;
    }

    /**
     * The status bar color comes from a fixed color resource, not from the flavor manager's
     * primary color.
     */
    public static int getStatusBarColor(Context context) {
        return ContextCompat.getColor(context, R.color.default_secondary_color);
    }

    public static String getFontNameBold() {
        return "Galano_Grotesque_Bold.otf";
    }
}
