/*
 * Row view that shows a section title, an optional link and a horizontal list of cards. The
 * constructor calls init, which inflates the layout, binds the child views and configures the
 * list. setItem then pushes the section's type and items into the card adapter. Subclasses replace
 * init to change the adapter or the layout manager.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.featured;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.melrario.contextfeatured.model.Featured;

import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.utils.UiUtils;

public class CardListView extends FeaturedBaseRowView {

    protected ViewGroup root;
    protected TextView name;
    protected RecyclerView recyclerView;
    protected View linkLayout;
    protected AppCompatTextView link;
    protected AppCompatImageView linkImage;

    public CardListView(Context context,int primaryColor, int secondaryColor, int tertiaryColor, int extraLayoutSpace, RecyclerView.RecycledViewPool recycledViewPool) {
        super(context, primaryColor, secondaryColor, tertiaryColor);

        // init can be overridden and runs during construction, so an override can rely only on
        // state set by the superclass constructors.
        init(extraLayoutSpace, recycledViewPool);
    }

    protected void init(int extraLayoutSpace, RecyclerView.RecycledViewPool recycledViewPool) {
        injectViews(inflate(getContext(), R.layout.layout_card_list, this));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Reapplies the row's primary color to the list edges on every scroll state
                // change.
                UiUtils.setEdgeColor(recyclerView, getPrimaryColor());
            }
        });

        recyclerView.setHasFixedSize(true);
        // The extra layout space comes from the caller and is handed to the manager unchanged.
        PreCachingLayoutManager layoutManager = new PreCachingLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setExtraLayoutSpace(extraLayoutSpace);
        recyclerView.setLayoutManager(layoutManager);
        // The pool is passed in, so rows that share one can reuse each other's card holders of the
        // same view type.
        recyclerView.setRecycledViewPool(recycledViewPool);
        recyclerView.setAdapter(new CardRecyclerAdapter(getContext(), getPrimaryColor(), getSecondaryColor(), getTertiaryColor()));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new CardItemDecoration((int) getContext().getResources().getDimension(R.dimen.card_item_margin_left)));
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // Dims the link while it is pressed and restores it on release or cancel; returning false
        // leaves the event unconsumed, so other handlers still receive it.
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

    protected void injectViews(View view) {
        root = (ViewGroup) view.findViewById(R.id.root);
        name = (TextView) view.findViewById(R.id.name);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        linkLayout = view.findViewById(R.id.link_layout);
        link = (AppCompatTextView) view.findViewById(R.id.link);
        linkImage = (AppCompatImageView) view.findViewById(R.id.link_image);
    }

    @Override
    public void setItem(Featured item) {
        // Order matters below: the adapter's type is set before refresh, because refresh redraws
        // the list and the adapter's view type reads that type.
        name.setText(item.getTitle());

        // A null or empty action hides the link.
        if (TextUtils.isEmpty(item.getAction())) {
            linkLayout.setVisibility(GONE);
        } else {
            linkLayout.setVisibility(VISIBLE);
        }

        ((CardRecyclerAdapter) recyclerView.getAdapter()).setType(item.getType());
        ((CardRecyclerAdapter) recyclerView.getAdapter()).refresh(item.getFeaturedItemList());
    }
}
