/*
 * Card adapter whose holders wrap category card views; list handling, colors, recycling and tap
 * debouncing come unchanged from the base adapter.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.featured;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import br.com.melrario.contextfeatured.model.FeaturedItem;
import br.com.melrario.contextfeatured.model.values.FEATURED_CASE_TYPE;

import java.util.List;

public class CategoryCardRecyclerAdapter extends CardRecyclerAdapter {

    public CategoryCardRecyclerAdapter(Context context, int primaryColor, int secondaryColor, int tertiaryColor) {
        super(context, primaryColor, secondaryColor, tertiaryColor);
    }

    public CategoryCardRecyclerAdapter(Context context, FEATURED_CASE_TYPE type, List<FeaturedItem> featuresList, int primaryColor, int secondaryColor, int tertiaryColor) {
        super(context, type, featuresList, primaryColor, secondaryColor, tertiaryColor);
    }

    @Override
    public FeaturesViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The view type argument is ignored, so each holder wraps a category card whatever case
        // type is reported.
        return new FeaturesViewHolder(new CategoryCardItemView(getContext()));
    }
}
