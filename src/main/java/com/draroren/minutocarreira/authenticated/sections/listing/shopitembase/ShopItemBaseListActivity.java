/*
 * Base screen for shop listings that sets the shared list layout, finds its toolbar and progress
 * bar, and leaves the listing fragment to subclasses through getContentFragment. onCreate sets the
 * layout before the parent's onCreate and then looks up the views. The loadFragment override
 * styles the toolbar with a back icon tinted by navTintColor, and the menu icons get the same
 * tint. Fade animations are applied both when the screen opens and when it finishes.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.shopitembase;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.sections.listing.AbstractDetailsActivity;
import com.draroren.minutocarreira.utils.ProgressBarView;

public abstract class ShopItemBaseListActivity extends AbstractDetailsActivity {
    protected ViewGroup root;
    protected Toolbar toolbar;
    protected ProgressBarView progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fade is set before the layout so opening matches the fade that finish applies on
        // close.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // The layout is set before super.onCreate so the views of activity_shop_list already exist
        // while the parent's onCreate runs.
        setContentView(R.layout.activity_shop_list);
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        injectViews();
    }

    @Override
    protected void injectExtras() {

        /*
         * Inject default extras params
         */
        final Bundle extras = getIntent().getExtras();

        /*
         * Super
         */
        super.injectExtras();
    }

    private void injectViews() {
        /*
         * General
         */
        root = findViewById(R.id.root);
        toolbar = findViewById(R.id.toolbar);
        progressBar =findViewById(R.id.progress_bar);
    }

    /**
     * This screen has no header image, mask or shared-element view, so these hooks return null and
     * the postponed enter transition is turned off.
     */
    @Override
    protected ImageView getImageView() {
        return null;
    }

    @Override
    protected ImageView getMaskView() {
        return null;
    }

    @Override
    protected int getPlaceHolder() {
        return R.drawable.placeholder_conteudo_generico_grande;
    }

    @Override
    protected View getTransitionView() {
        return null;
    }

    @Override
    public boolean isStartPostponedEnterTransition() {
        return false;
    }

    @Override
    protected void loadFragment() {
        // The title is blanked so only the tinted back icon shows; mutate gives this drawable its
        // own state, so the color filter does not change other uses of the same icon resource.
        toolbar.setTitle("");
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.icone_voltar);
        drawable.mutate();
        drawable.setColorFilter(navTintColor, PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(drawable);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void refreshActivity() {

    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Every menu icon is re-tinted with navTintColor each time the menu is prepared, and
        // returning true keeps the menu shown.
        for (int i = 0, c = menu.size(); i < c; i++) {
            final MenuItem item = menu.getItem(i);
            Drawable icon = item.getIcon();
            icon.setColorFilter(navTintColor, PorterDuff.Mode.SRC_ATOP);
        }

        return true;
    }

    /**
     * runOnUiThread lets these be called from background callbacks, but progressBar must already
     * be injected, which onCreate does.
     */
    protected void showLoading() {
        runOnUiThread(() -> progressBar.showProgressBar());
    }

    protected void hideLoading() {
        runOnUiThread(() -> progressBar.hideProgressBar());
    }

    @Override
    public void finish() {
        // The fade is set after super.finish so it applies to the closing transition.
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    // The listing fragment.
    @Override
    public abstract Fragment getContentFragment();
}
