// Stand-in for Realm's DynamicRealm: in-memory replacement, the store seen by class and field
// names, as a migration sees it (it runs inside the migration's write transaction).
package io.realm;

public class DynamicRealm {

    private final RealmStore store;

    DynamicRealm(RealmStore store) {
        this.store = store;
    }

    public RealmSchema getSchema() {
        return store.schema;
    }

    /**
     * Stores a new object of the class: an instance of its model class when the store knows it,
     * otherwise a record holding the schema's fields with their default values.
     */
    public DynamicRealmObject createObject(String className) {
        synchronized (store) {
            store.checkWrite(this);
            // A class with a primary key gets no key value here, while Realm throws a
            // RealmException and asks for createObject with a primary key value.
            RealmObjectSchema objectSchema = store.schema.get(className);
            if (objectSchema == null) {
                throw new IllegalArgumentException("Class not found in the schema: " + className);
            }
            Object row;
            if (objectSchema.javaClass != null) {
                row = RealmStore.newInstance(objectSchema.javaClass);
            } else {
                RealmStore.Record record = new RealmStore.Record(className);
                for (java.util.Map.Entry<String, RealmObjectSchema.FieldDef> entry : objectSchema.fields.entrySet()) {
                    RealmObjectSchema.FieldDef def = entry.getValue();
                    record.values.put(entry.getKey(), def.list ? new RealmList<>()
                            : def.target != null ? null : RealmStore.defaultValue(def.type, def.required));
                }
                row = record;
            }
            store.adopt(className, row);
            return new DynamicRealmObject(store, row);
        }
    }

    public RealmQuery<DynamicRealmObject> where(String className) {
        RealmObjectSchema objectSchema = store.schema.get(className);
        if (objectSchema == null) {
            throw new IllegalArgumentException("Class does not exist in the Realm and cannot be queried: " + className);
        }
        return new RealmQuery<>(store, this, objectSchema, row -> new DynamicRealmObject(store, row));
    }
}
