/*
 * RecyclerView adapter for a mixed list of FeaturedItem entries and header strings.
 * getItemViewType returns 0 for a FeaturedItem and 2 for anything else, onCreateViewHolder builds
 * a ShopListItemBaseView for 0 and a header view otherwise, and ItemHolder.bind casts each entry
 * with the same instanceof test. Item rows get the three colors passed to the constructor and open
 * their item through the featured manager on click. The list given to the constructor is kept and
 * refilled in place by refresh.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.shopitembase;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.melrario.contextfeatured.FeaturedManager;
import br.com.melrario.contextfeatured.model.FeaturedItem;

import com.draroren.content.base.ContextInfo;
import com.draroren.minutocarreira.authenticated.sections.listing.featured.FeaturedBaseItemView;

import java.util.List;

public class ShopItemBaseListRecyclerAdapter<T> extends RecyclerView.Adapter<ShopItemBaseListRecyclerAdapter.ItemHolder> {
    /**
     * Clicks on any row less than 500 ms after the last accepted click are dropped; lastClickTime
     * is one adapter field shared by all holders.
     */
    private static final int MIN_TIME_PREVENT_DOUBLE_CLICK = 500; // Milliseconds

    private final List<T> itemList;
    private final Context context;

    private final int primaryColor;
    private final int secondaryColor;
    private final int tertiaryColor;

    private long lastClickTime = 0;

    /* View Holder */
    class ItemHolder<T> extends RecyclerView.ViewHolder {

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Entries that are not FeaturedItem are cast to String, so the list must hold only
         * FeaturedItem and String values.
         */
        public void bind(T item) {

            if (item instanceof FeaturedItem) {

                ((FeaturedBaseItemView) itemView).setPrimaryColor(primaryColor);
                ((FeaturedBaseItemView) itemView).setSecondaryColor(secondaryColor);
                ((FeaturedBaseItemView) itemView).setTertiaryColor(tertiaryColor);

                /*
                 * Set item
                 */

                ((FeaturedBaseItemView) itemView).setItem((FeaturedItem) item);

                /*
                 * Set the click listener
                 */
                itemView.setOnClickListener(view -> {

                    /*
                     * Ignore double clicks
                     */
                    if (SystemClock.elapsedRealtime() - lastClickTime < MIN_TIME_PREVENT_DOUBLE_CLICK) {
                        // Example: a click at 1000 ms is accepted, one at 1300 ms is dropped (300
                        // < 500), and one at 1600 ms opens (600 ≥ 500).
                        return;
                    }
                    // The time is recorded only for accepted clicks, so dropped clicks do not
                    // extend the window.
                    lastClickTime = SystemClock.elapsedRealtime();


                    /*
                     * Forward to manager
                     */
                    ((FeaturedManager) ContextInfo.getInstance().getFeaturedManager()).openItem(context, (FeaturedItem) item, null, null);
                });

            } else {

                String itemStr = (String) item;
                ((ShopItemBaseHeaderItemView) itemView).setItem(itemStr);

            }
        }
    }

    public ShopItemBaseListRecyclerAdapter(final Context context, //
                                           final List<T> itemList, //
                                           final int primaryColor, //
                                           final int secondaryColor, //
                                           final int tertiaryColor) {
        this.context = context;
        this.itemList = itemList;

        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        this.tertiaryColor = tertiaryColor;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than 0 yields a header view, matching the 2 returned for
        // non-FeaturedItem entries.
        if (viewType == 0) {
            return new ItemHolder(new ShopListItemBaseView(context));
        } else {
            return new ItemHolder(new ShopItemBaseHeaderItemView(context));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ShopItemBaseListRecyclerAdapter.ItemHolder holder, int position) {
        holder.bind(itemList.get(position));
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (itemList.get(position) instanceof FeaturedItem) {
            return 0;
        } else {
            /*
             * Header
             */
            return 2;
        }
    }

    /**
     * The held list is cleared and refilled rather than replaced, so the list passed at
     * construction changes too, and every row is redrawn.
     */
    public void refresh(List<T> refreshList) {
        this.itemList.clear();
        this.itemList.addAll(refreshList);
        notifyDataSetChanged();
    }

}
