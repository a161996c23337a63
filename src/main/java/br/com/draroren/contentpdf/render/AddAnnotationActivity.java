/*
 * Shows a passed-in text as an editable title, takes a note message, and stores both as a new
 * annotation through AnnotationPDFManager. The caller supplies content id, selected text, page
 * number and start and end index as intent extras under the EXTRA_ keys. onCreate binds views,
 * reads extras, attaches click handlers, then fills the title field, and that order matters
 * because later steps use fields set by earlier ones. Saving finishes with RESULT_OK, and the back
 * button finishes with RESULT_CANCELED.
 */
package br.com.draroren.contentpdf.render;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import br.com.draroren.contentpdf.R;
import br.com.draroren.contentpdf.model.AnnotationPDF;
import br.com.draroren.contentpdf.model.AnnotationPDFManager;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.ContextWrapper;
import com.draroren.content.base.utils.ImageUtil;

public class AddAnnotationActivity extends AppCompatActivity {

    public static final String EXTRA_CONTENT_ID = "contentId";
    public static final String EXTRA_SELECTED_TEXT = "selectedText";
    public static final String EXTRA_PAGE_NUMBER = "pageNumber";
    public static final String EXTRA_START_INDEX = "startIndex";
    public static final String EXTRA_END_INDEX = "endIndex";

    private AppCompatEditText selectedTextView;
    private AppCompatEditText annotationTextView;
    private View addButton;
    private ImageView backButton;

    /**
     * Filled from extras; any key the caller omits leaves its default, 0 for the ints and null for
     * selectedText.
     */
    private int contentId;
    private String selectedText;
    private int pageNumber;
    private int startIndex;
    private int endIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pdf_add_annotation);

        super.onCreate(savedInstanceState);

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
        if (extras != null) {
            if (extras.containsKey(EXTRA_CONTENT_ID)) {
                contentId = extras.getInt(EXTRA_CONTENT_ID);
            }

            if (extras.containsKey(EXTRA_SELECTED_TEXT)) {
                selectedText = extras.getString(EXTRA_SELECTED_TEXT);
            }

            if (extras.containsKey(EXTRA_PAGE_NUMBER)) {
                pageNumber = extras.getInt(EXTRA_PAGE_NUMBER);
            }

            if (extras.containsKey(EXTRA_START_INDEX)) {
                startIndex = extras.getInt(EXTRA_START_INDEX);
            }

            if (extras.containsKey(EXTRA_END_INDEX)) {
                endIndex = extras.getInt(EXTRA_END_INDEX);
            }
        }
    }

    protected void afterViews() {
        ImageUtil.setColorFilter(backButton.getDrawable(), Color.BLACK);
        selectedTextView.setText(selectedText);
    }

    private void onBackButtonClick() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Checks run in order and the first failure shows a toast and returns: title not empty,
     * message not empty, message at least 3 characters; for example a message of "ok" passes the
     * second check and fails the third.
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

        // Length counts raw characters with no trimming, so three spaces pass.
        if (annotationTextView.getText().toString().length() < 3) {
            Toast.makeText(this, R.string.pdf_add_annotation_required_3_field, Toast.LENGTH_SHORT).show();
            return;
        }

        // The event is tracked only after every check passes, and before the write. The title sent
        // is whatever is in the edit field now, which the user may have changed from the passed-in
        // text.
        ContextInfo.getInstance().getEventsManager().trackEvent("CONTENT_PDF_NOTE");
        addAnnotationToDatabase(selectedTextView.getText().toString(), annotationTextView.getText().toString(), pageNumber, startIndex, endIndex);
    }

    /**
     * contentId comes from the field read from extras rather than a parameter, and the annotation
     * is built without an id argument.
     */
    protected void addAnnotationToDatabase(String title, String msg, int page, int startIndex, int endIndex) {

        AnnotationPDFManager manager = new AnnotationPDFManager();
        manager.addAnnotation(new AnnotationPDF(contentId, title, page, msg, startIndex, endIndex));

        // runOnUiThread runs the block at once when already on the main thread; the toast,
        // RESULT_OK and finish follow the write.
        runOnUiThread(() -> {
            Toast.makeText(this,
                    R.string.pdf_add_annotation_success, Toast.LENGTH_SHORT).show();

            setResult(RESULT_OK);
            finish();
        });
    }

    /**
     * The base context is passed through ContextWrapper.wrap with the app locale from ContextInfo
     * before it is attached.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ContextWrapper.wrap(newBase,
                ContextInfo.getInstance().getAppLocale().getLocale()));
    }
}
