/*
 * Binds one annotation row in a list: it shows the note text, its title and a chapter label, then
 * sends a tap back to the calling activity and opens a go/edit/remove menu on a long press. The
 * chapter label comes from two lookups in order. getPageFromContent picks the reader content entry
 * at the annotation's spine index, and getChapterFromContent matches that entry to a chapter
 * title. Edits and removals go through the activity's TabLayoutViewModel, so the activity must be
 * a FragmentActivity.
 */
package com.draroren.epublib.adapters.binders;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.draroren.epublib.R;
import com.draroren.epublib.adapters.viewholders.AnnotationViewHolder;
import com.draroren.epublib.model.Annotation;
import com.draroren.epublib.reader.model.ReaderChapterModel;
import com.draroren.epublib.reader.model.ReaderContentModel;
import com.draroren.epublib.viewmodel.TabLayoutViewModel;

import java.util.List;

public class AnnotationViewHolderBinder {

    public static void bindData(final Activity activity, AnnotationViewHolder holder, final Annotation model, final List<ReaderContentModel> readerContentModel, final List<ReaderChapterModel> readerChapterModels) {
        holder.annotation.setText(model.getMsg());
        holder.annotationInfo.setText(model.getTitle());

        // A null result means the spine index is outside the content list, and the page view is
        // then not set at all.
        Pair<Integer, ReaderContentModel> result = getPageFromContent(readerContentModel, model.getSpineIndex());

        if (result != null) {
            String title = getChapterFromContent(readerChapterModels, result.second);
            // An empty title means no chapter matched, so the label falls back to the chapter_msg
            // format filled with the spine index.
            if (TextUtils.isEmpty(title)) {
                holder.page.setText(activity.getString(R.string.chapter_msg, model.getSpineIndex()));
            } else {
                holder.page.setText(title);
            }
        }
        holder.itemView.setOnClickListener(v -> goToReader(activity, model));
        holder.itemView.setOnLongClickListener(v -> {
            CharSequence[] actions = new CharSequence[]{activity.getString(R.string.reader_annotation_dialog_go), activity.getString(R.string.reader_annotation_dialog_edit),
                    activity.getString(R.string.reader_annotation_dialog_remove)};
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.BaseAppDialogTheme);
            // The index is the position in actions, so cases 0, 1 and 2 must stay in the same
            // order as the go, edit and remove strings.
            builder.setItems(actions, (dialog, index) -> {
                switch (index) {
                    case 0:
                        goToReader(activity, model);
                        break;
                    case 1:
                        editAnnotation(activity, model);
                        break;
                    case 2:
                        removeAnnotation(activity, model);
                        break;
                }
            });
            builder.create().show();
            // Returning true consumes the long press, so the click listener does not also fire.
            return true;
        });
    }

    /**
     * Returns the title of the first chapter, in list order, whose index contains either the
     * content entry's index or its file path. When none matches it returns an empty string, which
     * bindData treats as no title.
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
     * Hands the chosen annotation back under the READER_ANNOTATION_SELECTION extra with RESULT_OK
     * and closes this activity, so the result reaches the activity that started it for a result.
     */
    private static void goToReader(Activity activity, Annotation annotation) {
        Intent intent = new Intent();
        intent.putExtra("READER_ANNOTATION_SELECTION", annotation);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    private static void editAnnotation(Activity activity, Annotation annotation) {
        final EditText editText = new EditText(activity);
        editText.setHint(R.string.reader_edit_annotation_hint);
        editText.setGravity(Gravity.CENTER);
        editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        editText.setText(annotation.getMsg());
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.BaseAppDialogTheme);
        builder.setTitle(R.string.reader_edit_annotation_title);
        builder.setView(editText);
        builder.setIcon(R.drawable.ic_action_action_annotation);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            // The cast throws ClassCastException if the activity is not a FragmentActivity.
            TabLayoutViewModel viewModel = ViewModelProviders.of((FragmentActivity) activity).get(TabLayoutViewModel.class);
            // Changes the passed annotation in place before handing it to addOrUpdateAnnotation.
            // Cancelling skips this and leaves the object unchanged.
            annotation.setMsg(editText.getText().toString());
            viewModel.addOrUpdateAnnotation(annotation);
            dialog.dismiss();
        });
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    private static void removeAnnotation(Activity activity, Annotation toBeDeleted) {
        TabLayoutViewModel viewModel = ViewModelProviders.of((FragmentActivity) activity).get(TabLayoutViewModel.class);
        viewModel.removeAnnotation(toBeDeleted);
        // Sets RESULT_OK without an intent, so the caller gets no selection extra, and unlike
        // goToReader this leaves the activity open.
        activity.setResult(Activity.RESULT_OK);
    }
}
