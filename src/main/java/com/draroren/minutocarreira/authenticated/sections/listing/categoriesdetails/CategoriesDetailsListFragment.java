/*
 * Shows a paged list of featured items for one featured entry, which may be a category with
 * sub-category tabs, a content list or a content filter, and re-queries when the sort order or tab
 * changes. fetchAndTreatContents subscribes to fetchContents on the UI thread, and showContents,
 * the override that receives loaded items, builds the adapter the first time and later appends or
 * replaces rows. The fields actualPage, isLoading, contents, shopListSort and actualSubCategory
 * are shared by these paths. Every sort or tab change resets actualPage to 1 and clears contents
 * before fetching, while a scroll to a trailing "PAGINATION" row increments actualPage. Errors on
 * later pages keep the list and mark its pagination row instead of taking the base error path.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.categoriesdetails;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.melrario.contextfeatured.model.FeaturedItem;
import br.com.melrario.contextfeatured.model.values.FEATURED_ACTION_TYPE;
import br.com.draroren.contextcategories.model.Category;

import com.squareup.otto.Subscribe;
import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.interfaces.OnFragmentShowListener;
import com.draroren.content.base.utils.UiThreadExecutor;
import com.draroren.contentsync.SyncEvent;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.baseui.BaseActivity;
import com.draroren.minutocarreira.authenticated.repository.Repository;
import com.draroren.minutocarreira.authenticated.sections.AbstractListingFragment;
import com.draroren.minutocarreira.authenticated.sections.FilteredPage;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;

public class CategoriesDetailsListFragment extends AbstractListingFragment<FeaturedItem> implements CategoriesDetailsSortFragment.OnChangeSortOrderListener, TabListHeaderItemView.OnChangeTabListener  {
    /**
     * Bundle key under which newInstance stores the featured item that injectExtras reads back.
     */
    public static final String TARGET_FEATURED_ITEM = "featuredItem";

    /**
     * Its action selects the fetch path in fetchContents, and its parameters hold either a
     * category id parsed as an int or a filter string.
     */
    protected FeaturedItem featuredItem;

    private OnFragmentShowListener onFragmentShowListener;
    /**
     * Copy of the first items shown since the last reset; showContents fills it only while it is
     * null, and loadMore, sort changes and tab changes set it back to null.
     */
    private List<FeaturedItem> contents;
    /**
     * Rows backing the adapter, the same list object handed to CategoriesRecyclerAdapter, so every
     * change here must be followed by a notify call; it mixes FeaturedItem rows with a
     * CATEGORIES_LIST_SORT header and a List of sub-categories.
     */
    private List<Object> itemList;
    private CATEGORIES_LIST_SORT shopListSort;

    /**
     * One-based page that fetchContents requests; page 1 means showContents replaces the rows, and
     * a higher page means it appends them.
     */
    private int actualPage = 1;
    /**
     * Set when a scroll triggers loadMore and cleared when a page is shown or fails, so one
     * trailing pagination row cannot start several requests.
     */
    private boolean isLoading;

    private Subscription subscription;
    private RecyclerView list;

    /**
     * Selected sub-category tab; while it is null, fetchContents queries the featured item's own
     * category id.
     */
    private Category actualSubCategory;

    /**
     * Stores the item as a parcelable argument so it can be read back from the fragment's
     * arguments by injectExtras.
     */
    public static CategoriesDetailsListFragment newInstance(FeaturedItem category) {
        CategoriesDetailsListFragment fragment = new CategoriesDetailsListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(TARGET_FEATURED_ITEM, category);
        fragment.setArguments(bundle);
        return fragment;
    }

    public CategoriesDetailsListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container,  savedInstanceState);
        // The host must be a BaseActivity, because the spinner colors come from it.
        refresh.setColorSchemeColors(((BaseActivity)getActivity()).getPrimaryColor(), ((BaseActivity) getActivity()).getSecondaryColor(), ((BaseActivity) getActivity()).getTertiaryColor());
        // The sort order starts at RECENT each time the view is created.
        shopListSort = CATEGORIES_LIST_SORT.RECENT;

        return view;
    }

    @Override
    protected void injectViews(View view) {
        super.injectViews(view);
    }

    @Override
    protected void injectExtras() {
        // Without the featured item no list can be fetched, so a missing bundle or key finishes
        // the host activity; super.injectExtras still runs afterwards.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(TARGET_FEATURED_ITEM)) {
                featuredItem = bundle.getParcelable(TARGET_FEATURED_ITEM);

            } else {
                getActivity().finish();
            }
        } else {
            getActivity().finish();
        }

        super.injectExtras();
    }

    /**
     * Builds a new FeaturedItem for each element from its getters, keeping order and size; the
     * outer objects are new, but their fields hold whatever the getters return.
     */
    public static List<FeaturedItem> cloneList(List<FeaturedItem> list) {
        List<FeaturedItem> clonedList = new ArrayList<>(list.size());
        for (FeaturedItem item : list) {
            clonedList.add(new FeaturedItem(item.getTitle(), item.getSubTitle(), item.getTag(), item.getAction(), item.getImageUrl(), item.getParameters(), item.getContents(), item.getStatus()));
        }
        return clonedList;
    }

    @Override
    protected void showContents(List<FeaturedItem> contents, final RecyclerView list, FilteredPage page) {
        // Only the first page after a reset is kept here; later calls leave this copy untouched
        // until contents is cleared again.
        if(this.contents == null){
            this.contents = cloneList(contents);
        }

        if(this.list == null){
            this.list = list;
        }

        // All list and adapter changes happen inside this task, queued through UiThreadExecutor
        // with a delay of 0.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // On the first load, the rows are built with their headers and the adapter is
                // created with this fragment as both sort and tab listener.
                if (list.getAdapter() == null) {
                    itemList = getFeaturedItemWithHeader(contents);
                    list.setLayoutManager(new LinearLayoutManager(fragmentListener.getActivity()));
                    list.setHasFixedSize(true);
                    list.setAdapter(new CategoriesRecyclerAdapter<>(fragmentListener.getActivity(), itemList, ((BaseActivity)getActivity()).getPrimaryColor(), ((BaseActivity) getActivity()).getSecondaryColor(), ((BaseActivity) getActivity()).getTertiaryColor(), getChildFragmentManager(), CategoriesDetailsListFragment.this, CategoriesDetailsListFragment.this));
                    list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);

                        }

                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                            // More is loaded only when no request is pending and the last row is
                            // the "PAGINATION" item, which marks that another page exists.
                            if(!isLoading && itemList != null && !itemList.isEmpty() &&  itemList.get(itemList.size() -1) instanceof FeaturedItem && ((FeaturedItem)itemList.get(itemList.size() -1)).getAction().equals("PAGINATION")) {
                                // Fires once the last row is fully visible; for example, with 12
                                // rows it fires when position 11 is completely on screen.
                                if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == itemList.size() - 1) {
                                    isLoading = true;
                                    loadMore();
                                }
                            }
                        }
                    });
                }else{
                    // For a later page, the trailing pagination row is dropped and the new items
                    // take its place; with 12 rows, removing position 11 leaves 11 rows, so the
                    // removal is notified at 11 and 10 new items are inserted at positions 11 to
                    // 20.
                    if(actualPage > 1){
                        itemList.remove(itemList.size() - 1);
                        int scrollPosition = itemList.size();
                        list.getAdapter().notifyItemRemoved(scrollPosition);
                        itemList.addAll(contents);
                        list.getAdapter().notifyItemRangeInserted(scrollPosition, contents.size());
                    }else{
                        // Page 1 after a reset rebuilds all rows with fresh headers inside the
                        // same list object the adapter holds.
                        itemList.clear();
                        itemList.addAll(getFeaturedItemWithHeader(contents));
                        list.getAdapter().notifyDataSetChanged();
                    }
                }

                // Clears the loading flag and hides the refresh spinner, which fetchContents shows
                // only for page 1.
                isLoading = false;
                refresh.setEnabled(false);
                refresh.setRefreshing(false);
            }
        }, 0);
    }

    /**
     * Nothing is cleared from the rows here; showContents appends the next page because actualPage
     * is now above 1.
     */
    private void loadMore() {
        actualPage++;
        contents = null;
        fetchAndTreatContents();
    }

    /**
     * An empty input gets no sort header, and for CATEGORY_LIST a non-empty sub-category list goes
     * first; for example, 3 items and 2 sub-categories give [list of 3 tabs including the root,
     * sort, item1, item2, item3].
     */
    protected List<Object> getFeaturedItemWithHeader(List<FeaturedItem> listIn) {
        if (listIn == null) {
            return new ArrayList<>();
        }

        List<Object> list = new ArrayList<>();
        list.addAll(listIn);

        if (!list.isEmpty()) {
            list.add(0, shopListSort);
        }

        // Only CATEGORY_LIST entries get sub-category tabs, and the category is looked up by the
        // id held in the item's parameters.
        if(FEATURED_ACTION_TYPE.getEnum(featuredItem.getAction()).equals(FEATURED_ACTION_TYPE.CATEGORY_LIST)) {
            Category category = (Category) ContextInfo.getInstance().getCategoryManager().getCategory(Integer.parseInt(featuredItem.getParameters()));

            List<Category> contents = category.getSubCategories();

            if(!contents.isEmpty()){
                // The root tab carries the parent category's id, so choosing it lists the parent
                // category itself.
                contents.add(0, new Category(category.getId(), getString(R.string.categories_default_root_name), null, null,0, false, null, null));
                // The root becomes the default tab only when none is selected, so a chosen tab
                // survives a rebuild.
                if(actualSubCategory == null){
                    actualSubCategory = contents.get(0);
                }

                // Moves the refresh spinner down by a dimension resource while the tab header is
                // shown.
                refresh.setProgressViewOffset(false, getResources().getDimensionPixelSize(R.dimen.refresh_category_margin_top), getResources().getDimensionPixelSize(R.dimen.refresh_category_margin_top));

                list.add(0, contents);
            }
        }

        return list;
    }

    @Override
    protected List<FilteredPage<FeaturedItem>> filters() {
        List<FilteredPage<FeaturedItem>> filters = new ArrayList<>();
        // A single filter that accepts every item, with the empty-shelf placeholder and the
        // default no-content message.
        filters.add(new FilteredPage<>("Todos", "", feedInfo -> true, R.drawable.placeholder_estante_vazia, getString(R.string.default_no_content_found)));
        return filters;
    }

    @Override
    protected Observable<List<FeaturedItem>> fetchContents() {
        if(actualPage == 1) {
            refresh.setEnabled(true);
            refresh.setRefreshing(true);
        }

        // Clears any error shown on the pagination row before a new request; list stays null until
        // showContents has run once.
        if(list != null) {
            ((CategoriesRecyclerAdapter)list.getAdapter()).setHasError(false);
        }
        switch (FEATURED_ACTION_TYPE.getEnum(featuredItem.getAction())){

            case CATEGORY_LIST:
            case CONTENT_LIST:
                // With no tab selected, the featured item's own category id is queried; otherwise
                // the tab's id, looked up again through the category manager.
                if(actualSubCategory == null) {
                    return Repository.with().forShop().getContentDetailsFromCategory(ContextInfo.getInstance().getUserManager().getUser().getToken(), Integer.parseInt(featuredItem.getParameters()), actualPage, shopListSort.getSortId());
                }else{
                    Category category = (Category) ContextInfo.getInstance().getCategoryManager().getCategory(actualSubCategory.getId());

                    return Repository.with().forShop().getContentDetailsFromCategory(ContextInfo.getInstance().getUserManager().getUser().getToken(), category.getId(), actualPage, shopListSort.getSortId());
                }

            // Filter queries pass the raw parameter string and take neither page nor sort.
            case CONTENT_FILTER:
                return Repository.with().forShop().getContentDetailsFromFilter(ContextInfo.getInstance().getUserManager().getUser().getToken(), featuredItem.getParameters());
            default:
                // Unknown action types return an error observable rather than throwing here.
                return Observable.error(new Exception("Failed to handle type"));
        }
    }

    @Override
    @Subscribe
    public void onSyncCompleted(SyncEvent event) {
        handleSyncCompleted(event);
    }

    @Override
    public void onChangeSortOrder(CATEGORIES_LIST_SORT shopListSort) {
        // Picking the current sort again does nothing; any other sort restarts from page 1 with
        // contents cleared.
        if(this.shopListSort.equals(shopListSort)){
            return;
        }
        refresh.setRefreshing(true);

        this.shopListSort = shopListSort;
        actualPage = 1;
        contents = null;
        fetchAndTreatContents();
    }

    @Override
    protected void onError(Throwable throwable) {
        // On a later page, the shown rows are kept and the pagination row is flagged instead of
        // taking the base error path; the page steps back only when the row is not already in
        // error, so a failed page 3 leaves actualPage at 2 and the next loadMore asks for page 3
        // again.
        if(actualPage > 1){
            if(!((CategoriesRecyclerAdapter)list.getAdapter()).hasError()) {
                actualPage--;
            }
            isLoading = false;
            ((CategoriesRecyclerAdapter)list.getAdapter()).setHasError(true);
        }else {
            // Failures on page 1 go to the base error handling.
            super.onError(throwable);
        }
    }

    @Override
    protected void fetchAndTreatContents() {
        // Skips the request when the fragment is detached, since the subscription is started
        // through the activity's UI thread.
        if(getActivity() == null){
            return;
        }
        getActivity().runOnUiThread(() -> {
            // The subscription is kept so that a tab change can cancel it.
            subscription = fetchContents().subscribe(onSubscribe(), onError());
        });
    }

    @Override
    public void OnChangeTabListener(Category selected) {
        // When nothing was selected yet, the tapped tab is adopted, and the equality check below
        // then returns without fetching.
        if(actualSubCategory == null) {
            actualSubCategory = selected;
        }

        if(actualSubCategory.equals(selected)){
            return;
        }

        // Cancels the request in flight so a late result for the old tab is not shown.
        if(!subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

        actualSubCategory = selected;
        refresh.setRefreshing(true);
        actualPage = 1;
        contents = null;
        // The fetch is posted through the list 500 ms later.
        list.postDelayed(() -> fetchAndTreatContents(), 500);
    }

    @Override
    public Category getSelectedTab() {
        return actualSubCategory;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_categories_details_list;
    }

    /**
     * This list uses no base tabs, no reload on resume and no pull-to-refresh; the spinner is
     * driven only by fetchContents and showContents.
     */
    @Override
    protected boolean shouldShowTabs() {
        return false;
    }

    @Override
    protected boolean shouldReloadOnResume() {
        return false;
    }

    @Override
    protected boolean shouldPullToRefresh() {
        return false;
    }
}
