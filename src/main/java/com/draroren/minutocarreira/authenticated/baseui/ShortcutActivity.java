package com.draroren.minutocarreira.authenticated.baseui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.draroren.content.base.ContextInfo;
import com.draroren.minutocarreira.custom.StartActivity;
import com.draroren.minutocarreira.initializer.sync.InitialSyncPreferences;

/**
 * Invisible entry for launcher shortcuts: it shows nothing and forwards its extras (a section
 * action, or a target type and id) to the main screen. A user who has not reached the main
 * screen yet goes through the start flow instead. DrarorenB2cApplication does not start a sync
 * for this activity; the screen it opens does that.
 */
public class ShortcutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent;
        // Both checks must pass to reach the main screen. A logged-in user who has not yet entered
        // the main screen still goes through the start flow.
        if (ContextInfo.getInstance().getUserManager().isUserLoggedIn()
                && new InitialSyncPreferences(this).hasEnteredMainActivity().get()) {
            intent = new Intent(this, MainActivity.class);
            // Reuses a running main screen, which then gets the extras in onNewIntent.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            intent = new Intent(this, StartActivity.class);
        }
        // All extras are copied, so the section action or target reaches whichever screen opens. A
        // shortcut without extras opens that screen plainly.
        if (getIntent() != null && getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        // Finished before it is ever resumed, so a no-display theme can be used.
        finish();
    }
}
