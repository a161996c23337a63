/*
 * Checks the content details screen reached from a featured card on MainActivity. After sign-in,
 * the test waits for the card with the title, taps it, and follows the started
 * ShopDetailsActivity. Adding and removing are checked both by which layout is visible and by the
 * user's library on the server. Sharing must open a chooser around a text that names the content.
 * The second test takes the card's intent before it starts, replaces the content id with one the
 * server lacks, and expects the default error toast.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.shopdetails;

import static com.draroren.minutocarreira.AppDriver.clickableWithText;
import static com.draroren.minutocarreira.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.draroren.contextuserb2c.model.User;
import com.draroren.minutocarreira.AppDriver;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.WithBackend;
import com.draroren.minutocarreira.authenticated.baseui.MainActivity;
import com.draroren.minutocarreira.authenticated.sections.listing.AbstractDetailsActivity;

import br.com.melrario.contextfeatured.model.FeaturedItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Content details opened from a card of the featured home: add to the library, remove, share. */
@RunWith(RobolectricTestRunner.class)
public class ShopDetailsActivityTest extends WithBackend {

    @Test
    public void aCardOpensTheDetailsWhichAddRemoveAndShare() throws Exception {
        User user = AppDriver.signIn("ana@example.com", "segredo123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The card is found by its visible text once the home has loaded. The search is repeated
        // below, because the wait keeps no result.
        assertTrue(waitUntil(() -> clickableWithText(main.getWindow().getDecorView(), "Aula: escrita profissional") != null));
        clickableWithText(main.getWindow().getDecorView(), "Aula: escrita profissional").performClick();

        ShopDetailsActivity details = AppDriver.follow(ShopDetailsActivity.class);
        // The add layout appears only after the details load, and the name must already show the
        // card's title.
        assertTrue(waitUntil(() -> details.findViewById(R.id.add_layout) != null
                && details.findViewById(R.id.add_layout).getVisibility() == View.VISIBLE
                && "Aula: escrita profissional".contentEquals(((TextView) details.findViewById(R.id.name)).getText())));

        // Adding swaps the add layout for the remove layout once the server has answered.
        details.findViewById(R.id.add_layout).performClick();
        assertTrue(waitUntil(() -> details.findViewById(R.id.remove_layout).getVisibility() == View.VISIBLE));
        // The library is read from the server with the user's token, not from the app's own state.
        assertTrue(AppDriver.server.getLibrary(user.getToken()).contains(5));

        details.findViewById(R.id.remove_layout).performClick();
        // Removing asks for confirmation first, and only the positive button removes.
        clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        assertTrue(waitUntil(() -> details.findViewById(R.id.add_layout).getVisibility() == View.VISIBLE));
        assertFalse(AppDriver.server.getLibrary(user.getToken()).contains(5));

        details.findViewById(R.id.share_layout).performClick();
        // Sharing starts a chooser, and the real send intent sits inside it under EXTRA_INTENT.
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("Aula: escrita profissional"));
    }

    @Test
    public void detailsThatTheServerRefusesSaySo() throws Exception {
        AppDriver.signIn("ana@example.com", "segredo123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(waitUntil(() -> clickableWithText(main.getWindow().getDecorView(), "Aula: escrita profissional") != null));
        clickableWithText(main.getWindow().getDecorView(), "Aula: escrita profissional").performClick();
        // The intent is taken without starting it, so its featured item can be replaced before the
        // activity is built.
        Intent tap = AppDriver.started(ShopDetailsActivity.class);
        // The same card, naming a content the server no longer has.
        FeaturedItem card = tap.getParcelableExtra(AbstractDetailsActivity.TARGET_FEATURED_ITEM);
        // Copies every field of the card except the content id, which becomes "999".
        tap.putExtra(AbstractDetailsActivity.TARGET_FEATURED_ITEM, new FeaturedItem(card.getTitle(), card.getSubTitle(),
                card.getTag(), card.getAction(), card.getImageUrl(), "999", card.getContents(), card.getStatus()));

        ShopDetailsActivity details = Robolectric.buildActivity(ShopDetailsActivity.class, tap).setup().get();
        // The refusal shows only as the default error toast, so the wait compares the latest toast
        // text with it.
        assertTrue(waitUntil(() -> details.getString(R.string.default_error).equals(ShadowToast.getTextOfLatestToast())));
    }

    /**
     * The latest dialog may be an AppCompat or a framework AlertDialog. They are different classes
     * with their own getButton, so each needs its own cast.
     */
    private static void clickDialogButton(int which) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
    }
}
