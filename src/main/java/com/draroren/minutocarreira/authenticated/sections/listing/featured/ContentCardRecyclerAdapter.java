/*
 * Creates a content card view for each row, refreshes its download state whenever it is attached,
 * and gives each row a stable id equal to its task id so callers can find a card by task id.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.featured;

import android.content.Context;
import android.view.ViewGroup;

import br.com.melrario.contextfeatured.model.FeaturedItem;
import br.com.melrario.contextfeatured.model.values.FEATURED_CASE_TYPE;

import java.util.List;

public class ContentCardRecyclerAdapter extends CardRecyclerAdapter {

    public ContentCardRecyclerAdapter(Context context, int primaryColor, int secondaryColor, int tertiaryColor) {
        super(context, primaryColor, secondaryColor, tertiaryColor);
        // Stable ids are enabled only in this constructor.
        setHasStableIds(true);
    }

    public ContentCardRecyclerAdapter(Context context, FEATURED_CASE_TYPE type, List<FeaturedItem> featuresList, int primaryColor, int secondaryColor, int tertiaryColor) {
        super(context, type, featuresList, primaryColor, secondaryColor, tertiaryColor);
    }

    @Override
    public FeaturesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FeaturesViewHolder(new ContentCardItemView(getContext()));
    }

    @Override
    public void onViewAttachedToWindow(FeaturesViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ((ContentCardItemView)holder.itemView).handleDownloadInfo();
    }

    @Override
    public long getItemId(int position) {
        // The same parameters value that setItem reads as the task id, e.g. "42" gives id 42.
        return Integer.valueOf(getFeaturesList().get(position).getParameters());
    }

}
