package com.draroren.minutocarreira.authenticated.baseui;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.draroren.content.base.ContextInfo;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.custom.TermsManager;
import com.draroren.minutocarreira.custom.TitleUtils;

/**
 * Base of the screens behind the start flow (the counterpart of StartBaseActivity). It reads the
 * flavor's colours once, tints the status bar and calls {@link #initCompleted()} at the end of
 * onCreate, so subclasses that set their layout before super.onCreate can bind views there.
 * Subclasses register on the bus themselves (onStart/onStop) and call {@link #checkSync()} on a
 * successful sync.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Flavor colours, set in onCreate just before initCompleted; each stays 0 until then.
     */
    protected int primaryColor;
    protected int secondaryColor;
    protected int tertiaryColor;
    /**
     * Toolbar background and the tint of its navigation and menu icons, from the flavor.
     */
    protected int navBgColor;
    protected int navTintColor;

    /**
     * Main-thread handler for delayed UI work; its pending posts are dropped in onDestroy.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before loadColors, so an override that reads primaryColor or the other colour
        // fields still sees 0.
        setOverridePendingTransition();
        super.onCreate(savedInstanceState);
        // Colours are loaded before initCompleted, so subclasses can use them while binding their
        // views.
        loadColors();
        // setStatusBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(TitleUtils.getStatusBarColor(this));
        }
        initCompleted();
    }

    /**
     * Colours are read from the flavor manager, which falls back to the app's resource colours
     * when the flavor has none (or when the theme colours are forced).
     */
    private void loadColors() {
        // Read once per creation, so a screen shows new flavor colours only after it is recreated.
        primaryColor = ContextInfo.getInstance().getFlavorManager().getPrimaryColor();
        secondaryColor = ContextInfo.getInstance().getFlavorManager().getSecondaryColor();
        tertiaryColor = ContextInfo.getInstance().getFlavorManager().getTertiaryColor();
        navBgColor = ContextInfo.getInstance().getFlavorManager().getNavBgColor();
        navTintColor = ContextInfo.getInstance().getFlavorManager().getNavTintColor();
    }

    /**
     * Called at the end of onCreate, once the base setup is done.
     */
    public abstract void initCompleted();

    /**
     * Entry animation, applied before the window is created. Default: fade.
     */
    public void setOverridePendingTransition() {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Run after a successful sync: the terms or privacy policy may have changed, in which case
     * TermsActivity is opened on top of this screen.
     */
    public void checkSync() {
        // Subclasses call this from their sync handler, and only after a successful sync.
        TermsManager.onSync(this);
    }

    public Handler getHandler() {
        return handler;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public int getSecondaryColor() {
        return secondaryColor;
    }

    public int getTertiaryColor() {
        return tertiaryColor;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button behaves as back.
        if (item.getItemId() == android.R.id.home) {
            // Going through onBackPressed lets a subclass's own back handling apply to the up
            // button too. MainActivity, for example, first returns to its first section.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending posts so they cannot run against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }
}
