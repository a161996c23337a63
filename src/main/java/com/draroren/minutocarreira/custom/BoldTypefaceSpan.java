package com.draroren.minutocarreira.custom;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

import androidx.annotation.NonNull;

/**
 * Draws its text with a given bold font (loaded from assets by the caller) instead of a family
 * name. The family argument is kept for the TypefaceSpan constructor only.
 */
public class BoldTypefaceSpan extends TypefaceSpan {

    private final Typeface newType;

    public BoldTypefaceSpan(String family, Typeface type) {
        super(family);
        newType = type;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // super is not called, so the family name never replaces the given font.
        applyCustomTypeFace(ds, newType);
    }

    @Override
    public void updateMeasureState(@NonNull TextPaint paint) {
        applyCustomTypeFace(paint, newType);
    }

    /**
     * The font is already bold, so a bold style coming from another span is not faked again;
     * an italic request that the font lacks is skewed.
     */
    private static void applyCustomTypeFace(Paint paint, Typeface tf) {
        if (tf == null) {
            // Without a font, bold is faked on the current typeface instead.
            paint.setFakeBoldText(true);
            return;
        }
        int oldStyle;
        Typeface old = paint.getTypeface();
        if (old == null) {
            // No typeface counts as style 0, NORMAL.
            oldStyle = 0;
        } else {
            oldStyle = old.getStyle();
        }

        // For example, a BOLD_ITALIC request (3) on a BOLD font (1) gives 3 & ~1 = 2, which is
        // ITALIC.
        int fake = oldStyle & ~tf.getStyle();
        if ((fake & Typeface.ITALIC) != 0) {
            // Only italic is faked. A bold request needs nothing, since the font is bold already.
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(tf);
    }
}
