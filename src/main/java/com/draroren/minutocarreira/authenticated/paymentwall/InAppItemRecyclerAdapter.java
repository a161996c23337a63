package com.draroren.minutocarreira.authenticated.paymentwall;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draroren.contextinapp.model.InAppItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Vertical list of in-app items, one row per item, for the trial login screen. The screen shows the
 * item's name and description itself, so each row shows only the price and the subscribe button.
 */
public class InAppItemRecyclerAdapter extends RecyclerView.Adapter<InAppItemRecyclerAdapter.InAppItemViewHolder> {

    private final Context context;
    private final int primaryColor;
    private final int secondaryColor;
    private final int tertiaryColor;
    private final List<InAppItem> items = new ArrayList<>();

    public InAppItemRecyclerAdapter(final Context context, int primaryColor, int secondaryColor, int tertiaryColor) {
        super();
        this.context = context;
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        this.tertiaryColor = tertiaryColor;
    }

    @NonNull
    @Override
    public InAppItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows use the adapter's context rather than the parent's. Taps reach a host only if this
        // context is PaymentWallActivity or StartBaseActivity.
        final InAppListItemView view = new InAppListItemView(context);
        // Name and description are hidden here because the trial screen shows them itself.
        view.setShowDetails(false);
        return new InAppItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull InAppItemViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Replaces the rows with a copy of the given list; null empties it.
     */
    public void refresh(final List<InAppItem> list) {
        // The items are copied into the adapter's own list, so later changes to the caller's list
        // do not alter the rows until the next refresh.
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        // Every row is rebound on refresh, with no per-item change animations.
        notifyDataSetChanged();
    }

    class InAppItemViewHolder extends RecyclerView.ViewHolder {

        InAppItemViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * The colours are applied before setItem because binding reads them. Each row receives a
         * one-element list.
         */
        void bind(InAppItem item) {
            ((InAppBaseListItemView) itemView).setPrimaryColor(primaryColor);
            ((InAppBaseListItemView) itemView).setSecondaryColor(secondaryColor);
            ((InAppBaseListItemView) itemView).setTertiaryColor(tertiaryColor);
            ((InAppBaseListItemView) itemView).setItem(Collections.singletonList(item));
        }
    }
}
