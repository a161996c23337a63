/*
 * A row view that inflates the favorite divider layout into itself and colors its divider line;
 * the favorites adapter gives it the secondary color.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.favorite;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.draroren.minutocarreira.R;

public class FavoriteDividerItemView extends RelativeLayout {

    protected ViewGroup root;

    protected View divider;

    public FavoriteDividerItemView(Context context) {
        super(context);
        init();
    }

    private void init() {
        View view = inflate(getContext(), R.layout.layout_favorite_divider, this);
        injectViews(view);
    }

    private void injectViews(View view) {
        root = (ViewGroup) view.findViewById(R.id.root);
        divider = view.findViewById(R.id.divider);
    }

    /**
     * Uses the given value directly as the divider's background color.
     */
    public void setItem(int secondary) {
        divider.setBackgroundColor(secondary);
    }
}
