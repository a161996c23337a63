/*
 * Opens the shop listing screen for categories. It reads a section id from the launching intent,
 * passes it to a new CategoriesListFragment, and gives the toolbar the categories title.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.categories;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.sections.listing.shopitembase.ShopItemBaseListActivity;

public class CategoriesListActivity extends ShopItemBaseListActivity {
    public static final String TARGET_SECTION_ID = "sectionId";

    protected int sectionId;
    @Override
    protected void injectExtras() {
        Bundle bundle = getIntent().getExtras();
        // Without this extra, sectionId keeps its default of 0, and that 0 is what the fragment
        // receives.
        if (bundle != null && bundle.containsKey(TARGET_SECTION_ID)) {
            sectionId = bundle.getInt(TARGET_SECTION_ID);
        }
        super.injectExtras();
    }

    @Override
    protected void loadFragment() {
        super.loadFragment();
        toolbar.setTitle(getString(R.string.shop_categories_title));
    }

    @Override
    public Fragment getContentFragment() {
        return CategoriesListFragment.newInstance(sectionId);
    }
}
