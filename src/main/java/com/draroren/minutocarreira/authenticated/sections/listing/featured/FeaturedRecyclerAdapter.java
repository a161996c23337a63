package com.draroren.minutocarreira.authenticated.sections.listing.featured;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.melrario.contextfeatured.FeaturedManager;
import br.com.melrario.contextfeatured.model.Featured;
import br.com.melrario.contextfeatured.model.values.FEATURED_CASE_TYPE;

import com.draroren.content.base.ContextInfo;
import com.draroren.minutocarreira.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical list of featured rows: one row view per featured type (banner carousel, banner header,
 * card lists), each showing the items of one Featured entry.
 */
public class FeaturedRecyclerAdapter extends RecyclerView.Adapter<FeaturedRecyclerAdapter.FeaturedViewHolder> {

    /**
     * Row view types and ids start here, far above the FEATURED_CASE_TYPE ordinals that the card
     * adapters use as their view types: the fragments share one RecycledViewPool between this list
     * and the card rows, so the two sets of view types must not meet. The first row of each type
     * has the id ITEM_ID_OFFSET + ordinal, which FeaturedListFragment looks up for the user
     * content row.
     */
    static final int ITEM_ID_OFFSET = 2719184;

    /**
     * Taps on "see all" closer together than this many milliseconds are ignored.
     */
    private static final int MIN_TIME_PREVENT_DOUBLE_CLICK = 500;

    private final Context context;
    private final List<Featured> featuredList;
    private final int primaryColor;
    private final int secondaryColor;
    private final int tertiaryColor;
    /**
     * Shown with a back button over banner rows; null on the home tabs.
     */
    private final String title;
    private final int activityWidth;
    private final RecyclerView.RecycledViewPool recycledViewPool;
    /**
     * One timestamp is shared by all rows, so a tap on any "see all" link blocks the others for
     * 500 ms.
     */
    private long lastClickTime = 0;

    public FeaturedRecyclerAdapter(Context context, List<Featured> featuredList, int primaryColor, int secondaryColor, int tertiaryColor, int activityWidth, int activityHeight, RecyclerView.RecycledViewPool recycledViewPool) {
        // With a null title, no row gets a back-button title.
        this(context, featuredList, primaryColor, secondaryColor, tertiaryColor, null, activityWidth, activityHeight, recycledViewPool);
    }

    /**
     * The activity height is not needed by any row; the rows size themselves from the width.
     */
    public FeaturedRecyclerAdapter(Context context, List<Featured> featuredList, int primaryColor, int secondaryColor, int tertiaryColor, String title, int activityWidth, int activityHeight, RecyclerView.RecycledViewPool recycledViewPool) {
        this.context = context;
        // Copied, so a later refresh with the caller's list does not clear the list it reads from.
        this.featuredList = featuredList == null ? new ArrayList<>() : new ArrayList<>(featuredList);
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        this.tertiaryColor = tertiaryColor;
        this.title = title;
        this.activityWidth = activityWidth;
        this.recycledViewPool = recycledViewPool;
        // With stable ids, RecyclerView can match row views across the notifyDataSetChanged in
        // refresh. getItemId must therefore never give two rows the same id.
        setHasStableIds(true);
    }

    private static FEATURED_CASE_TYPE typeOf(Featured featured) {
        // A null type is mapped to UNKNOWN so ordinal never fails, and the row falls to the
        // default CardListView.
        return featured.getType() == null ? FEATURED_CASE_TYPE.UNKNOWN : featured.getType();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, ordinal 3 gives view type 2719187; onCreateViewHolder subtracts
        // ITEM_ID_OFFSET to get the type back.
        return ITEM_ID_OFFSET + typeOf(featuredList.get(position)).ordinal();
    }

    /**
     * Rows of a type repeated in the list get ids above every type id, counted by how many rows of
     * the same type come before them, so ids stay unique.
     */
    @Override
    public long getItemId(int position) {
        FEATURED_CASE_TYPE type = typeOf(featuredList.get(position));
        // This counts earlier rows of the same type, which costs one pass over the list before
        // position.
        int before = 0;
        for (int i = 0; i < position; i++) {
            if (typeOf(featuredList.get(i)) == type) {
                before++;
            }
        }
        // For example, the first BANNER row gets ITEM_ID_OFFSET + BANNER.ordinal(), and the second
        // adds values.length once. The long cast keeps the product from overflowing int.
        return ITEM_ID_OFFSET + type.ordinal() + (long) before * FEATURED_CASE_TYPE.values.length;
    }

    @NonNull
    @Override
    public FeaturedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FeaturedBaseRowView view;
        // viewType always comes from getItemViewType, so subtracting the offset gives a valid
        // index.
        switch (FEATURED_CASE_TYPE.values[viewType - ITEM_ID_OFFSET]) {
            case BANNER:
            case PROMOTION_BANNER:
            case PROMOTION_PROGRESS_BANNER:
                // All three banner types share one row view, which also shows the title.
                view = new BannerListView(context, primaryColor, secondaryColor, tertiaryColor, title);
                break;
            case BANNER_HEADER:
                view = new BannerHeaderListView(context, primaryColor, secondaryColor, tertiaryColor, activityWidth, title);
                break;
            case BIG_CARD:
                view = new BigCardListView(context, primaryColor, secondaryColor, tertiaryColor);
                break;
            case CATEGORY_CARD:
                view = new CategoryCardListView(context, primaryColor, secondaryColor, tertiaryColor, activityWidth * 2, recycledViewPool);
                break;
            case USERCONTENT_LIST:
                view = new ContentCardListView(context, primaryColor, secondaryColor, tertiaryColor,
                        (int) context.getResources().getDimension(R.dimen.card_vertical_item_height), recycledViewPool);
                break;
            default:
                // Plain content cards, and the list types without a row of their own.
                view = new CardListView(context, primaryColor, secondaryColor, tertiaryColor, activityWidth * 2, recycledViewPool);
                break;
        }
        // Rows built in code have no layout params, so these set full width and height from
        // content.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new FeaturedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FeaturedViewHolder holder, int position) {
        holder.bind(featuredList.get(position));
    }

    @Override
    public int getItemCount() {
        return featuredList.size();
    }

    public void refresh(List<Featured> featuredList) {
        // The adapter's own copy is cleared, not the caller's list. A null argument leaves the
        // list empty.
        this.featuredList.clear();
        if (featuredList != null) {
            this.featuredList.addAll(featuredList);
        }
        notifyDataSetChanged();
    }

    public class FeaturedViewHolder extends RecyclerView.ViewHolder {

        public FeaturedViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void bind(Featured featured) {
            ((FeaturedBaseRowView) itemView).setItem(featured);

            // The card rows show a "see all" link when the entry has an action; it opens the whole
            // featured entry.
            View link = itemView.findViewById(R.id.link_layout);
            // Rows without a link view get no listener. Otherwise the listener is replaced on each
            // bind, so it opens the entry now bound.
            if (link != null) {
                link.setOnClickListener(v -> {
                    // elapsedRealtime does not jump when the wall clock is changed, so the 500 ms
                    // gap is measured reliably.
                    if (SystemClock.elapsedRealtime() - lastClickTime < MIN_TIME_PREVENT_DOUBLE_CLICK) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    ((FeaturedManager) ContextInfo.getInstance().getFeaturedManager()).openItem(context, featured, null, null);
                });
            }
        }
    }
}
