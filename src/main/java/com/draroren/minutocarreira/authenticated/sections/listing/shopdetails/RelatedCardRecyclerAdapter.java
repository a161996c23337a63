/*
 * Feeds RelatedCardItemView cards from a list of featured items. Each bind sets the three colors
 * first and then the item, and it installs fresh click and touch listeners. A tap opens the item
 * through the featured manager. lastClickTime is shared by every card, so it debounces taps across
 * the whole list. The touch listener toggles the selected state for press feedback without
 * consuming the event.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.shopdetails;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import br.com.melrario.contextfeatured.FeaturedManager;
import br.com.melrario.contextfeatured.model.FeaturedItem;
import br.com.melrario.contextfeatured.model.values.FEATURED_CASE_TYPE;

import com.draroren.content.base.ContextInfo;
import com.draroren.minutocarreira.authenticated.sections.listing.featured.FeaturedBaseItemView;

import java.util.ArrayList;
import java.util.List;

public class RelatedCardRecyclerAdapter extends RecyclerView.Adapter<RelatedCardRecyclerAdapter.FeaturesViewHolder> {

    /**
     * The first constructor creates its own list; the second keeps the caller's list object, so
     * refresh clears and refills that same list.
     */
    private List<FeaturedItem> featuresList;
    private final Context context;
    private final int primaryColor;
    private final int secondaryColor;
    private final int tertiaryColor;
    /**
     * Stays null with the first constructor until setType is called, and getItemViewType
     * dereferences it.
     */
    private FEATURED_CASE_TYPE type;
    /**
     * Milliseconds.
     */
    private static final int MIN_TIME_PREVENT_DOUBLE_CLICK = 500;
    /**
     * One timestamp per adapter: a tap on any card blocks taps on every card for the next 500 ms.
     */
    private long lastClickTime = 0;

    public RelatedCardRecyclerAdapter(Context context, int primaryColor, int secondaryColor, int tertiaryColor) {
        this.context = context;
        featuresList = new ArrayList<>();
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        this.tertiaryColor = tertiaryColor;
    }

    public RelatedCardRecyclerAdapter(Context context,
                                      FEATURED_CASE_TYPE type,
                                      List<FeaturedItem> featuresList,
                                      int primaryColor, int secondaryColor, int tertiaryColor) {
        this.context = context;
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
    public FeaturesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; every holder wraps a RelatedCardItemView.
        return new FeaturesViewHolder(new RelatedCardItemView(context));
    }

    @Override
    public void onBindViewHolder(FeaturesViewHolder holder, int position) {
        holder.bind(featuresList.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the same view type.
        return type.ordinal();
    }

    @Override
    public int getItemCount() {
        return featuresList.size();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Passing the adapter's own backing list would empty it before the copy, leaving nothing.
     */
    public void refresh(List<FeaturedItem> list) {
        featuresList.clear();
        featuresList.addAll(list);
        // Signals a whole-list change, so every visible card rebinds.
        notifyDataSetChanged();
    }

    class FeaturesViewHolder extends RecyclerView.ViewHolder {

        public FeaturesViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Colors are set before setItem because setItem reads the primary and secondary colors
         * when styling its labels.
         */
        public void bind(FeaturedItem item) {
            ((FeaturedBaseItemView) itemView).setPrimaryColor(primaryColor);
            ((FeaturedBaseItemView) itemView).setSecondaryColor(secondaryColor);
            ((FeaturedBaseItemView) itemView).setTertiaryColor(tertiaryColor);
            ((FeaturedBaseItemView) itemView).setItem(item);
            // The listener is replaced on each bind so it captures the item at the current
            // position.
            itemView.setOnClickListener(v -> {
                // Example: with the last accepted tap at 10,000 ms, a tap at 10,300 is ignored,
                // and a tap at 10,600 passes and becomes the new timestamp.
                if (SystemClock.elapsedRealtime() - lastClickTime < MIN_TIME_PREVENT_DOUBLE_CLICK) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                ((FeaturedManager) ContextInfo.getInstance().getFeaturedManager()).openItem(context, item, null, null);
            });

            // Returning false leaves the event unconsumed, so the click listener above still
            // fires.
            itemView.setOnTouchListener((v, event) -> {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        itemView.setSelected(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        itemView.setSelected(false);
                        break;

                    // Cancel also clears the selection, so a scroll that steals the gesture does
                    // not leave the card highlighted.
                    case MotionEvent.ACTION_CANCEL:
                        itemView.setSelected(false);
                        break;
                }

                return false;
            });

        }
    }
}
