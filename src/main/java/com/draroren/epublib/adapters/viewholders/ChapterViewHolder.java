/*
 * Holds the button that shows a chapter title in the chapter list, looked up once by id; the
 * chapter binder sets its text.
 */
package com.draroren.epublib.adapters.viewholders;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import com.draroren.epublib.R;

public class ChapterViewHolder extends RecyclerView.ViewHolder {
    public final AppCompatButton mTitle;

    public ChapterViewHolder(View view) {
        super(view);

        mTitle = view.findViewById(R.id.chapter_list_item_title);
    }
}
