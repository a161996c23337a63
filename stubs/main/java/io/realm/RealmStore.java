// Stand-in for Realm's storage engine: in-memory store, one per configuration path (the files dir
// given to Realm.init plus the realm name). It keeps the model instances themselves, per class,
// reads and writes their declared fields by reflection, and serialises write transactions.
package io.realm;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * All state is guarded by the store's monitor. A write transaction belongs to one owner (a Realm or
 * the DynamicRealm of a migration); other writers wait in beginWrite until it ends.
 */
final class RealmStore {

    /**
     * Stores live only in this process's memory and nothing is written to a file, so data does not
     * survive a restart, unlike Realm, which persists to the file at the configuration's path.
     */
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, Map<String, Field>> FIELDS = new ConcurrentHashMap<>();

    /** An object of a class that only the schema knows (created during a migration). */
    static final class Record {
        final String className;
        final Map<String, Object> values = new LinkedHashMap<>();

        Record(String className) {
            this.className = className;
        }
    }

    /** Compares by identity inside fingerprints. */
    private static final class Ident {
        final Object target;

        Ident(Object target) {
            this.target = target;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Ident && ((Ident) other).target == target;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(target);
        }
    }

    final String path;
    /**
     * The key is only compared with the key of a later open. The data is never encrypted, unlike
     * Realm.
     */
    private final byte[] key;
    long schemaVersion;
    /** Bumped on every change of the stored set and on every commit; results re-run on a change. */
    long version;
    final RealmSchema schema = new RealmSchema(this);

    private final Map<String, List<Object>> tables = new LinkedHashMap<>();
    private final Map<Object, Boolean> managed = new IdentityHashMap<>();
    private final Map<Object, Boolean> ownedLists = new IdentityHashMap<>();
    private final Map<Object, Map<String, Object>> extras = new IdentityHashMap<>();

    private Object writer;
    private Thread writerThread;
    private Snapshot undo;

    private final ThreadLocal<Realm> threadRealm = new ThreadLocal<>();
    private final List<RealmResults<?>> observed = new ArrayList<>();
    private final ThreadLocal<boolean[]> delivering = new ThreadLocal<>();

    private RealmStore(RealmConfiguration configuration) {
        path = configuration.path();
        key = configuration.key;
        schemaVersion = configuration.schemaVersion;
    }

    /**
     * Finds or creates the store of the configuration's path. A store opened again with a higher
     * schema version runs the configuration's migration first.
     */
    static RealmStore open(RealmConfiguration configuration) {
        synchronized (STORES) {
            RealmStore store = STORES.get(configuration.path());
            if (store == null) {
                store = new RealmStore(configuration);
                STORES.put(store.path, store);
            } else {
                if (!Arrays.equals(store.key, configuration.key)) {
                    throw new IllegalArgumentException("Wrong key used to decrypt Realm: " + store.path);
                }
                if (configuration.schemaVersion < store.schemaVersion) {
                    throw new IllegalArgumentException(String.format(
                            "Provided schema version %d is less than last set version %d.",
                            configuration.schemaVersion, store.schemaVersion));
                }
                if (configuration.schemaVersion > store.schemaVersion) {
                    store.migrate(configuration);
                }
            }
            synchronized (store) {
                for (Class<?> modelClass : configuration.moduleClasses) {
                    store.schema.register(modelClass);
                }
            }
            return store;
        }
    }

    private void migrate(RealmConfiguration configuration) {
        long oldVersion = schemaVersion;
        if (configuration.migration != null) {
            DynamicRealm dynamicRealm = new DynamicRealm(this);
            beginWrite(dynamicRealm);
            try {
                configuration.migration.migrate(dynamicRealm, oldVersion, configuration.schemaVersion);
            } catch (RuntimeException | Error e) {
                rollbackWrite(dynamicRealm);
                throw e;
            }
            commitWrite(dynamicRealm);
        }
        schemaVersion = configuration.schemaVersion;
    }

    // ---- instances -------------------------------------------------------------------------

    /** One Realm per thread and store, counted like Realm's instance cache. */
    Realm acquire() {
        Realm realm = threadRealm.get();
        if (realm == null) {
            realm = new Realm(this);
            threadRealm.set(realm);
        }
        realm.references++;
        return realm;
    }

    /** Called when a Realm's last reference is closed. */
    void released(Realm realm) {
        if (threadRealm.get() == realm) {
            threadRealm.remove();
        }
        synchronized (this) {
            if (writer == realm) {
                rollbackWrite(realm);
            }
            observed.removeIf(results -> results.owner == realm);
        }
    }

    // ---- transactions ----------------------------------------------------------------------

    synchronized void beginWrite(Object owner) {
        if (writer == owner) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + path);
        }
        while (writer != null) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException("Interrupted while waiting for the write transaction", e);
            }
        }
        writer = owner;
        writerThread = Thread.currentThread();
        undo = new Snapshot();
    }

    synchronized boolean inWrite(Object owner) {
        return writer != null && writer == owner;
    }

    synchronized void checkWrite(Object owner) {
        if (writer == null || writer != owner) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    /** For calls made on an object rather than through a Realm: the calling thread must write. */
    synchronized void checkWriteOnThisThread() {
        if (writer == null || writerThread != Thread.currentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    void commitWrite(Object owner) {
        synchronized (this) {
            if (writer == null || writer != owner) {
                throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
            }
            // Until this runs at commit, a managed object's link or list field still holds the
            // caller's unmanaged objects, and queries inside the transaction see those. Realm
            // copies them into the store when the setter runs.
            adoptUnmanagedLinks();
            endWrite();
        }
        deliverChanges();
    }

    synchronized void rollbackWrite(Object owner) {
        if (writer == null || writer != owner) {
            throw new IllegalStateException("Can't cancel a non-existing write transaction.");
        }
        undo.restore();
        endWrite();
    }

    private void endWrite() {
        undo = null;
        writer = null;
        writerThread = null;
        version++;
        notifyAll();
    }

    // ---- reflection ------------------------------------------------------------------------

    static String className(Class<?> modelClass) {
        return modelClass.getSimpleName();
    }

    static String className(Object row) {
        return row instanceof Record ? ((Record) row).className : className(row.getClass());
    }

    /** The persisted fields: declared, non-static, non-transient fields below RealmObject. */
    static Map<String, Field> fields(Class<?> modelClass) {
        return FIELDS.computeIfAbsent(modelClass, type -> {
            List<Class<?>> chain = new ArrayList<>();
            for (Class<?> c = type; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                chain.add(0, c);
            }
            Map<String, Field> result = new LinkedHashMap<>();
            for (Class<?> c : chain) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    // Only static, transient and synthetic fields are skipped, so fields marked
                    // with Realm's @Ignore annotation are still copied, saved for rollback and
                    // watched for listeners here, although Realm does not persist them.
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                        continue;
                    }
                    field.setAccessible(true);
                    result.put(field.getName(), field);
                }
            }
            return result;
        });
    }

    static Object newInstance(Class<?> modelClass) {
        try {
            Constructor<?> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create an instance of " + modelClass.getName(), e);
        }
    }

    private static Object get(Field field, Object target) {
        try {
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object target, Object value) {
        try {
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The value a field holds when nothing was written to it. */
    static Object defaultValue(Class<?> type, boolean required) {
        if (type == boolean.class || (required && type == Boolean.class)) return Boolean.FALSE;
        if (type == int.class || (required && type == Integer.class)) return 0;
        if (type == long.class || (required && type == Long.class)) return 0L;
        if (type == float.class || (required && type == Float.class)) return 0f;
        if (type == double.class || (required && type == Double.class)) return 0d;
        if (type == short.class || (required && type == Short.class)) return (short) 0;
        if (type == byte.class || (required && type == Byte.class)) return (byte) 0;
        if (required && type == String.class) return "";
        return null;
    }

    /** Converts a number to the field's numeric type; anything else is returned as it is. */
    private static Object coerce(Object value, Class<?> type) {
        if (!(value instanceof Number)) return value;
        Number n = (Number) value;
        if (type == int.class || type == Integer.class) return n.intValue();
        if (type == long.class || type == Long.class) return n.longValue();
        if (type == float.class || type == Float.class) return n.floatValue();
        if (type == double.class || type == Double.class) return n.doubleValue();
        if (type == short.class || type == Short.class) return n.shortValue();
        if (type == byte.class || type == Byte.class) return n.byteValue();
        return value;
    }

    private static boolean fits(Class<?> type, Object value) {
        if (value == null) return !type.isPrimitive();
        if (type == boolean.class) return value instanceof Boolean;
        if (type.isPrimitive() || Number.class.isAssignableFrom(type)) return value instanceof Number;
        return type.isInstance(value);
    }

    // ---- field access (Java fields, then fields added by a migration) ----------------------

    Object read(Object row, String name) {
        if (row instanceof Record) {
            return ((Record) row).values.get(name);
        }
        Map<String, Object> added = extras.get(row);
        if (added != null && added.containsKey(name)) {
            return added.get(name);
        }
        Field field = fields(row.getClass()).get(name);
        return field == null ? null : get(field, row);
    }

    void write(Object row, String name, Object value) {
        if (value instanceof List) {
            ownedLists.put(value, Boolean.TRUE);
        }
        if (row instanceof Record) {
            ((Record) row).values.put(name, value);
            return;
        }
        Field field = fields(row.getClass()).get(name);
        if (field != null && fits(field.getType(), value)) {
            set(field, row, coerce(value, field.getType()));
            Map<String, Object> added = extras.get(row);
            if (added != null) {
                added.remove(name);
            }
        } else {
            extras.computeIfAbsent(row, r -> new LinkedHashMap<>()).put(name, value);
        }
    }

    /** Forgets a field's value: Java fields go back to their default, added values are dropped. */
    void clear(Object row, String name) {
        if (row instanceof Record) {
            ((Record) row).values.remove(name);
            return;
        }
        Map<String, Object> added = extras.get(row);
        if (added != null) {
            added.remove(name);
        }
        Field field = fields(row.getClass()).get(name);
        if (field != null) {
            set(field, row, defaultValue(field.getType(), false));
        }
    }

    /** The values at a dotted path; a link list on the way contributes every element. */
    List<Object> values(Object row, String path) {
        List<Object> out = new ArrayList<>();
        collect(row, path.split("\\."), 0, out);
        return out;
    }

    private void collect(Object row, String[] path, int index, List<Object> out) {
        Object value = read(row, path[index]);
        if (index == path.length - 1) {
            out.add(value);
        } else if (value instanceof List) {
            for (Object element : (List<?>) value) {
                if (element != null) {
                    collect(element, path, index + 1, out);
                }
            }
        } else if (value != null) {
            collect(value, path, index + 1, out);
        }
    }

    // ---- objects ---------------------------------------------------------------------------

    boolean isManaged(Object row) {
        synchronized (this) {
            return managed.containsKey(row);
        }
    }

    List<Object> table(String className) {
        return tables.computeIfAbsent(className, name -> new ArrayList<>());
    }

    void adopt(String className, Object row) {
        table(className).add(row);
        managed.put(row, Boolean.TRUE);
        if (row instanceof RealmObject) {
            ((RealmObject) row).store = this;
        }
        version++;
    }

    /**
     * Stores a copy of an unmanaged object (recursively through links and lists) and returns the
     * stored instance. With update, an object whose primary key is already stored is overwritten
     * in place; without it that is an error. Managed objects are returned as they are.
     */
    Object copyIn(Object object, boolean update, Map<Object, Object> done) {
        if (object == null || managed.containsKey(object)) {
            return object;
        }
        Object copied = done.get(object);
        if (copied != null) {
            return copied;
        }
        Class<?> modelClass = object.getClass();
        RealmObjectSchema objectSchema = schema.register(modelClass);
        Object target = null;
        if (objectSchema.primaryKey != null) {
            Object key = read(object, objectSchema.primaryKey);
            target = findByKey(objectSchema.className, objectSchema.primaryKey, key);
            if (target != null && !update) {
                throw new IllegalArgumentException("Primary key value already exists: " + key + " ('"
                        + objectSchema.className + "." + objectSchema.primaryKey + "')");
            }
        }
        boolean fresh = target == null;
        if (fresh) {
            // The stored object is a plain instance of the model class made by its no-argument
            // constructor, not a proxy subclass as Realm returns. Its getters and setters
            // therefore read and write the Java fields directly.
            target = newInstance(modelClass);
        }
        done.put(object, target);
        for (Field field : fields(modelClass).values()) {
            set(field, target, copyValue(get(field, object), update, done));
        }
        if (fresh) {
            adopt(objectSchema.className, target);
        }
        return target;
    }

    private Object copyValue(Object value, boolean update, Map<Object, Object> done) {
        if (value instanceof RealmModel) {
            return copyIn(value, update, done);
        }
        if (value instanceof List) {
            RealmList<Object> list = new RealmList<>();
            for (Object element : (List<?>) value) {
                list.add(copyValue(element, update, done));
            }
            ownedLists.put(list, Boolean.TRUE);
            return list;
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof byte[]) {
            return ((byte[]) value).clone();
        }
        return value;
    }

    private Object findByKey(String className, String keyField, Object key) {
        for (Object row : table(className)) {
            if (same(read(row, keyField), key)) {
                return row;
            }
        }
        return null;
    }

    /**
     * At commit, links and lists that a setter pointed at unmanaged objects are stored too (as
     * copies, upserted by primary key), and lists handed in by the caller are replaced by the
     * store's own lists, as Realm does when a managed object's field is set.
     */
    private void adoptUnmanagedLinks() {
        Map<Object, Object> done = new IdentityHashMap<>();
        for (Object row : new ArrayList<>(managed.keySet())) {
            if (row instanceof Record) {
                continue;
            }
            for (Field field : fields(row.getClass()).values()) {
                Object value = get(field, row);
                if (value instanceof RealmModel && !managed.containsKey(value)) {
                    set(field, row, copyIn(value, true, done));
                } else if (value instanceof List && needsAdoption((List<?>) value)) {
                    RealmList<Object> list = new RealmList<>();
                    for (Object element : (List<?>) value) {
                        list.add(element instanceof RealmModel ? copyIn(element, true, done) : element);
                    }
                    ownedLists.put(list, Boolean.TRUE);
                    set(field, row, list);
                }
            }
        }
    }

    private boolean needsAdoption(List<?> list) {
        if (!ownedLists.containsKey(list)) {
            return true;
        }
        for (Object element : list) {
            if (element instanceof RealmModel && !managed.containsKey(element)) {
                return true;
            }
        }
        return false;
    }

    /** Deletes objects; links to them become null and lists drop them, as in Realm. */
    void remove(Collection<?> rows) {
        Map<Object, Boolean> dead = new IdentityHashMap<>();
        for (Object row : rows) {
            if (managed.containsKey(row)) {
                dead.put(row, Boolean.TRUE);
            }
        }
        if (dead.isEmpty()) {
            return;
        }
        for (List<Object> table : tables.values()) {
            table.removeIf(dead::containsKey);
        }
        for (Object row : dead.keySet()) {
            // A deleted object keeps its field values and can still be read, unlike Realm, where
            // any access to a deleted object throws IllegalStateException.
            managed.remove(row);
            extras.remove(row);
        }
        for (Object row : managed.keySet()) {
            if (row instanceof Record) {
                for (Map.Entry<String, Object> entry : ((Record) row).values.entrySet()) {
                    unlink(entry.getValue(), dead, entry::setValue);
                }
            } else {
                for (Field field : fields(row.getClass()).values()) {
                    unlink(get(field, row), dead, value -> set(field, row, value));
                }
                Map<String, Object> added = extras.get(row);
                if (added != null) {
                    for (Map.Entry<String, Object> entry : added.entrySet()) {
                        unlink(entry.getValue(), dead, entry::setValue);
                    }
                }
            }
        }
        version++;
    }

    private static void unlink(Object value, Map<Object, Boolean> dead, java.util.function.Consumer<Object> setter) {
        if (value instanceof List) {
            ((List<?>) value).removeIf(dead::containsKey);
        } else if (value != null && dead.containsKey(value)) {
            setter.accept(null);
        }
    }

    void removeClass(String className) {
        List<Object> table = tables.get(className);
        if (table != null) {
            remove(new ArrayList<>(table));
            tables.remove(className);
        }
    }

    /** The matching objects of a class, in insertion order or sorted. */
    synchronized List<Object> select(String className, Predicate<Object> where, Comparator<Object> order) {
        List<Object> result = new ArrayList<>();
        for (Object row : table(className)) {
            if (where == null || where.test(row)) {
                result.add(row);
            }
        }
        if (order != null) {
            result.sort(order);
        }
        return result;
    }

    // ---- values ----------------------------------------------------------------------------

    static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            return compare(a, b) == 0;
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).getTime() == ((Date) b).getTime();
        }
        return a.equals(b);
    }

    /** Orders numbers by value, strings, dates and booleans naturally; null comes first. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Float || a instanceof Double || b instanceof Float || b instanceof Double) {
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            }
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            return ((Comparable) a).compareTo(b);
        }
        throw new IllegalArgumentException("Cannot compare " + a.getClass().getSimpleName() + " with "
                + b.getClass().getSimpleName());
    }

    // ---- change listeners ------------------------------------------------------------------

    synchronized void observe(RealmResults<?> results) {
        if (!observed.contains(results)) {
            observed.add(results);
        }
    }

    /** What a listener watches: which objects are in the results and their field values. */
    synchronized Object fingerprint(List<Object> rows) {
        List<Object> print = new ArrayList<>();
        for (Object row : rows) {
            print.add(new Ident(row));
            if (row instanceof Record) {
                for (Object value : ((Record) row).values.values()) {
                    print.add(printValue(value));
                }
            } else {
                for (Field field : fields(row.getClass()).values()) {
                    print.add(printValue(get(field, row)));
                }
                Map<String, Object> added = extras.get(row);
                if (added != null) {
                    for (Object value : added.values()) {
                        print.add(printValue(value));
                    }
                }
            }
        }
        return print;
    }

    private static Object printValue(Object value) {
        if (value instanceof RealmModel || value instanceof Record) {
            return new Ident(value);
        }
        if (value instanceof List) {
            List<Object> elements = new ArrayList<>();
            for (Object element : (List<?>) value) {
                elements.add(printValue(element));
            }
            return elements;
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof byte[]) {
            return Arrays.toString((byte[]) value);
        }
        return value;
    }

    /**
     * Runs on the committing thread once the commit is done. A commit made by a listener is
     * delivered after the current round, not inside it.
     */
    private void deliverChanges() {
        // Listeners registered on any thread are all called here on the committing thread, whereas
        // Realm calls each listener on the thread that added it.
        boolean[] state = delivering.get();
        if (state != null) {
            state[0] = true;
            return;
        }
        state = new boolean[]{true};
        delivering.set(state);
        try {
            while (state[0]) {
                state[0] = false;
                List<RealmResults<?>> targets;
                synchronized (this) {
                    targets = new ArrayList<>(observed);
                }
                for (RealmResults<?> results : targets) {
                    results.deliverIfChanged();
                }
            }
        } finally {
            delivering.remove();
        }
    }

    // ---- rollback --------------------------------------------------------------------------

    /** The state at the start of a write transaction, restored when it is cancelled. */
    private final class Snapshot {
        private final Map<String, List<Object>> savedTables = new LinkedHashMap<>();
        private final Map<Object, Boolean> savedManaged = new IdentityHashMap<>(managed);
        private final Map<Object, Boolean> savedOwnedLists = new IdentityHashMap<>(ownedLists);
        private final Map<Object, Object[]> savedValues = new IdentityHashMap<>();
        private final Map<Object, Map<String, Object>> savedRecords = new IdentityHashMap<>();
        private final Map<Object, Map<String, Object>> savedExtras = new IdentityHashMap<>();
        private final Map<Object, List<Object>> savedLists = new IdentityHashMap<>();

        Snapshot() {
            for (Map.Entry<String, List<Object>> entry : tables.entrySet()) {
                savedTables.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            }
            for (Object row : managed.keySet()) {
                if (row instanceof Record) {
                    Map<String, Object> values = new LinkedHashMap<>(((Record) row).values);
                    savedRecords.put(row, values);
                    values.values().forEach(this::saveList);
                    continue;
                }
                Collection<Field> rowFields = fields(row.getClass()).values();
                Object[] values = new Object[rowFields.size()];
                int i = 0;
                for (Field field : rowFields) {
                    values[i] = get(field, row);
                    saveList(values[i++]);
                }
                savedValues.put(row, values);
            }
            for (Map.Entry<Object, Map<String, Object>> entry : extras.entrySet()) {
                Map<String, Object> values = new LinkedHashMap<>(entry.getValue());
                savedExtras.put(entry.getKey(), values);
                values.values().forEach(this::saveList);
            }
        }

        private void saveList(Object value) {
            if (value instanceof List && !savedLists.containsKey(value)) {
                savedLists.put(value, new ArrayList<>((List<?>) value));
            }
        }

        @SuppressWarnings("unchecked")
        void restore() {
            tables.clear();
            tables.putAll(savedTables);
            managed.clear();
            managed.putAll(savedManaged);
            ownedLists.clear();
            ownedLists.putAll(savedOwnedLists);
            extras.clear();
            extras.putAll(savedExtras);
            for (Map.Entry<Object, Object[]> entry : savedValues.entrySet()) {
                int i = 0;
                for (Field field : fields(entry.getKey().getClass()).values()) {
                    set(field, entry.getKey(), entry.getValue()[i++]);
                }
            }
            for (Map.Entry<Object, Map<String, Object>> entry : savedRecords.entrySet()) {
                Map<String, Object> values = ((Record) entry.getKey()).values;
                values.clear();
                values.putAll(entry.getValue());
            }
            for (Map.Entry<Object, List<Object>> entry : savedLists.entrySet()) {
                List<Object> list = (List<Object>) entry.getKey();
                list.clear();
                list.addAll(entry.getValue());
            }
        }
    }
}
