/*
 * Category card that tints its card background with the secondary color and shows the item's
 * title, with the subtitle appended when one is present.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.featured;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import br.com.melrario.contextfeatured.model.FeaturedItem;

import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.utils.GlideApp;
import com.draroren.minutocarreira.utils.DrarorenTextView;

public class CategoryCardItemView extends FeaturedBaseItemView {

    protected CardView mRoot;
    protected ImageView mImage;
    protected DrarorenTextView mName;
    protected ImageView mMask;


    public CategoryCardItemView(Context context) {
        super(context);

        init();
    }

    private void init() {
        injectViews(inflate(getContext(), R.layout.layout_category_card_item, this));
    }

    private void injectViews(View view) {
        mRoot = (CardView) view.findViewById(R.id.root);
        mImage = (ImageView) view.findViewById(R.id.image);
        mName = (DrarorenTextView) view.findViewById(R.id.name);
        mMask = (ImageView) view.findViewById(R.id.mask);
    }

    @Override
    public void setItem(FeaturedItem item) {
        // The holder sets the secondary color before calling setItem, so this uses the adapter's
        // color.
        mRoot.setCardBackgroundColor(getSecondaryColor());

        // A title of Design with a subtitle of UX shows as Design - UX; a null or empty subtitle
        // leaves the title alone.
        mName.setText(item.getTitle() + (TextUtils.isEmpty(item.getSubTitle()) ? "" : " - " + item.getSubTitle()));
    }

    @Override
    public void clear() {
        GlideApp.with(getContext()).clear(mImage);
    }
}
