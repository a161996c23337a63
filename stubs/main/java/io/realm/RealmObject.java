// Stand-in for Realm's RealmObject: in-memory replacement. A model instance is "managed" once the
// in-memory store holds it (it is then the stored object itself, so its setters change the stored
// data); instances made with new stay unmanaged until copied in.
package io.realm;

public abstract class RealmObject implements RealmModel {

    /** The store that holds this instance, set when it is stored. Not a persisted field. */
    transient RealmStore store;

    /**
     * Deletes this object from its store; it must be managed and a write transaction must be open
     * on the calling thread. Links to it become null and lists drop it.
     */
    public final void deleteFromRealm() {
        RealmStore owner = store;
        if (owner == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        synchronized (owner) {
            if (!owner.isManaged(this)) {
                throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
            }
            owner.checkWriteOnThisThread();
            owner.remove(java.util.Collections.singletonList(this));
        }
    }
}
