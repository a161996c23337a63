/*
 * Lets the user change or delete a stored annotation that arrives as a serialized extra in the
 * intent. onCreate finds the views, reads the Annotation, tints the icons and wires the buttons,
 * then shows the quoted passage and the current note. Saving applies the same emptiness and
 * three-character rules as adding, then writes a new Annotation that keeps the old fields but
 * carries the edited text. Deleting asks for confirmation first. Updates and deletions finish with
 * RESULT_OK, and back finishes with RESULT_CANCELED.
 */
package com.draroren.epublib.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.ContextWrapper;
import com.draroren.content.base.utils.AppUtils;
import com.draroren.content.base.utils.ImageUtil;
import com.draroren.epublib.R;
import com.draroren.epublib.model.Annotation;
import com.draroren.epublib.model.AnnotationManager;

public class EditAnnotationActivity extends AppCompatActivity {

    public static final String EXTRA_SELECTED_ANNOTATION = "selectedAnnotation";
    private AppCompatTextView selectedTextView;
    private AppCompatEditText annotationTextView;
    private ImageView backButton;
    private ImageView deleteButton;
    private View addButton;
    /**
     * Read from the intent extra. afterViews dereferences it, so launching this screen requires
     * the extra to be present.
     */
    private Annotation annotation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_epub_edit_annotation);
        super.onCreate(savedInstanceState);
        if (AppUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        // Views and the annotation must be set before initViews and afterViews use them.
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

    protected void injectExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(EXTRA_SELECTED_ANNOTATION)) {
                // The cast expects an Annotation under this key; any other Serializable stored
                // there would throw ClassCastException.
                annotation = (Annotation) extras.getSerializable(EXTRA_SELECTED_ANNOTATION);
            }
        }
    }

    protected void afterViews() {

        // Shows the annotation's title in double quotes as the passage and loads its existing note
        // into the editable field.
        selectedTextView.setText("\"" + annotation.getTitle() + "\"");
        annotationTextView.setText(annotation.getMsg());

    }



    private void onBackButtonClick() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Uses the same checks as adding: empty text or fewer than three characters is rejected with a
     * toast. For example, "hi" fails and "hey" passes.
     */
    private void onAddButtonClick() {
        if (annotationTextView.getText().toString().isEmpty()) {
            Toast.makeText(EditAnnotationActivity.this, R.string.reader_add_annotation_required_field, Toast.LENGTH_SHORT).show();
        } else if (annotationTextView.getText().toString().length() < 3) {
            Toast.makeText(EditAnnotationActivity.this, R.string.reader_add_annotation_required_3_field, Toast.LENGTH_SHORT).show();
        } else {
            editAnnotationToDatabase(annotationTextView.getText().toString());
        }
    }

    /**
     * Deletion waits for the positive button; the negative button only dismisses the dialog and
     * leaves the annotation in place.
     */
    private void onDeleteButtonClick(){
        AlertDialog.Builder builder = new AlertDialog.Builder(EditAnnotationActivity.this, R.style.BaseAppDialogTheme);
        builder.setMessage(R.string.edit_annotation_remove_message).setTitle(R.string.edit_annotation_remove_title)
                .setPositiveButton(R.string.edit_annotation_remove_confirm, ((dialog, which) -> {
                    dialog.dismiss();
                    // The dialog is dismissed before deleting, so it is already closed when the
                    // activity finishes.
                    onDeleteConfirm();
                }))
                .setNegativeButton(R.string.edit_annotation_remove_cancel, (dialog, which) -> dialog.dismiss())
                .setIcon(android.R.drawable.ic_dialog_alert).create().show();
    }
    private void onDeleteConfirm(){

        // Removes the annotation exactly as it was received from the intent, then reports success
        // and finishes on the UI thread.
        new AnnotationManager().removeAnnotation(annotation);
        runOnUiThread(() -> {
            Toast.makeText(EditAnnotationActivity.this, R.string.reader_remove_annotation_success, Toast.LENGTH_SHORT).show();
            setResult(Activity.RESULT_OK);
            finish();
        });
    }

    protected void editAnnotationToDatabase(String annotationText) {
        // Builds a new object instead of mutating the received one. Every field except the message
        // comes from the received annotation, including its id.
        new AnnotationManager().updateAnnotation(new Annotation(annotation.getId(), annotation.getContentId(), annotation.getTitle(), annotation.getTitleIndex(), annotationText, annotation.getSpineIndex()));
        runOnUiThread(() -> {
            Toast.makeText(EditAnnotationActivity.this, R.string.reader_add_annotation_success, Toast.LENGTH_SHORT).show();
            setResult(Activity.RESULT_OK);
            finish();
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies the app's chosen locale to this screen's context, the same way the add screen
        // does.
        super.attachBaseContext(ContextWrapper.wrap(newBase, ContextInfo.getInstance().getAppLocale().getLocale()));
    }
}
