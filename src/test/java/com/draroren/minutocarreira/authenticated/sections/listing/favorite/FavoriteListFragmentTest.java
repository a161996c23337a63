/*
 * Adds a magazine's list screen to the favourites, finds it in the favourites section, and removes
 * it again. The path runs from explore to the "Revista Horizonte" entry and into ShopListActivity.
 * There, add_favorite_menu must show a toast and put 11 into the server's favourites for the user.
 * The favourites section then lists FAVORITE with an edition label. A second ShopListActivity
 * opened from that entry removes it after a confirm dialog. Every check reads the live view tree
 * or the server, so the final checks show that both the server and the list were updated.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.favorite;

import static com.draroren.minutocarreira.AppDriver.clickableWithText;
import static com.draroren.minutocarreira.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.draroren.contextuserb2c.model.User;
import com.draroren.minutocarreira.AppDriver;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.WithBackend;
import com.draroren.minutocarreira.authenticated.baseui.MainActivity;
import com.draroren.minutocarreira.authenticated.sections.listing.shopitemlist.ShopListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Favourites: a magazine's list screen is added from explore, shown in the favourites tab, removed. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteListFragmentTest extends WithBackend {

    /**
     * Ids of the main screen's section items, clicked through findViewById.
     */
    private static final int EXPLORE = 2;
    private static final int FAVORITES = 4;
    /** The favourite's title and subtitle: the brand that the magazine list shows. */
    private static final String FAVORITE = "Editora Horizonte - Livros e guias de carreira";

    @Test
    public void aListAddedFromItsScreenIsShownInFavoritesAndRemoved() throws Exception {
        User user = AppDriver.signIn("ana@example.com", "segredo123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View decor = main.getWindow().getDecorView();
        main.findViewById(EXPLORE).performClick();
        // Explore's entries arrive after the section opens, so the entry is polled before it is
        // clicked.
        assertTrue(waitUntil(() -> clickableWithText(decor, "Revista Horizonte") != null));
        clickableWithText(decor, "Revista Horizonte").performClick();

        ShopListActivity list = AppDriver.follow(ShopListActivity.class);
        // The list shows the server's items on screen: the loading overlay neither covers them nor takes their room.
        assertTrue(waitUntil(() -> {
            View item = clickableWithText(list.getWindow().getDecorView(), "Editora Horizonte");
            // getGlobalVisibleRect returns false when a view is fully clipped or off-screen, so
            // this requires the item to be actually visible, not merely present in the tree.
            return item != null && item.getGlobalVisibleRect(new Rect());
        }));
        // clickMenuItem runs the activity's options-menu handling for that id, just as a toolbar
        // tap would.
        shadowOf(list).clickMenuItem(R.id.add_favorite_menu);
        // The one-time message is one sentence about the magazine.
        assertEquals("Pronto! Você receberá as novas edições desta revista.", ShadowToast.getTextOfLatestToast());
        // Stored asynchronously, so the server's favourites for this user are polled for 11.
        assertTrue(waitUntil(() -> AppDriver.server.getFavorites(user.getToken()).contains(11)));

        main.findViewById(FAVORITES).performClick();
        // Both conditions are needed: the fragment swap and the arrival of the favourite entry can
        // finish at different times.
        assertTrue(waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof FavoriteListFragment
                && clickableWithText(decor, FAVORITE) != null));
        // shownText returns null unless a shown TextView has exactly the edition string, so the
        // label must be visible on the entry.
        assertTrue(shownText(decor, main.getString(R.string.edition)) != null);
        clickableWithText(decor, FAVORITE).performClick();

        // A new ShopListActivity, opened from the favourites entry rather than from explore.
        ShopListActivity favorite = AppDriver.follow(ShopListActivity.class);
        shadowOf(favorite).clickMenuItem(R.id.remove_favorite_menu);
        // The confirmation asks for the removal that its button does.
        assertEquals("Remover", ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server is checked before the screen, and the entry must then disappear without
        // another navigation.
        assertTrue(waitUntil(() -> AppDriver.server.getFavorites(user.getToken()).isEmpty()));
        assertTrue(waitUntil(() -> clickableWithText(decor, FAVORITE) == null));
    }

    /**
     * Depth-first search that returns the first shown TextView whose text equals text, or null;
     * unlike row in the library test, it returns the TextView itself.
     */
    private static TextView shownText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = shownText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
