/*
 * Shows a vertical list of the sections whose ids were passed in at creation, headed by a search
 * row. newInstance packs the ids and names into the arguments bundle, and injectExtras reads them
 * back. fetchContents queries Realm for those ids sorted by order, converts them, prepends a
 * placeholder section and emits the list through a subject. showContents builds the recycler and
 * its adapter on the first result and only refreshes that adapter on later ones. Pull-to-refresh,
 * reload on resume and tabs are all turned off.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.explore;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;
import com.draroren.content.base.ContextInfo;
import com.draroren.contentsync.SyncEvent;
import com.draroren.flavor.SectionManager;
import com.draroren.flavor.model.Section;
import com.draroren.flavor.model.SectionRealm;
import com.draroren.flavor.model.converter.SectionRealmConverter;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.baseui.BaseActivity;
import com.draroren.minutocarreira.authenticated.sections.AbstractListingFragment;
import com.draroren.minutocarreira.authenticated.sections.FilteredPage;
import com.draroren.minutocarreira.authenticated.sections.listing.featured.PreCachingLayoutManager;
import com.draroren.minutocarreira.custom.TitleUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

public class ExploreFragment extends AbstractListingFragment<Section> {

    public static final String TARGET_SECTIONS_ID = "SECTIONS_ID";
    public static final String TARGET_SECTIONS_NAME = "SECTIONS_NAME";
    /**
     * Parallel to sectionsNameList by index. It is filled from the arguments in injectExtras and
     * used as the id filter of the Realm query, so injectExtras must run before fetchContents.
     */
    private ArrayList<Integer> sectionsIdList;
    private ArrayList<String> sectionsNameList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        applyTheme();
        return view;
    }

    /**
     * Runs on each view creation, so the status bar takes the title color whenever this screen's
     * view is built.
     */
    private void applyTheme() {
        getActivity().getWindow().setStatusBarColor(TitleUtils.getStatusBarColor(getContext()));
    }

    @Override
    protected void injectExtras() {
        super.injectExtras();

        Bundle bundle = getArguments();
        // Without arguments, or without a given key, the matching list keeps its previous value,
        // which is null on a fresh instance.
        if (bundle != null) {

            if (bundle.containsKey(TARGET_SECTIONS_ID)) {
                sectionsIdList = bundle.getIntegerArrayList(TARGET_SECTIONS_ID);
            }

            if (bundle.containsKey(TARGET_SECTIONS_NAME)) {
                sectionsNameList = bundle.getStringArrayList(TARGET_SECTIONS_NAME);
            }

        }
    }

    public static ExploreFragment newInstance(List<Section> sections) {

        ExploreFragment fragment = new ExploreFragment();

        Bundle bundle = new Bundle();

        ArrayList<Integer> sectionsIdList = new ArrayList<>();
        ArrayList<String> sectionsNameList = new ArrayList<>();

        // A null list yields two empty lists rather than no arguments, so injectExtras still finds
        // both keys.
        if (sections != null) {
            for (Section section : sections) {
                sectionsIdList.add(section.getId());
                sectionsNameList.add(section.getName());
            }
        }

        bundle.putIntegerArrayList(TARGET_SECTIONS_ID, sectionsIdList);
        bundle.putStringArrayList(TARGET_SECTIONS_NAME, sectionsNameList);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected Observable<List<Section>> fetchContents() {
        // A PublishSubject only delivers to current subscribers, so the items are emitted from a
        // posted runnable. It runs on a later turn of this thread's message loop, after the caller
        // has had the chance to subscribe to the returned subject.
        final PublishSubject subject = PublishSubject.create();
        try {
            Realm realm = ((SectionManager) ContextInfo.getInstance().getSectionManager()).getRealm();
            // Selects the sections whose id is among the passed ids and sorts them ascending by
            // their order field. For example, ids [7, 3] with orders 2 and 1 give section 3 then
            // section 7.
            final RealmResults<SectionRealm> realmResult = realm.where(SectionRealm.class)
                    .in("id", sectionsIdList.toArray(new Integer[sectionsIdList.size()]))
                    .findAllSorted("order");

            new Handler().post(() -> {
                final List<Section> items = SectionRealmConverter.fromRealmList(realmResult);
                handleExploreItems(items);
                subject.onNext(items);
            });
        } catch (Exception e) {
            e.printStackTrace();
            subject.onError(null);
        }

        return subject;
    }

    private void handleExploreItems(List<Section> items) {
        // Adds a placeholder with id -1 at index 0, named with the search title. The adapter draws
        // position 0 as the search row and skips binding any section with a negative id, so the
        // real sections start at position 1.
        items.add(0, new Section(-1, getActivity().getString(R.string.explore_search_title), null, null, null, 0, 0, null, false));
    }

    @Override
    protected List<FilteredPage<Section>> filters() {
        List<FilteredPage<Section>> filters = new ArrayList();
        // A single page whose predicate accepts every section, so nothing is filtered out.
        filters.add(new FilteredPage<>("Todos", "", (Section section) -> true, emptyImageResource(), emptyMessage()));
        return filters;
    }

    @Override
    protected void showContents(List<Section> items, RecyclerView adapterView, FilteredPage filter) {
        // The adapter is built once; later results reuse it through refresh, keeping the same
        // layout manager.
        if (adapterView.getAdapter() == null) {
            PreCachingLayoutManager layoutManager = new PreCachingLayoutManager(fragmentListener.getActivity(), LinearLayoutManager.VERTICAL, false);
            DisplayMetrics metrics = new DisplayMetrics();

            Activity activity = (Activity) getContext();

            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Asks the layout manager for extra space of twice the screen height, e.g. 3840 pixels
            // on a 1920-pixel display, so rows beyond the visible area are laid out ahead of
            // scrolling.
            layoutManager.setExtraLayoutSpace(metrics.heightPixels * 2);

            adapterView.setLayoutManager(layoutManager);
            adapterView.setHasFixedSize(true);
            adapterView.setAdapter(new ExploreItemListRecyclerAdapter(fragmentListener.getActivity(), items,
                    ((BaseActivity) getActivity()).getPrimaryColor(),
                    ((BaseActivity) getActivity()).getSecondaryColor(),
                    ((BaseActivity) getActivity()).getTertiaryColor())
            );
        } else {
            ((ExploreItemListRecyclerAdapter) adapterView.getAdapter()).refresh(items);
        }
        // Pull-to-refresh is off for this screen, so the widget is disabled and any running
        // spinner is stopped after each display.
        refresh.setEnabled(false);
        refresh.setRefreshing(false);
    }

    protected String emptyMessage() {
        return getString(R.string.default_explore_empty);
    }

    protected int emptyImageResource() {
        return R.drawable.placeholder_sem_imagem_grande;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_explore;
    }

    @Override
    protected boolean shouldPullToRefresh() {
        return false;
    }

    @Override
    protected boolean shouldReloadOnResume() {
        return false;
    }

    @Override
    protected boolean shouldShowTabs() {
        return false;
    }

    @Subscribe
    @Override
    public void onSyncCompleted(SyncEvent event) {
        super.handleSyncCompleted(event);
    }
}
