/*
 * A titled row with a horizontal RecyclerView of big cards and a link area. init builds the list
 * once: layout manager, adapter, spacing and caches, plus a press effect on the link. The context
 * is cast to Activity to read the screen width, so an Activity context is required. setItem sets
 * the title and shows the link only when the featured item has an action. It then casts the
 * adapter back to BigCardRecyclerAdapter to pass in the type and the item list, so the adapter set
 * in init must not be replaced with another kind.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.featured;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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

public class BigCardListView extends FeaturedBaseRowView {

    protected ViewGroup root;
    protected TextView name;
    protected RecyclerView recyclerView;
    protected View linkLayout;
    protected AppCompatTextView link;
    protected AppCompatImageView linkImage;

    private int minHeight;

    public BigCardListView(Context context, int primaryColor, int secondaryColor, int tertiaryColor) {
        super(context, primaryColor, secondaryColor, tertiaryColor);
        init();
    }

    private void init(){
        View v = inflate(getContext(), R.layout.layout_card_list, this);
        injectViews(v);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Passes the primary colour to UiUtils.setEdgeColor each time the scroll state
                // changes.
                UiUtils.setEdgeColor(recyclerView, getPrimaryColor());
            }
        });

        recyclerView.setHasFixedSize(true);
        PreCachingLayoutManager layoutManager = new PreCachingLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Extra layout space of twice the screen width; for example, a width of 1080 px gives 2160
        // px.
        layoutManager.setExtraLayoutSpace(displayMetrics.widthPixels * 2);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the row's three colours as they are at init time.
        recyclerView.setAdapter(new BigCardRecyclerAdapter(getContext(), getPrimaryColor(), getSecondaryColor(), getTertiaryColor()));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new CardItemDecoration((int)getContext().getResources().getDimension(R.dimen.card_item_margin_left)));
        // Up to 20 off-screen card views are kept ready to reattach without rebinding.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // The link dims to 0.4 alpha on press and returns to 0.7 on release or cancel. Returning
        // false lets the touch continue to any other handlers.
        linkLayout.setOnTouchListener((v1, event) -> {
            switch ( event.getAction() ) {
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

    private void injectViews(View v) {
        root = v.findViewById(R.id.root);
        name = v.findViewById(R.id.name);
        recyclerView = v.findViewById(R.id.recycler_view);
        linkLayout = v.findViewById(R.id.link_layout);
        link = v.findViewById(R.id.link);
        linkImage = v.findViewById(R.id.link_image);
    }

    @Override
    public void setItem(Featured featured) {
        name.setText(featured.getTitle());

        // A null or empty action hides the whole link area.
        if(TextUtils.isEmpty(featured.getAction())){
            linkLayout.setVisibility(GONE);
        }
        else{
            linkLayout.setVisibility(VISIBLE);
        }

        ((BigCardRecyclerAdapter)recyclerView.getAdapter()).setType(featured.getType());
        ((BigCardRecyclerAdapter)recyclerView.getAdapter()).refresh(featured.getFeaturedItemList());
    }

}
