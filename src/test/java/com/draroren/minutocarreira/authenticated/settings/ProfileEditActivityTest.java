/*
 * Drives ProfileEditActivity's send button through three cases for the signed-in user "Ana Souza".
 * An unchanged name gives the no-modification toast. An empty name sets an error on the field. A
 * new name, once the confirmation dialog is accepted, is sent to profile/change and the screen
 * finishes. The stored user name is read back through the app's SecurityManager, because the test
 * decrypts it before comparing.
 */
package com.draroren.minutocarreira.authenticated.settings;

import static com.draroren.minutocarreira.AppDriver.requested;
import static com.draroren.minutocarreira.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.draroren.content.base.ContextInfo;
import com.draroren.contextuserb2c.model.User;
import com.draroren.minutocarreira.AppDriver;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.WithBackend;

import org.junit.Test;
import org.junit.runner.RunWith;


import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Edit profile: a new name is saved and comes back decrypted from the next sync; an unchanged or empty one is not sent. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditActivityTest extends WithBackend {

    /** The app's SecurityManager is a process singleton; under Robolectric each test is a new process, so it goes with the test. */
    @Test
    public void savesANewNameAndSendsNoUnchangedOrEmptyOne() throws Exception {
        AppDriver.signIn("ana@example.com", "segredo123");
        ProfileEditActivity activity = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
        EditText name = activity.findViewById(R.id.profile_edit_edittext_user_name);
        assertEquals("Ana Souza", name.getText().toString());

        // The field still holds the loaded name, so this send counts as unchanged.
        activity.findViewById(R.id.send).performClick();
        assertEquals(activity.getString(R.string.error_no_modification), ShadowToast.getTextOfLatestToast());

        name.setText("");
        activity.findViewById(R.id.send).performClick();
        assertNotNull(name.getError());
        // Neither of the first two sends may reach profile/change.
        assertFalse(requested("profile/change"));

        name.setText("Ana Souza Lima");
        activity.findViewById(R.id.send).performClick();
        // Idling the main looper lets the confirmation dialog appear before ShadowDialog is asked
        // for it.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        // The activity finishes only after the confirmed save, so isFinishing is polled.
        assertTrue(waitUntil(activity::isFinishing));
        assertTrue(requested("profile/change"));
        // The user's name is kept in encrypted form, so it is passed through decryptAsymData
        // before the comparison.
        String saved = ContextInfo.getInstance().getSecurityManager().decryptAsymData(
                ((User) ContextInfo.getInstance().getUserManager().getUser()).getName());
        assertEquals("Ana Souza Lima", saved);
    }
}
