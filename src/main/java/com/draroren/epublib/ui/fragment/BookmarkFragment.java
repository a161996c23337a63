/*
 * Lists the reader's bookmarks, or shows an empty view when there are none. It shares the
 * activity-scoped TabLayoutViewModel with the other tabs. After binding its views and preparing
 * the RecyclerView, it observes the bookmark list through the view lifecycle. Each non-empty
 * emission is passed to the adapter together with the content models and chapter list that the
 * model holds at that moment.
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
import com.draroren.epublib.adapters.BookmarkListAdapter;
import com.draroren.epublib.view.DividerItemDecoration;
import com.draroren.epublib.viewmodel.TabLayoutViewModel;

public class BookmarkFragment extends Fragment {

    private TabLayoutViewModel viewModel;

    private RecyclerView recyclerView;
    private View emptyView;

    public static BookmarkFragment newInstance() {
        return new BookmarkFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_epub_bookmark, container, false);

        // The activity scope gives this fragment the same model instance as the activity and the
        // sibling tabs.
        viewModel = ViewModelProviders.of(getActivity()).get(TabLayoutViewModel.class);

        initializeViews(view);
        // This runs after initializeViews, since setupRecycler uses the recyclerView field that
        // initializeViews assigns.
        setupRecycler();

        // The view lifecycle owner detaches this observer in onDestroyView, so callbacks never
        // touch views from an earlier inflation.
        viewModel.getBookmarkList().observe(getViewLifecycleOwner(), bookmarkList -> {
            // Null and empty are handled the same way. The other two lists are snapshots taken
            // here, so only a new bookmark list triggers a refresh.
            if (bookmarkList == null || bookmarkList.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                ((BookmarkListAdapter) recyclerView.getAdapter()).refresh(bookmarkList, viewModel.getContentModelList().getValue(), viewModel.getChapterList().getValue());

                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        });

        return view;
    }

    private void initializeViews(final View view) {
        recyclerView = view.findViewById(R.id.bookmark_list_recycler);
        emptyView = view.findViewById(R.id.bookmark_empty_view);
    }

    private void setupRecycler() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A fixed size lets RecyclerView skip relayout of itself when items change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(new BookmarkListAdapter(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 1));
    }
}
