/*
 * Bottom sheet that lists every sort order and reports the chosen one. newInstance stores the
 * current sort's ordinal in the arguments. injectExtras, run from onCreateView, reads that ordinal
 * into sortIndex before onViewCreated builds the adapter with it as the selected row. A tap stores
 * the new ordinal, calls the listener when one is set, and dismisses the sheet.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.categoriesdetails;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.draroren.minutocarreira.R;

public class CategoriesDetailsSortFragment extends BottomSheetDialogFragment {
    /**
     * Argument key for the sort ordinal.
     */
    public static final String TARGET_SHOP_ORDER = "shoporder";

    /**
     * Ordinal of the highlighted sort, RECENT unless the arguments give another; it doubles as the
     * row index because the rows follow CATEGORIES_LIST_SORT.values() order.
     */
    private int sortIndex = CATEGORIES_LIST_SORT.RECENT.ordinal();
    private CategoriesDetailsSortFragment.OnChangeSortOrderListener callbackListener;
    private RecyclerView recyclerView;

    public static CategoriesDetailsSortFragment newInstance(CATEGORIES_LIST_SORT sort) {
        CategoriesDetailsSortFragment fragment = new CategoriesDetailsSortFragment();
        Bundle bundle = new Bundle();
        // Only the ordinal int goes into the bundle, and it maps back to a row through values().
        bundle.putInt(TARGET_SHOP_ORDER, sort.ordinal());
        fragment.setArguments(bundle);
        return fragment;
    }

    public CategoriesDetailsSortFragment() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A recreated sheet has no listener; its host fragment is the one that set it.
        if (callbackListener == null && getParentFragment() instanceof OnChangeSortOrderListener) {
            callbackListener = (OnChangeSortOrderListener) getParentFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The layout manager set here is replaced by a fresh one in onViewCreated before the
        // adapter is attached.
        View view = inflater.inflate(R.layout.fragment_shop_list_sort, container);
        recyclerView = view.findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);

        // Has to run here, before onViewCreated reads sortIndex for the initial selection.
        injectExtras();

        return view;
    }

    protected void injectExtras() {
        Bundle bundle = getArguments();

        if (bundle != null) {
            if (bundle.containsKey(TARGET_SHOP_ORDER)) {
                sortIndex = bundle.getInt(TARGET_SHOP_ORDER);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView.setHasFixedSize(true);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);

        // Rows follow CATEGORIES_LIST_SORT.values() order, so sortIndex as an ordinal is also the
        // row position.
        CategoriesDetailsSortAdapter adapter = new CategoriesDetailsSortAdapter(getContext(), CATEGORIES_LIST_SORT.values(), getActualSelectedPosition(), new CategoriesDetailsSortAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(CATEGORIES_LIST_SORT selectedSort) {
                sortIndex = selectedSort.ordinal();
                // callbackListener is set through setCallbackListener, or by onAttach from the
                // host fragment when the sheet is recreated; without either it is null here.
                if (callbackListener != null) {
                    callbackListener.onChangeSortOrder(selectedSort);
                }
                // The sheet is dismissed after every pick, including the sort already selected;
                // the list fragment ignores an unchanged sort.
                dismiss();
            }
        });

        recyclerView.setAdapter(adapter);
    }

    private int getActualSelectedPosition() {
        return sortIndex;
    }

    /**
     * Sets who receives picks; when it is not set, only a host fragment implementing the interface
     * supplies one on attach.
     */
    public void setCallbackListener(OnChangeSortOrderListener callbackListener) {
        this.callbackListener = callbackListener;
    }

    public interface OnChangeSortOrderListener {
        void onChangeSortOrder(CATEGORIES_LIST_SORT sort);
    }
}
