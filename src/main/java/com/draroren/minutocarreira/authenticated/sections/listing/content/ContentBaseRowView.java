package com.draroren.minutocarreira.authenticated.sections.listing.content;

import android.content.Context;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

/**
 * Base of the rows of the user's content list: one row shows one titled group of tasks. The
 * adapter sets the three flavor colors before setItem.
 */
public abstract class ContentBaseRowView extends RelativeLayout {

    /**
     * The three colours read 0 until the adapter sets them, and a row bound before that reads 0.
     */
    private int primaryColor;
    private int secondaryColor;
    private int tertiaryColor;

    /**
     * There is only a Context constructor, so these rows are built in code and cannot be inflated
     * from XML.
     */
    public ContentBaseRowView(Context context) {
        super(context);
    }

    /**
     * @param fragment  the list fragment, which starts the screens the row opens
     * @param sectionId the section the list belongs to, passed on to those screens
     */
    public abstract void setItem(ContentTaskWithHeader item, Fragment fragment, int sectionId);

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
