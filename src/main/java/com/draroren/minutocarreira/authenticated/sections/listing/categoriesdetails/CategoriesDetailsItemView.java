/*
 * A featured-item row showing the item's title, its subtitle as the author, and an image whose
 * width follows its laid-out height and the item's content scale. setItem binds text and
 * visibility at once, and defers sizing and loading the image until it has a height. The image
 * arrives through one DrarorenB2cTarget per view, which shows the placeholder, the loaded result
 * or the error drawable. clear cancels the Glide request on the image, so a recycled row stops
 * showing an earlier load.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.categoriesdetails;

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

public class CategoriesDetailsItemView extends FeaturedBaseItemView {

    protected ViewGroup root;
    protected ImageView image;
    protected ImageView typeImage;
    protected TextView name;
    protected TextView author;
    protected View tag;

    public CategoriesDetailsItemView(Context context) {
        super(context);
        init();
    }

    private void init() {
        injectViews(inflate(getContext(), R.layout.layout_shop_list_item, this));
    }

    private void injectViews(View inflate) {
        root = inflate.findViewById(R.id.root);
        image = inflate.findViewById(R.id.image);
        typeImage = inflate.findViewById(R.id.type_image);
        name = inflate.findViewById(R.id.name);
        author = inflate.findViewById(R.id.author);
        tag = inflate.findViewById(R.id.tag);

    }


    @Override
    public void setItem(FeaturedItem featuredItem) {
        CONTENT_ITEM_SCALE scale = CONTENT_ITEM_SCALE.getEnum(featuredItem);
        name.setText(featuredItem.getTitle());

        // With a null subtitle the author text is cleared, so a reused view does not keep an
        // earlier item's author.
        if (featuredItem.getSubTitle() != null) {
            author.setText(featuredItem.getSubTitle());
        } else {
            author.setText("");
        }

        // Posting waits until the image has been laid out, so getHeight() returns its real height.
        // For example, a 300-pixel-tall image with a horizontal scale of 0.75 becomes 225 pixels
        // wide. That width and the height are both passed to the loader.
        image.post(() -> {
            int imageWidth = (int) (image.getHeight() * scale.getHorizontalScale());
            image.setMinimumWidth(imageWidth);
            image.setMaxWidth(imageWidth);
            image.getLayoutParams().width = imageWidth;

            ImageLoader.loadImageAsync(getContext(), featuredItem.getImageUrl(), imageWidth,
                    image.getHeight(), scale.getPlaceholderLoading(),
                    scale.getPlaceholderNoImage(), target);

        });

        // The type icon shows only for items with the audio scale.
        if (scale.equals(CONTENT_ITEM_SCALE.AUDIO_SCALE)) {
            typeImage.setVisibility(VISIBLE);
        } else {
            typeImage.setVisibility(GONE);
        }

        // The tag view shows only when the tag is non-null and non-empty, because
        // TextUtils.isEmpty treats null as empty.
        if (!TextUtils.isEmpty(featuredItem.getTag())) {
            tag.setVisibility(VISIBLE);
        } else {
            tag.setVisibility(GONE);
        }
    }

    @Override
    public void clear() {

        GlideApp.with(getContext()).clear(image);
    }


    DrarorenB2cTarget target = new DrarorenB2cTarget() {
        @Override
        protected void onLoad(Drawable resource) {
            image.setImageDrawable(resource);
        }

        @Override
        protected void onLoadStart(Drawable placeholder) {
            image.setImageDrawable(placeholder);

        }

        @Override
        protected void onLoadFail(Drawable errorDrawable) {
            image.setImageDrawable(errorDrawable);
        }
    };

}
