/*
 * Manages the device's asymmetric key pair and the DRM password the server returns once the public
 * key is registered. initialize loads or generates the keys on a delayed task and starts the
 * upload if preferences say the key is not yet saved. generateAsymKeysSynchronous uploads with
 * retries and stores the returned password, which the decrypt methods recover with the private key
 * and use for content files. Both decrypt methods first block on an upload when the saved flag is
 * unset.
 */
package com.draroren.content.base.security;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.VersionMigrationPreferences;
import com.draroren.content.base.model.DrmPassword;
import com.draroren.content.base.repository.Repository;
import com.draroren.content.base.utils.BackgroundExecutor;
import com.draroren.content.base.utils.UiThreadExecutor;

import java.io.File;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.crypto.NoSuchPaddingException;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

public class SecurityManager {

    private static volatile SecurityManager instance;

    protected Context context;
    SecurityPreferences securityPreferences;
    VersionMigrationPreferences versionMigrationPreferences;
    private KeyPair mAsymKeys;
    private AsymmetricEncryption mAsymCrypto;
    private volatile boolean mAreAsymKeysAvailable = false;
    /**
     * True from the start of initialize or an upload until that upload succeeds or gives up;
     * callers read it through isSavingPublicKey.
     */
    private boolean isSavingPublicKey;

    /**
     * Retries left for the upload, decremented per failed attempt and reset to MAX_TRIES only by
     * refreshServerKeys; with MAX_TRIES at 10, one refresh allows the first call plus ten retries,
     * eleven in all.
     */
    private int tries = MAX_TRIES;
    private static int MAX_TRIES = 10;

    private SecurityManager(Context context) {
        // Keeps the application context rather than the caller's, since this singleton outlives
        // any activity that first asked for it.
        this.context = context.getApplicationContext();
        init();
    }

    /**
     * Only the first call's context is used; later arguments are ignored once instance is set.
     */
    public static SecurityManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SecurityManager.class) {
                if (instance == null) {
                    instance = new SecurityManager(context);
                }
            }
        }
        return instance;
    }

    private void init() {
        securityPreferences = new SecurityPreferences(context);
        versionMigrationPreferences = new VersionMigrationPreferences(context);
    }

    public void initialize() {

        isSavingPublicKey = true;
        // The work runs through UiThreadExecutor after a delay of 500, so the keys are not ready
        // when initialize returns, and getPublicKey returns null until mAsymKeys is set.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // One-time migration: the first run with this flag unset marks it set and deletes
                // the file manager's stored contents.
                if (!versionMigrationPreferences.updatedToEncryptedVersion().getOr(false)) {
                    versionMigrationPreferences.updatedToEncryptedVersion().put(true);
                    ContextInfo.getInstance().getFileManager().deleteContents();
                }

                try {
                    mAsymCrypto = new AsymmetricEncryption();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (NoSuchPaddingException e) {
                    Log.e("TAG", "DBG - Error generating Asymmetric pair of keys.", e);
                }
                // Keys are read from the app files directory when present, otherwise a new pair is
                // generated; saveKeys writes pairs to disk only in generateAsymKeysSynchronous.
                mAreAsymKeysAvailable = mAsymCrypto.areKeysAvailable(context.getFilesDir());
                if (mAreAsymKeysAvailable) {
                    mAsymKeys = loadAsymKeys(context);
                } else {
                    mAsymKeys = mAsymCrypto.generateKeys();
                }
                if (!securityPreferences.publicKeySaved().getOr(false)) {
                    //save public key
                    String token = null;
                    if (ContextInfo.getInstance().getUserManager().getUser() != null) {
                        token = ContextInfo.getInstance().getUserManager().getUser().getToken();
                    }
                    // Without a user token the upload is skipped and the flag cleared;
                    // publicKeySaved stays unset, so a later decrypt call made with a user
                    // attempts it.
                    if (token == null) {
                        isSavingPublicKey = false;
                        Log.e("TAG", "failed to set public key. user token not found!");
                        return;
                    }
                    generateAsymKeys(mAsymKeys, token);
                } else {
                    isSavingPublicKey = false;
                }
            }
        }, 500);
    }

    /**
     * Starts a fresh upload of the current public key with a full retry budget; getUser() is
     * dereferenced directly, so a user must be present.
     */
    public Observable<Boolean> refreshServerKeys() {
        tries = MAX_TRIES;
        isSavingPublicKey = true;
        return generateAsymKeysSynchronous(mAsymKeys, ContextInfo.getInstance().getUserManager().getUser().getToken());
    }

    /**
     * Runs the upload on a background task and drops its Observable, so success shows only in
     * preferences and isSavingPublicKey; any Throwable clears the flag and goes to the default
     * uncaught exception handler.
     */
    public void generateAsymKeys(final KeyPair keyPair, final String token) {
        isSavingPublicKey = true;
        BackgroundExecutor.Task task = new BackgroundExecutor.Task("", 0l, "") {
            @Override
            public void execute() {
                try {
                    generateAsymKeysSynchronous(keyPair, token);
                } catch (Throwable e) {
                    isSavingPublicKey = false;
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        };
        BackgroundExecutor.execute(task);
    }

    /**
     * Saves the pair to the files directory, then registers the public key and device id with the
     * server. The returned subject emits true and completes on success, or errors once retries run
     * out; for a null keyPair it emits nothing.
     */
    private Observable<Boolean> generateAsymKeysSynchronous(final KeyPair keyPair, final String token) {
        final PublishSubject<Boolean> publishSubject = PublishSubject.create();
        if (keyPair != null) {
            mAsymCrypto.saveKeys(keyPair, context.getFilesDir());
            Repository.with().forBase().setPublicKey(token, getPublicKey(), getDeviceId())
                    .onErrorReturn(new Func1<Throwable, DrmPassword>() {
                        @Override
                        public DrmPassword call(Throwable throwable) {
                            // On failure it retries by recursion while tries is above zero,
                            // returning null so this stream emits nothing itself; the retry's
                            // result is passed on to this subject.
                            if (tries > 0) {
                                Log.e("TAG","failed to set public key, trying again. Attempt:"+tries);
                                tries--;
                                // Retries use the mAsymKeys field rather than the keyPair
                                // argument.
                                generateAsymKeysSynchronous(mAsymKeys,token).subscribe(publishSubject);
                            } else {
                                isSavingPublicKey = false;
                                Log.e("TAG","failed to set public key, no remaining attempts, trying again later:"+tries);
                                throwable.printStackTrace();
                                // The error reaches the subject of the last attempt and is passed
                                // on to the subjects of earlier attempts.
                                publishSubject.onError(throwable);
                            }
                            return null;
                        }
                    })
                    .subscribe(new Action1<DrmPassword>() {
                        @Override
                        public void call(DrmPassword drmPassword) {
                            // This null check discards the value onErrorReturn yields on failure,
                            // so only a real server reply marks the key saved.
                            if(drmPassword!=null){
                                Log.d("TAG", "public key saved on server side");
                                securityPreferences.publicKeySaved().put(true);
                                setDrmPassword(drmPassword.getPassword());
                                isSavingPublicKey = false;
                                publishSubject.onNext(true);
                                publishSubject.onCompleted();
                            }
                        }
                    });
        } else {
            isSavingPublicKey = false;
            Log.e("TAG", "Could not generate public/private key");
        }
        return publishSubject;
    }

    /**
     * Marks the public key as not registered, so the next initialize, decryptAsymData or
     * decryptSymData call uploads it again.
     */
    public void resetPublicKey(){
        securityPreferences.publicKeySaved().put(false);
    }

    private synchronized KeyPair loadAsymKeys(Context context) {
        return mAsymCrypto.loadKeys(context.getFilesDir());
    }

    public boolean isPublicKeySaved(){
        return securityPreferences.publicKeySaved().get();
    }

    public boolean isSavingPublicKey() {
        return isSavingPublicKey;
    }

    /**
     * Resolves the id in order: stored value, InstanceID, ANDROID_ID, then a random UUID; a newly
     * found value is persisted so later calls return it without these lookups.
     */
    public String getDeviceId() {
        String id = securityPreferences.deviceId().get();
        if (id == null || id.isEmpty()) {
            id = InstanceID.getInstance(this.context).getId();

            if (id == null || id.isEmpty()) {
                id = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                if (id == null || id.isEmpty()) {
                    id = UUID.randomUUID().toString();
                }

                setDeviceId(id);

            } else {
                setDeviceId(id);
            }
        }
        return id;
    }

    /**
     * Null is ignored so a failed lookup never erases a stored id.
     */
    public void setDeviceId(String deviceId) {
        if(deviceId != null){
            securityPreferences.deviceId().put(deviceId);
        }
    }


    /**
     * Decrypts the stored DRM password with the private key; any exception, including one from the
     * blocking upload inside decryptAsymData, is logged and yields null.
     */
    public String getContentPassword() {
        String password = null;
        try {
            String drmPasswordEncoded = decryptAsymData(securityPreferences.drmPassword().get());
            if (drmPasswordEncoded != null) {
                char[] drmPassword = drmPasswordEncoded.toCharArray();
                if (drmPassword != null) {
                    password = new String(drmPassword);
                }
            }
        }catch (Exception e){
            Log.e("TAG","error "+e.getMessage());
        }
        return password;
    }

    private void setDrmPassword(String password) {
        if(password != null){
            securityPreferences.drmPassword().put(password);
        }
    }

    /**
     * Base64 of the public key's encoded form, the value registered with the server; any
     * exception, such as keys not loaded yet, yields null.
     */
    public synchronized String getPublicKey() {
        try {
            return Base64.encodeBytes(mAsymKeys.getPublic().getEncoded());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null when there is no user or token. If the key is not yet registered, it blocks the
     * calling thread until the upload emits, and single() throws if that stream errors, outside
     * the try.
     */
    public synchronized String decryptAsymData(String data) {
        if(ContextInfo.getInstance().getUserManager().getUser() == null || ContextInfo.getInstance().getUserManager().getUser().getToken() == null){
            return null;
        }
        if(!securityPreferences.publicKeySaved().getOr(false)){
            boolean keySaved = generateAsymKeysSynchronous(mAsymKeys, ContextInfo.getInstance().getUserManager().getUser().getToken()).toBlocking().single();
            if(!keySaved){
                Log.e("TAG","Public key not saved on server side");
                return null;
            }
        }
        String decoded = null;
        try {
            if (!TextUtils.isEmpty(data)) {

                // Input is standard Base64 with no line breaks; the decrypted bytes become a
                // String in the platform default charset. Empty data and any decryption failure
                // both return null.
                byte[] decryptedData = mAsymCrypto.decrypt(mAsymKeys.getPrivate(), android.util.Base64.decode(data, android.util.Base64.NO_WRAP));
                String decryptedtext = new String(decryptedData);
                decoded = decryptedtext;
            }
        }catch (Exception e){
            return null;
        }
        return decoded;
    }

    /**
     * Requires a current user, since getUser() is dereferenced directly. Decrypts the stored DRM
     * password with the private key and uses it as the symmetric key for the file; returns null if
     * the password or file is missing or anything in the try throws.
     */
    public synchronized String decryptSymData(File file) {
        String token = ContextInfo.getInstance().getUserManager().getUser().getToken();
        if(token == null){
            return null;
        }
        String currentValue = null;
        try {
            if(!securityPreferences.publicKeySaved().getOr(false)){
                boolean keySaved = generateAsymKeysSynchronous(mAsymKeys, ContextInfo.getInstance().getUserManager().getUser().getToken()).toBlocking().single();
                if(!keySaved){
                    Log.e("TAG","Public key not saved on server side");
                    return null;
                }
            }
            if (!TextUtils.isEmpty(securityPreferences.drmPassword().get()) && file!=null && file.exists()) {
                SymmetricEncryption symEncryption = new SymmetricEncryption((decryptAsymData(securityPreferences.drmPassword().get())).toCharArray());
                byte[] decryptedData = symEncryption.decrypt(file);
                if(decryptedData!=null) {
                    currentValue = new String(decryptedData);
                }
            } else{
                Log.e("TAG","Trying to decrypt an empty file");
            }
        }catch (Exception e){
            Log.e("TAG","error "+e.getMessage());
        }
        return currentValue;
    }


    public void clearDatabase(){
        securityPreferences.clear();
    }
}
