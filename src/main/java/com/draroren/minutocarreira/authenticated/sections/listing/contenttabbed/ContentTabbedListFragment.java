/*
 * Shows a section's task and periodical contents in two tabs, one for items still under 100
 * progress and one for items at exactly 100, and keeps each row's download progress up to date.
 * fetchContents reads matching rows from Realm, newest lastUpdate first, and emits the converted
 * list on a later Handler turn. showContents receives each page's items with its RecyclerView,
 * records which list belongs to which tab, and builds or refreshes that list's adapter with each
 * task's unfinished prerequisites before starting the download-event subscription. Download events
 * are then routed on the UI thread to the bound row in the matching list, until onDestroyView
 * unsubscribes.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.contenttabbed;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.draroren.minutocarreira.authenticated.sections.listing.content.ContentItemView;
import com.draroren.minutocarreira.authenticated.sections.listing.contentlistdetails.ContentListDetailsItemView;
import com.draroren.minutocarreira.custom.TitleUtils;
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

public class ContentTabbedListFragment extends AbstractListingFragment<ContentTask> {

    /**
     * Single download-event subscription, created by initSubscription only when absent or already
     * unsubscribed, so showContents running once per page does not stack subscribers.
     */
    private Subscription subscription = null;
    /**
     * Assigned by showContents from the page name; onNext reads both to find rows to update.
     */
    private RecyclerView listToContinue;
    private RecyclerView listFinished;

    /**
     * The section id travels as the "sectionId" argument; in the Realm query a section id of 0
     * means no section filter.
     */
    public static ContentTabbedListFragment newInstance(int sectionId) {
        ContentTabbedListFragment fragment = new ContentTabbedListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("sectionId", sectionId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyTheme();
    }

    /**
     * Tints the status bar each time the view is created, using the colour from TitleUtils for
     * this context.
     */
    private void applyTheme() {
        getActivity().getWindow().setStatusBarColor(TitleUtils.getStatusBarColor(getContext()));
    }

    public void initSubscription() {
        if (subscription == null || subscription.isUnsubscribed()) {
            subscription = ContextInfo.getInstance().getDownloadManager().getDownloadEventPublisher()
                    .subscribe(downloadEvent -> onNext(downloadEvent), throwable -> onError(throwable));
        }
    }

    /**
     * Looks up the stored task for the event's content id and picks the list by that task's saved
     * progress, not the event's: below 100 goes to the to-continue list, anything else to the
     * finished list. Only a row currently bound to a view holder is found, so off-screen rows are
     * left alone until they bind again.
     */
    private void onNext(DownloadEvent downloadEvent) {
        UiThreadExecutor.runTask("", () -> {
            CarreiraContentModel contentManager = (CarreiraContentModel) ContextInfo.getInstance().getContentManager();
            ContentTask contentTask = (ContentTask) contentManager.getContentTaskByContentId(downloadEvent.getContentId());
            if (contentTask != null) {
                // The row update runs in the same UI-thread task since it touches views; any
                // exception there is only printed, so one bad event does not end the download
                // subscription.
                try {
                    if (contentTask.getProgress() < 100) {
                        RecyclerView.ViewHolder rvh = listToContinue.findViewHolderForItemId(contentTask.getId());
                        if (rvh != null) {
                            // Rows can be either of two item view types, depending on how the
                            // adapter lays them out; both take the same task and event progress.
                            if (rvh.itemView instanceof ContentItemView) {
                                ((ContentItemView) rvh.itemView).handleDownloadInfo(contentTask, downloadEvent.getProgress());
                            } else if (rvh.itemView instanceof ContentListDetailsItemView) {
                                ((ContentListDetailsItemView) rvh.itemView).handleDownloadInfo(contentTask, downloadEvent.getProgress());
                            }
                        }
                    } else {
                        RecyclerView.ViewHolder rvh = listFinished.findViewHolderForItemId(contentTask.getId());
                        if (rvh != null) {
                            if (rvh.itemView instanceof ContentItemView) {
                                ((ContentItemView) rvh.itemView).handleDownloadInfo(contentTask, downloadEvent.getProgress());
                            } else if (rvh.itemView instanceof ContentListDetailsItemView) {
                                ((ContentListDetailsItemView) rvh.itemView).handleDownloadInfo(contentTask, downloadEvent.getProgress());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops events from reaching views that no longer exist; the next showContents call
        // creates a fresh subscription through initSubscription.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    protected void showContents(List<ContentTask> listItems, RecyclerView recyclerView, FilteredPage filteredPage) {
        // Pages are told apart only by name: the to-continue title selects listToContinue and any
        // other page, here the finished one, selects listFinished.
        if(filteredPage.name.equals(getString(R.string.content_to_continue_title))){
            listToContinue = recyclerView;
        }else {
            listFinished = recyclerView;
        }

        // The first render sets the layout manager and builds the adapter with the activity's
        // primary, secondary and tertiary colours; later renders keep the same adapter and only
        // refresh its data.
        if(recyclerView.getAdapter() == null){
            recyclerView.setLayoutManager(new LinearLayoutManager(fragmentListener.getActivity()));
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(new ContentTabbedRecyclerAdapter(this, getContentWithPrerequisites(listItems), 
                    ((BaseActivity)getActivity()).getPrimaryColor(), ((BaseActivity)getActivity()).getSecondaryColor()
                    ,((BaseActivity)getActivity()).getTertiaryColor()));
        } else {
            ((ContentTabbedRecyclerAdapter)recyclerView.getAdapter()).refresh(getContentWithPrerequisites(listItems));
        }

        initSubscription();
    }

    /**
     * Maps each visible task, in input order thanks to the LinkedHashMap, to its prerequisites
     * that exist and are below 100 progress. Example: prerequisites [5, 7] where 5 is at 100 and 7
     * at 40 gives a list holding only content 7. A task with a null prerequisite list maps to null
     * rather than an empty list, and a null input gives an empty map.
     */
    protected Map<ContentTask, List<Content>> getContentWithPrerequisites(List<ContentTask> visibleItems){
        if(visibleItems == null) return new HashMap<>();
        Map<ContentTask, List<Content>> contentWithPrerequisitesMap= new LinkedHashMap<>();
         for(ContentTask contentTask: visibleItems){
             List<Content> prerequisitesList = null;
             if(contentTask.getPrerequisitesList() != null){
                 prerequisitesList = new ArrayList<>();
                 for(Integer prerequisiteId : contentTask.getPrerequisitesList()){
                     Content prerequisite = getContentManager().getContentByTaskId(prerequisiteId);
                     if(prerequisite != null && prerequisite.getProgress() < 100){
                         prerequisitesList.add(getContentManager()
                                 .getContentByTaskId(prerequisiteId));
                     }
                 }
             }
             contentWithPrerequisitesMap.put(contentTask, prerequisitesList);
         }

        return contentWithPrerequisitesMap;
    }

    @Override
    protected List<FilteredPage<ContentTask>> filters() {
        List<FilteredPage<ContentTask>> filters = new ArrayList<>();
        try {
            List<Content> contentList = ((CarreiraContentModel)ContextInfo.getInstance().getContentManager()).getContents();
            boolean anyContentPresent =  contentList!= null && !contentList.isEmpty();

            FilteredPage<ContentTask> pendentFilteredPage  = new FilteredPage<>(
                    getString(R.string.content_to_continue_title)
                    , getString(R.string.content_to_continue_title), item -> item.getProgress() < 100,
                    emptyImageResource(), anyContentPresent ? getString(R.string.content_to_continue_empty ) : emptyMessage());
            filters.add(pendentFilteredPage);

           FilteredPage<ContentTask> finishedFilteredPage = new FilteredPage<>(
                   getString(R.string.content_finished_title)
                    , getString(R.string.content_finished_title), item -> item.getProgress() == 100,
                   emptyImageResource(), anyContentPresent ? getString(R.string.content_finished_empty) : emptyMessage());
            filters.add(finishedFilteredPage);

        }catch (Exception e){
            // If reading contents or resources throws, a single page that accepts every item
            // replaces the two tabs.
            filters.add(new FilteredPage<ContentTask>("Todos", "", item -> {
                return true;
            }, emptyImageResource(), emptyMessage()));
        }

        return filters;
    }

    @Override
    protected void onSubscribe(List<ContentTask> listItems) {
        super.onSubscribe(listItems);
        // Touches the tab bar only while attached and the activity is not finishing; the tabs are
        // hidden when the list has no items at all.
        if(isAdded() && !getActivity().isFinishing()) {
            if (listItems.isEmpty()) {
                tabs.setVisibility(View.GONE);
            } else {
                tabs.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected Observable<List<ContentTask>> fetchContents() {
        return getContentsObservableFromSection();
    }

    public CarreiraContentModel getContentManager() {
        return (CarreiraContentModel) ((ContextInfo.getInstance().getContentManager()));
    }

    /**
     * Queries content rows whose type is TASK or PERIODICAL, grouped so the optional section
     * condition applies to both types.
     */
    private <T extends ContentTask> Observable<List<T>> getContentsObservableFromSection(){
        PublishSubject<List<T>> publishSubject = PublishSubject.create();

        try {

            RealmQuery<CarreiraContentRealm> query = getContentManager().getRealm().where(CarreiraContentRealm.class).beginGroup().equalTo("type", "TASK")
                    .or().equalTo("type", "PERIODICAL").endGroup();

            // A section id of 0 lists every section's contents.
            if(sectionId != 0){
                query.equalTo("sectionList.value",sectionId);
            }

            // Sorts by lastUpdate descending, so the most recently updated contents come first.
            RealmResults<CarreiraContentRealm> contents = query.findAll().sort(new String[]{"lastUpdate"}, new Sort[]{ Sort.DESCENDING});

            List<T> list = CarreiraContentRealmConverter.fromRealmList(contents);
            // PublishSubject does not replay values, so the list is posted to run after this
            // method has returned the subject, giving the caller time to subscribe before the
            // value is emitted.
            new Handler().post(() -> publishSubject.onNext(list));
        } catch (Exception e) {
            e.printStackTrace();
            publishSubject.onError(null);
        }

        return publishSubject;
    }

    protected String emptyMessage() {
        return getString(R.string.default_no_content_found_error);
    }

    @Override
    @Subscribe
    public void onSyncCompleted(SyncEvent syncEvent) {
        super.handleSyncCompleted(syncEvent);
    }

    /**
     * Behaviour flags for the listing superclass: no pull-to-refresh, reload on resume and when
     * the page becomes visible, and tabs shown.
     */
    @Override
    protected boolean shouldPullToRefresh() {
        return false;
    }

    @Override
    protected boolean shouldReloadOnResume() {
        return true;
    }

    @Override
    protected boolean shouldReloadOnUserVisible() {
        return true;
    }

    @Override
    protected boolean shouldShowTabs() {
        return true;
    }

    /**
     * The same placeholder drawable is used for every page built in filters, including the single
     * fallback page.
     */
    protected int emptyImageResource() {
        return R.drawable.placeholder_estante_vazia;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_contents;
    }
}
