/*
 * One page of a banner carousel: an image plus a selection overlay. setSelected only toggles the
 * overlay's visibility and does not call super, so the View's own selected state is left alone.
 * setItem loads the item image at the ImageView's laid-out size into a target that writes each
 * drawable into the image. clear asks Glide to clear any request tied to that image.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.featured;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import br.com.melrario.contextfeatured.model.FeaturedItem;

import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.utils.GlideApp;
import com.draroren.minutocarreira.utils.ImageLoader;
import com.draroren.minutocarreira.utils.DrarorenB2cTarget;

public class BannerItemView extends FeaturedBaseItemView {

    protected ImageView image;
    protected View mViewSelected;

    public BannerItemView(Context context) {
        super(context);
        init();
    }

    private void init() {
        View v = inflate(getContext(), R.layout.layout_banner_item, this);
        injectViews(v);
    }

    private void injectViews(View v) {
        image = v.findViewById(R.id.image);
        mViewSelected = v.findViewById(R.id.banner_item_view_selected);
    }

    @Override
    public void setSelected(boolean selected) {
        if(selected) mViewSelected.setVisibility(VISIBLE);
        else mViewSelected.setVisibility(GONE);
    }

    @Override
    public void setItem(FeaturedItem item) {
        // post defers the load until after layout, when getWidth and getHeight hold real sizes
        // rather than 0.
        image.post(() -> {
            ImageLoader.loadImageAsync(getContext(), item.getImageUrl(), image.getWidth(), image.getHeight(), R.drawable.placeholder_conteudo_generico, R.drawable.placeholder_sem_imagem, target);
        });
    }

    @Override
    public void clear() {
        // Meant to be called when the page is discarded or reused, so no earlier load lands in the
        // image.
        GlideApp.with(getContext()).clear(image);
    }

    /**
     * Created before the constructor body runs; placeholder, result and failure drawables all go
     * straight into image.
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
}
