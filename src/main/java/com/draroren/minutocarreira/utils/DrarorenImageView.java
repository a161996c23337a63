/*
 * Tints the image with one of the ColorUtils colors through a SRC_ATOP color filter, so the image
 * keeps its shape and its visible pixels take the color. Only the two-argument constructor reads
 * the choice from the DrarorenImageView attributes; the one- and three-argument constructors apply
 * the tertiary color.
 */
package com.draroren.minutocarreira.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.draroren.minutocarreira.R;

public class DrarorenImageView extends AppCompatImageView
{
    public DrarorenImageView(Context context) {
        super(context);
        this.init();
    }

    public DrarorenImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.init(context, attrs);
    }

    public DrarorenImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Ignores attrs and applies the tertiary default.
        this.init();
    }

    /**
     * Tints the image with the theme color selected by the styleable attribute (1 primary, 2 secondary, 3 tertiary).
     */
    protected void init(Context context, AttributeSet attrs)
    {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.DrarorenImageView,
                0, 0);

        try
        {
            // Index 0 is the first attribute of the styleable. When it is absent the default 1
            // selects primary, so an inflated view without the attribute is primary while a view
            // built in code is tertiary.
            int colorIndex = a.getInteger(0, 1);

            switch (colorIndex)
            {
                case 1:
                    this.setColorFilter(ColorUtils.getPrimaryColor(getContext()), android.graphics.PorterDuff.Mode.SRC_ATOP);
                    break;
                case 2:
                    this.setColorFilter(ColorUtils.getSecondaryColor(getContext()), PorterDuff.Mode.SRC_ATOP);
                    break;
                case 3:
                    this.setColorFilter(ColorUtils.getTertiaryColor(getContext()), PorterDuff.Mode.SRC_ATOP);
                    break;
                // Any value outside 1 to 3 leaves the image untinted.
                default:
                    break;
            }
        }
        finally
        {
            // Recycled in finally so the TypedArray is returned even if a color lookup throws.
            a.recycle();
        }
    }

    private void init()
    {
        // set the default color
        this.setColorFilter(ColorUtils.getTertiaryColor(getContext()), android.graphics.PorterDuff.Mode.SRC_ATOP);
    }
}
