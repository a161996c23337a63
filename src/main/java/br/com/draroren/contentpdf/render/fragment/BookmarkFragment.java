/*
 * Reuses the chapter grid screen to show bookmarks. The inherited onCreateView inflates the layout
 * chosen here, then calls initViews and setupRecycler. Both are overridden here: one adds an empty
 * placeholder, the other watches the bookmark list instead of the chapter list. Bookmarks from the
 * shared view model are converted to chapter models before they reach the adapter.
 */
package br.com.draroren.contentpdf.render.fragment;

import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.draroren.contentpdf.R;
import br.com.draroren.contentpdf.adapters.BookmarkListAdapter;
import br.com.draroren.contentpdf.model.converter.MarkPDFConverter;

public class BookmarkFragment extends ChaptersFragment {

    private View emptyView;

    public static BookmarkFragment newInstance() {
        return new BookmarkFragment();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_bookmark;
    }

    @Override
    protected void initViews(View view) {
        // The base views must be found first, because setupRecycler and the base progress bar
        // setup use them.
        super.initViews(view);
        emptyView = view.findViewById(R.id.bookmark_empty_view);
    }

    @Override
    protected void setupRecycler() {
        // This replaces the base setup entirely, so the chapter list is never observed here. The
        // layout manager repeats the base one so that bookmark cells follow the same thumbnail
        // height.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.pds_per_line)) {
            // Forces each item to the thumbnail height once it is known.
            @Override
            public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
                int height = getViewModel().getThumbnailHeight();
                if (height > 0) {
                    lp.height = height;
                }
                return true;
            }
        };

        getRecyclerView().setLayoutManager(layoutManager);
        getRecyclerView().setItemAnimator(new DefaultItemAnimator());
        getRecyclerView().setHasFixedSize(true);
        getRecyclerView().setAdapter(new BookmarkListAdapter(getActivity()));

        getViewModel().getBookmarkList().observe(getViewLifecycleOwner(), marks -> {
            if (marks != null && !marks.isEmpty()) {
                BookmarkListAdapter adapter = (BookmarkListAdapter) getRecyclerView().getAdapter();
                adapter.refresh(MarkPDFConverter.toChapterModelList(marks));
                emptyView.setVisibility(View.GONE);
                getProgressBarView().setVisibility(View.GONE);
                getRecyclerView().setVisibility(View.VISIBLE);
            } else {
                getRecyclerView().setVisibility(View.GONE);
                getProgressBarView().setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        });
    }
}
