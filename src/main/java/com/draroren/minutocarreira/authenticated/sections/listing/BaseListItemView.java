/*
 * Base for list row views. It stores three colour values, an edit-mode flag and its listener, and
 * a transition name unique to each instance. The colours and flags are plain storage that start at
 * 0 and false; subclasses bind their data in setContent and read these values back.
 */
package com.draroren.minutocarreira.authenticated.sections.listing;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityOptionsCompat;

import com.draroren.content.base.model.Content;
import com.draroren.content.base.model.ContentTask;

import java.util.List;
import java.util.UUID;

public abstract class BaseListItemView extends RelativeLayout {
    private String transitionName;
    private int primaryColor;
    private int secondaryColor;
    private int tertiaryColor;
    private OnEditModeListener editModeListener;
    private boolean isOnEditMode;

    public BaseListItemView(Context context) {
        super(context);
        init();
    }

    public BaseListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public BaseListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // A random UUID is generated for each instance, so rows on the same screen never share a
        // transition name. A recreated row gets a new name.
        this.transitionName = UUID.randomUUID().toString();
    }

    public abstract void setContent(ContentTask contentTask, Content content, List<Content> contentList);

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

    /**
     * Gives basic options with no shared elements; subclasses can override it to supply a scene
     * transition.
     */
    public ActivityOptionsCompat getOptionsCompat(){
        return ActivityOptionsCompat.makeBasic();
    }

    @Override
    public String getTransitionName() {
        return transitionName;
    }

    public OnEditModeListener getEditModeListener() {
        return editModeListener;
    }

    public void setEditModeListener(OnEditModeListener editModeListener) {
        this.editModeListener = editModeListener;
    }


    public boolean isOnEditMode() {
        return isOnEditMode;
    }

    /**
     * Only stores the flag; it does not call editModeListener.
     */
    public void setOnEditMode(boolean onEditMode) {
        isOnEditMode = onEditMode;
    }
}
