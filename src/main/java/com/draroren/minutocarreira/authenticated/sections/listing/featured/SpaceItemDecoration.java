package com.draroren.minutocarreira.authenticated.sections.listing.featured;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Default spacing of the listing screens: the first item is pushed below the toolbar by the given
 * space. Banner rows draw under the toolbar themselves and get no offset; the row after a banner
 * header is pulled up by the header's margin so the two overlap, as in the explore list.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private final int bannerHeaderMarginTop;

    /**
     * Set while laying out position 0 and read for position 1, which is laid out after it.
     */
    private boolean hasBannerHeader;

    public SpaceItemDecoration(int space, int bannerHeaderMarginTop) {
        this.space = space;
        this.bannerHeaderMarginTop = bannerHeaderMarginTop;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // A view being removed can report NO_POSITION (-1). It falls through and gets no offset.
        int position = parent.getChildAdapterPosition(view);
        // Every position except 0 and 1 gets no offset.
        outRect.set(0, 0, 0, 0);

        if (position == 0) {
            // This is updated only when row 0 is measured. Until then, row 1 uses the value from
            // row 0's last measurement.
            hasBannerHeader = view instanceof BannerHeaderListView;
            if (!hasBannerHeader && !(view instanceof BannerListView)) {
                outRect.top = space;
            }
        } else if (position == 1 && hasBannerHeader) {
            // A negative top draws row 1 over the bottom of the banner header.
            outRect.top = -bannerHeaderMarginTop;
        }
    }
}
