/*
 * Shows a row of category tabs and reports the tapped category to a listener. setItem rebuilds
 * every tab from a list and stores each Category as the tab's tag, so onTabSelected can hand the
 * model straight back. The same listener also supplies which category counts as selected when the
 * tabs are rebuilt.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.categoriesdetails;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.draroren.contextcategories.model.Category;

import com.google.android.material.tabs.TabLayout;
import com.draroren.minutocarreira.R;

import java.util.List;

public class TabListHeaderItemView extends RelativeLayout {

    protected TabLayout tabLayout;
    /**
     * Kept so that setItem can ask for the current selection on every rebuild.
     */
    private final OnChangeTabListener onChangeTabListener;

    public TabListHeaderItemView(Context context, OnChangeTabListener onChangeTabListener) {
        super(context);
        this.onChangeTabListener = onChangeTabListener;
        init(onChangeTabListener);
    }

    private void init(OnChangeTabListener onChangeTabListener) {
        injectViews(inflate(getContext(), R.layout.layout_tab_list, this));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tag is the Category put on the tab in setItem.
                onChangeTabListener.OnChangeTabListener((Category) tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void injectViews(View view) {
        tabLayout = view.findViewById(R.id.tab_layout);
    }

    public void setItem(List<Category> tabs) {
        // Old tabs are dropped first, so calling setItem twice never doubles the row.
        tabLayout.removeAllTabs();
        Category selectedTab = onChangeTabListener.getSelectedTab();
        for (Category tabItem : tabs) {
            TabLayout.Tab tab = tabLayout.newTab();
            // Each tab gets its own inflated view showing the name, and the text is also set on
            // the tab itself.
            View tabView = LayoutInflater.from(getContext()).inflate(R.layout.layout_home_tab, null);
            TextView nameTextView = tabView.findViewById(R.id.name);
            nameTextView.setText(tabItem.getName());
            tab.setCustomView(tabView);
            tab.setText(tabItem.getName());
            tab.setTag(tabItem);
            // A tab starts selected if it equals the listener's current category. When that
            // category is null or not in the list, the first tab added is selected instead. With
            // tabs A, B and C and B current, B is selected; with D current, A is.
            tabLayout.addTab(tab, (selectedTab != null && selectedTab.equals(tabItem))
                    || (!tabs.contains(selectedTab) && tabLayout.getTabCount() == 0));
        }
    }

    /**
     * Supplies the selected category for rebuilds and receives each newly selected one.
     */
    public interface OnChangeTabListener {
        Category getSelectedTab();
        void OnChangeTabListener(Category category);
    }
}
