/*
 * A list header row that inflates the shop header layout into itself and shows one string in its
 * name text, with a settable text color; the adapter creates it for every entry whose view type is
 * not 0.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.shopitembase;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draroren.minutocarreira.R;

public class ShopItemBaseHeaderItemView extends RelativeLayout {

    protected ViewGroup root;
    protected TextView name;

    /**
     * The layout is inflated in the constructor, so name is already found before setItem or
     * setColor can run.
     */
    public ShopItemBaseHeaderItemView(Context context) {
        super(context);

        // init
        init();

    }


    private void init() {


        /*
         * Inflate view from layout resource
         */
        final View view = inflate(getContext(), R.layout.layout_shop_header_item, this);

        /*
         * Inject views
         */
        injectViews(view);


    }

    private void injectViews(final View view) {

        /*
         * General
         */
        root = view.findViewById(R.id.root);
        name = view.findViewById(R.id.name);
        
        
    }

    public void setItem(String item) {
        name.setText(item);
    }

    /**
     * The color is an ARGB int as TextView expects, not a color resource id.
     */
    public void setColor(int color) {
        name.setTextColor(color);
    }
    
}
