/*
 * Routes each Realm schema, object-creation, copy, insert and JSON request to the proxy class of
 * one of three model types: AccessPlanRealm, UserRealm or BadgeRealm. Every method compares the
 * model class by equality against the three in a fixed order, calls the matching static proxy
 * method, and throws the base class's missing-proxy exception for any other class. The fixed model
 * set lives in MODEL_CLASSES and is the only state kept here. Object-based methods first resolve a
 * managed proxy back to its model class, because a managed instance's runtime class is the proxy
 * subclass.
 */
package io.realm;

import android.util.JsonReader;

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

@io.realm.annotations.RealmModule
class UserModuleRealmMediator extends RealmProxyMediator {

    /**
     * The three model classes this module handles, built once when the class loads. It is wrapped
     * as unmodifiable, so a caller of getModelClasses cannot add or remove a type. The same
     * instance is returned on every call, and a HashSet gives no iteration order.
     */
    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        Set<Class<? extends RealmModel>> modelClasses = new HashSet<Class<? extends RealmModel>>();
        modelClasses.add(com.draroren.contextuserb2c.model.AccessPlanRealm.class);
        modelClasses.add(com.draroren.contextuserb2c.model.UserRealm.class);
        modelClasses.add(com.draroren.contextuserb2c.model.BadgeRealm.class);
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    @Override
    public RealmObjectSchema createRealmObjectSchema(Class<? extends RealmModel> clazz, RealmSchema realmSchema) {
        // Runs the base class's check on clazz before any dispatch, so the same entry check
        // applies as in the other class-keyed methods.
        checkClass(clazz);

        if (clazz.equals(com.draroren.contextuserb2c.model.AccessPlanRealm.class)) {
            return io.realm.AccessPlanRealmRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.draroren.contextuserb2c.model.UserRealm.class)) {
            return io.realm.UserRealmRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.draroren.contextuserb2c.model.BadgeRealm.class)) {
            return io.realm.BadgeRealmRealmProxy.createRealmObjectSchema(realmSchema);
        } else {
            // A class outside the three, including a subclass of one of them, matches no branch
            // because the tests use equals and not isAssignableFrom.
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public ColumnInfo validateTable(Class<? extends RealmModel> clazz, SharedRealm sharedRealm, boolean allowExtraColumns) {
        checkClass(clazz);

        if (clazz.equals(com.draroren.contextuserb2c.model.AccessPlanRealm.class)) {
            return io.realm.AccessPlanRealmRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.draroren.contextuserb2c.model.UserRealm.class)) {
            return io.realm.UserRealmRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.draroren.contextuserb2c.model.BadgeRealm.class)) {
            return io.realm.BadgeRealmRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public List<String> getFieldNames(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        if (clazz.equals(com.draroren.contextuserb2c.model.AccessPlanRealm.class)) {
            return io.realm.AccessPlanRealmRealmProxy.getFieldNames();
        } else if (clazz.equals(com.draroren.contextuserb2c.model.UserRealm.class)) {
            return io.realm.UserRealmRealmProxy.getFieldNames();
        } else if (clazz.equals(com.draroren.contextuserb2c.model.BadgeRealm.class)) {
            return io.realm.BadgeRealmRealmProxy.getFieldNames();
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public String getTableName(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        if (clazz.equals(com.draroren.contextuserb2c.model.AccessPlanRealm.class)) {
            return io.realm.AccessPlanRealmRealmProxy.getTableName();
        } else if (clazz.equals(com.draroren.contextuserb2c.model.UserRealm.class)) {
            return io.realm.UserRealmRealmProxy.getTableName();
        } else if (clazz.equals(com.draroren.contextuserb2c.model.BadgeRealm.class)) {
            return io.realm.BadgeRealmRealmProxy.getTableName();
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * The proxy constructors take no arguments, so the realm, row, column info, default-value flag
     * and excluded fields reach the new proxy through the shared object context, set just before
     * construction.
     */
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            // This must happen before the proxy is constructed, or the constructor would see an
            // empty or stale context.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            checkClass(clazz);

            if (clazz.equals(com.draroren.contextuserb2c.model.AccessPlanRealm.class)) {
                return clazz.cast(new io.realm.AccessPlanRealmRealmProxy());
            } else if (clazz.equals(com.draroren.contextuserb2c.model.UserRealm.class)) {
                return clazz.cast(new io.realm.UserRealmRealmProxy());
            } else if (clazz.equals(com.draroren.contextuserb2c.model.BadgeRealm.class)) {
                return clazz.cast(new io.realm.BadgeRealmRealmProxy());
            } else {
                throw getMissingProxyClassException(clazz);
            }
        } finally {
            // Clearing in finally keeps this call's row and realm out of the next construction,
            // even when checkClass or the class match throws.
            objectContext.clear();
        }
    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // A managed object is a proxy subclass, so its superclass is the model class. For example,
        // a UserRealmRealmProxy instance resolves to UserRealm, while a plain unmanaged UserRealm
        // resolves to itself. There is no checkClass call here, so an unrecognised class only
        // fails at the final else.
        Class<?> clazz = (obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass();

        if (clazz.equals(com.draroren.contextuserb2c.model.AccessPlanRealm.class)) {
            return (E) clazz.cast(io.realm.AccessPlanRealmRealmProxy.copyOrUpdate(realm, (com.draroren.contextuserb2c.model.AccessPlanRealm) obj, update, cache));
        } else if (clazz.equals(com.draroren.contextuserb2c.model.UserRealm.class)) {
            return (E) clazz.cast(io.realm.UserRealmRealmProxy.copyOrUpdate(realm, (com.draroren.contextuserb2c.model.UserRealm) obj, update, cache));
        } else if (clazz.equals(com.draroren.contextuserb2c.model.BadgeRealm.class)) {
            return (E) clazz.cast(io.realm.BadgeRealmRealmProxy.copyOrUpdate(realm, (com.draroren.contextuserb2c.model.BadgeRealm) obj, update, cache));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        // Resolves the model class the same way as copyOrUpdate. The cache is passed through, so
        // the proxy can record the objects it has already written.
        Class<?> clazz = (object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass();

        if (clazz.equals(com.draroren.contextuserb2c.model.AccessPlanRealm.class)) {
            io.realm.AccessPlanRealmRealmProxy.insert(realm, (com.draroren.contextuserb2c.model.AccessPlanRealm) object, cache);
        } else if (clazz.equals(com.draroren.contextuserb2c.model.UserRealm.class)) {
            io.realm.UserRealmRealmProxy.insert(realm, (com.draroren.contextuserb2c.model.UserRealm) object, cache);
        } else if (clazz.equals(com.draroren.contextuserb2c.model.BadgeRealm.class)) {
            io.realm.BadgeRealmRealmProxy.insert(realm, (com.draroren.contextuserb2c.model.BadgeRealm) object, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public void insert(Realm realm, Collection<? extends RealmModel> objects) {
        // The cache is sized to the collection and shared by every insert in this call. For an
        // empty collection the loop never runs and nothing is written.
        Iterator<? extends RealmModel> iterator = objects.iterator();
        Class<?> clazz = null;
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        while (iterator.hasNext()) {
            RealmModel object = iterator.next();
            // Only the first element fixes clazz, so every later element is handed to that class's
            // proxy.
            if (clazz == null) {
                clazz = (object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass();
            }
            if (clazz.equals(com.draroren.contextuserb2c.model.AccessPlanRealm.class)) {
                io.realm.AccessPlanRealmRealmProxy.insert(realm, (com.draroren.contextuserb2c.model.AccessPlanRealm) object, cache);
            } else if (clazz.equals(com.draroren.contextuserb2c.model.UserRealm.class)) {
                io.realm.UserRealmRealmProxy.insert(realm, (com.draroren.contextuserb2c.model.UserRealm) object, cache);
            } else if (clazz.equals(com.draroren.contextuserb2c.model.BadgeRealm.class)) {
                io.realm.BadgeRealmRealmProxy.insert(realm, (com.draroren.contextuserb2c.model.BadgeRealm) object, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // A one-element collection ends here after the single insert.
            if (!iterator.hasNext()) {
                return;
            }
            if (clazz.equals(com.draroren.contextuserb2c.model.AccessPlanRealm.class)) {
                // The iterator already sits past the first element, so the proxy's bulk insert
                // takes the remaining elements. For five objects, one is inserted above and four
                // are handled here.
                io.realm.AccessPlanRealmRealmProxy.insert(realm, iterator, cache);
            } else if (clazz.equals(com.draroren.contextuserb2c.model.UserRealm.class)) {
                io.realm.UserRealmRealmProxy.insert(realm, iterator, cache);
            } else if (clazz.equals(com.draroren.contextuserb2c.model.BadgeRealm.class)) {
                io.realm.BadgeRealmRealmProxy.insert(realm, iterator, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // The bulk call has consumed the iterator, so the loop is left at once instead of
            // testing hasNext again.
            break;
        }
    }

    @Override
    public void insertOrUpdate(Realm realm, RealmModel obj, Map<RealmModel, Long> cache) {
        // Uses the same proxy-to-model resolution as insert, then calls the proxy's
        // insertOrUpdate.
        Class<?> clazz = (obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass();

        if (clazz.equals(com.draroren.contextuserb2c.model.AccessPlanRealm.class)) {
            io.realm.AccessPlanRealmRealmProxy.insertOrUpdate(realm, (com.draroren.contextuserb2c.model.AccessPlanRealm) obj, cache);
        } else if (clazz.equals(com.draroren.contextuserb2c.model.UserRealm.class)) {
            io.realm.UserRealmRealmProxy.insertOrUpdate(realm, (com.draroren.contextuserb2c.model.UserRealm) obj, cache);
        } else if (clazz.equals(com.draroren.contextuserb2c.model.BadgeRealm.class)) {
            io.realm.BadgeRealmRealmProxy.insertOrUpdate(realm, (com.draroren.contextuserb2c.model.BadgeRealm) obj, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
        // Follows the same plan as the bulk insert above. The class comes from the first element,
        // that element is written alone, and the rest of the iterator goes to the proxy's bulk
        // insertOrUpdate, all sharing one cache.
        Iterator<? extends RealmModel> iterator = objects.iterator();
        Class<?> clazz = null;
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        while (iterator.hasNext()) {
            RealmModel object = iterator.next();
            if (clazz == null) {
                clazz = (object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass();
            }
            if (clazz.equals(com.draroren.contextuserb2c.model.AccessPlanRealm.class)) {
                io.realm.AccessPlanRealmRealmProxy.insertOrUpdate(realm, (com.draroren.contextuserb2c.model.AccessPlanRealm) object, cache);
            } else if (clazz.equals(com.draroren.contextuserb2c.model.UserRealm.class)) {
                io.realm.UserRealmRealmProxy.insertOrUpdate(realm, (com.draroren.contextuserb2c.model.UserRealm) object, cache);
            } else if (clazz.equals(com.draroren.contextuserb2c.model.BadgeRealm.class)) {
                io.realm.BadgeRealmRealmProxy.insertOrUpdate(realm, (com.draroren.contextuserb2c.model.BadgeRealm) object, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // Returns after a single element, because there is no remainder to pass on.
            if (!iterator.hasNext()) {
                return;
            }
            if (clazz.equals(com.draroren.contextuserb2c.model.AccessPlanRealm.class)) {
                io.realm.AccessPlanRealmRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(com.draroren.contextuserb2c.model.UserRealm.class)) {
                io.realm.UserRealmRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(com.draroren.contextuserb2c.model.BadgeRealm.class)) {
                io.realm.BadgeRealmRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // Leaves the loop because the proxy call has drained the iterator.
            break;
        }
    }

    @Override
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // The update flag is passed to the proxy unchanged. A JSONException from the proxy reaches
        // the caller as is.
        checkClass(clazz);

        if (clazz.equals(com.draroren.contextuserb2c.model.AccessPlanRealm.class)) {
            return clazz.cast(io.realm.AccessPlanRealmRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.draroren.contextuserb2c.model.UserRealm.class)) {
            return clazz.cast(io.realm.UserRealmRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.draroren.contextuserb2c.model.BadgeRealm.class)) {
            return clazz.cast(io.realm.BadgeRealmRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader)
        throws IOException {
        // The reader is handed straight to the proxy, which reads from its current position. An
        // IOException from reading is not caught here.
        checkClass(clazz);

        if (clazz.equals(com.draroren.contextuserb2c.model.AccessPlanRealm.class)) {
            return clazz.cast(io.realm.AccessPlanRealmRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.draroren.contextuserb2c.model.UserRealm.class)) {
            return clazz.cast(io.realm.UserRealmRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.draroren.contextuserb2c.model.BadgeRealm.class)) {
            return clazz.cast(io.realm.BadgeRealmRealmProxy.createUsingJsonStream(realm, reader));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // Takes the superclass unconditionally, so realmObject is expected to be a managed proxy
        // instance whose parent is one of the three models.
        Class<?> clazz = realmObject.getClass().getSuperclass();

        if (clazz.equals(com.draroren.contextuserb2c.model.AccessPlanRealm.class)) {
            // The copy starts at depth 0 and goes down to maxDepth. The shared cache holds the
            // copies already made during this call.
            return (E) clazz.cast(io.realm.AccessPlanRealmRealmProxy.createDetachedCopy((com.draroren.contextuserb2c.model.AccessPlanRealm) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.draroren.contextuserb2c.model.UserRealm.class)) {
            return (E) clazz.cast(io.realm.UserRealmRealmProxy.createDetachedCopy((com.draroren.contextuserb2c.model.UserRealm) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.draroren.contextuserb2c.model.BadgeRealm.class)) {
            return (E) clazz.cast(io.realm.BadgeRealmRealmProxy.createDetachedCopy((com.draroren.contextuserb2c.model.BadgeRealm) realmObject, 0, maxDepth, cache));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public boolean transformerApplied() {
        return true;
    }
}
