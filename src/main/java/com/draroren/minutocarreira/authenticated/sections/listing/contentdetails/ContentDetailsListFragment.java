/*
 * Lists the contents of one content task as rows, with no tabs and a single filter that accepts
 * every item. newInstance packs the section id and task into the arguments, injectExtras reads the
 * task back, and fetchContents loads the task's contents. showContents builds the recycler adapter
 * on first delivery and afterwards refreshes it, each time with two ordered maps keyed by content:
 * the prerequisites not yet finished and whether a download is running. Otto bus events for
 * downloads and media are passed to the adapter on the UI thread, and sync events go to the base
 * class handler.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.contentdetails;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;
import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.download.DownloadEvent;
import com.draroren.content.base.model.Content;
import com.draroren.content.base.model.ContentTask;
import com.draroren.content.base.utils.MediaEvent;
import com.draroren.contentsync.SyncEvent;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.sections.AbstractListingFragment;
import com.draroren.minutocarreira.authenticated.sections.FilteredPage;
import com.draroren.minutocarreira.authenticated.sections.listing.AbstractDetailsActivity;
import com.draroren.minutocarreira.initializer.content.CarreiraContentModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

public class ContentDetailsListFragment extends AbstractListingFragment<Content> {

    /**
     * Argument key under which newInstance stores the task and injectExtras reads it back.
     */
    public static final String TARGET_CONTENT_TASK = "contentTask";

    protected ContentTask contentTask;
    private RecyclerView list;

    public static ContentDetailsListFragment newInstance(int sectionId, ContentTask contentTask) {
        ContentDetailsListFragment fragment = new ContentDetailsListFragment();
        Bundle args = new Bundle();
        args.putInt("sectionId", sectionId);
        args.putParcelable(TARGET_CONTENT_TASK, contentTask);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void injectExtras() {
        Bundle args = getArguments();
        if (args != null && args.containsKey(TARGET_CONTENT_TASK)) {
            // The task is read before the base class processes its own extras.
            contentTask = args.getParcelable(TARGET_CONTENT_TASK);
        }
        super.injectExtras();
    }

    @Override
    protected void showContents(final List<Content> contents, final RecyclerView recyclerView, FilteredPage fiteredPage) {
        // Keeps the recycler view so the refresh methods can reach its adapter; they do nothing
        // until showContents has run once.
        list = recyclerView;
        // The first delivery creates the adapter with the flavor colors; later deliveries keep
        // that adapter and only hand it recomputed maps.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(fragmentListener.getActivity()));
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(new ContentDetailsRecyclerAdapter(fragmentListener.getActivity(),
                    contentTask,
                    getContentWithPrerequisites(contents),
                    getContentWithProgressActive(contents),
                    ContextInfo.getInstance().getFlavorManager().getPrimaryColor(),
                    ContextInfo.getInstance().getFlavorManager().getSecondaryColor(),
                    ContextInfo.getInstance().getFlavorManager().getTertiaryColor()
                ));
        } else {
            // When hosted by a details activity, that activity is refreshed as well before the
            // rows are.
            if (fragmentListener.getActivity() instanceof AbstractDetailsActivity) {
                ((AbstractDetailsActivity) fragmentListener.getActivity()).refreshActivity();
            }
            ((ContentDetailsRecyclerAdapter) recyclerView.getAdapter()).refresh(
                    getContentWithPrerequisites(contents),
                    getContentWithProgressActive(contents)
            );
        }
    }

    public void refreshDownloadStatus(DownloadEvent event) {
        if (list != null && list.getAdapter() != null) {
            ((ContentDetailsRecyclerAdapter) list.getAdapter()).refresh(event);
        }
    }

    public void refreshMediaStatus(MediaEvent event) {
        if (list != null && list.getAdapter() != null) {
            ((ContentDetailsRecyclerAdapter) list.getAdapter()).refresh(event);
        }
    }

    /**
     * Rebinds every row without recomputing the prerequisite or download maps.
     */
    public void refreshList() {
        if (list != null && list.getAdapter() != null) {
            list.getAdapter().notifyDataSetChanged();
        }
    }

    @NonNull
    protected Map<Content, List<Content>> getContentWithPrerequisites(final List<Content> contents) {
        // A null list gives an empty map, so callers always get a non-null result.
        if (contents == null) {
            return new HashMap<>();
        }
        // A linked map keeps the fetched order, so the map iterates in list order.
        Map<Content, List<Content>> contentWithPrerequisites = new LinkedHashMap<>();
        for (Content content : contents) {
            // Stays null when the content has no prerequisite list, as distinct from an empty list
            // when every prerequisite is finished.
            List<Content> preRequisitesNotDone = null;
            if (content.getPrerequisitesList() != null) {
                preRequisitesNotDone = new ArrayList<>();
                for (Integer preRequisiteId : content.getPrerequisitesList()) {
                    Content preRequisiteContent = getContentManager().getContentById(preRequisiteId);
                    // Unknown prerequisite ids are skipped; for prerequisites 4 and 7 where 4 is
                    // at 100 and 7 is at 60, the list holds only 7.
                    if (preRequisiteContent != null && preRequisiteContent.getProgress() < 100) {
                        preRequisitesNotDone.add(getContentManager().getContentById(preRequisiteId));
                    }
                }
            }
            contentWithPrerequisites.put(content, preRequisitesNotDone);
        }
        return contentWithPrerequisites;
    }

    @NonNull
    protected Map<Content, Boolean> getContentWithProgressActive(final List<Content> contents) {
        if (contents == null) {
            return new HashMap<>();
        }
        Map<Content, Boolean> contentWithProgress = new LinkedHashMap<>();
        for (Content content : contents) {
            // Download state is a snapshot taken when the map is built; later changes arrive
            // through download events.
            contentWithProgress.put(content, ContextInfo.getInstance().getDownloadManager().isDownloadInProgress(content));
        }
        return contentWithProgress;
    }

    @Override
    protected List<FilteredPage<Content>> filters() {
        List<FilteredPage<Content>> pages = new ArrayList<>();

        // One page with a predicate that accepts every item, which together with the disabled tabs
        // leaves a single unfiltered list.
        pages.add(new FilteredPage<>("Todos", "", i -> true, emptyImageResource(), emptyMessage()));

        return pages;
    }

    @Override
    protected Observable<List<Content>> fetchContents() {
        // When the task itself is not in the content manager, an empty list is emitted instead of
        // querying its children.
        if (ContextInfo.getInstance().getContentManager().getContentById(contentTask.getId()) == null) {
            return Observable.just(new ArrayList<>());
        } else {
            return getContentManager().getContentsObservableFlatten(contentTask.getId());
        }
    }

    /**
     * The cast requires the global content manager to be a CarreiraContentModel.
     */
    private CarreiraContentModel getContentManager() {
        return ((CarreiraContentModel) ContextInfo.getInstance().getContentManager());
    }

    @Override
    protected boolean shouldShowTabs() {
        return false;
    }

    protected String emptyMessage() {
        return getString(R.string.default_count_not_access_error);
    }

    protected int emptyImageResource() {
        return R.drawable.placeholder_sem_imagem_grande;
    }

    @Subscribe
    public void onDownloadProgressChanged(final DownloadEvent event) {
        // Events arriving while the fragment is detached are dropped, since there is no activity
        // to post to.
        if (isAdded()) {
            if (event.isHasError() || event.isFinished()) {
                // An error or a finished download rebuilds the options menu, but only when hosted
                // by ContentDetailsActivity.
                if (isAdded() && getActivity() instanceof ContentDetailsActivity) {
                    getActivity().invalidateOptionsMenu();
                }
            }
            // Otto delivers on the posting thread, so the adapter update is moved to the UI
            // thread.
            getActivity().runOnUiThread(() -> refreshDownloadStatus(event));
        }
    }

    @Subscribe
    public void onMediaStatusChanged(MediaEvent event) {
        // Media events are ignored when hosted by ContentDetailsActivity; otherwise they refresh
        // the rows on the UI thread.
        if (isAdded() && !(getActivity() instanceof ContentDetailsActivity)) {
            getActivity().runOnUiThread(() -> refreshMediaStatus(event));
        }
    }

    @Override
    @Subscribe
    public void onSyncCompleted(SyncEvent syncEvent) {
        handleSyncCompleted(syncEvent);
    }

    @Override
    protected boolean shouldPullToRefresh() {
        return false;
    }

    @Override
    protected boolean shouldReloadOnResume() {
        return true;
    }

}
