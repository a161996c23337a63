/*
 * Shows the reader's annotations as a vertical list, or an empty-state view when there are none.
 * On view creation it gets the TabLayoutViewModel scoped to the host activity, binds the two
 * views, sets up the RecyclerView and then observes the annotation list for as long as the view
 * exists. Each emission either switches to the empty view or hands the annotations to the adapter,
 * along with the model's current content models and chapter list.
 */
package com.draroren.epublib.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draroren.epublib.R;
import com.draroren.epublib.adapters.AnnotationListAdapter;
import com.draroren.epublib.view.DividerItemDecoration;
import com.draroren.epublib.viewmodel.TabLayoutViewModel;

public class AnnotationFragment extends Fragment {

    private TabLayoutViewModel viewModel;

    private RecyclerView recyclerView;
    private View emptyView;

    public static AnnotationFragment newInstance() {
        return new AnnotationFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_epub_annotation, container, false);

        // Scoping the model to the activity means every fragment under the same activity gets the
        // same instance and sees the same lists.
        viewModel = ViewModelProviders.of(getActivity()).get(TabLayoutViewModel.class);

        initializeViews(view);
        // This must follow initializeViews, because it dereferences recyclerView.
        setupRecycler();

        // Tying the observer to the view lifecycle removes it when the view is destroyed, so a
        // recreated view never updates stale views.
        viewModel.getAnnotationList().observe(getViewLifecycleOwner(), annotationList -> {
            // A null list and an empty list are treated alike, and the adapter keeps its old rows
            // while hidden. Content models and chapters are read with getValue once per emission,
            // so a change to them alone does not refresh the list.
            if (annotationList == null || annotationList.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                ((AnnotationListAdapter) recyclerView.getAdapter()).refresh(annotationList, viewModel.getContentModelList().getValue(), viewModel.getChapterList().getValue());

                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        });

        return view;
    }

    private void initializeViews(final View view) {
        recyclerView = view.findViewById(R.id.annotation_list_recycler);
        emptyView = view.findViewById(R.id.annotation_empty_view);
    }

    private void setupRecycler() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // This tells RecyclerView that adapter updates never change its own size, so it can skip a
        // full relayout.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(new AnnotationListAdapter(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 1));
    }
}
