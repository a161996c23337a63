/*
 * Builds a ViewPager page for each FilteredPage. All pages share the same data supplier, render
 * and item decoration. Each page is a ContentListingWithFilterFragment that is built and
 * configured when the adapter is created. When the pager brings a page back from saved state,
 * instantiateItem gives that fragment the same configuration and keeps it in the list.
 * loadContents then asks every page to filter and render again.
 */
package com.draroren.minutocarreira.authenticated.sections;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;

import android.view.ViewGroup;

import com.draroren.minutocarreira.authenticated.sections.functions.Render;
import com.draroren.minutocarreira.authenticated.sections.functions.Supplier;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per FilteredPage, all sharing one supplier, render and decoration. Fragments are built
 * up front; a page the pager restores from saved state takes the place of its prebuilt one.
 */
public class FilteredContentListingPagerAdapter<T> extends FragmentStatePagerAdapter {
    private final Supplier<T> contentsSupplier;
    private final Render<T> contentsRender;
    private final List<FilteredPage<T>> filters;
    private final List<ContentListingWithFilterFragment<T>> fragments;
    private final RecyclerView.ItemDecoration decoration;

    public FilteredContentListingPagerAdapter(FragmentManager fm
            , List<FilteredPage<T>> filters
            , Supplier<T> supplier
            , Render<T> render
            , RecyclerView.ItemDecoration decoration) {
        // With this behaviour only the page on screen reaches the resumed state; the others stop
        // at started.
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.filters = filters;
        this.contentsSupplier = supplier;
        this.contentsRender = render;
        this.decoration = decoration;
        // createFragments reads the supplier, render and decoration fields, so it must run after
        // they are assigned.
        this.fragments = createFragments(filters);
    }

    private List<ContentListingWithFilterFragment<T>> createFragments(List<FilteredPage<T>> filters) {
        List<ContentListingWithFilterFragment<T>> list = new ArrayList<>();
        for (FilteredPage<T> filter : filters) {
            list.add(
                    ContentListingWithFilterFragment.newInstance()
                            .saveSupplier(contentsSupplier)
                            .saveRender(contentsRender)
                            .saveFilter(filter)
                            .saveDecoration(decoration)
            );
        }
        return list;
    }


    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The state adapter calls getItem only for a page it has no saved instance of, so the
        // prebuilt fragment is used then.
        return fragments.get(position);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ContentListingWithFilterFragment<T> item =
                (ContentListingWithFilterFragment<T>) super.instantiateItem(container, position);
        // The check compares references: a different object means the pager restored its own
        // instance instead of the prebuilt one.
        if (item != fragments.get(position)) {
            // A page restored from saved state comes back without its supplier, render, filter
            // and decoration; it gets the ones of the prebuilt page and loads its list.
            item.saveSupplier(contentsSupplier)
                    .saveRender(contentsRender)
                    .saveFilter(filters.get(position))
                    .saveDecoration(decoration);
            // Storing the restored page means that loadContents refreshes the fragment that is
            // actually shown.
            fragments.set(position, item);
            // If the restored page has no view yet, showList skips it, and onViewCreated loads the
            // page later.
            item.updateList();
        }
        return item;
    }

    @Override
    public int getCount() {
        // The page count is the size of the filters list.
        return fragments.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return filters.get(position).title;
    }

    /**
     * Refreshes every page, including off-screen ones; pages without a view skip the refresh until
     * their view is created.
     */
    public void loadContents() {
        for (ContentListingWithFilterFragment<T> filterFragment : this.fragments) {
            filterFragment.updateList();
        }
    }
}
