/*
 * Shows one titled row with a horizontal list of content tasks and keeps each item's download
 * state current. setItem fills the title, then builds or refreshes the RecyclerView adapter from
 * two per-task maps: incomplete prerequisites, and whether a download is active. It then calls
 * initSubscription, which listens to the download manager's event stream and passes matching
 * events to onNext. onNext updates the affected item views on the UI thread. Window attach and
 * detach start and stop that subscription, and the last task list is kept so a reattached row can
 * subscribe again.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.content;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.download.DownloadEvent;
import com.draroren.content.base.model.Content;
import com.draroren.content.base.model.ContentTask;
import com.draroren.content.base.utils.UiThreadExecutor;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.sections.listing.contentlistdetails.ContentListDetailsActivity;
import com.draroren.minutocarreira.initializer.content.CarreiraContentModel;
import com.draroren.minutocarreira.utils.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

public class ContentTaskWithHeaderListView extends ContentBaseRowView {

    private static final int MIN_TIME_PREVENT_NOTIFICATION_UPDATE = 100;
    protected RecyclerView recyclerView;
    protected ViewGroup root;
    protected TextView name;
    protected ImageView link;
    private int minHeight;

    private Subscription subscription = null;
    /**
     * Last list given to initSubscription. It is volatile so the event filter, which runs on
     * whichever thread emits the event, sees the most recently written list.
     */
    private volatile List<ContentTask> contentTaskList = null;
    private long lastNotificationUpdateTime = 0L;

    public ContentTaskWithHeaderListView(Context context) {
        super(context);
        init();
    }


    private void init() {
        // View.inflate with this view as root attaches the layout and returns this view, so the
        // lookups in injectViews search the inflated children.
        View root = inflate(getContext(), R.layout.layout_content_list, this);
        injectViews(root);
    }

    private void injectViews(View view) {
        root = view.findViewById(R.id.root);
        name = view.findViewById(R.id.name);
        link = view.findViewById(R.id.link);
        recyclerView = view.findViewById(R.id.recycler_view);
    }

    public void initSubscription(final List<ContentTask> contentTaskList) {
        // Subscribes at most once per live subscription; the filter always reads the task list
        // from the latest call.
        this.contentTaskList = contentTaskList;
        // The list is stored before this check, so a row bound while detached still subscribes
        // later with this list.
        if (!isAttachedToWindow()) {
            // onAttachedToWindow subscribes.
            return;
        }
        if (subscription == null || subscription.isUnsubscribed()) {
            final ContentTaskWithHeaderListView view = this;
            // Only events for this row's tasks, or global ones (task id 0), are forwarded
            subscription = ContextInfo.getInstance().getDownloadManager()
                    .getDownloadEventPublisher()
                    .filter(new Func1<DownloadEvent, Boolean>() {
                        @Override
                        public Boolean call(DownloadEvent downloadEvent) {
                            return downloadEvent.getContentTaskId() == 0 ||
                                    view.contentTaskList.contains(new Content(downloadEvent.getContentTaskId()));
                        }
                    }).subscribe(new Action1<DownloadEvent>() {
                        @Override
                        public void call(DownloadEvent event) {
                            view.onNext(event);
                        }
                    });


        }
    }


    /**
     * Events are dropped while isShown is false, for example when this row or an ancestor is
     * hidden or detached. There are three cases: an error resets every laid-out item, a positive
     * task id updates that one item's progress, and anything else is resolved through the content
     * id.
     */
    private void onNext(DownloadEvent event) {
        if (isShown()) {

            if (event.getThrowable() != null) {
                // An error carries no usable progress, so each item currently laid out as a child
                // is reset with -1.
                UiThreadExecutor.runTask("", new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < recyclerView.getChildCount(); i++) {
                            ((ContentItemView)recyclerView.getChildAt(i)).handleDownloadInfo(-1);
                        }
                    }
                }, 0L);
            } else if (event.getContentTaskId() > 0) {
                // This runs on the UI thread since it touches RecyclerView holders, and any
                // exception is only printed so one bad event does not stop the stream.
                UiThreadExecutor.runTask("", new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The holder is looked up by the adapter item id matching the task id.
                            // It is null when that item is not laid out, and then the event is
                            // skipped.
                            RecyclerView.ViewHolder viewHolder = recyclerView
                                    .findViewHolderForItemId(event.getContentTaskId());

                            if (viewHolder != null) {
                                ((ContentItemView)viewHolder.itemView)
                                        .handleDownloadInfo(event.getProgress());
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, 0L);

            } else {
                // Reached for events whose task id is not positive, such as the global id 0
                // events. The task is found from the event's content id instead, and nothing
                // happens if the content manager has no task for it.
                UiThreadExecutor.runTask("", new Runnable() {
                    @Override
                    public void run() {
                        final ContentTask contentTask = ((ContentTask)ContextInfo.getInstance()
                                .getContentManager().getContentTaskByContentId(event.getContentId()));

                        if (contentTask != null) {
                            try {
                                // Here the holder key is the resolved task's getId, and the
                                // two-argument handleDownloadInfo also receives that task.
                                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForItemId(contentTask.getId());
                                if (viewHolder != null) {
                                    ((ContentItemView)viewHolder.itemView).handleDownloadInfo(contentTask, event.getProgress());
                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }, 0);

            }
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);

        // Any child removal ends the subscription, not only detaching this row. initSubscription
        // creates a new one on the next setItem or window attach.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Pairs with onDetachedFromWindow: the task list from the last bind is used to subscribe
        // again when the row returns to a window.
        super.onAttachedToWindow();
        if (contentTaskList != null) {
            initSubscription(contentTaskList);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void setItem(final ContentTaskWithHeader store, final Fragment fragment, final int sectionId) {
        name.setText(store.getTitle());

        link.setColorFilter(getTertiaryColor(), PorterDuff.Mode.SRC_ATOP);

        if (recyclerView.getAdapter() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);

            recyclerView.setAdapter(new ContentRecyclerAdapter(fragment,
                    getContentWithPrerequisites(store.getContentTaskList()),
                    getContentWithProgressActive(store.getContentTaskList()),
                    getPrimaryColor(), getSecondaryColor(), getTertiaryColor()));
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Reapplies the primary color to the list's edge effect each time the scroll
                    // state changes.
                    UiUtils.setEdgeColor(recyclerView, getPrimaryColor());
                }
            });
            initSubscription(store.getContentTaskList());
        } else {
            ((ContentRecyclerAdapter)recyclerView.getAdapter()).refresh(getContentWithPrerequisites(store.getContentTaskList()), getContentWithProgressActive(store.getContentTaskList()));
            initSubscription(store.getContentTaskList());
            // After the refresh, each visible item is reset with -1 on the UI thread, the same
            // reset used for error events.
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < recyclerView.getChildCount(); i++) {
                        ((ContentItemView)recyclerView.getChildAt(i))
                                .handleDownloadInfo(-1);
                    }
                }
            }, 0L);
        }

        // The listener is replaced on each bind, so a click uses the store, fragment and sectionId
        // from the latest setItem.
        link.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(fragment.getContext(), ContentListDetailsActivity.class);
                intent.putExtra("sectionId", sectionId);
                intent.putExtra("title", store.getTitle());


                // The detail screen receives the tasks' getTaskId values in list order, with
                // duplicates kept; for example, task ids 5 and 8 give [5, 8].
                ArrayList<Integer> contentTaskIdList = new ArrayList<>();

                for (ContentTask contentTask : store.getContentTaskList()) {
                    contentTaskIdList.add(contentTask.getTaskId());
                }

                intent.putExtra("contentTaskIdList", contentTaskIdList);
                fragment.startActivity(intent);
            }
        });
    }

    /**
     * Maps each task, in list order through LinkedHashMap, to whether the download manager reports
     * its download as active. A null list gives an empty map, and equal tasks collapse into one
     * entry holding the later value.
     */
    protected Map<ContentTask, Boolean> getContentWithProgressActive(List<ContentTask> contentTaskList) {
        if (contentTaskList == null) {
            return new HashMap<>();
        }

        Map<ContentTask, Boolean> map = new LinkedHashMap<>();

        for (ContentTask contentTask : contentTaskList) {
            map.put(contentTask, ContextInfo.getInstance().getDownloadManager().isDownloadActive(contentTask));
        }

        return map;
    }

    /**
     * Maps each task, in list order, to its incomplete prerequisite contents, and a null list
     * gives an empty map. A task whose prerequisite list is null maps to null, while an empty
     * prerequisite list maps to an empty list.
     */
    protected Map<ContentTask, List<Content>> getContentWithPrerequisites(List<ContentTask> contentTaskList) {

        if (contentTaskList == null) {
            return new HashMap<>();
        }

        Map<ContentTask, List<Content>> map = new LinkedHashMap<>();

        for (ContentTask contentTask: contentTaskList) {

            List<Content> contentList = null;

            if (contentTask.getPrerequisitesList() != null) {
                contentList = new ArrayList<>();

                // Collect prerequisites that are not yet complete
                for (Integer contentTaskId : contentTask.getPrerequisitesList()) {
                    Content tempContent = getContentManager().getContentByTaskId(contentTaskId);
                    // Ids with no known content are skipped, and only progress below 100 counts.
                    // For example, prerequisites [7, 9] with content 7 at 100 and content 9 at 40
                    // yield just content 9.
                    if (tempContent != null && tempContent.getProgress() < 100) {
                        contentList.add(getContentManager().getContentByTaskId(contentTaskId));
                    }
                }
            }

            map.put(contentTask,  contentList);
        }

        return map;
    }


    public CarreiraContentModel getContentManager() {
        // Casts the shared content manager to this app's model type; a manager of any other type
        // throws ClassCastException.
        return (CarreiraContentModel) ContextInfo.getInstance().getContentManager();
    }
}
