// Stand-in for Realm's DynamicRealmObject: in-memory replacement, a stored object read and written
// by field name (the model's Java field, or a value kept beside it for a field the Java class lacks).
package io.realm;

import java.util.Date;
import java.util.List;

/**
 * Reads and writes a stored object's fields by name through the store, checking the name against
 * the class's schema when the store has one.
 */
public class DynamicRealmObject implements RealmModel {

    private final RealmStore store;
    final Object row;

    DynamicRealmObject(RealmStore store, Object row) {
        this.store = store;
        this.row = row;
    }

    private Object get(String fieldName) {
        synchronized (store) {
            checkField(fieldName);
            return store.read(row, fieldName);
        }
    }

    private void set(String fieldName, Object value) {
        synchronized (store) {
            checkField(fieldName);
            store.write(row, fieldName, value);
        }
    }

    private void checkField(String fieldName) {
        RealmObjectSchema objectSchema = store.schema.get(RealmStore.className(row));
        if (objectSchema != null && !objectSchema.hasField(fieldName)) {
            throw new IllegalArgumentException("Illegal Argument: Field not found: " + fieldName);
        }
    }

    public String getString(String fieldName) {
        return (String) get(fieldName);
    }

    public int getInt(String fieldName) {
        return ((Number) get(fieldName)).intValue();
    }

    public boolean getBoolean(String fieldName) {
        return (Boolean) get(fieldName);
    }

    public Date getDate(String fieldName) {
        return (Date) get(fieldName);
    }

    /** The linked objects of a list field, each as a DynamicRealmObject. */
    public RealmList<DynamicRealmObject> getList(String fieldName) {
        Object value = get(fieldName);
        // The result is a new list, so adding or removing elements leaves the stored list
        // unchanged, unlike Realm's live list; setList changes it.
        RealmList<DynamicRealmObject> result = new RealmList<>();
        if (value instanceof List) {
            for (Object element : (List<?>) value) {
                result.add(new DynamicRealmObject(store, element));
            }
        }
        return result;
    }

    public void setString(String fieldName, String value) {
        set(fieldName, value);
    }

    public void setInt(String fieldName, int value) {
        set(fieldName, value);
    }

    public void setDouble(String fieldName, double value) {
        set(fieldName, value);
    }

    public void setBoolean(String fieldName, boolean value) {
        set(fieldName, value);
    }

    public void setDate(String fieldName, Date value) {
        set(fieldName, value);
    }

    public void setObject(String fieldName, DynamicRealmObject value) {
        set(fieldName, value == null ? null : value.row);
    }

    public void setList(String fieldName, RealmList<DynamicRealmObject> list) {
        RealmList<Object> rows = new RealmList<>();
        for (DynamicRealmObject element : list) {
            rows.add(element.row);
        }
        set(fieldName, rows);
    }
}
