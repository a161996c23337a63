/*
 * Loads the listing for one featured item passed through the fragment arguments. fetchContents
 * turns the refresh indicator on, then picks a repository query by the item's action type: a
 * category query by numeric id, a filter query by the parameters string, or a featured query by
 * the action string, each using the current user's token. Returned items go through
 * getFeaturedItemHandled into the list unchanged. Sync events from the Otto bus are passed to the
 * base handler.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.shopitemlist;

import android.os.Bundle;

import br.com.melrario.contextfeatured.model.FeaturedItem;
import br.com.melrario.contextfeatured.model.values.FEATURED_ACTION_TYPE;

import com.squareup.otto.Subscribe;
import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.interfaces.OnFragmentShowListener;
import com.draroren.contentsync.SyncEvent;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.repository.Repository;
import com.draroren.minutocarreira.authenticated.sections.listing.shopitembase.ShopItemBaseListFragment;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class ShopListFragment extends ShopItemBaseListFragment {

    /**
     * Argument key used by newInstance and injectExtras.
     */
    public static final String TARGET_FEATURED_ITEM = "featuredItem";

    protected FeaturedItem featuredItem;

    private OnFragmentShowListener onFragmentShowListener;

    @Override
    protected void injectExtras() {

        Bundle bundle = getArguments();

        // With no arguments or no key, featuredItem stays null and fetchContents returns an error
        // observable.
        if (bundle != null && bundle.containsKey(TARGET_FEATURED_ITEM)) {
            featuredItem = bundle.getParcelable(TARGET_FEATURED_ITEM);
        }

        super.injectExtras();
    }

    @Override
    protected List<Object> getFeaturedItemHandled(List<FeaturedItem> items) {
        // Items are copied as they are with no extra rows; a null input gives an empty list rather
        // than null.
        List<Object> content = new ArrayList<>();

        if (items != null) {
            content.addAll(items);
        }

        return content;
    }

    /**
     * The item is stored in the arguments bundle, which the framework keeps across fragment
     * recreation, and injectExtras reads it back.
     */
    public static ShopListFragment newInstance(FeaturedItem featuredItem) {
        ShopListFragment fragment = new ShopListFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable(TARGET_FEATURED_ITEM, featuredItem);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected Observable<List<FeaturedItem>> fetchContents() {
        // The indicator is turned on before any branch, including the error path.
        refresh.setEnabled(true);
        refresh.setRefreshing(true);

        if (featuredItem != null) {

            switch (FEATURED_ACTION_TYPE.getEnum(featuredItem.getAction())) {

                case CATEGORY_LIST:
                case CONTENT_LIST:
                case NEWSPAPER_LIST:
                case MAGAZINE_LIST:
                case BRAND_LIST:
                case CATEGORY_DETAILS:
                    // These six types all query by category with the parameters parsed as an int
                    // id, so non-numeric parameters throw NumberFormatException here.
                    return Repository.with().forShop().getContentDetailsFromCategory(
                            ContextInfo.getInstance().getUserManager().getUser().getToken(),
                            Integer.parseInt(featuredItem.getParameters()), 0, 0);
                case CONTENT_FILTER:
                    // A filter passes the parameters string unchanged.
                    return Repository.with().forShop().getContentDetailsFromFilter(
                            ContextInfo.getInstance().getUserManager().getUser().getToken(),
                            featuredItem.getParameters());
                case UNKNOWN:
                case MAGAZINE_BRANDS_LIST:
                case NEWSPAPER_BRANDS_LIST:
                    // These types query by the action string and ignore the parameters.
                    return Repository.with().forShop().getContentDetailsFromFeatured(
                            ContextInfo.getInstance().getUserManager().getUser().getToken(),
                            featuredItem.getAction());
            }
        }

        // Reached when the item is null or its action maps to an enum value not listed in the
        // switch.
        return Observable.error(new Exception("Failed to handle type"));
    }

    @Override
    protected String emptyMessage() {
        return getString(R.string.default_empty_error);
    }

    @Override
    @Subscribe()
    public void onSyncCompleted(SyncEvent event) {
        handleSyncCompleted(event);
    }
}
