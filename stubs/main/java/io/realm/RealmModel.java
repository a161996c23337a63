// Stand-in for Realm's RealmModel: in-memory replacement, marker of the classes the store keeps.
package io.realm;

/**
 * Marker for the classes that can be stored; RealmObject implements it.
 */
public interface RealmModel {
}
