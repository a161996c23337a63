/*
 * Renders a header row in the content-details list by inflating its own layout into itself at
 * construction, keeping its root and label views, and writing the content's name into the label
 * when setContent is called.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.contentdetails;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;

import com.draroren.content.base.model.Content;
import com.draroren.content.base.model.ContentTask;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.sections.listing.BaseListItemView;

import java.util.List;

public class ContentDetailsHeaderItemView extends BaseListItemView {

    protected ViewGroup root;
    protected TextView text;

    public ContentDetailsHeaderItemView(Context context) {
        super(context);
        init();
    }

    public ContentDetailsHeaderItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ContentDetailsHeaderItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Passing this as the parent attaches the inflated layout to this view, so the returned
        // view is this view and the lookups below search its children.
        final View v = inflate(getContext(), R.layout.layout_content_details_header_item, this);
        injectViews(v);
    }

    private void injectViews(View v) {
        root = v.findViewById(R.id.root);
        text = v.findViewById(R.id.text);
    }

    @Override
    public void setContent(ContentTask contentTask, Content content, List<Content> preRequisitesNotDone) {
        // Only the name is used; the task and the unfinished prerequisites passed in are ignored
        // for header rows.
        text.setText(content.getName());
    }

    @Override
    public ActivityOptionsCompat getOptionsCompat() {
        // Header rows supply no activity transition options.
        return null;
    }

}
