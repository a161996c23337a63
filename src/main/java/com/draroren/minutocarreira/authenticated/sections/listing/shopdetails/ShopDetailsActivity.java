/*
 * Details screen for a shop item, built on AbstractDetailsActivity. onCreate sets the layout
 * before the base setup and then binds the views. loadFragment configures the toolbar with a white
 * close icon. getContentFragment builds ShopDetailsFragment from the item's parameters parsed as
 * an integer. The cover, mask and transition hooks all return null and postponed entry is off, so
 * no shared-element cover animates in. The Rx callbacks hide the loading indicator and then
 * rebuild the options menu, reload the fragment's user content, or show a toast.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.shopdetails;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import br.com.melrario.contextfeatured.model.FeaturedItem;

import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.sections.listing.AbstractDetailsActivity;
import com.draroren.minutocarreira.authenticated.shop.ContentShop;
import com.draroren.minutocarreira.utils.ProgressBarView;

import rx.functions.Action1;

public class ShopDetailsActivity extends AbstractDetailsActivity {

    protected ViewGroup root;
    protected Toolbar toolbar;
    protected AppCompatTextView toolbarTitle;
    protected ProgressBarView progressBar;
    protected ImageView imageViewCover;
    protected View imageViewMask;
    protected ContentShop contentShop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the content view already exists when the
        // base class's setup runs.
        setContentView(R.layout.activity_shop_detail);
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        injectViews();
    }

    private void injectViews() {
        root = findViewById(R.id.root);
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbar_title);
        progressBar = findViewById(R.id.progress_bar);
        imageViewCover = findViewById(R.id.image_view_cover);
        imageViewMask = findViewById(R.id.mask);
    }

    @Override
    protected void loadFragment() {
        toolbarTitle.setText("");
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.icone_fechar);
        // mutate gives this drawable its own state, so the white filter does not tint other uses
        // of the same icon resource.
        upArrow.mutate();
        upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(upArrow);
        setSupportActionBar(toolbar);
        // The listener is set after setSupportActionBar, which installs its own navigation
        // handling on the toolbar.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    @Override
    public Fragment getContentFragment() {
        try {
            // Parameters must be a decimal integer string; for example, "42" gives 42, while "abc"
            // throws NumberFormatException, which is caught here.
            return ShopDetailsFragment.newInstance(Integer.parseInt(item.getParameters()), transitionName, item.getAction());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when building the fragment threw.
        return null;
    }

    public FeaturedItem getItem() {
        return item;
    }

    @Override
    protected ImageView getImageView() {
        // No cover image, mask or transition view is supplied to the base class.
        return null;
    }

    @Override
    protected ImageView getMaskView() {
        return null;
    }

    @Override
    protected View getTransitionView() {
        return null;
    }

    public ActivityOptionsCompat getOptionsCompat() {
        // Basic options carry no shared elements.
        return ActivityOptionsCompat.makeBasic();
    }

    @Override
    public boolean isStartPostponedEnterTransition() {
        return false;
    }

    protected void showLoading() {
        // Safe to call from any thread, because the progress bar is touched only on the UI thread;
        // the same holds for hideLoading.
        runOnUiThread(() -> progressBar.showProgressBar());
    }

    protected void hideLoading() {
        runOnUiThread(() -> progressBar.hideProgressBar());
    }

    @Override
    protected int getPlaceHolder() {
        return R.drawable.placeholder_conteudo_generico_grande;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    protected Action1<Boolean> onSubscribeAddContent() {
        // After content is added, the menu is rebuilt and the fragment reloads the user's content,
        // but only if the container holds a ShopDetailsFragment.
        return userShop -> {
            ((ShopDetailsActivity) getActivity()).hideLoading();
            invalidateOptionsMenu();
            Fragment fr = getSupportFragmentManager().findFragmentById(R.id.container);
            if (fr != null && fr instanceof ShopDetailsFragment) {
                ((ShopDetailsFragment) fr).loadUserContent();
            }
        };
    }

    protected Action1<Boolean> onSubscribeRemoveContent() {
        // Removal confirms with a toast and then reloads the same way as an addition.
        return userShop -> {
            ((ShopDetailsActivity) getActivity()).hideLoading();
            Toast.makeText(getActivity(), R.string.shop_details_content_removed, Toast.LENGTH_SHORT).show();
            Fragment fr = getSupportFragmentManager().findFragmentById(R.id.container);
            if (fr != null && fr instanceof ShopDetailsFragment) {
                ((ShopDetailsFragment) fr).loadUserContent();
            }
        };
    }

    public void setContentShop(ContentShop contentShop) {
        this.contentShop = contentShop;
    }

    /**
     * Loading is hidden in both outcomes; the menu is rebuilt only when the result is true.
     */
    private Action1<Boolean> onSubscribeAddFavorite() {
        return userShop -> {
            if (userShop) {
                hideLoading();
                invalidateOptionsMenu();
            } else {
                hideLoading();
            }
        };
    }

    protected Action1<Throwable> onError(String errorMessage) {
        // The message is captured when the action is built, so each call site supplies its own
        // text.
        return throwable -> {
            hideLoading();
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
        };
    }

    @Override
    public void refreshActivity() {

    }
}
