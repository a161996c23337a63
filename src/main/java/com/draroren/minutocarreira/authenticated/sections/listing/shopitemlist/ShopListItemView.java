/*
 * Row view for one featured item in the shop list. It inflates its layout into itself and caches
 * the child views; setItem fills title, subtitle and tag visibility, then after layout sizes the
 * image from the item's scale and starts an async image load. The target writes the placeholder,
 * loaded or failure drawable into the same image view, and clear asks Glide to drop the image
 * view's request when the row is reused.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.shopitemlist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.melrario.contextfeatured.model.FeaturedItem;

import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.sections.listing.featured.FeaturedBaseItemView;
import com.draroren.minutocarreira.custom.CONTENT_ITEM_SCALE;
import com.draroren.minutocarreira.utils.GlideApp;
import com.draroren.minutocarreira.utils.ImageLoader;
import com.draroren.minutocarreira.utils.DrarorenB2cTarget;

public class ShopListItemView extends FeaturedBaseItemView {

    protected ViewGroup root;
    protected ImageView image;
    protected TextView name;
    protected TextView author;
    protected ImageView typeImage;
    protected View tag;

    /**
     * All three callbacks set the supplied drawable, so the loading placeholder, the final image
     * and the no-image placeholder take turns in one view.
     */
    DrarorenB2cTarget target = new DrarorenB2cTarget() {
        @Override
        protected void onLoad(Drawable drawable) {
            image.setImageDrawable(drawable);
        }

        @Override
        protected void onLoadStart(Drawable drawable) {
            image.setImageDrawable(drawable);
        }

        @Override
        protected void onLoadFail(Drawable drawable) {
            image.setImageDrawable(drawable);
        }
    };


    public ShopListItemView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Passing this as the parent attaches the layout to this view, and the returned root is
        // this view, so lookups search the inflated children.
        View root = inflate(getContext(), R.layout.layout_shop_list_item, this);
        injectViews(root);
    }

    private void injectViews(View root) {
        // The field gets the child with id root, not the parameter of the same name.
        this.root =  root.findViewById(R.id.root);
        this.image =  root.findViewById(R.id.image);
        this.typeImage =  root.findViewById(R.id.type_image);
        this.name =  root.findViewById(R.id.name);
        this.author =  root.findViewById(R.id.author);
        this.tag = root.findViewById(R.id.tag);
    }

    @Override
    public void setItem(FeaturedItem featuredItem) {
        // The scale derived from the item gives the width ratio and both placeholders.
        final CONTENT_ITEM_SCALE scale = CONTENT_ITEM_SCALE.getEnum(featuredItem);

        this.name.setText(featuredItem.getTitle());

        // A null subtitle clears the author text, so a recycled view does not keep the
        // previous item's author.
        if (featuredItem.getSubTitle() != null) {
            this.author.setText(featuredItem.getSubTitle());
        } else {
            // Empty text is set explicitly so a reused row does not keep the previous item's
            // author.
            this.author.setText("");
        }

        // Posting waits until after layout so getHeight returns the measured height rather than 0.
        this.image.post(() -> {
            // Example: height 300 and horizontal scale 0.7 give width 210; the int cast truncates
            // any fraction.
            int width = (int)(image.getHeight() * scale.getHorizontalScale());

            image.setMinimumWidth(width);
            image.setMaxWidth(width);
            // Minimum, maximum and layout width are all set so the image is pinned to the computed
            // width.
            image.getLayoutParams().width =  width;


            // The image is requested at the computed width and the current height.
            ImageLoader.loadImageAsync(
                    getContext(),
                    featuredItem.getImageUrl(),
                    width,
                    image.getHeight(),
                    scale.getPlaceholderLoading(),
                    scale.getPlaceholderNoImage(), target);
        });

        // The type icon is always hidden in this row.
        typeImage.setVisibility(GONE);

        // The tag view is shown for any non-empty tag text; the tag text itself is not set here.
        if (!TextUtils.isEmpty(featuredItem.getTag())) {
            tag.setVisibility(VISIBLE);
        } else {
            tag.setVisibility(GONE);
        }
    }
    
    @Override
    public void clear() {
        // Glide clears any request tied to the image view, so a reused row does not show a stale
        // image.
        GlideApp.with(this.getContext()).clear(this.image);
    }
}
