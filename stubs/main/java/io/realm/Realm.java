// Stand-in for Realm's Realm: in-memory replacement. Each configuration names an in-memory store
// (under the files dir given to init), so every instance opened with the same configuration in one
// app run sees the same data. Instances are cached per thread and counted like Realm's; writes
// need a transaction, which one writer at a time holds.
package io.realm;

import android.content.Context;

import io.realm.annotations.RealmModule;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class Realm implements Closeable {

    /** The work of executeTransaction, run inside the write transaction. */
    public interface Transaction {
        void execute(Realm realm);
    }

    /** The module of the app's own classes; like every module here it takes classes as used. */
    @RealmModule(allClasses = true)
    private static final class DefaultRealmModule {
    }

    private static String filesDir;
    private static RealmConfiguration defaultConfiguration;

    private final RealmStore store;
    /** How many getInstance calls on this thread the instance still serves. */
    int references;
    private boolean closed;

    Realm(RealmStore store) {
        this.store = store;
    }

    /** Remembers the context's files dir for the stores and sets the default configuration. */
    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        filesDir = context.getFilesDir().getAbsolutePath();
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    static synchronized String filesDir() {
        if (filesDir == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
        }
        return filesDir;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return getInstance(configuration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        return RealmStore.open(configuration).acquire();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Object getDefaultModule() {
        return new DefaultRealmModule();
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    public void beginTransaction() {
        checkOpen();
        store.beginWrite(this);
    }

    public boolean isInTransaction() {
        checkOpen();
        return store.inWrite(this);
    }

    /** Commits, then calls the change listeners of results whose content changed. */
    public void commitTransaction() {
        checkOpen();
        store.commitWrite(this);
    }

    /**
     * Runs the transaction and commits it; if it throws, every change it made is undone and the
     * exception is passed on.
     */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            if (store.inWrite(this)) {
                store.rollbackWrite(this);
            }
            throw e;
        }
        if (store.inWrite(this)) {
            commitTransaction();
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        RealmObjectSchema objectSchema;
        synchronized (store) {
            // Any class is registered on first use here, while Realm throws when the class is not
            // part of the configuration's schema.
            objectSchema = store.schema.register(clazz);
        }
        return new RealmQuery<>(store, this, objectSchema, clazz::cast);
    }

    /** Stores a copy of the object (and of the objects it links) and returns the stored instance. */
    public <E extends RealmModel> E copyToRealm(E object) {
        return copy(object, false);
    }

    public <E extends RealmModel> List<E> copyToRealm(Iterable<E> objects) {
        return copyAll(objects, false);
    }

    /**
     * Like copyToRealm, but an object whose @PrimaryKey value is already stored overwrites that
     * stored object, which is returned.
     */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        return copy(object, true);
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        return copyAll(objects, true);
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmModel> E copy(E object, boolean update) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        checkOpen();
        synchronized (store) {
            store.checkWrite(this);
            return (E) store.copyIn(object, update, new IdentityHashMap<>());
        }
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmModel> List<E> copyAll(Iterable<E> objects, boolean update) {
        List<E> stored = new ArrayList<>();
        if (objects == null) {
            return stored;
        }
        checkOpen();
        synchronized (store) {
            store.checkWrite(this);
            Map<Object, Object> done = new IdentityHashMap<>();
            for (E object : objects) {
                if (object == null) {
                    throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
                }
                stored.add((E) store.copyIn(object, update, done));
            }
        }
        return stored;
    }

    /** Deletes every stored object of the class. */
    public void delete(Class<? extends RealmModel> clazz) {
        checkOpen();
        synchronized (store) {
            store.checkWrite(this);
            store.remove(new ArrayList<>(store.table(RealmStore.className(clazz))));
        }
    }

    /**
     * Gives back one getInstance of this thread; the last one closes the instance (undoing an open
     * transaction and dropping its results' listeners).
     */
    @Override
    public void close() {
        // Closing a closed instance throws here, while Realm only logs a warning. The thread is
        // not checked here, while Realm throws when closing from another thread.
        checkOpen();
        if (--references > 0) {
            return;
        }
        closed = true;
        store.released(this);
    }
}
