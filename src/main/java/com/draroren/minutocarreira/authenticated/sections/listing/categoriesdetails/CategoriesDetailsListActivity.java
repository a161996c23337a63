/*
 * A details screen for one item, opened and closed with fade transitions. It sets its layout
 * before the base class's onCreate runs. It titles the collapsing toolbar with the item's title
 * and gives the toolbar a tinted close icon that goes back. Its content is a
 * CategoriesDetailsListFragment built from the same item. It supplies no header image or mask,
 * uses the toolbar as its transition view, and does not postpone the enter transition.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.categoriesdetails;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.sections.listing.AbstractDetailsActivity;

public class CategoriesDetailsListActivity extends AbstractDetailsActivity {

    private int audioBookSectionId;
    private int eBookSectionId;

    protected ViewGroup root;
    protected Toolbar toolbar;
    protected CollapsingToolbarLayout collapsingToolbarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        // The layout is set before super.onCreate, so it is already in place while the base
        // class's creation runs.
        setContentView(R.layout.activity_categories_details_list);
        super.onCreate(savedInstanceState);

        init();
    }

    private void init() {
        injectViews();
    }

    private void injectViews() {
        root = findViewById(R.id.root);
        toolbar = findViewById(R.id.toolbar);
        collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
    }

    @Override
    protected void loadFragment() {

        // This local variable shadows the toolbar field. Both refer to the view with id
        // R.id.toolbar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        collapsingToolbarLayout.setTitle(item.getTitle());

        setSupportActionBar(toolbar);

        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.icone_fechar);
        // mutate() gives this drawable its own state, so the colour filter does not tint other
        // uses of the same icon resource.
        drawable.mutate();
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.default_tertiary_color), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(drawable);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.default_secondary_color));
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

    }

    @Override
    protected ImageView getImageView() {
        return null;
    }

    @Override
    protected int getPlaceHolder() {
        return R.drawable.placeholder_conteudo_generico_grande;
    }

    @Override
    protected ImageView getMaskView() {
        return null;
    }

    @Override
    protected View getTransitionView() {
        return findViewById(R.id.toolbar);
    }

    @Override
    public boolean isStartPostponedEnterTransition() {
        return false;
    }

    @Override
    public void refreshActivity() {

    }

    @Override
    public Fragment getContentFragment() {
        return CategoriesDetailsListFragment.newInstance(item);
    }

    public void finish() {
        super.finish();
        // The fade is applied after super.finish(), so it sets the closing transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
