/*
 * Shows a titled, horizontally scrolling row of content cards with an optional link area. init
 * builds the list with its adapter, spacing and scroll edge coloring, and keeps the row from
 * shrinking as cards change. setItem fills the title, shows or hides the link and passes the
 * featured items to the adapter. refreshDownloadStatus redraws download state on the cards
 * currently bound.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.featured;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.melrario.contextfeatured.model.Featured;

import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.utils.UiUtils;

public class ContentCardListView extends CardListView {

    /**
     * Largest list height seen so far; it only grows and is applied as the list's minimum height.
     */
    private int minHeight;

    public ContentCardListView(Context context, int primaryColor, int secondaryColor, int tertiaryColor, int cardHeight, RecyclerView.RecycledViewPool pool) {
        super(context, primaryColor, secondaryColor, tertiaryColor, cardHeight, pool);
    }

    @Override
    protected void init(int cardHeight, RecyclerView.RecycledViewPool pool) {
        injectViews(inflate(getContext(), R.layout.layout_card_list, this));

        // The edge color is set again on every scroll state change.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                UiUtils.setEdgeColor(recyclerView, getPrimaryColor());
            }
        });

        recyclerView.setHasFixedSize(true);
        // checkLayoutParams serves as a hook run during layout: it raises the minimum height to
        // the tallest seen, e.g. 300 then 250 keeps 300, and accepts every layout param.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
                minHeight = Math.max(minHeight, recyclerView.getHeight());
                recyclerView.setMinimumHeight(minHeight);
                return true;
            }
        });

        recyclerView.setAdapter(new ContentCardRecyclerAdapter(getContext(), getPrimaryColor(), getSecondaryColor(), getTertiaryColor()));
        // Nested scrolling is off so the horizontal row does not take part in the parent list's
        // nested scrolling.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new CardItemDecoration((int) getContext().getResources().getDimension(R.dimen.card_item_margin_left)));

        // Dims the link to 0.4 alpha on press and restores 0.7 on release or cancel; returning
        // false leaves the touch unconsumed so click handling still gets it.
        linkLayout.setOnTouchListener((view, motionEvent) -> {

            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    linkLayout.setAlpha(0.4f);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    linkLayout.setAlpha(0.7f);
                    invalidate();
                    break;


            }
            return false;
        });

    }


    @Override
    public void setItem(Featured item) {
        name.setText(item.getTitle());

        // The link area is shown only when the item has a non-empty action.
        if (TextUtils.isEmpty(item.getAction())) {
            linkLayout.setVisibility(View.GONE);
        } else {
            linkLayout.setVisibility(View.VISIBLE);
        }
        ((ContentCardRecyclerAdapter) recyclerView.getAdapter()).setType(item.getType());
        ((ContentCardRecyclerAdapter) recyclerView.getAdapter()).refresh(item.getFeaturedItemList());
    }

    /**
     * Only cards currently laid out have a view holder; others return null here and refresh when
     * attached.
     */
    public void refreshDownloadStatus() {

        int itemCount = recyclerView.getAdapter().getItemCount();
        for (int i = 0; i < itemCount; i++) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
            if (holder != null) {
                ((ContentCardItemView) holder.itemView).handleDownloadInfo();
            }
        }

    }
}
