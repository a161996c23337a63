/*
 * Lets the user change the title and message of an existing annotation, or delete it, where the
 * annotation arrives as a Serializable AnnotationPDF extra. onCreate binds views, reads the extra,
 * tints icons and attaches click handlers, then fills both text fields from the annotation. Saving
 * runs the same three checks as the add screen and writes a copy that keeps every field but title
 * and message, while deleting asks for confirmation first. Both save and delete finish with
 * RESULT_OK, and back finishes with RESULT_CANCELED.
 */
package br.com.draroren.contentpdf.render;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import br.com.draroren.contentpdf.R;
import br.com.draroren.contentpdf.model.AnnotationPDF;
import br.com.draroren.contentpdf.model.AnnotationPDFManager;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.ContextWrapper;
import com.draroren.content.base.utils.ImageUtil;

public class EditAnnotationActivity extends AppCompatActivity {

    public static final String EXTRA_SELECTED_ANNOTATION = "selectedAnnotation";

    private AppCompatEditText selectedTextView;
    private AppCompatEditText annotationTextView;
    private View addButton;
    private ImageView backButton;
    private ImageView deleteButton;

    /**
     * Must be supplied under EXTRA_SELECTED_ANNOTATION: afterViews, save and delete all
     * dereference it with no null check.
     */
    private AnnotationPDF annotation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pdf_edit_annotation);

        super.onCreate(savedInstanceState);

        injectViews();
        injectExtras();
        initViews();
        afterViews();
    }

    private void initViews() {
        ImageUtil.setColorFilter(backButton.getDrawable(), Color.BLACK);
        ImageUtil.setColorFilter(deleteButton.getDrawable(), Color.BLACK);

        backButton.setOnClickListener(view -> onBackButtonClick());
        addButton.setOnClickListener(view -> onAddButtonClick());
        deleteButton.setOnClickListener(view -> onDeleteButtonClick());
    }

    protected void injectViews() {
        selectedTextView = findViewById(R.id.selected_text_view);
        annotationTextView = findViewById(R.id.annotation_text_view);
        backButton = findViewById(R.id.back_button);
        addButton = findViewById(R.id.add_button);
        deleteButton = findViewById(R.id.delete_button);
    }

    /**
     * The Serializable extra is cast to AnnotationPDF; if the key is absent the field stays null.
     */
    protected void injectExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(EXTRA_SELECTED_ANNOTATION)) {
                annotation = (AnnotationPDF) extras.getSerializable(EXTRA_SELECTED_ANNOTATION);
            }
        }
    }

    protected void afterViews() {
        selectedTextView.setText(annotation.getTitle());
        annotationTextView.setText(annotation.getMsg());
    }

    private void onBackButtonClick() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Checks stop at the first failure with a toast: title empty, message empty, then message
     * shorter than 3 characters, counted with no trimming.
     */
    private void onAddButtonClick() {
        if (selectedTextView.getText().toString().isEmpty()) {
            Toast.makeText(this, R.string.pdf_add_annotation_title_required_field, Toast.LENGTH_SHORT).show();
            return;
        }

        if (annotationTextView.getText().toString().isEmpty()) {
            Toast.makeText(this, R.string.pdf_add_annotation_required_field, Toast.LENGTH_SHORT).show();
            return;
        }

        if (annotationTextView.getText().toString().length() < 3) {
            Toast.makeText(this, R.string.pdf_add_annotation_required_3_field, Toast.LENGTH_SHORT).show();
            return;
        }

        editAnnotationToDatabase(selectedTextView.getText().toString(), annotationTextView.getText().toString());
    }

    /**
     * Nothing is removed until the positive button is pressed; the negative button only dismisses
     * the dialog.
     */
    private void onDeleteButtonClick() {
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.BaseAppDialogTheme)
                .setMessage(R.string.edit_annotation_remove_message)
                .setTitle(R.string.edit_annotation_remove_title)
                .setPositiveButton(R.string.edit_annotation_remove_confirm, (dialogInterface, i) -> {
                    // The dialog is dismissed before onDeleteConfirm, which finishes the activity.
                    dialogInterface.dismiss();
                    onDeleteConfirm();
                })
                .setNegativeButton(R.string.edit_annotation_remove_cancel, (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .create();

        dialog.show();
    }

    private void onDeleteConfirm() {
        // Removes the annotation as received from the extra, ignoring any unsaved edits in the
        // text fields.
        new AnnotationPDFManager().removeAnnotation(annotation);

        runOnUiThread(() -> {
            Toast.makeText(this,
                    R.string.pdf_remove_annotation_success, Toast.LENGTH_SHORT).show();

            setResult(RESULT_OK);
            finish();
        });
    }

    /**
     * Builds a new AnnotationPDF that keeps id, content id, page and start and end index from the
     * received annotation, so only title and message change; arguments follow the order id,
     * contentId, title, pageNumber, msg, startIndex, endIndex.
     */
    protected void editAnnotationToDatabase(String title, String msg) {

        AnnotationPDFManager manager = new AnnotationPDFManager();
        manager.updateAnnotation(new AnnotationPDF(
                annotation.getId(),
                annotation.getContentId(),
                title,
                annotation.getPageNumber(),
                msg,
                annotation.getStartIndex(),
                annotation.getEndIndex()));

        // As with delete, RESULT_OK is set here so the caller can refresh after an edit.
        runOnUiThread(() -> {
            Toast.makeText(this,
                    R.string.pdf_edit_annotation_success, Toast.LENGTH_SHORT).show();

            setResult(RESULT_OK);
            finish();
        });
    }

    /**
     * The base context is passed through ContextWrapper.wrap with the app locale from ContextInfo
     * before attaching, as in AddAnnotationActivity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ContextWrapper.wrap(newBase,
                ContextInfo.getInstance().getAppLocale().getLocale()));
    }
}
