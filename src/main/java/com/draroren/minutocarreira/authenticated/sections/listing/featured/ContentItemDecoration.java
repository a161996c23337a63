/*
 * Adds `space` pixels under each item and no offset on the other sides.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.featured;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ContentItemDecoration extends RecyclerView.ItemDecoration{

    private int space;

    public ContentItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = 0;
        outRect.top = 0;
        outRect.right = 0;
        outRect.bottom = space;
    }
}
