/*
 * Adds spacing around explore list items: the first regular item is pushed below the tab bar plus
 * the status bar or display cutout, the last item gets a bottom gap, and the item after a banner
 * header is pulled upward. The two banner flags are set while position 0 is measured and are never
 * cleared here, so the position-1 adjustment relies on position 0 having been measured earlier.
 * Pixel values come from the constructor, or from resources and window insets read at measurement
 * time.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.explorelist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.sections.listing.featured.BannerHeaderListView;
import com.draroren.minutocarreira.authenticated.sections.listing.featured.BannerListView;

public class ExploreItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Bottom gap, in pixels, given to the last adapter position.
     */
    private int space;
    /**
     * Pixels taken off the top of position 1 when position 0 is a banner header.
     */
    private int bannerHeaderMarginTop;

    private boolean hasBanner;
    private boolean hasBannerHeader;

    public ExploreItemDecoration(int space, int bannerHeaderMarginTop) {
        this.space = space;
        this.bannerHeaderMarginTop = bannerHeaderMarginTop;
    }

    /**
     * Looks up the platform status_bar_height dimension by name and returns 0 when the identifier
     * is not found, so the caller then adds only the tab height.
     */
    public int getStatusBarHeight(Context c) {
        int result = 0;
        int resourceId = c.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = c.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
            // first item, add offset at the top
            if (view instanceof BannerHeaderListView) hasBannerHeader = true;
            else if (view instanceof BannerListView) hasBanner = true;
            else {
                // On API 28 and up a display cutout can be taller than the status bar, so the
                // larger of the two insets is used. For example, a 48 px tab, a 24 px status inset
                // and an 80 px safe cutout inset give top += 128.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    if (((Activity) parent.getContext()).getWindow().getDecorView().getRootWindowInsets().getDisplayCutout() != null) {
                        int headerHeight = parent.getResources().getDimensionPixelSize(R.dimen.tab_height);
                        outRect.top += headerHeight +
                                Math.max(((Activity) parent.getContext()).getWindow().getDecorView().getRootWindowInsets().getSystemWindowInsetTop(),
                                        ((Activity) parent.getContext()).getWindow().getDecorView().getRootWindowInsets().getDisplayCutout().getSafeInsetTop());
                    } else {
                        int headerHeight = parent.getResources().getDimensionPixelSize(R.dimen.tab_height);
                        outRect.top += headerHeight + ((Activity) parent.getContext()).getWindow().getDecorView().getRootWindowInsets().getSystemWindowInsetTop();
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int headerHeight = parent.getResources().getDimensionPixelSize(R.dimen.tab_height);
                    outRect.top += headerHeight + ((Activity) parent.getContext()).getWindow().getDecorView().getRootWindowInsets().getSystemWindowInsetTop();

                } else {
                    int headerHeight = parent.getResources().getDimensionPixelSize(R.dimen.tab_height);
                    outRect.top += headerHeight + getStatusBarHeight(((Activity) parent.getContext()));
                }
            }
        }
        // The last item's top offset is reset to 0 unless it is also the first item, which keeps
        // the header offset added above.
        if (position == state.getItemCount() - 1) {
            // last item, add offset at the bottom
            outRect.bottom = space;
            if (position != 0) outRect.top = 0;
        }
        // After a banner header at position 0, this negative top offset overlaps the next item
        // onto the header by bannerHeaderMarginTop pixels.
        if (position == 1 && hasBannerHeader) {
            outRect.top += -bannerHeaderMarginTop;
        }
    }
}
