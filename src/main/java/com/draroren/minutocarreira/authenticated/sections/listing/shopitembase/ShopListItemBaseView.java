/*
 * A grid card for one FeaturedItem that shows a title and an image whose height comes from the
 * card width and the item's CONTENT_ITEM_SCALE, and it always hides the more view. setItem sets
 * the title at once but defers sizing and loading to image.post, so the width is read after
 * layout. ImageLoader delivers results to the shared target, which swaps placeholder, loaded and
 * error drawables, starts or stops the placeholder animation, and sets the crop offset when the
 * image view is a BottomCropImage. clear cancels Glide work on the image.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.shopitembase;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import br.com.melrario.contextfeatured.model.FeaturedItem;

import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.sections.listing.featured.FeaturedBaseItemView;
import com.draroren.minutocarreira.custom.CONTENT_ITEM_SCALE;
import com.draroren.minutocarreira.utils.BottomCropImage;
import com.draroren.minutocarreira.utils.GlideApp;
import com.draroren.minutocarreira.utils.ImageLoader;
import com.draroren.minutocarreira.utils.DrarorenB2cTarget;

public class ShopListItemBaseView extends FeaturedBaseItemView {

    protected ViewGroup root;
    protected View more;
    protected ImageView image;
    protected CardView cardView;
    protected TextView title;

    /**
     * One target serves every load of this view: loading starts the placeholder animation with
     * crop offset (0.5, 0.5), success stops it and uses (1.0, 0.0), and failure stops it and goes
     * back to (0.5, 0.5).
     */
    DrarorenB2cTarget target = new DrarorenB2cTarget() {
        @Override
        protected void onLoad(Drawable drawable) {
            image.clearAnimation();
            image.setImageDrawable(drawable);
            if (image instanceof BottomCropImage) {
                ((BottomCropImage) image).setCropOffset(1.0f, 0.0f);
            }
        }

        @Override
        protected void onLoadStart(Drawable placeHolderDrawable) {
            image.setImageDrawable(placeHolderDrawable);
            Animation an = AnimationUtils.loadAnimation(getContext(), R.anim.loading_placeholder);
            image.startAnimation(an);
            if (image instanceof BottomCropImage) {
                ((BottomCropImage) image).setCropOffset(0.5f, 0.5f);
            }
        }

        @Override
        protected void onLoadFail(Drawable errorDrawable) {
            image.clearAnimation();
            image.setImageDrawable(errorDrawable);
            if (image instanceof BottomCropImage) {
                ((BottomCropImage) image).setCropOffset(0.5f, 0.5f);
            }
        }
    };

    /**
     * Inflation in the constructor makes image, title and more available before setItem is called.
     */
    public ShopListItemBaseView(Context context) {
        super(context);

        // init
        init();

    }


    private void init() {


        /*
         * Inflate view from layout resource
         */
        final View view = inflate(getContext(), R.layout.layout_shop_content_item, this);

        /*
         * Inject views
         */
        injectViews(view);


    }

    private void injectViews(final View view) {

        /*
         * General
         */
        root = (ViewGroup) view.findViewById(R.id.root);
        image = (ImageView) view.findViewById(R.id.image);
        cardView = (CardView) view.findViewById(R.id.card_image);
        title = (TextView) view.findViewById(R.id.name);
        more = view.findViewById(R.id.more);

    }

    /**
     * A non-empty subtitle wins over the title; TextUtils.isEmpty treats null as empty, so title
     * "A" with subtitle null or "" gives "A", and subtitle "B" gives "B".
     */
    public String getTitle(FeaturedItem item) {
        return TextUtils.isEmpty(item.getSubTitle()) ? item.getTitle() : item.getSubTitle();
    }

    /**
     * @param item set item to be rendered by the view
     */
    @Override
    public void setItem(FeaturedItem item) {

        // The more view is hidden for every item.
        more.setVisibility(GONE);

        // The scale picked for the item supplies both the height ratio and the placeholders used
        // below.
        final CONTENT_ITEM_SCALE scale = CONTENT_ITEM_SCALE.getEnum(item);

        /*
         * Set title
         */
        title.setText(getTitle(item));

        // A final copy of the item is captured for the posted Runnable.
        final FeaturedItem finalItem = item;

        // Posting waits until after layout, so image.getWidth() returns the measured width instead
        // of 0 on a new view.
        image.post(new Runnable() {
            @Override
            public void run() {

                /*
                 * scale
                 */
                int vlayoutHeight = (int) (image.getWidth() * scale.getVerticalScale());
                image.setMinimumHeight(vlayoutHeight);
                image.setMaxHeight(vlayoutHeight);
                image.getLayoutParams().height = vlayoutHeight;

                /*
                 * Set the image
                 */
                ImageLoader.loadImageAsync(getContext(), //
                        finalItem.getImageUrl(), //
                        image.getWidth(), //
                        vlayoutHeight, //
                        scale.getPlaceholderLoading(), //
                        scale.getPlaceholderNoImage(), //
                        target);

            }
        });

    }

    /**
     * Clears the view.
     */
    @Override
    public void clear() {
        // Cancels any pending Glide request for image, so a reused view does not receive the
        // previous item's image.
        GlideApp.with(getContext()).clear(image);
    }

}
