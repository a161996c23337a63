/*
 * Binds one bookmark row: it shows the chapter title and a one-based page number, sends a tap back
 * to the calling activity and opens a go/remove menu on a long press. The spine-index lookup and
 * the chapter-title match work as in the annotation binder. Removal goes through the activity's
 * TabLayoutViewModel, so the activity must be a FragmentActivity.
 */
package com.draroren.epublib.adapters.binders;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.draroren.epublib.R;
import com.draroren.epublib.adapters.viewholders.BookmarkViewHolder;
import com.draroren.epublib.model.Mark;
import com.draroren.epublib.reader.model.ReaderChapterModel;
import com.draroren.epublib.reader.model.ReaderContentModel;
import com.draroren.epublib.viewmodel.TabLayoutViewModel;

import java.util.List;

public class BookmarkViewHolderBinder {

    public static void bindData(final Activity activity, BookmarkViewHolder holder, final Mark model, final List<ReaderContentModel> readerContentModel, final List<ReaderChapterModel> readerChapterModels) {
        Pair<Integer, ReaderContentModel> result = getPageFromContent(readerContentModel, model.getSpineIndex());

        // Null means the spine index lies outside the content list, and then neither the title nor
        // the page view is set.
        if (result != null) {
            String title = getChapterFromContent(readerChapterModels, result.second);
            if (TextUtils.isEmpty(title)) {
                holder.title.setText(activity.getString(R.string.chapter_msg, model.getSpineIndex()));
            } else {
                holder.title.setText(title);
            }

            // The page is the spine item's start page, plus its page count scaled by spineProgress
            // as a percentage, plus one to make it one-based. For example, start page 10 with 20
            // pages and progress 25 gives 10 + 20 × 25 / 100 + 1 = 16. The get call reaches the
            // same entry as result.second, so it is within range here.
            float page = (result.first + (readerContentModel.get(model.getSpineIndex()).getTotalOfPages() * model.getSpineProgress()) / (float) 100) + 1;
            // Rounding up turns a partial page into the next whole page, so 15.2 shows as 16.
            holder.page.setText(activity.getString(R.string.reader_bookmark_page, String.valueOf((int) Math.ceil(page))));
        }

        holder.itemView.setOnClickListener(v -> goToReader(activity, model));
        holder.itemView.setOnLongClickListener(v -> {
            CharSequence[] actions = new CharSequence[]{activity.getString(R.string.reader_annotation_dialog_go),
                    activity.getString(R.string.reader_annotation_dialog_remove)};
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.BaseAppDialogTheme);
            builder.setItems(actions, (dialog, index) -> {
                // Cases follow the positions in the actions array: 0 is go and 1 is remove.
                switch (index) {
                    case 0:
                        goToReader(activity, model);
                        break;
                    case 1:
                        removeBookmark(activity, model);
                        break;
                }
            });
            builder.create().show();
            return true;
        });
    }

    /**
     * Returns the first chapter title whose index contains the content entry's index or its file
     * path, or an empty string when none matches.
     */
    protected static String getChapterFromContent(@NonNull List<ReaderChapterModel> list, @NonNull ReaderContentModel contentModel) {
        for (ReaderChapterModel model : list) {
            if (model.getIndex().contains(contentModel.getIndex()) ||
                    model.getIndex().contains(contentModel.getFilePath())) {
                return model.getTitle();
            }
        }
        return "";
    }

    @Nullable
    protected static Pair<Integer, ReaderContentModel> getPageFromContent(@NonNull List<ReaderContentModel> list, int index) {
        for (int i = 0; i < list.size(); i++) {
            if (i == index) {
                return new Pair<>(list.get(i).getStartPage(), list.get(i));
            }
        }
        return null;
    }

    /**
     * Returns the bookmark under READER_BOOKMARK_SELECTED with RESULT_OK and closes this activity.
     */
    private static void goToReader(Activity activity, Mark selected) {
        Intent intent = new Intent();
        intent.putExtra("READER_BOOKMARK_SELECTED", selected);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    private static void removeBookmark(Activity activity, Mark model) {
        TabLayoutViewModel viewModel = ViewModelProviders.of((FragmentActivity) activity).get(TabLayoutViewModel.class);
        viewModel.removeBookmark(model);
        // Sets RESULT_OK without an intent and leaves the activity open.
        activity.setResult(Activity.RESULT_OK);
    }
}
