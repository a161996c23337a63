package com.draroren.minutocarreira.authenticated.terms;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

import androidx.annotation.NonNull;

/**
 * A link span that draws in one colour normally and in another while the finger is on it.
 * {@link LinkTouchMovementMethod} sets the pressed state; subclasses implement onClick.
 */
public abstract class TouchableSpan extends ClickableSpan {

    private boolean isPressed;
    private final int normalTextColor;
    private final int pressedTextColor;
    /**
     * A Typeface style (NORMAL, BOLD, ITALIC, BOLD_ITALIC) applied on top of the text's font.
     */
    private final int textStyle;

    public TouchableSpan(int normalTextColor, int pressedTextColor, int textStyle) {
        this.normalTextColor = normalTextColor;
        this.pressedTextColor = pressedTextColor;
        this.textStyle = textStyle;
    }

    /**
     * This takes effect on the next redraw, when updateDrawState reads it.
     */
    public void setPressed(boolean isSelected) {
        isPressed = isSelected;
    }

    public boolean isPressed() {
        return isPressed;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // The base span applies the link colour and underline first; both are overwritten below.
        super.updateDrawState(ds);
        ds.setColor(isPressed ? pressedTextColor : normalTextColor);
        ds.setUnderlineText(true);
        // The pressed look is given by the colour alone, not by a highlight behind the text.
        ds.bgColor = 0;
        // With NORMAL, the text's own typeface is left untouched.
        if (textStyle != Typeface.NORMAL) {
            Typeface old = ds.getTypeface();
            // Without a typeface, the default family in that style is used. Otherwise
            // Typeface.create keeps the family and changes only the style.
            ds.setTypeface(old == null ? Typeface.defaultFromStyle(textStyle) : Typeface.create(old, textStyle));
        }
    }
}
