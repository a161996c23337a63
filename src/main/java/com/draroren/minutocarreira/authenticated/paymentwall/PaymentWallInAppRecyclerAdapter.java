/*
 * Feeds the paywall's horizontal list: each position is one key, and its page shows every item
 * stored under that key. Pages are InAppListItemView instances. bind passes the three colors and
 * then the item list through InAppBaseListItemView. refresh replaces the keys and values in place
 * and redraws.
 */
package com.draroren.minutocarreira.authenticated.paymentwall;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draroren.contextinapp.model.InAppItem;

import java.util.List;
import java.util.Map;

public class PaymentWallInAppRecyclerAdapter extends RecyclerView.Adapter<PaymentWallInAppRecyclerAdapter.InAppViewHolder> {

    private final int primaryColor;
    private final int secondaryColor;
    private final int tertiaryColor;
    private List<String> keys;
    private final Context context;
    private Map<String, List<InAppItem>> values;

    public PaymentWallInAppRecyclerAdapter(final Context context, final List<String> keys,
                                           final Map<String, List<InAppItem>> values,
                                           int primaryColor,
                                           int secondaryColor,
                                           int tertiaryColor) {
        super();
        this.context = context;
        this.keys = keys;
        this.values = values;
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        this.tertiaryColor = tertiaryColor;
    }

    @NonNull
    @Override
    public InAppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each holder gets a fresh InAppListItemView. bind casts it to InAppBaseListItemView, so
        // that type must hold.
        return new InAppViewHolder(new InAppListItemView(context));
    }

    @Override
    public void onBindViewHolder(@NonNull InAppViewHolder holder, int position) {
        // Looks the position up in keys, then in values; a key missing from the map passes a null
        // list.
        holder.bind(values.get(keys.get(position)));
    }

    @Override
    public int getItemCount() {
        // Counts keys, not items. Keys ["DEFAULT"] with three items under that key gives one page.
        return keys.size();
    }

    public Context getContext() {
        return context;
    }

    class InAppViewHolder extends RecyclerView.ViewHolder {

        public InAppViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void bind(List<InAppItem> list) {
            ((InAppBaseListItemView)itemView).setPrimaryColor(primaryColor);
            ((InAppBaseListItemView)itemView).setSecondaryColor(secondaryColor);
            ((InAppBaseListItemView)itemView).setTertiaryColor(tertiaryColor);
            ((InAppBaseListItemView)itemView).setItem(list);
        }
    }

    /**
     * Changes the collections given to the constructor in place, so they must be mutable, and the
     * caller's own list and map change too.
     */
    public void refresh(final List<String> keys, final Map<String, List<InAppItem>> values) {
        this.keys.clear();
        this.keys.addAll(keys);
        this.values.clear();
        this.values.putAll(values);
        notifyDataSetChanged();
    }


}
