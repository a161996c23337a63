/*
 * Routes each persistence request from the Realm runtime to the proxy class for one of six
 * content-model classes. Most methods run the same chain of exact equals checks against those
 * classes and forward to the proxy's static method of the same purpose, throwing the exception
 * from getMissingProxyClassException when no branch matches. Methods keyed by a Class argument
 * call checkClass first. Methods keyed by an object derive the model class from it, stepping up to
 * the superclass when the object is a proxy. The only shared state is the unmodifiable
 * MODEL_CLASSES set, built once in the static initializer; newInstance also borrows the thread's
 * RealmObjectContext for the span of one call.
 */
package io.realm;

import android.util.JsonReader;

import io.realm.annotations.RealmModule;
import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;
import io.realm.internal.SharedRealm;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class has no instance fields; all per-model knowledge sits in the if/else chains below.
 * Adding a model class means adding it to MODEL_CLASSES and to every chain, otherwise calls for
 * that class end in getMissingProxyClassException.
 */
@RealmModule
class ContentModuleRealmMediator extends RealmProxyMediator {

    /**
     * The set of model classes this mediator accepts. getModelClasses hands this same object to
     * callers, which is why it is wrapped as unmodifiable: a caller's add or remove throws instead
     * of changing what the mediator reports.
     */
    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        // A HashSet keeps no insertion order, so iterating the finished set does not follow the
        // order of the add calls below.
        Set<Class<? extends RealmModel>> modelClasses = new HashSet<Class<? extends RealmModel>>();
        modelClasses.add(com.draroren.contextcontents.model.ContentRealm.class);
        modelClasses.add(com.draroren.contextcontents.model.ContentPointsRealm.class);
        modelClasses.add(com.draroren.contextcontents.model.ContentAttemptsRealm.class);
        modelClasses.add(com.draroren.contextcontents.model.ContentOptionsRealm.class);
        modelClasses.add(com.draroren.contextcontents.model.ContentResponsesRealm.class);
        modelClasses.add(com.draroren.contextcontents.model.UserPointsRealm.class);
        // The wrapper is made only after all six adds, and the static block runs once during class
        // initialization, so no reader sees a partly filled set.
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    /**
     * Builds the schema entry for one model class by handing the shared RealmSchema to that
     * class's proxy, which does the actual work; nothing is computed here beyond choosing the
     * branch.
     */
    @Override
    public RealmObjectSchema createRealmObjectSchema(Class<? extends RealmModel> clazz, RealmSchema realmSchema) {
        checkClass(clazz);

        if (clazz.equals(com.draroren.contextcontents.model.ContentRealm.class)) {
            return ContentRealmRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.draroren.contextcontents.model.ContentPointsRealm.class)) {
            return ContentPointsRealmRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.draroren.contextcontents.model.ContentAttemptsRealm.class)) {
            return ContentAttemptsRealmRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.draroren.contextcontents.model.ContentOptionsRealm.class)) {
            return ContentOptionsRealmRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.draroren.contextcontents.model.ContentResponsesRealm.class)) {
            return ContentResponsesRealmRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.draroren.contextcontents.model.UserPointsRealm.class)) {
            return UserPointsRealmRealmProxy.createRealmObjectSchema(realmSchema);
        } else {
            // Reached when clazz equals none of the six, unless checkClass has already thrown.
            // equals compares classes exactly, so a subclass of a listed model also lands here.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Asks the matching proxy to check the table in sharedRealm against the model and return the
     * ColumnInfo it builds. allowExtraColumns is passed through unchanged, so whether extra
     * columns are tolerated is decided by each proxy, not here.
     */
    @Override
    public ColumnInfo validateTable(Class<? extends RealmModel> clazz, SharedRealm sharedRealm, boolean allowExtraColumns) {
        checkClass(clazz);

        if (clazz.equals(com.draroren.contextcontents.model.ContentRealm.class)) {
            return ContentRealmRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.draroren.contextcontents.model.ContentPointsRealm.class)) {
            return ContentPointsRealmRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.draroren.contextcontents.model.ContentAttemptsRealm.class)) {
            return ContentAttemptsRealmRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.draroren.contextcontents.model.ContentOptionsRealm.class)) {
            return ContentOptionsRealmRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.draroren.contextcontents.model.ContentResponsesRealm.class)) {
            return ContentResponsesRealmRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.draroren.contextcontents.model.UserPointsRealm.class)) {
            return UserPointsRealmRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns the list from the proxy's static getFieldNames without copying it, so the caller
     * receives whatever list object the proxy supplies.
     */
    @Override
    public List<String> getFieldNames(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        if (clazz.equals(com.draroren.contextcontents.model.ContentRealm.class)) {
            return ContentRealmRealmProxy.getFieldNames();
        } else if (clazz.equals(com.draroren.contextcontents.model.ContentPointsRealm.class)) {
            return ContentPointsRealmRealmProxy.getFieldNames();
        } else if (clazz.equals(com.draroren.contextcontents.model.ContentAttemptsRealm.class)) {
            return ContentAttemptsRealmRealmProxy.getFieldNames();
        } else if (clazz.equals(com.draroren.contextcontents.model.ContentOptionsRealm.class)) {
            return ContentOptionsRealmRealmProxy.getFieldNames();
        } else if (clazz.equals(com.draroren.contextcontents.model.ContentResponsesRealm.class)) {
            return ContentResponsesRealmRealmProxy.getFieldNames();
        } else if (clazz.equals(com.draroren.contextcontents.model.UserPointsRealm.class)) {
            return UserPointsRealmRealmProxy.getFieldNames();
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Maps a model class to its table name by asking the proxy; the name is not computed in this
     * class, so a change to a table name belongs in the proxy.
     */
    @Override
    public String getTableName(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        if (clazz.equals(com.draroren.contextcontents.model.ContentRealm.class)) {
            return ContentRealmRealmProxy.getTableName();
        } else if (clazz.equals(com.draroren.contextcontents.model.ContentPointsRealm.class)) {
            return ContentPointsRealmRealmProxy.getTableName();
        } else if (clazz.equals(com.draroren.contextcontents.model.ContentAttemptsRealm.class)) {
            return ContentAttemptsRealmRealmProxy.getTableName();
        } else if (clazz.equals(com.draroren.contextcontents.model.ContentOptionsRealm.class)) {
            return ContentOptionsRealmRealmProxy.getTableName();
        } else if (clazz.equals(com.draroren.contextcontents.model.ContentResponsesRealm.class)) {
            return ContentResponsesRealmRealmProxy.getTableName();
        } else if (clazz.equals(com.draroren.contextcontents.model.UserPointsRealm.class)) {
            return UserPointsRealmRealmProxy.getTableName();
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Creates a proxy object bound to an existing row. The proxies are built with no-argument
     * constructors, so the realm, row, column info, default-value flag and excluded fields travel
     * to them through the thread's RealmObjectContext instead of through parameters.
     */
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        // objectContext is read with get(), giving this thread's context, so a newInstance running
        // on another thread works with its own context and does not see these values.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            // The context is filled before any proxy is constructed, so a proxy that reads it
            // while being built finds this call's values. baseRealm arrives typed as Object and is
            // cast to BaseRealm here, so any other type fails with ClassCastException before a
            // proxy is made.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            // checkClass runs inside the try, so when it throws, the finally block still clears
            // the context that was just set.
            checkClass(clazz);

            if (clazz.equals(com.draroren.contextcontents.model.ContentRealm.class)) {
                return clazz.cast(new ContentRealmRealmProxy());
            } else if (clazz.equals(com.draroren.contextcontents.model.ContentPointsRealm.class)) {
                return clazz.cast(new ContentPointsRealmRealmProxy());
            } else if (clazz.equals(com.draroren.contextcontents.model.ContentAttemptsRealm.class)) {
                return clazz.cast(new ContentAttemptsRealmRealmProxy());
            } else if (clazz.equals(com.draroren.contextcontents.model.ContentOptionsRealm.class)) {
                return clazz.cast(new ContentOptionsRealmRealmProxy());
            } else if (clazz.equals(com.draroren.contextcontents.model.ContentResponsesRealm.class)) {
                return clazz.cast(new ContentResponsesRealmRealmProxy());
            } else if (clazz.equals(com.draroren.contextcontents.model.UserPointsRealm.class)) {
                return clazz.cast(new UserPointsRealmRealmProxy());
            } else {
                throw getMissingProxyClassException(clazz);
            }
        } finally {
            // Clearing in finally means a failed class check or a missing-proxy exception does not
            // leave this row and realm on the thread's context for the next newInstance call.
            objectContext.clear();
        }
    }

    /**
     * Returns the shared unmodifiable set itself, not a copy; repeated calls return the same
     * object.
     */
    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    /**
     * Copies obj into realm, or updates the stored object when update is true, through the
     * matching proxy's copyOrUpdate. The cache map of model objects to proxies is handed on
     * unchanged for the proxy to use across the objects handled in this operation. There is no
     * checkClass here; an unknown class reaches the final exception.
     */
    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // An object that is already a RealmObjectProxy is an instance of a proxy subclass, so its
        // superclass is the model class; a plain model object is used as it is. For example, a
        // ContentRealmRealmProxy instance resolves to ContentRealm.class, the same class a new
        // ContentRealm resolves to, so both take the first branch.
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        if (clazz.equals(com.draroren.contextcontents.model.ContentRealm.class)) {
            return clazz.cast(ContentRealmRealmProxy.copyOrUpdate(realm, (com.draroren.contextcontents.model.ContentRealm) obj, update, cache));
        } else if (clazz.equals(com.draroren.contextcontents.model.ContentPointsRealm.class)) {
            return clazz.cast(ContentPointsRealmRealmProxy.copyOrUpdate(realm, (com.draroren.contextcontents.model.ContentPointsRealm) obj, update, cache));
        } else if (clazz.equals(com.draroren.contextcontents.model.ContentAttemptsRealm.class)) {
            return clazz.cast(ContentAttemptsRealmRealmProxy.copyOrUpdate(realm, (com.draroren.contextcontents.model.ContentAttemptsRealm) obj, update, cache));
        } else if (clazz.equals(com.draroren.contextcontents.model.ContentOptionsRealm.class)) {
            return clazz.cast(ContentOptionsRealmRealmProxy.copyOrUpdate(realm, (com.draroren.contextcontents.model.ContentOptionsRealm) obj, update, cache));
        } else if (clazz.equals(com.draroren.contextcontents.model.ContentResponsesRealm.class)) {
            return clazz.cast(ContentResponsesRealmRealmProxy.copyOrUpdate(realm, (com.draroren.contextcontents.model.ContentResponsesRealm) obj, update, cache));
        } else if (clazz.equals(com.draroren.contextcontents.model.UserPointsRealm.class)) {
            return clazz.cast(UserPointsRealmRealmProxy.copyOrUpdate(realm, (com.draroren.contextcontents.model.UserPointsRealm) obj, update, cache));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Writes one object through the matching proxy's insert, with the same superclass step as
     * copyOrUpdate for objects that are already proxies. The caller owns the cache and may pass
     * the same map across several calls.
     */
    @Override
    public void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

        if (clazz.equals(com.draroren.contextcontents.model.ContentRealm.class)) {
            ContentRealmRealmProxy.insert(realm, (com.draroren.contextcontents.model.ContentRealm) object, cache);
        } else if (clazz.equals(com.draroren.contextcontents.model.ContentPointsRealm.class)) {
            ContentPointsRealmRealmProxy.insert(realm, (com.draroren.contextcontents.model.ContentPointsRealm) object, cache);
        } else if (clazz.equals(com.draroren.contextcontents.model.ContentAttemptsRealm.class)) {
            ContentAttemptsRealmRealmProxy.insert(realm, (com.draroren.contextcontents.model.ContentAttemptsRealm) object, cache);
        } else if (clazz.equals(com.draroren.contextcontents.model.ContentOptionsRealm.class)) {
            ContentOptionsRealmRealmProxy.insert(realm, (com.draroren.contextcontents.model.ContentOptionsRealm) object, cache);
        } else if (clazz.equals(com.draroren.contextcontents.model.ContentResponsesRealm.class)) {
            ContentResponsesRealmRealmProxy.insert(realm, (com.draroren.contextcontents.model.ContentResponsesRealm) object, cache);
        } else if (clazz.equals(com.draroren.contextcontents.model.UserPointsRealm.class)) {
            UserPointsRealmRealmProxy.insert(realm, (com.draroren.contextcontents.model.UserPointsRealm) object, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Writes a whole collection with one cache shared by every object, so an object reached more
     * than once during this call is looked up in the same map. An empty collection writes nothing
     * and throws nothing, since the first hasNext check fails.
     */
    @Override
    public void insert(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // The map is created with an initial capacity equal to the collection size, one slot per
        // object, to limit rehashing while objects are added.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        if (iterator.hasNext()) {
            // The first object's class decides how the remaining objects are inserted.
            object = iterator.next();
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            if (clazz.equals(com.draroren.contextcontents.model.ContentRealm.class)) {
                ContentRealmRealmProxy.insert(realm, (com.draroren.contextcontents.model.ContentRealm) object, cache);
            } else if (clazz.equals(com.draroren.contextcontents.model.ContentPointsRealm.class)) {
                ContentPointsRealmRealmProxy.insert(realm, (com.draroren.contextcontents.model.ContentPointsRealm) object, cache);
            } else if (clazz.equals(com.draroren.contextcontents.model.ContentAttemptsRealm.class)) {
                ContentAttemptsRealmRealmProxy.insert(realm, (com.draroren.contextcontents.model.ContentAttemptsRealm) object, cache);
            } else if (clazz.equals(com.draroren.contextcontents.model.ContentOptionsRealm.class)) {
                ContentOptionsRealmRealmProxy.insert(realm, (com.draroren.contextcontents.model.ContentOptionsRealm) object, cache);
            } else if (clazz.equals(com.draroren.contextcontents.model.ContentResponsesRealm.class)) {
                ContentResponsesRealmRealmProxy.insert(realm, (com.draroren.contextcontents.model.ContentResponsesRealm) object, cache);
            } else if (clazz.equals(com.draroren.contextcontents.model.UserPointsRealm.class)) {
                UserPointsRealmRealmProxy.insert(realm, (com.draroren.contextcontents.model.UserPointsRealm) object, cache);
            } else {
                // Thrown before any element has been written, so a collection whose first object
                // is of an unknown class leaves the realm unchanged.
                throw getMissingProxyClassException(clazz);
            }
            // The iterator has already moved past the first object, so the proxy's iterator
            // overload starts from the second element. For three ContentRealm objects, the first
            // goes through the single-object insert above and the other two through
            // ContentRealmRealmProxy.insert(realm, iterator, cache); for a one-element collection
            // this block is skipped.
            if (iterator.hasNext()) {
                if (clazz.equals(com.draroren.contextcontents.model.ContentRealm.class)) {
                    ContentRealmRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.draroren.contextcontents.model.ContentPointsRealm.class)) {
                    ContentPointsRealmRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.draroren.contextcontents.model.ContentAttemptsRealm.class)) {
                    ContentAttemptsRealmRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.draroren.contextcontents.model.ContentOptionsRealm.class)) {
                    ContentOptionsRealmRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.draroren.contextcontents.model.ContentResponsesRealm.class)) {
                    ContentResponsesRealmRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.draroren.contextcontents.model.UserPointsRealm.class)) {
                    UserPointsRealmRealmProxy.insert(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Inserts obj or updates the stored copy through the matching proxy's insertOrUpdate, using
     * the same class resolution as insert; the caller's cache is handed on unchanged.
     */
    @Override
    public void insertOrUpdate(Realm realm, RealmModel obj, Map<RealmModel, Long> cache) {
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        if (clazz.equals(com.draroren.contextcontents.model.ContentRealm.class)) {
            ContentRealmRealmProxy.insertOrUpdate(realm, (com.draroren.contextcontents.model.ContentRealm) obj, cache);
        } else if (clazz.equals(com.draroren.contextcontents.model.ContentPointsRealm.class)) {
            ContentPointsRealmRealmProxy.insertOrUpdate(realm, (com.draroren.contextcontents.model.ContentPointsRealm) obj, cache);
        } else if (clazz.equals(com.draroren.contextcontents.model.ContentAttemptsRealm.class)) {
            ContentAttemptsRealmRealmProxy.insertOrUpdate(realm, (com.draroren.contextcontents.model.ContentAttemptsRealm) obj, cache);
        } else if (clazz.equals(com.draroren.contextcontents.model.ContentOptionsRealm.class)) {
            ContentOptionsRealmRealmProxy.insertOrUpdate(realm, (com.draroren.contextcontents.model.ContentOptionsRealm) obj, cache);
        } else if (clazz.equals(com.draroren.contextcontents.model.ContentResponsesRealm.class)) {
            ContentResponsesRealmRealmProxy.insertOrUpdate(realm, (com.draroren.contextcontents.model.ContentResponsesRealm) obj, cache);
        } else if (clazz.equals(com.draroren.contextcontents.model.UserPointsRealm.class)) {
            UserPointsRealmRealmProxy.insertOrUpdate(realm, (com.draroren.contextcontents.model.UserPointsRealm) obj, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Same two-stage walk as the collection insert: the first object is handled alone, then the
     * proxy receives the iterator for the rest, and all of them share one pre-sized cache. An
     * empty collection does nothing.
     */
    @Override
    public void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        if (iterator.hasNext()) {
            // The first object's class decides how the remaining objects are inserted or updated.
            object = iterator.next();
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            if (clazz.equals(com.draroren.contextcontents.model.ContentRealm.class)) {
                ContentRealmRealmProxy.insertOrUpdate(realm, (com.draroren.contextcontents.model.ContentRealm) object, cache);
            } else if (clazz.equals(com.draroren.contextcontents.model.ContentPointsRealm.class)) {
                ContentPointsRealmRealmProxy.insertOrUpdate(realm, (com.draroren.contextcontents.model.ContentPointsRealm) object, cache);
            } else if (clazz.equals(com.draroren.contextcontents.model.ContentAttemptsRealm.class)) {
                ContentAttemptsRealmRealmProxy.insertOrUpdate(realm, (com.draroren.contextcontents.model.ContentAttemptsRealm) object, cache);
            } else if (clazz.equals(com.draroren.contextcontents.model.ContentOptionsRealm.class)) {
                ContentOptionsRealmRealmProxy.insertOrUpdate(realm, (com.draroren.contextcontents.model.ContentOptionsRealm) object, cache);
            } else if (clazz.equals(com.draroren.contextcontents.model.ContentResponsesRealm.class)) {
                ContentResponsesRealmRealmProxy.insertOrUpdate(realm, (com.draroren.contextcontents.model.ContentResponsesRealm) object, cache);
            } else if (clazz.equals(com.draroren.contextcontents.model.UserPointsRealm.class)) {
                UserPointsRealmRealmProxy.insertOrUpdate(realm, (com.draroren.contextcontents.model.UserPointsRealm) object, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // Only entered when a second element exists; the iterator is already past the first
            // object, which was handled in the chain above.
            if (iterator.hasNext()) {
                if (clazz.equals(com.draroren.contextcontents.model.ContentRealm.class)) {
                    ContentRealmRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.draroren.contextcontents.model.ContentPointsRealm.class)) {
                    ContentPointsRealmRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.draroren.contextcontents.model.ContentAttemptsRealm.class)) {
                    ContentAttemptsRealmRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.draroren.contextcontents.model.ContentOptionsRealm.class)) {
                    ContentOptionsRealmRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.draroren.contextcontents.model.ContentResponsesRealm.class)) {
                    ContentResponsesRealmRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.draroren.contextcontents.model.UserPointsRealm.class)) {
                    UserPointsRealmRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Creates or updates an object of clazz from a JSONObject by delegating to the proxy; update
     * is passed through unchanged, and any JSONException from the proxy reaches the caller as is.
     */
    @Override
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json, boolean update)
        throws JSONException {
        checkClass(clazz);

        if (clazz.equals(com.draroren.contextcontents.model.ContentRealm.class)) {
            return clazz.cast(ContentRealmRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.draroren.contextcontents.model.ContentPointsRealm.class)) {
            return clazz.cast(ContentPointsRealmRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.draroren.contextcontents.model.ContentAttemptsRealm.class)) {
            return clazz.cast(ContentAttemptsRealmRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.draroren.contextcontents.model.ContentOptionsRealm.class)) {
            return clazz.cast(ContentOptionsRealmRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.draroren.contextcontents.model.ContentResponsesRealm.class)) {
            return clazz.cast(ContentResponsesRealmRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.draroren.contextcontents.model.UserPointsRealm.class)) {
            return clazz.cast(UserPointsRealmRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Builds a new object of clazz by reading from an Android JsonReader through the proxy. Unlike
     * the JSONObject path it takes no update flag, and an IOException from reading propagates to
     * the caller.
     */
    @Override
    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader)
        throws IOException {
        checkClass(clazz);

        if (clazz.equals(com.draroren.contextcontents.model.ContentRealm.class)) {
            return clazz.cast(ContentRealmRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.draroren.contextcontents.model.ContentPointsRealm.class)) {
            return clazz.cast(ContentPointsRealmRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.draroren.contextcontents.model.ContentAttemptsRealm.class)) {
            return clazz.cast(ContentAttemptsRealmRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.draroren.contextcontents.model.ContentOptionsRealm.class)) {
            return clazz.cast(ContentOptionsRealmRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.draroren.contextcontents.model.ContentResponsesRealm.class)) {
            return clazz.cast(ContentResponsesRealmRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.draroren.contextcontents.model.UserPointsRealm.class)) {
            return clazz.cast(UserPointsRealmRealmProxy.createUsingJsonStream(realm, reader));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Produces a standalone copy of a managed object through the proxy's createDetachedCopy,
     * always starting at depth 0 and passing maxDepth and the cache on unchanged, so how deep
     * references are followed is decided by the proxy.
     */
    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // realmObject is expected to be a generated proxy, whose superclass is the model class
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        if (clazz.equals(com.draroren.contextcontents.model.ContentRealm.class)) {
            return clazz.cast(ContentRealmRealmProxy.createDetachedCopy((com.draroren.contextcontents.model.ContentRealm) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.draroren.contextcontents.model.ContentPointsRealm.class)) {
            return clazz.cast(ContentPointsRealmRealmProxy.createDetachedCopy((com.draroren.contextcontents.model.ContentPointsRealm) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.draroren.contextcontents.model.ContentAttemptsRealm.class)) {
            return clazz.cast(ContentAttemptsRealmRealmProxy.createDetachedCopy((com.draroren.contextcontents.model.ContentAttemptsRealm) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.draroren.contextcontents.model.ContentOptionsRealm.class)) {
            return clazz.cast(ContentOptionsRealmRealmProxy.createDetachedCopy((com.draroren.contextcontents.model.ContentOptionsRealm) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.draroren.contextcontents.model.ContentResponsesRealm.class)) {
            return clazz.cast(ContentResponsesRealmRealmProxy.createDetachedCopy((com.draroren.contextcontents.model.ContentResponsesRealm) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.draroren.contextcontents.model.UserPointsRealm.class)) {
            return clazz.cast(UserPointsRealmRealmProxy.createDetachedCopy((com.draroren.contextcontents.model.UserPointsRealm) realmObject, 0, maxDepth, cache));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns a fixed true, independent of any model class or state.
     */
    @Override
    public boolean transformerApplied() {
        return true;
    }
}
