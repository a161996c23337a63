/*
 * Shows bookmarks with the chapter list's rows, item ids and refresh logic, swapping in
 * BookmarkViewHolderBinder for the binding step.
 */
package br.com.draroren.contentpdf.adapters;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.draroren.contentpdf.adapters.binders.BookmarkViewHolderBinder;
import br.com.draroren.contentpdf.adapters.viewholders.ChapterViewHolder;
import br.com.draroren.contentpdf.model.ChapterModel;

import java.util.List;

public class BookmarkListAdapter extends ChapterListAdapter{

    public BookmarkListAdapter(Activity activity) {
        super(activity);
    }

    public BookmarkListAdapter(Activity activity, List<ChapterModel> chapters) {
        super(activity, chapters);
    }

    /**
     * Reaches the activity and item through the parent's getters because the parent's fields are
     * private.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BookmarkViewHolderBinder.bindData(getActivity(), (ChapterViewHolder) holder, getItem(position));
    }
}
