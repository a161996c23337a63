package com.draroren.minutocarreira.authenticated.sections.listing.shopitembase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.melrario.contextfeatured.model.FeaturedItem;

import com.draroren.content.base.ContextInfo;
import com.draroren.contextuserb2c.model.User;
import com.draroren.contextuserb2c.values.ACCESS_TYPE;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.baseui.BaseActivity;
import com.draroren.minutocarreira.authenticated.sections.AbstractListingFragment;
import com.draroren.minutocarreira.authenticated.sections.FilteredPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-tab grid listing of FeaturedItem, no pull-to-refresh. Subclasses turn items into a mixed
 * list of header strings and FeaturedItem rows.
 */
public abstract class ShopItemBaseListFragment extends AbstractListingFragment<FeaturedItem> {

    private ACCESS_TYPE lastUserAccessType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The plan type is remembered so onResume can tell whether it changed while the fragment
        // was away.
        lastUserAccessType = ((User) ContextInfo.getInstance().getUserManager().getUser()).getAccessPlan().getType();
    }

    @Override
    public void onResume() {
        super.onResume();


        // The list is rendered again only when the access plan type differs from the value stored
        // at onCreate or the last onPause. This replaces the general reload, since
        // shouldReloadOnResume returns false.
        if (lastUserAccessType != ((User) ContextInfo.getInstance().getUserManager().getUser()).getAccessPlan().getType()) {
            renderList();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        lastUserAccessType = ((User) ContextInfo.getInstance().getUserManager().getUser()).getAccessPlan().getType();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        /*
         * Inflate
         */
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        /*
         * Get extras
         */
        injectExtras();


        // The refresh spinner uses the host activity's theme colors. The host must be a
        // BaseActivity or the cast fails.
        refresh.setColorSchemeColors(((BaseActivity) getActivity()).getPrimaryColor(), ((BaseActivity) getActivity()).getSecondaryColor(), ((BaseActivity) getActivity()).getTertiaryColor());

        /*
         * Return
         */
        return view;
    }

    /**
     * Shall get external parameters sent to this fragment ie. Strings, Enums, Booleans.
     */
    @Override
    protected void injectExtras() {

        /*
         * Gets the extras provided
         */
        final Bundle extras = getArguments();

        /*
         * Super
         */
        super.injectExtras();
    }

    /**
     * @return the list of filters you want to show on your ViewPagerHeader.
     */
    @Override
    protected List<FilteredPage<FeaturedItem>> filters() {

        /*
         * Filters list
         */
        final List<FilteredPage<FeaturedItem>> filteredPages = new ArrayList<>();

        /*
         * Add a single page that accepts every item
         */
        filteredPages.add(new FilteredPage("Todos", "", item -> true, emptyImageResource(), emptyMessage()));

        /*
         * Return
         */
        return filteredPages;

    }

    @Override
    protected void showContents(final List<FeaturedItem> contents, //
                                final RecyclerView recyclerView, //
                                final FilteredPage page) {

        // The adapter and layout manager are built only once. Later calls reuse them and swap the
        // data through refresh().
        if (recyclerView.getAdapter() == null) {

            /*
             * Manager
             */
            GridLayoutManager layoutManager = new GridLayoutManager(fragmentListener.getActivity(), getResources().getInteger(R.integer.item_pfd_per_row));
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The adapter produces 0 for items and 2 for header strings. Headers take the
                    // full row; items take one span.
                    switch (recyclerView.getAdapter().getItemViewType(position)) {
                        case 2:
                            return getResources().getInteger(R.integer.item_pfd_per_row);
                        case 0:
                        default:
                            return 1;
                    }
                }
            });

            /*
             * Scroll manager
             */
            recyclerView.setLayoutManager(layoutManager);
            // setHasFixedSize tells RecyclerView that content changes do not resize it, which
            // avoids a relayout on each data change.
            recyclerView.setHasFixedSize(true);

            /*
             * Set adapter
             */
            recyclerView.setAdapter(new ShopItemBaseListRecyclerAdapter(fragmentListener.getActivity(), getFeaturedItemHandled(contents), ((BaseActivity) getActivity()).getPrimaryColor(), ((BaseActivity) getActivity()).getSecondaryColor(), ((BaseActivity) getActivity()).getTertiaryColor()));

        } else {

            /*
             * Refresh
             */
            ((ShopItemBaseListRecyclerAdapter) recyclerView.getAdapter()).refresh(getFeaturedItemHandled(contents));
        }

        /*
         * Stop refreshing
         */
        refresh.setEnabled(false);
        // Refresh is disabled after every render, in line with shouldPullToRefresh returning
        // false.
        refresh.setRefreshing(false);

    }

    /**
     * Gets the message that will be displayed when theres no search result.
     *
     * @return A {@link String} message to be displayed when theres no search result.
     */
    protected String emptyMessage() {
        return getString(R.string.default_search_empty);
    }

    /**
     * @return whether the tabs are shown.
     */
    @Override
    protected boolean shouldShowTabs() {
        return false;
    }

    protected int getLayoutMargin() {
        return (int) getResources().getDimension(R.dimen.layout_with_grid_margin);
    }

    /**
     * @return whether the list reloads when the fragment resumes.
     */
    @Override
    protected boolean shouldReloadOnResume() {
        return false;
    }

    /**
     * @return the image shown when the list is empty.
     */
    protected int emptyImageResource() {
        return R.drawable.placeholder_sem_imagem_grande;
    }

    /**
     * Returns the rows to show: FeaturedItem elements become item cells and String elements become
     * header cells. Any other type fails the String cast when bound.
     */
    protected abstract List<Object> getFeaturedItemHandled(List<FeaturedItem> items);

    @Override
    protected boolean shouldPullToRefresh() {
        return false;
    }
}
