/*
 * Feeds a RecyclerView with PDF annotations, inflating one row layout per item and handing each
 * bind to AnnotationViewHolderBinder together with the hosting activity.
 */
package br.com.draroren.contentpdf.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.draroren.contentpdf.R;
import br.com.draroren.contentpdf.adapters.binders.AnnotationViewHolderBinder;
import br.com.draroren.contentpdf.adapters.viewholders.AnnotationViewHolder;
import br.com.draroren.contentpdf.model.AnnotationPDF;

import java.util.ArrayList;
import java.util.List;

public class AnnotationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    /**
     * Null only when null is passed to the second constructor; getItemCount then reports zero.
     */
    private List<AnnotationPDF> annotationList;

    public AnnotationListAdapter(Activity activity) {
        this.activity = activity;
        annotationList = new ArrayList<AnnotationPDF>();
    }

    public AnnotationListAdapter(Activity activity, List<AnnotationPDF> annotationList) {
        this.activity = activity;
        this.annotationList = annotationList;
    }

    @Override
    public int getItemCount() {
        if (annotationList == null) {
            return 0;
        }
        return annotationList.size();
    }

    @SuppressWarnings("WeakerAccess")
    public AnnotationPDF getItem(final int index) {
        return annotationList.get(index);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        return new AnnotationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.annotation_pdf_item_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        AnnotationViewHolderBinder.bindData(activity, (AnnotationViewHolder) holder, getItem(position));
    }

    /**
     * Item ids are just positions, and stable ids are not switched on in this adapter, so
     * RecyclerView does not rely on them.
     */
    @Override
    public long getItemId(final int position) {
        return position;
    }

    /**
     * Replaces the held list's contents in place, so a list given to the second constructor is
     * changed too; passing that same list would empty it, since clear runs before addAll. A
     * full-data change is then notified, redrawing every row.
     */
    public void refresh(List<AnnotationPDF> annotationList) {
        this.annotationList.clear();
        this.annotationList.addAll(annotationList);
        this.notifyDataSetChanged();
    }


}
