/*
 * A card that shows one section's name in the primary color and loads its icon asynchronously.
 * setItem sets the text and posts the image request once the icon is laid out. The target field
 * then swaps in the placeholder, the loaded image or the error image as the load progresses. The
 * color setters must be called before setItem for the name to get the right color, which the
 * adapter does.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.explore;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.draroren.flavor.model.Section;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.utils.ImageLoader;
import com.draroren.minutocarreira.utils.DrarorenB2cTarget;

public class ExploreSectionListView extends RelativeLayout {

    protected ImageView icon;
    protected AppCompatTextView name;
    private int primaryColor;
    private int secondaryColor;
    private int tertiaryColor;

    /**
     * One target per view, kept as a field, so every load started from this view reports back to
     * the same icon. onLoadStart starts the placeholder animation that onLoad and onLoadFail both
     * clear.
     */
    DrarorenB2cTarget target = new DrarorenB2cTarget() {
        @Override
        protected void onLoad(Drawable drawable) {
            icon.clearAnimation();
            icon.setImageDrawable(drawable);
        }

        @Override
        protected void onLoadStart(Drawable placeholderDrawable) {
            icon.setImageDrawable(placeholderDrawable);
            Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.loading_placeholder);
            icon.startAnimation(a);
        }

        @Override
        protected void onLoadFail(Drawable errorDrawable) {
            icon.clearAnimation();
            icon.setImageDrawable(errorDrawable);
        }
    };

    public ExploreSectionListView(Context context) {
        super(context);
        init();
    }

    private void init() {
        injectViews(inflate(getContext(), R.layout.layout_card_section, this));
    }

    private void injectViews(View view) {
        name = (AppCompatTextView) view.findViewById(R.id.name);
        icon = (ImageView) view.findViewById(R.id.image);
    }

    public void setItem(Section item) {
        name.setText(item.getName());
        // Reads the color at bind time, so setPrimaryColor must be called first.
        name.setTextColor(getPrimaryColor());

        // Posted so the request runs after layout, when getWidth and getHeight return the measured
        // size instead of 0 for a view not yet laid out.
        icon.post(() -> ImageLoader.loadImageAsync(getContext(), item.getIcon(), icon.getWidth(), icon.getHeight(),
                R.drawable.placeholder_conteudo_generico,
                R.drawable.placeholder_sem_imagem,
                target));
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
    }

    public int getSecondaryColor() {
        return secondaryColor;
    }

    public void setSecondaryColor(int secondaryColor) {
        this.secondaryColor = secondaryColor;
    }

    public int getTertiaryColor() {
        return tertiaryColor;
    }

    public void setTertiaryColor(int tertiaryColor) {
        this.tertiaryColor = tertiaryColor;
    }
}
