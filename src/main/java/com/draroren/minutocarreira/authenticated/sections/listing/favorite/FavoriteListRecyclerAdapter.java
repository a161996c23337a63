/*
 * Adapter for the favorites grid, backed by a mixed list: Favorite entries become item rows,
 * String entries become header rows, and Boolean entries become divider rows. getItemViewType maps
 * each entry to a type and onCreateViewHolder builds the matching view. ItemHolder.bind then casts
 * the view according to the bound value's class, so types and views must stay in step. refresh
 * replaces the contents of the list given to the constructor in place. The constructor's colors
 * style the item and divider rows.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.favorite;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.melrario.contextfeatured.FeaturedManager;
import br.com.melrario.contextfeatured.model.FeaturedItem;

import com.draroren.content.base.ContextInfo;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.favorite.Favorite;
import com.draroren.minutocarreira.authenticated.favorite.converter.FavoriteRealmConverter;
import com.draroren.minutocarreira.authenticated.sections.listing.featured.FeaturedBaseItemView;
import com.draroren.minutocarreira.authenticated.sections.listing.shopitembase.ShopItemBaseHeaderItemView;

import java.util.List;

public class FavoriteListRecyclerAdapter<T> extends RecyclerView.Adapter<FavoriteListRecyclerAdapter.ItemHolder> {

    private final Context context;
    private final List<T> itemList;
    private final int primaryColor;
    private final int secondaryColor;
    private final int tertiaryColor;
    /**
     * Minimum gap, in milliseconds of elapsed realtime, between two handled clicks.
     */
    private static final int MIN_TIME_PREVENT_DOUBLE_CLICK = 500;
    /**
     * Shared by all rows, so a tap on any favorite within 500 ms of the last handled tap is
     * ignored.
     */
    private long lastClickTime = 0;

    public FavoriteListRecyclerAdapter(Context context, List<T> itemList, int primaryColor, int secondaryColor, int tertiaryColor) {
        this.context = context;
        this.itemList = itemList;
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        this.tertiaryColor = tertiaryColor;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 is a favorite row and type 1 is a header; any other type, including 2, gets a
        // divider view.
        if (viewType == 0) {
            return new ItemHolder<FeaturedItem>(new FavoriteListItemBaseView(this.context));
        } else if (viewType == 1) {
            return new ItemHolder<String>(new ShopItemBaseHeaderItemView(this.context));
        }

        return new ItemHolder<FavoriteDividerItemView>(new FavoriteDividerItemView(this.context));

    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        holder.bind(itemList.get(position));
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (this.itemList.get(position) instanceof Favorite) {
            return 0;
        }

        if (this.itemList.get(position) instanceof String) {
            return 1;
        }

        if (this.itemList.get(position) instanceof Boolean) {
            return 2;
        }

        // Any other class also maps to type 0.
        return 0;
    }

    /**
     * Clears and refills the constructor's list, so filtered must not be that same list; every row
     * is then rebound.
     */
    public void refresh(List<T> filtered) {
        this.itemList.clear();
        this.itemList.addAll(filtered);
        notifyDataSetChanged();
    }

    class ItemHolder<T> extends RecyclerView.ViewHolder {

        public ItemHolder(View view) {
            super(view);
        }

        public void bind(final T item) {
            // Favorites get all three colors and a click handler. Strings become header text
            // colored with the colorTitles resource. Anything else is bound as a divider in the
            // secondary color.
            if (item instanceof Favorite) {
                ((FeaturedBaseItemView) this.itemView).setPrimaryColor(primaryColor);
                ((FeaturedBaseItemView) this.itemView).setSecondaryColor(secondaryColor);
                ((FeaturedBaseItemView) this.itemView).setTertiaryColor(tertiaryColor);
                ((FeaturedBaseItemView) this.itemView).setItem(FavoriteRealmConverter.toFeaturedItem(((Favorite) item)));
                // The favorite is converted to a FeaturedItem once for display and again on each
                // handled click.
                this.itemView.setOnClickListener(view -> {
                    // For example, with taps at 1000 ms and 1300 ms of elapsed time, the second
                    // tap is dropped because 300 is less than 500.
                    if (SystemClock.elapsedRealtime() - lastClickTime < MIN_TIME_PREVENT_DOUBLE_CLICK) {
                        return;
                    }

                    // The time is recorded only for clicks that get through, so a run of rapid
                    // taps is measured from the last handled one.
                    lastClickTime = SystemClock.elapsedRealtime();

                    FeaturedManager featuredManager = (FeaturedManager) ContextInfo.getInstance().getFeaturedManager();
                    // Opens the item through the shared FeaturedManager, passing null for the two
                    // remaining arguments.
                    featuredManager.openItem(context, FavoriteRealmConverter.toFeaturedItem(((Favorite) item)), null, null);
                });
            } else if (item instanceof String) {
                ((ShopItemBaseHeaderItemView) this.itemView).setItem(((String) item));
                ((ShopItemBaseHeaderItemView) this.itemView).setColor(ContextCompat.getColor(context, R.color.colorTitles));
            } else {
                ((FavoriteDividerItemView) this.itemView).setItem(secondaryColor);
            }
        }
    }
}
