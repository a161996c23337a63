/*
 * A shop item row for favorites whose title joins the item's title and subtitle.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.favorite;

import android.content.Context;
import android.text.TextUtils;

import br.com.melrario.contextfeatured.model.FeaturedItem;

import com.draroren.minutocarreira.authenticated.sections.listing.shopitembase.ShopListItemBaseView;

public class FavoriteListItemBaseView extends ShopListItemBaseView {

    public FavoriteListItemBaseView(Context context) {
        super(context);
    }

    @Override
    public String getTitle(FeaturedItem item) {
        String subTitle = TextUtils.isEmpty(item.getSubTitle()) ? "" : " - " + item.getSubTitle();
        return item.getTitle() + subTitle;
    }
}
