package com.draroren.contextuserb2c.model;

import io.realm.annotations.RealmModule;

/**
 * Library module with the Realm classes of the user context, added by the app to its Realm
 * configuration.
 */
@RealmModule(library = true, classes = {UserRealm.class, BadgeRealm.class, AccessPlanRealm.class})
public class UserModuleRealm {
}
