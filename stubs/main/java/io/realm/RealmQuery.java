// Stand-in for Realm's RealmQuery: in-memory replacement. Conditions are tested on the stored
// objects' field values; a dotted field name follows links, and through a list it matches when any
// element matches. Conditions joined without or() must all hold; or() starts an alternative, and
// beginGroup()/endGroup() bracket a part of the condition.
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * There is no thread check in this stub; Realm throws IllegalStateException when a query is used
 * from a thread other than its Realm's.
 */
public class RealmQuery<E> {

    private final RealmStore store;
    private final Object owner;
    private final RealmObjectSchema schema;
    private final Function<Object, E> view;
    /** Open groups, innermost first; each is a list of alternatives, each a list of conditions. */
    private final Deque<List<List<Predicate<Object>>>> groups = new ArrayDeque<>();

    RealmQuery(RealmStore store, Object owner, RealmObjectSchema schema, Function<Object, E> view) {
        this.store = store;
        this.owner = owner;
        this.schema = schema;
        this.view = view;
        groups.push(newGroup());
    }

    private static List<List<Predicate<Object>>> newGroup() {
        List<List<Predicate<Object>>> group = new ArrayList<>();
        group.add(new ArrayList<>());
        return group;
    }

    /** Throws IllegalArgumentException, as Realm does, when a field on the path does not exist. */
    static void checkPath(RealmObjectSchema schema, String path) {
        String[] parts = path.split("\\.");
        RealmObjectSchema current = schema;
        for (int i = 0; i < parts.length && current != null; i++) {
            RealmObjectSchema.FieldDef def = current.fields.get(parts[i]);
            if (def == null) {
                throw new IllegalArgumentException(String.format(
                        "Invalid query: field '%s' not found in class '%s'.", parts[i], current.className));
            }
            if (i < parts.length - 1 && def.target == null && !def.list) {
                throw new IllegalArgumentException(String.format(
                        "Invalid query: field '%s' in class '%s' is not a link.", parts[i], current.className));
            }
            current = def.target;
        }
    }

    /** Adds a condition that holds when any value at the path passes the test. */
    private RealmQuery<E> add(final String path, final Predicate<Object> test) {
        synchronized (store) {
            checkPath(schema, path);
        }
        // Only the path's existence is checked here, not the field's type. Realm rejects a value
        // of the wrong type, such as an Integer for a string field, as soon as the condition is
        // added. In this stub such a condition never matches, and greaterThan or lessThan on an
        // incomparable type throws only when the query runs.
        List<List<Predicate<Object>>> group = groups.peek();
        group.get(group.size() - 1).add(row -> {
            for (Object value : store.values(row, path)) {
                if (test.test(value)) {
                    return true;
                }
            }
            return false;
        });
        return this;
    }

    private static Predicate<Object> compose(List<List<Predicate<Object>>> group) {
        final List<List<Predicate<Object>>> alternatives = new ArrayList<>();
        for (List<Predicate<Object>> conditions : group) {
            alternatives.add(new ArrayList<>(conditions));
        }
        return row -> {
            for (List<Predicate<Object>> conditions : alternatives) {
                boolean all = true;
                for (Predicate<Object> condition : conditions) {
                    if (!condition.test(row)) {
                        all = false;
                        break;
                    }
                }
                if (all) {
                    return true;
                }
            }
            return false;
        };
    }

    private Predicate<Object> where() {
        if (groups.size() != 1) {
            throw new UnsupportedOperationException("Missing endGroup() for a beginGroup().");
        }
        return compose(groups.peek());
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, v -> RealmStore.same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, v -> RealmStore.same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return add(fieldName, v -> RealmStore.same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, v -> RealmStore.same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Float value) {
        return add(fieldName, v -> RealmStore.same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Double value) {
        return add(fieldName, v -> RealmStore.same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Date value) {
        return add(fieldName, v -> RealmStore.same(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return add(fieldName, v -> !RealmStore.same(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return add(fieldName, v -> !RealmStore.same(v, value));
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        return in(fieldName, (Object[]) values);
    }

    public RealmQuery<E> in(String fieldName, Integer[] values) {
        return in(fieldName, (Object[]) values);
    }

    private RealmQuery<E> in(String fieldName, final Object[] values) {
        if (values == null || values.length == 0) {
            throw new IllegalArgumentException("Non-empty 'values' must be provided.");
        }
        return add(fieldName, v -> {
            for (Object candidate : values) {
                if (RealmStore.same(v, candidate)) {
                    return true;
                }
            }
            return false;
        });
    }

    public RealmQuery<E> greaterThan(String fieldName, int value) {
        return add(fieldName, v -> v != null && RealmStore.compare(v, value) > 0);
    }

    public RealmQuery<E> lessThan(String fieldName, Date value) {
        return add(fieldName, v -> v != null && RealmStore.compare(v, value) < 0);
    }

    /** A link list with elements, or a non-empty string. */
    public RealmQuery<E> isNotEmpty(String fieldName) {
        // In this stub a field of another type, such as a number, counts as not empty when it is
        // not null, and so does a byte array with no bytes. Realm throws IllegalArgumentException
        // for types other than a string, a byte array or a list, and it checks a byte array's
        // length.
        return add(fieldName, v -> v instanceof List ? !((List<?>) v).isEmpty()
                : v instanceof String ? !((String) v).isEmpty() : v != null);
    }

    public RealmQuery<E> or() {
        // An or() with no condition before or after it leaves an empty alternative, which holds
        // for every object, so the query matches everything. Realm throws
        // UnsupportedOperationException when a side of OR is missing.
        groups.peek().add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> beginGroup() {
        groups.push(newGroup());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) {
            throw new UnsupportedOperationException("endGroup() without a matching beginGroup().");
        }
        Predicate<Object> inner = compose(groups.pop());
        List<List<Predicate<Object>>> group = groups.peek();
        group.get(group.size() - 1).add(inner);
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(store, owner, schema, where(), null, view);
    }

    public RealmResults<E> findAllSorted(String fieldName) {
        return findAll().sort(fieldName);
    }

    /** The first matching object in insertion order, or null. */
    public E findFirst() {
        List<Object> rows = store.select(schema.className, where(), null);
        return rows.isEmpty() ? null : view.apply(rows.get(0));
    }

    public long count() {
        return store.select(schema.className, where(), null).size();
    }

    /** The largest value of a numeric field among the matches (Long or Double), or null if none. */
    public Number max(String fieldName) {
        checkField(fieldName);
        Number max = null;
        for (Object value : fieldValues(fieldName)) {
            if (value instanceof Number && (max == null || RealmStore.compare(value, max) > 0)) {
                max = (Number) value;
            }
        }
        return max == null ? null : widen(max);
    }

    /** The sum of a numeric field over the matches: a Long, or a Double for float fields; 0 if none. */
    public Number sum(String fieldName) {
        checkField(fieldName);
        boolean floating = isFloating(schema.fields.get(fieldName).type);
        long whole = 0;
        double fraction = 0;
        for (Object value : fieldValues(fieldName)) {
            if (value instanceof Number) {
                whole += ((Number) value).longValue();
                fraction += ((Number) value).doubleValue();
            }
        }
        return floating ? (Number) fraction : (Number) whole;
    }

    private void checkField(String fieldName) {
        synchronized (store) {
            checkPath(schema, fieldName);
        }
        if (fieldName.contains(".")) {
            throw new IllegalArgumentException("Aggregates are not supported on linked fields: " + fieldName);
        }
    }

    private List<Object> fieldValues(String fieldName) {
        List<Object> values = new ArrayList<>();
        synchronized (store) {
            for (Object row : store.select(schema.className, where(), null)) {
                values.add(store.read(row, fieldName));
            }
        }
        return values;
    }

    private static boolean isFloating(Class<?> type) {
        return type == float.class || type == Float.class || type == double.class || type == Double.class;
    }

    private static Number widen(Number value) {
        return value instanceof Float || value instanceof Double ? (Number) value.doubleValue() : (Number) value.longValue();
    }
}
