/*
 * Spaces the cards of a horizontal list so that each card gets a left gap and only the final card
 * also gets a right gap, so the row ends with the same gap it starts with.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.featured;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class CardItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Gap in pixels applied to each side that receives one.
     */
    private int space;

    public CardItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.left = space;
        outRect.top = 0;
        outRect.bottom = 0;

        // Add right margin only for the last item.
        if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            outRect.right = space;
        } else {
            outRect.right = 0;
        }
    }
}
