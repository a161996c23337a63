/*
 * A hook that takes a context and a shop id and performs no action.
 */
package com.draroren.minutocarreira.custom;

import android.content.Context;

public class FeaturedSectionPolicy {
    public static void onShowFeaturedSectionFragment(Context context, int shopId) {
        // Nothing to do
    }
}
