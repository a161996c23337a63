package com.draroren.contextcontents.model;

import io.realm.annotations.RealmModule;

/**
 * Library module with the Realm classes of the contents context, added by the app to its Realm
 * configuration.
 */
@RealmModule(library = true, classes = {ContentRealm.class, ContentPointsRealm.class, ContentAttemptsRealm.class,
        ContentOptionsRealm.class, ContentResponsesRealm.class, UserPointsRealm.class})
public class ContentModuleRealm {
}
