package com.draroren.minutocarreira.initializer.ui;

import static com.draroren.minutocarreira.AppDriver.requested;
import static com.draroren.minutocarreira.AppDriver.server;
import static com.draroren.minutocarreira.AppDriver.waitUntil;
import static com.draroren.minutocarreira.initializer.ui.LoginByPhoneFragmentTest.dismissPhonePicker;
import static com.draroren.minutocarreira.initializer.ui.LoginByPhoneFragmentTest.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import com.draroren.content.base.ContextInfo;
import com.draroren.contextinapp.model.InAppItem;
import com.draroren.contextuserb2c.model.User;
import com.draroren.contextuserb2c.values.ACCESS_TYPE;
import com.draroren.minutocarreira.AppDriver;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.WithBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Subscribing to a carrier plan by phone with the PIN the carrier sends by SMS. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeActivityTest extends WithBackend {

    @Test
    public void thePinTheCarrierSentSubscribesThePhone() throws Exception {
        User user = AppDriver.signIn("bruno@example.com", "senha456");
        // What a payment wall does with an item of the carrier's store.
        InAppItem plan = (InAppItem) ContextInfo.getInstance().getInAppManager().getInApp("mc_carrier_weekly");
        Intent intent = new Intent(ContextInfo.getInstance().getContext(), SubscribeActivity.class).putExtra("inAppItem", plan);
        SubscribeActivity activity = Robolectric.buildActivity(SubscribeActivity.class, intent).setup().get();

        assertTrue(waitUntil(() -> visible(activity, R.id.phone_edit_text)));
        dismissPhonePicker(activity);
        ((EditText) activity.findViewById(R.id.phone_edit_text)).setText("11955554444");
        activity.findViewById(R.id.send).performClick();

        assertTrue(waitUntil(() -> server.getIssuedPin("11955554444") != null && visible(activity, R.id.pin_edit_text)));
        ((CheckBox) activity.findViewById(R.id.subscribe_sms_terms_checkbox)).setChecked(true);
        EditText pin = activity.findViewById(R.id.pin_edit_text);
        pin.setText(server.getIssuedPin("11955554444"));
        pin.onEditorAction(EditorInfo.IME_ACTION_DONE);

        assertTrue(waitUntil(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(requested("mobileoperator/subscribe/pincode"));
        assertEquals("subscription", server.getPlanType(user.getToken()));
        assertEquals(ACCESS_TYPE.SUBSCRIPTION, ((User) ContextInfo.getInstance().getUserManager().getUser()).getAccessPlan().getType());
    }
}
