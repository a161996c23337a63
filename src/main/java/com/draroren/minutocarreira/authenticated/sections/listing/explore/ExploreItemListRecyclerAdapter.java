/*
 * Adapts a list of sections to a RecyclerView in which position 0 is always the search row and
 * every other position is a section card. Each card gets the three colors handed to the
 * constructor and opens the section list screen on click. One shared timestamp drops clicks that
 * come too soon after the last accepted one.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.explore;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.draroren.flavor.model.Section;
import com.draroren.minutocarreira.authenticated.sections.listing.explorelist.ExploreListActivity;

import java.util.List;

public class ExploreItemListRecyclerAdapter extends RecyclerView.Adapter<ExploreItemListRecyclerAdapter.ItemHolder> {

    private final Context context;
    /**
     * The caller's list itself is kept, not a copy, so refresh changes the list the fragment
     * passed in.
     */
    private final List<Section> itemList;
    private final int primaryColor;
    private final int secondaryColor;
    private final int tertiaryColor;
    private static final int MIN_TIME_PREVENT_DOUBLE_CLICK = 500;
    /**
     * Shared by every holder, so the debounce spans the whole list rather than one row.
     */
    private long lastClickTime = 0;

    public ExploreItemListRecyclerAdapter(Context context, List<Section> itemList, int primaryColor, int secondaryColor, int tertiaryColor) {
        this.context = context;
        this.itemList = itemList;
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        this.tertiaryColor = tertiaryColor;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only type 0 gives the search view; any other type, such as the 2 from getItemViewType,
        // gives a section card.
        if (viewType == 0) {
            return new ItemHolder<>(new ExploreSearchListView(context));
        } else {
            return new ItemHolder<>(new ExploreSectionListView(context));
        }
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        holder.bind(itemList.get(position));
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public void refresh(List<Section> newItems) {
        itemList.clear();
        itemList.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else {
            return 2;
        }
    }

    class ItemHolder<T> extends RecyclerView.ViewHolder {
        public ItemHolder(View view) {
            super(view);
        }

        public void bind(T item) {
            if (item instanceof Section) {
                Section section = (Section) item;
                // The search placeholder has id -1, so it is never cast to a section card and gets
                // no click listener here.
                if (section.getId() >= 0) {
                    ((ExploreSectionListView) itemView).setPrimaryColor(primaryColor);
                    ((ExploreSectionListView) itemView).setSecondaryColor(secondaryColor);
                    ((ExploreSectionListView) itemView).setTertiaryColor(tertiaryColor);
                    ((ExploreSectionListView) itemView).setItem((Section) item);
                    itemView.setOnClickListener((v) -> {
                        // Drops a click less than 500 ms after the last accepted one. A click at
                        // 1000 ms sets the mark, one at 1300 ms is ignored, and one at 1600 ms
                        // opens the screen.
                        if (SystemClock.elapsedRealtime() - lastClickTime < MIN_TIME_PREVENT_DOUBLE_CLICK) {
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();
                        Intent intent = new Intent(context, ExploreListActivity.class);
                        intent.putExtra("sectionId", ((Section) item).getId());
                        context.startActivity(intent);
                    });
                }
            }
        }
    }

}
