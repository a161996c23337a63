/*
 * A start screen opened from a URI. It turns the "action" and "parameters" query values into a
 * target id and a FEATURED_ACTION_TYPE, opens MainActivity with them and finishes. Both auto-login
 * options are off. For example, "?action=epub_detail&parameters=42" gives targetId 42 and type
 * EPUB_DETAIL.
 */
package com.draroren.minutocarreira.custom;

import android.content.Intent;
import android.net.Uri;

import br.com.melrario.contextfeatured.model.values.FEATURED_ACTION_TYPE;

import com.draroren.minutocarreira.authenticated.baseui.MainActivity;
import com.draroren.minutocarreira.initializer.ui.StartBaseActivity;

public class StartActivityFromScheme extends StartBaseActivity {
    @Override
    public boolean hasStoreAutoLogin() {
        return false;
    }

    @Override
    protected void startMainActivity() {
        int targetId;
        String targetType;
        Uri data = getIntent().getData();
        // Query parameters are read only from hierarchical URIs, because getQueryParameter throws
        // on opaque ones. Any other URI, or no data, gives id 0 and NONE.
        if (data != null && data.isHierarchical()) {
            String action = data.getQueryParameter("action");
            // parameters must be an integer; a missing or non-numeric value gives NONE with id 0.
            int parameters;
            try {
                // Integer.parseInt(null) also throws NumberFormatException, so a missing
                // parameters value takes the catch path.
                parameters = Integer.parseInt(data.getQueryParameter("parameters"));
            } catch (NumberFormatException e) {
                parameters = 0;
                action = "NONE";
            }
            targetId = parameters;
            targetType = action != null ? action : "NONE";
        } else {
            targetId = 0;
            targetType = "NONE";
        }

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("targetId", targetId);
        // The action must name a FEATURED_ACTION_TYPE constant in any case, or NONE is used.
        FEATURED_ACTION_TYPE type;
        try {
            // Upper-casing lets "audio_list" match AUDIO_LIST.
            type = FEATURED_ACTION_TYPE.valueOf(targetType.toUpperCase());
        } catch (IllegalArgumentException e) {
            type = FEATURED_ACTION_TYPE.NONE;
        }
        // The enum is stored as a Serializable extra, not as its name.
        intent.putExtra("targetType", type);
        startActivity(intent);
        // Finishing removes this start screen from the back stack once MainActivity is launched.
        finish();
    }

    @Override
    public boolean hasMSISDNAutoLogin() {
        return false;
    }
}
