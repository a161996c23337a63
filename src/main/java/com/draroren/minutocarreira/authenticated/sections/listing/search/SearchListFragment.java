/*
 * Shows search results for a query string as a tabbed list with one tab per content kind, or as a
 * single untabbed page when ApplicationPolicy.shouldShowTabs() is false. The query arrives through
 * the arguments Bundle from newInstance, or later through doSearch. fetchContents logs a SEARCH
 * event and turns the query into a repository search observable. Results come back through
 * onSubscribe, which toggles the tab strip and the empty panel, and through showContents, which
 * labels each tab with its count and fills its RecyclerView. Queries shorter than three characters
 * never reach the repository: they fail with a sentinel error that handleError recognises and
 * renders as a minimum-length message.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.search;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.melrario.contextfeatured.model.FeaturedItem;
import br.com.melrario.contextfeatured.model.values.FEATURED_ACTION_TYPE;

import com.squareup.otto.Subscribe;
import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.repository.services.ServicesErrorException;
import com.draroren.content.base.utils.AppUtils;
import com.draroren.contentsync.SyncEvent;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.baseui.BaseActivity;
import com.draroren.minutocarreira.authenticated.repository.Repository;
import com.draroren.minutocarreira.authenticated.sections.AbstractListingFragment;
import com.draroren.minutocarreira.authenticated.sections.FilteredPage;
import com.draroren.minutocarreira.custom.ApplicationPolicy;
import com.draroren.minutocarreira.utils.UiUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

public class SearchListFragment extends AbstractListingFragment<FeaturedItem> {

    /**
     * Sentinel message for the short-query error; handleError matches on this exact text, so
     * fetchContents and handleError must both use this constant.
     */
    private static final String MIN_QUERY = "MINQUERYEXCEPTION";
    /**
     * Bundle key for the query argument, also reused as the property name of the tracked SEARCH
     * event.
     */
    public static final String TARGET_QUERY = "query";

    /**
     * Current search text; null until the arguments are read or doSearch sets it, and replaced on
     * each new search.
     */
    protected String query;
    /**
     * Panel shown when a search has no results; looked up in injectViews.
     */
    protected View emptyLayout;

    /**
     * Stores the query in the arguments Bundle so it survives fragment re-creation; injectExtras
     * reads it back.
     */
    public static SearchListFragment newInstance(String query){
        SearchListFragment fragment = new SearchListFragment();
        Bundle args = new Bundle();
        args.putString(TARGET_QUERY, query);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        injectExtras();
        // The spinner takes the host's three theme colours, so this screen must be hosted by a
        // BaseActivity.
        refresh.setColorSchemeColors(((BaseActivity)getActivity()).getPrimaryColor(), ((BaseActivity)getActivity()).getSecondaryColor(), ((BaseActivity)getActivity()).getTertiaryColor());
        return rootView;
    }

    @Override
    protected void injectViews(View rootView) {
        super.injectViews(rootView);
        emptyLayout = rootView.findViewById(R.id.empty_layout);
    }

    @Override
    protected void injectExtras() {
        Bundle bundle = getArguments();

        // Without arguments or without the key, query keeps its current value.
        if (bundle != null && bundle.containsKey(TARGET_QUERY)) {
            query = bundle.getString(TARGET_QUERY);
        }

        super.injectExtras();
    }

    @Override
    protected List<FilteredPage<FeaturedItem>> filters() {
        // Page order sets the tab positions that showContents writes to: 0 courses, 1 ebooks, 2
        // audiobooks, 3 magazines.
        List<FilteredPage<FeaturedItem>> filteredPages = new ArrayList<>();
        if(ApplicationPolicy.shouldShowTabs()) {

            // Each page keeps only items whose action string equals its content type's string, so
            // an item with any other action appears in no tab.
            filteredPages.add(new FilteredPage<>(getString(R.string.courses).toUpperCase(), getString(R.string.courses).toUpperCase(), item -> item.getAction().equals(FEATURED_ACTION_TYPE.CONTENT_DETAILS.toString()), R.drawable.placeholder_busca, getString(R.string.search_empty_courses)));
            filteredPages.add(new FilteredPage<>(getString(R.string.ebooks).toUpperCase(), getString(R.string.ebooks).toUpperCase(), item -> item.getAction().equals(FEATURED_ACTION_TYPE.EPUB_DETAIL.toString()), R.drawable.placeholder_busca, getString(R.string.search_empty_ebooks)));
            filteredPages.add(new FilteredPage<>(getString(R.string.audiobooks).toUpperCase(), getString(R.string.audiobooks).toUpperCase(), item -> item.getAction().equals(FEATURED_ACTION_TYPE.AUDIO_DETAIL.toString()), R.drawable.placeholder_busca, getString(R.string.search_empty_audiobooks)));
            filteredPages.add(new FilteredPage<>(getString(R.string.magazines).toUpperCase(), getString(R.string.magazines).toUpperCase(), item -> item.getAction().equals(FEATURED_ACTION_TYPE.MAGAZINE_DETAIL.toString()), R.drawable.placeholder_busca, getString(R.string.search_empty_magazines)));
        } else {
            // Without tabs, a single page accepts every item, and its empty text reuses the
            // courses message.
            filteredPages.add(new FilteredPage<>("Todos", "", item -> true, R.drawable.placeholder_busca, getString(R.string.search_empty_courses)));
        }
        return filteredPages;
    }

    @Override
    protected void onSubscribe(List<FeaturedItem> items) {
        super.onSubscribe(items);
        // Stops once the fragment is detached or its activity is closing, because the view updates
        // below would act on a screen that is going away.
        if (!isAdded() || getActivity().isFinishing())
            return;
        if(ApplicationPolicy.shouldShowTabs()){
            // With tabs, an empty result hides the tab strip and shows the empty panel; a
            // non-empty result does the reverse.
            if (items.isEmpty()) {
                tabs.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                tabs.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }
        } else {
            // In single-page mode the tab strip stays hidden whatever the result.
            tabs.setVisibility(View.GONE);
        }
    }

    @Override
    protected void showContents(List<FeaturedItem> items, RecyclerView recycler, FilteredPage page) {
        if(page.name.toUpperCase().equals(getString(R.string.audiobooks).toUpperCase()))
            tabs.getTabAt(2).setText(MessageFormat.format(getString(R.string.audiobooksAvailable), items.size()));
        else if(page.name.toUpperCase().equals(getString(R.string.ebooks).toUpperCase()))
            tabs.getTabAt(1).setText(MessageFormat.format(getString(R.string.ebooksAvailable), items.size()));
        else if(page.name.toUpperCase().equals(getString(R.string.magazines).toUpperCase()))
            tabs.getTabAt(3).setText(MessageFormat.format(getString(R.string.magazinesAvailable), items.size()));
        else if(page.name.toUpperCase().equals(getString(R.string.newspapers).toUpperCase()))
            tabs.getTabAt(3).setText(MessageFormat.format(getString(R.string.magazinesAvailable), items.size()));
        else
            tabs.getTabAt(0).setText(MessageFormat.format(getString(R.string.coursesAvailable), items.size()));

        // The adapter is built once per recycler; later results replace its list in place through
        // refresh.
        if (recycler.getAdapter() == null) {
            recycler.setLayoutManager(new LinearLayoutManager(fragmentListener.getActivity()));
            recycler.setHasFixedSize(true);
            recycler.setAdapter(new SearchListRecyclerAdapter<>(fragmentListener.getActivity(), getFeaturedItemWithHeader(items), ((BaseActivity)getActivity()).getPrimaryColor(),((BaseActivity)getActivity()).getSecondaryColor(),((BaseActivity)getActivity()).getTertiaryColor()));
        } else {
            ((SearchListRecyclerAdapter)recycler.getAdapter()).refresh(getFeaturedItemWithHeader(items));
        }
        // Loading is finished, so the spinner stops and is disabled, since pull-to-refresh is off
        // for this screen.
        refresh.setEnabled(false);
        refresh.setRefreshing(false);

    }

    /**
     * Copies items into a new Object list, or returns an empty list for null. A fresh list matters
     * because the adapter's refresh clears its own list before copying the new one in. No header
     * strings are added here.
     */
    protected List<Object> getFeaturedItemWithHeader(List<FeaturedItem> items){
        if(items == null){
            return new ArrayList<>();
        }
        List<Object> hItems = new ArrayList<>();
        hItems.addAll(items);
        return hItems;
    }
    @Override
    protected Observable<List<FeaturedItem>> fetchContents() {
        // Shows the spinner and clears earlier error and empty states before each fetch.
        refresh.setEnabled(true);
        refresh.setRefreshing(true);
        networkError.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        tryAgain.setVisibility(View.VISIBLE);
        // TextUtils.isEmpty also covers a null query; "ab" fails with the sentinel error, while
        // "abc" is searched.
        if (!TextUtils.isEmpty(query) && query.length() >= 3) {
            try {
                // A failure to build the tracking payload is ignored, so it cannot block the
                // search.
                JSONObject props = new JSONObject().put(TARGET_QUERY, query);
                ContextInfo.getInstance().getEventsManager().trackEvent("SEARCH", props);
            } catch (JSONException e1) {
            }
            // The search call sends the signed-in user's token along with the query.
            return Repository.with().forShop().getContentDetailsFromSearch(ContextInfo.getInstance().getUserManager().getUser().getToken(), query);
        } else {
            return Observable.error(new Exception(MIN_QUERY));
        }
    }

    @Override
    public boolean handleError(Throwable error) {
        // Objects.equals tolerates errors whose message is null. The short-query case reuses the
        // network-error panel with search wording and a primary-coloured retry button, then hides
        // the pages and the button.
        if (Objects.equals(error.getMessage(), MIN_QUERY)) {
            iconConnection.setImageResource(R.drawable.placeholder_busca);
            textTitle.setText(R.string.default_min_search_error_title);
            textConnection.setText(R.string.default_min_search_error);
            Resources r = getResources();
            float pixels = r.getDimension(R.dimen.default_corner);
            UiUtils.setCustomButtonShape(tryAgain,
                    ContextInfo.getInstance().getFlavorManager().getPrimaryColor(),
                    AppUtils.getDarkenColor(ContextInfo.getInstance().getFlavorManager().getPrimaryColor()),
                    (int) pixels);
            networkError.setVisibility(View.VISIBLE);
            pages.setVisibility(View.GONE);
            tryAgain.setVisibility(View.GONE);
            return true;
        } else if (error instanceof ServicesErrorException
                && ((ServicesErrorException) error).getErrorDetailString().equals("Content.NOT_FOUND")) {
            // A service error with detail Content.NOT_FOUND is shown as an empty result rather
            // than as a failure.
            tabs.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            return true;
        } else {
            // Any other error returns false and is left unhandled here.
            return false;
        }
    }

    public void doSearch(String query) {
        // Stores the new text and hides the old results and the error panel before loadList
        // reloads with it.
        this.query = query;
        tabs.setVisibility(View.GONE);
        pages.setVisibility(View.GONE);
        networkError.setVisibility(View.GONE);
        loadList();
    }

    /**
     * Annotated so the Otto bus delivers SyncEvent to this fragment; the work is delegated to
     * handleSyncCompleted.
     */
    @Subscribe
    @Override
    public void onSyncCompleted(SyncEvent event) {
        handleSyncCompleted(event);
    }

    @Override
    protected boolean shouldShowTabs() {
        return true;
    }

    @Override
    protected boolean shouldReloadOnResume() {
        return false;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_search;
    }

    @Override
    protected boolean shouldPullToRefresh() {
        return false;
    }
}
