/*
 * Adapter for the category details list, which mixes four row kinds in one list: featured items, a
 * trailing pagination item, a sort header and a sub-category tab header. getItemViewType picks the
 * kind from each element's class and action, onCreateViewHolder builds the matching view, and
 * FeaturedItemHolder.bind casts the element to what that view expects. The row list is the
 * caller's own list object, so the caller's edits show after its notify calls. An error flag set
 * through setHasError is shown on the last row.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.categoriesdetails;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.melrario.contextfeatured.FeaturedManager;
import br.com.melrario.contextfeatured.model.FeaturedItem;

import com.draroren.content.base.ContextInfo;
import com.draroren.minutocarreira.authenticated.sections.listing.featured.FeaturedBaseItemView;

import java.util.List;

public class CategoriesRecyclerAdapter<T> extends RecyclerView.Adapter {
    /**
     * Taps on item rows that come closer than this many milliseconds after the last accepted tap
     * are ignored.
     */
    private static final int MIN_TIME_PREVENT_DOUBLE_CLICK = 500;

    /**
     * Time of the last accepted tap from SystemClock.elapsedRealtime; it is shared by all item
     * rows, so the guard also applies across different rows.
     */
    private long lastClickTime = 0;
    private final List<T> itemList;
    private final Context context;
    private final int primaryColor;
    private final int secondaryColor;
    private final int tertiaryColor;
    private final FragmentManager fragmentManager;
    private final CategoriesDetailsSortFragment.OnChangeSortOrderListener onChangeSortOrderListener;
    private final TabListHeaderItemView.OnChangeTabListener onChangeTabListener;
    /**
     * Read by the pagination row when it is bound; setHasError rebinds the last row to apply it.
     */
    private boolean hasError = false;

    public CategoriesRecyclerAdapter(Context context, List<T> itemList, int primaryColor, int secondaryColor, int tertiaryColor, FragmentManager fragmentManager, CategoriesDetailsSortFragment.OnChangeSortOrderListener onChangeSortOrderListener, TabListHeaderItemView.OnChangeTabListener onChangeTabListener) {
        this.context = context;
        this.itemList = itemList;
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        this.tertiaryColor = tertiaryColor;
        this.fragmentManager = fragmentManager;
        this.onChangeSortOrderListener = onChangeSortOrderListener;
        this.onChangeTabListener = onChangeTabListener;
    }

    @Override
    public FeaturedItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types come from getItemViewType: 2 is pagination, 0 is an item, 1 is the sort
        // header, and anything else is the tab header.
        if(viewType == 2){
            return new FeaturedItemHolder<T>(new PaginationItemView(this.context));
        }

        if(viewType == 0){
            return new FeaturedItemHolder<T>(new CategoriesDetailsItemView(this.context));
        }

        if(viewType == 1){
            return new FeaturedItemHolder<T>(new SortListHeaderItemView(this.context, fragmentManager, onChangeSortOrderListener));
        }else{
            return new FeaturedItemHolder<T>(new TabListHeaderItemView(this.context, onChangeTabListener));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder made by onCreateViewHolder is a FeaturedItemHolder, which binds according
        // to the element's class.
        if(holder instanceof FeaturedItemHolder) {
            ((FeaturedItemHolder) holder).bind(itemList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The pagination check comes first because that row is also a FeaturedItem; any element
        // that is neither a FeaturedItem nor a sort value, such as the sub-category list, gets
        // type 3.
        if(itemList.get(position) instanceof FeaturedItem && ((FeaturedItem)itemList.get(position)).getAction().equals("PAGINATION")) {
            return 2;
        }else if(itemList.get(position) instanceof FeaturedItem){
            return 0;
        }else if(itemList.get(position) instanceof CATEGORIES_LIST_SORT){
            return 1;
        }else{
            return 3;
        }
    }

    /**
     * Replaces the rows in place, which also changes the list the caller passed in.
     */
    public void refresh(List<T> listIn) {
        itemList.clear();
        itemList.addAll(listIn);
        notifyDataSetChanged();
    }

    class FeaturedItemHolder<T> extends RecyclerView.ViewHolder {

        public FeaturedItemHolder(View itemView) {
            super(itemView);
        }

        /**
         * The element's class must match the view made for its type, since each branch casts
         * itemView.
         */
        public void bind(T data) {
            if(data instanceof FeaturedItem){
                FeaturedItem item = (FeaturedItem)data;
                // Item rows get the three colors, the item and a click handler; the pagination row
                // only receives the error flag.
                if(!item.getAction().equals("PAGINATION")) {
                    ((FeaturedBaseItemView)itemView).setPrimaryColor(primaryColor);
                    ((FeaturedBaseItemView)itemView).setSecondaryColor(secondaryColor);
                    ((FeaturedBaseItemView)itemView).setTertiaryColor(tertiaryColor);
                    ((FeaturedBaseItemView)itemView).setItem(item);
                    itemView.setOnClickListener(view -> {
                        // For example, a tap 300 ms after the last accepted one is dropped, while
                        // one at 600 ms opens the item and resets the timer.
                        if (SystemClock.elapsedRealtime() - lastClickTime < MIN_TIME_PREVENT_DOUBLE_CLICK) {
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();
                        ((FeaturedManager) ContextInfo.getInstance().getFeaturedManager()).openItem(context, (FeaturedItem )data, null, null);
                    });

                }else {
                    ((PaginationItemView)itemView).setItem(hasError);
                }
            }else if(data instanceof CATEGORIES_LIST_SORT){
                ((SortListHeaderItemView)itemView).setItem((CATEGORIES_LIST_SORT)data);
            }else{
                ((TabListHeaderItemView)itemView).setItem((List)data);
            }
        }
    }

    /**
     * Rebinds only the last position, which is where the pagination row sits when there are more
     * pages.
     */
    public void setHasError(boolean hasError){
        this.hasError = hasError;
        notifyItemChanged(getItemCount() - 1);
    }

    public boolean hasError(){
        return hasError;
    }
}
