/*
 * Lists the user's favorites in a grid split into two tabs. Edition holds favorites whose action
 * is a magazine or newspaper list, and brand holds every other action. fetchContents asks
 * FavoriteManager for the list and turns the refresh spinner on; the base class then filters the
 * result through the pages from filters and calls showContents. showContents builds or refreshes
 * the adapter and turns the spinner off. onSubscribe hides the tabs while the list is empty, and
 * onResume loads the tabs again while no favorites exist.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.favorite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.melrario.contextfeatured.model.values.FEATURED_ACTION_TYPE;

import com.squareup.otto.Subscribe;
import com.draroren.contentsync.SyncEvent;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.baseui.BaseActivity;
import com.draroren.minutocarreira.authenticated.favorite.Favorite;
import com.draroren.minutocarreira.authenticated.favorite.FavoriteManager;
import com.draroren.minutocarreira.authenticated.sections.AbstractListingFragment;
import com.draroren.minutocarreira.authenticated.sections.FilteredPage;
import com.draroren.minutocarreira.custom.TitleUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class FavoriteListFragment extends AbstractListingFragment<Favorite> {

    public FavoriteListFragment() {
    }

    public static FavoriteListFragment newInstance() {
        return new FavoriteListFragment();
    }

    private void applyTheme() {
        Window window = this.getActivity().getWindow();
        // Sets the status bar to the color from TitleUtils.
        window.setStatusBarColor(TitleUtils.getStatusBarColor(getContext()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        applyTheme();
        injectExtras();
        // The spinner colors follow the primary, secondary and tertiary colors of the hosting
        // BaseActivity.
        this.refresh.setColorSchemeColors(((BaseActivity) this.getActivity()).getPrimaryColor(), ((BaseActivity) this.getActivity()).getSecondaryColor(), ((BaseActivity) this.getActivity()).getTertiaryColor());
        return view;
    }

    @Override
    protected void onSubscribe(List<Favorite> obj) {
        super.onSubscribe(obj);

        // Changes the tabs only while the fragment is added and the activity is not finishing.
        if (isAdded() && !getActivity().isFinishing()) {
            if (obj.isEmpty()) {
                this.tabs.setVisibility(View.GONE);
            } else {
                this.tabs.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void injectExtras() {
        this.getArguments();
        super.injectExtras();
    }

    @Override
    protected List<FilteredPage<Favorite>> filters() {
        List<FilteredPage<Favorite>> filters = new ArrayList<>();

        // When favorites exist, an empty tab shows a message specific to its filter. When there
        // are none at all, both tabs show the generic empty message. This is evaluated once, while
        // the pages are built.
        boolean hasItens = FavoriteManager.getInstance_(getContext()).getFavoriteList() != null && !FavoriteManager.getInstance_(getContext()).getFavoriteList().isEmpty();

        FilteredPage<Favorite> heroesFilteredPage = new FilteredPage<Favorite>(getString(R.string.edition), getString(R.string.edition), new FilteredPage.CheckerValue<Favorite>() {
            @Override
            public boolean isValid(Favorite favorite) {
                // For any non-null action the two checkers are exact complements, so each favorite
                // appears on exactly one tab.
                return favorite.getAction().equals(FEATURED_ACTION_TYPE.MAGAZINE_LIST.toString()) || favorite.getAction().equals(FEATURED_ACTION_TYPE.NEWSPAPER_LIST.toString());
            }
        }, R.drawable.placeholder_estante_vazia, hasItens ? getString(R.string.favorite_empty_brand_msg) : getString(R.string.favorite_empty_msg));

        filters.add(heroesFilteredPage);

        heroesFilteredPage = new FilteredPage<Favorite>(getString(R.string.brand), getString(R.string.brand), new FilteredPage.CheckerValue<Favorite>() {
            @Override
            public boolean isValid(Favorite favorite) {
                return !favorite.getAction().equals(FEATURED_ACTION_TYPE.MAGAZINE_LIST.toString()) && !favorite.getAction().equals(FEATURED_ACTION_TYPE.NEWSPAPER_LIST.toString());
            }
        }, R.drawable.placeholder_estante_vazia, hasItens ? getString(R.string.favorite_empty_edition_msg) : getString(R.string.favorite_empty_msg));

        filters.add(heroesFilteredPage);

        return filters;
    }

    @Override
    protected void showContents(List<Favorite> filtered, final RecyclerView itemListRecyclerView, FilteredPage page) {
        if (itemListRecyclerView.getAdapter() == null) {
            // The column count comes from the item_pfd_per_row resource.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this.fragmentListener.getActivity(), getResources().getInteger(R.integer.item_pfd_per_row));
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // View types 1 and 2 (the adapter's header and divider rows) span the whole
                    // row, while favorites take one column. With 3 columns, a header fills all 3
                    // cells and a favorite fills 1.
                    switch (itemListRecyclerView.getAdapter().getItemViewType(position)) {
                        case 1:
                        case 2: {
                            return getResources().getInteger(R.integer.item_pfd_per_row);
                        }
                        default: {
                            return 1;
                        }
                    }
                }
            });
            itemListRecyclerView.setLayoutManager(gridLayoutManager);
            itemListRecyclerView.setHasFixedSize(true);
            itemListRecyclerView.setAdapter(new FavoriteListRecyclerAdapter(this.fragmentListener.getActivity(), this.getFavoriteItemHandled(filtered), ((BaseActivity) this.getActivity()).getPrimaryColor(), ((BaseActivity) this.getActivity()).getSecondaryColor(), ((BaseActivity) this.getActivity()).getTertiaryColor()));
        } else {
            ((FavoriteListRecyclerAdapter) itemListRecyclerView.getAdapter()).refresh(this.getFavoriteItemHandled(filtered));
        }
        // The spinner turned on in fetchContents is switched off once the content is shown, and
        // the refresh view stays disabled, in line with shouldPullToRefresh returning false.
        this.refresh.setEnabled(false);
        this.refresh.setRefreshing(false);
    }

    /**
     * Returns a new list on each call, empty for null. The adapter's refresh clears its own list
     * before adding, so handing it a separate copy keeps that clear from emptying filtered.
     */
    protected List<Object> getFavoriteItemHandled(List<Favorite> filtered) {

        if (filtered == null) {
            return new ArrayList<>();
        }

        List<Object> itemList = new ArrayList<>();
        itemList.addAll(filtered);
        return itemList;
    }

    @Override
    protected Observable<List<Favorite>> fetchContents() {
        // Shows the spinner while the observable loads; showContents turns it off again.
        this.refresh.setEnabled(true);
        this.refresh.setRefreshing(true);
        return FavoriteManager.getInstance_(getContext()).getFavoriteListObservable();
    }

    protected int getLayoutMargin() {
        // Truncates the layout_with_grid_margin dimension to whole pixels.
        return (int) getResources().getDimension(R.dimen.layout_with_grid_margin);
    }

    @Override
    @Subscribe
    public void onSyncCompleted(SyncEvent event) {
        handleSyncCompleted(event);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_favorite;
    }

    @Override
    protected boolean shouldShowTabs() {
        return true;
    }

    @Override
    protected boolean shouldReloadOnResume() {
        // Asks the base class to reload the favorites on every resume.
        return true;
    }

    @Override
    protected boolean shouldPullToRefresh() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When FavoriteManager returns a null or empty list, the tabs are loaded again on resume.
        if (FavoriteManager.getInstance_(getContext()).getFavoriteList() == null || FavoriteManager.getInstance_(getContext()).getFavoriteList().isEmpty()) {
            this.loadTabs();
        }
    }
}
