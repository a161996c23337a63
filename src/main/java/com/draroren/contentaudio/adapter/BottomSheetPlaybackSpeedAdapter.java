/*
 * RecyclerView adapter that shows a fixed array of option labels as a single-choice list, marks
 * one row as selected, and reports each tap as the tapped label string. Both bottom-sheet
 * fragments reuse it, one for speed options and one for timer options.
 */
package com.draroren.contentaudio.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.draroren.contentaudio.R;

public class BottomSheetPlaybackSpeedAdapter extends RecyclerView.Adapter<BottomSheetPlaybackSpeedAdapter.ViewHolder> {

    private String[] items;
    /**
     * Index of the highlighted row; -1, or any index outside the array, highlights nothing.
     */
    private int lastSelectedPosition = -1;
    private OnItemSelectedListener onItemSelectedListener;

    public BottomSheetPlaybackSpeedAdapter(String[] items, int lastSelectedPosition, OnItemSelectedListener onItemSelectedListener) {
        this.items = items;
        this.lastSelectedPosition = lastSelectedPosition;
        this.onItemSelectedListener = onItemSelectedListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_playback_speed_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.textView.setText(items[position]);
        // On tap the listener gets the label first, then the highlight moves and every row is
        // rebound so the previously selected row loses its state.
        holder.itemView.setOnClickListener(v -> {
            onItemSelectedListener.onItemSelected(items[position]);
            lastSelectedPosition = position;
            notifyDataSetChanged();
        });
        // Both branches are needed because holders are recycled, and a reused view may still carry
        // the selected state from another row.
        if (lastSelectedPosition == position) {
            holder.itemView.setSelected(true);
        }else{
            holder.itemView.setSelected(false);
        }

    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(String item);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView textView;

        ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.item);
        }
    }

}
