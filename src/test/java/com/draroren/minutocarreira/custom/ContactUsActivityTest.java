/*
 * Checks the contact form against the test backend. After sign-in, ContactUsActivity is built from
 * the intent ContactUsPolicy gives, and its name and e-mail fields come filled from the stored
 * user. A malformed address must stop the send with a field error and nothing recorded by the
 * server. Once the address is corrected, one message is sent, the activity finishes and the
 * recorded JSON is checked field by field.
 */
package com.draroren.minutocarreira.custom;

import static com.draroren.minutocarreira.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.draroren.minutocarreira.AppDriver;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.WithBackend;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;


import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Contact us: the form comes filled with the user's decrypted name and e-mail and sends the message. */
@RunWith(RobolectricTestRunner.class)
public class ContactUsActivityTest extends WithBackend {

    /** The app's SecurityManager is a process singleton; under Robolectric each test is a new process, so it goes with the test. */
    @Test
    public void sendsTheMessageAndRefusesAnInvalidEmail() throws Exception {
        AppDriver.signIn("ana@example.com", "segredo123");
        // Built from the policy's intent rather than a bare one, so the activity gets the same
        // extras the app itself would pass.
        ContactUsActivity activity = Robolectric.buildActivity(ContactUsActivity.class,
                ContactUsPolicy.getContactUsIntent(RuntimeEnvironment.getApplication())).setup().get();
        EditText name = activity.findViewById(R.id.edittext_name);
        EditText mail = activity.findViewById(R.id.edittext_mail);
        assertEquals("Ana Souza", name.getText().toString());
        assertEquals("ana@example.com", mail.getText().toString());
        ((EditText) activity.findViewById(R.id.edittext_msg)).setText("Como baixo um curso?");

        // This address must fail validation: the field gets an error and no message reaches the
        // server's list.
        mail.setText("ana@example");
        activity.findViewById(R.id.send).performClick();
        assertNotNull(mail.getError());
        assertTrue(AppDriver.server.getContactMessages().isEmpty());

        mail.setText("ana@example.com");
        activity.findViewById(R.id.send).performClick();
        // Sending is asynchronous and the activity finishes after it, so the server's recorded
        // message is read only once finishing is seen.
        assertTrue(waitUntil(activity::isFinishing));
        JsonObject message = AppDriver.server.getContactMessages().get(0);
        assertEquals("Ana Souza", message.get("name").getAsString());
        assertEquals("ana@example.com", message.get("email").getAsString());
        assertEquals("Como baixo um curso?", message.get("message").getAsString());
    }
}
