/*
 * Reuses the chapter row binding for a bookmark, then replaces its long-press behaviour with a
 * two-option dialog. Going to the page returns only the bookmark's page number as the activity
 * result. Removing converts the row model back into the stored bookmark form and deletes it
 * through the activity's TabLayoutViewModel.
 */
package br.com.draroren.contentpdf.adapters.binders;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import br.com.draroren.contentpdf.R;
import br.com.draroren.contentpdf.adapters.viewholders.ChapterViewHolder;
import br.com.draroren.contentpdf.model.ChapterModel;
import br.com.draroren.contentpdf.model.converter.MarkPDFConverter;
import br.com.draroren.contentpdf.viewmodel.TabLayoutViewModel;

public class BookmarkViewHolderBinder extends ChapterViewHolderBinder {
    public static void bindData(Activity activity, ChapterViewHolder viewHolder, ChapterModel mark) {
        // This runs first, so the thumbnail, lock state and tap handler come from the chapter
        // binder; only the long-press listener set next is specific to bookmarks.
        ChapterViewHolderBinder.bindData(activity, viewHolder, mark);
        viewHolder.itemView.setOnLongClickListener(v -> {
            CharSequence[] items = {
                    activity.getString(R.string.reader_annotation_dialog_go),
                    activity.getString(R.string.reader_annotation_dialog_remove)
            };

            final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.BaseAppDialogTheme);
            builder.setItems(items, (dialogInterface, i) -> {
                switch (i) {
                    case 0:
                        Intent result = new Intent();
                        // This uses the same PDF_PAGE_SELECTED key as a plain tap in the chapter
                        // binder, so the caller handles both the same way.
                        result.putExtra("PDF_PAGE_SELECTED", mark.getPageNumber());
                        activity.setResult(Activity.RESULT_OK, result);
                        activity.finish();
                        break;
                    case 1:
                        removeBookmark(activity, mark);
                        break;
                }
            });

            builder.create().show();
            return true;
        });
    }

    /**
     * The cast needs a FragmentActivity host; the result is RESULT_OK with no data, and the
     * activity stays open.
     */
    private static void removeBookmark(Activity activity, ChapterModel mark) {
        TabLayoutViewModel viewModel = ViewModelProviders.of((FragmentActivity) activity).get(TabLayoutViewModel.class);
        viewModel.removeBookmark(MarkPDFConverter.fromChapterModel(mark));
        activity.setResult(Activity.RESULT_OK);
    }
}
