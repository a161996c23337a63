/*
 * Synchronises the logged-in user's system context with the server and hands the result to the
 * app's managers. sync() and syncAsync() apply the same gate: the user must be logged in, the
 * login must not be expired and the network must be up. A worker thread then waits for the public
 * key before getSystemContext() sends the repository request. sync() reports through a returned
 * PublishSubject, while syncAsync() posts a SyncEvent on the bus and uses the static isSyncing
 * flag to stop overlapping runs. A successful response goes through setSystemContext(), which
 * updates the managers and stores lastUpdate and loginDate in SyncPreferences.
 */
package com.draroren.contentsync;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.SyncPreferences;
import com.draroren.content.base.base.BaseAuthenticationMethods;
import com.draroren.content.base.base.BaseCategory;
import com.draroren.content.base.base.BaseFeatured;
import com.draroren.content.base.base.BaseFlavor;
import com.draroren.content.base.base.BaseInApp;
import com.draroren.content.base.base.BaseLevel;
import com.draroren.content.base.base.BaseSection;
import com.draroren.content.base.base.BaseUser;
import com.draroren.content.base.interfaces.SyncInterface;
import com.draroren.content.base.interfaces.SystemContextInterface;
import com.draroren.content.base.model.Content;
import com.draroren.content.base.repository.payload.BaseResponsePayload;
import com.draroren.content.base.utils.AppUtils;
import com.draroren.content.base.utils.UiThreadExecutor;
import com.draroren.contentsync.repository.Repository;
import com.draroren.contentsync.repository.payload.SyncPayloadInterface;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

/**
 * T_CONTEXT is the response type passed to setSystemContext(); T_PARSER is the type whose Class
 * object getParserPayload() returns for the repository call.
 */
public abstract class SyncManager<T_CONTEXT extends SystemContextInterface, T_PARSER extends BaseResponsePayload> implements SyncInterface {

    //--------------------------------------------------------------------------------
    private SyncPreferences syncPreferences;
    /**
     * Static, so every SyncManager instance shares this one flag; syncAsync() raises it before
     * starting, and each of its exit branches clears it.
     */
    private static boolean isSyncing;

    private Context context;

    public SyncManager(Context context) {
        this.context = context;
        // init() creates syncPreferences, which the last-update, login-date and clearDatabase()
        // methods all read or write.
        init();
    }

    private void init() {
        // initialize preferences
        syncPreferences = new SyncPreferences(context);
    }

    //--------------------------------------------------------------------------------
    public Observable<T_CONTEXT> getSystemContext() {
        // The token and id are read from the current user each time this is called, and
        // getSyncPayload() is called again for each request; the Observable emits a T_CONTEXT or
        // an error.
        return Repository.with().forSync().sync(ContextInfo.getInstance().getUserManager().getUser().getToken(), ContextInfo.getInstance().getUserManager().getUser().getId(), getSyncPayload(), getParserPayload());
    }

    //--------------------------------------------------------------------------------
    @Override
    public Observable<Boolean> forceSync() {
        // Zeroing lastUpdate makes the next successful setSystemContext() treat this as a first
        // sync. It therefore also resets the login date, which restarts the expiry window used by
        // isExpired().
        setLastUpdate(0);
        return sync();
    }

    @Override
    public Observable<Boolean> sync() {
        // A PublishSubject only delivers events that happen after a subscriber attaches, and the
        // caller gets it only once this method returns.
        final PublishSubject<Boolean> subject = PublishSubject.create();
        try {
            if (!ContextInfo.getInstance().getUserManager().isUserLoggedIn()) {
                // Not logged in: fails with a null throwable and makes no request.
                subject.onError(null);
            } else if (isExpired()) {
                // An expired login fails the call and then logs the user out through
                // onLogout(false).
                subject.onError(null);
                ContextInfo.getInstance().onLogout(false);
            } else {
                // check if network is connected
                if (!AppUtils.isNetworkConnected(context.getApplicationContext())) {
                    // Offline: local content expiry is still checked before the failure is
                    // reported.
                    ContextInfo.getInstance().getContentManager().checkForExpiredContents();
                    // Posting the error through a Handler delays it until after sync() has
                    // returned, so a caller that subscribes at once still receives it; new
                    // Handler() needs a Looper on the calling thread.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            subject.onError(null);
                        }
                    });
                } else {
                    // The wait for the public key runs on its own thread, so the caller is not
                    // blocked while it polls.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Sleeps at least once for 200 ms, then keeps polling every 200 ms
                            // while the key is still being saved; a key that is already saved
                            // still costs one 200 ms pause.
                            do {
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } while (!ContextInfo.getInstance().getSecurityManager().isPublicKeySaved() && ContextInfo.getInstance().getSecurityManager().isSavingPublicKey());
                            // Leaving the loop with no key saved and no save in progress means the
                            // save failed, so the sync stops before any request is sent.
                            if (!ContextInfo.getInstance().getSecurityManager().isPublicKeySaved() && !ContextInfo.getInstance().getSecurityManager().isSavingPublicKey()) {
                                Log.e("TAG", "Failed to set public key");
                                subject.onError(new Exception("Failed to set public key"));
                            } else {
                                // The request itself is handed to UiThreadExecutor instead of
                                // being made on this worker thread.
                                UiThreadExecutor.runTask("", new Runnable() {
                                    @Override
                                    public void run() {
                                        getSystemContext().subscribe(new Action1<T_CONTEXT>() {
                                            @Override
                                            public void call(T_CONTEXT sci) {
                                                // A null context counts as failure, yet it still
                                                // goes to setSystemContext(), which ignores null.
                                                boolean success = sci != null;
                                                setSystemContext(sci);
                                                subject.onNext(success);
                                            }
                                        }, new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                                // A failed request also checks local content expiry
                                                // and reports a null throwable instead of the
                                                // original one.
                                                ContextInfo.getInstance().getContentManager().checkForExpiredContents();
                                                subject.onError(null);
                                            }
                                        });
                                    }
                                }, 0);
                            }

                        }
                    }).start();
                }
            }
        } catch (Exception e) {
            // Any exception thrown while the gate is checked becomes a null error on the subject.
            e.printStackTrace();
            subject.onError(null);
        }
        return subject;
    }

    //-------------------------------------------------------------------------
    @Override
    public void syncAsync() {
        // Checking and setting isSyncing under the lock means two calls on the same instance
        // cannot both start; a call made while a sync is running returns without posting any
        // event.
        synchronized (this) {
            if (isSyncing) return;
            isSyncing = true;
            if (!ContextInfo.getInstance().getUserManager().isUserLoggedIn()) {
                isSyncing = false;
            } else if (isExpired()) {
                isSyncing = false;
                ContextInfo.getInstance().onLogout(false);
            } else {
                // check if network is connected
                if (!AppUtils.isNetworkConnected(context.getApplicationContext())) {
                    ContextInfo.getInstance().getContentManager().checkForExpiredContents();
                    // The offline result is posted as SyncEvent(false), and the flag is cleared
                    // straight away.
                    ContextInfo.getInstance().getBus().post(new SyncEvent(false));
                    isSyncing = false;
                } else {
                    // Same public-key wait as in sync(), but here every outcome is posted as a
                    // SyncEvent instead of going to a subject.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            do {
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } while (!ContextInfo.getInstance().getSecurityManager().isPublicKeySaved() && ContextInfo.getInstance().getSecurityManager().isSavingPublicKey());
                            if (!ContextInfo.getInstance().getSecurityManager().isPublicKeySaved() && !ContextInfo.getInstance().getSecurityManager().isSavingPublicKey()) {
                                Log.e("TAG", "Failed to set public key");
                                // On key failure it posts false and frees the flag, so a later
                                // syncAsync() call can retry.
                                ContextInfo.getInstance().getBus().post(new SyncEvent(false));
                                isSyncing = false;
                            } else {
                                UiThreadExecutor.runTask("", new Runnable() {
                                    @Override
                                    public void run() {
                                        getSystemContext().subscribe(new Action1<T_CONTEXT>() {
                                            @Override
                                            public void call(T_CONTEXT sci) {
                                                // As in sync(), success is true only for a non-null
                                                // context.
                                                boolean success = sci != null;
                                                setSystemContext(sci);
                                                ContextInfo.getInstance().getBus().post(new SyncEvent(success));
                                                isSyncing = false;
                                            }
                                        }, new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                                ContextInfo.getInstance().getContentManager().checkForExpiredContents();
                                                ContextInfo.getInstance().getBus().post(new SyncEvent(false));
                                                isSyncing = false;
                                            }
                                        });
                                    }
                                }, 0);
                            }

                        }
                    }).start();
                }
            }
        }
    }


    //-----------------------------------------------------------------------------
    public void setSystemContext(T_CONTEXT sci) {
        // The whole update runs in one try block, so an exception part-way leaves the earlier
        // managers updated, skips the rest and leaves lastUpdate unchanged.
        try {
            if (sci != null) {
                // Login is checked again because the user may have logged out while the request
                // was in flight; in that case the response is dropped.
                if (ContextInfo.getInstance().getUserManager().isUserLoggedIn()) {
                    setSynced();
                    addFlavor(sci.getFlavor());
                    addSectionList(sci.getSectionList());
                    addLoginOptionsList(sci.getAuthenticationMethodsList());
                    addUser(sci.getUser());
                    addContents(sci.getContentList());
                    addLevelList(sci.getLevelList());
                    addCategoryList(sci.getCategoryList());
                    addFeaturedList(sci.getFeaturedList());
                    addInAppList(sci.getInAppCodesList());
                    // Assets are replaced only when the flavor names an assets file.
                    if (sci.getFlavor() != null && sci.getFlavor().getAssetsFile() != null) {
                        downloadAssets(sci.getFlavor().getAssetsFile());
                    }

                    // This check must run before setLastUpdate below: a stored lastUpdate of 0,
                    // after a first sync or a forceSync(), sets the login date to now.
                    if (getLastUpdate() == 0) {
                        setLoginDate(new Date().getTime());
                    }
                    // The lastUpdate value from the response is stored unchanged.
                    setLastUpdate(sci.getLastUpdate());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //-----------------------------------------------------------------------------
    public boolean isExpired() {
        // Expiry is loginDate plus logoutDays calendar days. With logoutDays 30, a login stored 31
        // days ago has expired and one stored 29 days ago has not. A logoutDays of 0 or less never
        // expires, and a null loginDate, returned only when reading the preference throws, counts
        // as not expired.
        int logoutDays = ContextInfo.getInstance().getFlavorManager().getLogoutDays();
        Date loginDate = getLoginDate();
        if (loginDate == null) return false;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(loginDate);
        calendar.add(Calendar.DAY_OF_MONTH, logoutDays);
        return logoutDays > 0 && calendar.getTime().before(new Date());
    }

    //-----------------------------------------------------------------------------
    public void setLastUpdate(long lastUpdate) {
        syncPreferences.lastUpdate().put(lastUpdate);
    }

    //-----------------------------------------------------------------------------
    public long getLastUpdate() {
        // Falls back to 0 when reading the preference throws, so the next setSystemContext()
        // resets the login date.
        try {
            return syncPreferences.lastUpdate().get();
        } catch (Exception e) {
            return 0;
        }
    }

    //-----------------------------------------------------------------------------
    public void setLoginDate(long loginDate) {
        syncPreferences.loginDate().put(loginDate);
    }

    //-----------------------------------------------------------------------------
    public Date getLoginDate() {
        try {
            // The stored value is epoch milliseconds, as written by setLoginDate(new
            // Date().getTime()).
            return new Date(syncPreferences.loginDate().get());
        } catch (Exception e) {
            return null;
        }
    }

    //--------------------------------------------------------------------------------
    protected void setSynced() {
        // Marks both the content and user managers as synced before any data is applied.
        ContextInfo.getInstance().getContentManager().setSynced();
        ContextInfo.getInstance().getUserManager().setSynced();
    }

    //--------------------------------------------------------------------------------
    protected void addLevelList(List<BaseLevel> levels) {
        // The gamification, flavor, section, authentication, category, featured and in-app
        // managers may be absent, so their setters are skipped when the manager is null; the user
        // and content managers are called without a check.
        if (ContextInfo.getInstance().getGamificationManager() != null)
            ContextInfo.getInstance().getGamificationManager().setLevelList(levels);
    }

    //--------------------------------------------------------------------------------
    protected void addFlavor(BaseFlavor flavor) {
        if (ContextInfo.getInstance().getFlavorManager() != null)
            ContextInfo.getInstance().getFlavorManager().setFlavor(flavor);
    }

    //--------------------------------------------------------------------------------
    protected void addSectionList(List<BaseSection> sections) {
        if (ContextInfo.getInstance().getSectionManager() != null)
            ContextInfo.getInstance().getSectionManager().setSections(sections);
    }


    //--------------------------------------------------------------------------------
    protected void addLoginOptionsList(List<BaseAuthenticationMethods> authenticationOptions) {
        if (ContextInfo.getInstance().getAuthenticationModesManager() != null)
            ContextInfo.getInstance().getAuthenticationModesManager().setLoginOptions(authenticationOptions);
    }


    //--------------------------------------------------------------------------------
    protected void addUser(BaseUser user) {
        ContextInfo.getInstance().getUserManager().setUser(user);
    }

    //--------------------------------------------------------------------------------
    protected void addCategoryList(List<BaseCategory> categories) {
        if (ContextInfo.getInstance().getCategoryManager() != null)
            ContextInfo.getInstance().getCategoryManager().setCategories(categories);
    }

    //--------------------------------------------------------------------------------
    protected void addFeaturedList(List<BaseFeatured> featuredList) {
        if (ContextInfo.getInstance().getFeaturedManager() != null)
            ContextInfo.getInstance().getFeaturedManager().setFeaturedList(featuredList);
    }


    //--------------------------------------------------------------------------------
    public void addContents(List<Content> contents) {
        ContextInfo.getInstance().getContentManager().setContents(contents);
    }

    //--------------------------------------------------------------------------------
    protected void addInAppList(List<BaseInApp> inAppList) {
        if (ContextInfo.getInstance().getInAppManager() != null)
            ContextInfo.getInstance().getInAppManager().setInAppList(inAppList);
    }

    //--------------------------------------------------------------------------------
    protected void downloadAssets(String url) {
        // Existing assets are deleted before the new URL is queued, so the old assets are gone
        // even if the new download never finishes.
        ContextInfo.getInstance().getFileManager().deleteAssets();
        ContextInfo.getInstance().getDownloadManager().addAsset(url);
    }

    //--------------------------------------------------------------------------------
    @Override
    public boolean isSyncing() {
        return isSyncing;
    }

    /**
     * Static setter for the shared flag; clearing it while a sync is running lets syncAsync()
     * start another one.
     */
    public static void setIsSyncing(boolean isSyncing) {
        SyncManager.isSyncing = isSyncing;
    }

    //--------------------------------------------------------------------------------
    public abstract Class<T_PARSER> getParserPayload();

    /**
     * Called once for each getSystemContext() call to build that request's payload.
     */
    public abstract SyncPayloadInterface getSyncPayload();

    //--------------------------------------------------------------------------------
    @Override
    public void clearDatabase() {
        // Clears the stored lastUpdate and loginDate along with anything else held in
        // syncPreferences; the isSyncing flag is left as it is.
        syncPreferences.clear();
    }
}
