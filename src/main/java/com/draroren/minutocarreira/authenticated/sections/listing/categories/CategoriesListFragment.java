/*
 * Lists all categories in a vertical RecyclerView, with a search entry placed first. fetchContents
 * reads the categories from the shared category manager, puts a sentinel category with id -1 at
 * the front, and emits the list through a subject. showContents builds the adapter the first time
 * and only refreshes it afterwards. Tabs, pull-to-refresh and reload on resume are all turned off.
 * Sync events arriving through the Otto bus are passed on to the base class handler.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.categories;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import br.com.draroren.contextcategories.model.Category;

import com.squareup.otto.Subscribe;
import com.draroren.content.base.ContextInfo;
import com.draroren.contentsync.SyncEvent;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.sections.AbstractListingFragment;
import com.draroren.minutocarreira.authenticated.sections.FilteredPage;
import com.draroren.minutocarreira.authenticated.sections.listing.featured.PreCachingLayoutManager;
import com.draroren.minutocarreira.custom.TitleUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

public class CategoriesListFragment extends AbstractListingFragment<Category> {

    public static CategoriesListFragment newInstance(int sectionId) {
        CategoriesListFragment categoriesListFragment = new CategoriesListFragment();
        Bundle bundle = new Bundle();
        // This key is the same string as CategoriesListActivity.TARGET_SECTION_ID.
        bundle.putInt("sectionId", sectionId);
        categoriesListFragment.setArguments(bundle);
        return categoriesListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        applyTheme();
        return root;
    }

    private void applyTheme() {
        getActivity().getWindow().setStatusBarColor(TitleUtils.getStatusBarColor(getContext()));
    }

    @Override
    protected void showContents(List<Category> contents, RecyclerView rvMain, FilteredPage selectedFilter) {
        // The first call sets up the layout manager and adapter. Later calls only replace the data
        // in the existing adapter.
        if (rvMain.getAdapter() == null) {
            PreCachingLayoutManager mLayoutManager = new PreCachingLayoutManager(fragmentListener.getActivity(), RecyclerView.VERTICAL, false);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) getContext()).getWindowManager().getDefaultDisplay()
                    .getMetrics(displayMetrics);
            // The extra layout space given to the manager is twice the screen height, for example
            // 3840 pixels on a display 1920 pixels tall.
            mLayoutManager.setExtraLayoutSpace(displayMetrics.heightPixels * 2);
            rvMain.setLayoutManager(mLayoutManager);
            rvMain.setHasFixedSize(true);
            rvMain.setAdapter(new CategoriesRecyclerAdapter(this, contents));
        } else {
            ((CategoriesRecyclerAdapter) rvMain.getAdapter()).refresh(contents);
        }
        // Once contents are shown, pull-to-refresh is disabled and any running spinner is stopped.
        refresh.setEnabled(false);
        refresh.setRefreshing(false);
    }

    @Override
    protected List<FilteredPage<Category>> filters() {
        List<FilteredPage<Category>> filters = new ArrayList<>();
        // The only filter accepts every item, so no category is hidden.
        filters.add(new FilteredPage<>("Todos", "", (item) -> true, emptyImageResource(), emptyMessage()));
        return filters;
    }

    @Override
    protected Observable<List<Category>> fetchContents() {
        PublishSubject<List<Category>> subject = PublishSubject.create();
        try {
            List<Category> categories = ContextInfo.getInstance().getCategoryManager().getCategories();
            // A PublishSubject delivers only to subscribers present when it emits. The emit is
            // therefore posted to this thread's looper, so it runs after the caller has received
            // the returned subject and subscribed.
            new Handler().post(() -> {
                handleExploreItems(categories);
                subject.onNext(categories);
            });
        } catch (Exception e) {
            e.printStackTrace();
            subject.onError(null);
        }
        return subject;
    }

    private void handleExploreItems(List<Category> contents) {
        // The sentinel with id -1 sits at index 0. The adapter renders that position as the search
        // view and skips it when binding category data.
        contents.add(0, new Category(
                -1,
                getString(R.string.explore_search_title),
                null,
                null,
                0,
                false,
                null,
                null));
    }

    protected String emptyMessage() {
        return getString(R.string.default_no_category_found_error);
    }

    @Override
    protected boolean shouldReloadOnResume() {
        return false;
    }

    @Override
    protected boolean shouldShowTabs() {
        return false;
    }

    @Override
    protected boolean shouldPullToRefresh() {
        return false;
    }

    @Override
    @Subscribe
    public void onSyncCompleted(SyncEvent event) {
        super.handleSyncCompleted(event);
    }

    protected int emptyImageResource() {
        return R.drawable.placeholder_sem_imagem_grande;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_categories;
    }
}
