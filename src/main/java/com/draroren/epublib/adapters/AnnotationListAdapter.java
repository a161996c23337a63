/*
 * Feeds a RecyclerView with annotations, one row each, inflated from annotation_epub_item_list and
 * filled by AnnotationViewHolderBinder. Each bind hands the binder the row's Annotation together
 * with the whole content and chapter lists, which the adapter keeps beside the annotations.
 * refresh replaces all three lists together and redraws every row.
 */
package com.draroren.epublib.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.draroren.epublib.R;
import com.draroren.epublib.adapters.binders.AnnotationViewHolderBinder;
import com.draroren.epublib.adapters.viewholders.AnnotationViewHolder;
import com.draroren.epublib.model.Annotation;
import com.draroren.epublib.reader.model.ReaderChapterModel;
import com.draroren.epublib.reader.model.ReaderContentModel;

import java.util.ArrayList;
import java.util.List;

public class AnnotationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private List<ReaderContentModel> contentModelList;
    private List<ReaderChapterModel> chapterModelList;
    private List<Annotation> annotationList;

    /**
     * Starts with empty lists owned by the adapter, to be filled later through refresh.
     */
    public AnnotationListAdapter(Activity activity) {
        this.activity = activity;
        annotationList = new ArrayList<>();
        contentModelList = new ArrayList<>();
        chapterModelList = new ArrayList<>();
    }

    /**
     * Keeps the given lists by reference, so a later refresh clears and refills the caller's own
     * lists; a null annotation list shows zero rows.
     */
    public AnnotationListAdapter(Activity activity,
                                 List<Annotation> annotationList,
                                 List<ReaderContentModel> contentModelList,
                                 List<ReaderChapterModel> chapterModelList) {
        this.activity = activity;
        this.annotationList = annotationList;
        this.contentModelList = contentModelList;
        this.chapterModelList = chapterModelList;
    }

    @Override
    public int getItemCount() {
        return (null == annotationList) ? 0 : annotationList.size();
    }

    public Annotation getItem(int position) {
        return annotationList.get(position);
    }


    @Override
    public long getItemId(int position) {
        // The id is the position, so it names a slot rather than an annotation and changes
        // whenever items shift.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.annotation_epub_item_list, parent, false);
        // Only this holder type is created, whatever viewType is, which is what lets
        // onBindViewHolder cast without a check.
        return new AnnotationViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AnnotationViewHolderBinder.bindData(activity, (AnnotationViewHolder) holder, getItem(position), contentModelList, chapterModelList);
    }

    public void refresh(List<Annotation> items, List<ReaderContentModel> readerContentModels, List<ReaderChapterModel> readerChapterModels) {
        // Each list is cleared and refilled in place rather than swapped, so the binder always
        // reads the same list objects; notifyDataSetChanged then rebinds every visible row.
        annotationList.clear();
        annotationList.addAll(items);
        contentModelList.clear();
        contentModelList.addAll(readerContentModels);
        chapterModelList.clear();
        chapterModelList.addAll(readerChapterModels);
        notifyDataSetChanged();
    }
}
