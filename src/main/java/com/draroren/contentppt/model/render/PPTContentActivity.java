/*
 * Slide-show screen for ContentPPT. It sets its layout, supplies the finish dialog texts, and
 * closes when the user confirms.
 */
package com.draroren.contentppt.model.render;

import android.os.Bundle;

import com.draroren.contentppt.R;

public class PPTContentActivity extends HTMLContentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before super.onCreate, because the base class looks up its views
        // there.
        setContentView(R.layout.activity_ppt_content);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onFinishDialogPositiveClick() {
        finish();
    }

    @Override
    protected String getDialogFinishMessage() {
        // The message depends on whether the pages before current make up 100 percent, meaning the
        // user has moved past the last slide.
        if (getCurrentUserProgress() >= 100) {
            return getString(R.string.finish_ppt_msg);
        } else {
            return getString(R.string.back_ppt_msg);
        }
    }

    @Override
    protected String getDialogFinishTitle() {
        return getString(R.string.ppt_finish_title);
    }

    @Override
    protected void onContentLoad() {
        //Unused
    }
}
