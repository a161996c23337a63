/*
 * Holds one process-wide set of app managers, server settings and locale, reached through a static
 * singleton. A start overload must run first: each call builds a new instance and replaces the
 * singleton, which getInstance then returns. Callers get each manager through its getter.
 * clearDatabase asks every present manager to wipe its data inside a task given to
 * UiThreadExecutor. onLogout waits on a background thread for syncing to stop, then clears data
 * and runs the logout callback. changeAppLocale swaps the locale and forces a sync.
 */
package com.draroren.content.base;

import android.content.Context;
import android.util.Log;

import com.squareup.otto.Bus;
import com.draroren.content.base.download.DownloadManager;
import com.draroren.content.base.interfaces.AuthenticationModesInterface;
import com.draroren.content.base.interfaces.BaseInterface;
import com.draroren.content.base.interfaces.CategoryInterface;
import com.draroren.content.base.interfaces.ContentInterface;
import com.draroren.content.base.interfaces.EventsInterface;
import com.draroren.content.base.interfaces.FeaturedInterface;
import com.draroren.content.base.interfaces.FlavorInterface;
import com.draroren.content.base.interfaces.GamificationInterface;
import com.draroren.content.base.interfaces.InAppInterface;
import com.draroren.content.base.interfaces.SectionInterface;
import com.draroren.content.base.interfaces.SyncInterface;
import com.draroren.content.base.interfaces.UserInterface;
import com.draroren.content.base.model.FileModel;
import com.draroren.content.base.security.SecurityManager;
import com.draroren.content.base.utils.UiThreadExecutor;

import rx.Observable;

/**
 * Unchecked warnings come from the raw static singleton and from the raw constructor call in the
 * shorter start overload; the annotation silences them for the whole class.
 */
@SuppressWarnings("unchecked")
public class ContextInfo<T_CONTENT extends ContentInterface, T_SYNC extends SyncInterface, T_USER extends UserInterface,
        T_FLAVOR extends FlavorInterface,
        T_GAMIFICATION extends GamificationInterface, T_CATEGORY extends CategoryInterface, T_FEATURED extends FeaturedInterface,
        T_IN_APP extends InAppInterface,
        T_EVENTS extends EventsInterface> {

    /**
     * Timeout used by the start overload that takes no serverTimeout argument; the shorter
     * overload leaves serverTimeout at 0 instead.
     */
    private static final int DEFAULT_SERVER_TIMEOUT = 10;
    private final Context context;

    public static final int DATABASE_VERSION = 28;
    /**
     * Raw type, so one stored instance serves every generic parameterisation; each start call
     * overwrites it.
     */
    private static ContextInfo contextInfo;
    private T_CONTENT contentManager;
    private T_EVENTS eventsManager;
    private T_SYNC syncManager;
    private T_USER userManager;
    private T_FLAVOR flavorManager;
    private T_IN_APP inAppManager;
    private T_GAMIFICATION gamificationManager;
    private T_CATEGORY categoryManager;
    private T_FEATURED featuredManager;
    private FileModel fileManager;
    private BaseInterface baseInterface;
    private DownloadManager downloadManager;
    private SecurityManager securityManager;

    /**
     * Optional callbacks; both stay null when the shorter start overload is used, and onLogout and
     * onFreeMemory skip them when null.
     */
    private Runnable onLogoutRunnable;
    private Runnable onFreeMemoryRunnable;

    private Bus bus;

    /**
     * Left null by the shorter start overload, so getServerURL and getAppIdentifier return null in
     * that setup.
     */
    private String serverURL = null;
    private String appIdentifier = null;
    private AppLocale appLocale;

    private int serverTimeout;

    /**
     * Full constructor: builds its own FileModel from the context and takes DownloadManager and
     * SecurityManager from their getInstance(context) calls, unlike the shorter constructor, which
     * receives its FileModel and SecurityManager from the caller.
     */
    private ContextInfo(Context context, String serverURL, String appIdentifier, AppLocale appLocale,
                        T_CONTENT contentManager,
                        T_SYNC syncManager, T_USER userManager, Runnable onLogoutRunnable, Bus bus, Runnable onFreeMemory, T_FLAVOR flavorManager,
                        T_GAMIFICATION gamificationManager, T_CATEGORY categoryManager, T_FEATURED featuredManager, T_IN_APP inAppManager, BaseInterface baseInterface, T_EVENTS eventsManager, int serverTimeout) {
        this.contentManager = contentManager;
        this.fileManager = new FileModel(context);
        this.serverURL = serverURL;
        this.appIdentifier = appIdentifier;
        this.appLocale = appLocale;
        this.onLogoutRunnable = onLogoutRunnable;
        this.syncManager = syncManager;
        this.bus = bus;
        this.onFreeMemoryRunnable = onFreeMemory;
        this.userManager = userManager;
        this.flavorManager = flavorManager;
        this.gamificationManager = gamificationManager;
        this.baseInterface = baseInterface;
        this.categoryManager = categoryManager;
        this.featuredManager = featuredManager;
        this.inAppManager = inAppManager;
        this.downloadManager = DownloadManager.getInstance(context);
        this.eventsManager = eventsManager;
        securityManager = SecurityManager.getInstance(context);
        this.serverTimeout = serverTimeout;

        // The security manager is initialized only on this path; the shorter constructor stores
        // the caller's instance without calling initialize.
        if (getSecurityManager() != null)
            getSecurityManager().initialize();


        this.context = context;
    }

    /**
     * Shorter constructor: gamification, category, featured and download managers, server URL, app
     * identifier and both callbacks stay null, and serverTimeout stays 0, so their getters return
     * those defaults.
     */
    private ContextInfo(Context context,
                        AppLocale appLocale, T_CONTENT contentManager, T_SYNC syncManager, T_USER userManager, T_FLAVOR
                                flavorManager, BaseInterface baseInterface, T_IN_APP inAppManager, T_EVENTS eventsManager, Bus bus,
                        FileModel fileModel, SecurityManager securityManager) {
        this.context = context;
        this.appLocale = appLocale;
        this.contentManager = contentManager;
        this.flavorManager = flavorManager;
        this.eventsManager = eventsManager;
        this.bus = bus;
        this.fileManager = fileModel;
        this.syncManager = syncManager;
        this.baseInterface = baseInterface;
        this.userManager = userManager;
        this.inAppManager = inAppManager;
        this.securityManager = securityManager;
    }

    public static <T_CONTENT extends ContentInterface, T_SYNC extends SyncInterface, T_USER extends UserInterface, T_FLAVOR extends FlavorInterface,
            T_IN_APP extends InAppInterface, T_EVENTS extends EventsInterface> void start(Context context,
                                                                                          AppLocale appLocale, T_CONTENT contentManager, T_SYNC syncManager,
                                                                                          T_USER userManager, T_FLAVOR flavorManager,
                                                                                          BaseInterface baseInterface, T_IN_APP iAppManager, T_EVENTS eventsManager, Bus bus, FileModel fileModel, SecurityManager securityManager) {
        // Replaces any earlier singleton; references obtained before this call keep pointing at
        // the old instance.
        contextInfo = new ContextInfo(context, appLocale, contentManager, syncManager, userManager, flavorManager, baseInterface, iAppManager, eventsManager, bus, fileModel, securityManager);
    }

    /**
     * This init should be called when the app starts
     */
    public static <T_CONTENT extends ContentInterface, T_SYNC extends SyncInterface, T_USER extends UserInterface, T_FLAVOR extends FlavorInterface,
            T_GAMIFICATION extends GamificationInterface, T_CATEGORY extends CategoryInterface, T_FEATURED extends FeaturedInterface,
            T_IN_APP extends InAppInterface,
            T_EVENTS extends EventsInterface> void start(Context context, String serverURL, String appIdentifier,
                                                         AppLocale appLocale, T_CONTENT contentManager, T_SYNC syncManager,
                                                         T_USER userManager, T_FLAVOR flavorManager, T_GAMIFICATION gamificationManager,
                                                         T_CATEGORY categoryManager, T_FEATURED featuredManager, T_IN_APP iAppManager, T_EVENTS eventsManager, Runnable onLogoutRunnable, Bus bus, Runnable onFreeMemory,
                                                         BaseInterface baseInterface) {


        // Same as the overload below with the timeout fixed to DEFAULT_SERVER_TIMEOUT (10).
        contextInfo = new ContextInfo<>(context, serverURL, appIdentifier, appLocale, contentManager,
                syncManager, userManager, onLogoutRunnable, bus, onFreeMemory, flavorManager, gamificationManager,
                categoryManager, featuredManager, iAppManager, baseInterface, eventsManager, DEFAULT_SERVER_TIMEOUT);
    }

    public static <T_CONTENT extends ContentInterface, T_SYNC extends SyncInterface, T_USER extends UserInterface, T_FLAVOR extends FlavorInterface,
            T_GAMIFICATION extends GamificationInterface, T_CATEGORY extends CategoryInterface, T_FEATURED extends FeaturedInterface,
            T_IN_APP extends InAppInterface,
            T_EVENTS extends EventsInterface> void start(Context context, String serverURL, String appIdentifier,
                                                         AppLocale appLocale, T_CONTENT contentManager, T_SYNC syncManager,
                                                         T_USER userManager, T_FLAVOR flavorManager, T_GAMIFICATION gamificationManager,
                                                         T_CATEGORY categoryManager, T_FEATURED featuredManager, T_IN_APP iAppManager, T_EVENTS eventsManager, Runnable onLogoutRunnable, Bus bus, Runnable onFreeMemory,
                                                         BaseInterface baseInterface, int serverTimeout) {


        // Caller-chosen timeout is stored as given and returned by getServerTimeout.
        contextInfo = new ContextInfo<>(context, serverURL, appIdentifier, appLocale, contentManager,
                syncManager, userManager, onLogoutRunnable, bus, onFreeMemory, flavorManager, gamificationManager,
                categoryManager, featuredManager, iAppManager, baseInterface, eventsManager, serverTimeout);
    }


    public static ContextInfo getInstance() {
        if (contextInfo == null) {
            // Only logs; execution continues and null is returned, so a caller that dereferences
            // the result before start throws NullPointerException.
            Log.e("CONTEXT", "YOU SHOULD CALL START BEFORE USING CONTEXT INFO");
        }
        return contextInfo;
    }

    public T_CONTENT getContentManager() {
        return contentManager;
    }

    public T_SYNC getSyncManager() {
        return syncManager;
    }

    public T_USER getUserManager() {
        return userManager;
    }

    public T_FLAVOR getFlavorManager() {
        return flavorManager;
    }

    public T_GAMIFICATION getGamificationManager() {
        return gamificationManager;
    }

    public T_CATEGORY getCategoryManager() {
        return categoryManager;
    }

    public T_FEATURED getFeaturedManager() {
        return featuredManager;
    }

    public T_IN_APP getInAppManager() {
        return inAppManager;
    }

    public T_EVENTS getEventsManager() {
        return eventsManager;
    }

    /**
     * Delegates to the flavor manager, so it throws NullPointerException if start was given a null
     * flavor manager.
     */
    public SectionInterface getSectionManager() {
        return flavorManager.getSectionFlavor();
    }

    /**
     * Same delegation and null precondition as getSectionManager.
     */
    public AuthenticationModesInterface getAuthenticationModesManager() {
        return flavorManager.getAuthenticationModesFlavor();
    }

    public FileModel getFileManager() {
        return fileManager;
    }

    public BaseInterface getBaseManager() {
        return baseInterface;
    }

    public DownloadManager getDownloadManager() {
        return downloadManager;
    }


    public SecurityManager getSecurityManager() {
        return securityManager;
    }

    /**
     * The wipe happens inside the submitted task, not directly in the caller's code. Managers are
     * cleared in a fixed order: files first, then content, sync, gamification, user, flavor,
     * category, featured, download and in-app, then security.
     */
    public void clearDatabase() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // Each step is guarded because either start path can leave managers null; for
                // example, the shorter overload always leaves gamification, category, featured and
                // download managers null.
                if (getFileManager() != null)
                    getFileManager().deleteAll();

                if (getContentManager() != null)
                    getContentManager().clearDatabase();

                if (getSyncManager() != null)
                    getSyncManager().clearDatabase();

                if (getGamificationManager() != null)
                    getGamificationManager().clearDatabase();

                if (getUserManager() != null)
                    getUserManager().clearDatabase();

                if (getFlavorManager() != null)
                    getFlavorManager().clearDatabase();

                if (getCategoryManager() != null)
                    getCategoryManager().clearDatabase();

                if (getFeaturedManager() != null)
                    getFeaturedManager().clearDatabase();

                if (getDownloadManager() != null)
                    getDownloadManager().clearDatabase();

                if (getInAppManager() != null)
                    getInAppManager().clearDatabase();
                // Unlike the steps above this call has no null check, so clearing requires a
                // security manager to be present.
                getSecurityManager().clearDatabase();

            }
        }, 0);

    }

    /**
     * Runs on a new thread so the caller is never blocked while a sync drains. onLogoutRunnable is
     * optional and is skipped when the start overload used left it null.
     */
    public void onLogout(final boolean forceLogout) {
        // The work runs on a fresh thread so the caller returns at once; there is no handle to
        // join it or learn when logout finished.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Wait for a running sync to finish unless the logout is forced
                while (!forceLogout && (getSyncManager().isSyncing())) {
                    // Polls isSyncing every 100 ms; with forceLogout true the loop body never runs
                    // and clearing starts immediately. getSyncManager must be non-null, because
                    // isSyncing is called on it whenever forceLogout is false.
                    try {
                        // An interrupt is swallowed and the loop simply checks isSyncing again, so
                        // interruption cannot cut the wait short.
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {

                    }
                }

                // Reached only after syncing stopped or the logout was forced; the wipe itself is
                // submitted as the clearDatabase task.
                clearDatabase();

                // Runs on this background thread, not the caller's thread, so a callback that
                // touches UI must switch threads itself.
                if (onLogoutRunnable != null)
                    onLogoutRunnable.run();
            }
        }).start();
    }

    /**
     * The bus is stored as given, including null if start passed none.
     */
    public Bus getBus() {
        return bus;
    }

    /**
     * Runs the callback synchronously on the calling thread; does nothing when start supplied no
     * callback or the shorter overload was used.
     */
    public void onFreeMemory() {
        if (onFreeMemoryRunnable != null)
            onFreeMemoryRunnable.run();
    }

    public String getServerURL() {
        return serverURL;
    }

    /**
     * Fixed value, independent of start arguments.
     */
    public String getAppDevice() {
        return "android";
    }

    public String getAppIdentifier() {
        return appIdentifier;
    }

    /**
     * Derived from the current appLocale on each call, so it reflects changeAppLocale immediately;
     * throws NullPointerException if the locale is null.
     */
    public String getAppLanguage() {
        return appLocale.getServerLocale();
    }

    /**
     * 0 after the shorter start overload, DEFAULT_SERVER_TIMEOUT after the overload without a
     * timeout argument, otherwise the caller's value.
     */
    public int getServerTimeout() {
        return serverTimeout;
    }

    public Context getContext() {
        return context;
    }

    public AppLocale getAppLocale() {
        return appLocale;
    }

    /**
     * The locale field is replaced before forceSync is called, so getAppLanguage already returns
     * the new server locale while the sync's Observable is handed back to the caller.
     */
    public Observable<Boolean> changeAppLocale(AppLocale appLocale) {
        this.appLocale = appLocale;
        return getSyncManager().forceSync();
    }
}
