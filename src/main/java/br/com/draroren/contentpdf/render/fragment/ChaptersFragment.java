/*
 * Shows chapters as a grid of thumbnails fed by an activity-scoped view model, with a progress bar
 * shown until chapters arrive. onCreateView inflates the layout from getLayout, then calls
 * initViews, setupRecycler and setupProgressBar in that order. The protected hooks and the getters
 * let a subclass swap the layout, views and data source while keeping that sequence. The column
 * count comes from an integer resource, and each cell's height follows the thumbnail height kept
 * in the view model.
 */
package br.com.draroren.contentpdf.render.fragment;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.draroren.contentpdf.R;
import br.com.draroren.contentpdf.adapters.ChapterListAdapter;
import br.com.draroren.contentpdf.viewmodel.TabLayoutViewModel;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.utils.ImageUtil;

public class ChaptersFragment extends Fragment {

    private RecyclerView recyclerView;

    private ProgressBar progressBarView;

    private TabLayoutViewModel viewModel;

    public static ChaptersFragment newInstance() {
        return new ChaptersFragment();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Chapter images held by the shared view model are reset on every configuration change,
        // before the base class handles it.
        viewModel.resetChapterImages();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout(), container, false);
        viewModel = ViewModelProviders.of(getActivity()).get(TabLayoutViewModel.class);

        initViews(view);
        setupRecycler();
        setupProgressBar();

        return view;
    }

    protected int getLayout() {
        return R.layout.fragment_chapter;
    }

    private void setupProgressBar() {
        // Tints the spinner with the flavor manager's primary colour and clears its background, so
        // the loading indicator matches the configured colour.
        Drawable drawable = progressBarView.getIndeterminateDrawable();
        int primaryColor = ContextInfo.getInstance().getFlavorManager().getPrimaryColor();
        ImageUtil.setColorFilter(drawable, primaryColor);
        progressBarView.setBackgroundColor(Color.TRANSPARENT);
    }

    protected void initViews(View view) {
        recyclerView = view.findViewById(R.id.chapter_list_recycler);
        progressBarView = view.findViewById(R.id.progress_bar_view);
    }

    protected void setupRecycler() {
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.pds_per_line)) {
            // Forces each item to the thumbnail height once it is known.
            @Override
            public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
                // RecyclerView calls this on each child's layout params. It always reports them as
                // valid and, as a side effect, overwrites the height once the view model holds a
                // positive thumbnail height. For example, 0 keeps the inflated height, while 240
                // sets every cell to 240.
                int height = viewModel.getThumbnailHeight();
                if (height > 0) {
                    lp.height = height;
                }
                return true;
            }
        };

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(new ChapterListAdapter(getActivity()));

        // Only a non-empty list changes the views; a null or empty list leaves the progress bar
        // showing and the recycler as it was.
        viewModel.getChapterList().observe(getViewLifecycleOwner(), chapters -> {
            if (chapters != null && !chapters.isEmpty()) {
                ChapterListAdapter adapter = (ChapterListAdapter) recyclerView.getAdapter();
                adapter.refresh(chapters);
                recyclerView.setVisibility(View.VISIBLE);
                progressBarView.setVisibility(View.GONE);
            }
        });
    }

    public TabLayoutViewModel getViewModel() {
        return viewModel;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public ProgressBar getProgressBarView() {
        return progressBarView;
    }
}
