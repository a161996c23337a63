package br.com.draroren.contextcategories.model;

import io.realm.annotations.RealmModule;

/**
 * Library module with the Realm classes of the categories context, added by the app to its Realm
 * configuration.
 */
@RealmModule(library = true, classes = {CategoryRealm.class})
public class CategoryModuleRealm {
}
