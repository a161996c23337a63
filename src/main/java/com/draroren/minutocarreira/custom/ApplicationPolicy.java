/*
 * Static hooks that shared app code calls to apply this app's choices. They force the light theme,
 * pick the explore and content list fragments, switch categories and tabs on, and send "see more"
 * clicks to MainActivity opened on the explore list. They also pass a push token to AppsFlyer for
 * uninstall tracking.
 */
package com.draroren.minutocarreira.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import com.appsflyer.AppsFlyerLib;
import com.draroren.content.base.model.Content;
import com.draroren.flavor.model.Section;
import com.draroren.minutocarreira.authenticated.baseui.MainActivity;
import com.draroren.minutocarreira.authenticated.navigation.values.SECTION_ACTION;
import com.draroren.minutocarreira.authenticated.sections.listing.content.ContentListFragment;
import com.draroren.minutocarreira.authenticated.sections.listing.explore.ExploreFragment;
import com.draroren.minutocarreira.authenticated.shop.ContentShop;

public class ApplicationPolicy {
    public static void applyCustomPolicies() {
        // MODE_NIGHT_NO keeps the app in the light theme whatever the system dark-mode setting is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    public static Fragment getExploreFragment(Section section) {
        // Only the section's sub-sections reach the explore fragment.
        return ExploreFragment.newInstance(section.getSubSections());
    }

    public static Fragment getContentFragment(Section section) {
        return ContentListFragment.newInstance(0);
    }

    public static boolean shouldShowCategories() {
        return true;
    }

    public static boolean shouldShowTabs() {
        return true;
    }

    /**
     * Both seeMoreClick overloads send MainActivity the same targetSectionAction extra, built from
     * EXPLORE_LIST, and finish the calling activity.
     */
    public static void seeMoreClick(Activity activity, ContentShop contentsShop) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("targetSectionAction", SECTION_ACTION.EXPLORE_LIST.toString());
        activity.finish();
        activity.startActivity(intent);
    }

    public static void seeMoreClick(Activity activity, Content contents) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("targetSectionAction", SECTION_ACTION.EXPLORE_LIST.toString());
        activity.startActivity(intent);
        activity.finish();
    }

    public static void applyPushPolicies(Context context, String token) {
        // The push token is registered with AppsFlyer as its uninstall-tracking token.
        AppsFlyerLib.getInstance().updateServerUninstallToken(context, token);
    }
}
