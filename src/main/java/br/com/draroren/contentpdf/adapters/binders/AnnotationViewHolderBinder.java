/*
 * Binds one saved PDF annotation into a list row and turns taps on it into actions for the hosting
 * activity. A tap, or the first option of the long-press dialog, returns the annotation to the
 * caller as the activity result and closes the screen. The other two options edit the message text
 * or delete the annotation through the activity's TabLayoutViewModel. Both of those paths cast the
 * activity to FragmentActivity, so the binder needs an androidx FragmentActivity as host.
 */
package br.com.draroren.contentpdf.adapters.binders;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import br.com.draroren.contentpdf.R;
import br.com.draroren.contentpdf.adapters.viewholders.AnnotationViewHolder;
import br.com.draroren.contentpdf.model.AnnotationPDF;
import br.com.draroren.contentpdf.viewmodel.TabLayoutViewModel;

public class AnnotationViewHolderBinder {
    /**
     * Each bind sets both the click and the long-click listener again, so a recycled row gets
     * handlers for the annotation it now shows.
     */
    public static void bindData(Activity activity, AnnotationViewHolder viewHolder, AnnotationPDF annotation) {
        viewHolder.annotation.setText(annotation.getMsg());
        viewHolder.annotationInfo.setText(annotation.getTitle());
        viewHolder.page.setText(activity.getString(R.string.pdf_annotation_page, annotation.getPageNumber()));
        viewHolder.itemView.setOnClickListener(v -> goToPDFReader(activity, annotation));
        viewHolder.itemView.setOnLongClickListener(v -> {
            // Each label's position is the index the switch below receives (0 go, 1 edit, 2
            // remove), so reordering the labels means reordering the cases too.
            CharSequence[] items = {
                    activity.getString(R.string.reader_annotation_dialog_go),
                    activity.getString(R.string.reader_annotation_dialog_edit),
                    activity.getString(R.string.reader_annotation_dialog_remove)
            };

            final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.BaseAppDialogTheme);
            builder.setItems(items, (dialogInterface, i) -> {
                switch (i) {
                    case 0:
                        goToPDFReader(activity, annotation);
                        break;
                    case 1:
                        editAnnotation(activity, annotation);
                        break;
                    case 2:
                        removeAnnotation(activity, annotation);
                        break;
                }
            });

            builder.create().show();
            // Returning true consumes the long press, so the plain click listener does not fire as
            // well.
            return true;
        });
    }

    /**
     * The annotation object goes into the result under PDF_ANNOTATION_SELECTED, so the caller
     * reads it back with that key, and finish() then closes the list.
     */
    private static void goToPDFReader(Activity activity, AnnotationPDF annotation) {
        Intent result = new Intent();
        result.putExtra("PDF_ANNOTATION_SELECTED", annotation);
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }

    private static void editAnnotation(Activity activity, AnnotationPDF annotation) {
        final EditText input = new EditText(activity);
        input.setHint(R.string.pdf_edit_annotation_hint);
        input.setGravity(Gravity.CENTER);
        input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        input.setText(annotation.getMsg());

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.BaseAppDialogTheme);
        builder.setTitle(R.string.pdf_edit_annotation_title);
        builder.setView(input);
        builder.setIcon(R.drawable.ic_action_action_annotation);

        // The edited text is written into the same annotation instance before it is passed to
        // addOrUpdateAnnotation, while cancel leaves the object untouched.
        builder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
            TabLayoutViewModel viewModel = ViewModelProviders.of((FragmentActivity) activity).get(TabLayoutViewModel.class);
            annotation.setMsg(input.getText().toString());
            viewModel.addOrUpdateAnnotation(annotation);
            dialogInterface.dismiss();
        });

        builder.setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss());
        builder.show();
    }

    /**
     * Unlike going to the reader, this sets RESULT_OK with no data and leaves the activity open.
     */
    private static void removeAnnotation(Activity activity, AnnotationPDF annotation) {
        TabLayoutViewModel viewModel = ViewModelProviders.of((FragmentActivity) activity).get(TabLayoutViewModel.class);
        viewModel.removeAnnotation(annotation);
        activity.setResult(Activity.RESULT_OK);
    }
}
