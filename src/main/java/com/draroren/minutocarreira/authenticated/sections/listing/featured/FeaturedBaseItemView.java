package com.draroren.minutocarreira.authenticated.sections.listing.featured;

import android.content.Context;
import android.widget.FrameLayout;

import br.com.melrario.contextfeatured.model.FeaturedItem;

/**
 * Base of the views that show one featured item. Adapters set the three flavor colors before
 * setItem, and call clear when the view is recycled.
 */
public abstract class FeaturedBaseItemView extends FrameLayout {

    /**
     * These fields read 0 until the adapter sets them before setItem.
     */
    private int primaryColor;
    private int secondaryColor;
    private int tertiaryColor;

    /**
     * There is only a Context constructor, so these views are built in code, not inflated.
     */
    public FeaturedBaseItemView(Context context) {
        super(context);
    }

    /**
     * A recycled view gets setItem again with another item, after clear.
     */
    public abstract void setItem(FeaturedItem item);

    /**
     * Releases what setItem started, such as a pending image load.
     */
    public abstract void clear();

    public int getPrimaryColor() {
        return primaryColor;
    }

    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
    }

    public int getSecondaryColor() {
        return secondaryColor;
    }

    public void setSecondaryColor(int secondaryColor) {
        this.secondaryColor = secondaryColor;
    }

    public int getTertiaryColor() {
        return tertiaryColor;
    }

    public void setTertiaryColor(int tertiaryColor) {
        this.tertiaryColor = tertiaryColor;
    }
}
