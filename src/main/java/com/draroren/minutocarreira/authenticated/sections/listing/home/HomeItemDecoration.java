package com.draroren.minutocarreira.authenticated.sections.listing.home;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draroren.minutocarreira.authenticated.sections.listing.featured.BannerHeaderListView;
import com.draroren.minutocarreira.authenticated.sections.listing.featured.BannerListView;

/**
 * Spacing of the home list. An ordinary first row starts below the action bar (topNormal); a
 * banner row in first place draws under the bar and gets no offset. The row after a banner header
 * is pulled up by topBannerHeader so that it overlaps the header's bottom edge.
 */
public class HomeItemDecoration extends RecyclerView.ItemDecoration {

    private final int topNormal;
    private final int topBannerHeader;

    /**
     * Set while laying out position 0 and read for position 1, which is laid out after it.
     */
    private boolean hasBannerHeader;

    public HomeItemDecoration(int topNormal, int topBannerHeader) {
        this.topNormal = topNormal;
        this.topBannerHeader = topBannerHeader;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.set(0, 0, 0, 0);

        if (position == 0) {
            hasBannerHeader = view instanceof BannerHeaderListView;
            if (!hasBannerHeader && !(view instanceof BannerListView)) {
                outRect.top = topNormal;
            }
        } else if (position == 1 && hasBannerHeader) {
            outRect.top = -topBannerHeader;
        }
    }
}
