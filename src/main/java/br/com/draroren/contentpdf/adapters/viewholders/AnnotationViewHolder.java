/*
 * Caches the views of one annotation row (the root layout and the message, info and page text
 * views) so the binder sets text without searching the layout on every bind.
 */
package br.com.draroren.contentpdf.adapters.viewholders;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import br.com.draroren.contentpdf.R;

public class AnnotationViewHolder extends RecyclerView.ViewHolder {
    public final RelativeLayout layout;
    public final AppCompatTextView annotation;
    public final AppCompatTextView annotationInfo;
    public final AppCompatTextView page;

    /**
     * Any of these ids missing from the inflated layout leaves its field null.
     */
    public AnnotationViewHolder(View itemView) {
        super(itemView);
        layout = itemView.findViewById(R.id.root_layout);
        annotation = itemView.findViewById(R.id.annotation_text_view);
        annotationInfo = itemView.findViewById(R.id.annotation_info_text_view);
        page = itemView.findViewById(R.id.page_text_view);
    }
}
