package com.draroren.minutocarreira.authenticated.sections.listing.categoriesdetails;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draroren.minutocarreira.R;

/**
 * Last row of a paged list while more pages exist: a spinner while the next page loads, or an
 * error message when loading it failed (scrolling to the row again asks for the page again).
 */
public class PaginationItemView extends FrameLayout {

    protected ProgressBar progressBar;
    protected TextView errorText;

    public PaginationItemView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // The row spans the list's width and is as tall as its content plus padding.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // 16dp converted to pixels, for example 32 px at density 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminate(true);
        // Both children sit stacked in the frame. setItem shows exactly one of them.
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        errorText = new TextView(getContext());
        errorText.setGravity(Gravity.CENTER);
        errorText.setText(R.string.error_default);
        addView(errorText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * false shows the spinner and true shows the error text. Each call replaces the previous
     * state.
     */
    public void setItem(boolean hasError) {
        progressBar.setVisibility(hasError ? View.GONE : View.VISIBLE);
        errorText.setVisibility(hasError ? View.VISIBLE : View.GONE);
    }
}
