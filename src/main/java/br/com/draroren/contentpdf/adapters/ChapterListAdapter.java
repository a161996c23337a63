/*
 * Feeds a RecyclerView with chapter entries, inflating the chapter row layout and delegating each
 * bind to ChapterViewHolderBinder; subclasses can reuse it by overriding only the binding step.
 */
package br.com.draroren.contentpdf.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.draroren.contentpdf.R;
import br.com.draroren.contentpdf.adapters.binders.ChapterViewHolderBinder;
import br.com.draroren.contentpdf.adapters.viewholders.ChapterViewHolder;
import br.com.draroren.contentpdf.model.ChapterModel;

import java.util.ArrayList;
import java.util.List;

public class ChapterListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private List<ChapterModel> chapters;

    public ChapterListAdapter(Activity activity) {
        this.activity = activity;
        this.chapters = new ArrayList<>();
        // Stable ids come from getItemId, letting RecyclerView keep rows matched across
        // notifyDataSetChanged.
        setHasStableIds(true);
    }

    public ChapterListAdapter(Activity activity, List<ChapterModel> chapters) {
        this.activity = activity;
        this.chapters = chapters;
        setHasStableIds(true);
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public int getItemCount() {
        if (chapters == null) {
            return 0;
        }
        return chapters.size();
    }

    @SuppressWarnings("WeakerAccess")
    public ChapterModel getItem(final int index) {
        return chapters.get(index);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        return new ChapterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chapter_item_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        ChapterViewHolderBinder.bindData(activity, (ChapterViewHolder) holder, getItem(position));
    }

    /**
     * Uses the chapter's page number as its id, so two chapters starting on the same page would
     * share an id, which stable ids do not allow.
     */
    @Override
    public long getItemId(final int position) {
        return chapters.get(position).getPageNumber();
    }

    /**
     * Clears and refills the held list in place; a list passed to the second constructor is
     * modified, and passing the held list itself would leave it empty.
     */
    public void refresh(List<ChapterModel> chapters) {
        this.chapters.clear();
        this.chapters.addAll(chapters);
        this.notifyDataSetChanged();
    }


}
