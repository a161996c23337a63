package com.draroren.minutocarreira.authenticated.sections.listing.featured;

import android.content.Context;
import android.widget.FrameLayout;

import br.com.melrario.contextfeatured.model.Featured;

/**
 * Base of the rows of a featured list: one row shows one Featured entry. The colors are fixed at
 * construction, because subclasses build their inner adapters from them in their constructors.
 */
public abstract class FeaturedBaseRowView extends FrameLayout {

    /**
     * The colours are final, so a row keeps the colours of the adapter that built it.
     */
    private final int primaryColor;
    private final int secondaryColor;
    private final int tertiaryColor;

    public FeaturedBaseRowView(Context context, int primaryColor, int secondaryColor, int tertiaryColor) {
        super(context);
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        this.tertiaryColor = tertiaryColor;
    }

    /**
     * This is called on every bind, so one row view shows different Featured entries in turn.
     */
    public abstract void setItem(Featured featured);

    public int getPrimaryColor() {
        return primaryColor;
    }

    public int getSecondaryColor() {
        return secondaryColor;
    }

    public int getTertiaryColor() {
        return tertiaryColor;
    }
}
