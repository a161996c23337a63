package com.draroren.minutocarreira.initializer.ui;

import static com.draroren.minutocarreira.AppDriver.requested;
import static com.draroren.minutocarreira.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draroren.content.base.ContextInfo;
import com.draroren.minutocarreira.AppDriver;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.WithBackend;
import com.draroren.minutocarreira.authenticated.userplan.UserPlanActivity;
import com.draroren.minutocarreira.custom.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign in by CPF from the login options; the validator refuses an invalid CPF before any request. */
@RunWith(RobolectricTestRunner.class)
public class LoginByCpfFragmentTest extends WithBackend {

    @Test
    public void anInvalidCpfIsRefusedAndAValidOneSignsIn() throws Exception {
        StartActivity activity = toLoginOption("CPF");
        EditText document = activity.findViewById(R.id.document_edit_text);
        // Eleven digits, but the last two check digits are wrong, so the validator refuses it.
        document.setText("52998224700");
        activity.findViewById(R.id.send).performClick();
        assertEquals(activity.getString(R.string.validator_cpfcnpj_invalid), String.valueOf(document.getError()));
        // Lets posted work run before checking that nothing was requested.
        waitUntil(() -> true);
        assertFalse(requested("document/restore"));

        // The same first nine digits with check digits that match.
        document.setText("52998224725");
        activity.findViewById(R.id.send).performClick();
        assertTrue(waitUntil(() -> AppDriver.startedIntent(UserPlanActivity.class) != null));
        assertTrue(requested("document/restore"));
        assertEquals(AppDriver.server.getToken("bruno@example.com"), ContextInfo.getInstance().getUserManager().getUser().getToken());
    }

    /** First start with a line the carrier portal does not know, on to the login options, then the named one. */
    static StartActivity toLoginOption(String name) throws Exception {
        StartActivity activity = LoginFragmentTest.toLoginScreen();
        assertTrue(waitUntil(() -> activity.findViewById(R.id.log_in_layout) != null));
        activity.findViewById(R.id.log_in_layout).performClick();
        // The rows are looked up by their label, and the list only fills after the click.
        assertTrue(waitUntil(() -> option(activity, name) != null));
        option(activity, name).performClick();
        waitUntil(() -> true); // the screen sets its send action in a posted step
        return activity;
    }

    /** The row of the login options list that shows the given method name. */
    private static View option(StartActivity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // A missing list gives null, so waitUntil keeps polling. Only rows attached to the list
        // are searched, so a row scrolled out of view is not found.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.name);
            // contentEquals compares the label as any CharSequence, styled text included.
            if (label != null && name.contentEquals(label.getText())) {
                // The row's root view is what gets clicked.
                return list.getChildAt(i).findViewById(R.id.root);
            }
        }
        return null;
    }
}
