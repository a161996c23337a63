/*
 * Row view that shows one text line as a section header in the search results list; it inflates
 * its own layout on construction, and setItem fills in the text.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.search;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draroren.minutocarreira.R;

public class SearchListHeaderItemView extends RelativeLayout {

    protected ViewGroup root;
    protected TextView name;

    public SearchListHeaderItemView(Context context) {
        super(context);
        init();
    }

    private void init() {
        injectViews(inflate(getContext(), R.layout.layout_search_list_header_item, this));
    }

    private void injectViews(View rootView) {
        root = (ViewGroup) rootView.findViewById(R.id.root);
        name = (TextView) rootView.findViewById(R.id.name);
    }

    public void setItem(String item) {
        // Text colour is forced to black on every bind, whatever the layout sets.
        name.setTextColor(Color.BLACK);
        name.setText(item);
    }
}
