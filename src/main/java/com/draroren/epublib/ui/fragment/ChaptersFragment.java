/*
 * Shows the book's chapters as a list, or an empty view when the list is null or empty. It reads
 * from the TabLayoutViewModel scoped to the host activity, so it shares data with the other tabs.
 * It inflates its layout, binds the two views, configures the RecyclerView and then observes the
 * chapter list on the view lifecycle. Unlike the bookmark and annotation tabs, it refreshes the
 * adapter with the chapter list alone.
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
import com.draroren.epublib.adapters.ChapterListAdapter;
import com.draroren.epublib.view.DividerItemDecoration;
import com.draroren.epublib.viewmodel.TabLayoutViewModel;

public class ChaptersFragment extends Fragment {

    private TabLayoutViewModel viewModel;

    private RecyclerView recyclerView;
    private View emptyView;

    public static ChaptersFragment newInstance() {
        return new ChaptersFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_epub_chapter, container, false);

        // Activity scope means this model instance is shared with the activity and the other
        // fragments in it.
        viewModel = ViewModelProviders.of(getActivity()).get(TabLayoutViewModel.class);

        initializeViews(view);
        // This requires recyclerView, which initializeViews has just set.
        setupRecycler();

        // With the view lifecycle owner, observation ends when this view is destroyed and starts
        // again with a fresh view.
        viewModel.getChapterList().observe(getViewLifecycleOwner(), chapterList -> {
            // On null or empty input, only visibility changes and the adapter is left as it was.
            if (chapterList == null || chapterList.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                ((ChapterListAdapter) recyclerView.getAdapter()).refresh(chapterList);

                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        });

        return view;
    }

    private void initializeViews(final View view) {
        recyclerView = view.findViewById(R.id.chapter_list_recycler);
        emptyView = view.findViewById(R.id.chapter_empty_view);
    }

    private void setupRecycler() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Declaring a fixed size lets RecyclerView avoid relaying out itself on item changes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(new ChapterListAdapter(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 1));
    }
}
