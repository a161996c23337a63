/*
 * Lets the user write a note about a passage of book text and store it. onCreate builds the
 * screen, reads the content id, selected text, its index and the spine index from the launching
 * intent, wires the buttons, and shows the quoted passage. Saving needs at least three characters;
 * it then tracks an event, stores an Annotation through AnnotationManager and finishes with
 * RESULT_OK. The back button finishes with RESULT_CANCELED.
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

public class AddAnnotationActivity extends AppCompatActivity {

    /**
     * Intent extra keys a caller uses to pass the content id, the passage and its positions into
     * this screen.
     */
    public static final String EXTRA_CONTENT_ID = "contentId";
    public static final String EXTRA_SPINE_PROGRESS = "spineProgress";
    public static final String EXTRA_SPINE_INDEX = "spineIndex";
    public static final String EXTRA_SELECTED_TEXT = "selectedText";
    public static final String EXTRA_SELECTED_TEXT_INDEX = "selectedTextIndex";
    private AppCompatTextView selectedTextView;
    private AppCompatEditText annotationTextView;
    private ImageView backButton;
    private View addButton;
    private String selectedText;
    private int spineIndex;
    /**
     * Filled from the selected-text index extra and stored as the annotation's title index.
     */
    private int titleIndex;
    private int contentId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_epub_add_annotation);
        super.onCreate(savedInstanceState);
        if (AppUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        // Views are looked up first because initViews and afterViews dereference them. Extras must
        // be read before afterViews shows selectedText.
        injectViews();
        injectExtras();
        initViews();
        afterViews();
    }

    private void initViews() {
        backButton.setOnClickListener(view -> onBackButtonClick());
        addButton.setOnClickListener(view -> onAddButtonClick());
    }

    protected void injectViews() {
        selectedTextView = findViewById(R.id.selected_text_view);
        annotationTextView = findViewById(R.id.annotation_text_view);
        backButton = findViewById(R.id.back_button);
        addButton = findViewById(R.id.add_button);
    }

    protected void injectExtras() {
        Bundle extras = getIntent().getExtras();
        // A missing key leaves its field at the default: 0 for the ints and null for the text.
        if (extras != null) {
            if (extras.containsKey(EXTRA_CONTENT_ID)) {
                contentId = extras.getInt(EXTRA_CONTENT_ID);
            }
            if (extras.containsKey(EXTRA_SELECTED_TEXT)) {
                selectedText = extras.getString(EXTRA_SELECTED_TEXT);
            }
            if (extras.containsKey(EXTRA_SELECTED_TEXT_INDEX)) {
                titleIndex = extras.getInt(EXTRA_SELECTED_TEXT_INDEX);
            }
            if (extras.containsKey(EXTRA_SPINE_INDEX)) {
                spineIndex = extras.getInt(EXTRA_SPINE_INDEX);
            }
        }
    }

    protected void afterViews() {
        ImageUtil.setColorFilter(backButton.getDrawable(), Color.BLACK);
        selectedTextView.setText("\"" + selectedText + "\"");
    }

    private void onBackButtonClick() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Checks the note's length. Empty text gets the required-field message, and one or two
     * characters get the three-character message. For example, "ok" is rejected and "okay" is
     * saved.
     */
    private void onAddButtonClick() {
        if (annotationTextView.getText().toString().isEmpty()) {
            Toast.makeText(AddAnnotationActivity.this, R.string.reader_add_annotation_required_field, Toast.LENGTH_SHORT).show();
        } else if (annotationTextView.getText().toString().length() < 3) {
            Toast.makeText(AddAnnotationActivity.this, R.string.reader_add_annotation_required_3_field, Toast.LENGTH_SHORT).show();
        } else {
            // The event is tracked only after the note passes validation, just before it is
            // stored.
            ContextInfo.getInstance().getEventsManager().trackEvent("CONTENT_EPUB_NOTE");
            addAnnotationToDatabase(selectedText, annotationTextView.getText().toString(), titleIndex, spineIndex);
        }
    }

    /**
     * Builds the Annotation from contentId and the given values. The toast and finish run through
     * runOnUiThread, which runs the block at once when called on the UI thread, as the click
     * handler does, and posts it otherwise.
     */
    protected void addAnnotationToDatabase(String selectedText, String annotationText, int titleIndex, int spineIndex) {
        new AnnotationManager().addAnnotation(new Annotation(contentId, selectedText, titleIndex, annotationText, spineIndex));
        runOnUiThread(() -> {
            Toast.makeText(AddAnnotationActivity.this, R.string.reader_add_annotation_success, Toast.LENGTH_SHORT).show();
            setResult(Activity.RESULT_OK);
            finish();
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context in the app's chosen locale, so this screen's resources follow
        // that locale rather than the device default.
        super.attachBaseContext(ContextWrapper.wrap(newBase, ContextInfo.getInstance().getAppLocale().getLocale()));
    }
}
