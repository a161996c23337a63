package com.draroren.contextinapp.model;

import io.realm.annotations.RealmModule;

/**
 * Library module with the Realm classes of the in-app context, added by the app to its Realm
 * configuration.
 */
@RealmModule(library = true, classes = {InAppItemRealm.class, InAppPurchaseObjectRealm.class})
public class InAppItemModuleRealm {
}
