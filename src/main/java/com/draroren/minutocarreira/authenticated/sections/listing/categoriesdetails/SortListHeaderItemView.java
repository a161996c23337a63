/*
 * Shows the current sort order as a header row and, on tap, opens a sort dialog fragment seeded
 * with that order. The order lives in shopListSort and is replaced through setItem. The listener
 * given at construction is handed to each new dialog, so the chosen order goes back to the caller.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.categoriesdetails;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.draroren.minutocarreira.R;

public class SortListHeaderItemView extends RelativeLayout {

	/**
	 * Taps closer than this many milliseconds to the last accepted tap are ignored. For example, a
	 * tap accepted at 1000 ms makes a tap at 1300 ms drop, and a tap at 1600 ms is accepted.
	 */
	private static final int MIN_TIME_PREVENT_DOUBLE_CLICK = 500;

	protected View sortLayout;
	protected TextView sortText;
	private long lastClickTime = 0;
	private CATEGORIES_LIST_SORT shopListSort = CATEGORIES_LIST_SORT.RECENT;

	public SortListHeaderItemView(Context context, FragmentManager childFragmentManager, CategoriesDetailsSortFragment.OnChangeSortOrderListener listener) {
		super(context);
		init(childFragmentManager, listener);
	}

	private void init(FragmentManager childFragmentManager, CategoriesDetailsSortFragment.OnChangeSortOrderListener listener) {
		injectViews(inflate(getContext(), R.layout.layout_sort_list_header_item, this));

		sortLayout.setOnClickListener(v -> {
			if ((SystemClock.elapsedRealtime() - lastClickTime) < MIN_TIME_PREVENT_DOUBLE_CLICK) {
				return;
			}
			// Only accepted taps move the reference time, so a burst of rapid taps opens just one
			// dialog.
			lastClickTime = SystemClock.elapsedRealtime();

			CategoriesDetailsSortFragment sortFragment = CategoriesDetailsSortFragment.newInstance(shopListSort);
			sortFragment.setCallbackListener(listener);
			// showNow adds the dialog at once rather than on a later pass, using the app package
			// name as its tag.
			sortFragment.showNow(childFragmentManager, getContext().getPackageName());
		});
	}

	private void injectViews(View view) {
		sortLayout = view.findViewById(R.id.sort_layout);
		sortText = view.findViewById(R.id.text_sort);
	}

	public void setItem(CATEGORIES_LIST_SORT shopListSort) {
		this.shopListSort = shopListSort;
		// A null order is still stored and passed to the next dialog, but the label keeps its
		// previous text.
		if (shopListSort != null) {
			sortText.setText(getContext().getString(R.string.shop_list_title, shopListSort.toString(getContext())));
		}
	}
}
