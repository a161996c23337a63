/*
 * Renders one related featured item as a card. setItem fills the title, subtitle and tag labels.
 * Once the image view has a measured height, setItem derives the image width from the item's scale
 * and starts an asynchronous load. The shared target plays a loading animation over the
 * placeholder and sets crop offsets when the image is a BottomCropImage. clear cancels the image
 * request so a recycled card does not receive an earlier item's image.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.shopdetails;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.melrario.contextfeatured.model.FeaturedItem;

import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.sections.listing.featured.FeaturedBaseItemView;
import com.draroren.minutocarreira.custom.CONTENT_ITEM_SCALE;
import com.draroren.minutocarreira.utils.BottomCropImage;
import com.draroren.minutocarreira.utils.GlideApp;
import com.draroren.minutocarreira.utils.ImageLoader;
import com.draroren.minutocarreira.utils.DrarorenB2cTarget;

/**
 * Subclasses may override getLayout, but the layout they return must contain every id looked up in
 * injectViews.
 */
public class RelatedCardItemView extends FeaturedBaseItemView {
    protected ViewGroup mRoot;
    protected RelativeLayout mLayout;
    protected ImageView mImage;
    protected TextView mName;
    protected ImageView mTypeImage;
    protected TextView mCategory;
    protected TextView mTag;

    public RelatedCardItemView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Inflating with this view as the root attaches the layout and returns this view, so
        // lookups search the inflated children.
        injectViews(inflate(getContext(), getLayout(), this));
    }

    protected void injectViews(View view) {
        mRoot = view.findViewById(R.id.root);
        mLayout = view.findViewById(R.id.card_layout);
        mImage = view.findViewById(R.id.image);
        mName = view.findViewById(R.id.name);
        mTypeImage = view.findViewById(R.id.type_image);
        mCategory = view.findViewById(R.id.category);
        mTag = view.findViewById(R.id.tag);
    }

    @Override
    public void setItem(FeaturedItem item) {

        // The scale chosen for the item sets both the image aspect ratio and the two placeholders.
        CONTENT_ITEM_SCALE contentItemScale = CONTENT_ITEM_SCALE.getEnum(item);

        // The subtitle is padded with one space on each side and styled with the primary color;
        // both branches leave the label INVISIBLE, so its space stays reserved.
        if (item.getSubTitle() != null && !item.getSubTitle().isEmpty()) {
            mCategory.setVisibility(View.INVISIBLE);
            mCategory.setBackgroundColor(getPrimaryColor());
            mCategory.setTextColor(Color.WHITE);
            mCategory.setText(" " + item.getSubTitle() + " ");
        } else {
            mCategory.setVisibility(View.INVISIBLE);
        }

        // Same handling as the subtitle, using the secondary color.
        if (item.getTag() != null && !item.getTag().isEmpty()) {
            mTag.setVisibility(View.INVISIBLE);
            mTag.setBackgroundColor(getSecondaryColor());
            mTag.setTextColor(Color.WHITE);
            mTag.setText(" " + item.getTag() + " ");
        } else {
            mTag.setVisibility(View.INVISIBLE);
        }

        mName.setText(item.getTitle());
        mTypeImage.setVisibility(View.GONE);

        // Before layout, getHeight can still be 0, so sizing waits for the posted runnable.
        mImage.post(() -> {
            // Width follows from height; for example, a height of 200 with a horizontal scale of
            // 0.66 gives 132 after the int cast truncates.
            int imageWidth = (int) (mImage.getHeight()
                    * contentItemScale.getHorizontalScale());

            mImage.setMinimumWidth(imageWidth);
            mImage.setMaxWidth(imageWidth);
            // Writing the layout width directly fixes the box size; min and max width alone would
            // not force it.
            mImage.getLayoutParams().width = imageWidth;

            // The requested size matches the box just set, so the loader can decode at display
            // size.
            ImageLoader.loadImageAsync(getContext(),
                    item.getImageUrl(),
                    imageWidth,
                    mImage.getHeight(),
                    contentItemScale.getPlaceholderLoading(),
                    contentItemScale.getPlaceholderNoImage(),
                    target);
        });
    }

    /**
     * One target per card; it is reused for every item bound to this view.
     */
    DrarorenB2cTarget target = new DrarorenB2cTarget() {
        @Override
        protected void onLoad(Drawable drawable) {
            // Stops the animation started in onLoadStart, which would otherwise keep running over
            // the real image.
            mImage.clearAnimation();
            mImage.setImageDrawable(drawable);
            // A loaded image is cropped with offsets 1.0 and 0.0, while the placeholders in the
            // other two callbacks are centred at 0.5 and 0.5.
            if (mImage instanceof BottomCropImage)
                ((BottomCropImage) mImage).setCropOffset(1.0f, 0.0f);
        }

        @Override
        protected void onLoadStart(Drawable drawable) {
            mImage.setImageDrawable(drawable);
            Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.loading_placeholder);
            mImage.startAnimation(a);
            if (mImage instanceof BottomCropImage)
                ((BottomCropImage) mImage).setCropOffset(0.5f, 0.5f);
        }

        @Override
        protected void onLoadFail(Drawable drawable) {
            mImage.clearAnimation();
            mImage.setImageDrawable(drawable);
            if (mImage instanceof BottomCropImage)
                ((BottomCropImage) mImage).setCropOffset(0.5f, 0.5f);
        }
    };

    @Override
    public void clear() {
        // Releases Glide's hold on the view so a pending load for the previous item cannot land in
        // this card.
        GlideApp.with(getContext()).clear(mImage);
    }

    protected int getLayout() {
        return R.layout.layout_related_card_item;
    }
}
