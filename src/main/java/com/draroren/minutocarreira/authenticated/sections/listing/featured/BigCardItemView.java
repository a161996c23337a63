/*
 * A large card that loads its item image without a target size and shows a pulsing placeholder
 * while loading. The shared target stops the animation when the load succeeds or fails. When the
 * ImageView is a BottomCropImage, the target also sets its crop offset: 0.5, 0.5 for the
 * placeholder and the failure image, and 1.0, 0.0 for the loaded image. clear asks Glide to clear
 * any request tied to the image.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.featured;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import br.com.melrario.contextfeatured.model.FeaturedItem;

import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.utils.BottomCropImage;
import com.draroren.minutocarreira.utils.GlideApp;
import com.draroren.minutocarreira.utils.ImageLoader;
import com.draroren.minutocarreira.utils.DrarorenB2cTarget;

public class BigCardItemView extends FeaturedBaseItemView {

    protected ImageView mImage;

    public BigCardItemView(Context context) {
        super(context);
        init();
    }

    private void init() {
        View v = inflate(getContext(), R.layout.layout_big_card_item, this);
        injectViews(v);
    }

    private void injectViews(View v) {
        mImage = v.findViewById(R.id.image);
    }

    @Override
    public void setItem(FeaturedItem item) {

        mImage.post(() -> {
            // This ImageLoader overload takes no width or height, unlike the banner page; the load
            // is still deferred with post.
            ImageLoader.loadImageAsync(getContext(), item.getImageUrl(), R.drawable.placeholder_conteudo_generico, R.drawable.placeholder_sem_imagem, target);
        });
    }

    @Override
    public void clear() {
        GlideApp.with(getContext()).clear(mImage);
    }

	DrarorenB2cTarget target = new DrarorenB2cTarget() {
        @Override
        protected void onLoad(Drawable drawable) {
			// Ends the placeholder animation started in onLoadStart before the real image is
			// shown.
			mImage.clearAnimation();
            mImage.setImageDrawable(drawable);
            // The offset is set only when the layout supplies a BottomCropImage; a plain ImageView
            // skips it.
            if(mImage instanceof BottomCropImage){
                ((BottomCropImage) mImage).setCropOffset(1.0f,0.0f);
            }
        }

        @Override
        protected void onLoadStart(Drawable drawable) {
			mImage.setImageDrawable(drawable);
            // The animation runs from load start until onLoad or onLoadFail clears it.
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_placeholder);
            mImage.startAnimation(animation);
            if(mImage instanceof BottomCropImage){
                ((BottomCropImage) mImage).setCropOffset(0.5f,0.5f);
            }
        }

        @Override
        protected void onLoadFail(Drawable drawable) {
			// A failure also stops the animation, so the no-image drawable is shown still.
			mImage.clearAnimation();
            mImage.setImageDrawable(drawable);
            if(mImage instanceof BottomCropImage){
                ((BottomCropImage) mImage).setCropOffset(0.5f,0.5f);
            }
        }
    };
}
