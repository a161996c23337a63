/*
 * Caches the views of one annotation row. They are looked up by id once, when the holder is
 * created, so AnnotationViewHolderBinder can set the note, its title and the chapter label on
 * every rebind without searching again.
 */
package com.draroren.epublib.adapters.viewholders;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.draroren.epublib.R;

public class AnnotationViewHolder extends RecyclerView.ViewHolder {
    public final RelativeLayout layout;
    public final AppCompatTextView annotation, annotationInfo, page;

    public AnnotationViewHolder(View view) {
        super(view);

        layout = view.findViewById(R.id.root_layout);
        annotation = view.findViewById(R.id.annotation_text_view);
        annotationInfo = view.findViewById(R.id.annotation_info_text_view);
        page = view.findViewById(R.id.page_text_view);
    }
}
