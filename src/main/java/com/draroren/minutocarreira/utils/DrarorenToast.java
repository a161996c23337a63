/*
 * Activity that shows a title and a message with a single dismiss button, like a dialog. Callers
 * build its intent with NewToast and start it. onCreate reads the two extras, inflates the layout
 * and fills the views, in that order, and closing fades the screen out.
 */
package com.draroren.minutocarreira.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.draroren.minutocarreira.R;

public class DrarorenToast extends Activity
{
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_CONTENT = "EXTRA_CONTENT";

    //region Fields
    private AppCompatButton mButtonPositive;
    private AppCompatTextView mTextViewContent;
    private AppCompatTextView mTextViewTitle;

    private String mTitle = "";
    private String mContent = "";
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must run before configViews, which copies mTitle and mContent into the views; a missing
        // extra replaces the empty default with null.
        this.getExtras();

        this.initViews();
        this.configViews();
    }

    @Override
    public void finish()
    {
        super.finish();

        // Called after super.finish so the fade animations replace the default exit transition.
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onActivityResult(int req, int res, Intent it)
    {
        super.onActivityResult(req, res, it);
    }

    private void initViews()
    {
        setContentView(R.layout.activity_toastverisoft);

        mButtonPositive = findViewById(R.id.toastverisoft_button_positive);
        mTextViewContent = findViewById(R.id.toastverisoft_textview_content);
        mTextViewTitle = findViewById(R.id.toastverisoft_textview_title);
    }

    private void configViews()
    {
        mTextViewContent.setText(mContent);
        mTextViewTitle.setText(mTitle);

        // Sets the selected state by hand and returns true, consuming every event so no click
        // handling runs. Lifting the finger calls onBackPressed, whose default finishes the
        // activity through the fading finish.
        mButtonPositive.setOnTouchListener((v, event) -> {
            switch(event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    mButtonPositive.setSelected(true);
                    break;

                case MotionEvent.ACTION_UP:
                    onBackPressed();
                    mButtonPositive.setSelected(false);
                    break;

                case MotionEvent.ACTION_CANCEL:
                    mButtonPositive.setSelected(false);
                    break;
            }

            return true;
        });
    }

    private void getExtras()
    {
        mContent = this.getIntent().getStringExtra(EXTRA_CONTENT);
        mTitle = this.getIntent().getStringExtra(EXTRA_TITLE);
    }

    public static Intent NewToast(Context context, String title, String content)
    {
        // The caller still has to start the returned intent.
        final Intent intent = new Intent(context, DrarorenToast.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, content);
        return intent;
    }
}
