package com.draroren.flavor.model;

import io.realm.annotations.RealmModule;

/**
 * Library module with the Realm classes of the flavor context (sections and login options), added
 * by the app to its Realm configuration.
 */
@RealmModule(library = true, classes = {SectionRealm.class, AuthenticationMethodsRealm.class})
public class FlavorModuleRealm {
}
