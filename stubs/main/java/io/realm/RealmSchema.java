// Stand-in for Realm's RealmSchema: in-memory replacement, the classes a store knows by name. A
// model class is added when it is first used (or listed in a module's classes); a migration can
// create, look up and remove classes.
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

public class RealmSchema {

    private final RealmStore store;
    private final Map<String, RealmObjectSchema> classes = new LinkedHashMap<>();

    RealmSchema(RealmStore store) {
        this.store = store;
    }

    public boolean contains(String className) {
        synchronized (store) {
            return classes.containsKey(className);
        }
    }

    /** The class's schema, or null if the store does not know the class. */
    public RealmObjectSchema get(String className) {
        synchronized (store) {
            return classes.get(className);
        }
    }

    public RealmObjectSchema create(String className) {
        synchronized (store) {
            if (classes.containsKey(className)) {
                throw new IllegalArgumentException("Class already exists: " + className);
            }
            RealmObjectSchema objectSchema = new RealmObjectSchema(store, className);
            classes.put(className, objectSchema);
            return objectSchema;
        }
    }

    /** Removes the class and deletes its stored objects. */
    public void remove(String className) {
        synchronized (store) {
            if (classes.remove(className) == null) {
                throw new IllegalArgumentException("Class does not exist: " + className);
            }
            store.removeClass(className);
        }
    }

    /** The schema of a model class, read from its fields the first time. Called under the store lock. */
    RealmObjectSchema register(Class<?> modelClass) {
        String className = RealmStore.className(modelClass);
        RealmObjectSchema objectSchema = classes.get(className);
        if (objectSchema == null) {
            objectSchema = new RealmObjectSchema(store, className);
            classes.put(className, objectSchema);
        }
        if (objectSchema.javaClass == null) {
            objectSchema.bind(modelClass);
        }
        return objectSchema;
    }
}
