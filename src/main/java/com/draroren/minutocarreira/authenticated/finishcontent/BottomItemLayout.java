/*
 * Bottom bar on an item's finish screen with back, retry and next actions, each passed to the host
 * FinishItemActivity. The host also sets the next button's label and decides whether retry and
 * next are shown.
 */
package com.draroren.minutocarreira.authenticated.finishcontent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draroren.minutocarreira.R;

public class BottomItemLayout extends LinearLayout {

    TextView textViewNext;
    View retryLayout;
    View backLayout;
    View nextLayout;
    
    public BottomItemLayout(Context context) {
        super(context);
        initialize();
    }

    public BottomItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public BottomItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public BottomItemLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    /**
     * Retry and next are only ever switched to VISIBLE here, so when the host refuses they keep
     * the visibility declared in the layout. Back is always wired.
     */
    protected void initialize() {
        View v = inflate(getContext(), R.layout.view_bottom_item, this);
        injectViews(v);

        textViewNext.setText(((FinishItemActivity)getContext()).getActionButtonText());

        if (((FinishItemActivity)getContext()).canRetry())
            retryLayout.setVisibility(VISIBLE);

        if (((FinishItemActivity)getContext()).canGoNext())
            nextLayout.setVisibility(VISIBLE);

        backLayout.setOnClickListener(view -> backLayoutClick());
        nextLayout.setOnClickListener(view -> nextLayoutClick());
        retryLayout.setOnClickListener(view -> retryLayoutClick());

    }

    /**
     * v is this layout itself, since inflate with a root returns that root, so lookups on this
     * find the same views.
     */
    private void injectViews(View v) {
        textViewNext = (TextView)findViewById(R.id.text_view_next);
        retryLayout = findViewById(R.id.retry_layout);
        backLayout = findViewById(R.id.back_layout);
        nextLayout = findViewById(R.id.next_layout);
    }

    /**
     * Next runs whatever action the host puts behind its action button, matching the label set in
     * initialize.
     */
    protected void nextLayoutClick() {
        ((FinishItemActivity)getContext()).performActionButtonClick();
    }

    protected void backLayoutClick() {
        ((FinishItemActivity)getContext()).onGoToList();
    }

    protected void retryLayoutClick() {
        ((FinishItemActivity)getContext()).retry();
    }
}
