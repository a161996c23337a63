/*
 * Card view that inflates its layout in the constructor. On each bind it sizes its image box from
 * the item's scale, fills the title, tag and type icon, and starts an async image load that
 * reports back to one per-view target. That target swaps in the placeholder, the loaded drawable
 * or the failure drawable, and clear cancels the request when the adapter recycles the view.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.featured;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.melrario.contextfeatured.model.FeaturedItem;

import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.custom.CONTENT_ITEM_SCALE;
import com.draroren.minutocarreira.utils.BottomCropImage;
import com.draroren.minutocarreira.utils.GlideApp;
import com.draroren.minutocarreira.utils.ImageLoader;
import com.draroren.minutocarreira.utils.DrarorenB2cTarget;

public class CardItemView extends FeaturedBaseItemView {

    protected ViewGroup mRoot;
    protected RelativeLayout mLayout;
    protected ImageView mImage;
    protected TextView mName;
    protected View mTag;
    protected ImageView mTypeImage;


    public CardItemView(Context context) {
        super(context);

        init();
    }

    private void init() {
        // Runs from the constructor, so an override of getLayout is called before any subclass
        // field is initialized and must not read one.
        injectViews(inflate(getContext(), getLayout(), this));
    }

    protected void injectViews(View view) {
        mRoot = (ViewGroup) view.findViewById(R.id.root);
        mLayout = (RelativeLayout) view.findViewById(R.id.card_layout);
        mImage = (ImageView) view.findViewById(R.id.image);
        mName = (TextView) view.findViewById(R.id.name);
        mTag = view.findViewById(R.id.tag);
        mTypeImage = (ImageView) view.findViewById(R.id.type_image);
    }

    @Override
    public void setItem(FeaturedItem item) {
        // Height comes from a dimension and width follows the item's scale: with a height of 200
        // px and a horizontal scale of 1.5, the width becomes 300 px.
        int height = (int) getContext().getResources().getDimension(R.dimen.card_vertical_item_height);

        CONTENT_ITEM_SCALE scale = CONTENT_ITEM_SCALE.getEnum(item);
        final int width = (int) (height * scale.getHorizontalScale());

        // Min, max and layout params are all pinned to the same size, so the box stays at the
        // computed size whatever drawable is shown, including the placeholder.
        mImage.setMinimumHeight(height);
        mImage.setMaxHeight(height);

        mImage.setMinimumWidth(width);
        mImage.setMaxWidth(width);

        mImage.getLayoutParams().width = width;
        mImage.getLayoutParams().height = height;

        mName.setText(item.getTitle());
        mTypeImage.setImageResource(scale.getIcon());
        mTypeImage.setVisibility(VISIBLE);

        // The tag view only signals that a tag exists and its text is not set here; a null or
        // empty tag hides it.
        if (!TextUtils.isEmpty(item.getTag())) {
            mTag.setVisibility(VISIBLE);
        } else {
            mTag.setVisibility(GONE);
        }

        ImageLoader.loadImageAsync(getContext(),
                item.getImageUrl(),
                width,
                height,
                scale.getPlaceholderLoading(),
                scale.getPlaceholderLoading(),
                target);
    }

    /**
     * Created once per view and reused by every load it starts; each callback writes its drawable
     * into mImage.
     */
    DrarorenB2cTarget target = new DrarorenB2cTarget() {
        @Override
        protected void onLoad(Drawable drawable) {
            mImage.setImageDrawable(drawable);
            // Only a bottom-crop image switches to matrix scaling and gets its crop offset
            // applied; other image views keep their current scale type.
            if (mImage instanceof BottomCropImage) {
                mImage.setScaleType(ImageView.ScaleType.MATRIX);
                ((BottomCropImage) mImage).setCropOffset(1.f, 0.f);
                mImage.invalidate();
            }
        }

        @Override
        protected void onLoadStart(Drawable drawable) {
            mImage.setImageDrawable(drawable);
            if (mImage instanceof BottomCropImage) {
                mImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
        }

        @Override
        protected void onLoadFail(Drawable drawable) {
            mImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mImage.setImageDrawable(drawable);
            if (mImage instanceof BottomCropImage) {
                mImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
        }
    };

    @Override
    public void clear() {
        GlideApp.with(getContext()).clear(mImage);
    }

    protected int getLayout() {
        return R.layout.layout_card_item;
    }
}
