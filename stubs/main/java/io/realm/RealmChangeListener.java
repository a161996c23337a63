// Stand-in for Realm's RealmChangeListener: in-memory replacement, called on the committing thread
// after a commit that changed the watched results.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
