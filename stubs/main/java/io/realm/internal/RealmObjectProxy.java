// Stand-in for Realm's internal RealmObjectProxy: in-memory replacement. The in-memory store keeps
// the model instances themselves, so no object is ever a proxy; the models only test for it.
package io.realm.internal;

/**
 * Unlike Realm's interface, this one lacks realmGet$proxyState().
 */
public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
