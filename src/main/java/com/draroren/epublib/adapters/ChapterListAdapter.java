/*
 * Lists chapters in a RecyclerView, inflating chapter_epub_item_list for each row and handing the
 * row's ReaderChapterModel to ChapterViewHolderBinder. refresh replaces the chapter list and
 * redraws all rows.
 */
package com.draroren.epublib.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.draroren.epublib.R;
import com.draroren.epublib.adapters.binders.ChapterViewHolderBinder;
import com.draroren.epublib.adapters.viewholders.ChapterViewHolder;
import com.draroren.epublib.reader.model.ReaderChapterModel;

import java.util.ArrayList;
import java.util.List;

public class ChapterListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mActivity;
    private List<ReaderChapterModel> mChapters;

    /**
     * Starts with an adapter-owned empty list.
     */
    public ChapterListAdapter(Activity activity) {
        this.mActivity = activity;
        mChapters = new ArrayList<>();
    }

    /**
     * Keeps the caller's list by reference, so refresh changes that list; null means zero rows.
     */
    public ChapterListAdapter(Activity activity, List<ReaderChapterModel> mChapters) {
        this.mActivity = activity;
        this.mChapters = mChapters;
    }

    @Override
    public int getItemCount() {
        return (null == mChapters) ? 0 : mChapters.size();
    }

    public ReaderChapterModel getItem(int position) {
        return mChapters.get(position);
    }


    @Override
    public long getItemId(int position) {
        // The id equals the position, so it follows the slot rather than the chapter.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chapter_epub_item_list, parent, false);
        // Only ChapterViewHolder is ever created, which keeps the cast in onBindViewHolder valid.
        return new ChapterViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChapterViewHolderBinder.bindData(mActivity, (ChapterViewHolder) holder, getItem(position));
    }

    public void refresh(List<ReaderChapterModel> items) {
        // Clears and refills the same list object, then rebinds every visible row.
        mChapters.clear();
        mChapters.addAll(items);
        notifyDataSetChanged();
    }
}
