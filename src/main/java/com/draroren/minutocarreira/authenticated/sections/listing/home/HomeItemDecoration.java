package com.draroren.minutocarreira.authenticated.sections.listing.home;

import com.draroren.minutocarreira.authenticated.sections.listing.featured.SpaceItemDecoration;

/**
 * Spacing of the home list, the same as the other listing screens: an ordinary first row starts
 * below the action bar (topNormal), and the row after a banner header is pulled up by
 * topBannerHeader.
 */
public class HomeItemDecoration extends SpaceItemDecoration {

    /**
     * The class adds nothing of its own. topNormal is the first-row space, and topBannerHeader is
     * the header margin.
     */
    public HomeItemDecoration(int topNormal, int topBannerHeader) {
        super(topNormal, topBannerHeader);
    }
}
