/*
 * Shows the annotation list, read from a view model shared at activity scope, and swaps between
 * the list and an empty placeholder. onCreateView inflates the layout, finds the two views, sets
 * up the recycler with its adapter and then subscribes to the annotation list. That order matters
 * because the observer casts and uses the adapter that setupRecycler installs. Each update either
 * refreshes the adapter and shows the list, or shows the placeholder when the list is null or
 * empty.
 */
package br.com.draroren.contentpdf.render.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.draroren.contentpdf.R;
import br.com.draroren.contentpdf.adapters.AnnotationListAdapter;
import com.draroren.epublib.view.DividerItemDecoration;
import br.com.draroren.contentpdf.viewmodel.TabLayoutViewModel;

public class AnnotationFragment extends Fragment {

    private TabLayoutViewModel viewModel;

    private RecyclerView recyclerView;

    private View emptyView;

    public static AnnotationFragment newInstance() {
        return new AnnotationFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pdf_annotation, container, false);
        // The view model is scoped to the activity, so this fragment gets the same instance as any
        // other fragment that asks the same activity for it.
        viewModel = ViewModelProviders.of(getActivity()).get(TabLayoutViewModel.class);

        initializeViews(view);
        setupRecycler();

        // The observer is bound to the view lifecycle rather than the fragment, so it is removed
        // when the view is destroyed and is not stacked again when onCreateView runs anew.
        viewModel.getAnnotationList().observe(getViewLifecycleOwner(), marks -> {
            if (marks != null && !marks.isEmpty()) {
                AnnotationListAdapter adapter = (AnnotationListAdapter) recyclerView.getAdapter();
                adapter.refresh(marks);
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        });

        return view;
    }

    private void initializeViews(View view) {
        recyclerView = view.findViewById(R.id.annotation_list_recycler);
        emptyView = view.findViewById(R.id.annotation_empty_view);
    }

    private void setupRecycler() {
        LinearLayoutManager layout = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layout);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(new AnnotationListAdapter(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 1));
    }
}
