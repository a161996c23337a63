/*
 * Shows the listing screen for one featured item taken from the launching intent, titles the
 * toolbar from it and hosts a fragment built from the same item. For newspaper and magazine lists
 * with favorites enabled, the options menu offers either an add or a remove favorite entry, chosen
 * by looking up the item's parameters in FavoriteManager. Selecting an entry shows loading and
 * sends the change through the sync manager; removal first asks for confirmation. The Rx callbacks
 * hide loading and, on success, rebuild the menu so the visible entry flips.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.shopitemlist;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import br.com.melrario.contextfeatured.model.FeaturedItem;
import br.com.melrario.contextfeatured.model.values.FEATURED_ACTION_TYPE;

import com.draroren.content.base.ContextInfo;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.favorite.FavoriteManager;
import com.draroren.minutocarreira.authenticated.sections.listing.shopitembase.ShopItemBaseListActivity;
import com.draroren.minutocarreira.custom.TitleUtils;
import com.draroren.minutocarreira.initializer.sync.SyncModel;
import com.draroren.minutocarreira.utils.IncentiveUtils;

import rx.functions.Action1;

public class ShopListActivity extends ShopItemBaseListActivity {

    /**
     * Intent extra key; it is the same string the fragment uses for its argument key.
     */
    public static final String TARGET_FEATURED_ITEM = "featuredItem";


    /**
     * Stays null when the intent has no extra under the key; the options menu then shows nothing.
     */
    protected FeaturedItem featuredItem;

    @Override
    protected void onResume() {
        super.onResume();

        // Makes onCreateOptionsMenu run again, so a favorite state that changed while the screen
        // was hidden is shown correctly.
        invalidateOptionsMenu();
    }

    @Override
    protected void injectExtras() {

        Bundle extras = getIntent().getExtras();

        // Without extras or without the key, featuredItem keeps its previous value, which is null
        // on first creation.
        if (extras != null && extras.containsKey(TARGET_FEATURED_ITEM)) {
            featuredItem = extras.getParcelable(TARGET_FEATURED_ITEM);
        }

        super.injectExtras();
    }

    @Override
    protected void loadFragment() {
        super.loadFragment();

        // TextUtils.isEmpty covers both null and "", so either case falls back to the app's
        // default spannable title; featuredItem must be non-null here.
        toolbar.setTitle(!TextUtils.isEmpty(featuredItem.getTitle()) ? featuredItem.getTitle() : TitleUtils.getSpannableTitle(this));
    }

    @Override
    public Fragment getContentFragment() {
        // The fragment gets the same item and reads it back from its own arguments.
        return ShopListFragment.newInstance(featuredItem);
    }

    // Config and interaction with menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Any action type other than the two list types falls out of the switch to the final
        // return false, so no menu is shown for it.
        if (FavoriteManager.getInstance_(this).isFavoritesEnabled() && featuredItem != null) {
            switch (FEATURED_ACTION_TYPE.getEnum(featuredItem.getAction())) {

                case NEWSPAPER_LIST:
                case MAGAZINE_LIST:
                    getMenuInflater().inflate(R.menu.menu_favorite, menu);

                    // The item counts as a favorite when the lookup by its parameters string is
                    // non-null; exactly one entry is made visible, e.g. not a favorite gives add
                    // visible and remove hidden.
                    boolean isFavorite = (FavoriteManager.getInstance_(this).getFavorite(featuredItem.getParameters()) != null);
                    for (int i = 0; i < menu.size(); i++) {

                        if (menu.getItem(i).getItemId() == R.id.add_favorite_menu) {
                            MenuItem menuItem = menu.getItem(i);
                            menuItem.setVisible(!isFavorite);
                        } else if (menu.getItem(i).getItemId() == R.id.remove_favorite_menu) {
                            MenuItem menuItem = menu.getItem(i);
                            menuItem.setVisible(isFavorite);
                        }
                    }

                    return true;
            }
        }



        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Parameters are parsed as an int id, so non-numeric text throws NumberFormatException
            // before any request is sent.
            case R.id.add_favorite_menu:

                showLoading();

                ((SyncModel) ContextInfo.getInstance().getSyncManager())
                        .addFavorite(Integer.parseInt(featuredItem.getParameters()), featuredItem.getAction())
                        .subscribe(onSubscribeAddFavorite(), onError(getString(R.string.error_default)));

                // The incentive message is shown while the request is still in flight; any action
                // other than a magazine list gets the newspaper text.
                if (featuredItem.getAction().equals(FEATURED_ACTION_TYPE.MAGAZINE_LIST.getValue())) {
                    IncentiveUtils.favoriteMessage(this, getString(R.string.incentive_message_favorite_magazine));
                } else {
                    IncentiveUtils.favoriteMessage(this, getString(R.string.incentive_message_favorite_newspaper));
                }

                return true;
            case R.id.remove_favorite_menu:
                // The removal request is sent only from the positive button; the negative button
                // just dismisses the dialog.
                new AlertDialog.Builder(this, R.style.DrarorenB2cAppDialogTheme)
                        .setTitle(R.string.favorite_message_title)
                        .setMessage(R.string.favorite_message_content)
                        .setPositiveButton(R.string.favorite_message_button_positive, (dialog, which) -> {
                            // Removal reuses the add callback, which fits both cases because it
                            // only hides loading and refreshes the menu.
                            showLoading();

                            ((SyncModel) ContextInfo.getInstance().getSyncManager())
                                    .removeFavorite(Integer.parseInt(featuredItem.getParameters()), featuredItem.getAction())
                                    .subscribe(onSubscribeAddFavorite(), onError(getString(R.string.error_default)));

                        })
                        .setNegativeButton(R.string.favorite_message_button_negative, (dialog, which) -> {
                        })
                        .show();
                return true;

            default:
                // Items not handled here, such as navigation, go to the base class.
                return super.onOptionsItemSelected(item);

        }
    }

    // Rx callbacks
    private Action1<Boolean> onSubscribeAddFavorite() {
        // Both outcomes hide loading; only true refreshes the menu, so on false the old entry
        // stays visible and no message is shown.
        return success -> {
            if (!success) {
                hideLoading();
                return;
            }

            hideLoading();
            invalidateOptionsMenu();
        };
    }
    private Action1<Throwable> onError(String message) {
        // Errors hide loading and show a short toast with the given text, leaving the menu
        // unchanged.
        return throwable -> {
            hideLoading();
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        };
    }
}
