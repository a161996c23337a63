package com.draroren.minutocarreira.authenticated.settings;

import static com.draroren.minutocarreira.AppDriver.requested;
import static com.draroren.minutocarreira.AppDriver.server;
import static com.draroren.minutocarreira.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.draroren.content.base.ContextInfo;
import com.draroren.contextuserb2c.model.User;
import com.draroren.contextuserb2c.values.ACCESS_TYPE;
import com.draroren.minutocarreira.AppDriver;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.baseui.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Unsubscribing from the carrier plan in the settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppDriver.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        AppDriver.stopBackend();
    }

    @Test
    public void unsubscribingCancelsTheCarrierPlan() throws Exception {
        User user = AppDriver.signIn("ana@example.com", "segredo123");
        Intent intent = new Intent(ContextInfo.getInstance().getContext(), MainActivity.class)
                .putExtra(MainActivity.TARGET_SECTION_ACTION, "SETTINGS");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue(waitUntil(() -> main.findViewById(R.id.settings_textview_unsubscribe) != null
                && main.findViewById(R.id.settings_textview_unsubscribe).getVisibility() == View.VISIBLE));
        main.findViewById(R.id.settings_textview_unsubscribe).performClick();
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        clickPositive(ShadowDialog.getLatestDialog());

        String done = main.getString(R.string.settings_unsubscribe_message_success);
        assertTrue(waitUntil(() -> done.equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(requested("inapp/" + user.getToken() + "/subscription/cancel"));
        assertEquals("freemium", server.getPlanType(user.getToken()));
        assertEquals(ACCESS_TYPE.FREEMIUM, ((User) ContextInfo.getInstance().getUserManager().getUser()).getAccessPlan().getType());
    }

    private static void clickPositive(android.app.Dialog dialog) {
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }
}
