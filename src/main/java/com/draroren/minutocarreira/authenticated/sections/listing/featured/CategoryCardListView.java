/*
 * Variant of the card row that replaces the parent's list setup with a plain horizontal layout
 * manager and a category card adapter, then binds sections the same way the parent does. Its init
 * override replaces the parent's init entirely and runs from the parent constructor.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.featured;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.melrario.contextfeatured.model.Featured;

import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.utils.UiUtils;

public class CategoryCardListView extends CardListView {

    public CategoryCardListView(Context context, int primaryColor, int secondaryColor, int tertiaryColor, int extraLayoutSpace, RecyclerView.RecycledViewPool recycledViewPool) {
        super(context, primaryColor, secondaryColor, tertiaryColor, extraLayoutSpace, recycledViewPool);
    }

    @Override
    protected void init(int extraLayoutSpace, RecyclerView.RecycledViewPool recycledViewPool) {
        // Runs before this class's constructor body, so it must not rely on anything that
        // constructor would set.
        injectViews(inflate(getContext(), R.layout.layout_card_list, this));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // As in the parent row, the primary edge color is reapplied whenever the scroll
                // state changes.
                UiUtils.setEdgeColor(recyclerView, getPrimaryColor());
            }
        });

        recyclerView.setHasFixedSize(true);
        // Uses a plain linear manager with no extra layout space, and no shared view pool is
        // attached to this list.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new CategoryCardRecyclerAdapter(getContext(), getPrimaryColor(), getSecondaryColor(), getTertiaryColor()));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new CardItemDecoration((int) getContext().getResources().getDimension(R.dimen.card_item_margin_left)));
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // Press feedback only: alpha drops to 0.4 on press and returns to 0.7 on release or
        // cancel, and the event is not consumed.
        linkLayout.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN: {
                    linkLayout.setAlpha(0.4f);
                    invalidate();

                    break;
                }

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    linkLayout.setAlpha(0.7f);
                    invalidate();

                    break;
                }
            }
            return false;
        });
    }

    @Override
    public void setItem(Featured item) {
        // As in the parent, the type is set before refresh, so the redraw reads the new type.
        name.setText(item.getTitle());

        if (TextUtils.isEmpty(item.getAction())) {
            linkLayout.setVisibility(GONE);
        } else {
            linkLayout.setVisibility(VISIBLE);
        }

        ((CategoryCardRecyclerAdapter) recyclerView.getAdapter()).setType(item.getType());
        ((CategoryCardRecyclerAdapter) recyclerView.getAdapter()).refresh(item.getFeaturedItemList());
    }
}
