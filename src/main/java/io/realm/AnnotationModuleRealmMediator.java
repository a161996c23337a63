/*
 * Dispatches Realm's per-class persistence requests to the proxy classes of three model types:
 * AnnotationRealm, BookDataRealm and MarkRealm. Most overrides resolve a model class, compare it
 * with each of the three types in turn, and forward to the matching proxy's static method of the
 * same name. Any other class ends in the base class's missing-proxy exception. Class-keyed methods
 * call checkClass before comparing, while object-keyed methods derive the class from the
 * instance's runtime class or its superclass. MODEL_CLASSES is the fixed set the mediator reports
 * to Realm.
 */
package io.realm;

import android.util.JsonReader;

import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmObjectProxy;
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
class AnnotationModuleRealmMediator extends io.realm.internal.RealmProxyMediator {

    /**
     * Built once in the static block and wrapped with Collections.unmodifiableSet, so the three
     * entries cannot be changed through getModelClasses.
     */
    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        Set<Class<? extends RealmModel>> modelClasses = new HashSet<Class<? extends RealmModel>>();
        modelClasses.add(com.draroren.epublib.model.AnnotationRealm.class);
        modelClasses.add(com.draroren.epublib.model.BookDataRealm.class);
        modelClasses.add(com.draroren.epublib.model.MarkRealm.class);
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    @Override
    public RealmObjectSchema createRealmObjectSchema(Class<? extends RealmModel> clazz, RealmSchema realmSchema) {
        checkClass(clazz);

        // Class.equals matches exact types only, so a subclass of a model type matches no branch
        // and reaches the missing-proxy exception.
        if (clazz.equals(com.draroren.epublib.model.AnnotationRealm.class)) {
            return AnnotationRealmRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.draroren.epublib.model.BookDataRealm.class)) {
            return BookDataRealmRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.draroren.epublib.model.MarkRealm.class)) {
            return MarkRealmRealmProxy.createRealmObjectSchema(realmSchema);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Hands validation of the stored table to the matching proxy, passing allowExtraColumns
     * through unchanged, and returns the proxy's ColumnInfo as is.
     */
    @Override
    public ColumnInfo validateTable(Class<? extends RealmModel> clazz, SharedRealm sharedRealm, boolean allowExtraColumns) {
        checkClass(clazz);

        if (clazz.equals(com.draroren.epublib.model.AnnotationRealm.class)) {
            return AnnotationRealmRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.draroren.epublib.model.BookDataRealm.class)) {
            return BookDataRealmRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.draroren.epublib.model.MarkRealm.class)) {
            return MarkRealmRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns the proxy's own list of field names for the class; the list is passed back without
     * being copied here.
     */
    @Override
    public List<String> getFieldNames(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        if (clazz.equals(com.draroren.epublib.model.AnnotationRealm.class)) {
            return AnnotationRealmRealmProxy.getFieldNames();
        } else if (clazz.equals(com.draroren.epublib.model.BookDataRealm.class)) {
            return BookDataRealmRealmProxy.getFieldNames();
        } else if (clazz.equals(com.draroren.epublib.model.MarkRealm.class)) {
            return MarkRealmRealmProxy.getFieldNames();
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Maps a model class to the table name its proxy reports, for example AnnotationRealm to
     * whatever AnnotationRealmRealmProxy.getTableName returns.
     */
    @Override
    public String getTableName(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        if (clazz.equals(com.draroren.epublib.model.AnnotationRealm.class)) {
            return AnnotationRealmRealmProxy.getTableName();
        } else if (clazz.equals(com.draroren.epublib.model.BookDataRealm.class)) {
            return BookDataRealmRealmProxy.getTableName();
        } else if (clazz.equals(com.draroren.epublib.model.MarkRealm.class)) {
            return MarkRealmRealmProxy.getTableName();
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        // The context object carries realm, row, column info and field options while a no-argument
        // proxy is constructed. The finally block clears it even when checkClass or the
        // missing-proxy branch throws, so later object creation does not pick up these values.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
                // The context is filled before checkClass, so a rejected class still passes
                // through the clear in finally.
                objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
                checkClass(clazz);

                if (clazz.equals(com.draroren.epublib.model.AnnotationRealm.class)) {
                    // Each proxy is an instance of its model type, which is why clazz.cast accepts
                    // it as E.
                    return clazz.cast(new AnnotationRealmRealmProxy());
                } else if (clazz.equals(com.draroren.epublib.model.BookDataRealm.class)) {
                    return clazz.cast(new BookDataRealmRealmProxy());
                } else if (clazz.equals(com.draroren.epublib.model.MarkRealm.class)) {
                    return clazz.cast(new MarkRealmRealmProxy());
                } else {
                    throw getMissingProxyClassException(clazz);
                }
        } finally {
            objectContext.clear();
        }
    }

    /**
     * Hands back the shared unmodifiable set itself rather than a copy.
     */
    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (obj instanceof RealmObjectProxy) ? (Class<E>) obj.getClass().getSuperclass() : (Class<E>) obj.getClass();

        // copyOrUpdate does not call checkClass, so an unknown type goes straight to the
        // missing-proxy exception. The update flag and cache map reach the proxy unchanged.
        if (clazz.equals(com.draroren.epublib.model.AnnotationRealm.class)) {
            com.draroren.epublib.model.AnnotationRealm object = (com.draroren.epublib.model.AnnotationRealm) obj;
            com.draroren.epublib.model.AnnotationRealm realmResult = AnnotationRealmRealmProxy.copyOrUpdate(realm, object, update, cache);
            return clazz.cast(realmResult);
        } else if (clazz.equals(com.draroren.epublib.model.BookDataRealm.class)) {
            com.draroren.epublib.model.BookDataRealm object = (com.draroren.epublib.model.BookDataRealm) obj;
            com.draroren.epublib.model.BookDataRealm realmResult = BookDataRealmRealmProxy.copyOrUpdate(realm, object, update, cache);
            return clazz.cast(realmResult);
        } else if (clazz.equals(com.draroren.epublib.model.MarkRealm.class)) {
            com.draroren.epublib.model.MarkRealm object = (com.draroren.epublib.model.MarkRealm) obj;
            com.draroren.epublib.model.MarkRealm realmResult = MarkRealmRealmProxy.copyOrUpdate(realm, object, update, cache);
            return clazz.cast(realmResult);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Single-object insert. The caller's cache is passed through untouched, so several calls can
     * share one cache.
     */
    @Override
    public void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        @SuppressWarnings("unchecked") Class<? extends RealmModel> clazz = (Class<? extends RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass()
                : object.getClass());

        if (clazz.equals(com.draroren.epublib.model.AnnotationRealm.class)) {
            AnnotationRealmRealmProxy.insert(realm, (com.draroren.epublib.model.AnnotationRealm) object, cache);
        } else if (clazz.equals(com.draroren.epublib.model.BookDataRealm.class)) {
            BookDataRealmRealmProxy.insert(realm, (com.draroren.epublib.model.BookDataRealm) object, cache);
        } else if (clazz.equals(com.draroren.epublib.model.MarkRealm.class)) {
            MarkRealmRealmProxy.insert(realm, (com.draroren.epublib.model.MarkRealm) object, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Routes the whole collection by the class of its first element. That element goes through the
     * proxy's single-object insert, then the iterator, already advanced past it, goes to the same
     * proxy for the rest. Later elements are not checked here, so the collection must hold a
     * single model type. An empty collection inserts nothing and returns.
     */
    @Override
    public void insert(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // Sized by objects.size(). The same map is passed to both the first-element insert and the
        // bulk insert. For three MarkRealm objects m1, m2 and m3, m1 goes to
        // MarkRealmRealmProxy.insert(realm, m1, cache), then the iterator, positioned at m2,
        // follows with that cache.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // This cast is correct because obj is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            if (clazz.equals(com.draroren.epublib.model.AnnotationRealm.class)) {
                AnnotationRealmRealmProxy.insert(realm, (com.draroren.epublib.model.AnnotationRealm) object, cache);
            } else if (clazz.equals(com.draroren.epublib.model.BookDataRealm.class)) {
                BookDataRealmRealmProxy.insert(realm, (com.draroren.epublib.model.BookDataRealm) object, cache);
            } else if (clazz.equals(com.draroren.epublib.model.MarkRealm.class)) {
                MarkRealmRealmProxy.insert(realm, (com.draroren.epublib.model.MarkRealm) object, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // Guarded so a one-element collection never hands the proxy an exhausted iterator.
            if (iterator.hasNext()) {
                if (clazz.equals(com.draroren.epublib.model.AnnotationRealm.class)) {
                    AnnotationRealmRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.draroren.epublib.model.BookDataRealm.class)) {
                    BookDataRealmRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.draroren.epublib.model.MarkRealm.class)) {
                    MarkRealmRealmProxy.insert(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Resolves the class the same way as the single-object insert, but forwards to the proxy's
     * insertOrUpdate with the caller's cache.
     */
    @Override
    public void insertOrUpdate(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        @SuppressWarnings("unchecked") Class<? extends RealmModel> clazz = (Class<? extends RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass()
                : object.getClass());

        if (clazz.equals(com.draroren.epublib.model.AnnotationRealm.class)) {
            AnnotationRealmRealmProxy.insertOrUpdate(realm, (com.draroren.epublib.model.AnnotationRealm) object, cache);
        } else if (clazz.equals(com.draroren.epublib.model.BookDataRealm.class)) {
            BookDataRealmRealmProxy.insertOrUpdate(realm, (com.draroren.epublib.model.BookDataRealm) object, cache);
        } else if (clazz.equals(com.draroren.epublib.model.MarkRealm.class)) {
            MarkRealmRealmProxy.insertOrUpdate(realm, (com.draroren.epublib.model.MarkRealm) object, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Same first-element routing as the collection insert, but every call goes to insertOrUpdate.
     * The first element and the remaining iterator share one cache sized by objects.size().
     */
    @Override
    public void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // This cast is correct because obj is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            if (clazz.equals(com.draroren.epublib.model.AnnotationRealm.class)) {
                AnnotationRealmRealmProxy.insertOrUpdate(realm, (com.draroren.epublib.model.AnnotationRealm) object, cache);
            } else if (clazz.equals(com.draroren.epublib.model.BookDataRealm.class)) {
                BookDataRealmRealmProxy.insertOrUpdate(realm, (com.draroren.epublib.model.BookDataRealm) object, cache);
            } else if (clazz.equals(com.draroren.epublib.model.MarkRealm.class)) {
                MarkRealmRealmProxy.insertOrUpdate(realm, (com.draroren.epublib.model.MarkRealm) object, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // Skipped when the collection held only its first element, which has already been
            // written above.
            if (iterator.hasNext()) {
                if (clazz.equals(com.draroren.epublib.model.AnnotationRealm.class)) {
                    AnnotationRealmRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.draroren.epublib.model.BookDataRealm.class)) {
                    BookDataRealmRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.draroren.epublib.model.MarkRealm.class)) {
                    MarkRealmRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * The update flag goes to the proxy unchanged. A JSONException raised while reading json
     * propagates to the caller, and clazz.cast checks the proxy's result against the requested
     * type.
     */
    @Override
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json, boolean update)
        throws JSONException {
        checkClass(clazz);

        if (clazz.equals(com.draroren.epublib.model.AnnotationRealm.class)) {
            return clazz.cast(AnnotationRealmRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.draroren.epublib.model.BookDataRealm.class)) {
            return clazz.cast(BookDataRealmRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.draroren.epublib.model.MarkRealm.class)) {
            return clazz.cast(MarkRealmRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Builds the object from the JsonReader through the proxy. An IOException from reading
     * propagates to the caller.
     */
    @Override
    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader)
        throws IOException {
        checkClass(clazz);

        if (clazz.equals(com.draroren.epublib.model.AnnotationRealm.class)) {
            return clazz.cast(AnnotationRealmRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.draroren.epublib.model.BookDataRealm.class)) {
            return clazz.cast(BookDataRealmRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.draroren.epublib.model.MarkRealm.class)) {
            return clazz.cast(MarkRealmRealmProxy.createUsingJsonStream(realm, reader));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * The class is always taken from the superclass, so realmObject must be a proxy instance. An
     * AnnotationRealmRealmProxy resolves to AnnotationRealm, whereas a plain model object resolves
     * to its parent type and reaches the missing-proxy exception.
     */
    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, io.realm.internal.RealmObjectProxy.CacheData<RealmModel>> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        if (clazz.equals(com.draroren.epublib.model.AnnotationRealm.class)) {
            // Copying starts at depth 0 against the caller's maxDepth, with the caller's cache
            // shared across the copy.
            return clazz.cast(AnnotationRealmRealmProxy.createDetachedCopy((com.draroren.epublib.model.AnnotationRealm) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.draroren.epublib.model.BookDataRealm.class)) {
            return clazz.cast(BookDataRealmRealmProxy.createDetachedCopy((com.draroren.epublib.model.BookDataRealm) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.draroren.epublib.model.MarkRealm.class)) {
            return clazz.cast(MarkRealmRealmProxy.createDetachedCopy((com.draroren.epublib.model.MarkRealm) realmObject, 0, maxDepth, cache));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns a constant true; nothing here varies it.
     */
    @Override
    public boolean transformerApplied() {
        return true;
    }
}
