/*
 * Builds the explicit intent that opens ContactUsActivity from the given context.
 */
package com.draroren.minutocarreira.custom;

import android.content.Context;
import android.content.Intent;

public class ContactUsPolicy {
    public static Intent getContactUsIntent(Context context) {
        return new Intent(context, ContactUsActivity.class);
    }
}
