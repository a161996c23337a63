/*
 * Shows one section's featured content in a vertical list under a transparent status bar, with
 * content laid out full screen. The activity creates the fragment through newInstance with the
 * section id and optionally its name, and injectExtras reads the name back from the arguments.
 * showContents builds the RecyclerView setup on the first delivery of content and only refreshes
 * the adapter after that. decoration supplies an ExploreItemDecoration that offsets the first item
 * below the status bar and tab bar, since applyTheme lets content draw under the status bar.
 * Scrolling calls handleVisibilityChange, and sync events go to handleSyncCompleted.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.explorelist;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.melrario.contextfeatured.model.Featured;

import com.squareup.otto.Subscribe;
import com.draroren.contentsync.SyncEvent;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.baseui.BaseActivity;
import com.draroren.minutocarreira.authenticated.sections.FilteredPage;
import com.draroren.minutocarreira.authenticated.sections.listing.featured.FeaturedRecyclerAdapter;
import com.draroren.minutocarreira.authenticated.sections.listing.featured.PreCachingLayoutManager;
import com.draroren.minutocarreira.authenticated.sections.listing.home.HomeListFragment;

import java.util.List;

import rx.Subscription;

public class ExploreListFragment extends HomeListFragment {

    public static final String TARGET_SECTION_NAME = "sectionName";
    private String sectionName;
    /**
     * The last RecyclerView handed to showContents.
     */
    private RecyclerView recyclerView = null;
    private rx.Subscription subscription = null;

    public static ExploreListFragment newInstance(int sectionId, String sectionName) {
        ExploreListFragment fragment = new ExploreListFragment();
        Bundle arguments = new Bundle();

        arguments.putInt(ExploreListActivity.TARGET_SECTION_ID, sectionId);
        arguments.putString(TARGET_SECTION_NAME, sectionName);

        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Without a name the argument is absent, so sectionName stays null and is passed to the
     * adapter as null.
     */
    public static ExploreListFragment newInstance(int sectionId) {
        ExploreListFragment fragment = new ExploreListFragment();
        Bundle arguments = new Bundle();

        arguments.putInt(ExploreListActivity.TARGET_SECTION_ID, sectionId);

        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the window flags are set again whenever this fragment returns
        // to the foreground.
        this.applyTheme();
    }

    private void applyTheme() {
        Window window = this.getActivity().getWindow();
        // On API 21 and up the status bar gets a transparent color; on API 19 and 20 it is made
        // translucent instead. In both cases the visibility flags below extend the layout behind
        // the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Override
    protected void injectExtras() {
        // The base class reads its arguments first, and then the name is taken when its key is
        // present.
        super.injectExtras();
        Bundle extras = this.getArguments();
        if (extras != null) {
            if (extras.containsKey(TARGET_SECTION_NAME)) {
                sectionName = extras.getString(TARGET_SECTION_NAME);
            }
        }
    }

    @Override
    protected void showContents(List<Featured> featuredList, RecyclerView recyclerView, final FilteredPage page) {
        setList(recyclerView);
        this.recyclerView = recyclerView;

        // The layout manager, pool, scroll listener and adapter are created only once; later
        // content deliveries call refresh on the existing adapter.
        if (recyclerView.getAdapter() == null) {
            final PreCachingLayoutManager preCachingLayoutManager = new PreCachingLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL, false);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            // Lays out two extra screen heights beyond the visible area. On a 1920 px tall
            // display, that is 3840 px of items laid out ahead.
            preCachingLayoutManager.setExtraLayoutSpace(displayMetrics.heightPixels * 2);
            recyclerView.setLayoutManager(preCachingLayoutManager);
            recyclerView.setHasFixedSize(true);
            // This pool is set on the list below and is also passed to the adapter.
            RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Fires on every scroll step, so the inherited visibility handling sees each
                    // new scroll position.
                    handleVisibilityChange();
                }
            });
            this.recyclerView.setRecycledViewPool(recycledViewPool);
            this.recyclerView.setItemViewCacheSize(20);
            this.recyclerView.setDrawingCacheEnabled(true);
            this.recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);


            // Colors come from the hosting BaseActivity, and the screen width and height measured
            // above are passed along with the section name.
            recyclerView.setAdapter(new FeaturedRecyclerAdapter(getContext(), featuredList, ((BaseActivity) this.getActivity()).getPrimaryColor(), ((BaseActivity) this.getActivity()).getSecondaryColor(), ((BaseActivity) this.getActivity()).getTertiaryColor(), sectionName, displayMetrics.widthPixels, displayMetrics.heightPixels, recycledViewPool));
        } else {
            ((FeaturedRecyclerAdapter) recyclerView.getAdapter()).refresh(featuredList);
        }

        // Called after both the first build and each refresh.
        initSubscription();
    }

    @Override
    @Subscribe
    public void onSyncCompleted(SyncEvent event) {
        handleSyncCompleted(event);
    }

    @Override
    protected RecyclerView.ItemDecoration decoration() {
        // Resolves the theme's actionBarSize attribute to a resource and adds
        // decoration_space_plus; the sum becomes the bottom gap of the last item. For example, a
        // 168 px bar plus a 24 px extra gives 192 px.
        TypedValue tv = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);

        int actionBarHeight = getResources().getDimensionPixelSize(tv.resourceId);

        actionBarHeight = actionBarHeight + getResources().getDimensionPixelSize(R.dimen.decoration_space_plus);
        int bannerHeaderMarginTop = getResources().getDimensionPixelSize(R.dimen.decoration_banner_header_margin_top);
        return new ExploreItemDecoration(actionBarHeight, bannerHeaderMarginTop);
    }
}
