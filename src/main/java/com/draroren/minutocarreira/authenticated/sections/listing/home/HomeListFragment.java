/*
 * Shows one home section's featured content in a RecyclerView and reports to a listener how far
 * the banner header at the top has scrolled off screen. The first showContents call sets up the
 * list: a pre-caching layout manager, a shared view pool, a FeaturedRecyclerAdapter and a scroll
 * listener. Later calls only hand new data to that adapter. Each scroll runs
 * handleVisibilityChange, which looks at the item at position 0 and turns its visible height into
 * a 0–100 value for the registered ICoverVisibility. The list field is shared by showContents,
 * setList and that scroll handling.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.home;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import br.com.melrario.contextfeatured.model.Featured;

import com.squareup.otto.Subscribe;
import com.draroren.contentsync.SyncEvent;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.baseui.BaseActivity;
import com.draroren.minutocarreira.authenticated.sections.FilteredPage;
import com.draroren.minutocarreira.authenticated.sections.listing.featured.BannerHeaderListView;
import com.draroren.minutocarreira.authenticated.sections.listing.featured.FeaturedListFragment;
import com.draroren.minutocarreira.authenticated.sections.listing.featured.FeaturedRecyclerAdapter;
import com.draroren.minutocarreira.authenticated.sections.listing.featured.PreCachingLayoutManager;
import com.draroren.minutocarreira.custom.ApplicationPolicy;
import com.draroren.minutocarreira.custom.TitleUtils;

import java.util.List;

public class HomeListFragment extends FeaturedListFragment {

	private RecyclerView list;
	private ICoverVisibility iCoverVisibilityListener;

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The status bar is recoloured only when the app is not showing tabs.
		if(!ApplicationPolicy.shouldShowTabs()){
			applyTheme();
		}
	}

	private void applyTheme() {
		Window window = getActivity().getWindow();
		window.setStatusBarColor(TitleUtils.getStatusBarColor(getContext()));
	}

	public void setList(RecyclerView recyclerView) {
		list = recyclerView;
	}

	@Override
	protected void showContents(List<Featured> contentList, RecyclerView recyclerView, FilteredPage page) {
		list = recyclerView;
		// A null adapter means this is the first display, so the list is built; afterwards the
		// existing adapter must be a FeaturedRecyclerAdapter, because the else branch casts to it.
		if (list.getAdapter() == null) {
			PreCachingLayoutManager layoutManager = new PreCachingLayoutManager(getContext(), RecyclerView.VERTICAL, false);
			// Reading display metrics this way needs the context to be an Activity; any other
			// context fails the cast on the next line.
			DisplayMetrics displaymetrics = new DisplayMetrics();
			((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			// The extra layout space is twice the display height, for example 3840 pixels on a
			// screen 1920 pixels tall.
			layoutManager.setExtraLayoutSpace(displaymetrics.heightPixels * 2);
			recyclerView.setLayoutManager(layoutManager);
			recyclerView.setHasFixedSize(true);
			// One pool instance goes to both the RecyclerView and the adapter, so they share
			// recycled views.
			RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
			recyclerView.setRecycledViewPool(recycledViewPool);
			recyclerView.setItemViewCacheSize(20);
			recyclerView.setDrawingCacheEnabled(true);
			recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
			recyclerView.setAdapter(new FeaturedRecyclerAdapter(getContext(),
					contentList,
					((BaseActivity) getActivity()).getPrimaryColor(),
					((BaseActivity) getActivity()).getSecondaryColor(),
					((BaseActivity) getActivity()).getTertiaryColor(),
					displaymetrics.widthPixels,
					displaymetrics.heightPixels,
					recycledViewPool));
			// The listener is added only in the first-time branch, so each RecyclerView gets one
			// scroll listener.
			recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);
					handleVisibilityChange();
				}
			});
			recyclerView.setAdapter(new FeaturedRecyclerAdapter(getContext(), contentList,
					((BaseActivity) getActivity()).getPrimaryColor(),
					((BaseActivity) getActivity()).getSecondaryColor(),
					((BaseActivity) getActivity()).getTertiaryColor(),
					displaymetrics.widthPixels,
					displaymetrics.heightPixels,
					recycledViewPool));

		} else {
			FeaturedRecyclerAdapter adapter = ((FeaturedRecyclerAdapter) list.getAdapter());
			adapter.refresh(contentList);
		}
	}

	/**
	 * The section id is kept in the arguments bundle, so the framework restores it when it
	 * recreates the fragment.
	 */
	public static HomeListFragment newInstance(int id) {
		HomeListFragment fragment = new HomeListFragment();
		Bundle args = new Bundle();
		args.putInt("sectionId", id);
		fragment.setArguments(args);
		return fragment;
	}


	@Override
	@Subscribe
	public void onSyncCompleted(final SyncEvent event) {
		handleSyncCompleted(event);
	}

	/**
	 * Receives 0 to 100, where higher values mean more of the banner header has left the screen;
	 * 100 also covers the case where the header is not the first laid-out item.
	 */
	public interface ICoverVisibility {
		void onVisibilityChanged(int percentual);
	}

	public void setCoverVisibilityListener(ICoverVisibility iCoverVisibilityListener) {
		this.iCoverVisibilityListener = iCoverVisibilityListener;
	}

	public void handleVisibilityChange() {
		try {
			View child = null;
			// The holder is null when position 0 is not laid out, for example after it has been
			// scrolled away and recycled; the listener then gets 100.
			RecyclerView.ViewHolder holder = list.findViewHolderForLayoutPosition(0);
			if (holder != null)
				child = holder.itemView;
			if (child instanceof BannerHeaderListView) {
				handleVisibilityChange(child);
			} else iCoverVisibilityListener.onVisibilityChanged(100);
		} catch (Exception e) {

		}
	}

	private void handleVisibilityChange(final View v) {

		// Reports only while the fragment is marked visible to the user, so hidden pager pages do
		// not send updates.
		if (getUserVisibleHint()) {
			Rect scrollBounds = new Rect();
			Boolean bool = v.getGlobalVisibleRect(scrollBounds);
			// Integer arithmetic before the float conversion: a 400-pixel header with 380 pixels
			// visible gives 95. A header of zero height throws ArithmeticException, which the
			// calling method's catch absorbs.
			float percentualVisivel = scrollBounds.height() * 100 / v.getHeight();
			if (!bool) {
				iCoverVisibilityListener.onVisibilityChanged(100);
			} else {
				// The hidden share is scaled by five: 95 visible gives (100−95)×5 = 25, and 75
				// visible gives 125, which the next line clamps to 100. The value therefore
				// reaches 100 once a fifth of the header is hidden.
				float percentual = (int) ((100 - percentualVisivel) * 5);
				if (percentual > 100)
					percentual = 100;

				iCoverVisibilityListener.onVisibilityChanged((int) percentual);
			}
		}

	}

	@Override
	protected RecyclerView.ItemDecoration decoration() {
		TypedValue tv = new TypedValue();
		// Looks up the theme's action bar size, so ordinary items sit below the bar plus an extra
		// gap.
		getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
		int actionBarHeight = getResources().getDimensionPixelSize(tv.resourceId);
		int decorationSpace = getResources().getDimensionPixelSize(R.dimen.decoration_space_plus);
		int topNormal = actionBarHeight + decorationSpace;

		// The banner header uses its own top margin, passed to HomeItemDecoration alongside the
		// normal top offset.
		int topPirulito = getResources().getDimensionPixelSize(R.dimen.decoration_banner_header_margin_top);
		return new HomeItemDecoration(topNormal, topPirulito);
	}

	@Override
	protected int emptyImageResource() {
		return R.drawable.placeholder_estante_vazia_padding_top;
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_home_list;
	}
}
