// Stand-in for Realm's RealmList: in-memory replacement, a plain list. The lists inside stored
// objects belong to the store; a list set on a stored object is replaced by the store's own copy
// at commit, and objects in it that were not stored yet are stored then.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
        super();
    }
}
