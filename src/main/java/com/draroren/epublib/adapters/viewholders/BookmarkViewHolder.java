/*
 * Holds the title and page text views of a bookmark row, found by id once so the bookmark binder
 * can fill them on each bind.
 */
package com.draroren.epublib.adapters.viewholders;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.draroren.epublib.R;

public class BookmarkViewHolder extends RecyclerView.ViewHolder {
    public final AppCompatTextView title, page;

    public BookmarkViewHolder(View view) {
        super(view);

        title = view.findViewById(R.id.list_item_title);
        page = view.findViewById(R.id.page_text_view);
    }
}
