/*
 * Shows bookmarks (Mark objects) in a RecyclerView, one row per mark, inflated from
 * bookmark_epub_item_list and filled by BookmarkViewHolderBinder. Besides the marks it holds
 * content and chapter lists, which go whole to the binder on every bind. refresh swaps all three
 * and redraws the full list.
 */
package com.draroren.epublib.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.draroren.epublib.R;
import com.draroren.epublib.adapters.binders.BookmarkViewHolderBinder;
import com.draroren.epublib.adapters.viewholders.BookmarkViewHolder;
import com.draroren.epublib.model.Mark;
import com.draroren.epublib.reader.model.ReaderChapterModel;
import com.draroren.epublib.reader.model.ReaderContentModel;

import java.util.ArrayList;
import java.util.List;

public class BookmarkListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private List<ReaderContentModel> contentModelList;
    private List<ReaderChapterModel> chapterModelList;
    private List<Mark> markList;

    /**
     * Creates its own empty lists, which stay empty until refresh fills them.
     */
    public BookmarkListAdapter(Activity activity) {
        this.activity = activity;
        markList = new ArrayList<>();
        contentModelList = new ArrayList<>();
        chapterModelList = new ArrayList<>();
    }

    /**
     * Stores the passed lists themselves, so refresh later empties and refills those same objects;
     * a null mark list yields zero rows.
     */
    public BookmarkListAdapter(Activity activity,
                               List<Mark> markList,
                               List<ReaderContentModel> contentModelList,
                               List<ReaderChapterModel> chapterModelList) {
        this.activity = activity;
        this.markList = markList;
        this.contentModelList = contentModelList;
        this.chapterModelList = chapterModelList;
    }

    @Override
    public int getItemCount() {
        return (null == markList) ? 0 : markList.size();
    }

    public Mark getItem(int position) {
        return markList.get(position);
    }


    @Override
    public long getItemId(int position) {
        // Using the position as id ties it to the row slot, not to the mark, so it changes after a
        // refresh that reorders items.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bookmark_epub_item_list, parent, false);
        // Every holder is a BookmarkViewHolder regardless of viewType, so the cast in
        // onBindViewHolder always holds.
        return new BookmarkViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BookmarkViewHolderBinder.bindData(activity, (BookmarkViewHolder) holder, getItem(position), contentModelList, chapterModelList);
    }

    public void refresh(List<Mark> items, List<ReaderContentModel> readerContentModels, List<ReaderChapterModel> readerChapterModels) {
        // The lists are refilled in place, keeping the references the binder receives, and
        // notifyDataSetChanged redraws all rows at once.
        markList.clear();
        markList.addAll(items);
        contentModelList.clear();
        contentModelList.addAll(readerContentModels);
        chapterModelList.clear();
        chapterModelList.addAll(readerChapterModels);
        notifyDataSetChanged();
    }
}
