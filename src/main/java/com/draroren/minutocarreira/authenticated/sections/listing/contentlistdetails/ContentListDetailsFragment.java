/*
 * Lists the content tasks whose ids were passed in, optionally limited to one section, and keeps
 * their rows in step with downloads. fetchContents queries Realm for TASK and PERIODICAL records,
 * sorts them, and emits the converted list on a later main-thread turn. showContents then builds
 * or refreshes a ContentListDetailsRecyclerAdapter from two per-task maps: unfinished
 * prerequisites, and whether a download is active. On the first build it subscribes to the
 * download manager's event stream, onNext routes each event to the matching row, and onDetach
 * drops the subscription. Sync events from the Otto bus go to the base class's handler.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.contentlistdetails;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.squareup.otto.Subscribe;
import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.download.DownloadEvent;
import com.draroren.content.base.model.Content;
import com.draroren.content.base.model.ContentTask;
import com.draroren.content.base.utils.UiThreadExecutor;
import com.draroren.contentsync.SyncEvent;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.baseui.BaseActivity;
import com.draroren.minutocarreira.authenticated.sections.AbstractListingFragment;
import com.draroren.minutocarreira.authenticated.sections.FilteredPage;
import com.draroren.minutocarreira.initializer.content.CarreiraContentModel;
import com.draroren.minutocarreira.initializer.content.CarreiraContentRealm;
import com.draroren.minutocarreira.initializer.content.CarreiraContentRealmConverter;

import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.subjects.PublishSubject;

/**
 * Fragment for content details list page
 */
public class ContentListDetailsFragment extends AbstractListingFragment<ContentTask> {

    /**
     * Model
     */
    protected String title;
    /**
     * Task ids to show, taken from the arguments; fetchContents passes them to a Realm "in"
     * filter, so this must be set before fetching.
     */
    protected List<Integer> contentTaskIdList;

    //Recycler view
    private RecyclerView list;

    /**
     * Download event subscription; null until the first adapter is built, and kept while active so
     * that repeat calls add no second listener.
     */
    private Subscription subscription = null;

    @Override
    protected boolean shouldShowTabs() {
        return false;
    }

    /**
     * Packs the arguments under the activity's keys; the section id is stored too, although
     * injectExtras below reads only the title and the id list.
     */
    public static ContentListDetailsFragment newInstance(int sectionId, String title, ArrayList<Integer> contentTaskIdList) {
        ContentListDetailsFragment fragment = new ContentListDetailsFragment();

        Bundle arguments = new Bundle();
        arguments.putString(ContentListDetailsActivity.TARGET_TITLE, title);
        arguments.putInt(ContentListDetailsActivity.TARGET_SECTION_ID, sectionId);
        arguments.putIntegerArrayList(ContentListDetailsActivity.TARGET_CONTENT_TASK_ID_LIST, contentTaskIdList);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Arguments are read after the base view is created; refresh is the base class's
        // pull-to-refresh view, colored from the host activity, which must be a BaseActivity.
        injectExtras();

        refresh.setColorSchemeColors(((BaseActivity) getActivity()).getPrimaryColor(), ((BaseActivity) getActivity()).getSecondaryColor(), ((BaseActivity) getActivity()).getTertiaryColor());

        return view;
    }

    @Override
    protected void injectExtras() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey(ContentListDetailsActivity.TARGET_TITLE)) {
                title = arguments.getString(ContentListDetailsActivity.TARGET_TITLE);
            }
            if (arguments.containsKey(ContentListDetailsActivity.TARGET_CONTENT_TASK_ID_LIST)) {
                contentTaskIdList = arguments.getIntegerArrayList(ContentListDetailsActivity.TARGET_CONTENT_TASK_ID_LIST);
            }
        }
        super.injectExtras();
    }

    @Override
    protected boolean shouldPullToRefresh() {
        return false;
    }

    @Override
    protected List<FilteredPage<ContentTask>> filters() {
        List<FilteredPage<ContentTask>> list = new ArrayList<>();
        list.add(new FilteredPage<>("Todos", "", (contentTask) -> true, emptyImageResource(), emptyMessage()));

        return list;
    }

    public void initSubscription(final List<ContentTask> contentTaskList) {

        if (subscription == null || subscription.isUnsubscribed()) {
            // Events with task id 0 always pass; others pass only if the list holds an element
            // equal to a Content built from the event's task id, so matching depends on how those
            // types define equals.
            subscription = ContextInfo.getInstance()
                    .getDownloadManager()
                    .getDownloadEventPublisher()
                    .filter(event -> event.getContentTaskId() == 0 || contentTaskList.contains(new Content(event.getContentTaskId())))
                    .subscribe(this::onNext);
        }
    }

    /**
     * Handles one download event on the UI thread, in three cases. An error resets every visible
     * row with -1. A positive task id updates the row whose stable id equals that id. Otherwise,
     * the task is looked up from the content id, and that row gets both the task and the progress.
     */
    private void onNext(final DownloadEvent download) {
        if (isAdded()) {
            if (download.getThrowable() != null) {
                UiThreadExecutor.runTask("", () -> {
                    // Checked again because the fragment may have been removed before the posted
                    // task runs.
                    if (isAdded()) {
                        for (int i = 0; i < list.getChildCount(); i++) {
                            ((ContentListDetailsItemView) list.getChildAt(i)).handleDownloadInfo(-1);
                        }
                    }
                }, 0);
            } else if (download.getContentTaskId() > 0) {
                UiThreadExecutor.runTask("", () -> {
                    try {
                        // The adapter's stable ids are task ids, so the event's task id finds the
                        // row directly; a null holder means the row is not laid out and is
                        // skipped.
                        RecyclerView.ViewHolder holder = list.findViewHolderForItemId(download.getContentTaskId());

                        if (holder != null) {
                            ContentListDetailsItemView view = (ContentListDetailsItemView) holder.itemView;
                            view.handleDownloadInfo(download.getProgress());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, 0);
            } else {
                UiThreadExecutor.runTask("", () -> {
                    // The event has no positive task id, so the task is resolved from the content
                    // id; a null result skips the update.
                    ContentTask contentTask = (ContentTask) ContextInfo.getInstance().getContentManager().getContentTaskByContentId(download.getContentId());

                    if (contentTask != null) {
                        try {
                            RecyclerView.ViewHolder holder = list.findViewHolderForItemId(contentTask.getId());

                            if (holder != null) {
                                ContentListDetailsItemView view = (ContentListDetailsItemView) holder.itemView;
                                view.handleDownloadInfo(contentTask, download.getProgress());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, 0);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Stops download updates once the fragment leaves its activity; initSubscription can
        // create a new subscription later.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    protected void showContents(List<ContentTask> contentTasks, RecyclerView list, FilteredPage filter) {
        this.list = list;

        // Closes the screen when there are no results, or when the activity's running task is set
        // and missing from the new results.
        if (contentTasks == null || (((ContentListDetailsActivity) getActivity()).getRunningContent() != null && !(contentTasks.contains(((ContentListDetailsActivity) getActivity()).getRunningContent())))) {
            getActivity().onBackPressed();
        } else {

            ((SimpleItemAnimator) list.getItemAnimator()).setSupportsChangeAnimations(false);

            // On the first call this sets up the layout, the adapter and the download
            // subscription; later calls only hand fresh maps to the existing adapter.
            if (list.getAdapter() == null) {
                list.setLayoutManager(new LinearLayoutManager(fragmentListener.getActivity()));
                list.setHasFixedSize(true);
                list.setAdapter(new ContentListDetailsRecyclerAdapter(ContentListDetailsFragment.this, getContentWithPrerequisites(contentTasks), getContentWithProgressActive(contentTasks), ((BaseActivity) getActivity()).getPrimaryColor(), ((BaseActivity) getActivity()).getSecondaryColor(), ((BaseActivity) getActivity()).getTertiaryColor()));

                // The subscription's filter keeps this first list; lists from later refreshes do
                // not reach it.
                initSubscription(contentTasks);
            } else {
                ((ContentListDetailsRecyclerAdapter) list.getAdapter()).refresh(getContentWithPrerequisites(contentTasks), getContentWithProgressActive(contentTasks));
            }

            // Pull-to-refresh stays off, and its spinner is cleared once rows are shown.
            refresh.setEnabled(false);
            refresh.setRefreshing(false);
        }
    }

    /**
     * Maps each task to whether the download manager reports an active download for it;
     * LinkedHashMap keeps the query order.
     */
    protected Map<ContentTask, Boolean> getContentWithProgressActive(List<ContentTask> contentTasks) {
        // Null input gives an empty map.
        if (contentTasks == null) {
            return new HashMap<>();
        }

        Map<ContentTask, Boolean> map = new LinkedHashMap<>();

        for (ContentTask contentTask : contentTasks) {
            map.put(contentTask, ContextInfo.getInstance()
                    .getDownloadManager()
                    .isDownloadActive(contentTask));
        }

        return map;
    }

    /**
     * For each task, collects the prerequisites that are not yet complete: null when the task has
     * no prerequisite list, otherwise the Content records found with progress below 100. For
     * example, prerequisites [5, 7], where task 5 is at 100 and task 7 is at 40, give a list
     * holding only task 7's content; ids with no record are skipped. Insertion order matters
     * because the adapter takes its row order from this map's keys.
     */
    protected Map<ContentTask, List<Content>> getContentWithPrerequisites(List<ContentTask> contentTasks) {
        if (contentTasks == null) {
            return new HashMap<>();
        }

        Map<ContentTask, List<Content>> map = new LinkedHashMap<>();
        List<Content> prerequisites;

        for (ContentTask contentTask : contentTasks) {
            prerequisites = null;

            if (contentTask.getPrerequisitesList() != null) {
                prerequisites = new ArrayList<>();
                Content temp;

                for (Integer prerequisite : contentTask.getPrerequisitesList()) {
                    temp = getContentManager().getContentByTaskId(prerequisite);

                    if (temp != null && temp.getProgress() < 100) {
                        prerequisites.add(getContentManager().getContentByTaskId(prerequisite));
                    }
                }
            }

            map.put(contentTask, prerequisites);
        }

        return map;
    }

    /**
     * Method to fetch the contents
     *
     * @return the contents
     */
    @Override
    protected Observable<List<ContentTask>> fetchContents() {
        // A PublishSubject delivers only to subscribers present at emission time, so the result is
        // posted to the handler and sent on a later looper turn, after the caller has had the
        // chance to subscribe to the returned observable.
        final PublishSubject<List<ContentTask>> publisher = PublishSubject.create();

        try {
            //Query the listed tasks, filtered by section when one is set
            RealmQuery<CarreiraContentRealm> contentsQuery = getContentManager().getRealm().where(CarreiraContentRealm.class)
                    .in("type", new String[]{"TASK", "PERIODICAL"})
                    .in("taskId", contentTaskIdList.toArray(new Integer[]{}));

            // A sectionId of 0 means no section filter; otherwise the record's sectionList must
            // contain the id.
            if (sectionId != 0) {
                contentsQuery.equalTo("sectionList.value", sectionId);
            }

            // Sorted by status, then by order, both ascending: status 0 order 2 comes before
            // status 0 order 5, which comes before status 1 order 1.
            final RealmResults<CarreiraContentRealm> data = contentsQuery.findAll()
                    .sort(new String[]{"status", "order"}, new Sort[]{Sort.ASCENDING, Sort.ASCENDING});

            new Handler().post(() -> publisher.onNext(CarreiraContentRealmConverter.fromRealmList(data)));
        } catch (Exception e) {
            // Any failure here, including a null contentTaskIdList, is printed and reported as an
            // error with a null throwable.
            e.printStackTrace();
            publisher.onError(null);
        }

        return publisher;
    }

    public CarreiraContentModel getContentManager() {
        // Casts the shared content manager to this app's model, which exposes Realm access and
        // lookups by task id.
        return (CarreiraContentModel) ContextInfo.getInstance().getContentManager();
    }

    protected String emptyMessage() {
        return getString(R.string.default_no_content_found_error);
    }

    @Override
    @Subscribe
    public void onSyncCompleted(final SyncEvent syncEvent) {
        // Otto delivers the bus event here, and the base class's handler does the work.
        handleSyncCompleted(syncEvent);
    }

    protected int emptyImageResource() {
        return R.drawable.placeholder_estante_vazia;
    }
}
