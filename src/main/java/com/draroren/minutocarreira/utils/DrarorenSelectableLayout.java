/*
 * Linear layout whose background is the bg_list_item_container state list, recolored at
 * construction from the navigation background color. Every constructor goes through init, which
 * reaches into the list's per-state children and sets the fill of each child's first layer, then
 * installs the drawable as the background.
 */
package com.draroren.minutocarreira.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.draroren.content.base.utils.AppUtils;
import com.draroren.minutocarreira.R;

public class DrarorenSelectableLayout extends LinearLayout
{
    public DrarorenSelectableLayout(Context context) {
        super(context);

        this.init(context);
    }

    public DrarorenSelectableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.init(context);
    }

    public DrarorenSelectableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.init(context);
    }

    public DrarorenSelectableLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);

        this.init(context);
    }

    // Tints the state backgrounds with the navigation background color
    public void init(Context context)
    {
        StateListDrawable listDrawable = (StateListDrawable)getResources().getDrawable(R.drawable.bg_list_item_container);
        // The constant state exposes the per-state child drawables. The code needs at least three
        // children, each a LayerDrawable whose layer 0 is a GradientDrawable, or a cast or array
        // access throws.
        DrawableContainer.DrawableContainerState dcsState = (DrawableContainer.DrawableContainerState)listDrawable.getConstantState();
        Drawable childDrawables[] = dcsState.getChildren();
        LayerDrawable drawable00 = (LayerDrawable)childDrawables[0];
        LayerDrawable drawable01 = (LayerDrawable)childDrawables[1];
        LayerDrawable drawable02 = (LayerDrawable)childDrawables[2];

        // The first two children get a darkened navigation color and the third gets the plain
        // color.
        Drawable layer00 = drawable00.getDrawable(0);
        Drawable layer01 = drawable01.getDrawable(0);
        Drawable layer02 = drawable02.getDrawable(0);

        ((GradientDrawable)layer00).setColor(AppUtils.getDarkenColor(ColorUtils.getNavBgColor(context)));
        ((GradientDrawable)layer01).setColor(AppUtils.getDarkenColor(ColorUtils.getNavBgColor(context)));
        ((GradientDrawable)layer02).setColor(ColorUtils.getNavBgColor(context));

        this.setBackground(listDrawable);
    }
}
