/*
 * Lists a section's featured rows and keeps their content cards' download progress live.
 * showContents builds the vertical list on the first call and refreshes it afterwards, then starts
 * one download-event subscription. Each event is handled on the UI thread by finding the
 * user-content row by its stable id and then the card by task id. The subscription ends in
 * onDestroyView, and sync events from the bus go to the base class handler.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.featured;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import br.com.melrario.contextfeatured.model.Featured;
import br.com.melrario.contextfeatured.model.values.FEATURED_CASE_TYPE;

import com.squareup.otto.Subscribe;
import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.download.DownloadEvent;
import com.draroren.content.base.model.ContentTask;
import com.draroren.content.base.utils.UiThreadExecutor;
import com.draroren.contentsync.SyncEvent;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.baseui.BaseActivity;
import com.draroren.minutocarreira.authenticated.sections.AbstractListingFragment;
import com.draroren.minutocarreira.authenticated.sections.FilteredPage;
import com.draroren.minutocarreira.custom.FeaturedSectionPolicy;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;

public class FeaturedListFragment extends AbstractListingFragment<Featured> {

    /**
     * Set by showContents and read by onNext to locate rows and cards.
     */
    private RecyclerView recyclerView = null;
    private Subscription subscription = null;

    public static FeaturedListFragment newInstance(int sectionId) {
        FeaturedListFragment fragment = new FeaturedListFragment();
        Bundle bundle = new Bundle();
        // Stores the section id under the "sectionId" argument key.
        bundle.putInt("sectionId", sectionId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        FeaturedSectionPolicy.onShowFeaturedSectionFragment(getContext(), sectionId);
    }

    /**
     * Subscribes only when there is no live subscription, so repeated showContents calls do not
     * stack listeners.
     */
    public void initSubscription() {
        if (subscription == null || subscription.isUnsubscribed()) {
            subscription = ContextInfo.getInstance().getDownloadManager().getDownloadEventPublisher()
                    .subscribe(downloadEvent -> this.onNext(downloadEvent), error -> {onError(error);});

        }
    }

    private void onNext(DownloadEvent downloadEvent) {
        // Outer list, then inner card: the row is found by its stable id, the card by task id,
        // which matches ContentCardRecyclerAdapter.getItemId.
        UiThreadExecutor.runTask("", () -> {
            // The task lookup, the view-holder lookup and the card update run on the UI thread,
            // and any exception in the update is caught and printed.
            ContentTask contentTask = (ContentTask) ContextInfo.getInstance().getContentManager().getContentTaskByContentId(downloadEvent.getContentId());
            // Events for content with no task are ignored.
            if (contentTask != null) {
                try {
                // stable item id of the user content row in the featured list
                FeaturedRecyclerAdapter.FeaturedViewHolder holder = (FeaturedRecyclerAdapter.FeaturedViewHolder) recyclerView.findViewHolderForItemId(FEATURED_CASE_TYPE.USERCONTENT_LIST.ordinal() + FeaturedRecyclerAdapter.ITEM_ID_OFFSET);
                    if (holder != null) {
                        // Assumes the user-content row is a ContentCardListView and its cards are
                        // ContentCardItemView; a failed cast is caught below.
                        ContentCardListView c = ((ContentCardListView) holder.itemView);
                        RecyclerView.ViewHolder holder2 = c.recyclerView.findViewHolderForItemId(contentTask.getTaskId());
                        if (holder2 != null) {
                            ((ContentCardItemView) holder2.itemView).handleDownloadInfo(contentTask, downloadEvent.getProgress());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0l);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops event delivery once the view is gone; the next showContents subscribes again.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    protected void showContents(List<Featured> toShow, RecyclerView recyclerView, FilteredPage filteredPage) {
        this.recyclerView = recyclerView;
        // The first call sets up the list; later calls keep the adapter and pass it the new rows.
        if (recyclerView.getAdapter() == null) {
            PreCachingLayoutManager mLayoutManager = new PreCachingLayoutManager(getContext(), RecyclerView.VERTICAL, false);
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Passes twice the screen height as extra layout space, e.g. 1920 pixels gives 3840.
            mLayoutManager.setExtraLayoutSpace(2 * metrics.heightPixels);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setHasFixedSize(true);

            // The same pool is handed to the adapter below, along with the screen size and colors.
            RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
            recyclerView.setRecycledViewPool(viewPool);
            // Keeps up to 20 off-screen row views cached.
            recyclerView.setItemViewCacheSize(20);
            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            recyclerView.setAdapter(new FeaturedRecyclerAdapter(getContext(), toShow, ((BaseActivity) getActivity()).getPrimaryColor(), ((BaseActivity) getActivity()).getSecondaryColor(), ((BaseActivity) getActivity()).getTertiaryColor(), metrics.widthPixels, metrics.heightPixels, viewPool));
        } else {
            ((FeaturedRecyclerAdapter) recyclerView.getAdapter()).refresh(toShow);
        }
        initSubscription();
    }

    @Override
    protected List<FilteredPage<Featured>> filters() {
        List<FilteredPage<Featured>> l = new ArrayList<>();
        l.add(new FilteredPage<>("Todos", "", input -> true, emptyImageResource(), emptyMessage()));
        return l;
    }

    @Override
    protected Observable<List<Featured>> fetchContents() {
        return ContextInfo.getInstance().getFeaturedManager().getFeaturedListObservableFromSection(sectionId);
    }

    protected int emptyImageResource() {
        return R.drawable.placeholder_estante_vazia_padding_top;
    }

    protected String emptyMessage() {
        return getString(R.string.default_no_features_found_error);
    }

    @Override
    protected boolean shouldPullToRefresh() {
        return false;
    }

    @Override
    protected boolean shouldShowTabs() {
        return false;
    }

    @Override
    protected boolean shouldReloadOnResume() {
        return false;
    }

    /**
     * Called by the event bus for each SyncEvent and handled by the base class.
     */
    @Subscribe
    @Override
    public void onSyncCompleted(SyncEvent syncEvent) {
        handleSyncCompleted(syncEvent);
    }


}
