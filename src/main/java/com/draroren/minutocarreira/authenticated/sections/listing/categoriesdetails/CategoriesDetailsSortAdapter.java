/*
 * Adapter for the sort sheet: each CATEGORIES_LIST_SORT value gets a row labeled by its
 * toString(context), and the row at lastSelectedPosition is marked selected. A tap reports the
 * value to the listener, then moves the selection and rebinds all rows so only the tapped one
 * stays selected.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.categoriesdetails;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.draroren.minutocarreira.R;

public class CategoriesDetailsSortAdapter extends RecyclerView.Adapter<CategoriesDetailsSortAdapter.ViewHolder> {
    private CATEGORIES_LIST_SORT[] items;
    /**
     * Index of the highlighted row, set by the constructor and on each tap; a value outside 0 to
     * length-1 highlights no row.
     */
    private int lastSelectedPosition = -1;
    private OnItemSelectedListener onItemSelectedListener;
    private Context context;

    public CategoriesDetailsSortAdapter(Context context, CATEGORIES_LIST_SORT[] items, int actualSelectedPosition, OnItemSelectedListener onItemSelectedListener) {
        this.context = context;
        this.lastSelectedPosition = actualSelectedPosition;
        this.items = items;
        this.onItemSelectedListener = onItemSelectedListener;
    }

    @Override
    public CategoriesDetailsSortAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_shop_list_sort_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CategoriesDetailsSortAdapter.ViewHolder holder, final int position) {
        holder.textView.setText(items[position].toString(context));
        // The listener is told about the tap before the selection moves and the rows are rebound.
        holder.itemView.setOnClickListener(view -> {
            onItemSelectedListener.onItemSelected(items[position]);
            lastSelectedPosition = position;
            notifyDataSetChanged();
        });

        // Both branches are needed because a recycled view keeps its previous selected state.
        if (lastSelectedPosition == position) {
            holder.itemView.setSelected(true);
        } else {
            holder.itemView.setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView textView;

        ViewHolder(View itemView) {
            super(itemView);
            textView = (AppCompatTextView)itemView.findViewById(R.id.item);
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(CATEGORIES_LIST_SORT selectedSort);
    }
}
