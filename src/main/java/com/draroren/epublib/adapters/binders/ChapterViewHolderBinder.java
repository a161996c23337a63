/*
 * Binds a chapter row by showing its title. A tap returns the chapter's index as the
 * READER_CHAPTER_SELECTED extra with RESULT_OK, then finishes the activity so the caller receives
 * the choice.
 */
package com.draroren.epublib.adapters.binders;

import android.app.Activity;
import android.content.Intent;

import com.draroren.epublib.adapters.viewholders.ChapterViewHolder;
import com.draroren.epublib.reader.model.ReaderChapterModel;

public class ChapterViewHolderBinder {

    public static void bindData(Activity activity, ChapterViewHolder holder, final ReaderChapterModel model) {
        holder.mTitle.setText(model.getTitle());
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("READER_CHAPTER_SELECTED", model.getIndex());
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        });
    }
}
