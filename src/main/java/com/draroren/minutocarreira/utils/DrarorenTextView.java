/*
 * Sets the text color to one of the ColorUtils colors. Only the two-argument constructor reads the
 * choice from the DrarorenTextView attributes; the one- and three-argument constructors apply the
 * tertiary color.
 */
package com.draroren.minutocarreira.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.draroren.minutocarreira.R;

public class DrarorenTextView extends AppCompatTextView
{
    public DrarorenTextView(Context context)
    {
        super(context);

        init();
    }

    public DrarorenTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init(context, attrs);
    }

    public DrarorenTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        // Ignores attrs and uses the tertiary default.
        init();
    }

    /**
     * Sets the text color selected by the styleable attribute (1 primary, 2 secondary, 3 tertiary).
     */
    protected void init(Context context, AttributeSet attrs)
    {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.DrarorenTextView,
                0, 0);

        try
        {
            // The first styleable attribute picks the color and defaults to 1 (primary) when
            // absent; values outside 1 to 3 keep the inherited text color.
            int colorIndex = a.getInteger(0, 1);

            switch (colorIndex)
            {
                case 1:
                    this.setTextColor(ColorUtils.getPrimaryColor(getContext()));
                    break;
                case 2:
                    this.setTextColor(ColorUtils.getSecondaryColor(getContext()));
                    break;
                case 3:
                    this.setTextColor(ColorUtils.getTertiaryColor(getContext()));
                    break;
                default:
                    break;
            }
        }
        finally
        {
            // Returns the TypedArray in finally, even when a color lookup throws.
            a.recycle();
        }
    }

    protected void init()
    {
        // set the default color
        this.setTextColor(ColorUtils.getTertiaryColor(getContext()));
    }
}
