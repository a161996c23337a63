/*
 * Feeds a list of featured items into card views. Binding pushes the adapter's three colors and
 * then the item into a holder's view, and recycling clears that view's image request. A tap opens
 * the item through the featured manager, with one debounce timer shared by all holders. refresh
 * replaces the contents in place and redraws every row.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.featured;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.melrario.contextfeatured.FeaturedManager;
import br.com.melrario.contextfeatured.model.FeaturedItem;
import br.com.melrario.contextfeatured.model.values.FEATURED_CASE_TYPE;

import com.draroren.content.base.ContextInfo;

import java.util.ArrayList;
import java.util.List;

public class CardRecyclerAdapter extends RecyclerView.Adapter<CardRecyclerAdapter.FeaturesViewHolder> {

    /**
     * A tap that comes less than this many milliseconds after the last accepted tap is dropped.
     */
    private static final int MIN_TIME_PREVENT_DOUBLE_CLICK = 500;
    /**
     * Only accepted taps update this: after a tap at 1000 ms, a tap at 1300 ms is ignored and one
     * at 1600 ms opens its item.
     */
    private long lastClickTime = 0;

    private final Context context;
    private List<FeaturedItem> featuresList;
    private FEATURED_CASE_TYPE type;
    private final int primaryColor;
    private final int secondaryColor;
    private final int tertiaryColor;

    /**
     * Starts empty with no type, so setType must be called before the list is laid out, because
     * getItemViewType reads it.
     */
    public CardRecyclerAdapter(Context context, int primaryColor, int secondaryColor, int tertiaryColor) {
        this.context = context;
        this.featuresList = new ArrayList<>();
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        this.tertiaryColor = tertiaryColor;
    }

    public CardRecyclerAdapter(Context context, FEATURED_CASE_TYPE type, List<FeaturedItem> featuresList, int primaryColor, int secondaryColor, int tertiaryColor) {
        this.context = context;
        // The caller's list is kept as it is, so refresh later clears and refills that same list.
        this.featuresList = featuresList;
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        this.tertiaryColor = tertiaryColor;
        this.type = type;
    }

    public void setType(FEATURED_CASE_TYPE type) {
        this.type = type;
    }

    @Override
    public FeaturesViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new FeaturesViewHolder(new CardItemView(context));
    }

    @Override
    public void onBindViewHolder(@NonNull FeaturesViewHolder featuresViewHolder, int i) {
        featuresViewHolder.bind(featuresList.get(i));
    }

    @Override
    public void onViewRecycled(@NonNull FeaturesViewHolder holder) {
        super.onViewRecycled(holder);
        holder.clean();
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the same value, the case type's ordinal, so a shared view pool
        // keys holders by case type.
        return type.ordinal();
    }

    @Override
    public int getItemCount() {
        return featuresList.size();
    }

    /**
     * Clears and refills the backing list, then redraws all items; no per-item change is reported.
     */
    public void refresh(List<FeaturedItem> featuresList) {
        this.featuresList.clear();
        this.featuresList.addAll(featuresList);

        notifyDataSetChanged();
    }

    public List<FeaturedItem> getFeaturesList() {
        return featuresList;
    }

    class FeaturesViewHolder extends RecyclerView.ViewHolder {

        public FeaturesViewHolder(@NonNull View itemView) {
            super(itemView);

        }

        /**
         * Colors are set before setItem because item views read them while binding.
         */
        public void bind(FeaturedItem featuredItem) {
            ((FeaturedBaseItemView) itemView).setPrimaryColor(primaryColor);
            ((FeaturedBaseItemView) itemView).setSecondaryColor(secondaryColor);
            ((FeaturedBaseItemView) itemView).setTertiaryColor(tertiaryColor);
            ((FeaturedBaseItemView) itemView).setItem(featuredItem);

            // A new listener is set on each bind, so a recycled view opens the item it currently
            // shows.
            itemView.setOnClickListener(v -> {

                if (SystemClock.elapsedRealtime() - lastClickTime < MIN_TIME_PREVENT_DOUBLE_CLICK) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                ((FeaturedManager) ContextInfo.getInstance().getFeaturedManager()).openItem(context, featuredItem, null, null);
            });
        }

        public void clean() {
            ((FeaturedBaseItemView) itemView).clear();
        }
    }
}
