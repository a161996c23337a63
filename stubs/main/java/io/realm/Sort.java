// Stand-in for Realm's Sort: in-memory replacement, the order of a sort key.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
