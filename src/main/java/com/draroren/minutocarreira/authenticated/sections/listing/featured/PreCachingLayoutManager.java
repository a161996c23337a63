package com.draroren.minutocarreira.authenticated.sections.listing.featured;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager that lays out a given number of pixels beyond both edges of the viewport,
 * so rows and cards are bound, and their images requested, before they scroll into view.
 */
public class PreCachingLayoutManager extends LinearLayoutManager {

    /**
     * Pixels laid out past each edge; 0 or less keeps LinearLayoutManager's own behaviour.
     */
    private int extraLayoutSpace = -1;

    public PreCachingLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * This is read on each layout and scroll pass, so a new value applies from the next one.
     */
    public void setExtraLayoutSpace(int extraLayoutSpace) {
        this.extraLayoutSpace = extraLayoutSpace;
    }

    @Override
    protected void calculateExtraLayoutSpace(@NonNull RecyclerView.State state, @NonNull int[] extraLayoutSpace) {
        // Index 0 is the start side and index 1 the end side. Both get the same space, so more
        // views are bound at once.
        if (this.extraLayoutSpace > 0) {
            extraLayoutSpace[0] = this.extraLayoutSpace;
            extraLayoutSpace[1] = this.extraLayoutSpace;
        } else {
            super.calculateExtraLayoutSpace(state, extraLayoutSpace);
        }
    }
}
