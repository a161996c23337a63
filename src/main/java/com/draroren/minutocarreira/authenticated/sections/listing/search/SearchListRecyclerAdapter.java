/*
 * Feeds a mixed list to a RecyclerView: FeaturedItem entries become product rows, and any other
 * entry is shown as a text header. getItemViewType and onCreateViewHolder pair each entry with its
 * view, and the holder's bind relies on that pairing when it casts the view. Clicking a product
 * row opens it through the featured manager and logs a SEARCH_CLICK event, with one shared
 * timestamp throttling repeat clicks.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.search;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import br.com.melrario.contextfeatured.FeaturedManager;
import br.com.melrario.contextfeatured.model.FeaturedItem;

import com.draroren.content.base.ContextInfo;
import com.draroren.minutocarreira.authenticated.sections.listing.featured.FeaturedBaseItemView;
import com.draroren.minutocarreira.authenticated.sections.listing.shopitemlist.ShopListItemView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchListRecyclerAdapter<T> extends RecyclerView.Adapter {
    private static final String SEARCH_CLICK = "SEARCH_CLICK";
    private final Context context;
    /**
     * Owned list that refresh clears and refills; the constructor keeps the caller's list as
     * given.
     */
    private final List<T> itemList;
    private final int primaryColor;
    private final int secondaryColor;
    private final int tertiaryColor;
    /**
     * Shared by every row, so a click on any row within 500 ms of the last accepted click is
     * dropped.
     */
    private long lastClickTime = 0;
    private static final int MIN_TIME_PREVENT_DOUBLE_CLICK = 500;

    public SearchListRecyclerAdapter(Context context, List<T> itemList, int primaryColor, int secondaryColor, int tertiaryColor) {
        this.context = context;
        this.itemList = itemList;
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        this.tertiaryColor = tertiaryColor;
    }

    @Override
    public FeaturedItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Type 0 is a FeaturedItem row; every other type gets a header view.
        if (viewType == 0) {
            ShopListItemView itemView = new ShopListItemView(context);
            return new FeaturedItemHolder<>(itemView);
        }
        else {
            SearchListHeaderItemView itemView = new SearchListHeaderItemView(context);
            return new FeaturedItemHolder<>(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof FeaturedItemHolder) {
            FeaturedItemHolder itemHolder = (FeaturedItemHolder) viewHolder;
            itemHolder.bind(itemList.get(i));
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any entry that is not a FeaturedItem is type 1, which bind treats as a String header.
        if (itemList.get(position) instanceof FeaturedItem)
            return 0;
        else
            return 1;
    }

    class FeaturedItemHolder<T> extends RecyclerView.ViewHolder {

        public FeaturedItemHolder(View itemView) {
            super(itemView);
        }

        public void bind(final T item) {
            // itemView was created for this entry's view type, so for a FeaturedItem it is cast to
            // FeaturedBaseItemView to receive the colours and the item.
            if (item instanceof FeaturedItem) {
                ((FeaturedBaseItemView) itemView).setPrimaryColor(primaryColor);
                ((FeaturedBaseItemView) itemView).setSecondaryColor(secondaryColor);
                ((FeaturedBaseItemView) itemView).setTertiaryColor(tertiaryColor);
                ((FeaturedBaseItemView) itemView).setItem((FeaturedItem) item);
                // Example: a click accepted at 1000 ms of elapsed time blocks one at 1300 ms (a
                // gap of 300) but allows one at 1600 ms (a gap of 600). elapsedRealtime keeps the
                // gap unaffected by wall-clock changes.
                itemView.setOnClickListener(view -> {
                    // Ignore repeated clicks that arrive too close together.
                    if (SystemClock.elapsedRealtime() - lastClickTime < MIN_TIME_PREVENT_DOUBLE_CLICK){
                        return;
                    }

                    // The time is recorded before the item opens, so clicks made while it opens
                    // are throttled too.
                    lastClickTime = SystemClock.elapsedRealtime();

                    ((FeaturedManager) ContextInfo.getInstance().getFeaturedManager()).openItem(context, (FeaturedItem) item, null, null);
                    // The event carries the item's parameters as its id; a JSON failure only skips
                    // the log.
                    try {
                        JSONObject props = new JSONObject().put("id", ((FeaturedItem) item).getParameters());
                        ContextInfo.getInstance().getEventsManager().trackEvent(SEARCH_CLICK, props);
                    } catch (JSONException e1) {
                    }
                });
            }
            else {
                ((SearchListHeaderItemView) itemView).setItem((String) item);
            }
        }
    }

    /**
     * Copies the new entries into the owned list and redraws every row; the argument must be a
     * different list, because clearing first would empty a shared one.
     */
    public void refresh(List<T> itemList) {
        this.itemList.clear();
        this.itemList.addAll(itemList);
        notifyDataSetChanged();
    }
}
