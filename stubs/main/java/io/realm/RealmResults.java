// Stand-in for Realm's RealmResults: in-memory replacement, the live result of a query. It runs
// the query again whenever the store changed since it was last read, so it follows commits; its
// elements are the stored objects themselves.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.function.Predicate;

public class RealmResults<E> extends AbstractList<E> {

    private final RealmStore store;
    /** The Realm (or migration DynamicRealm) the results belong to. */
    final Object owner;
    private final RealmObjectSchema schema;
    private final Predicate<Object> where;
    private final Comparator<Object> order;
    private final Function<Object, E> view;

    private List<Object> rows;
    private long rowsVersion;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new CopyOnWriteArrayList<>();
    private Object lastPrint;

    RealmResults(RealmStore store, Object owner, RealmObjectSchema schema, Predicate<Object> where,
                 Comparator<Object> order, Function<Object, E> view) {
        this.store = store;
        this.owner = owner;
        this.schema = schema;
        this.where = where;
        this.order = order;
        this.view = view;
    }

    private List<Object> rows() {
        synchronized (store) {
            if (rows == null || rowsVersion != store.version) {
                rows = store.select(schema.className, where, order);
                rowsVersion = store.version;
            }
            return rows;
        }
    }

    @Override
    public E get(int location) {
        // No thread check here, unlike Realm, which throws IllegalStateException when results are
        // read on a thread other than their Realm's.
        return view.apply(rows().get(location));
    }

    @Override
    public int size() {
        return rows().size();
    }

    /** Iterates over the results as they were when the iteration started. */
    @Override
    public Iterator<E> iterator() {
        final Iterator<Object> snapshot = rows().iterator();
        return new Iterator<E>() {
            @Override
            public boolean hasNext() {
                return snapshot.hasNext();
            }

            @Override
            public E next() {
                return view.apply(snapshot.next());
            }
        };
    }

    public RealmResults<E> sort(String fieldName) {
        return sort(new String[]{fieldName}, new Sort[]{Sort.ASCENDING});
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return sort(new String[]{fieldName}, new Sort[]{sortOrder});
    }

    public RealmResults<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return sort(new String[]{fieldName1, fieldName2}, new Sort[]{sortOrder1, sortOrder2});
    }

    /** A new live result with the same objects ordered by the given fields; null values first. */
    public RealmResults<E> sort(String[] fieldNames, Sort[] sortOrders) {
        if (fieldNames == null || sortOrders == null || fieldNames.length == 0
                || fieldNames.length != sortOrders.length) {
            throw new IllegalArgumentException("Number of fields and sort orders do not match.");
        }
        Comparator<Object> comparator = null;
        for (int i = 0; i < fieldNames.length; i++) {
            final String fieldName = fieldNames[i];
            RealmQuery.checkPath(schema, fieldName);
            Comparator<Object> key = (a, b) -> RealmStore.compare(first(a, fieldName), first(b, fieldName));
            if (sortOrders[i] == Sort.DESCENDING) {
                key = key.reversed();
            }
            comparator = comparator == null ? key : comparator.thenComparing(key);
        }
        return new RealmResults<>(store, owner, schema, where, comparator, view);
    }

    private Object first(Object row, String path) {
        List<Object> values = store.values(row, path);
        return values.isEmpty() ? null : values.get(0);
    }

    /** Deletes every object in the results; needs the owner's write transaction. */
    public boolean deleteAllFromRealm() {
        synchronized (store) {
            store.checkWrite(owner);
            List<Object> current = new ArrayList<>(rows());
            if (current.isEmpty()) {
                return false;
            }
            store.remove(current);
            return true;
        }
    }

    /**
     * The listener is called with these results after each commit that changed which objects they
     * hold or any of those objects' fields; it stays until the owning Realm is closed.
     */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        synchronized (store) {
            if (lastPrint == null) {
                lastPrint = store.fingerprint(rows());
            }
            listeners.add(listener);
            store.observe(this);
        }
    }

    void deliverIfChanged() {
        synchronized (store) {
            Object print = store.fingerprint(rows());
            if (print.equals(lastPrint)) {
                return;
            }
            lastPrint = print;
        }
        // Listeners run synchronously on the committing thread, unlike Realm, which delivers
        // notifications later through the registering thread's Looper.
        for (RealmChangeListener<RealmResults<E>> listener : listeners) {
            listener.onChange(this);
        }
    }
}
